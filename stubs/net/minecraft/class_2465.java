// Stand-in for Minecraft's class_2465 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** A block laid along an axis (logs, pillars): placed along the clicked face's axis. */
public class class_2465 extends class_2248 {
    public static final MapCodec<class_2465> CODEC = method_54094(class_2465::new);
    public static final class_2754<class_2350.class_2351> field_11459 = class_2741.field_12529;

    public class_2465(class_4970.class_2251 properties) {
        super(properties);
        method_9590(method_9564().method_11657(field_11459, class_2350.class_2351.field_11052));
    }

    @Override
    protected MapCodec<? extends class_2465> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11459);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        return method_9564().method_11657(field_11459, context.method_8038().method_10166());
    }

    /** A quarter turn swaps the x and z axes. */
    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        class_2350.class_2351 axis = state.method_11654(field_11459);
        if (axis == class_2350.class_2351.field_11052) return state;
        class_2350 along = rotation.method_10503(class_2350.method_10156(axis, true));
        return state.method_11657(field_11459, along.method_10166());
    }
}
