// Stand-in for the Flutter engine's standard codec. The stand-in engine passes values as they are,
// so it encodes nothing.
package io.flutter.plugin.common;

public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
