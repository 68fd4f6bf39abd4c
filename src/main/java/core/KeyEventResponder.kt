/*
 * Told whether a key event was handled; the tests expect false for a missing flag.
 */
package core

interface KeyEventResponder {
    fun onKeyEventHandled(handled: Boolean)
}
