// Stand-in for Minecraft's class_2396 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** A particle type with the codecs of its options. */
public abstract class class_2396<T extends class_2394> {
    private final boolean overrideLimiter;

    protected class_2396(boolean overrideLimiter) {
        this.overrideLimiter = overrideLimiter;
    }

    /** codec */
    public abstract MapCodec<T> method_29138();

    /** streamCodec */
    public abstract class_9139<? super class_9129, T> method_56179();
}
