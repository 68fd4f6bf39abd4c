/*
 * A track's sample MIME type and optional codecs string, and a track group's length.
 */
package core

class Format(
    val sampleMimeType: String?,
    val codecs: String? = null,
)

class TrackGroup(
    val length: Int,
)
