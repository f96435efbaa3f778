// Stand-in for Minecraft's class_2443 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** A rail: lies north-south or east-west. */
public class class_2443 extends class_2248 {
    public static final MapCodec<class_2443> CODEC = method_54094(class_2443::new);
    public static final class_2754<class_2768> field_11369 = class_2741.RAIL_SHAPE;
    public static final class_2746 WATERLOGGED = class_2741.field_12508;

    public class_2443(class_4970.class_2251 properties) {
        super(properties);
        method_9590(method_9564().method_11657(field_11369, class_2768.field_12665).method_11657(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends class_2443> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11369, WATERLOGGED);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        return method_9564().method_11657(field_11369,
                context.method_8042().method_10166() == class_2350.class_2351.field_11048
                ? class_2768.field_12674 : class_2768.field_12665);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // The outline is always this flat two-pixel box here, even for a sloped rail shape, unlike
        // Minecraft, whose rails take a half-block box when ascending.
        return class_2248.method_9541(0, 0, 0, 16, 2, 16);
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return class_259.method_1073();
    }
}
