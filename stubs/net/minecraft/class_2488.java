// Stand-in for Minecraft's class_2488 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** Snow in 1 to 8 layers, each an eighth of a block. */
public class class_2488 extends class_2248 {
    public static final MapCodec<class_2488> CODEC = method_54094(class_2488::new);
    public static final class_2758 field_11518 = class_2741.LAYERS;

    public class_2488(class_4970.class_2251 properties) {
        super(properties);
        method_9590(method_9564().method_11657(field_11518, 1));
    }

    @Override
    protected MapCodec<? extends class_2488> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11518);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return class_259.method_1081(0, 0, 0, 1, state.method_11654(field_11518) / 8.0, 1);
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return class_259.method_1081(0, 0, 0, 1, (state.method_11654(field_11518) - 1) / 8.0, 1);
    }

    @Override
    protected boolean method_9558(class_2680 state, class_4538 level, class_2338 pos) {
        class_2680 below = level.method_8320(pos.method_10074());
        // Minecraft first checks block tags that allow or forbid snow on the block below and tests
        // for a full top face; this stub skips those tags.
        return below.method_27852(this) ? below.method_11654(field_11518) == 8 : below.method_51366();
    }

    @Override
    protected class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState,
            class_1936 level, class_2338 pos, class_2338 neighborPos) {
        return !state.method_26184(level, pos) ? class_2246.field_10124.method_9564() : state;
    }

    /** Clicking snow with snow adds a layer. */
    @Override
    public class_2680 method_9605(class_1750 context) {
        class_2680 there = context.method_8045().method_8320(context.method_8037());
        if (there.method_27852(this)) {
            return there.method_11657(field_11518, Math.min(8, there.method_11654(field_11518) + 1));
        }
        return method_9564();
    }

    @Override
    protected boolean method_9616(class_2680 state, class_1750 context) {
        int layers = state.method_11654(field_11518);
        // Unlike Minecraft, the clicked face is never checked here; in Minecraft, clicking the
        // layer itself adds one only when its top face is hit.
        if (context.method_8041().method_31574(method_8389()) && layers < 8) return true;
        return layers == 1;
    }
}
