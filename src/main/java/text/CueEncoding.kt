/*
 * For example, 2000 with the cues hé and you gives "2000\nhé\nyou", with no trailing newline.
 */
package text

object CueEncoding {
    /** The duration, then each cue, one a line, in UTF-8. */
    fun encode(
        durationUs: Long,
        cues: List<String>,
    ): ByteArray = (listOf(durationUs.toString()) + cues).joinToString("\n").toByteArray(Charsets.UTF_8)
}
