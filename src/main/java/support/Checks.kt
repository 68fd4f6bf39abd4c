/*
 * For example, Exception("x") gives "java.lang.Exception: x", then "Exception", then "Cause: null,
 * Stacktrace: ...".
 */
package support

import android.util.Log

object Checks {
    /** The error reply: the exception text, its simple class name, then the cause and stack trace. */
    fun wrapError(e: Throwable): List<Any?> =
        listOf(
            e.toString(),
            e::class.java.simpleName,
            "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}",
        )
}
