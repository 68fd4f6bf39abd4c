/*
 * Checks ChannelDispatcher one behaviour at a time. Each test builds it from a kind number and a
 * target, calls one method on it, and compares what comes out with what went in. A number means
 * nothing on its own: kind 0 serves key replies, track events, codec scores, track candidates,
 * timestamps, providers, view filters and node checks, depending on the method called. Heard and
 * the small classes before the tests record calls or make them fail.
 */
package app.handlers

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import codec.CodecInfo
import collect.ReadOnlyLists
import core.AudioAttributes
import core.DeviceInfo
import core.Format
import core.KeyEventResponder
import core.MediaInfo
import core.PlaybackParameters
import core.PlayerListener
import core.TrackGroup
import core.Tracks
import core.VideoSize
import drm.DrmEventListener
import extractor.StreamInfo
import io.flutter.view.SemanticsNode
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import selection.SelectionParameters
import subtitle.SubtitleExtractor
import subtitle.TimedCues
import text.CueGroup
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream

@RunWith(RobolectricTestRunner::class)
class ChannelDispatcherTest {
    /**
     * Records every value any callback receives, in arrival order, so one assertion can check a
     * whole sequence.
     */
    class Heard : PlayerListener {
        val got = ArrayList<Any>()

        override fun onTracksChanged(tracks: Tracks) { got.add(tracks) }
        override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) { got.add(deviceInfo) }
        override fun onMediaInfoChanged(mediaInfo: MediaInfo) { got.add(mediaInfo) }
        override fun onCueListChanged(cues: List<*>) { got.add(cues) }
        override fun onPlaybackParametersChanged(parameters: PlaybackParameters) { got.add(parameters) }
        override fun onCueGroupChanged(cueGroup: CueGroup) { got.add(cueGroup) }
        override fun onAudioAttributesChanged(attributes: AudioAttributes) { got.add(attributes) }
        override fun onVideoSizeChanged(videoSize: VideoSize) { got.add(videoSize) }
    }

    /**
     * The initializer sets 5, so reading 0 shows the object was made without running its
     * constructor.
     */
    class Allocated {
        val initialised = 5
    }

    /**
     * The constructor always throws, which lets a test see how a construction failure is reported.
     */
    class Failing {
        init {
            throw IllegalStateException("no")
        }
    }

    /**
     * The outer dispatcher wraps an inner one that holds the responder. A JSON reply with
     * handled:true gives true; a null reply or an object without handled gives false.
     */
    @Test
    fun keyEventReplyTellsTheResponder() {
        val heard = ArrayList<Boolean>()
        val reply = ChannelDispatcher(0, ChannelDispatcher(0, object : KeyEventResponder {
            override fun onKeyEventHandled(handled: Boolean) { heard.add(handled) }
        }))
        reply.handleResult(JSONObject("""{"handled":true}"""))
        reply.handleResult(null)
        reply.handleResult(JSONObject("{}"))
        assertEquals(listOf(true, false, false), heard)
    }

    /**
     * Kinds 0 to 8 follow list order, and each target reaches the callback of its own type. Kind 4
     * delivers the PlayerHost's player metadata, not the host, so the expected list swaps only
     * that entry.
     */
    @Test
    fun playerEventsReachTheMatchingMethod() {
        val metadata = MediaInfo()
        val targets = listOf(Tracks(), DeviceInfo(), MediaInfo(), listOf("cue"), PlayerHost(PlayerHost.Player(metadata)),
            PlaybackParameters(), CueGroup(), AudioAttributes(), VideoSize())
        val heard = Heard()
        targets.forEachIndexed { kind, target -> ChannelDispatcher(kind, target).dispatch(heard) }
        assertEquals(targets.take(4) + metadata + targets.drop(5), heard.got)
    }

    /**
     * The metadata is replaced after the dispatcher is built, and the new value is the one heard.
     * So it is read when dispatch runs, not captured when the dispatcher is built.
     */
    @Test
    fun playerMetadataIsReadAtEachDispatch() {
        val host = PlayerHost(PlayerHost.Player(MediaInfo()))
        val event = ChannelDispatcher(4, host)
        host.player.metadata = MediaInfo()
        val heard = Heard()
        event.dispatch(heard)
        assertEquals(listOf(host.player.metadata), heard.got)
    }

    /**
     * Matching MIME type and codecs score 1. Dolby Vision with no codecs string scores 1 against
     * HEVC, the pair CodecUtil maps. avc3, which is not in the profile set, scores 0, and an audio
     * format against a video codec scores 0.
     */
    @Test
    fun codecScoresByMimeTypeAndSupport() {
        assertEquals(1, ChannelDispatcher(0, Format("video/avc", "avc1")).matches(CodecInfo("video/avc", setOf("avc1"))))
        assertEquals(1, ChannelDispatcher(0, Format("video/dolby-vision")).matches(CodecInfo("video/hevc", setOf())))
        assertEquals(0, ChannelDispatcher(0, Format("video/avc", "avc3")).matches(CodecInfo("video/avc", setOf("avc1"))))
        assertEquals(0, ChannelDispatcher(0, Format("audio/mp4a")).matches(CodecInfo("video/avc", setOf())))
    }

    /**
     * A group of length 3 yields one candidate per track, in index order. Each candidate carries
     * its own support value and the same renderer index and group instance.
     */
    @Test
    fun trackCandidatesCoverTheGroup() {
        val group = TrackGroup(3)
        val items = ChannelDispatcher(0, SelectionParameters()).createItems(2, group, intArrayOf(4, 0, 4))
        assertEquals(listOf(0, 1, 2), items.map { it.trackIndex })
        assertEquals(listOf(4, 0, 4), items.map { it.support })
        assertTrue(items.all { it.rendererIndex == 2 && it.group === group })
    }

    /**
     * At 48,000 Hz, 1,500,000 µs is 1.5 s × 48,000 = 72,000 samples. With only 50,000 samples the
     * result is capped at the last index, 49,999.
     */
    @Test
    fun timestampScalesAndClampsToTheLastSample() {
        assertEquals(72000L, ChannelDispatcher(0, StreamInfo(48000, 100000)).scaleTimestamp(1500000))
        assertEquals(49999L, ChannelDispatcher(0, StreamInfo(48000, 50000)).scaleTimestamp(1500000))
    }

    @Test
    fun subtitleSamplesAreKeptAndWrittenUnlessEndedBeforeASeek() {
        val bytes = ByteArrayOutputStream()
        val extractor = SubtitleExtractor(DataOutputStream(bytes))
        // Starts at 1000 and lasts 2000 with no seek pending, so it is kept and written.
        ChannelDispatcher(15, extractor).accept(TimedCues(1000, 2000, listOf("hé", "you")))
        // From here a seek to 5000 is pending.
        extractor.seekTimeUs = 5000
        // Ends at 4000 + 1000 = 5000, which is not after the seek time, so the test expects it
        // kept but not written.
        ChannelDispatcher(15, extractor).accept(TimedCues(4000, 1000, listOf("early")))
        // Ends at 5500, after the seek time, so it is written as the second sample.
        ChannelDispatcher(15, extractor).accept(TimedCues(4500, 1000, listOf("showing")))
        assertEquals(listOf(1000L, 4000L, 4500L), extractor.samples.map { it.startTimeUs })
        val written = DataInputStream(bytes.toByteArray().inputStream())
        assertEquals(1000L, written.readLong())
        // The payload uses CueEncoding's layout: the duration first, then one cue per line.
        assertEquals("2000\nhé\nyou", String(ByteArray(written.readInt()).also { written.readFully(it) }))
        assertEquals(4500L, written.readLong())
        // Skipping the second payload must leave nothing, which shows the 4000 sample never
        // reached the output.
        written.skipBytes(written.readInt())
        assertEquals(0, written.available())
    }

    @Test
    fun cueBatchesAreCollected() {
        val builder = ReadOnlyLists.builder<TimedCues>()
        val cues = TimedCues(0, 10, listOf("a"))
        // Kind 3 adds each batch to the builder passed as its target.
        ChannelDispatcher(3, builder).accept(cues)
        assertEquals(listOf(cues), builder.build())
    }

    /**
     * Here the target is the exception and the listener is the argument, the reverse of kinds 3
     * and 15, where the target receives the argument.
     */
    @Test
    fun drmErrorReachesTheListener() {
        val error = Exception("license")
        var got: Exception? = null
        ChannelDispatcher(10, error).accept(object : DrmEventListener {
            override fun onDrmError(error: Exception) { got = error }
        })
        assertSame(error, got)
    }

    /**
     * Kind 19 allocates from a Class without a constructor, so the field reads 0. Kind 20 invokes
     * a Constructor, so the initializer runs and the field reads 5.
     */
    @Test
    fun objectsAreAllocatedOrConstructed() {
        assertEquals(0, (ChannelDispatcher(19, Allocated::class.java).newInstance() as Allocated).initialised)
        assertEquals(5, (ChannelDispatcher(20, Allocated::class.java.getConstructor()).newInstance() as Allocated).initialised)
    }

    /**
     * Allocating java.lang.Class fails with a message naming the class. A throwing constructor is
     * reported by its described signature, with the original exception kept as the cause.
     */
    @Test
    fun objectFailuresAreWrapped() {
        val allocation = runCatching { ChannelDispatcher(19, Class::class.java).newInstance() }.exceptionOrNull()!!
        assertTrue(allocation.message!!.startsWith("Unable to create instance of class java.lang.Class."))
        val construction = runCatching { ChannelDispatcher(20, Failing::class.java.getConstructor()).newInstance() }.exceptionOrNull()!!
        assertEquals("Failed to invoke constructor 'app.handlers.ChannelDispatcherTest\$Failing()' with no args", construction.message)
        assertEquals("no", construction.cause!!.message)
    }

    /**
     * Kind 0 returns the held value itself. Kind 1 reads the holder on each get, so a change made
     * after construction is seen.
     */
    @Test
    fun providedValueOrTheHoldersCurrentValue() {
        val value = ProvidedValue()
        assertSame(value, ChannelDispatcher(0, value).get())
        val holder = ValueHolder("first")
        val provider = ChannelDispatcher(1, holder)
        holder.value = "later"
        assertEquals("later", provider.get())
    }

    /**
     * Button extends TextView, so the first array matches and the ImageView-only array does not.
     */
    @Test
    fun viewFilterMatchesAnyClass() {
        val view = Button(RuntimeEnvironment.getApplication())
        assertTrue(ChannelDispatcher(0, arrayOf<Class<*>>(ImageView::class.java, TextView::class.java)).isInstanceOfAny(view))
        assertFalse(ChannelDispatcher(0, arrayOf<Class<*>>(ImageView::class.java)).isInstanceOfAny(view))
    }

    /**
     * Nodes compare by identity, so a new node of the same type does not count.
     */
    @Test
    fun sameNodeOnlyForTheNodeHeld() {
        val node = SemanticsNode()
        assertTrue(ChannelDispatcher(0, node).isSameNode(node))
        assertFalse(ChannelDispatcher(0, node).isSameNode(SemanticsNode()))
    }
}
