/*
 * A codec's MIME type and profile set; for example, codecs "avc3" fails against the profiles
 * {avc1}.
 */
package codec

import core.Format

class CodecInfo(
    val mimeType: String,
    private val profiles: Set<String>,
) {
    /** A format with no codecs string passes unless strict. */
    fun supportsFormat(
        format: Format,
        strict: Boolean,
    ): Boolean = format.codecs?.let { it in profiles } ?: !strict
}
