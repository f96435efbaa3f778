package com.melrovex.spire;

import com.mojang.serialization.MapCodec;
import com.melrovex.registry.ModBlocks;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/**
 * The centre of a floating 3x3 step of the spire's ascent. Its block entity's renderer draws the
 * whole step bobbing; the block is the slab a climber stands on (the eight cells around it are
 * {@link SpireStepPartBlock}s). Removing it takes the surrounding parts with it.
 */
public class SpireStepBlock extends class_2237 {
    public static final MapCodec<SpireStepBlock> CODEC = method_54094(SpireStepBlock::new);

    /**
     * The union of a seven-pixel top slab (y 9 to 16, full width) and a nine-pixel-wide column
     * beneath it from y 1 to 9.
     */
    private static final class_265 SHAPE = class_259.method_1084(
            class_2248.method_9541(0, 9, 0, 16, 16, 16),
            class_2248.method_9541(3.5, 1, 3.5, 12.5, 9, 12.5));

    public SpireStepBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected MapCodec<SpireStepBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPE;
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean moved) {
        super.method_9536(state, level, pos, newState, moved);
        if (level.field_9236 || !newState.method_26215()) return;
        // Covers the 3x3 at the step's own height. Only cells holding a step part are cleared, so
        // the centre (already air) is skipped. Flag 3 updates neighbours and clients.
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                class_2338 p = pos.method_10069(dx, 0, dz);
                if (level.method_8320(p).method_27852(ModBlocks.SPIRE_STEP_PART))
                    level.method_8652(p, class_2246.field_10124.method_9564(), 3);
            }
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new SpireStepBlockEntity(pos, state);
    }
}
