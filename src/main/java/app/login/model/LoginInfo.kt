/*
 * Carries the login mobile number, null until set, as an IntentValidator subclass.
 */
package app.login.model

import app.intent.IntentValidator

class LoginInfo : IntentValidator() {

    var mobile: String? = null

}
