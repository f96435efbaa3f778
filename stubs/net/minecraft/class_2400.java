// Stand-in for Minecraft's class_2400 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** A particle type with no options: the type is its own options. */
public class class_2400 extends class_2396<class_2400> implements class_2394 {
    private final MapCodec<class_2400> codec = MapCodec.unit(this);
    private final class_9139<class_9129, class_2400> streamCodec = class_9139.method_56431(this);

    public class_2400(boolean overrideLimiter) {
        super(overrideLimiter);
    }

    @Override
    public class_2400 method_10295() {
        return this;
    }

    @Override
    public MapCodec<class_2400> method_29138() {
        return codec;
    }

    @Override
    public class_9139<class_9129, class_2400> method_56179() {
        return streamCodec;
    }
}
