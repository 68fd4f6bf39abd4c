/*
 * Every callback has an empty default body, so a listener overrides only the changes it cares
 * about and silently ignores the rest. The test's Heard overrides all eight to record each value.
 */
package core

import text.CueGroup

/** Hears a player's changes; a listener overrides what it hears. */
interface PlayerListener {
    fun onTracksChanged(tracks: Tracks) {}

    fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {}

    fun onMediaInfoChanged(mediaInfo: MediaInfo) {}

    fun onCueListChanged(cues: List<*>) {}

    fun onPlaybackParametersChanged(parameters: PlaybackParameters) {}

    fun onCueGroupChanged(cueGroup: CueGroup) {}

    fun onAudioAttributesChanged(attributes: AudioAttributes) {}

    fun onVideoSizeChanged(videoSize: VideoSize) {}
}
