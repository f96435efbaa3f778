// Stand-in for Minecraft's class_2399 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** A ladder: a thin plate on the face of the block it hangs on. */
public class class_2399 extends class_2248 {
    public static final MapCodec<class_2399> CODEC = method_54094(class_2399::new);
    public static final class_2753 field_11253 = class_2383.field_11177;
    public static final class_2746 WATERLOGGED = class_2741.field_12508;

    public class_2399(class_4970.class_2251 properties) {
        super(properties);
        method_9590(method_9564().method_11657(field_11253, class_2350.field_11043).method_11657(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends class_2399> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11253, WATERLOGGED);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return switch (state.method_11654(field_11253)) {
            case field_11043 -> class_2248.method_9541(0, 0, 13, 16, 16, 16);
            case field_11035 -> class_2248.method_9541(0, 0, 0, 16, 16, 3);
            case field_11039 -> class_2248.method_9541(13, 0, 0, 16, 16, 16);
            default -> class_2248.method_9541(0, 0, 0, 3, 16, 16);
        };
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // The facing comes from the clicked face or the look direction, with no check of the wall
        // behind and no waterlogging from fluid; Minecraft's ladder picks a face it can survive
        // on.
        class_2350 face = context.method_8038();
        return method_9564().method_11657(field_11253,
                face.method_10166().method_10179() ? face : context.method_8042().method_10153());
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(field_11253, rotation.method_10503(state.method_11654(field_11253)));
    }
}
