// Stand-in for DataFixerUpper's Encoder (not served here): only what the codec stand-ins call.
package com.mojang.serialization;

/** Writes a value into a serialized form. */
public interface Encoder<A> {

    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }
}
