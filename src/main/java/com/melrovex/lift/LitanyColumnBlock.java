package com.melrovex.lift;

import com.mojang.serialization.MapCodec;
import com.melrovex.MelrovexConfig;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModParticles;

import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2464;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2758;
import net.minecraft.class_3218;
import net.minecraft.class_3726;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

/**
 * A column that grows upward from an awake {@link LitanyWellBlock}, one block per tick, up to the
 * configured height. It has no collision; entities standing inside it are pushed upward, sink while
 * sneaking and hover at the top block.
 *
 * <p>Every block re-checks what is below it, so the column falls away once the well goes to sleep
 * or is removed. {@code DIST} is the block's distance above the well.
 */
public class LitanyColumnBlock extends class_2248 {

    public static final MapCodec<LitanyColumnBlock> CODEC = method_54094(LitanyColumnBlock::new);

    /**
     * Upper bound on the column's height; the configured {@code MelrovexConfig.litanyColumnHeight}
     * is capped by it.
     */
    public static final int MAX = 256;

    public static final class_2758 DIST = class_2758.method_11867("dist", 1, MAX);

    /**
     * Installed by the client side: whether a player is holding jump, which the common code cannot
     * read itself. Defaults to false.
     */
    public static Predicate<class_1657> jumping = p -> false;

    /**
     * True when a point is close to the camera, so no particle is spawned there. Defaults to false.
     */
    public static Predicate<class_243> byCamera = v -> false;

    public LitanyColumnBlock(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664().method_11657(DIST, 1));
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(DIST);
    }

    /**
     * Put a column block of the given distance at {@code pos}, but only into air or over a column
     * block that has a different distance.
     */
    static void grow(class_1936 level, class_2338 pos, int dist) {
        // Capping by MAX as well keeps a larger configured height from setting DIST past its range
        // of 1 to 256.
        if (dist > Math.min(MAX, MelrovexConfig.get().litanyColumnHeight)) return;
        class_2680 there = level.method_8320(pos);
        // A column block with the same distance means there is nothing to do. One with a different
        // distance is overwritten, so distances are corrected as growth passes over them. Any
        // other non-air block stops growth.
        if (there.method_27852(ModBlocks.LITANY_COLUMN)
                ? there.method_11654(DIST) == dist
                : !there.method_26215()) return;
        // The new block schedules its own tick when it is added, so growth continues one block per
        // tick.
        level.method_8652(pos, ModBlocks.LITANY_COLUMN.method_9564().method_11657(DIST, dist), 3);
    }

    // -- Staying put -----------------------------------------------------------------

    @Override
    protected boolean method_9558(class_2680 state, class_4538 level, class_2338 pos) {
        // The block is supported by a column block of any distance or by an awake well. A sleeping
        // well or anything else below ends it.
        class_2680 below = level.method_8320(pos.method_10074());
        return below.method_27852(ModBlocks.LITANY_COLUMN)
                || (below.method_26204() instanceof LitanyWellBlock && below.method_11654(LitanyWellBlock.AWAKE));
    }

    @Override
    protected void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 old, boolean moving) {
        // Only the server schedules ticks. That tick grows the next block, so the column extends
        // by one block each tick.
        if (!level.field_9236) level.method_39279(pos, this, 1);
    }

    @Override
    protected class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighbour, class_1936 level, class_2338 pos, class_2338 neighbourPos) {
        // Losing support turns this block to air at once. The removal updates the block above,
        // which fails the same check, so the rest of the column clears in a chain.
        if (direction == class_2350.field_11033 && !method_9558(state, level, pos)) return class_2246.field_10124.method_9564();
        // A change above re-checks growth on the next tick.
        if (direction == class_2350.field_11036) level.method_39279(pos, this, 1);
        return state;
    }

    @Override
    protected void method_9588(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        // Support is checked again at tick time. An unsupported block removes itself instead of
        // growing.
        if (!method_9558(state, level, pos)) {
            level.method_8650(pos, false);
            return;
        }
        grow(level, pos.method_10084(), state.method_11654(DIST) + 1);
    }

    // -- The ride -------------------------------------------------------------------

    @Override
    protected void method_9548(class_2680 state, class_1937 level, class_2338 pos, class_1297 entity) {
        // Only an entity whose position block is this one is moved, so an entity overlapping two
        // column blocks is pushed once per tick.
        if (entity.method_5765() || entity.method_7325() || !class_2338.method_49638(entity.method_19538()).equals(pos)) return;
        if (entity instanceof class_1657 player && player.method_31549().field_7479) return;
        MelrovexConfig config = MelrovexConfig.get();

        // Sneaking takes priority over hovering at the top, and hovering takes priority over the
        // fast rise.
        double target = config.litanyColumnRise;
        // In the top block the entity is held near the block's base instead of rising further.
        boolean top = !level.method_8320(pos.method_10084()).method_27852(this);
        if (entity instanceof class_1657 sneaking && sneaking.method_5715()) target = -config.litanyColumnSink;
        else if (top) target = Math.max(-0.1, Math.min(0.1, (pos.method_10264() + 0.3 - entity.method_23318()) * 0.4));
        else if (entity instanceof class_1657 jumpy && jumping.test(jumpy)) target = config.litanyColumnRiseFast;

        class_243 v = entity.method_18798();
        // Each tick keeps 60% of the current speed and adds 40% of the target, plus 0.6 of the
        // entity's gravity. Without the gravity term, from rest toward 0.5 the speed goes 0.2,
        // 0.32, 0.392.
        double y = v.field_1351 * 0.6 + target * 0.4 + entity.method_56989() * 0.6;
        entity.method_18800(v.field_1352, y, v.field_1350);
        entity.method_38785();
    }

    // -- The look --------------------------------------------------------------------

    @Override
    public void method_9496(class_2680 state, class_1937 level, class_2338 pos, class_5819 random) {
        double cx = pos.method_10263() + 0.5, cz = pos.method_10260() + 0.5;
        double rise = MelrovexConfig.get().litanyColumnRise;
        for (int i = 0; i < 3; i++) {
            // Taking the square root of a uniform value spreads the motes evenly over the disc of
            // radius 0.35 instead of bunching them at the centre.
            double a = random.method_43058() * Math.PI * 2, r = Math.sqrt(random.method_43058()) * 0.35;
            mote(level, cx + Math.cos(a) * r, pos.method_10264() + random.method_43058(), cz + Math.sin(a) * r, rise);
        }
        // About one call in three also draws a ring of ten motes at radius 0.45, all at one random
        // height.
        if (random.method_43048(3) == 0) {
            double y = pos.method_10264() + random.method_43058();
            for (int i = 0; i < 10; i++) {
                double a = Math.PI * 2 * i / 10;
                mote(level, cx + Math.cos(a) * 0.45, y, cz + Math.sin(a) * 0.45, rise);
            }
        }
    }

    /**
     * Spawn one rising mote, unless it or the point 1.5 blocks above it is close to the camera.
     */
    private static void mote(class_1937 level, double x, double y, double z, double rise) {
        if (byCamera.test(new class_243(x, y, z)) || byCamera.test(new class_243(x, y + 1.5, z))) return;
        level.method_8406(ModParticles.LIFT_MOTE, x, y, z, 0.0, rise, 0.0);
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return class_259.method_1073();
    }

    @Override
    protected boolean method_9579(class_2680 state, class_1922 level, class_2338 pos) {
        return true;
    }

    @Override
    protected boolean method_9526(class_2680 state) {
        return true;
    }

    @Override
    protected boolean method_9616(class_2680 state, class_1750 context) {
        // Any placed block may take a column block's space.
        return true;
    }
}
