package com.melrovex.lift;

import com.melrovex.MelrovexConfig;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModParticles;
import com.melrovex.registry.ModSounds;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3419;

/**
 * A halo lift: a stone platform that rides a column of {@link LiftRailBlock}s beside it. Step on
 * (use it) and it carries its rider to the next stop: up when they look up, down when they look
 * down, otherwise on the way it last went (turning back at the end of the rail). It speeds up and
 * slows into the stop ({@code haloLiftSpeed}, {@code haloLiftAccel}), looks no further than
 * {@code haloLiftReach} blocks, and sets its rider down on arrival. Riders cannot sneak off.
 */
public class HaloPlatform extends class_1297 {
    private static final class_2940<Integer> LOOK = class_2945.method_12791(HaloPlatform.class, class_2943.field_13327);
    private static final class_2940<Boolean> MOVING = class_2945.method_12791(HaloPlatform.class, class_2943.field_13323);

    /**
     * This is the height of the deck above the entity's position, where riders sit and step off.
     */
    private static final double TOP = 0.375;
    /**
     * A rider must sit this many ticks before the lift sets off.
     */
    private static final int BOARD_TICKS = 10;

    private int railX, railZ;
    private class_2350 facing = class_2350.field_11043;
    private double targetY;
    private int dir = 1;
    private double speed;
    /**
     * This holds the age at which the current rider was first seen, or -1 while empty.
     */
    private int boarded = -1;

    public HaloPlatform(class_1299<? extends HaloPlatform> type, class_1937 level) {
        super(type, level);
        // It moves without block collision, since travel sets its position directly.
        field_5960 = true;
    }

    /**
     * A platform of {@code look} riding the rail at {@code rail}, on the side the rail faces,
     * at height {@code y}. Not yet added to the level.
     */
    public static HaloPlatform place(class_3218 level, class_2338 rail, class_2350 facing, int y, int look) {
        HaloPlatform p = new HaloPlatform(ModEntities.HALO_PLATFORM, level);
        p.railX = rail.method_10263();
        p.railZ = rail.method_10260();
        p.facing = facing;
        p.field_6011.method_12778(LOOK, look);
        class_2338 centre = rail.method_10079(facing, 2);
        p.method_5808(centre.method_10263() + 0.5, y, centre.method_10260() + 0.5, facing.method_10144(), 0);
        p.targetY = y;
        return p;
    }

    /** Which of the three looks it wears (0..2). */
    public int look() {
        return field_6011.method_12789(LOOK);
    }

    /** Whether it is travelling between stops. */
    public boolean moving() {
        return field_6011.method_12789(MOVING);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(LOOK, 0);
        builder.method_56912(MOVING, false);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (!(method_37908() instanceof class_3218 level)) return;

        if (moving()) {
            travel(level);
            return;
        }
        class_1297 rider = method_31483();
        if (rider == null) {
            boarded = -1;
            return;
        }
        if (boarded < 0) boarded = field_6012;
        // The lift leaves only after 10 ticks with a rider, which gives a new rider time to look
        // up or down first.
        if (field_6012 - boarded < BOARD_TICKS) return;

        // Pick the way: the rider's look first, then onward, then back.
        float pitch = rider.method_36455();
        // Negative pitch is looking up. More than 20 degrees up goes up, more than 20 down goes
        // down, and anything between keeps dir.
        int want = pitch < -20 ? 1 : pitch > 20 ? -1 : dir;
        Integer stop = nextStop(level, want);
        // Only a level look turns back; a rider looking up or down at a dead end is set down
        // instead.
        if (stop == null && pitch >= -20 && pitch <= 20) {
            want = -want;
            stop = nextStop(level, want);
        }
        if (stop == null) {
            // With no stop either way, the rider is set down and the lift stays.
            method_5772();
            return;
        }
        dir = want;
        targetY = stop;
        speed = 0;
        field_6011.method_12778(MOVING, true);
        level.method_43128(null, method_23317(), method_23318(), method_23321(), ModSounds.HALO_LIFT_START,
                class_3419.field_15254, 1.0f, 1.0f);
    }

    private void travel(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        double left = (targetY - method_23318()) * dir;
        // Lost its rail on the way: stop where it is.
        if (!(railAt(level, (int) Math.floor(method_23318() + 0.01)).method_26204() instanceof LiftRailBlock)) {
            arrive(level, method_23318());
            return;
        }
        // Speed is the least of the cap, last speed plus accel, and the speed that can still brake
        // in the distance left. For example, accel 0.02 with 1.0 block left gives sqrt(0.04) =
        // 0.2, and the 0.05 floor keeps it creeping over the last bit.
        speed = Math.min(Math.min(c.haloLiftSpeed, speed + c.haloLiftAccel),
                Math.max(0.05, Math.sqrt(2 * c.haloLiftAccel * Math.max(0, left))));
        // The last step snaps to the stop instead of overshooting; a negative distance left also
        // lands here.
        if (left <= speed) {
            arrive(level, targetY);
            return;
        }
        method_33574(new class_243(method_23317(), method_23318() + speed * dir, method_23321()));
        // The move sound plays every 20 ticks, particles every 3.
        if (field_6012 % 20 == 0) {
            level.method_43128(null, method_23317(), method_23318(), method_23321(), ModSounds.HALO_LIFT_MOVE,
                    class_3419.field_15254, 0.6f, 1.0f);
        }
        if (field_6012 % 3 == 0) {
            level.method_14199(ModParticles.LIFT_MOTE, method_23317(), method_23318(), method_23321(),
                    2, 1.0, 0.05, 1.0, 0.01);
        }
    }

    private void arrive(class_3218 level, double y) {
        method_33574(new class_243(method_23317(), y, method_23321()));
        speed = 0;
        field_6011.method_12778(MOVING, false);
        level.method_43128(null, method_23317(), method_23318(), method_23321(), ModSounds.HALO_LIFT_ARRIVE,
                class_3419.field_15254, 1.0f, 1.0f);
        // Arrival always sets the rider down and resets boarded, so each trip begins with a fresh
        // use.
        method_5772();
        boarded = -1;
    }

    private class_2680 railAt(class_3218 level, int y) {
        return level.method_8320(new class_2338(railX, y, railZ));
    }

    /** The height of the next stop along the rail in direction {@code way}, or null. */
    private Integer nextStop(class_3218 level, int way) {
        int reach = MelrovexConfig.get().haloLiftReach;
        // This uses the same 0.01 tolerance as travel, so the search starts from the block the
        // deck rests in.
        int here = (int) Math.floor(method_23318() + 0.01);
        for (int k = 1; k <= reach; k++) {
            int y = here + k * way;
            // The build limits, a gap in the rail or running past reach all return null. A reach
            // of 0 or less never finds a stop.
            if (y < level.method_31607() || y >= level.method_31600()) return null;
            class_2680 s = railAt(level, y);
            if (!(s.method_26204() instanceof LiftRailBlock rail)) return null;
            if (rail.stop()) return y;
        }
        return null;
    }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        // Sneaking players, a taken seat and a moving lift all pass, so nobody boards mid-trip.
        if (player.method_21823() || !method_5685().isEmpty() || moving()) return class_1269.field_5811;
        // Only the server mounts the player.
        if (!method_37908().field_9236) player.method_5804(this);
        return class_1269.method_29236(method_37908().field_9236);
    }

    @Override
    protected void method_5865(class_1297 passenger, class_1297.class_4738 move) {
        move.accept(passenger, method_23317(), method_23318() + TOP, method_23321());
    }

    @Override
    protected boolean method_5818(class_1297 passenger) {
        // A platform takes one rider at most.
        return method_5685().isEmpty();
    }

    /** Riders step off onto the deck where they stood. */
    @Override
    public class_243 method_24829(class_1309 passenger) {
        return new class_243(method_23317(), method_23318() + TOP, method_23321());
    }

    @Override
    public boolean method_5863() {
        // It can be aimed at and used until removed.
        return !method_31481();
    }

    @Override
    public boolean method_30948() {
        return true;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Damage is always refused.
        return false;
    }

    @Override
    protected void method_5749(class_2487 tag) {
        // targetY comes back as saved but is set afresh when the next trip starts.
        field_6011.method_12778(LOOK, tag.method_10550("look"));
        railX = tag.method_10550("railX");
        railZ = tag.method_10550("railZ");
        facing = class_2350.method_10143(tag.method_10550("facing"));
        // Any saved dir is brought back to -1 or 1.
        dir = tag.method_10550("dir") < 0 ? -1 : 1;
        targetY = tag.method_10574("targetY");
        // A lift saved mid-way settles where it was.
        field_6011.method_12778(MOVING, false);
    }

    @Override
    protected void method_5652(class_2487 tag) {
        tag.method_10569("look", look());
        tag.method_10569("railX", railX);
        tag.method_10569("railZ", railZ);
        // Facing is stored by horizontal index and read back through the same index.
        tag.method_10569("facing", facing.method_10146());
        tag.method_10569("dir", dir);
        tag.method_10549("targetY", targetY);
    }
}
