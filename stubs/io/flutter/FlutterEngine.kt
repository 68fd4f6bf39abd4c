// Stand-in for the Flutter engine, which no registry serves here: it only holds the handlers
// that the app registers under each channel's name, for the Dart side (or a test) to call.
package io.flutter

import channel.MessageHandler
import channel.MethodCallHandler

/**
 * Only holds handlers; unlike Flutter's engine, nothing here delivers calls from Dart.
 */
class FlutterEngine {
    val methodHandlers = HashMap<String, MethodCallHandler>()
    val messageHandlers = HashMap<String, MessageHandler>()
}
