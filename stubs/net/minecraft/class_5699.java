// Stand-in for Minecraft's class_5699 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.Codec;

/** Extra codecs. */
public final class class_5699 {
    /** NON_NEGATIVE_INT */
    public static final Codec<Integer> field_33441 = Codec.intRange(0, Integer.MAX_VALUE);
    /** POSITIVE_INT */
    public static final Codec<Integer> field_33442 = Codec.intRange(1, Integer.MAX_VALUE);

    private class_5699() {
    }
}
