/*
 * Works out which vendor ROM the device runs and stores a label for it in romName. The probes run
 * once, on first use of the object, and check system properties and a vendor-specific Build method
 * in a fixed order of priority. Properties are read through the hidden SystemProperties class on
 * API 26 and later, and from the parsed build.prop file on older releases. A device that matches
 * no probe keeps the default label.
 */
package app.device

import android.os.Build
import android.os.Environment
import android.text.TextUtils
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Properties

object RomUtils {

    /**
     * This check reads romName on every call, so it reflects any later assignment to the public
     * var.
     */
    val isEmui: Boolean get() = romName == "EMUI"

    var romName: String = "Unknow"

    init {
        val brand =
            Build.BRAND.run {
                toLowerCase().contains("xiaomi") ||
                toLowerCase().contains("meizu") ||
                toLowerCase().contains("google") ||
                toLowerCase().contains("android") ||
                toLowerCase().contains("vivo") ||
                toLowerCase().contains("huawei") ||
                toLowerCase().contains("samsung") ||
                toLowerCase().contains("sony") ||
                toLowerCase().contains("oneplus") ||
                toLowerCase().contains("oppo")
            }

        // MIUI is tested first, and the else chain then takes the first match, so a device that
        // exposes several vendors' properties gets the earliest label in this order.
        if (hasSystemProperty(
                "ro.miui.ui.version.code",
                "ro.miui.ui.version.name",
                "ro.miui.internal.storage"
            )
        ) {
            romName = "MIUI"
        } else {
            var isFlyMe = false
            try {
                // getMethod succeeds only if Build declares a public hasSmartBar method; any
                // exception, including NoSuchMethodException, leaves isFlyMe false.
                Build::class.java.getMethod("hasSmartBar")
                isFlyMe = true
            } catch (e: Exception) {
            }
            if (isFlyMe) {
                romName = "FlyMe"
            } else if (hasSystemProperty(
                    "ro.build.version.emui",
                    "ro.build.hw_emui_api_level",
                    "ro.confg.hw_systemversion"
                )
            ) {
                romName = "EMUI"
            } else if (hasSystemProperty("ro.vivo.os.version")) {
                romName = "VIVO"
            } else if (hasSystemProperty("ro.build.version.opporom")) {
                romName = "OPPO"
            } else if (hasSystemProperty("ro.smartisan.version")) {
                romName = "SMARTISAN"
            }
        }

    }

    /**
     * check system property available
     *
     * @param name array property name
     * @return return system property exists
     */
    fun hasSystemProperty(vararg name: String?): Boolean {
        // With no names given there is nothing to find, so the answer is false.
        if (name.isEmpty()) {
            return false
        }
        if (Build.VERSION.SDK_INT >= 26) {
            var value: String
            // Each key is read with an empty default, and a missing key or a failed reflective
            // call leaves value empty; only a non-empty value counts as present, and the first
            // such key ends the search.
            for (key in name) {
                value = ""
                try {
                    val cl = Class.forName("android.os.SystemProperties")
                    val method = cl.getMethod("get", String::class.java, String::class.java)
                    // SystemProperties.get is static, so invoke ignores the receiver it is passed.
                    value = method.invoke(cl, key, "") as String
                } catch (e: Exception) {
                }

                if (!TextUtils.isEmpty(value)) {
                    return true
                }
            }
        } else {
            // Before API 26 the whole build.prop file is parsed, and a key counts as present even
            // when its value is empty; an unreadable file is swallowed and the result is false.
            try {
                val properties = BuildProp.loadBuildProp()
                for (property in name) {
                    if (properties.properties.getProperty(property) != null) {
                        return true
                    }
                }
            } catch (e: Exception) {
            }
        }
        return false
    }

    /**
     * The private constructor means instances come only from loadBuildProp, and the file is read
     * and closed while the object is constructed.
     */
    internal class BuildProp @Throws(IOException::class)
    private constructor() {
        val properties: Properties = Properties()

        init {
            // read the properties
            FileInputStream(File(Environment.getRootDirectory(), "build.prop")).use { properties.load(it) }
        }

        companion object {

            /**
             * Reads the /system/build.prop file and creates a BuildProp object. Can throw
             * an IOException if, for any reason, the file is unreadable.
             */
            @Throws(IOException::class)
            fun loadBuildProp(): BuildProp {
                return BuildProp()
            }
        }
    }
}
