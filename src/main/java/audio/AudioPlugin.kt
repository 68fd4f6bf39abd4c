/*
 * Both audio channels share one of these, and the configuration stays null until setConfiguration
 * stores one.
 */
package audio

import android.content.Context
import android.media.AudioManager

/** The audio plugin's state: the system's AudioManager and the session configuration from the Dart side. */
class AudioPlugin(
    context: Context,
) {
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    var configuration: Any? = null
}
