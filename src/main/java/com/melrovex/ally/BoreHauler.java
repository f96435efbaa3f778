package com.melrovex.ally;

import com.melrovex.registry.ModItems;

import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_8103;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Bore Hauler's body, bound to the {@link MinerMonitorBlockEntity} at its
 * home position.
 *
 * <p>No AI, no collision, no gravity: the entity sits at a dock point above
 * the monitor and, while a flight is running, is placed each tick along a
 * fixed curve out and back, computed from synced flight data. Flights are
 * started through {@link #fly}.
 *
 * <p>A hit from anything with an attacker other than its owner breaks it back
 * into an item and tells the monitor. It removes itself once the monitor is
 * gone.
 */
public class BoreHauler extends class_1308 implements GeoEntity {

    /**
     * Values stored in PHASE. HOME is docked, LEAVING flies out along DIR, and RETURNING flies
     * back.
     */
    public static final int HOME = 0, LEAVING = 1, RETURNING = 2;
    /** Length of one flight leg in game ticks. */
    public static final int FLIGHT = 40;
    /** How far out the hauler flies at the end of a leg. */
    static final double OUT = 14;
    /** How high it rises at the far end of a leg. */
    static final double UP = 16;

    /**
     * These values are synced so that client and server both compute the same position from
     * place() without sending positions.
     */
    private static final class_2940<Integer> PHASE =
            class_2945.method_12791(BoreHauler.class, class_2943.field_13327);
    /**
     * The game time at which the current leg began; place() measures progress from it.
     */
    private static final class_2940<Long> PHASE_AT =
            class_2945.method_12791(BoreHauler.class, class_2943.field_39965);
    private static final class_2940<Float> DIR =
            class_2945.method_12791(BoreHauler.class, class_2943.field_13320);
    private static final class_2940<class_2338> HOME_POS =
            class_2945.method_12791(BoreHauler.class, class_2943.field_13324);
    private static final class_2940<Boolean> LADEN =
            class_2945.method_12791(BoreHauler.class, class_2943.field_13323);

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation FLY = RawAnimation.begin().thenLoop("fly");
    private static final RawAnimation UNLOAD = RawAnimation.begin().thenPlay("unload");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Nullable private UUID owner;
    private float homeYaw;

    public BoreHauler(class_1299<? extends BoreHauler> type, class_1937 level) {
        super(type, level);
        // No gravity and no collision, so the entity moves only where place() puts it each tick.
        method_5875(true);
        field_5960 = true;
        method_5971();
    }

    public static class_5132.class_5133 createAttributes() {
        // A movement speed of zero suits an entity that is never moved by AI.
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, 10.0)
                .method_26868(class_5134.field_23719, 0.0);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // Until attach sets HOME_POS, the dock is computed from the origin block.
        builder.method_56912(PHASE, HOME)
                .method_56912(PHASE_AT, 0L)
                .method_56912(DIR, 0f)
                .method_56912(HOME_POS, class_2338.field_10980)
                .method_56912(LADEN, false);
    }

    /** Ties the hauler to its monitor and owner. */
    void attach(class_2338 home, @Nullable UUID owner, float homeYaw) {
        // Only HOME_POS is synced. owner and homeYaw are held on this side only, so on the client
        // the fallback yaw stays 0.
        field_6011.method_12778(HOME_POS, home);
        this.owner = owner;
        this.homeYaw = homeYaw;
    }

    /** Begin a new flight leg. */
    void fly(int phase, long at, float dir, boolean laden) {
        // All four values are set together, so place() never mixes an old start time with a new
        // direction or phase.
        field_6011.method_12778(PHASE, phase);
        field_6011.method_12778(PHASE_AT, at);
        field_6011.method_12778(DIR, dir);
        field_6011.method_12778(LADEN, laden);
    }

    /** Trigger the one-shot unloading pose on the client. */
    void unload() {
        triggerAnim("action", "unload");
    }

    public boolean laden() {
        return field_6011.method_12789(LADEN);
    }

    public int phase() {
        return field_6011.method_12789(PHASE);
    }

    /** The dock point for a monitor at {@code home}. */
    static class_243 dock(class_2338 home) {
        return class_243.method_24955(home).method_1031(0, 0.5, 0);
    }

    /** The position at {@code time}: the dock when home, otherwise along
     *  {@code DIR}, rising as it goes out. */
    class_243 place(double time) {
        class_243 h = dock(field_6011.method_12789(HOME_POS));
        int phase = phase();
        if (phase == HOME) return h;
        // u is the leg's progress, clamped to 0..1. Twenty ticks in, u is 0.5. When leaving, v is
        // 0.5, giving 14·0.25 = 3.5 blocks out and 16·0.354 ≈ 5.7 up. After 40 ticks it holds at
        // the far end, or at the dock, until the next fly().
        double u = class_3532.method_15350(
                (time - field_6011.method_12789(PHASE_AT)) / (double) FLIGHT, 0, 1);
        double v = phase == LEAVING ? u : 1 - u;
        double yaw = Math.toRadians(field_6011.method_12789(DIR));
        // Yaw 0 points toward +Z and yaw 90 toward −X, matching the game's facing convention.
        class_243 way = new class_243(-Math.sin(yaw), 0, Math.cos(yaw));
        // Distance grows with v² and height with v^1.5, so the hauler rises before it moves far
        // out.
        return h.method_1019(way.method_1021(OUT * v * v))
                .method_1031(0, UP * Math.pow(v, 1.5), 0);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Velocity is cleared each tick so nothing drifts the hauler between placements.
        method_18799(class_243.field_1353);
        class_243 at = place(method_37908().method_8510());
        method_5814(at.field_1352, at.field_1351, at.field_1350);
        // On the way back it faces opposite its outbound direction.
        float face = switch (phase()) {
            case LEAVING -> field_6011.method_12789(DIR);
            case RETURNING -> field_6011.method_12789(DIR) + 180f;
            default -> homeYaw(); // docked: face the way the monitor faces
        };
        method_36456(face);
        field_6241 = face;
        field_6283 = face;
        // A hauler whose monitor is gone has no job left and removes itself.
        if (!method_37908().field_9236
                && !(method_37908().method_8321(field_6011.method_12789(HOME_POS))
                        instanceof MinerMonitorBlockEntity)) {
            method_31472();
        }
    }

    /** The docked yaw, read live off the monitor while it stands. */
    private float homeYaw() {
        // The yaw is read live, so a monitor that changes facing is followed while docked.
        if (method_37908().method_8321(field_6011.method_12789(HOME_POS))
                instanceof MinerMonitorBlockEntity m) {
            return m.facingYaw();
        }
        return homeYaw; // monitor gone — fall back to the yaw given at attach
    }

    @Override
    public void method_5759(double x, double y, double z, float yRot, float xRot, int steps) {
        // Position updates are ignored; each side places the hauler itself
        // from the synced flight data.
    }

    /**
     * A hit whose attacker is anything but the owner breaks the hauler back
     * into an item; the owner's hits and attacker-less damage do nothing.
     * Damage that bypasses invulnerability is taken as usual.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Client copies and already-removed haulers ignore hits, so one hauler cannot drop its
        // item twice.
        if (method_37908().field_9236 || method_31481()) return false;
        // Invulnerability-bypassing damage takes the normal path and drops no item.
        if (source.method_48789(class_8103.field_42242)) {
            return super.method_5643(source, amount);
        }
        class_1297 by = source.method_5529();
        // An attacker that is not a player always breaks it. Any player breaks it when there is no
        // owner.
        if (by != null && (!(by instanceof class_1657 p)
                || owner == null || !owner.equals(p.method_5667()))) {
            breakApart();
            return true;
        }
        return false;
    }

    private void breakApart() {
        // The item drops, then the monitor is told where, then the sounds play; removal comes last
        // so the position is still valid.
        method_5775(new class_1799(ModItems.BORE_HAULER));
        // Tell the monitor directly that its hauler is gone.
        if (method_37908().method_8321(field_6011.method_12789(HOME_POS))
                instanceof MinerMonitorBlockEntity m) {
            m.botBroken(method_19538());
        }
        method_37908().method_43128(null, method_23317(), method_23318() + 0.6, method_23321(),
                class_3417.field_26942, class_3419.field_15254, 1f, 1.2f);
        method_37908().method_43128(null, method_23317(), method_23318() + 0.6, method_23321(),
                class_3417.field_24065, class_3419.field_15254, 1f, 1f);
        method_31472();
    }

    @Override
    public boolean method_5810() {
        return false;
    }

    @Override
    protected void method_6087(class_1297 entity) {
    }

    @Override
    public boolean method_31746() {
        return false;
    }

    /**
     * It never despawns for being far from players.
     */
    @Override
    public boolean method_5974(double distance) {
        return false;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The main controller blends between idle and fly over 4 ticks. The action controller
        // plays only when unload() triggers it.
        controllers.add(new AnimationController<>(this, "main", 4,
                state -> state.setAndContinue(phase() == HOME ? IDLE : FLY)));
        controllers.add(new AnimationController<>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("unload", UNLOAD));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
