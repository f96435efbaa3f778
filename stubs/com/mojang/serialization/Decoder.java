// Stand-in for DataFixerUpper's Decoder (not served here): only what the codec stand-ins call.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

/** Reads a value from a serialized form; the pair's second part is what was left over. */
public interface Decoder<A> {

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }
}
