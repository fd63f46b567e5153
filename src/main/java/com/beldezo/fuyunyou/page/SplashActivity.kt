/*
 * Startup screen that sends users with no stored token to login, and otherwise restores the saved
 * user, binds the push account, fetches driver details when none are stored and refreshes the
 * token before opening the task list. The user restore and the token refresh run at the same time
 * in the activity's coroutine scope, and both write to the shared TokenStore and UserHolder. The
 * switch to the task list waits for both jobs, and onDestroy cancels whatever is still running.
 */
package com.beldezo.fuyunyou.page

import android.content.Intent
import android.os.Bundle
import android.util.Log
import app.network.api.ApiClient
import app.push.PushBindCallback
import app.store.session.TokenStore
import app.store.session.UserHolder
import app.util.CommonUtils
import com.alibaba.sdk.android.push.AndroidPopupActivity
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.beldezo.fuyunyou.R
import com.beldezo.fuyunyou.bean.User
import com.beldezo.fuyunyou.bean.api.TokenRefreshParams
import com.beldezo.fuyunyou.page.login.LoginActivity
import com.beldezo.fuyunyou.page.main.TaskListActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/**
 * Delegating to MainScope makes every launch here run on the main thread by default and tie it to
 * one scope that onDestroy cancels.
 */
class SplashActivity : AndroidPopupActivity(), CoroutineScope by MainScope() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // An empty stored token means the user is not logged in; finish removes the splash from
        // the back stack.
        if (TokenStore.token.isEmpty()) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        } else {
            // Both calls start their own coroutines and return them; navigation waits at least
            // 1000 ms and until both have finished, so their results are saved first.
            launch {
                val jobs = listOf(prepareUser(), refreshToken())
                delay(1000)
                jobs.joinAll()
                navigateToTaskList()
            }
        }

    }

    /**
     * Left empty, so opening a system notice does nothing extra here.
     */
    override fun onSysNoticeOpened(title: String?, summary: String?, extraMap: Map<String?, String?>?) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the activity scope, which stops any refresh or driver request still running
        // when the splash is left before the switch to the task list.
        cancel()
    }

    fun refreshToken(): Job {
        return launch {
            val resp = CommonUtils.callApi(this, {
                ApiClient.service.refreshToken(
                    TokenRefreshParams(TokenStore.token)
                )
            })?.value
            // Only result 1 counts as success; a null token or user in a successful reply leaves
            // the stored value unchanged.
            if (resp?.result == 1) {
                resp.token?.let {
                    TokenStore.token = it
                }
                resp.user?.let {
                    UserHolder.currentUser = it
                    // The user is saved as JSON so that prepareUser can restore it on the next
                    // start.
                    TokenStore.userJson = TokenStore.gson.toJson(it)
                }
            }
        }
    }

    private fun prepareUser(): Job {
        // Parsing happens on the IO dispatcher; a null parse result skips the push binding and the
        // driver lookup.
        return launch(Dispatchers.IO) {
            TokenStore.gson
                .fromJson(TokenStore.userJson, User::class.java)
                ?.let { user ->
                    UserHolder.currentUser = user
                    user.id?.let { userId ->
                        Log.d("xxx", "bind user  = $userId")
                        PushServiceFactory.getCloudPushService()
                            .bindAccount(userId, PushBindCallback())
                        if (TokenStore.driverId.isEmpty()) {
                            // fetchDriverInfo launches in the activity scope, not as a child of
                            // this coroutine, so the join keeps this job running until the driver
                            // data is saved.
                            fetchDriverInfo(userId).join()
                        }
                    }

                }
        }
    }


    private fun fetchDriverInfo(userId: String): Job {
        return launch {
            val result = CommonUtils.callApi(this, {
                ApiClient.service.fetchDriver(userId)
            })?.value
            result?.detail?.driver?.let { driver ->
                driver.id?.let { driverId ->
                    if (driverId.isEmpty() || driverId == "0")
                        return@let
                    TokenStore.driverId = driverId
                    // A missing driver name is stored as an empty string.
                    TokenStore.driverName = driver.name ?: ""
                }
            }
        }
    }

    private fun navigateToTaskList() {
        startActivity(Intent(this, TaskListActivity::class.java))
        finish()
    }
}
