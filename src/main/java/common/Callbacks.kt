/*
 * One-method callbacks: one takes an item, the other sends an event to a listener.
 */
package common

interface Consumer {
    fun accept(item: Any)
}

interface ListenerEvent {
    fun dispatch(listener: Any)
}
