/*
 * Builds one AudioPlugin and one Registrar, then gives each channel name a ChannelDispatcher made
 * from a number and a target. Because both audio channels get the same AudioPlugin, they see one
 * configuration and one AudioManager. Because both webview instance APIs get the same Registrar,
 * their instances land in one registry. No handler exists until onCreate has run.
 */
package ca.plumeia.app

import android.app.Activity
import android.os.Bundle
import app.handlers.ChannelDispatcher
import audio.AudioPlugin
import device.DeviceIdPlugin
import io.flutter.FlutterEngine
import webview.CustomViewApi
import webview.GeolocationApi
import webview.InstanceProxyApi
import webview.Registrar
import webview.UrlInstanceApi

/** The app's start: registers the Android side of each channel on the Flutter engine. */
class MainActivity : Activity() {
    /**
     * Created with the activity; tests reach every registered handler through its two maps.
     */
    val engine = FlutterEngine()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val audio = AudioPlugin(this)
        val registrar = Registrar()
        engine.methodHandlers["ca.plumeia.app/secure"] = ChannelDispatcher(2, this)
        engine.methodHandlers["audio_session"] = ChannelDispatcher(0, audio)
        engine.methodHandlers["android_audio_manager"] = ChannelDispatcher(1, audio)
        // Gets the application context rather than the activity.
        engine.messageHandlers["device_id.getId"] = ChannelDispatcher(18, DeviceIdPlugin(applicationContext))
        engine.messageHandlers["webview.CustomViewCallback.onCustomViewHidden"] = ChannelDispatcher(24, CustomViewApi())
        engine.messageHandlers["webview.ProxyInstance.new"] = ChannelDispatcher(25, InstanceProxyApi(registrar))
        engine.messageHandlers["webview.GeolocationPermissionsCallback.invoke"] = ChannelDispatcher(26, GeolocationApi())
        engine.messageHandlers["webview.UrlInstance.new"] = ChannelDispatcher(27, UrlInstanceApi(registrar))
    }
}
