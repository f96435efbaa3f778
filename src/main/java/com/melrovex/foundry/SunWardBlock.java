package com.melrovex.foundry;

import com.melrovex.registry.ModBlocks;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2464;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2758;
import net.minecraft.class_3218;
import net.minecraft.class_3726;
import net.minecraft.class_3727;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

/**
 * An invisible ward that is solid only for entities on its inward side.
 *
 * <p>The state property records which of eight directions the ward faces. The
 * ward removes itself once no active Glasswright is nearby.</p>
 */
public class SunWardBlock extends class_2248 {
    /** Facing, in eighths of a turn; 0 is +X. */
    public static final class_2758 INWARD = class_2758.method_11867("inward", 0, 7);

    /** Ticks between checks for a live fight. */
    static final int CHECK = 100;

    public SunWardBlock(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664().method_11657(INWARD, 0));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(INWARD);
    }

    /** The eighth-turn nearest the direction from the block centre to (cx, cz); 0 is +X. */
    public static int inwardFrom(class_2338 pos, double cx, double cz) {
        // atan2 gives an angle in -π..π. Dividing by π/4 and rounding gives -4..4, and floorMod
        // folds that into 0..7. A point straight at +Z gives π/2, which is 2. A point at -X gives
        // ±π, which is 4 either way.
        double angle = Math.atan2(cz - (pos.method_10260() + 0.5), cx - (pos.method_10263() + 0.5));
        return Math.floorMod((int) Math.round(angle / (Math.PI / 4)), 8);
    }

    /** The unit (x, z) this ward faces. */
    public static double[] inward(class_2680 state) {
        // This is the inverse of inwardFrom. An INWARD of 2 gives about (0, 1).
        double angle = state.method_11654(INWARD) * Math.PI / 4;
        return new double[] { Math.cos(angle), Math.sin(angle) };
    }

    /**
     * Solid only for an entity standing on the inward side; passable for
     * everything else.
     */
    @Override
    protected class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // A query with no entity behind it gets an empty shape. Only entity collisions ever meet
        // the ward.
        if (!(context instanceof class_3727 entityContext)
                || entityContext.method_32480() == null)
            return class_259.method_1073();
        class_1297 e = entityContext.method_32480();
        double[] in = inward(state);
        // The dot product of the entity's offset from the block centre with the inward unit. A
        // value above 0 is the inward side. Exactly on the dividing line counts as outside.
        double along = (e.method_23317() - (pos.method_10263() + 0.5)) * in[0]
                + (e.method_23321() - (pos.method_10260() + 0.5)) * in[1];
        return along > 0 ? class_259.method_1077() : class_259.method_1073();
    }

    @Override
    protected class_265 method_26159(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return class_259.method_1073();
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return class_259.method_1073();
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Override
    protected boolean method_9579(class_2680 state, class_1922 level, class_2338 pos) {
        return true;
    }

    @Override
    protected boolean method_9522(class_2680 state, class_2680 neighbor, class_2350 direction) {
        return neighbor.method_27852(this) || super.method_9522(state, neighbor, direction);
    }

    @Override
    protected void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 oldState, boolean moved) {
        super.method_9615(state, level, pos, oldState, moved);
        // Schedule only on first placement, not when INWARD changes on an existing ward. The 0..19
        // tick jitter spreads out checks for wards placed together.
        if (!oldState.method_27852(this))
            level.method_39279(pos, this, CHECK + level.field_9229.method_43048(20));
    }

    @Override
    protected void method_9588(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        // The ward stands while a Glasswright within 32 blocks is alive and mid-move.
        boolean fightStands = !level.method_8390(Glasswright.class,
                new class_238(pos).method_1014(32.0),
                g -> g.method_5805() && g.move() != Glasswright.DORMANT).isEmpty();
        // Flag 2 updates clients without notifying neighbours. While the fight lasts, the check
        // repeats every CHECK ticks with no jitter.
        if (!fightStands) level.method_8652(pos, class_2246.field_10124.method_9564(), 2); // breaks
        else level.method_39279(pos, this, CHECK);
    }

    static boolean is(class_2680 state) {
        return state.method_27852(ModBlocks.SUN_WARD);
    }
}
