/*
 * Process-wide publish/subscribe hub. Each listener object owns one ActionRegistry of callbacks,
 * and a second map indexes, for each action name, the registries that handle it, so post reaches
 * only the listeners registered for that action. A listener sees posts only after it registers,
 * and unregister removes it from both maps.
 */
package app.device

object EventBus {
    private val listeners = mutableMapOf<Any, ActionRegistry>()

    private val actionListeners = mutableMapOf<String, HashSet<ActionRegistry>>()

    /**
     * Listeners are keyed by equals and hashCode, so two equal listener objects share one
     * registry.
     */
    fun register(listener: Any, action: String, callback: (Any) -> Unit) {
        listeners[listener]?.let {
            it[action] = callback
        } ?: run {
            val newActionRegistry = ActionRegistry()
            newActionRegistry[action] = callback
            listeners[listener] = newActionRegistry
        }

        // The listener's registry, just created or already present, joins this action's set;
        // because it is a set, registering the same action twice adds the registry only once.
        actionListeners[action]?.add(listeners[listener] as ActionRegistry)
            ?: run {
                val newHashSet = HashSet<ActionRegistry>()
                newHashSet.add(listeners[listener] as ActionRegistry)
                actionListeners[action] = newHashSet
            }
    }

    fun unregister(listener: Any) {
        listeners.remove(listener)?.let {
            // The registry is dropped from the index under each of its actions, and cleared so
            // a post already running skips this listener.
            it.callbacks.keys.forEach { action -> actionListeners[action]?.remove(it) }
            it.callbacks.clear()
        }
    }

    fun post(action: String, data: Any) {
        // Callbacks run on the caller's thread, in HashSet order, which is unspecified.
        actionListeners[action]?.forEach {
            it.callbacks[action]?.invoke(data)
        }
    }
}
