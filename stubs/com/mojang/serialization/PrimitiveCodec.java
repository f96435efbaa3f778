// Stand-in for DataFixerUpper's primitive codecs (not served here): only what the codec stand-ins call.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.function.BiFunction;

/** A codec of one value that the ops read and make directly (numbers, booleans, strings). */
final class PrimitiveCodec<A> implements Codec<A> {
    private final String name;
    private final BiFunction<DynamicOps<Object>, Object, DataResult<A>> reader;
    private final BiFunction<DynamicOps<Object>, A, Object> writer;

    private PrimitiveCodec(String name, BiFunction<DynamicOps<Object>, Object, DataResult<A>> reader,
                           BiFunction<DynamicOps<Object>, A, Object> writer) {
        this.name = name;
        this.reader = reader;
        this.writer = writer;
    }

    static <A> Codec<A> of(String name, BiFunction<DynamicOps<Object>, Object, DataResult<A>> reader,
                           BiFunction<DynamicOps<Object>, A, Object> writer) {
        return new PrimitiveCodec<>(name, reader, writer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
        // Drops the prefix; DataFixerUpper's primitive codecs fail on a non-empty prefix.
        return DataResult.success((T) writer.apply((DynamicOps<Object>) ops, input));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
        return reader.apply((DynamicOps<Object>) ops, input).map(a -> Pair.of(a, ops.empty()));
    }

    @Override
    public String toString() {
        return name;
    }
}
