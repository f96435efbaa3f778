// Stand-in for Minecraft's class_2510 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** Stairs: facing the way they climb, made from a base block's state. */
public class class_2510 extends class_2248 {
    public static final class_2753 field_11571 = class_2741.field_12481;
    public static final class_2746 WATERLOGGED = class_2741.field_12508;
    private final class_2680 baseState;

    public class_2510(class_2680 baseState, class_4970.class_2251 properties) {
        super(properties);
        this.baseState = baseState;
        method_9590(method_9564().method_11657(field_11571, class_2350.field_11043).method_11657(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends class_2510> method_53969() {
        return method_54094(p -> new class_2510(baseState, p));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Only facing and waterlogged here; Minecraft's stairs also carry half and shape
        // properties.
        builder.method_11667(field_11571, WATERLOGGED);
    }

    public class_2680 baseState() {
        return baseState;
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        return method_9564().method_11657(field_11571, context.method_8042());
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(field_11571, rotation.method_10503(state.method_11654(field_11571)));
    }
}
