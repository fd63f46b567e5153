/*
 * Stores the session token and the logged-in driver's fields in shared preferences, and
 * AuthInterceptor reads the token on every request. clearPrefs wipes all stored keys at once.
 */
package app.store.session

import app.prefs.PrefsOwner
import app.prefs.SharedPrefsDelegate
import app.prefs.sharedPreferences
import app.prefs.spString
import com.google.gson.Gson

/**
 * TokenStore.kt - Token存储单例
 */

object TokenStore : PrefsOwner {
    // Gson实例
    val gson: Gson = Gson()
    // 登录认证Token
    var token: String by spString()
    // 当前登录的用户编号
    var driverId: String by SharedPrefsDelegate
    // 当前登录的用户姓名
    var driverName: String by SharedPrefsDelegate
    // 当前登录的用户Json数据
    var userJson: String by SharedPrefsDelegate
    // 清除首选项对象数据
    override fun clearPrefs() {
        // apply clears the in-memory preferences immediately and writes to disk asynchronously.
        sharedPreferences.edit().clear().apply()
    }
}
