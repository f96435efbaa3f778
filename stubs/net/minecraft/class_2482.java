// Stand-in for Minecraft's class_2482 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** A half block: bottom, top, or both halves (double). */
public class class_2482 extends class_2248 {
    public static final MapCodec<class_2482> CODEC = method_54094(class_2482::new);
    public static final class_2754<class_2771> field_11501 = class_2741.SLAB_TYPE;
    public static final class_2746 WATERLOGGED = class_2741.field_12508;
    private static final class_265 BOTTOM = class_2248.method_9541(0, 0, 0, 16, 8, 16);
    private static final class_265 TOP = class_2248.method_9541(0, 8, 0, 16, 16, 16);

    public class_2482(class_4970.class_2251 properties) {
        super(properties);
        method_9590(method_9564().method_11657(field_11501, class_2771.field_12681).method_11657(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends class_2482> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11501, WATERLOGGED);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return switch (state.method_11654(field_11501)) {
            case field_12681 -> BOTTOM;
            case field_12679 -> TOP;
            case field_12682 -> class_259.method_1077();
        };
    }

    /** A slab placed into a slab makes a double; else top or bottom by where the face was hit. */
    @Override
    public class_2680 method_9605(class_1750 context) {
        class_2338 pos = context.method_8037();
        class_2680 there = context.method_8045().method_8320(pos);
        if (there.method_27852(this)) {
            return there.method_11657(field_11501, class_2771.field_12682).method_11657(WATERLOGGED, false);
        }
        boolean water = context.method_8045().method_8316(pos).method_39360(class_3612.field_15910);
        class_2680 bottom = method_9564().method_11657(field_11501,
                class_2771.field_12681).method_11657(WATERLOGGED, water);
        class_2350 face = context.method_8038();
        double y = context.hitResult().method_17784().field_1351 - pos.method_10264();
        return face != class_2350.field_11033 && (face == class_2350.field_11036 || y <= 0.5) ? bottom
                : bottom.method_11657(field_11501, class_2771.field_12679);
    }

    @Override
    protected boolean method_9616(class_2680 state, class_1750 context) {
        // Any slab that is not double takes the same slab item here; Minecraft also checks the
        // clicked face and half when the click lands on this slab, for example needing the top
        // face of a bottom slab.
        return state.method_11654(field_11501) != class_2771.field_12682
                && context.method_8041().method_31574(method_8389());
    }
}
