/*
 * Drives an SMS-code login screen: the activity passes the phone number and typed code to the
 * LoginPresenter it creates. The presenter calls back through the LoginView methods to show
 * toasts, run the resend countdown and move on. Text watchers in setupViews gate both buttons, and
 * setCountdown overrides the request button while a countdown runs.
 */
package com.beldezo.fuyunyou.page.login

import android.content.Intent
import android.view.View
import app.login.view.LoginView
import app.util.CommonUtils
import com.beldezo.fuyunyou.R
import com.beldezo.fuyunyou.page.login.p.LoginPresenter
import com.beldezo.fuyunyou.page.main.TaskListActivity
import com.freesith.basement.mvp.BaseMvpActivity
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.coroutines.CoroutineScope

class LoginActivity : BaseMvpActivity<LoginPresenter>(), LoginView, CoroutineScope by CommonUtils.createScope() {
    override fun showMessage(message: String) {
        CommonUtils.showToast(this, message)
    }

    override fun showError(message: String) {
        CommonUtils.showToast(this, message)
    }

    override fun showLoading() {
        et_verify.isEnabled = true
    }

    override fun hideLoading() {
        // Opens the task list and finishes this activity, so Back does not return to login.
        Intent(this, TaskListActivity::class.java).also {
            startActivity(it)
            finish()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_get_verify -> {
                // The phone number is trimmed before sending; the code below is passed untrimmed.
                val phone = et_phone.text.toString().trim()
                presenter.sendSmsCode(phone)
            }
            R.id.btn_login -> {
                presenter.verifySmsCode(et_verify.text.toString())
            }
        }
    }

    override fun setupViews() {
        setClickListeners(arrayOf(tv_get_verify, btn_login))

        // Requesting a code is only possible once an 11-digit phone number is entered
        CommonUtils.afterTextChanged(et_phone) {
            tv_get_verify.isEnabled = it.length == 11
        }

        CommonUtils.afterTextChanged(et_verify) {
            btn_login.isEnabled = it.isNotEmpty()
        }
    }

    override fun setCountdown(seconds: Int) {
        // For a positive value such as 30, the button shows the wait text and stays disabled; at
        // zero or below it resets.
        if (seconds > 0) {
            tv_get_verify.text = "${seconds}秒后可重新发送"
            tv_get_verify.isEnabled = false
        } else {
            tv_get_verify.text = "获取验证码"
            tv_get_verify.isEnabled = true
        }
    }

    override fun createPresenter(): LoginPresenter {
        return LoginPresenter(this)
    }

    override fun getLayoutId() = R.layout.activity_login

}
