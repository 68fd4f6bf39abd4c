/*
 * A call and the three ways to answer it; a call with no arguments carries null.
 */
package channel

/** A call from the Dart side: the method's name and its arguments. */
class MethodCall(
    val method: String,
    val arguments: Any? = null,
)

/** The answer to one MethodCall. */
interface MethodResult {
    fun success(result: Any?)

    fun error(
        code: String,
        message: String?,
        details: Any?,
    )

    fun notImplemented()
}
