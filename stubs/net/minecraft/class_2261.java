// Stand-in for Minecraft's class_2261 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** A plant that stands on a floor it accepts (dirt by default) and breaks when that floor goes. */
public abstract class class_2261 extends class_2248 {
    protected class_2261(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected abstract MapCodec<? extends class_2261> method_53969();

    protected boolean method_9695(class_2680 floor, class_1922 level, class_2338 pos) {
        // Minecraft's plant also accepts farmland; here only the tag counts.
        return floor.method_26164(class_3481.field_29822);
    }

    @Override
    protected boolean method_9558(class_2680 state, class_4538 level, class_2338 pos) {
        class_2338 below = pos.method_10074();
        return method_9695(level.method_8320(below), level, below);
    }

    @Override
    protected class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState,
            class_1936 level, class_2338 pos, class_2338 neighborPos) {
        return !state.method_26184(level, pos) ? class_2246.field_10124.method_9564()
                : super.method_9559(state, direction, neighborState, level, pos, neighborPos);
    }
}
