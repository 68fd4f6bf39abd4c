/*
 * Routes many single-method callbacks through one class: `kind` picks the behaviour and `target`
 * is cast to whatever that behaviour needs, so a dispatcher built with a mismatched pair fails
 * with a ClassCastException only when called. Methods that branch on `kind` give different
 * meanings to the same numbers, while the others ignore `kind` and only cast `target`. The
 * callbacks cover codec matching, collecting subtitle cues, fanning player events out to
 * listeners, scaling timestamps, creating objects, answering platform method calls, key-event
 * replies and host API calls. Host API calls reply through a ReplySink with a list that holds
 * either a null result or a wrapped error.
 */
package app.handlers

import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient

import audio.AudioPlugin
import ca.plumeia.app.MainActivity
import calls.AudioCallHandler
import channel.MessageHandler
import channel.MethodCall
import channel.MethodCallHandler
import channel.MethodResult
import channel.Reply
import codec.CodecInfo
import codec.CodecUtil
import codec.ScoreProvider
import collect.ReadOnlyList
import collect.ReadOnlyListBuilder
import collect.ReadOnlyLists
import common.Consumer
import common.ListenerEvent
import common.Numbers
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
import device.DeviceIdApi
import device.DeviceIdPlugin
import drm.DrmEventListener
import extractor.StreamInfo
import extractor.TimestampConverter
import instances.Allocator
import instances.ObjectFactory
import messaging.PendingReply
import messaging.ReplySink
import reflection.ReflectionUtils
import results.SafeMethodResult
import selection.SelectionParameters
import selection.TrackCandidate
import selection.TrackInfoFactory
import subtitle.Sample
import subtitle.SubtitleExtractor
import subtitle.TimedCues
import supply.Provider
import support.Checks
import text.CueEncoding
import text.CueGroup
import viewutil.ViewPredicate
import webview.CustomViewApi
import webview.GeolocationApi
import webview.InstanceApi
import webview.InstanceProxyApi
import webview.ProxyInstance
import webview.UrlInstance
import webview.UrlInstanceApi

import org.json.JSONException
import org.json.JSONObject

class ChannelDispatcher(
    val kind: Int,
    val target: Any?,
) : ViewPredicate, Consumer, ListenerEvent, ScoreProvider, TrackInfoFactory, TimestampConverter, MessageHandler, ObjectFactory, Reply, Provider, MethodCallHandler {

    override fun matches(
        codec: Any,
    ): Int {
        // Scores 1 only when the codec's MIME type equals the format's sample MIME type or its
        // alternative type, and the codec also accepts the format; every other codec scores 0.
        val format = target as Format
        val codecInfo = codec as CodecInfo
        return if ((codecInfo.mimeType == format.sampleMimeType || codecInfo.mimeType == CodecUtil.alternativeMimeType(format)) &&
            codecInfo.supportsFormat(format, false)
        ) {
            1
        } else {
            0
        }
    }

    override fun accept(
        item: Any,
    ) {
        // Kind 10 hands the stored exception to a DRM listener, kind 15 feeds cues into a subtitle
        // extractor, and every other kind appends cues to a list builder.
        when (kind) {
            10 -> (item as DrmEventListener).onDrmError(target as Exception)
            15 ->
                run {
                    val extractor = target as SubtitleExtractor
                    val cues = item as TimedCues
                    // The encoded bytes carry the cue duration, and the cue start time goes into
                    // the Sample built below.
                    val data = CueEncoding.encode(cues.durationUs, cues.cues)
                    // Every cue batch goes into samples, including ones that end before a pending
                    // seek. Only the write below is skipped for those.
                    val sample = Sample(cues.startTimeUs, data)
                    extractor.samples.add(sample)
                    val seekTimeUs = extractor.seekTimeUs
                    // A seek time of -9223372036854775807 means no seek is pending.
                    if (seekTimeUs == -9223372036854775807L || cues.startTimeUs >= seekTimeUs || cues.startTimeUs + cues.durationUs > seekTimeUs) {
                        extractor.writeSample(sample)
                    }
                }
            else -> (target as ReadOnlyListBuilder<TimedCues>).add(item as TimedCues)
        }
    }

    /**
     * Compares by reference, not by equals, so a null target matches no node.
     */
    fun isSameNode(
        node: io.flutter.view.SemanticsNode,
    ): Boolean =
        node === (target as io.flutter.view.SemanticsNode?)

    override fun dispatch(
        listener: Any,
    ) {
        // Each kind forwards one stored value to the matching PlayerListener callback, and any
        // kind above 7 reports a video size change.
        when (kind) {
            0 -> (listener as PlayerListener).onTracksChanged(target as Tracks)
            1 -> (listener as PlayerListener).onDeviceInfoChanged(target as DeviceInfo)
            2 -> (listener as PlayerListener).onMediaInfoChanged(target as MediaInfo)
            3 -> (listener as PlayerListener).onCueListChanged(target as List<*>)
            // Unlike kind 2, this reads the player's metadata when the event is dispatched rather
            // than using a value captured at construction.
            4 -> (listener as PlayerListener).onMediaInfoChanged((target as PlayerHost).player.metadata)
            5 -> (listener as PlayerListener).onPlaybackParametersChanged(target as PlaybackParameters)
            6 -> (listener as PlayerListener).onCueGroupChanged(target as CueGroup)
            7 -> (listener as PlayerListener).onAudioAttributesChanged(target as AudioAttributes)
            else -> (listener as PlayerListener).onVideoSizeChanged(target as VideoSize)
        }
    }

    override fun scaleTimestamp(
        timeUs: Long,
    ): Long {
        val info = target as StreamInfo
        // Converts microseconds to a sample index and clamps it to [0, totalSamples - 1].
        // Multiplying before dividing keeps short times from truncating to zero: 500 µs at 44,100
        // Hz gives 22, whereas dividing first would give 0.
        return Numbers.constrain(timeUs * info.sampleRate / 1000000L, 0L, info.totalSamples - 1L)
    }

    override fun isInstanceOfAny(
        view: View,
    ): Boolean =
        (target as Array<Class<*>>).any { clazz -> clazz.isInstance(view) }

    override fun newInstance(): Any? =
        when (kind) {
            // Kind 19 allocates the class through Allocator, so no constructor runs. Any failure
            // is rethrown with advice on how to make the type creatable.
            19 ->
                run {
                    val clazz = target as Class<*>
                    try {
                        Allocator.instance.allocate(clazz)
                    } catch (e: Exception) {
                        throw RuntimeException(
                            "Unable to create instance of $clazz. Registering an InstanceCreator " +
                                "or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                            e,
                        )
                    }
                }
            else ->
                run {
                    val constructor = target as java.lang.reflect.Constructor<*>
                    try {
                        // Calls the stored no-argument constructor, and each reflective failure is
                        // rethrown as a RuntimeException naming that constructor.
                        constructor.newInstance()
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Failed to invoke constructor '${ReflectionUtils.describeConstructor(constructor)}' with no args", e)
                    } catch (e: java.lang.reflect.InvocationTargetException) {
                        // Wraps the constructor's own exception instead of the reflective wrapper,
                        // so the reported cause is what the constructor threw.
                        throw RuntimeException("Failed to invoke constructor '${ReflectionUtils.describeConstructor(constructor)}' with no args", e.cause)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e)
                    }
                }
        }

    override fun get(): Any? =
        when (kind) {
            // Kind 0 returns the stored object itself, and any other kind unwraps the value held
            // by a ValueHolder.
            0 -> target as ProvidedValue
            else -> (target as ValueHolder).value
        }

    override fun createItems(
        rendererIndex: Int,
        group: TrackGroup,
        supports: IntArray,
    ): ReadOnlyList<TrackCandidate> {
        val parameters = target as SelectionParameters
        // Builds one candidate per track, each carrying the track's index within the group and its
        // own support value.
        val builder = ReadOnlyLists.builder<TrackCandidate>()
        // supports is indexed in step with the group's tracks, so it needs at least group.length
        // entries.
        for (i in 0 until group.length) {
            builder.add(TrackCandidate(rendererIndex, group, i, parameters, supports[i]))
        }
        return builder.build()
    }

    override fun onMethodCall(
        call: MethodCall,
        result: MethodResult,
    ) {
        // Kinds 0 and 1 differ only in the mode number given to AudioCallHandler, and any other
        // kind handles the activity's own channel.
        when (kind) {
            0 ->
                run {
                    val handler = AudioCallHandler(1, target as AudioPlugin)
                    val methodResult = result as SafeMethodResult
                    try {
                        // Any Throwable from the handler, errors included, is sent back as an
                        // error result instead of propagating to the caller.
                        handler.handle(call, methodResult)
                    } catch (e: Throwable) {
                        methodResult.error("Unexpected AndroidAudioError", e.message, e)
                    }
                }
            1 ->
                run {
                    val handler = AudioCallHandler(2, target as AudioPlugin)
                    val methodResult = result as SafeMethodResult
                    try {
                        handler.handle(call, methodResult)
                    } catch (e: Throwable) {
                        methodResult.error("Unexpected AndroidAudioError", e.message, e)
                    }
                }
            else ->
                run {
                    val activity = target as MainActivity
                    // Only "enableSecureMode" is handled here, and every other method name is
                    // answered as not implemented.
                    if (call.method == "enableSecureMode") {
                        val isDebuggable =
                            (activity.applicationContext.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0
                        // FLAG_SECURE is added only in non-debuggable builds, but the call reports
                        // success either way.
                        if (!isDebuggable) {
                            activity.window.addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE)
                        }
                        (result as SafeMethodResult).success(null)
                    } else {
                        (result as SafeMethodResult).notImplemented()
                    }
                }
        }
    }

    override fun handleResult(
        reply: Any?,
    ) {
        // The target is itself a dispatcher whose own target is the KeyEventResponder that
        // receives the outcome.
        val dispatcher = target as ChannelDispatcher
        var isHandled = false
        // A null reply, or JSON without a boolean "handled" field, leaves isHandled false, so the
        // key event is reported as unhandled.
        if (reply != null) {
            try {
                isHandled = (reply as JSONObject).getBoolean("handled")
            } catch (e: JSONException) {
                android.util.Log.e(
                    "KeyEventChannel",
                    "Unable to unpack JSON message: $e",
                )
            }
        }
        (dispatcher.target as KeyEventResponder).onKeyEventHandled(isHandled)
    }

    override fun handleCall(
        call: Any?,
        result: ReplySink,
    ) {
        // Each branch reads its arguments positionally from the incoming list and answers through
        // the sink exactly once.
        when (kind) {
            18 ->
                run {
                    val api = target as DeviceIdApi
                    // The first argument is the registry key that names the preferences file
                    // opened below.
                    val registryKey = (call as ArrayList<*>)[0] as String
                    // The reply wrapper starts with an empty value list that later receives the
                    // stored id.
                    val replyResult = PendingReply(ArrayList(), result)
                    val plugin = api as DeviceIdPlugin
                    // Without a context, the reply is a three-string list: the exception text, its
                    // class's simple name, and its cause with stack trace.
                    if (plugin.context == null) {
                        val exception = Exception("Application context is null")
                        val error = arrayListOf<String>(
                            exception.toString(),
                            exception::class.java.simpleName,
                            "Cause: ${exception.cause}, Stacktrace: ${android.util.Log.getStackTraceString(exception)}",
                        )
                        replyResult.reply.handleResult(error)
                    } else {
                        // The preferences are opened once and cached on the plugin. The file
                        // name is the registry key followed by a fixed suffix, so each key gets
                        // its own file.
                        if (plugin.preferences == null) {
                            plugin.preferences =
                                plugin.context!!.getSharedPreferences(
                                    "${registryKey}515d6767-01b7-49e5-8273-c8d11b0f331d",
                                    android.content.Context.MODE_PRIVATE,
                                )
                        }
                        // The stored id may be null if nothing was saved under "UniqueId", and the
                        // null is still placed at index 0 and sent.
                        val id = plugin.preferences!!.getString("UniqueId", null)
                        replyResult.values.add(0, id)
                        replyResult.reply.handleResult(replyResult.values)
                    }
                }
            24 ->
                run {
                    // The host API only forwards the call to the callback.
                    target as CustomViewApi
                    val callback = (call as List<*>)[0] as WebChromeClient.CustomViewCallback
                    val wrapped =
                        try {
                            callback.onCustomViewHidden()
                            // A single null element signals success with no return value.
                            listOf(null)
                        } catch (e: Throwable) {
                            // Exceptions thrown by the callback are converted into the error reply
                            // rather than rethrown.
                            Checks.wrapError(e)
                        }
                    result.send(wrapped)
                }
            25 ->
                run {
                    val api = target as InstanceApi
                    val id = (call as List<*>)[0] as Long
                    val wrapped =
                        try {
                            // This cast sits inside the try, so a target of the wrong type is sent
                            // back as an error reply instead of being thrown.
                            val proxy = api as InstanceProxyApi
                            // Registers a new ProxyInstance under the id supplied by the caller.
                            proxy.registrar.instances.register(id, ProxyInstance(proxy))
                            listOf(null)
                        } catch (e: Throwable) {
                            Checks.wrapError(e)
                        }
                    result.send(wrapped)
                }
            26 ->
                run {
                    // The host API only forwards the call to the callback.
                    target as GeolocationApi
                    val params = call as List<*>
                    val callback = params[0] as GeolocationPermissions.Callback
                    val origin = params[1] as String
                    // The last two arguments are the allow and retain flags, passed to the
                    // callback in that order after the origin.
                    val allow = params[2] as Boolean
                    val retain = params[3] as Boolean
                    val wrapped =
                        try {
                            callback.invoke(origin, allow, retain)
                            listOf(null)
                        } catch (e: Throwable) {
                            Checks.wrapError(e)
                        }
                    result.send(wrapped)
                }
            else ->
                run {
                    // For any other kind, a UrlInstance pairing the URL with this API is
                    // registered under the WebView id.
                    val api = target as UrlInstanceApi
                    val params = call as List<*>
                    val webViewId = params[0] as Long
                    val url = params[1] as String
                    val wrapped =
                        try {
                            api.registrar.instances.register(webViewId, UrlInstance(url, api))
                            listOf(null)
                        } catch (e: Throwable) {
                            Checks.wrapError(e)
                        }
                    // Every branch of this method answers through the same sink, so the caller
                    // gets one reply whether registration succeeded or failed.
                    result.send(wrapped)
                }
        }
    }
}
