// Stand-in for Minecraft's class_2389 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** Bars and panes: a thin see-through post. */
public class class_2389 extends class_2248 {
    public static final MapCodec<class_2389> CODEC = method_54094(class_2389::new);
    private static final class_265 POST = class_2248.method_9541(7, 0, 7, 9, 16, 9);

    public class_2389(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends class_2389> method_53969() {
        return CODEC;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // This is always the bare post. In Minecraft the shape also grows arms toward connected
        // neighbours.
        return POST;
    }

    @Override
    protected boolean method_9522(class_2680 state, class_2680 adjacent, class_2350 direction) {
        return adjacent.method_27852(this);
    }
}
