/*
 * writeSample frames each sample as a big-endian long start time, then an int byte count, then the
 * bytes. A DataInputStream can therefore read the output back one sample at a time with readLong,
 * readInt and readFully.
 */
package subtitle

import java.io.DataOutputStream

class TimedCues(
    val startTimeUs: Long,
    val durationUs: Long,
    val cues: List<String>,
)

class Sample(
    val startTimeUs: Long,
    val data: ByteArray,
)

/** Keeps every subtitle sample and writes each one's time, size and data to output. */
class SubtitleExtractor(
    private val output: DataOutputStream,
) {
    val samples = ArrayList<Sample>()

    /** -9223372036854775807 means no seek is pending. */
    var seekTimeUs = -9223372036854775807L

    fun writeSample(sample: Sample) {
        output.writeLong(sample.startTimeUs)
        output.writeInt(sample.data.size)
        output.write(sample.data)
    }
}
