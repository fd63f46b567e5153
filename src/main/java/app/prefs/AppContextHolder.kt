/*
 * Holds the app Context in a lateinit field; reading it before it is assigned throws
 * UninitializedPropertyAccessException.
 */
package app.prefs

import android.content.Context

class AppContextHolder {
    companion object {
        lateinit var context: Context
    }
}
