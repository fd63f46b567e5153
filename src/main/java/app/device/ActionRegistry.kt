/*
 * Holds one listener's callbacks, keyed by action name; setting the same action again replaces its
 * callback.
 */
package app.device

internal class ActionRegistry {
    val callbacks = mutableMapOf<String, (Any) -> Unit>()

    operator fun set(action: String, callback: (Any) -> Unit) {
        callbacks[action] = callback
    }
}
