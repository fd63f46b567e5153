/*
 * Runs the phone-and-SMS-code login. sendSmsCode requests a code, records the number in the model
 * and starts a countdown. verifySmsCode later signs in with that stored number and the entered
 * code. A successful sign-in saves the token, and handleLoginResult then fetches the driver
 * record, stores the driver and user, binds push and hides loading. Each step runs in a presenter
 * coroutine, with API failures sent to the view through CommonUtils.callApi.
 */
package com.beldezo.fuyunyou.page.login.p

import android.util.Log
import app.login.model.LoginInfo
import app.login.view.LoginView
import app.network.api.ApiClient
import app.push.PushBindCallback
import app.store.session.TokenStore
import app.store.session.UserHolder
import app.util.CommonUtils
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.beldezo.fuyunyou.bean.api.LoginResult
import com.beldezo.fuyunyou.bean.api.SmsVerifyParams
import com.freesith.basement.mvp.BaseMvpPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoginPresenter(view: LoginView) :BaseMvpPresenter<LoginInfo, LoginView>(LoginInfo(),view) {

    fun verifySmsCode(code : String)
    {
        launch {
            // The mobile sent is model.mobile, which only a successful sendSmsCode sets.
            val result = CommonUtils.callApi(this, {
                ApiClient.service.signInWithSms(
                        SmsVerifyParams(
                                mobile = model.mobile,
                                otpCode = code
                        )
                )
            },{view.showError(it)})

            // A null result means the call failed and callApi's error callback has already shown
            // it. A null value also ends here without a message.
            val loginResult = result?.value ?: return@launch
            // Result codes returned by the sign-in API
            when (loginResult.result) {
                0 -> {
                    view.showError("用户不存在")
                }
                1 -> {
                    val token = loginResult.token
                    // Code 1 counts as success only with a non-empty token; otherwise nothing is
                    // stored and a failure is shown.
                    if (!token.isNullOrEmpty()) {
                        TokenStore.token = token
                        handleLoginResult(loginResult)
                    } else {
                        view.showError("登录失败")
                    }
                }
                2 -> {
                    view.showError("账户冻结")
                }
                3 -> {
                    view.showError("验证码不匹配")
                }
                6 -> {
                    view.showError("账号或密码错误")
                }
                4 -> {
                    view.showError("用户非司机")
                }
                else -> {
                    view.showError("登录失败："+loginResult.result)
                }
            }
        }
    }

    fun startCountDown()
    {
        launch {
            // 60 down to 0 inclusive gives 61 setCountdown calls about one second apart, so 0
            // arrives after roughly 60 seconds.
            for (i in 60 downTo 0)
            {
                view.setCountdown(i)
               delay(1000)
            }
        }
    }

    fun sendSmsCode(phone : String)
    {
        launch {

            val result = CommonUtils.callApi(this, {
                ApiClient.service.requestSmsCode(phone)
            },{view.showMessage(it)})

            result?.let {
                // The number is recorded only when callApi returns non-null, so a failed request
                // keeps any earlier number.
                model.mobile = phone
                view.showLoading()
                startCountDown()
            }
        }
    }

    fun handleLoginResult(bean : LoginResult)
    {
        bean.user?.id?.let {
            launch {
                val result = CommonUtils.callApi(this, {
                    ApiClient.service.fetchDriver(it)
                },{
                    view.showError(it)
                    TokenStore.clearPrefs()
                })
                result?.let {
                    it.value?.detail?.driver?.let {

                        // An empty id or "0" is treated as no driver and leaves driverId and
                        // driverName unchanged; a null name is stored as "".
                        if (!it.id.isNullOrEmpty() && it.id != "0") {
                            TokenStore.driverId = it.id!!
                            TokenStore.driverName = it.name ?: ""
                        }
                    }
                    // This runs whenever the fetch returned, even when no driver was found.
                    bean.user?.let {
                        UserHolder.currentUser = it
                        it.id?.let {
                            Log.d("xxx", "bind user  = $it")
                            PushServiceFactory.getCloudPushService().bindAccount(it, PushBindCallback())
                        }
                        // The JSON write is not awaited, so hideLoading can run before userJson is
                        // saved.
                        async(Dispatchers.IO) {
                            TokenStore.userJson = TokenStore.gson.toJson(it)
                        }
                    }
                    view.hideLoading()
                }
            }

            }

    }


}
