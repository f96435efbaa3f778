/*
 * Gives a spire step its standing surface: an invisible cell whose shape fills only the top seven
 * sixteenths of its space. When the cell turns to air on the server, it looks for the first spire
 * step in the 3×3 square at its own height and clears that too.
 */
package com.melrovex.spire;

import com.mojang.serialization.MapCodec;
import com.melrovex.registry.ModBlocks;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

/**
 * One of the eight invisible cells around a {@link SpireStepBlock}: the part of the drawn slab a
 * climber stands on. Breaking it breaks the whole step.
 */
public class SpireStepPartBlock extends class_2248 {
    public static final MapCodec<SpireStepPartBlock> CODEC = method_54094(SpireStepPartBlock::new);

    /**
     * The box is in sixteenths of a block: full width and depth, and from y=9 to y=16, so the
     * solid part is the upper 7/16 of the cell.
     */
    private static final class_265 SHAPE = class_2248.method_9541(0, 9, 0, 16, 16, 16);

    public SpireStepPartBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected MapCodec<SpireStepPartBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        // Invisible render type, so the cell draws nothing of its own even though it has a shape.
        return class_2464.field_11455;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPE;
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean moved) {
        // Vanilla clean-up runs first, whatever the new state is.
        super.method_9536(state, level, pos, newState, moved);
        // Nothing happens on the client, and nothing happens when the cell is replaced by anything
        // other than air.
        if (level.field_9236 || !newState.method_26215()) return;
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                class_2338 p = pos.method_10069(dx, 0, dz);
                if (level.method_8320(p).method_27852(ModBlocks.SPIRE_STEP)) {
                    // Flag 3 updates neighbours and sends the change to clients. The return stops
                    // at the first step found, so one broken part clears at most one step. The
                    // dx=0, dz=0 case checks this cell itself, which is already air, so it never
                    // matches.
                    level.method_8652(p, class_2246.field_10124.method_9564(), 3);
                    return;
                }
            }
    }
}
