/*
 * A mutable box holding one non-null value that can be reassigned in place.
 */
package app.network.api

class ValueHolder<T : Any> (
        var value: T
)
