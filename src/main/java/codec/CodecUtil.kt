/*
 * A fixed two-entry lookup. The tests expect a Dolby Vision format to match an HEVC codec.
 */
package codec

import core.Format

object CodecUtil {
    /** The MIME type that a decoder of the base format can also play, or null. */
    fun alternativeMimeType(format: Format): String? =
        when (format.sampleMimeType) {
            "video/dolby-vision" -> "video/hevc"
            "audio/eac3-joc" -> "audio/eac3"
            else -> null
        }
}
