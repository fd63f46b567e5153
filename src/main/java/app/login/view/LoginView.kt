/*
 * Display callbacks for the login screen: messages, errors, a countdown value and a loading
 * indicator.
 */
package app.login.view

import app.intent.BaseView

interface LoginView : BaseView {

    fun showMessage(message: String)
    fun setCountdown(countdown: Int)
    fun showError(error: String)
    fun showLoading()
    fun hideLoading()

}
