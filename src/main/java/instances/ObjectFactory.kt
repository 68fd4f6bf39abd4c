/*
 * Makes a new object with no arguments; the result type allows null.
 */
package instances

interface ObjectFactory {
    fun newInstance(): Any?
}
