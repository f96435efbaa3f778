// Stand-in for Minecraft's class_9135 (not served here): only what Melrovex calls.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;

/** Stream codecs over netty buffers. */
public final class class_9135 {
    private static final int MAX_STRING = 32767;

    /** BOOL */
    public static final class_9139<ByteBuf, Boolean> field_48547 = class_9139.method_56437(
            (buf, v) -> buf.writeBoolean(v), ByteBuf::readBoolean);
    /** VAR_INT */
    public static final class_9139<ByteBuf, Integer> field_48550 = class_9139.method_56437(
            class_9135::writeVarInt, class_9135::readVarInt);
    /** STRING_UTF8 */
    public static final class_9139<ByteBuf, String> field_48554 = class_9139.method_56437(
            (buf, s) -> writeString(buf, s, MAX_STRING), buf -> readString(buf, MAX_STRING));

    private class_9135() {
    }

    /** list(): a var-int count then each element */
    public static <B extends ByteBuf, V> class_9139.class_9140<B, V, List<V>> method_56363() {
        return method_58000(Integer.MAX_VALUE);
    }

    /** list(max): a var-int count (at most max) then each element */
    public static <B extends ByteBuf, V> class_9139.class_9140<B, V, List<V>> method_58000(int max) {
        return element -> class_9139.method_56437(
                (buf, list) -> {
                    if (list.size() > max) {
                        throw new IllegalArgumentException("List too big: " + list.size() + " > " + max);
                    }
                    writeVarInt(buf, list.size());
                    for (V v : list) {
                        element.encode(buf, v);
                    }
                },
                buf -> {
                    int n = readVarInt(buf);
                    if (n > max) {
                        throw new IllegalStateException("List too big: " + n + " > " + max);
                    }
                    List<V> list = new ArrayList<>(Math.min(n, 65536));
                    for (int i = 0; i < n; i++) {
                        list.add(element.decode(buf));
                    }
                    return list;
                });
    }

    /** map(factory, keys, values): a var-int count then key/value pairs */
    public static <B extends ByteBuf, K, V, M extends Map<K, V>> class_9139<B, M> method_56377(IntFunction<? extends M> factory,
            class_9139<? super B, K> keys, class_9139<? super B, V> values) {
        return class_9139.method_56437(
                (buf, map) -> {
                    writeVarInt(buf, map.size());
                    for (Map.Entry<K, V> e : map.entrySet()) {
                        keys.encode(buf, e.getKey());
                        values.encode(buf, e.getValue());
                    }
                },
                buf -> {
                    int n = readVarInt(buf);
                    M map = factory.apply(Math.min(n, 65536));
                    for (int i = 0; i < n; i++) {
                        K k = keys.decode(buf);
                        V v = values.decode(buf);
                        map.put(k, v);
                    }
                    return map;
                });
    }

    static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    static int readVarInt(ByteBuf buf) {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt too big");
            }
            b = buf.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    static void writeString(ByteBuf buf, String s, int maxChars) {
        if (s.length() > maxChars) {
            throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxChars + ")");
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    static String readString(ByteBuf buf, int maxChars) {
        int len = readVarInt(buf);
        if (len > maxChars * 3 || len < 0) {
            // In this stub a bad length here throws IllegalStateException, and a too-long string
            // in writeString throws IllegalArgumentException; Minecraft throws netty's
            // DecoderException and EncoderException for these cases.
            throw new IllegalStateException("The received encoded string buffer length is out of bounds: " + len);
        }
        // Minecraft first checks that the buffer still holds len readable bytes and throws
        // DecoderException if not; this stub skips that check, so a short buffer fails inside
        // readBytes with IndexOutOfBoundsException.
        byte[] bytes = new byte[len];
        buf.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxChars) {
            throw new IllegalStateException("The received string is longer than allowed: " + s.length() + " > " + maxChars);
        }
        return s;
    }
}
