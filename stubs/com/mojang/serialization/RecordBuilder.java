// Stand-in for DataFixerUpper's RecordBuilder (not served here): only what the codec stand-ins call.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;

/** Collects the fields of a map being encoded; {@link #build} merges them into a prefix. */
public final class RecordBuilder<T> {
    private final DynamicOps<T> ops;
    private final List<Pair<T, T>> entries = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    public RecordBuilder(DynamicOps<T> ops) {
        this.ops = ops;
    }

    public DynamicOps<T> ops() {
        return ops;
    }

    public RecordBuilder<T> add(String key, T value) {
        entries.add(Pair.of(ops.createString(key), value));
        return this;
    }

    public RecordBuilder<T> add(T key, T value) {
        entries.add(Pair.of(key, value));
        return this;
    }

    public RecordBuilder<T> add(String key, DataResult<T> value) {
        value.resultOrPartial(errors::add).ifPresent(v -> add(key, v));
        return this;
    }

    public <E> RecordBuilder<T> add(String key, E value, Encoder<E> encoder) {
        return add(key, encoder.encodeStart(ops, value));
    }

    public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
        result.error().ifPresent(e -> errors.add(e.message()));
        return this;
    }

    /** The fields as a map merged into the prefix (an empty prefix gives a new map). */
    public DataResult<T> build(T prefix) {
        // Entries and errors stay after building, so a second build repeats them; DataFixerUpper's
        // builders start empty again.
        DataResult<T> result;
        if (prefix == null || prefix.equals(ops.empty())) {
            result = DataResult.success(ops.createMap(entries.stream()));
        } else {
            result = DataResult.success(prefix);
            for (Pair<T, T> entry : entries) {
                result = result.flatMap(map -> ops.mergeToMap(map, entry.getFirst(), entry.getSecond()));
            }
        }
        if (!errors.isEmpty()) {
            String message = String.join("; ", errors);
            return DataResult.error(() -> message, result.resultOrPartial().orElse(null));
        }
        return result;
    }
}
