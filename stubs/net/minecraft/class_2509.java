// Stand-in for Minecraft's class_2509 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.stream.Stream;

/** NBT as a serialized form for codecs. */
public final class class_2509 implements DynamicOps<class_2520> {
    /** INSTANCE */
    public static final class_2509 field_11560 = new class_2509();

    /** The end tag: nothing. */
    private static final class_2520 END = new class_2520() {
        @Override
        public byte method_10711() {
            return 0;
        }

        @Override
        public class_2520 method_10707() {
            return this;
        }

        @Override
        public String method_10714() {
            return "END";
        }
    };

    private class_2509() {
    }

    @Override
    public class_2520 empty() {
        return END;
    }

    @Override
    public class_2520 createNumeric(Number value) {
        if (value instanceof Integer i) return class_2514.ofInt(i);
        if (value instanceof Long l) return class_2514.ofLong(l);
        if (value instanceof Float f) return class_2514.ofFloat(f);
        if (value instanceof Byte b) return class_2514.ofByte(b);
        if (value instanceof Short s) return class_2514.ofShort(s);
        // Each boxed number type keeps its own tag kind here; Minecraft's NBT ops turn any number
        // into a double tag.
        return class_2514.ofDouble(value.doubleValue());
    }

    @Override
    public class_2520 createByte(byte value) {
        return class_2514.ofByte(value);
    }

    @Override
    public class_2520 createShort(short value) {
        return class_2514.ofShort(value);
    }

    @Override
    public class_2520 createInt(int value) {
        return class_2514.ofInt(value);
    }

    @Override
    public class_2520 createLong(long value) {
        return class_2514.ofLong(value);
    }

    @Override
    public class_2520 createFloat(float value) {
        return class_2514.ofFloat(value);
    }

    @Override
    public class_2520 createDouble(double value) {
        return class_2514.ofDouble(value);
    }

    @Override
    public DataResult<Number> getNumberValue(class_2520 input) {
        return input instanceof class_2514 n ? DataResult.success(n.method_10702()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public class_2520 createString(String value) {
        return class_2519.method_23256(value);
    }

    @Override
    public DataResult<String> getStringValue(class_2520 input) {
        return input instanceof class_2519 s ? DataResult.success(s.method_10714()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public class_2520 createList(Stream<class_2520> input) {
        // Always a plain list here; Minecraft's ops make a byte, int or long array tag when every
        // element is of that type.
        class_2499 list = new class_2499();
        input.forEach(list::add);
        return list;
    }

    @Override
    public DataResult<Stream<class_2520>> getStream(class_2520 input) {
        if (input instanceof class_2499 list) {
            return DataResult.success(list.stream());
        }
        if (input instanceof class_2495 ints) {
            return DataResult.success(java.util.Arrays.stream(ints.method_10588()).mapToObj(class_2514::ofInt));
        }
        if (input instanceof class_2501 longs) {
            return DataResult.success(java.util.Arrays.stream(longs.method_10615()).mapToObj(class_2514::ofLong));
        }
        // Byte arrays are rejected here, though Minecraft streams them as byte tags.
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public class_2520 createMap(Stream<Pair<class_2520, class_2520>> map) {
        class_2487 tag = new class_2487();
        map.forEach(p -> {
            if (p.getSecond() != END) {
                tag.method_10566(p.getFirst().method_10714(), p.getSecond());
            }
        });
        return tag;
    }

    @Override
    public DataResult<Stream<Pair<class_2520, class_2520>>> getMapValues(class_2520 input) {
        if (input instanceof class_2487 tag) {
            return DataResult.success(tag.method_10541().stream()
                    .map(k -> Pair.of((class_2520) class_2519.method_23256(k), tag.method_10580(k))));
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
