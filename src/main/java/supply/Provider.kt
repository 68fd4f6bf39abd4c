/*
 * Gives a value on each call; the tests expect a holder's current value, not one captured earlier.
 */
package supply

interface Provider {
    fun get(): Any?
}
