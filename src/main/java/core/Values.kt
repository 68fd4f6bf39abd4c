/*
 * Empty value types passed to PlayerListener callbacks; they compare by identity.
 */
package core

class Tracks

class DeviceInfo

class MediaInfo

class PlaybackParameters

class AudioAttributes

class VideoSize
