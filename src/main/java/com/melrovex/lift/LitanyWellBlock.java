/*
 * Makes a well block whose AWAKE state decides whether a lift column starts above it. Placing the
 * well, or any change to the block above it, schedules a server tick one game tick later. That
 * tick seeds column distance 1 through LitanyColumnBlock.grow, and each column block then extends
 * the column on its own ticks. Turning the well off clears only the first column block.
 */
package com.melrovex.lift;

import com.mojang.serialization.MapCodec;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModParticles;

import net.minecraft.class_1750;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_3218;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

/**
 * The base of a litany column. While awake it grows a {@link LitanyColumnBlock} above itself;
 * putting it to sleep removes the column block directly above it, and the rest of the column
 * follows on its own.
 */
public class LitanyWellBlock extends class_2248 {

    public static final MapCodec<LitanyWellBlock> CODEC = method_54094(LitanyWellBlock::new);

    public static final class_2746 AWAKE = class_2746.method_11825("awake");

    public LitanyWellBlock(class_4970.class_2251 properties) {
        super(properties);
        // New wells start awake, so the tick scheduled on placement begins a column at once.
        method_9590(field_10647.method_11664().method_11657(AWAKE, true));
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(AWAKE);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        return method_9564();
    }

    @Override
    protected void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 old, boolean moving) {
        // Only the server schedules growth; client worlds skip it.
        if (!level.field_9236) level.method_39279(pos, this, 1);
    }

    @Override
    protected class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighbour, class_1936 level, class_2338 pos, class_2338 neighbourPos) {
        // When the block above changes, such as a broken column block, a new tick lets an awake
        // well grow the column again.
        if (direction == class_2350.field_11036) level.method_39279(pos, this, 1);
        return state;
    }

    @Override
    protected void method_9588(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        if (!state.method_11654(AWAKE)) return;
        // grow leaves the spot alone unless it is air or a column of another distance, so an
        // intact column of distance 1 is untouched.
        LitanyColumnBlock.grow(level, pos.method_10084(), 1);
    }

    /** Set whether the well is awake; when it goes to sleep, the column block above it is removed. */
    public static void setAwake(class_1937 level, class_2338 pos, boolean awake) {
        class_2680 state = level.method_8320(pos);
        // A non-well or an unchanged value returns before any block update.
        if (!(state.method_26204() instanceof LitanyWellBlock) || state.method_11654(AWAKE) == awake) return;
        level.method_8652(pos, state.method_11657(AWAKE, awake), 3);
        // Removing the first block is enough, because each column block above fails its support
        // check in turn.
        if (!awake && level.method_8320(pos.method_10084()).method_27852(ModBlocks.LITANY_COLUMN)) level.method_8650(pos.method_10084(), false);
    }

    // -- The look --------------------------------------------------------------------

    @Override
    public void method_9496(class_2680 state, class_1937 level, class_2338 pos, class_5819 random) {
        if (!state.method_11654(AWAKE)) return;
        // On about half of an awake well's display ticks, one mote rises at 0.08 from a random
        // point on the middle half of the top face.
        if (random.method_43048(2) == 0)
            level.method_8406(ModParticles.LIFT_MOTE,
                    pos.method_10263() + 0.25 + random.method_43058() * 0.5, pos.method_10264() + 1.0, pos.method_10260() + 0.25 + random.method_43058() * 0.5,
                    0.0, 0.08, 0.0);
    }
}
