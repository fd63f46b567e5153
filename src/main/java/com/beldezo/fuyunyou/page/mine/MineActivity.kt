/*
 * Shows the signed-in driver's greeting, phone number and app version, and handles the back and
 * logout taps. setupViews fills the text views from TokenStore, UserHolder and the package
 * manager, then registers the two clickable views that onClick handles. Logout clears the stored
 * prefs, unbinds the push account and opens LoginActivity in a fresh task. Every view lookup goes
 * through findCachedView, which builds an id-to-view map on first use so that repeated lookups
 * skip findViewById.
 */
package com.beldezo.fuyunyou.page.mine

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import app.push.PushUnbindCallback
import app.store.session.UserHolder
import app.store.session.TokenStore
import app.util.CommonUtils.formatPhone as maskPhone
import app.util.CommonUtils.orDefault as withDefault
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.beldezo.fuyunyou.R
import com.beldezo.fuyunyou.page.login.LoginActivity
import com.freesith.basement.ui.BaseActivity

/**
 * 我的 Activity
 */
class MineActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_mine

    /**
     * The phone line is set only when UserHolder.currentUser is non-null. The version falls back
     * to "1.0" if the package lookup throws NameNotFoundException.
     */
    override fun setupViews() {
        // 欢迎文字
        findCachedView<TextView>(R.id.tv_name).text = withDefault(TokenStore.driverName, "你好")
        // show phone number
        UserHolder.currentUser?.let { findCachedView<TextView>(R.id.tv_phone).text = maskPhone(it.mobile) }
        // 版本号
        findCachedView<TextView>(R.id.tv_version).text = "福运油 ${try {
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            "1.0"
        }}"
        setClickListeners(arrayOf(findCachedView(R.id.iv_back), findCachedView(R.id.btn_logout)))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> this.finish()
            R.id.btn_logout -> {
                TokenStore.clearPrefs() // 1. 退出登录
                PushServiceFactory.getCloudPushService().unbindAccount(PushUnbindCallback()) // 2.解绑push
                // 3. 跳转至登录页并清空任务栈
                startActivity(Intent(this, LoginActivity::class.java).apply {
                    // NEW_TASK with CLEAR_TASK removes the existing activities in the task, so
                    // pressing back on the login page cannot return to this screen after logout.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                })
            }
        }
    }


    // 带缓存的id查找器
    var viewCache: HashMap<Int, View>? = null
    /**
     * The map is created on the first call. On a miss, findViewById is called and its result is
     * stored. The cast to T is unchecked, so asking for the wrong view type fails only where the
     * result is used.
     */
    fun <T: View> findCachedView(id: Int): T {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view as T
    }
}
