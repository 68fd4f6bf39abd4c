/*
 * Picks the answer from the mode and the method name together. setConfiguration stores the
 * arguments and answers null. Every other pair, including a known method under the wrong mode,
 * answers notImplemented.
 */
package calls

import audio.AudioPlugin
import channel.MethodCall
import channel.MethodResult

/** Mode 1 answers the audio session's calls, mode 2 the audio manager's. */
class AudioCallHandler(
    private val mode: Int,
    private val plugin: AudioPlugin,
) {
    fun handle(
        call: MethodCall,
        result: MethodResult,
    ) {
        when {
            mode == 1 && call.method == "setConfiguration" -> {
                plugin.configuration = call.arguments
                result.success(null)
            }
            mode == 1 && call.method == "getConfiguration" -> result.success(plugin.configuration)
            // A non-Int argument fails the cast and throws before any answer is given.
            mode == 2 && call.method == "getStreamVolume" -> result.success(plugin.audioManager.getStreamVolume(call.arguments as Int))
            else -> result.notImplemented()
        }
    }
}
