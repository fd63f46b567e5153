/*
 * Open hook for inspecting an Intent; the base check does nothing, and subclasses override it.
 */
package app.intent

import android.content.Intent

open class IntentValidator {
    open fun checkIntent(intent: Intent) {

    }
}
