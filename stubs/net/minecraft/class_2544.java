// Stand-in for Minecraft's class_2544 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** A wall block: a post a little narrower than a block. */
public class class_2544 extends class_2248 {
    public static final MapCodec<class_2544> CODEC = method_54094(class_2544::new);
    private static final class_265 POST = class_2248.method_9541(4, 0, 4, 12, 16, 12);
    private static final class_265 COLLISION = class_2248.method_9541(4, 0, 4, 12, 24, 12);

    public class_2544(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends class_2544> method_53969() {
        return CODEC;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // Always the post; Minecraft's walls add arms toward connected neighbors.
        return POST;
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return COLLISION;
    }
}
