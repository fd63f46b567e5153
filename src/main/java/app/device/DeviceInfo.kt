/*
 * Reads the Android release, manufacturer and model once, when the object loads, and joins them
 * into one fixed user-agent string.
 */
package app.device

import android.os.Build

object DeviceInfo {
    val release: String = Build.VERSION.RELEASE

    val manufacturer: String = android.os.Build.MANUFACTURER

    val model: String = android.os.Build.MODEL

    private val userAgent = "Android/$release/$manufacturer $model"

    fun getUserAgent() = userAgent
}
