// Stand-in for the Flutter engine's messenger: method calls travel by channel name as they are,
// synchronously and without a codec.
package io.flutter.plugin.common;

/**
 * Flutter's messenger carries encoded ByteBuffer messages instead.
 */
public interface BinaryMessenger {
    /** Sends a call from the platform side to the Dart side of a channel. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);

    /** Sets (or, with null, clears) the platform side's handler of a channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
