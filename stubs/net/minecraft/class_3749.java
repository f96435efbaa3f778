// Stand-in for Minecraft's class_3749 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** A lantern: standing or hanging. */
public class class_3749 extends class_2248 {
    public static final MapCodec<class_3749> CODEC = method_54094(class_3749::new);
    public static final class_2746 field_16545 = class_2746.method_11825("hanging");
    public static final class_2746 WATERLOGGED = class_2741.field_12508;

    public class_3749(class_4970.class_2251 properties) {
        super(properties);
        method_9590(method_9564().method_11657(field_16545, false).method_11657(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends class_3749> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_16545, WATERLOGGED);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return state.method_11654(field_16545) ? class_2248.method_9541(5, 1, 5, 11, 10, 11)
                : class_2248.method_9541(5, 0, 5, 11, 9, 11);
    }

    /** Hangs when placed against the underside of a block. */
    @Override
    public class_2680 method_9605(class_1750 context) {
        // Hanging follows the clicked face here, with no check; Minecraft tries the looking
        // directions and returns null when the lantern cannot survive.
        return method_9564().method_11657(field_16545, context.method_8038() == class_2350.field_11033)
                .method_11657(WATERLOGGED, context.method_8045().method_8316(context.method_8037())
                        .method_39360(class_3612.field_15910));
    }
}
