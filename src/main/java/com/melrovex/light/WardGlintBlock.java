/*
 * A reflector block that turns any beam reaching it toward its FACING direction, and checks every
 * CHECK ticks whether Mirrorwards.holds still accepts its position. Placing it through method_9615
 * starts that tick cycle, but only when the previous state was a different block and the level's
 * field_9236 flag is clear. Each method_9588 tick either queues the next check or removes the
 * block, so the cycle ends together with the block. FACING is its one state property: method_9515
 * registers it and the constructor defaults it to class_2350.field_11043.
 */
package com.melrovex.light;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_3218;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

/**
 * A small reflector that sends a passing beam toward {@link #FACING}. It only stays
 * while its mirrorward holds; otherwise it removes itself.
 */
public class WardGlintBlock extends class_2248 implements LightOptic {

    public static final MapCodec<WardGlintBlock> CODEC = method_54094(WardGlintBlock::new);

    public static final class_2753 FACING = class_2741.field_12525;

    /** Ticks between checks whether its mirrorward still holds. */
    static final int CHECK = 10;

    public WardGlintBlock(class_4970.class_2251 properties) {
        super(properties);
        // FACING is registered in method_9515, so the default state has it, and setting it here
        // gives every state built from the default a direction value.
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }

    @Override
    public LightOptic.Outcome interact(class_1937 level, class_2338 pos, class_2680 state,
            class_2350 travel, BeamLight light) {
        // The travel direction and the light are ignored: every beam leaves toward FACING,
        // whichever way it came in.
        return LightOptic.Outcome.to(state.method_11654(FACING));
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos,
            class_3726 context) {
        return class_259.method_1073();
    }

    @Override
    protected void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 old,
            boolean movedByPiston) {
        // The method_27852 test skips scheduling when the previous state was already this block,
        // so a state change such as a new FACING does not add a second check on top of the running
        // cycle.
        if (!level.field_9236 && !old.method_27852(this)) {
            level.method_39279(pos, this, CHECK);
        }
    }

    @Override
    protected void method_9588(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        // A passing check queues the next one CHECK (10) ticks later, so the block is tested about
        // every 10 ticks for as long as it stands; a failing check removes it, and because nothing
        // is rescheduled the cycle stops.
        if (Mirrorwards.holds(level, pos)) {
            level.method_39279(pos, this, CHECK);
        } else {
            level.method_8650(pos, false);
        }
    }
}
