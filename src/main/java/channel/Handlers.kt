/*
 * Three callback shapes: a method call with a result, a raw message with a reply sink, and a
 * single reply.
 */
package channel

import messaging.ReplySink

interface MethodCallHandler {
    fun onMethodCall(
        call: MethodCall,
        result: MethodResult,
    )
}

/** Takes a message from the Dart side and answers it through result. */
interface MessageHandler {
    fun handleCall(
        call: Any?,
        result: ReplySink,
    )
}

interface Reply {
    fun handleResult(reply: Any?)
}
