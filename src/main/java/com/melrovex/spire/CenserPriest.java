package com.melrovex.spire;

import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.mob.VesperineScout;
import com.melrovex.registry.ModParticles;
import com.melrovex.registry.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1347;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_8103;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Censer-Priest: a support mob with three moves of its own — a thurible
 * swing, a ward cast onto a wounded ally, and a kneeling chant that heals
 * nearby allies — plus a group waltz run by {@link ChoralWaltz}.
 *
 * On death the priest shatters into glass particles. {@link #stagger(int)}
 * is public so other entities can interrupt it.
 */
public class CenserPriest extends class_1588 implements GeoEntity {

    public static final int MOVE_NONE = 0;
    public static final int MOVE_SWING = 1;
    public static final int MOVE_WARD = 2;
    public static final int MOVE_STAGGER = 3;
    public static final int MOVE_CHANT = 4;
    public static final int MOVE_WALTZ = 5;
    /** Set by {@link #waltzFinale()} while dancing in a waltz. */
    public static final int MOVE_WALTZ_FINALE = 6;

    // Move timings in ticks.
    static final int SWING_WINDUP = 12;   // wind-up
    static final int SWING_HOLD = 6;      // apex hold
    static final int SWING_RELEASE = 4;   // sweep; starts at t=18, hits at t=19
    static final int SWING_RECOVER = 14;  // recovery; move ends at t=36
    static final int WARD_CALL = 10;      // chant before the ward is sent
    static final int WARD_FLIGHT = 8;     // flight; ward raised at t=18
    static final int WARD_TICKS = 20;
    static final int CHANT_KNEEL = 10;    // kneel before the first pulse
    static final int CHANT_RISE = 10;     // rise after the chant ends

    /**
     * Synced data entry, so the client-side animation controllers read the same move() the server
     * sets in startMove, endMove and waltzFinale.
     */
    private static final class_2940<Integer> MOVE =
            class_2945.method_12791(CenserPriest.class, class_2943.field_13327);

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("death");
    private static final RawAnimation SWING = RawAnimation.begin().thenPlay("swing");
    private static final RawAnimation WARD = RawAnimation.begin().thenPlay("ward");
    private static final RawAnimation STAGGER = RawAnimation.begin().thenPlay("stagger");
    private static final RawAnimation CHANT = RawAnimation.begin().thenPlay("chant_in").thenLoop("chant");
    private static final RawAnimation CHANT_OUT = RawAnimation.begin().thenPlay("chant_out");
    private static final RawAnimation WALTZ_LOOP = RawAnimation.begin().thenLoop("waltz");
    private static final RawAnimation WALTZ_FINALE = RawAnimation.begin().thenLoop("waltz_finale");
    private static final RawAnimation WALTZ_LOW = RawAnimation.begin().thenPlay("waltz_low");
    private static final RawAnimation WALTZ_HIGH = RawAnimation.begin().thenPlay("waltz_high");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private int moveTick;
    private int staggerTicks;
    /** Move tick at which the chant's rise began — -1 while still kneeling. */
    private int chantRiseAt = -1;
    private long swingReady;
    private long wardReady;
    private long chantReady;
    private long waltzReady;
    /** Next tick at which to scan for waltz partners. */
    private long waltzCheck;
    /** Tick partners were first found while not everyone was ready — after
     *  40 ticks the waltz starts with whoever is available. -1 when idle. */
    private long waltzWaitFrom = -1L;
    /** Tick the current fight began (-1 while not engaged) — the waltz's
     *  opening delay keys off it. */
    private long engagedAt = -1L;
    private class_1309 wardAlly;
    /** The waltz this priest is dancing in — null otherwise. */
    private ChoralWaltz waltz;

    public CenserPriest(class_1299<? extends CenserPriest> type, class_1937 level) {
        super(type, level);
        this.field_6194 = 12;
    }

    public static class_5132.class_5133 createAttributes() {
        MelrovexConfig c = MelrovexConfig.get();
        return class_1588.method_26918()
                .method_26868(class_5134.field_23716,
                        c.priestHealth * c.melrovexMobHealthMultiplier)
                .method_26868(class_5134.field_23721,
                        c.priestSwingDamage * c.melrovexMobDamageMultiplier)
                .method_26868(class_5134.field_23724, c.priestArmor)
                .method_26868(class_5134.field_23719, c.priestSpeed)
                .method_26868(class_5134.field_23717, 24.0)
                .method_26868(class_5134.field_23718, 0.4);
    }

    /** Entities the priest treats as allies: never targeted or hit. */
    public static boolean ally(class_1297 e) {
        return e instanceof CenserPriest || e instanceof HaloSentinel
                || e instanceof BellWarden || e instanceof VesperineScout;
    }

    public int move() {
        return this.field_6011.method_12789(MOVE);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(MOVE, MOVE_NONE);
    }

    @Override
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(1, new MoveGoal());
        this.field_6201.method_6277(2, new CloseInGoal());
        this.field_6201.method_6277(5, new class_1394(this, 0.7));
        this.field_6201.method_6277(6, new class_1361(this, class_1657.class, 10.0f));
        this.field_6201.method_6277(7, new class_1376(this));
        this.field_6185.method_6277(1, new class_1399(this, CenserPriest.class, HaloSentinel.class,
                VesperineScout.class).method_6318());
        this.field_6185.method_6277(2, new class_1400<>(this, class_1657.class, true));
    }

    @Override
    public boolean method_18395(class_1309 target) {
        return !ally(target) && super.method_18395(target);
    }

    private void startMove(int move) {
        this.field_6011.method_12778(MOVE, move);
        this.moveTick = 0;
        this.method_5942().method_6340();
    }

    private void endMove() {
        this.field_6011.method_12778(MOVE, MOVE_NONE);
        this.moveTick = 0;
    }

    /** Interrupts the current move and holds the priest in a flinch for the
     *  given ticks. Ignored while dancing in a waltz. */
    public void stagger(int ticks) {
        if (!(this.method_37908() instanceof class_3218 level)) return;
        if (!this.method_5805() || this.waltz != null) return;
        // Must run before startMove: startMove resets the move and moveTick, and cancelWard reads
        // both to decide whether a ward is in flight.
        cancelWard(level);
        startMove(MOVE_STAGGER);
        this.staggerTicks = ticks;
        triggerAnim("action", "stagger");
    }

    @Override
    public void method_6007() {
        super.method_6007();
        if (!(this.method_37908() instanceof class_3218 level)) return;
        if (!this.method_5805()) return;

        switch (move()) {
            case MOVE_SWING -> swingTick(level);
            case MOVE_WARD -> wardTick(level);
            case MOVE_STAGGER -> {
                // A stagger of 0 or 1 ticks ends on its first tick.
                moveTick++;
                if (moveTick >= staggerTicks) endMove();
            }
            case MOVE_CHANT -> chantTick(level);
            default -> { }
        }
    }

    /** A point relative to this mob (side = to the right, up, back =
     *  behind), rotated by the body's facing. */
    private class_243 local(double side, double up, double back) {
        // Degrees to radians. At yaw 0 forward is +Z and right is -X; a negative back puts the
        // point in front.
        float yaw = this.field_6283 * 0.017453292F;
        class_243 f = new class_243(-class_3532.method_15374(yaw), 0, class_3532.method_15362(yaw));
        class_243 right = new class_243(-class_3532.method_15362(yaw), 0, -class_3532.method_15374(yaw));
        return this.method_19538().method_1019(right.method_1021(side))
                .method_1031(0, up, 0)
                .method_1020(f.method_1021(back));
    }

    // ------------------------------------------------------------------
    // Move 1: Swing — wind-up, a cone sweep, one hit.
    // ------------------------------------------------------------------

    private void swingTick(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        // t is the value before the increment, so the first tick after startMove sees t = 0.
        int t = this.moveTick++;

        class_1309 target = this.method_5968();
        this.method_5942().method_6340();
        if (t < SWING_WINDUP + SWING_HOLD && target != null) {
            this.method_5988().method_6226(target, 30.0f, 30.0f);
        }
        // The body follows the head only until the release, so the sweep keeps its direction.
        if (t < SWING_WINDUP + SWING_HOLD) {
            // Locking body to head only until t = 18 fixes the sweep and the hit cone to the
            // facing held at the apex.
            this.field_6283 = this.field_6241;
        }

        if (t == 0) {
            triggerAnim("action", "swing");
            this.method_5783(ModSounds.PRIEST_WINDUP, 1f, 1f);
        }
        if (t < SWING_WINDUP) {
            // Sparks rising toward the thurible as it's pulled back.
            if (t % 2 == 0) {
                // The point climbs with t: t = 0 gives (0.6, 1.1, 0.4), t = 10 gives (0.9, 1.7,
                // 0.7).
                class_243 at = local(0.6 + t * 0.03, 1.1 + t * 0.06, 0.4 + t * 0.03);
                level.method_14199(ModParticles.CHOIR_SPARK, at.field_1352, at.field_1351, at.field_1350,
                        2, 0.12, 0.12, 0.12, 0.01);
            }
        }
        if (t == SWING_WINDUP) {
            this.method_5783(ModSounds.PRIEST_HOLD, 1f, 1f);
        }
        if (t >= SWING_WINDUP && t < SWING_WINDUP + SWING_HOLD) {
            // The thurible glows at the apex.
            class_243 at = local(0.5, 2.1, 0.75);
            level.method_14199(ModParticles.CHOIR_SPARK, at.field_1352, at.field_1351, at.field_1350,
                    4, 0.18, 0.18, 0.18, 0.03);
            level.method_14199(ModParticles.CHOIR_MOTE, at.field_1352, at.field_1351, at.field_1350,
                    1, 0.1, 0.1, 0.1, 0.01);
        }
        // r0 = 12 + 6 = 18. The sweep covers t = 18..21, the hit lands at t = 19 and the move ends
        // at t = 18 + 4 + 14 = 36.
        int r0 = SWING_WINDUP + SWING_HOLD;
        if (t >= r0 && t < r0 + SWING_RELEASE) {
            // The sweep: a 220° arc of sparks across the body's front.
            if (t == r0) method_5783(ModSounds.PRIEST_SWEEP, 1f, 1f);
            float yaw = this.field_6283 * 0.017453292F;
            class_243 f = new class_243(-class_3532.method_15374(yaw), 0, class_3532.method_15362(yaw));
            for (int k = 0; k < 10; k++) {
                // For t = 18, k = 0, s = 0; for t = 21, k = 9, s = (3 + 0.9) / 4 = 0.975, so the
                // arc runs from -110° to about 104.5°.
                double s = ((t - r0) + k / 10.0) / SWING_RELEASE; // 0..1 across the sweep
                double a = Math.toRadians(-110 + 220 * s);
                // Rotates the facing vector f by angle a about the vertical axis, giving a point
                // 2.2 blocks out on the arc.
                class_243 dir = new class_243(
                        f.field_1352 * Math.cos(a) + f.field_1350 * Math.sin(a), 0,
                        -f.field_1352 * Math.sin(a) + f.field_1350 * Math.cos(a));
                class_243 p = this.method_19538().method_1019(dir.method_1021(2.2)).method_1031(0, 1.0, 0);
                level.method_14199(ModParticles.CHOIR_SPARK, p.field_1352, p.field_1351, p.field_1350,
                        1, 0.05, 0.05, 0.05, 0.0);
            }
            if (t == r0 + 1) swingHit(level, c);
        }
        if (t >= r0 + SWING_RELEASE + SWING_RECOVER) {
            endMove();
            // The cooldown counts from the end of the recovery, not from the start of the move.
            this.swingReady = level.method_8510() + c.priestSwingCooldown;
        }
    }

    private void swingHit(class_3218 level, MelrovexConfig c) {
        float yaw = this.field_6283 * 0.017453292F;
        class_243 f = new class_243(-class_3532.method_15374(yaw), 0, class_3532.method_15362(yaw));
        boolean hitAny = false;
        for (class_1309 e : level.method_8390(class_1309.class,
                this.method_5829().method_1009(c.priestSwingReach, 1.5, c.priestSwingReach),
                e -> e != this && e.method_5805() && !ally(e))) {
            class_243 to = e.method_19538().method_1020(this.method_19538());
            class_243 flat = new class_243(to.field_1352, 0, to.field_1350);
            // Reach plus half the target's width, inside a 230° cone in front.
            if (flat.method_1033() > c.priestSwingReach + e.method_17681() / 2.0f) continue;
            // cos 115° ≈ -0.42, so anything within 115° either side of facing is hit. A target
            // within 0.1 blocks horizontally is never filtered, since its direction cannot be
            // normalised.
            if (flat.method_1027() > 0.01
                    && flat.method_1029().method_1026(f) < Math.cos(Math.toRadians(115))) {
                continue;
            }
            // Players for whom either check holds are skipped entirely: no damage, knockback or
            // particles.
            if (e instanceof class_1657 p && (p.method_7337() || p.method_7325())) continue;
            // Knockback, particles and the hit sound follow only a hit the damage call accepts.
            if (e.method_5643(method_48923().method_48812(this), (float) this.method_45325(class_5134.field_23721))) {
                hitAny = true;
                // Falls back to facing when the target sits on the priest's centre, avoiding a
                // zero-length direction.
                class_243 push = flat.method_1027() > 0.01 ? flat.method_1029() : f;
                // Negated to give the priest-minus-target direction, the same one an ordinary
                // melee hit passes, so the target is thrown away from the priest.
                e.method_6005(c.priestSwingKnockback, -push.field_1352, -push.field_1350);
                e.field_6037 = true;
                class_243 at = e.method_19538().method_1031(0, e.method_17682() * 0.6, 0);
                level.method_14199(ModParticles.CHOIR_GLASS, at.field_1352, at.field_1351, at.field_1350,
                        14, 0.3, 0.3, 0.3, 0.12);
                level.method_14199(ModParticles.CHOIR_SPARK, at.field_1352, at.field_1351, at.field_1350,
                        10, 0.25, 0.25, 0.25, 0.1);
                Fx.send(level, at, 13, at.field_1352, at.field_1351, at.field_1350, 0.5);
            }
        }
        if (hitAny) this.method_5783(ModSounds.PRIEST_HIT, 1f, 1f);
    }

    // ------------------------------------------------------------------
    // Move 2: Ward Call — chant a beat, then the ward falls on the ally.
    // ------------------------------------------------------------------

    /** The unwarded, fighting ally in range and sight with the lowest health fraction. */
    private class_1309 findWardAlly(class_3218 level) {
        double range = MelrovexConfig.get().priestWardRange;
        class_1309 best = null;
        float bestHealth = Float.MAX_VALUE;
        for (class_1308 m : level.method_8390(class_1308.class,
                this.method_5829().method_1014(range),
                m -> m != this && m.method_5805() && ally(m) && m.method_5968() != null)) {
            if (Ward.has(m)) continue;
            // The box is a cube; this turns it into a sphere of the ward range.
            if (this.method_5739(m) > range) continue;
            if (!this.method_6057(m)) continue;
            // Compares fractions, so a large ally at 50% outranks a small one at 60%. On equal
            // fractions the first one found is kept.
            float health = m.method_6032() / m.method_6063();
            if (health < bestHealth) {
                bestHealth = health;
                best = m;
            }
        }
        return best;
    }

    private void wardTick(class_3218 level) {
        int t = this.moveTick++;
        class_1309 ally = this.wardAlly;
        this.method_5942().method_6340();
        // cancelWard runs before endMove for the same reason: once the move is MOVE_NONE it can no
        // longer recall the ward effect.
        if (ally == null || !ally.method_5805()) {
            cancelWard(level);
            endMove();
            return;
        }
        this.method_5988().method_6226(ally, 30.0f, 30.0f);
        this.field_6283 = this.field_6241; // wards in place
        if (t == 0) {
            triggerAnim("action", "ward");
            this.method_5783(ModSounds.PRIEST_WARD, 1f, 1f);
        }
        if (t < WARD_CALL) {
            // The chant: sparks circling above the priest.
            double a = (t / (double) WARD_CALL) * Math.PI * 2;
            // The angle completes one full circle over the 10-tick call.
            class_243 at = local(0.45 + Math.sin(a) * 0.2, 2.75 + Math.cos(a) * 0.35, 0);
            level.method_14199(ModParticles.CHOIR_SPARK, at.field_1352, at.field_1351, at.field_1350,
                    2, 0.06, 0.06, 0.06, 0.01);
            if (t % 3 == 0) {
                level.method_14199(ModParticles.CHOIR_MOTE, at.field_1352, at.field_1351, at.field_1350,
                        1, 0.1, 0.1, 0.1, 0.01);
            }
        }
        if (t == WARD_CALL) {
            // The ward's flight from the priest to the ally.
            class_243 from = local(0.45, 2.75, 0);
            Fx.send(level, from, 47, ally.method_5628(),
                    new double[]{8.0, MelrovexConfig.get().priestWardDuration, from.field_1352, from.field_1351,
                            from.field_1350, MelrovexConfig.get().priestWardHits});
        }
        if (t == WARD_CALL + WARD_FLIGHT) {
            Ward.raise(level, ally);
            // Clearing the ally here is what stops cancelWard or a death from calling back a ward
            // that has already been raised.
            this.wardAlly = null;
        }
        // The move ends at t = 20, two ticks after the ward is raised.
        if (t >= WARD_TICKS) endMove();
    }

    /** Living allies (not this priest) in chant range whose health is below
     *  the given fraction of their maximum. */
    private List<class_1308> chantAllies(class_3218 level, double hurtBelow) {
        double range = MelrovexConfig.get().priestChantRange;
        return level.method_8390(class_1308.class,
                this.method_5829().method_1009(range, 3, range),
                m -> m != this && m.method_5805() && ally(m)
                        && this.method_5739(m) <= range
                        && m.method_6032() < m.method_6063() * hurtBelow);
    }

    // ------------------------------------------------------------------
    // Move 4: Choral Chant — kneel, then pulse healing beats.
    // ------------------------------------------------------------------

    private void chantTick(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        int t = this.moveTick++;
        this.method_5942().method_6340();
        if (t == 0) {
            triggerAnim("action", "chant");
            this.method_5783(ModSounds.PRIEST_CHANT, 1.2f, 1f);
            // chantRiseAt is a field that outlives the move, so it is reset here or a second chant
            // would start already rising.
            this.chantRiseAt = -1;
        }
        if (this.chantRiseAt >= 0) {
            // Rising: the move ends CHANT_RISE ticks after the rise began.
            if (t >= this.chantRiseAt + CHANT_RISE) {
                endMove();
                this.chantReady = level.method_8510() + c.priestChantCooldown;
            }
            return;
        }
        // Motes in front of the kneeling priest.
        if (t >= CHANT_KNEEL && t % 4 == 0) {
            class_243 at = local(0, 0.3, -0.65);
            level.method_14199(ModParticles.CHOIR_MOTE, at.field_1352, at.field_1351, at.field_1350,
                    1, 0.15, 0.05, 0.15, 0.01);
        }
        // Pulses fall at t = 10, 10 + P, 10 + 2P, …; with P = 20 that is 10, 30, 50.
        // priestChantPulse must be positive or the modulo throws.
        if (t >= CHANT_KNEEL && (t - CHANT_KNEEL) % c.priestChantPulse == 0) {
            // A healing pulse every priestChantPulse ticks.
            Fx.send(level, this.method_19538(), 50, this.method_23317(),
                    this.method_23318() + 0.05, this.method_23321(), c.priestChantRange, 16.0);
            this.method_5783(ModSounds.CHANT_PULSE, 1f, 1f);
            // Heal every hurt ally; rise once none is left hurt or the chant ran too long.
            boolean anyHurt = false;
            // Heals every ally below full health, while the chant only starts
            // (priestChantStartHealth) when someone is below the configured fraction.
            for (class_1308 m : chantAllies(level, 1.0)) {
                m.method_6025((float) c.priestChantHeal);
                level.method_14199(ModParticles.CHOIR_MOTE,
                        m.method_23317(), m.method_23318() + m.method_17682() * 0.5, m.method_23321(),
                        6, m.method_17681() * 0.4, m.method_17682() * 0.3, m.method_17681() * 0.4, 0.02);
                anyHurt |= m.method_6032() < m.method_6063();
            }
            // priestChantMaxTicks is checked only on pulse ticks, so the chant can run up to one
            // pulse past it.
            if (!anyHurt || t >= c.priestChantMaxTicks) rise();
        }
    }

    /** Ends the chant: starts the rise and its animation. */
    private void rise() {
        // moveTick was already incremented, so a rise on the pulse at t = 30 sets 31 and the move
        // ends at t = 41.
        this.chantRiseAt = this.moveTick;
        triggerAnim("action", "chant_out");
    }

    // ------------------------------------------------------------------
    // Move: Waltz — see ChoralWaltz.
    // ------------------------------------------------------------------

    /** Called by the waltz when this priest joins it: drops any pending ward
     *  and enters the waltz move. */
    void joinWaltz(ChoralWaltz w) {
        // A partner may still be in MOVE_WARD (waltzPartners accepts it), so its ward is dropped
        // before startMove overwrites the move.
        if (this.method_37908() instanceof class_3218 level) cancelWard(level);
        this.waltz = w;
        startMove(MOVE_WALTZ);
    }

    /** Called when this priest leaves the waltz; starts the waltz cooldown
     *  if it is still alive. */
    void leaveWaltz() {
        this.waltz = null;
        if (!this.method_5805()) return;
        endMove();
        this.waltzReady = this.method_37908().method_8510() + MelrovexConfig.get().priestWaltzCooldown;
    }

    /** Snaps the priest to a point, facing the centre, with velocity zeroed. */
    void waltzPlace(class_243 at, class_243 centre) {
        this.method_5942().method_6340();
        this.method_5814(at.field_1352, at.field_1351, at.field_1350);
        this.method_18799(class_243.field_1353);
        // Inverse of the forward vector (-sin yaw, cos yaw) used in local(), so the priest faces
        // the centre. Head and body yaw are set too, so no turn is seen.
        float yaw = (float) Math.toDegrees(Math.atan2(
                -(centre.field_1352 - at.field_1352), centre.field_1350 - at.field_1350));
        this.method_36456(yaw);
        this.field_6241 = yaw;
        this.field_6283 = yaw;
    }

    /** Plays the low or high waltz arc on the action controller. */
    void waltzArc(boolean low) {
        triggerAnim("action", low ? "waltz_low" : "waltz_high");
    }

    /** Switches to the waltz finale animation. */
    void waltzFinale() {
        // Changes only the synced move; moveTick is left as it was and the priest stays in the
        // waltz.
        this.field_6011.method_12778(MOVE, MOVE_WALTZ_FINALE);
    }

    /** Nearby free priests fighting the same target, off waltz cooldown and
     *  engaged long enough, nearest first. */
    private List<CenserPriest> waltzPartners(class_3218 level, class_1309 target, long now) {
        int opening = MelrovexConfig.get().priestWaltzOpening;
        // Candidates must be idle or warding and must have their own engagedAt set, which only
        // CloseInGoal sets, so a priest not yet chasing is never pulled in.
        List<CenserPriest> out = new ArrayList<>(level.method_8390(CenserPriest.class,
                this.method_5829().method_1014(14),
                p -> p != this && p.method_5805()
                        && (p.move() == MOVE_NONE || p.move() == MOVE_WARD) && p.waltz == null
                        && p.method_5968() == target && now >= p.waltzReady
                        && p.engagedAt >= 0 && now - p.engagedAt >= opening));
        out.sort(Comparator.comparingDouble(this::method_5858));
        return out;
    }

    /** While the waltz shields, non-bypassing damage is scaled down. A hit
     *  from an attacker while kneeling in the chant breaks it. */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Sources carrying the checked damage tag skip the scaling and take full damage.
        if (this.waltz != null && this.waltz.shielding()
                && !source.method_48789(class_8103.field_42242)) {
            amount *= (float) MelrovexConfig.get().priestWaltzShield;
        }
        boolean hurt = super.method_5643(source, amount);
        // The chant only breaks while still kneeling (chantRiseAt < 0), only when the source names
        // an entity, and only if the hit landed. Shield scaling above applies first, so a reduced
        // hit still counts.
        if (hurt && this.method_5805() && move() == MOVE_CHANT && chantRiseAt < 0
                && source.method_5529() != null && this.method_37908() instanceof class_3218 level) {
            class_243 halo = local(0, 1.95, 0.3);
            level.method_14199(ModParticles.CHOIR_GLASS, halo.field_1352, halo.field_1351, halo.field_1350,
                    16, 0.3, 0.3, 0.3, 0.1);
            level.method_14199(ModParticles.CHOIR_SPARK, halo.field_1352, halo.field_1351, halo.field_1350,
                    10, 0.3, 0.3, 0.3, 0.08);
            this.method_5783(ModSounds.CHANT_BREAK, 1.2f, 1f);
            // The stagger replaces MOVE_CHANT, so chantTick never reaches its own cooldown line;
            // the cooldown is set here instead.
            this.chantReady = level.method_8510() + MelrovexConfig.get().priestChantCooldown;
            stagger(MelrovexConfig.get().priestChantBreakStagger);
        }
        return hurt;
    }

    private void cancelWard(class_3218 level) {
        // Only a ward already sent needs its effect called back.
        if (move() == MOVE_WARD && this.wardAlly != null && this.moveTick > WARD_CALL) {
            Fx.send(level, this.wardAlly.method_19538(), 49,
                    this.wardAlly.method_5628(), new double[]{0.0});
        }
        this.wardAlly = null;
    }

    // ------------------------------------------------------------------
    // Brain
    // ------------------------------------------------------------------

    /** Holds the priest still while any move runs. */
    private class MoveGoal extends class_1352 {
        /**
         * Holds all three control flags so the chase and lower goals cannot run during a move; it
         * stops once move() returns to MOVE_NONE.
         */
        MoveGoal() {
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405,
                    class_1352.class_4134.field_18406, class_1352.class_4134.field_18407));
        }

        @Override
        public boolean method_6264() {
            return move() != MOVE_NONE;
        }

        @Override
        public void method_6268() {
            CenserPriest.this.method_5942().method_6340();
        }
    }

    /** Chases the target and picks the next move. */
    private class CloseInGoal extends class_1352 {
        CloseInGoal() {
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            class_1309 t = CenserPriest.this.method_5968();
            // engagedAt resets as soon as the target is lost or dead, so the opening delay
            // restarts with each new fight.
            if (t == null || !t.method_5805()) CenserPriest.this.engagedAt = -1L;
            return t != null && t.method_5805() && move() == MOVE_NONE;
        }

        @Override
        public void method_6270() {
            if (CenserPriest.this.method_5968() == null) CenserPriest.this.engagedAt = -1L;
        }

        @Override
        public void method_6268() {
            class_1309 t = CenserPriest.this.method_5968();
            if (t == null) return;
            CenserPriest.this.method_5988().method_6226(t, 30.0f, 30.0f);
            double d = CenserPriest.this.method_5739(t);
            MelrovexConfig c = MelrovexConfig.get();
            long now = CenserPriest.this.method_37908().method_8510();
            // Set on the first tick of chasing, not when the target was acquired.
            if (CenserPriest.this.engagedAt < 0) CenserPriest.this.engagedAt = now;

            // The waltz comes first: in range, off cooldown, past the
            // opening delay, and with at least one partner.
            if (now >= CenserPriest.this.waltzReady && now >= CenserPriest.this.waltzCheck
                    && now - CenserPriest.this.engagedAt >= c.priestWaltzOpening
                    && d <= c.priestWaltzRange && t.method_24828()
                    && CenserPriest.this.method_37908() instanceof class_3218 level) {
                List<CenserPriest> partners = CenserPriest.this.waltzPartners(level, t, now);
                // How many priests could join at all, so the wait asks for
                // no more partners than exist.
                int inFight = level.method_8390(CenserPriest.class,
                        CenserPriest.this.method_5829().method_1014(14),
                        p -> p != CenserPriest.this && p.method_5805() && p.waltz == null
                                && p.method_5968() == t && now >= p.waltzReady).size();
                // inFight ignores move and opening delay. With inFight = 1, one partner counts as
                // everyone; with inFight = 5 and one free partner, the priest waits up to 40
                // ticks.
                boolean everyone = partners.size() >= Math.min(2, inFight);
                if (partners.isEmpty()) {
                    CenserPriest.this.waltzWaitFrom = -1L;
                } else if (CenserPriest.this.waltzWaitFrom < 0) {
                    CenserPriest.this.waltzWaitFrom = now;
                }
                // Rescan every 4 ticks while partners are near, else every 20;
                // start after 40 ticks of waiting even without everyone.
                CenserPriest.this.waltzCheck = now + (partners.isEmpty() ? 20 : 4);
                if (!partners.isEmpty()
                        && (everyone || now - CenserPriest.this.waltzWaitFrom >= 40)) {
                    CenserPriest.this.waltzWaitFrom = -1L;
                    // This priest plus the nearest two partners.
                    List<CenserPriest> ring = new ArrayList<>();
                    ring.add(CenserPriest.this);
                    // The ring is this priest plus at most two partners, so a waltz never holds
                    // more than three.
                    ring.addAll(partners.subList(0, Math.min(2, partners.size())));
                    ChoralWaltz.start(level, t, ring);
                    return;
                }
            }

            // Starts 0.4 inside reach; the hit is measured again at t = 19 with reach plus half
            // the target's width.
            if (d <= c.priestSwingReach - 0.4 && now >= CenserPriest.this.swingReady
                    && CenserPriest.this.method_6057(t)) {
                CenserPriest.this.startMove(MOVE_SWING);
                return;
            }
            if (now >= CenserPriest.this.chantReady
                    && d >= c.priestChantMinFoeDistance
                    && CenserPriest.this.method_37908() instanceof class_3218 level) {
                boolean need = !CenserPriest.this.chantAllies(level, c.priestChantStartHealth).isEmpty();
                // Without a hurt ally the check retries in 20 ticks instead of paying the full
                // cooldown.
                CenserPriest.this.chantReady = now + (need ? c.priestChantCooldown : 20);
                if (need) {
                    CenserPriest.this.startMove(MOVE_CHANT);
                    return;
                }
            }
            if (now >= CenserPriest.this.wardReady && CenserPriest.this.method_37908() instanceof class_3218 level) {
                class_1309 ally = CenserPriest.this.findWardAlly(level);
                // Same retry rule as the chant: 20 ticks when no ally qualifies.
                CenserPriest.this.wardReady = now + (ally != null ? c.priestWardCooldown : 20);
                if (ally != null) {
                    CenserPriest.this.wardAlly = ally;
                    CenserPriest.this.startMove(MOVE_WARD);
                    return;
                }
            }
            if (d > 2.4) {
                // Close in.
                CenserPriest.this.method_5942().method_6335(t, 1.0);
            } else {
                // Close enough but no move is ready — stand still.
                CenserPriest.this.method_5942().method_6340();
            }
        }
    }

    // ------------------------------------------------------------------

    @Override
    protected class_3414 method_5994() {
        return ModSounds.PRIEST_AMBIENT;
    }

    @Override
    protected class_3414 method_6011(class_1282 source) {
        return ModSounds.PRIEST_HURT;
    }

    @Override
    protected class_3414 method_6002() {
        return ModSounds.PRIEST_DEATH;
    }

    @Override
    public void method_6078(class_1282 source) {
        // Call back a ward still in flight, whatever killed the priest.
        if (this.method_37908() instanceof class_3218 level) cancelWard(level);
        super.method_6078(source);
    }

    @Override
    protected void method_6108() {
        super.method_6108();
        // The glass shatter near the end of the death animation.
        if (this.field_6213 == 19 && this.method_37908() instanceof class_3218 level) {
            // Runs after super, so it reads the already advanced death counter and fires on
            // exactly one tick.
            class_243 at = this.method_19538().method_1031(0, 1.2, 0);
            level.method_14199(ModParticles.CHOIR_GLASS, at.field_1352, at.field_1351, at.field_1350,
                    30, 0.4, 0.8, 0.4, 0.12);
            level.method_14199(ModParticles.CHOIR_SPARK, at.field_1352, at.field_1351, at.field_1350,
                    20, 0.4, 0.8, 0.4, 0.08);
            level.method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
                    ModSounds.PRIEST_SHATTER, class_3419.field_15251, 1f, 1f);
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Death outranks the waltz loops, which outrank walk and idle. The "action" controller
        // always returns STOP, so only triggered one-shots play on it.
        controllers.add(new AnimationController<>(this, "main", 5, state -> {
            if (this.method_29504()) return state.setAndContinue(DEATH);
            if (move() == MOVE_WALTZ) return state.setAndContinue(WALTZ_LOOP);
            if (move() == MOVE_WALTZ_FINALE) return state.setAndContinue(WALTZ_FINALE);
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        // Triggered one-shot animations.
        controllers.add(new AnimationController<>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("swing", SWING)
                .triggerableAnim("ward", WARD)
                .triggerableAnim("stagger", STAGGER)
                .triggerableAnim("chant", CHANT)
                .triggerableAnim("chant_out", CHANT_OUT)
                .triggerableAnim("waltz_low", WALTZ_LOW)
                .triggerableAnim("waltz_high", WALTZ_HIGH));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public class_238 method_5830() {
        // Render bounds padded well beyond the hitbox.
        return this.method_5829().method_1009(2.5, 1.5, 2.5);
    }
}
