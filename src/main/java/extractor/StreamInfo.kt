/*
 * A stream's sample rate and total sample count, and a converter of microsecond timestamps.
 */
package extractor

class StreamInfo(
    val sampleRate: Int,
    val totalSamples: Long,
)

interface TimestampConverter {
    fun scaleTimestamp(timeUs: Long): Long
}
