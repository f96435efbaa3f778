// Stand-in for DataFixerUpper's DynamicOps (not served here): only what Melrovex and the codec stand-ins call.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * A serialized form (NBT, JSON, ...) as seen by codecs. A format implements the abstract methods; the rest
 * are built on them.
 */
public interface DynamicOps<T> {

    T empty();

    T createNumeric(Number value);

    DataResult<Number> getNumberValue(T input);

    T createString(String value);

    DataResult<String> getStringValue(T input);

    T createList(Stream<T> input);

    DataResult<Stream<T>> getStream(T input);

    T createMap(Stream<Pair<T, T>> map);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    default T emptyList() {
        return createList(Stream.empty());
    }

    default T emptyMap() {
        return createMap(Stream.empty());
    }

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(number -> number.byteValue() != 0);
    }

    default Number getNumberValue(T input, Number defaultValue) {
        return getNumberValue(input).result().orElse(defaultValue);
    }

    default T createMap(Map<T, T> map) {
        return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())));
    }

    /** The list with one more element; an empty prefix counts as an empty list. */
    default DataResult<T> mergeToList(T list, T value) {
        if (list == null || list.equals(empty())) {
            return DataResult.success(createList(Stream.of(value)));
        }
        return getStream(list).map(stream -> {
            List<T> all = new ArrayList<>(stream.toList());
            all.add(value);
            return createList(all.stream());
        });
    }

    /** The map with one more entry; an empty prefix counts as an empty map. */
    default DataResult<T> mergeToMap(T map, T key, T value) {
        if (map == null || map.equals(empty())) {
            return DataResult.success(createMap(Stream.of(Pair.of(key, value))));
        }
        return getMapValues(map).map(stream -> {
            Map<T, T> all = new LinkedHashMap<>();
            stream.forEach(p -> all.put(p.getFirst(), p.getSecond()));
            all.put(key, value);
            return createMap(all);
        });
    }

    /** The map's value under a string key, or an error. */
    default DataResult<T> get(T input, String key) {
        return getMapValues(input).flatMap(stream -> {
            T wanted = createString(key);
            return stream.filter(p -> p.getFirst().equals(wanted)).findFirst()
                    .<DataResult<T>>map(p -> DataResult.success(p.getSecond()))
                    .orElseGet(() -> DataResult.error(() -> "No key " + key));
        });
    }

    /** The map without the given key (other inputs unchanged). */
    default T remove(T input, String key) {
        T wanted = createString(key);
        return getMapValues(input).result()
                .map(stream -> createMap(stream.filter(p -> !p.getFirst().equals(wanted))))
                .orElse(input);
    }

    /** The same data in another format: numbers, strings, lists and maps are carried over. */
    default <U> U convertTo(DynamicOps<U> outOps, T input) {
        if (input == null || input.equals(empty())) {
            return outOps.empty();
        }
        DataResult<Stream<Pair<T, T>>> map = getMapValues(input);
        if (map.isSuccess()) {
            return outOps.createMap(map.getOrThrow().map(p -> Pair.of(convertTo(outOps, p.getFirst()),
                    convertTo(outOps, p.getSecond()))));
        }
        DataResult<Stream<T>> list = getStream(input);
        if (list.isSuccess()) {
            return outOps.createList(list.getOrThrow().map(e -> convertTo(outOps, e)));
        }
        DataResult<String> string = getStringValue(input);
        if (string.isSuccess()) {
            return outOps.createString(string.getOrThrow());
        }
        // A JSON boolean reaches this point as the int 1 or 0, since this JsonOps has no convertTo
        // of its own; DataFixerUpper's JsonOps keeps it a boolean.
        DataResult<Number> number = getNumberValue(input);
        if (number.isSuccess()) {
            Number n = number.getOrThrow();
            if (n instanceof Byte b) return outOps.createByte(b);
            if (n instanceof Short s) return outOps.createShort(s);
            if (n instanceof Integer i) return outOps.createInt(i);
            if (n instanceof Long l) return outOps.createLong(l);
            if (n instanceof Float f) return outOps.createFloat(f);
            if (n instanceof Double d) return outOps.createDouble(d);
            return outOps.createNumeric(n);
        }
        return outOps.empty();
    }
}
