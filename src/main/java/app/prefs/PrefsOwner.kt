package app.prefs

/**
 * android 本地存储委托
 */

interface PrefsOwner {
    fun clearPrefs()
}
