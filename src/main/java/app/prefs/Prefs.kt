/*
 * Lazily opens a private SharedPreferences file named after the package name's hash code, and
 * hands out the String property delegate.
 */
package app.prefs

import android.content.Context
import kotlin.properties.ReadWriteProperty

/**
 * The first access needs AppContextHolder.context to be set already, or it throws.
 */
val sharedPreferences by lazy {
    AppContextHolder.context.getSharedPreferences(AppContextHolder.context.packageName.hashCode().toString(), Context.MODE_PRIVATE)
}

fun PrefsOwner.spString(): ReadWriteProperty<PrefsOwner, String> = SharedPrefsDelegate
