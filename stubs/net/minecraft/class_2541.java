// Stand-in for Minecraft's class_2541 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** Vines: hang on the sides (and underside) of blocks, one flag per side. */
public class class_2541 extends class_2248 {
    public static final MapCodec<class_2541> CODEC = method_54094(class_2541::new);
    public static final class_2746 field_11703 = class_2741.field_12519;
    public static final class_2746 field_11706 = class_2741.field_12489;
    public static final class_2746 field_11702 = class_2741.field_12487;
    public static final class_2746 field_11699 = class_2741.field_12540;
    public static final class_2746 field_11696 = class_2741.field_12527;

    public class_2541(class_4970.class_2251 properties) {
        super(properties);
        method_9590(method_9564().method_11657(field_11703, false).method_11657(field_11706, false)
                .method_11657(field_11702, false).method_11657(field_11699, false).method_11657(field_11696, false));
    }

    @Override
    protected MapCodec<? extends class_2541> method_53969() {
        return CODEC;
    }

    /**
     * With no random tick or neighbour update here, these vines neither spread nor lose
     * unsupported sides, unlike Minecraft's.
     */
    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11703, field_11706, field_11702, field_11699, field_11696);
    }

    static class_2746 sideProperty(class_2350 direction) {
        return switch (direction) {
            case field_11036 -> field_11703;
            case field_11043 -> field_11706;
            case field_11034 -> field_11702;
            case field_11035 -> field_11699;
            case field_11039 -> field_11696;
            default -> null;
        };
    }

    private static class_265 box(double x0, double y0, double z0, double x1, double y1, double z1) {
        return class_2248.method_9541(x0, y0, z0, x1, y1, z1);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        class_265 shape = class_259.method_1073();
        if (state.method_11654(field_11703)) shape = class_259.method_1084(shape, box(0, 15, 0, 16, 16, 16));
        if (state.method_11654(field_11706)) shape = class_259.method_1084(shape, box(0, 0, 0, 16, 16, 1));
        if (state.method_11654(field_11699)) shape = class_259.method_1084(shape, box(0, 0, 15, 16, 16, 16));
        if (state.method_11654(field_11696)) shape = class_259.method_1084(shape, box(0, 0, 0, 1, 16, 16));
        if (state.method_11654(field_11702)) shape = class_259.method_1084(shape, box(15, 0, 0, 16, 16, 16));
        return shape.method_1110() ? class_2248.method_9541(0, 0, 0, 16, 16, 1) : shape;
    }

    /** Hangs on the clicked face's block. */
    @Override
    public class_2680 method_9605(class_1750 context) {
        // Only the side facing the clicked face is set, with no support check; Minecraft tries
        // each direction the player looks toward and takes the first that can hold a vine.
        class_2680 there = context.method_8045().method_8320(context.method_8037());
        class_2680 base = there.method_27852(this) ? there : method_9564();
        class_2746 side = sideProperty(context.method_8038().method_10153());
        return side == null ? null : base.method_11657(side, true);
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        class_2680 turned = state;
        for (class_2350 d : new class_2350[]{class_2350.field_11043, class_2350.field_11034, class_2350.field_11035,
                class_2350.field_11039}) {
            turned = turned.method_11657(sideProperty(rotation.method_10503(d)), state.method_11654(sideProperty(d)));
        }
        return turned;
    }
}
