/*
 * Property delegate that keeps each String property in the shared preferences under the property's
 * name, whatever the owner instance is.
 */
package app.prefs

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object SharedPrefsDelegate : ReadWriteProperty<PrefsOwner, String> {
    override fun getValue(thisRef: PrefsOwner, property: KProperty<*>): String {
        // A missing key reads as an empty string.
        return sharedPreferences.getString(property.name, "") ?: ""
    }

    override fun setValue(thisRef: PrefsOwner, property: KProperty<*>, value: String) {
        // apply updates the in-memory value at once and writes it to disk asynchronously.
        sharedPreferences.edit().putString(property.name, value).apply()
    }
}
