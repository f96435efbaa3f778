// Stand-in for DataFixerUpper's MapLike (not served here): only what the codec stand-ins call.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

/** The entries of a serialized map, looked up by string key. */
public interface MapLike<T> {

    /** The value under the key, or null. */
    T get(String key);

    Stream<Pair<T, T>> entries();

    /** The map's entries, its keys read as strings. */
    static <T> DataResult<MapLike<T>> of(DynamicOps<T> ops, T input) {
        return ops.getMapValues(input).map(stream -> {
            Map<String, T> byKey = new LinkedHashMap<>();
            Map<T, T> raw = new LinkedHashMap<>();
            stream.forEach(p -> {
                raw.put(p.getFirst(), p.getSecond());
                ops.getStringValue(p.getFirst()).result().ifPresent(k -> byKey.put(k, p.getSecond()));
            });
            return new MapLike<T>() {
                @Override
                public T get(String key) {
                    // A JSON null stays JsonNull here; DataFixerUpper's JsonOps gives null, as if
                    // missing.
                    return byKey.get(key);
                }

                @Override
                public Stream<Pair<T, T>> entries() {
                    return raw.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue()));
                }

                @Override
                public String toString() {
                    return "MapLike" + byKey;
                }
            };
        });
    }
}
