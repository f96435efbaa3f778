/*
 * Defines the block that fills a lit fold gate: a thin vertical sheet whose orientation is set by
 * AXIS, plus a PAIRED flag. All gate logic lives in FoldGates, and this block only forwards events
 * to it on the server level. Entity contact goes to FoldGates.inside, use goes to FoldGates.cycle,
 * and removal goes to FoldGates.broken. When a neighbour in the gate's plane is neither sheet nor
 * frame, the neighbour-update hook swaps the block for class_2246.field_10124's default state.
 * That removal then reaches FoldGates.broken through method_9536, so the whole gate is taken down
 * one sheet block at a time.
 */
package com.melrovex.lift;

import com.mojang.serialization.MapCodec;
import com.melrovex.registry.ModParticles;
import com.melrovex.registry.ModSounds;

import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2754;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

/**
 * The space inside a lit fold gate. Standing in it folds an entity to the partner gate; using it
 * cycles a spire hub to its next floor. It collapses, and the gate is forgotten, as soon as the
 * frame or the sheet around any of its blocks is broken.
 */
public class FoldedSpaceBlock extends class_2248 {
    /**
     * Built from the one-argument constructor and handed back by method_53969, so the block
     * rebuilds from its properties alone.
     */
    public static final MapCodec<FoldedSpaceBlock> CODEC = method_54094(FoldedSpaceBlock::new);

    public static final class_2754<class_2350.class_2351> AXIS = class_2741.field_12529;
    /**
     * Defaults to false and is registered together with AXIS in method_9515; unlike AXIS, it has
     * no effect on the shape.
     */
    public static final class_2746 PAIRED = class_2746.method_11825("paired");

    /**
     * Spans 0..16 on the first two coordinates and 6..10 on the third, a slab 4 units thick
     * centred in that direction; Z_SHEET is the same slab turned a quarter, with thickness on the
     * first coordinate.
     */
    private static final class_265 X_SHEET = class_2248.method_9541(0, 0, 6, 16, 16, 10);
    private static final class_265 Z_SHEET = class_2248.method_9541(6, 0, 0, 10, 16, 16);

    public FoldedSpaceBlock(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664().method_11657(AXIS, class_2350.class_2351.field_11048)
                .method_11657(PAIRED, false));
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(AXIS, PAIRED);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // For example, AXIS = field_11048 yields X_SHEET; either of the other two axis values
        // yields Z_SHEET.
        return state.method_11654(AXIS) == class_2350.class_2351.field_11048 ? X_SHEET : Z_SHEET;
    }

    @Override
    protected void method_9548(class_2680 state, class_1937 level, class_2338 pos, class_1297 entity) {
        // On a client level nothing happens, so the fold is decided by the server alone.
        if (level instanceof class_3218 server) FoldGates.inside(server, pos, entity);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
                                      class_3965 hit) {
        // Clients answer field_5812 without asking FoldGates; the server answers field_21466 only
        // when cycle reports that it acted, and otherwise field_5811.
        if (!(level instanceof class_3218 server)) return class_1269.field_5812;
        return FoldGates.cycle(server, pos, player) ? class_1269.field_21466 : class_1269.field_5811;
    }

    /** A neighbour in the gate's plane that is neither sheet nor frame brings the sheet down. */
    @Override
    protected class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighbour,
                                     class_1936 level, class_2338 pos, class_2338 neighbourPos) {
        class_2350.class_2351 along = direction.method_10166();
        // For a gate with AXIS field_11048, updates arriving along field_11052 or field_11048
        // count as in the plane; an update along field_11051 falls through to super and leaves the
        // sheet standing.
        boolean inPlane = along == class_2350.class_2351.field_11052 || along == state.method_11654(AXIS);
        if (inPlane && !neighbour.method_27852(this) && !(neighbour.method_26204() instanceof FoldStoneBlock)) {
            return class_2246.field_10124.method_9564();
        }
        return super.method_9559(state, direction, neighbour, level, pos, neighbourPos);
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean moved) {
        super.method_9536(state, level, pos, newState, moved);
        // super runs first, and FoldGates.broken is called only when the new state belongs to a
        // different block, so changing AXIS or PAIRED on the same block never forgets the gate.
        if (!newState.method_27852(this) && level instanceof class_3218 server) FoldGates.broken(server, pos);
    }

    @Override
    public void method_9496(class_2680 state, class_1937 level, class_2338 pos, class_5819 r) {
        // About one call in three spawns a spark, placed at a random point inside the block by
        // adding a fresh method_43058 draw to each corner coordinate.
        if (r.method_43048(3) == 0) {
            level.method_8406(ModParticles.FOLD_SPARK, pos.method_10263() + r.method_43058(),
                    pos.method_10264() + r.method_43058(), pos.method_10260() + r.method_43058(), 0, 0.01, 0);
        }
        if (r.method_43048(120) == 0) {
            // A much rarer draw plays the ambient sound from the block centre, with the last float
            // spread over 0.9 to 1.1 by method_43057.
            level.method_8486(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5,
                    ModSounds.FOLD_GATE_AMBIENT, class_3419.field_15245, 0.4f, 0.9f + r.method_43057() * 0.2f, false);
        }
    }
}
