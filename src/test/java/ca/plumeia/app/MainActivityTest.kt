/*
 * Starts the real MainActivity under Robolectric and drives the handlers it registered, acting as
 * the Dart side. Method channels are called with an Answers recorder wrapped in SafeMethodResult.
 * Message channels are called with a ReplySink that keeps the last reply. Channel names must match
 * MainActivity's exactly, or getValue fails. The two reply styles show in the error paths: method
 * channels answer error with a code, while message channels reply with a list shaped like
 * wrapError's.
 */
package ca.plumeia.app

import android.content.Context
import android.content.pm.ApplicationInfo
import android.media.AudioManager
import android.view.WindowManager
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import app.handlers.ChannelDispatcher
import channel.MethodCall
import channel.MethodResult
import device.DeviceIdPlugin
import messaging.ReplySink
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import results.SafeMethodResult
import webview.InstanceProxyApi
import webview.ProxyInstance
import webview.UrlInstance

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /** Plays the Dart side's result: records each answer as a string. */
    class Answers : MethodResult {
        val got = ArrayList<String>()

        override fun success(result: Any?) {
            got.add("success $result")
        }

        override fun error(
            code: String,
            message: String?,
            details: Any?,
        ) {
            got.add("error $code")
        }

        override fun notImplemented() {
            got.add("notImplemented")
        }
    }

    /**
     * setup() runs onCreate, so every handler exists before a test begins. JUnit makes a new test
     * instance per test, so each test gets its own activity and handler state.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun call(
        channel: String,
        call: MethodCall,
    ): List<String> {
        val answers = Answers()
        // getValue throws NoSuchElementException for an unregistered channel instead of returning
        // null.
        activity.engine.methodHandlers.getValue(channel).onMethodCall(call, SafeMethodResult(answers))
        return answers.got
    }

    private fun secure(method: String) = call("ca.plumeia.app/secure", MethodCall(method))

    /** Plays the Dart side of a message channel: returns the reply. */
    private fun send(
        channel: String,
        message: Any?,
    ): Any? {
        // The initial text stays if no reply ever comes, which a null start value could not tell
        // apart from a null reply.
        var got: Any? = "no reply"
        activity.engine.messageHandlers.getValue(channel).handleCall(
            message,
            object : ReplySink {
                override fun handleResult(reply: Any?) {
                    got = reply
                }
            },
        )
        return got
    }

    /**
     * Reaches the object a dispatcher wraps, so a test can inspect or change state the handler
     * reads.
     */
    private fun target(channel: String) = (activity.engine.messageHandlers.getValue(channel) as ChannelDispatcher).target

    /**
     * True only while FLAG_SECURE is set on the window's attributes.
     */
    private fun isSecure() = (activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE) != 0

    @Test
    fun enableSecureModeSetsTheFlag() {
        assertEquals(listOf("success null"), secure("enableSecureMode"))
        assertEquals(true, isSecure())
    }

    /**
     * Once the app is marked debuggable, the handler still answers success but leaves the window
     * unsecured.
     */
    @Test
    fun debuggableAppAnswersWithoutTheFlag() {
        activity.applicationInfo.flags = activity.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        assertEquals(listOf("success null"), secure("enableSecureMode"))
        assertEquals(false, isSecure())
    }

    /**
     * Only enableSecureMode is known; any other name answers notImplemented and leaves the flag
     * alone.
     */
    @Test
    fun otherMethodIsNotImplemented() {
        assertEquals(listOf("notImplemented"), secure("disableSecureMode"))
        assertEquals(false, isSecure())
    }

    /**
     * The stored map comes back as given, shown by its toString. getStreamVolume belongs to the
     * other audio channel, so this one answers notImplemented.
     */
    @Test
    fun audioSessionKeepsTheConfiguration() {
        assertEquals(listOf("success null"), call("audio_session", MethodCall("setConfiguration", mapOf("category" to "playback"))))
        assertEquals(listOf("success {category=playback}"), call("audio_session", MethodCall("getConfiguration")))
        assertEquals(listOf("notImplemented"), call("audio_session", MethodCall("getStreamVolume", 3)))
    }

    /**
     * The volume of 7 is set on the activity's AudioManager, and the test expects the handler's
     * AudioManager to read it back.
     */
    @Test
    fun audioManagerAnswersTheStreamVolume() {
        (activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)
        assertEquals(listOf("success 7"), call("android_audio_manager", MethodCall("getStreamVolume", AudioManager.STREAM_MUSIC)))
    }

    /**
     * A String where an Int stream type belongs makes the call throw. The answer is then an error
     * with the code "Unexpected AndroidAudioError" rather than an escaped exception.
     */
    @Test
    fun audioCallThatThrowsAnswersAnError() {
        assertEquals(listOf("error Unexpected AndroidAudioError"), call("android_audio_manager", MethodCall("getStreamVolume", "music")))
    }

    /**
     * The expected preferences file name begins with the "app" sent as the message's first value,
     * followed by a fixed suffix, and the id is read from "UniqueId".
     */
    @Test
    fun deviceIdComesFromTheKeysPreferences() {
        activity.getSharedPreferences("app515d6767-01b7-49e5-8273-c8d11b0f331d", Context.MODE_PRIVATE)
            .edit().putString("UniqueId", "id-42").commit()
        assertEquals(listOf("id-42"), send("device_id.getId", arrayListOf("app")))
    }

    /**
     * Clearing the plugin's context produces an error list as the reply rather than a thrown
     * exception: the exception text, the simple class name, then the cause and stack trace.
     */
    @Test
    fun deviceIdWithoutContextRepliesTheErrorList() {
        (target("device_id.getId") as DeviceIdPlugin).context = null
        val error = send("device_id.getId", arrayListOf("app")) as List<*>
        assertEquals(listOf("java.lang.Exception: Application context is null", "Exception"), error.take(2))
        assertTrue((error[2] as String).startsWith("Cause: null, Stacktrace: java.lang.Exception"))
    }

    /**
     * The callback travels as the message's first value; success replies with a list holding only
     * null.
     */
    @Test
    fun customViewHiddenCallsTheCallback() {
        var hidden = false
        val callback = WebChromeClient.CustomViewCallback { hidden = true }
        assertEquals(listOf(null), send("webview.CustomViewCallback.onCustomViewHidden", listOf(callback)))
        assertTrue(hidden)
    }

    /**
     * An exception thrown inside the callback is caught and replied as the error list, so the Dart
     * side gets an answer either way.
     */
    @Test
    fun callbackThatThrowsRepliesTheWrappedError() {
        val callback = WebChromeClient.CustomViewCallback { throw IllegalStateException("gone") }
        val error = send("webview.CustomViewCallback.onCustomViewHidden", listOf(callback)) as List<*>
        assertEquals(listOf("java.lang.IllegalStateException: gone", "IllegalStateException"), error.take(2))
        assertTrue((error[2] as String).startsWith("Cause: null, Stacktrace: java.lang.IllegalStateException: gone"))
    }

    /**
     * The message's first value is the new id, and the instance stored under it keeps the same API
     * object that created it.
     */
    @Test
    fun newProxyInstanceIsRegisteredUnderItsId() {
        assertEquals(listOf(null), send("webview.ProxyInstance.new", listOf(5L)))
        val api = target("webview.ProxyInstance.new") as InstanceProxyApi
        assertTrue((api.registrar.instances[5L] as ProxyInstance).api === api)
    }

    /**
     * The message carries the callback, then origin, allow and retain, which reach the callback in
     * that order.
     */
    @Test
    fun geolocationAnswerReachesTheCallback() {
        var got = ""
        val callback = GeolocationPermissions.Callback { origin, allow, retain -> got = "$origin $allow $retain" }
        assertEquals(listOf(null), send("webview.GeolocationPermissionsCallback.invoke", listOf(callback, "https://maps.test", true, false)))
        assertEquals("https://maps.test true false", got)
    }

    /**
     * The URL instance is found through the proxy API's registrar, which shows both APIs share
     * MainActivity's single Registrar.
     */
    @Test
    fun newUrlInstanceIsRegisteredInTheSharedRegistry() {
        assertEquals(listOf(null), send("webview.UrlInstance.new", listOf(6L, "https://plumeia.test/")))
        val registry = (target("webview.ProxyInstance.new") as InstanceProxyApi).registrar.instances
        assertEquals("https://plumeia.test/", (registry[6L] as UrlInstance).url)
    }
}
