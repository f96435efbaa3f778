// Stand-in for Minecraft's class_8923 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** A see-through block (glass): hides its faces against the same block. */
public class class_8923 extends class_2248 {
    public static final MapCodec<class_8923> CODEC = method_54094(class_8923::new);

    public class_8923(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends class_8923> method_53969() {
        return CODEC;
    }

    @Override
    protected boolean method_9522(class_2680 state, class_2680 adjacent, class_2350 direction) {
        return adjacent.method_27852(this);
    }

    @Override
    protected boolean method_9579(class_2680 state, class_1922 level, class_2338 pos) {
        return true;
    }
}
