/*
 * PendingReply pairs the values collected for a message with the sink its reply goes to.
 */
package messaging

import channel.Reply

/** Where a message's reply goes; send and handleResult are the same reply under two names. */
interface ReplySink : Reply {
    fun send(reply: Any?) = handleResult(reply)
}

class PendingReply(
    val values: ArrayList<Any?>,
    val reply: ReplySink,
)
