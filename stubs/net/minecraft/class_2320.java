// Stand-in for Minecraft's class_2320 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** A two-block-tall plant: a lower and an upper half that stand and fall together. */
public class class_2320 extends class_2261 {
    public static final MapCodec<class_2320> CODEC = method_54094(class_2320::new);
    public static final class_2754<class_2756> field_10929 = class_2741.field_12533;

    public class_2320(class_4970.class_2251 properties) {
        super(properties);
        method_9590(method_9564().method_11657(field_10929, class_2756.field_12607));
    }

    @Override
    protected MapCodec<? extends class_2320> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_10929);
    }

    /** Placed as the lower half where the block above is free too. */
    @Override
    public class_2680 method_9605(class_1750 context) {
        class_2338 pos = context.method_8037();
        class_1937 level = context.method_8045();
        return pos.method_10264() < level.method_31600() - 1
                && level.method_8320(pos.method_10084()).method_26166(context) ? method_9564() : null;
    }

    /** The upper half follows the lower one. */
    @Override
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, class_1309 placer,
            class_1799 stack) {
        level.method_8652(pos.method_10084(), state.method_11657(field_10929, class_2756.field_12609), 3);
    }

    @Override
    protected void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 oldState,
            boolean movedByPiston) {
        // This stub sets the upper half whenever a new lower half appears in the world;
        // Minecraft's double plant does not do this on placement and adds the upper half only in
        // setPlacedBy or its own placement helper.
        if (state.method_11654(field_10929) == class_2756.field_12607 && !oldState.method_27852(this)
                && level.method_8320(pos.method_10084()).method_45474()) {
            level.method_8652(pos.method_10084(), state.method_11657(field_10929, class_2756.field_12609), 3);
        }
    }

    @Override
    protected boolean method_9558(class_2680 state, class_4538 level, class_2338 pos) {
        if (state.method_11654(field_10929) != class_2756.field_12609) return super.method_9558(state, level, pos);
        class_2680 below = level.method_8320(pos.method_10074());
        return below.method_27852(this) && below.method_11654(field_10929) == class_2756.field_12607;
    }

    @Override
    protected class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState,
            class_1936 level, class_2338 pos, class_2338 neighborPos) {
        class_2756 half = state.method_11654(field_10929);
        boolean partnerSide = direction.method_10166() == class_2350.class_2351.field_11052
                && (half == class_2756.field_12607) == (direction == class_2350.field_11036);
        if (partnerSide && (!neighborState.method_27852(this) || neighborState.method_11654(field_10929) == half)) {
            return class_2246.field_10124.method_9564();
        }
        if (half == class_2756.field_12607 && direction == class_2350.field_11033 && !state.method_26184(level, pos)) {
            return class_2246.field_10124.method_9564();
        }
        return state;
    }
}
