/*
 * Defines the abstract base shared by the Scout mobs. Synced data entries carry charge, guard,
 * recovery, move, last-light and link-strain state from the server to the client, where the tick
 * adds particles and afterimages and GeckoLib controllers pick animations from the move value. On
 * the server, damage strains a convergence link, spends a crystal guard that re-forms after a
 * quiet window, and may trigger a fold: a short blink to a sampled sideways spot that must pass
 * sight and ground checks. Patrol ids group Scouts for alerts, mark-following, cover requests and
 * last-light checks, while subclasses supply role goals and lamp offsets.
 */
package com.melrovex.mob;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModParticles;
import com.melrovex.registry.ModSounds;
import com.melrovex.siphon.SiphonBiomes;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.BiPredicate;

import net.minecraft.class_1266;
import net.minecraft.class_1267;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1315;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1347;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1439;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3730;
import net.minecraft.class_3959;
import net.minecraft.class_4538;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5425;
import net.minecraft.class_5819;
import net.minecraft.class_8103;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Shared base of the Scouts. This abstract layer owns the synced state (the
 * MOVE value that the client's GeckoLib controller reads to pick an animation,
 * charge, the crystal guard, recovery, last light), patrol behaviour and the
 * fold dodge, and leaves the role goals and lamp positions to the subclasses.
 */
public abstract class VesperineScout extends class_1588 implements GeoEntity {

    /* ---- synced state: the server writes, the client reads ---- */
    private static final class_2940<Boolean> CHARGING =
            class_2945.method_12791(VesperineScout.class, class_2943.field_13323);
    /**
     * Defaults to true. The damage handler clears it when the guard absorbs a hit, and the server
     * tick sets it again after the recharge window.
     */
    private static final class_2940<Boolean> GUARD_READY =
            class_2945.method_12791(VesperineScout.class, class_2943.field_13323);
    private static final class_2940<Boolean> RECOVERING =
            class_2945.method_12791(VesperineScout.class, class_2943.field_13323);
    /**
     * Holds one of the MOVE_* constants. The main animation controller reads it to pick a staged
     * animation, and lampPosition reads it to choose the converge lamp pose.
     */
    private static final class_2940<Integer> MOVE =
            class_2945.method_12791(VesperineScout.class, class_2943.field_13327);
    /**
     * Set only by checkLastLight and restored from NBT. Nothing in this class ever sets it back to
     * false.
     */
    private static final class_2940<Boolean> LAST_LIGHT =
            class_2945.method_12791(VesperineScout.class, class_2943.field_13323);
    /** how strained the convergence link is, 0..1 */
    private static final class_2940<Float> LINK_STRAIN =
            class_2945.method_12791(VesperineScout.class, class_2943.field_13320);

    /**
     * With MOVE_NONE, or any value not listed in the controller switch, the main controller falls
     * back to recover, walk or idle.
     */
    public static final int MOVE_NONE = 0;
    public static final int MOVE_IAIDO_READY = 1;
    public static final int MOVE_IAIDO_DRAW = 2;
    public static final int MOVE_LEAP_CROUCH = 3;
    public static final int MOVE_LEAP_AIR = 4;
    public static final int MOVE_RAY_CHARGE = 5;
    public static final int MOVE_RAY_FIRE = 6;
    /**
     * While this move is active, lampPosition uses convergeLampOnModel instead of lampOnModel.
     */
    public static final int MOVE_CONVERGE = 7;
    /** the link broke: the Scout is staggered */
    public static final int MOVE_STAGGER = 8;

    /**
     * Held states use thenLoop and are driven by MOVE. One-shot ones use thenPlay and only run
     * when triggered on the action controller.
     */
    protected static final RawAnimation CONVERGE = RawAnimation.begin().thenLoop("converge");
    protected static final RawAnimation CONVERGE_RELEASE = RawAnimation.begin().thenPlay("converge_release");
    protected static final RawAnimation STAGGER = RawAnimation.begin().thenLoop("stagger");
    protected static final RawAnimation IAIDO_READY = RawAnimation.begin().thenLoop("iaido_ready");
    protected static final RawAnimation IAIDO_DRAW = RawAnimation.begin().thenLoop("iaido_draw");
    protected static final RawAnimation LEAP_CROUCH = RawAnimation.begin().thenLoop("leap_crouch");
    protected static final RawAnimation LEAP_AIR = RawAnimation.begin().thenLoop("leap_air");
    /**
     * Reached only through the triggerable "leap_slam" on the action controller.
     */
    protected static final RawAnimation LEAP_SLAM = RawAnimation.begin().thenPlay("leap_slam");
    protected static final RawAnimation RAY_CHARGE = RawAnimation.begin().thenLoop("ray_charge");
    protected static final RawAnimation RAY_FIRE = RawAnimation.begin().thenLoop("ray_fire");

    /* ─── shared combat state ─────────────── */

    /** world-time until which this Scout's hit-stop holds: its animations
     *  are frozen until then */
    public long hitStopUntil;

    /** ghost positions of a Last Light Scout's dashes: x, y, z, body yaw, game time */
    public final List<double[]> afterimages = new ArrayList<>();

    /** Convergence: who this Scout has linked to (null = not linked) */
    @Nullable class_1309 convergeTarget;
    /** damage the link has absorbed since last cast */
    float linkDamage;
    /** set once the link has absorbed enough damage to break */
    boolean linkBroken;
    /** ticks left in the stagger (0 = inactive) */
    int staggerTicks;

    /** set once any ally was seen nearby while in combat */
    private boolean hadAllies;

    /**
     * Fallback loops for the main controller when no staged move is set.
     */
    protected static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    protected static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    protected static final RawAnimation RECOVER = RawAnimation.begin().thenLoop("recover");
    protected static final RawAnimation CHARGE = RawAnimation.begin().thenLoop("charge");
    protected static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("attack");
    /**
     * Triggered by foldTo after every successful blink.
     */
    protected static final RawAnimation FOLD = RawAnimation.begin().thenPlay("fold");

    /** dust colours: violet for the lamp and folds, rose for the crystal guard */
    static final class_2390 VIOLET =
            new class_2390(new Vector3f(0.72f, 0.40f, 0.79f), 1.0f);
    /**
     * The second constructor argument is the dust scale, slightly smaller for the guard glint than
     * for the violet motes.
     */
    static final class_2390 ROSE =
            new class_2390(new Vector3f(0.95f, 0.60f, 0.75f), 0.9f);

    /**
     * Per-instance GeckoLib animation state, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** patrol membership; Scouts of one patrol share this id */
    @Nullable
    private UUID patrolId;

    /**
     * World time of the last hit that reached the guard logic. The server tick re-forms the guard
     * once now minus this reaches crystalGuardRechargeTicks.
     */
    private long lastHurtTime;

    /** avoidance dodge */
    private int dodgeCooldown;
    /** ticks without a live target; after a while recovery becomes available again */
    private int outOfCombatTicks;
    /**
     * True while this class assigns a target on another Scout's behalf or from a mark. The nested
     * method_5980 then neither plays the alert sound nor spreads the alert again.
     */
    private boolean alerting;
    /** recovery can be used once, until the Scout has been
     *  out of combat for a while */
    boolean recoverUsed;

    /**
     * Set when this Scout wants an ally to cover it; coverTarget is the
     * ally this Scout has been asked to cover.
     */
    boolean needsCover;
    /**
     * Assigned by another Scout's callCover; this class never clears it.
     */
    @Nullable
    VesperineScout coverTarget;

    protected VesperineScout(class_1299<? extends VesperineScout> type, class_1937 level) {
        super(type, level);
        this.field_6194 = 10;
    }

    /**
     * Health and damage are scaled by the config multipliers, armor comes straight from config,
     * and speed is used as passed. For example, hp 20 with a health multiplier of 1.5 gives 30.
     * The last two attributes are fixed at 24 and 0.3.
     */
    public static class_5132.class_5133 scoutAttributes(double hp, double damage, double speed) {
        MelrovexConfig c = MelrovexConfig.get();
        return class_1588.method_26918()
                .method_26868(class_5134.field_23716, hp * c.melrovexMobHealthMultiplier)
                .method_26868(class_5134.field_23721, damage * c.melrovexMobDamageMultiplier)
                .method_26868(class_5134.field_23724, c.scoutArmor)
                .method_26868(class_5134.field_23719, speed)
                .method_26868(class_5134.field_23717, 24)
                .method_26868(class_5134.field_23718, 0.3);
    }

    // ================= goals =================

    @Override
    protected void method_5959() {
        // Lower numbers run first. Recover at 1 outranks ConvergeHold and CoverAlly, which share
        // priority 2. Wandering at 7 and the two look goals at 8 only run when nothing higher
        // claims control.
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(1, new ScoutGoals.Recover(this));
        this.field_6201.method_6277(2, new ScoutGoals.ConvergeHold(this));
        this.field_6201.method_6277(2, new ScoutGoals.CoverAlly(this));
        // Role goals are added after the shared ones. Their priority numbers decide where they
        // fall relative to 0, 1, 2, 7 and 8.
        registerRoleGoals();
        this.field_6201.method_6277(7, new class_1394(this, 0.8));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 12.0f));
        this.field_6201.method_6277(8, new class_1376(this));
        // Target selector order: the goal given VesperineScout.class at 1, FindPlayer at 2, then
        // the generic target goal for class_1439 at 3.
        this.field_6185.method_6277(1, new class_1399(this, VesperineScout.class));
        this.field_6185.method_6277(2, new ScoutGoals.FindPlayer(this));
        this.field_6185.method_6277(3, new class_1400<>(this, class_1439.class, true));
    }

    /** Each role registers its own combat goals. */
    protected abstract void registerRoleGoals();

    /** Lamp tip position on the model, model-space pixels, +X right, -Z forward. */
    protected abstract class_243 lampOnModel();

    /** Lamp tip in the convergence pose. */
    protected abstract class_243 convergeLampOnModel();

    // ================= synced data =================

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        // Super must register its own entries first. The guard starts ready, the move starts as
        // MOVE_NONE and link strain starts at zero.
        super.method_5693(builder);
        builder.method_56912(CHARGING, false);
        builder.method_56912(GUARD_READY, true);
        builder.method_56912(RECOVERING, false);
        builder.method_56912(MOVE, MOVE_NONE);
        builder.method_56912(LAST_LIGHT, false);
        builder.method_56912(LINK_STRAIN, 0.0f);
    }

    /**
     * Convergence positioning rule (shared): an offset is covered when it is
     * within 3 blocks on each axis and within 5 blocks in Manhattan distance.
     */
    public static boolean sealCovers(int dx, int dz) {
        // Example: (3, 2) passes, with sum 5. (3, 3) fails the sum limit at 6. (4, 0) fails the
        // per-axis limit even though its sum is only 4.
        return Math.abs(dx) <= 3 && Math.abs(dz) <= 3 && Math.abs(dx) + Math.abs(dz) <= 5;
    }

    public float linkStrain() {
        // Fraction in 0..1 written by the damage handler and reset to 0 by link.
        return this.field_6011.method_12789(LINK_STRAIN);
    }

    /* ---- convergence link ---- */

    void link(@Nullable class_1309 target) {
        // Every cast starts fresh: accumulated damage, the broken flag and the synced strain are
        // all reset. Passing null unlinks, which lets the threat watch and the fold-on-hit run
        // again.
        this.convergeTarget = target;
        this.linkDamage = 0;
        this.linkBroken = false;
        this.field_6011.method_12778(LINK_STRAIN, 0f);
    }

    void stagger() {
        // The countdown runs in method_5958, which returns MOVE to NONE when it reaches zero.
        // Stopping navigation halts any current path. While staggerTicks is above zero, the threat
        // watch and the fold-on-hit are both skipped.
        this.staggerTicks = MelrovexConfig.get().convergenceStaggerTicks;
        this.setMove(MOVE_STAGGER);
        this.method_5942().method_6340();
    }

    public int move() {
        return this.field_6011.method_12789(MOVE);
    }

    public void setMove(int move) {
        this.field_6011.method_12778(MOVE, move);
    }

    public boolean isLastLight() {
        return this.field_6011.method_12789(LAST_LIGHT);
    }

    /** cooldown multiplier: a last light's cooldowns use the configured factor */
    double cooldownFactor() {
        // Example: with a configured factor of 0.5, a caller that scales a 40-tick cooldown by
        // this value gets 20.
        return isLastLight() ? MelrovexConfig.get().lastLightCooldownFactor : 1.0;
    }

    /** server-only: broadcast an effect event around this Scout */
    void fx(int event, double... data) {
        // Does nothing on a client level. On the server it sends this Scout's position, the event
        // number, its entity id and the extra values.
        if (this.method_37908() instanceof class_3218 server) {
            Fx.send(server, this.method_19538(), event, this.method_5628(), data);
        }
    }

    public boolean isCharging() {
        return this.field_6011.method_12789(CHARGING);
    }

    public void setCharging(boolean charging) {
        this.field_6011.method_12778(CHARGING, charging);
    }

    public boolean isGuardReady() {
        return this.field_6011.method_12789(GUARD_READY);
    }

    /**
     * Private, so only the damage handler (clear) and the server tick (restore) change the guard.
     */
    private void setGuardReady(boolean ready) {
        this.field_6011.method_12778(GUARD_READY, ready);
    }

    public boolean isRecovering() {
        return this.field_6011.method_12789(RECOVERING);
    }

    void setRecovering(boolean recovering) {
        this.field_6011.method_12778(RECOVERING, recovering);
    }

    @Override
    protected void method_5958() {
        // The base server logic runs first, so goals and targeting are updated before this tick
        // reads the target.
        super.method_5958();
        MelrovexConfig c = MelrovexConfig.get();
        long now = this.method_37908().method_8510();

        // the guard re-forms once no hit has landed for the recharge window
        if (!isGuardReady() && now - lastHurtTime >= c.crystalGuardRechargeTicks) {
            // Example: with a 100-tick recharge and a hit at world time 1000, the guard re-forms
            // and chimes at 1100. The sound plays once, because the flag is now set.
            setGuardReady(true);
            this.method_5783(ModSounds.SCOUT_GUARD_READY, 0.6f, 1.0f);
        }

        // Decremented only while positive, so it stops at zero.
        if (dodgeCooldown > 0) dodgeCooldown--;

        // Counts down only while positive and acts on the tick it reaches zero. MOVE is reset only
        // if it still reads STAGGER, so a move set meanwhile is kept.
        if (staggerTicks > 0 && --staggerTicks == 0 && move() == MOVE_STAGGER) {
            setMove(MOVE_NONE);
        }

        // Combat here means a target that is present and still alive. A dead target counts as out
        // of combat.
        class_1309 target = this.method_5968();
        if (target != null && target.method_5805()) {
            // in combat: keep apart from other Scouts
            outOfCombatTicks = 0;
            // Runs every combat tick, so the pushes from keepApart add up over time.
            keepApart();
            // The seen report needs three things: a player target, a mark matching this patrol's
            // id, and the method_6057 check passing.
            if (target instanceof class_1657 player && LanternMark.isMarkedBy(player, patrolId)
                    && this.method_6057(player)) {
                // a player marked for this patrol and in sight is reported as seen
                LanternMark.seen(player, now);
            }
        } else {
            // long enough out of combat: recovery becomes available again
            if (++outOfCombatTicks > 600) recoverUsed = false;
            // May give the Scout a target, which ends the out-of-combat count on the next tick.
            followMark();
        }

        // watch for threats to dodge
        if (this.field_6012 % 2 == 0 && convergeTarget == null && staggerTicks == 0) watchForThreats();

        // last light is checked once a second
        if (this.field_6012 % 20 == 0) checkLastLight();
    }

    void checkLastLight() {
        // A Scout that is already a last light, or has no target, is not checked.
        if (isLastLight() || this.method_5968() == null) return;
        // Any living patrol mate within 32 blocks sets hadAllies and stops the check. A Scout that
        // never had company during these checks can never become a last light.
        if (!allies(32).isEmpty()) { hadAllies = true; return; }
        // alone after having had allies, and wounded below the threshold: the last light
        MelrovexConfig c = MelrovexConfig.get();
        // Example: with max health 40 and lastLightBelowHealth 0.3, health must be below 12.
        if (!hadAllies || this.method_6032() >= this.method_6063() * c.lastLightBelowHealth) return;

        // The synced flag is set before the speed modifier is added. Because the method returns
        // early once the flag is true, the modifier is added through this path at most once.
        this.field_6011.method_12778(LAST_LIGHT, true);
        class_1324 speed = this.method_5996(class_5134.field_23719);
        if (speed != null) speed.method_26837(new class_1322(
                Melrovex.id("last_light"), c.lastLightSpeedBonus, class_1322.class_1323.field_6330));
        this.method_5783(ModSounds.LAST_LIGHT, 1.5f, 1.0f);
        fx(18, this.method_23317(), this.method_23318(), this.method_23321());
        fx(7, this.method_23317(), this.method_23318() + 0.1, this.method_23321(), 4);
    }

    // ================= client-side presentation =================

    @Override
    public void method_5773() {
        // The base tick runs on both sides. Everything after the return only runs on the client.
        super.method_5773();
        if (!this.method_37908().field_9236) return;

        // Computed once per client tick and shared by the charge particles.
        class_243 lamp = lampPosition();

        // Each axis is jittered by up to ±0.15 around the lamp tip.
        if (isCharging()) {
            // violet motes around the lamp while charging
            this.method_37908().method_8406(VIOLET,
                    lamp.field_1352 + (this.field_5974.method_43058() - 0.5) * 0.3,
                    lamp.field_1351 + (this.field_5974.method_43058() - 0.5) * 0.3,
                    lamp.field_1350 + (this.field_5974.method_43058() - 0.5) * 0.3, 0, 0, 0);
            // A 1-in-3 chance per tick to add an extra particle with a slight upward drift.
            if (this.field_5974.method_43048(3) == 0) {
                this.method_37908().method_8406(class_2398.field_11207, lamp.field_1352, lamp.field_1351,
                        lamp.field_1350, 0, 0.01, 0);
            }
        }

        // A 1-in-25 chance per tick, so roughly one glint every 25 ticks.
        if (isGuardReady() && this.field_5974.method_43048(25) == 0) {
            // the ready guard glints
            this.method_37908().method_8406(ROSE,
                    this.method_23322(0.5), this.method_23319(), this.method_23325(0.5), 0, 0, 0);
        }

        // Two motes per tick start on a ring of radius 1.2 to 2.2 at a height of 0 to 2. Their
        // velocity points at the centre, scaled by r × 0.05. For example, r = 2 gives an inward
        // speed of 0.1 plus 0.02 upward, so outer motes move faster.
        if (isRecovering()) {
            // motes drifting inward while recovering
            for (int i = 0; i < 2; i++) {
                double a = this.field_5974.method_43058() * Math.PI * 2;
                double r = 1.2 + this.field_5974.method_43058();
                this.method_37908().method_8406(ModParticles.BLOOM_MOTE,
                        this.method_23317() + Math.cos(a) * r,
                        this.method_23318() + this.field_5974.method_43058() * 2,
                        this.method_23321() + Math.sin(a) * r,
                        -Math.cos(a) * r * 0.05, 0.02, -Math.sin(a) * r * 0.05);
            }
        }

        // World time stamps each afterimage, and the pruning below compares against it.
        long now = this.method_37908().method_8510();
        if (isLastLight()) {
            if (this.field_5974.method_43048(2) == 0) {
                this.method_37908().method_8406(ModParticles.SPARK,
                        this.method_23322(0.6), this.method_23319(), this.method_23325(0.6), 0, 0.03, 0);
            }
            // A ghost is added every third tick, but only while the speed measure exceeds 0.002,
            // so a standing last light leaves no trail.
            if (this.field_6012 % 3 == 0 && this.method_18798().method_37268() > 0.002) {
                this.afterimages.add(new double[]{this.method_23317(), this.method_23318(), this.method_23321(),
                        this.field_6283, now});
            }
        }
        // Entries more than 12 ticks old are dropped every tick. This runs even without last
        // light, so the list drains. At one entry per 3 ticks, at most about five entries live at
        // once.
        this.afterimages.removeIf(a -> now - (long) a[4] > 12);
    }

    /** Lamp tip in world coordinates, for particles, projectiles, fx anchors. */
    public class_243 lampPosition() {
        // The converge pose has its own lamp offset while MOVE_CONVERGE is active.
        class_243 lamp = move() == MOVE_CONVERGE ? convergeLampOnModel() : lampOnModel();
        // model-space -> world: the model faces body yaw; horizontal axes turn with it
        double yaw = Math.toRadians(this.field_6283);
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        double sx = -fz, sz = fx; // side vector
        // Dividing by 16 turns model pixels into blocks. Z is negated because the model's forward
        // is −Z.
        double side = lamp.field_1352 / 16.0, height = lamp.field_1351 / 16.0, forward = -lamp.field_1350 / 16.0;
        return new class_243(
                this.method_23317() + sx * side + fx * forward,
                this.method_23318() + height,
                this.method_23321() + sz * side + fz * forward);
    }

    // ================= the crystal guard =================

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // On the client, or for sources that method_5679 accepts, damage goes straight to the base
        // handler. Link strain, the guard and the fold all run only on the server.
        if (this.method_37908().field_9236 || this.method_5679(source)) {
            return super.method_5643(source, amount);
        }
        MelrovexConfig c = MelrovexConfig.get();
        long now = this.method_37908().method_8510();

        // damage that gets through the invulnerability window strains the link
        if (convergeTarget != null && amount > 0 && (this.field_6008 <= 10 || amount > this.field_6253)) {
            // Strain uses the raw amount, before the guard takes its share. Example: with a break
            // threshold of 30 and 12 taken, strain reads 0.4. At 30 or more, linkBroken is set,
            // and only link clears it.
            this.linkDamage += amount;
            this.field_6011.method_12778(LINK_STRAIN,
                    Math.min(1f, (float) (this.linkDamage / c.convergenceBreakDamage)));
            if (this.linkDamage >= c.convergenceBreakDamage) this.linkBroken = true;
        }

        // Zero damage and sources with the field_42242 tag bypass the guard. Example: with an
        // absorb of 6, a hit of 10 passes 4, while a hit of 5 is fully absorbed.
        if (isGuardReady() && amount > 0 && !source.method_48789(class_8103.field_42242)) {
            amount -= Math.min(amount, c.crystalGuardAbsorb);
            setGuardReady(false);
            lastHurtTime = now;
            if (this.method_37908() instanceof class_3218 server) {
                // Block-break particles of the dusk crystal cluster burst at 60% of body height on
                // the server.
                server.method_14199(new class_2388(class_2398.field_11217,
                                ModBlocks.DUSK_CRYSTAL_CLUSTER.method_9564()),
                        this.method_23317(), this.method_23318() + this.method_17682() * 0.6, this.method_23321(),
                        24, 0.35, 0.5, 0.35, 0.15);
            }
            this.method_5783(ModSounds.SCOUT_GUARD_BREAK, 1.0f, 1.0f);
            // A remainder of 0.01 or less counts as fully blocked. The base handler is skipped and
            // false is returned, with the guard spent and the recharge timer already restarted.
            if (amount <= 0.01f) return false;
        }
        // Any damage attempt that reaches this point restarts the guard recharge timer, even if
        // the base handler then rejects it.
        lastHurtTime = now;
        boolean hit = super.method_5643(source, amount);
        // a heavy blow from an attacker makes the Scout fold away
        if (hit && amount >= c.foldDodgeOnHitAbove && source.method_5529() != null
                && convergeTarget == null && staggerTicks == 0) {
            foldDodge(source.method_5529().method_19538());
        }
        return hit;
    }

    // ================= avoidance: sidestep by folding =================

    private void watchForThreats() {
        // Nothing is scanned while the dodge is on cooldown.
        if (dodgeCooldown > 0) return;
        class_243 chest = this.method_5829().method_1005();

        // projectiles whose path passes close to the body
        var incoming = this.method_37908().method_8390(class_1676.class,
                this.method_5829().method_1014(7),
                p -> !(p.method_24921() instanceof VesperineScout)
                        && p.method_18798().method_1027() > 0.04);
        for (class_1676 p : incoming) {
            class_243 motion = p.method_18798();
            // t is the tick of closest approach along the current straight-line motion: the
            // projection of (chest − position) onto motion, divided by |motion|². Example: a
            // projectile 5 blocks away moving 1 block per tick straight at the chest gives t = 5
            // and a miss distance of 0.
            double t = chest.method_1020(p.method_19538()).method_1026(motion) / motion.method_1027();
            // Only approaches within the next 12 ticks ahead count. Projectiles already past the
            // chest give t < 0 and are skipped.
            if (t < 0 || t > 12) continue;
            if (p.method_19538().method_1019(motion.method_1021(t)).method_1022(chest) < 1.6) {
                // Stops at the first successful fold. A failed fold moves on to the next
                // projectile.
                if (foldDodge(p.method_19538())) return;
            }
        }
        // a target player using an item from range while looking straight at us gets sidestepped
        if (this.method_5968() instanceof class_1657 player && player.method_6115()
                && this.method_5739(player) > 5 && this.field_5974.method_43048(25) == 0) {
            class_243 look = player.method_5828(1.0f);
            class_243 toMe = this.method_33571().method_1020(player.method_33571()).method_1029();
            // A dot product above 0.97 means the player's look is within about 14° of the line to
            // this Scout's eyes.
            if (look.method_1026(toMe) > 0.97) foldDodge(player.method_19538());
        }
    }

    public boolean foldDodge(class_243 threat) {
        // Returns whether the Scout moved. The cooldown is set only on success, so a blocked
        // attempt can be retried next time.
        if (dodgeCooldown > 0) return false;
        class_243 away = new class_243(this.method_23317() - threat.field_1352, 0, this.method_23321() - threat.field_1350);
        // A threat at the same horizontal spot gives no direction, so +X is used instead.
        away = away.method_1027() < 1e-4 ? new class_243(1, 0, 0) : away.method_1029();
        // Horizontal perpendicular to away, so s = ±1 picks one side or the other.
        class_243 side = new class_243(-away.field_1350, 0, away.field_1352);
        boolean leftFirst = this.field_5974.method_43056();
        for (int i = 0; i < 6; i++) {
            // Alternates sides over six attempts, three per side, starting on a random side. Each
            // direction is sideways plus 0.4 of away, about 22° off pure sideways, and the
            // distance is a fresh random 3 to 5 blocks.
            double s = (i % 2 == 0) == leftFirst ? 1 : -1;
            class_243 dir = side.method_1021(s).method_1019(away.method_1021(0.4)).method_1029();
            class_243 to = this.method_19538().method_1019(dir.method_1021(3.0 + this.field_5974.method_43058() * 2.0));
            if (foldTo(to)) {
                // The cooldown comes from config and is counted down in method_5958.
                dodgeCooldown = MelrovexConfig.get().foldDodgeCooldownTicks;
                return true;
            }
        }
        return false;
    }

    /** Hook that may veto a fold destination; allows every destination by default. */
    public static BiPredicate<VesperineScout, class_243> mayFoldTo = (s, at) -> true;

    /** Blink to a point on solid ground with a clear line. */
    public boolean foldTo(class_243 destination) {
        // The ray runs from the current eyes to the destination's eye height. Any hit other than
        // the no-hit result rejects the fold.
        class_243 eye = this.method_33571();
        class_243 destEye = destination.method_1031(0, this.method_5751(), 0);
        if (this.method_37908().method_17742(new class_3959(eye, destEye,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this)).method_17783()
                != class_239.class_240.field_1333) return false;

        // The veto hook is given the ground spot chosen by landing, not the requested point.
        class_243 land = landing(destination);
        if (land == null) return false;
        if (!mayFoldTo.test(this, land)) return false;

        class_243 from = this.method_19538();
        // Navigation stops after the move, so an old path does not pull the Scout back.
        this.method_5859(land.field_1352, land.field_1351, land.field_1350);
        this.method_5942().method_6340();
        // Particles appear at both ends. The fx event then carries both the from and to
        // coordinates.
        foldEffects(from);
        foldEffects(this.method_19538());
        fx(2, from.field_1352, from.field_1351, from.field_1350, this.method_23317(), this.method_23318(),
                this.method_23321());
        this.triggerAnim("action", "fold");
        // The departure sound plays at the old position with a null player argument. A second,
        // higher-pitched sound plays at the arrival point.
        this.method_37908().method_43128(null, from.field_1352, from.field_1351, from.field_1350, ModSounds.SCOUT_FOLD,
                this.method_5634(), 1.0f, 1.0f);
        this.method_5783(ModSounds.SCOUT_FOLD, 1.0f, 1.2f);
        return true;
    }

    @Nullable
    private class_243 landing(class_243 at) {
        // Starts one block above the target height and checks four positions downward, testing the
        // block under each one.
        class_2338 pos = class_2338.method_49637(at.field_1352, at.field_1351 + 1, at.field_1350);
        for (int i = 0; i < 4; i++) {
            class_2680 below = this.method_37908().method_8320(pos.method_10074());
            // The first block below that passes method_51366 decides the result. Either the box
            // fits there with no collision and no liquid, or the fold is refused without searching
            // lower.
            if (below.method_51366()) {
                // The spot keeps the requested x and z but snaps y to that block level.
                class_243 spot = new class_243(at.field_1352, pos.method_10264(), at.field_1350);
                // The current bounding box is shifted by the offset from the current position to
                // the spot.
                class_238 box = this.method_5829().method_997(spot.method_1020(this.method_19538()));
                if (this.method_37908().method_8587(this, box) && !this.method_37908().method_22345(box)) {
                    return spot;
                }
                return null;
            }
            pos = pos.method_10074();
        }
        // No qualifying block was found within the four steps.
        return null;
    }

    /**
     * Server only: 18 violet dust particles and 5 more particles, spread around mid-body height.
     */
    void foldEffects(class_243 at) {
        if (this.method_37908() instanceof class_3218 server) {
            server.method_14199(VIOLET,
                    at.field_1352, at.field_1351 + this.method_17682() * 0.5, at.field_1350,
                    18, 0.25, this.method_17682() * 0.35, 0.25, 0.02);
            server.method_14199(class_2398.field_11207,
                    at.field_1352, at.field_1351 + this.method_17682() * 0.5, at.field_1350, 5, 0.2, 0.4, 0.2, 0.03);
        }
    }

    // ================= charge + firing =================

    /** three escalating chime notes through the charge window */
    void chargeChime(int tick, int total) {
        // Example: total 40 plays notes at ticks 0, 20 and 36, with pitch 1.0, 1.35 and 1.7. The
        // checks run in order, so with total 8, tick 4 matches the half-way check first and only
        // two notes sound.
        int step = tick == 0 ? 0 : tick == total / 2 ? 1 : tick == total - 4 ? 2 : -1;
        if (step >= 0) this.method_5783(ModSounds.SCOUT_BEAM_CHARGE, 1f, 1f + 0.35f * step);
    }

    void fireLance(class_1309 target, double damage) {
        // The lance spawns at the lamp tip. Its damage is scaled by the mob damage multiplier
        // here, separately from the attack attribute.
        class_243 from = lampPosition();
        LightLance lance = new LightLance(this.method_37908(), this,
                (float) (damage * MelrovexConfig.get().melrovexMobDamageMultiplier));
        lance.method_5814(from.field_1352, from.field_1351, from.field_1350);
        // Aims 0.4 below the target's eyes. Speed comes from beamSpeed, and the last argument is
        // passed as 1.0.
        class_243 aim = target.method_33571().method_1023(0, 0.4, 0).method_1020(from);
        lance.method_7485(aim.field_1352, aim.field_1351, aim.field_1350, (float) MelrovexConfig.get().beamSpeed, 1.0f);
        this.method_37908().method_8649(lance);
        this.method_5783(ModSounds.SCOUT_BEAM_FIRE, 1f, 1f);
    }

    // ================= patrol =================

    @Nullable
    public UUID patrolId() {
        return patrolId;
    }

    public void joinPatrol(UUID id) {
        // Overwrites any id. Because method_5943 only creates a random id when none is set,
        // joining before initialization keeps this id.
        this.patrolId = id;
    }

    List<VesperineScout> allies(double range) {
        // Objects.equals makes Scouts with no patrol id allies of each other. The Scout itself and
        // dead Scouts are excluded.
        return this.method_37908().method_8390(VesperineScout.class,
                this.method_5829().method_1014(range),
                s -> s != this && s.method_5805() && Objects.equals(s.patrolId, patrolId));
    }

    @Override
    public void method_5980(@Nullable class_1309 target) {
        // The old target is captured before super so that only a change from no target to a target
        // raises the alarm.
        class_1309 old = this.method_5968();
        super.method_5980(target);
        // Only runs on the server and not during an alert. Each ally within 32 blocks that has no
        // target is given this one, with its alerting flag set so it does not spread the alert
        // again.
        if (!this.method_37908().field_9236 && !alerting && target != null && old == null) {
            this.method_5783(ModSounds.SCOUT_ALERT, 1f, 1f);
            for (VesperineScout ally : allies(32)) {
                if (ally.method_5968() == null) {
                    ally.alerting = true;
                    ally.method_5980(target);
                    ally.alerting = false;
                }
            }
        }
    }

    /** Out of combat: target the first nearby player marked for this patrol. */
    private void followMark() {
        // A Scout with no patrol id cannot follow marks.
        if (patrolId == null) return;
        // Searches 48 blocks around the box. Two player-state checks must fail and the mark must
        // match this patrol. Only the first match is targeted.
        for (class_1657 player : this.method_37908().method_8390(class_1657.class,
                this.method_5829().method_1014(48),
                p -> !p.method_7325() && !p.method_7337() && LanternMark.isMarkedBy(p, patrolId))) {
            // Setting alerting means this target change plays no alert sound and tells no allies.
            alerting = true;
            method_5980(player);
            alerting = false;
            return;
        }
    }

    /** a gentle repulsion so two Scouts never float through each other */
    private void keepApart() {
        // Covers Scouts of every patrol within 4 blocks, not just allies.
        var neighbors = this.method_37908().method_8390(VesperineScout.class,
                this.method_5829().method_1014(4), s -> s != this);
        for (VesperineScout other : neighbors) {
            class_243 away = new class_243(this.method_23317() - other.method_23317(), 0,
                    this.method_23321() - other.method_23321());
            double d = away.method_1033();
            // Each neighbour adds a flat 0.035 horizontal push directly away, whatever the
            // distance. The 0.01 floor avoids dividing by a near-zero length.
            if (d > 0.01 && d < 4) {
                this.method_18799(this.method_18798().method_1031(
                        away.field_1352 / d * 0.035, 0, away.field_1350 / d * 0.035));
            }
        }
    }

    /** asks the nearest free ally to cover this Scout */
    void callCover() {
        // Picks the closest ally by squared distance within 24 blocks that is neither asking for
        // cover nor already covering someone. If none qualifies, nothing changes. The caller's
        // needsCover flag is not set here.
        VesperineScout best = null;
        for (VesperineScout ally : allies(24)) {
            if (ally.needsCover || ally.coverTarget != null) continue;
            if (best == null || ally.method_5858(this) < best.method_5858(this)) best = ally;
        }
        if (best != null) best.coverTarget = this;
    }

    /* ---- grace sources: the grace and dusk crystal blocks ---- */

    static boolean isGraceSource(class_2680 state) {
        // A block counts if its state belongs to any of the four listed blocks.
        return state.method_27852(ModBlocks.GRACE_CLUSTER) || state.method_27852(ModBlocks.DUSK_CRYSTAL_CLUSTER)
                || state.method_27852(ModBlocks.LARGE_DUSK_CRYSTAL_BUD)
                || state.method_27852(ModBlocks.SMALL_DUSK_CRYSTAL_BUD);
    }

    /** nearest grace source within 8 blocks horizontally and 4 vertically */
    @Nullable
    class_2338 findGraceSource() {
        // Scans 17 × 9 × 17 = 2601 positions. Ties keep the first one found, and the kept position
        // comes from method_10062 on the iterated one.
        class_2338 best = null;
        double bestD = Double.MAX_VALUE;
        class_2338 centre = this.method_24515();
        for (class_2338 pos : class_2338.method_10097(
                centre.method_10069(-8, -4, -8), centre.method_10069(8, 4, 8))) {
            if (!isGraceSource(this.method_37908().method_8320(pos))) continue;
            double d = pos.method_10262(centre);
            if (d < bestD) { bestD = d; best = pos.method_10062(); }
        }
        return best;
    }

    /** whether this Scout stands on siphoned land */
    boolean onSiphonedLand() {
        // Tested at the Scout's block position.
        return SiphonBiomes.isSiphoned(this.method_37908(), this.method_24515());
    }

    // ================= melee =================

    @Override
    public boolean method_6121(class_1297 target) {
        // The animation and swing sound play before the hit is resolved, so they also play on a
        // miss. strikeEffect runs only on a hit.
        this.triggerAnim("action", "attack");
        this.method_5783(ModSounds.SWING, 0.8f, 0.9f + this.field_5974.method_43057() * 0.2f);
        boolean hit = super.method_6121(target);
        if (hit) strikeEffect(target);
        return hit;
    }

    /** role-specific effect of a landed hit */
    protected void strikeEffect(class_1297 target) {
    }

    class_243 flatDirectionTo(class_243 to) {
        // Horizontal unit vector toward the point. Within 0.001 blocks, where the squared length
        // is under 1e-6, it falls back to the direction from this Scout's yaw at pitch 0.
        class_243 d = new class_243(to.field_1352 - this.method_23317(), 0, to.field_1350 - this.method_23321());
        return d.method_1027() < 1.0e-6
                ? class_243.method_1030(0, this.method_36454()) : d.method_1029();
    }

    // ================= death =================

    @Override
    public void method_6078(class_1282 source) {
        // The base handler runs first. The burst, sound and ally checks happen only on the server.
        super.method_6078(source);
        if (this.method_37908().field_9236) return;
        fx(17, this.method_23317(), this.method_23318(), this.method_23321(), this.method_17682());
        this.method_5783(ModSounds.SCOUT_GUARD_BREAK, 1.2f, 0.7f);
        // surviving allies may now be left alone as a last light
        for (VesperineScout ally : allies(48)) {
            ally.checkLastLight();
        }
    }

    // ================= sound =================

    @Override
    @Nullable
    protected class_3414 method_5994() {
        return ModSounds.SCOUT_AMBIENT;
    }

    @Override
    protected class_3414 method_6011(class_1282 source) {
        return ModSounds.SCOUT_HURT;
    }

    @Override
    protected class_3414 method_6002() {
        return ModSounds.SCOUT_DEATH;
    }

    @Override
    protected void method_5712(class_2338 pos, class_2680 state) {
        // Every step plays the same quiet sound, whatever block is underfoot.
        this.method_5783(class_3417.field_26941, 0.15f, 0.8f);
    }

    // ================= spawning =================

    public static boolean checkScoutSpawnRules(class_1299<? extends VesperineScout> type,
                                               class_5425 level,
                                               class_3730 reason, class_2338 pos, class_5819 random) {
        // Scouts never spawn while the difficulty equals field_5801.
        if (level.method_8407() == class_1267.field_5801) return false;
        // natural spawns are rare, only on siphoned land, and spaced apart from other Scouts
        if (reason == class_3730.field_16459 || reason == class_3730.field_16472) {
            MelrovexConfig c = MelrovexConfig.get();
            // A 1-in-N roll. Math.max keeps the bound at least 1, so a zero or negative config
            // value means every roll passes.
            if (random.method_43048(Math.max(1, c.scoutSpawnChance)) != 0) return false;
            if (!SiphonBiomes.isSiphoned(level, pos)) return false;
            // Any Scout inside a box grown by patrolSpacing around the block blocks the spawn.
            if (!level.method_18467(VesperineScout.class,
                    new class_238(pos).method_1014(c.patrolSpacing)).isEmpty()) return false;
        }
        return class_1588.method_20636(type, level, reason, pos, random);
    }

    @Override
    public boolean method_5979(class_1936 level, class_3730 reason) {
        // Accepts every position, leaving placement to the static rule.
        return true; // placement is decided by checkScoutSpawnRules
    }

    @Override
    public float method_6144(class_2338 pos, class_4538 level) {
        // Every position scores the same, so none is preferred.
        return 0.0f;
    }

    @Override
    public class_1315 method_5943(class_5425 level,
                                  class_1266 difficulty, class_3730 reason,
                                  @Nullable class_1315 data) {
        // Keeps an id set earlier through joinPatrol or NBT.
        if (this.patrolId == null) this.patrolId = UUID.randomUUID();
        // Only the field_16459 reason adds companions. The Companion check stops companions from
        // adding companions of their own.
        if (reason == class_3730.field_16459 && !(data instanceof PatrolSpawner.Companion)) {
            // a naturally spawned Scout brings its patrol companions
            PatrolSpawner.addCompanions(level, this, this.field_5974);
        }
        return super.method_5943(level, difficulty, reason, data);
    }

    // ================= nbt =================

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        // A null id is not written, and reading only sets it when the key exists.
        if (patrolId != null) tag.method_25927("Patrol", patrolId);
        tag.method_10556("RecoverUsed", recoverUsed);
        tag.method_10556("LastLight", isLastLight());
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        if (tag.method_25928("Patrol")) patrolId = tag.method_25926("Patrol");
        // Missing keys read back as false.
        recoverUsed = tag.method_10577("RecoverUsed");
        this.field_6011.method_12778(LAST_LIGHT, tag.method_10577("LastLight"));
    }

    // ================= animation =================

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Blends over 4 ticks. A staged MOVE animation outranks recovery, which outranks walking
        // or idling.
        controllers.add(new AnimationController<>(this, "main", 4, state -> {
            RawAnimation staged = switch (move()) {
                case MOVE_IAIDO_READY -> IAIDO_READY;
                case MOVE_IAIDO_DRAW -> IAIDO_DRAW;
                case MOVE_LEAP_CROUCH -> LEAP_CROUCH;
                case MOVE_LEAP_AIR -> LEAP_AIR;
                case MOVE_RAY_CHARGE -> RAY_CHARGE;
                case MOVE_RAY_FIRE -> RAY_FIRE;
                case MOVE_CONVERGE -> CONVERGE;
                case MOVE_STAGGER -> STAGGER;
                default -> null;
            };
            if (staged != null) return state.setAndContinue(staged);
            if (isRecovering()) return state.setAndContinue(RECOVER);
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }).setAnimationSpeedHandler(scout ->
                scout.method_37908().method_8510() < scout.hitStopUntil ? 0.0 : 1.0));
        // Plays CHARGE only while the charging flag is set, and otherwise stops.
        controllers.add(new AnimationController<>(this, "lamp", 3,
                state -> isCharging() ? state.setAndContinue(CHARGE) : PlayState.STOP));
        // Its state handler always stops, so it only plays the four named animations when
        // triggered. The 0-tick transition starts them at once, and hit-stop freezes them too.
        controllers.add(new AnimationController<>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK)
                .triggerableAnim("fold", FOLD)
                .triggerableAnim("leap_slam", LEAP_SLAM)
                .triggerableAnim("converge_release", CONVERGE_RELEASE)
                .setAnimationSpeedHandler(scout ->
                        scout.method_37908().method_8510() < scout.hitStopUntil ? 0.0 : 1.0));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
