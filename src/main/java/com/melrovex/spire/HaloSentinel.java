package com.melrovex.spire;

import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.light.BeamLight;
import com.melrovex.light.BellstoneBlock;
import com.melrovex.light.LightNetwork;
import com.melrovex.light.MirrorBlock;
import com.melrovex.mob.VesperineScout;
import com.melrovex.registry.ModDamageTypes;
import com.melrovex.registry.ModParticles;
import com.melrovex.registry.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1331;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1407;
import net.minecraft.class_1408;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A hovering Spire sentinel. Its moves are a lance beam that reflects off mirrors, a
 * ground sweep, a thrown halo that flies out and back, an overhead slam, and a juggle
 * shared with nearby sentinels. The synced MOVE id drives the animation triggers.
 */
public class HaloSentinel extends class_1588 implements GeoEntity {
    public static final int MOVE_NONE = 0;
    public static final int MOVE_LANCE = 1;
    public static final int MOVE_SWEEP = 2;
    public static final int MOVE_TOSS = 3;
    /** Toss timings, in ticks: wind-up, out leg, back leg, catch. */
    static final int TOSS_WIND = 10, TOSS_OUT = 14, TOSS_BACK = 14, TOSS_CATCH = 6;

    /** Slam: rise to hang over the target → hold → drop → wedged in the floor → recover. */
    public static final int MOVE_SLAM = 4;
    public static final int MOVE_JUGGLE = 5;
    static final int SLAM_RISE = 14, SLAM_HOLD = 8, SLAM_DROP = 3;
    static final int SLAM_WEDGED = 20, SLAM_RECOVER = 7;

    /** Set while the halo frame is thrown away from the body. Synced for the renderer. */
    private static final class_2940<Boolean> FRAME_OUT =
            class_2945.method_12791(HaloSentinel.class, class_2943.field_13323);

    /** Lance timings, in ticks. */
    static final int LANCE_FOCUS = 14, LANCE_AIM = 8, LANCE_FIRE = 12, LANCE_VENT = 24;
    /** Sweep timings, in ticks. */
    static final int SWEEP_DIP = 12, SWEEP_DRAG = 24, SWEEP_COOL = 16;

    private static final class_2940<Integer> MOVE =
            class_2945.method_12791(HaloSentinel.class, class_2943.field_13327);

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation FLY = RawAnimation.begin().thenLoop("fly");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("death");
    private static final RawAnimation LANCE = RawAnimation.begin().thenPlay("lance");
    private static final RawAnimation SWEEP = RawAnimation.begin().thenPlay("sweep");
    private static final RawAnimation JOLT = RawAnimation.begin().thenPlay("jolt");
    private static final RawAnimation TOSS = RawAnimation.begin().thenPlayAndHold("toss");
    private static final RawAnimation CATCH = RawAnimation.begin().thenPlay("catch");
    private static final RawAnimation SLAM = RawAnimation.begin().thenPlay("slam");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** Ticks spent in the current move. Server-only; the client reads the synced id. */
    private int moveTick;
    /** Game time each move is next allowed. */
    private long lanceReady, sweepReady, tossReady, slamReady;
    /** Game time a juggle may next start; re-armed when a juggle ends. */
    private long juggleReady;
    /** Next game time the juggle partner search runs. */
    private long juggleCheck;
    /** Game time this sentinel engaged its target, or -1 while not engaged. */
    private long engagedAt = -1;
    /** Game time it started waiting for juggle partners, or -1 while not waiting. */
    private long juggleWaitFrom = -1;
    /** The juggle this sentinel is part of, or null. */
    private HaloJuggle juggle;
    /** Slam geometry: start point, hang point (drifts toward the target during the
     *  rise) and the floor height. */
    private class_243 slamFrom = class_243.field_1353,
            slamOver = class_243.field_1353;
    private double slamFloor;
    /** The thrown halo while it is in flight. */
    private ThrownHalo halo;
    /** Move tick of the catch, or -1 until the halo is caught. */
    private int caughtAt = -1;

    // Sweep endpoints, captured at wind-up.
    private class_243 sweepA = class_243.field_1353,
            sweepB = class_243.field_1353;
    /** Entities struck during the current sweep, so each is hit once. */
    private final Set<Integer> sweepHit = new HashSet<>();
    /** The lance path, traced once when the lance locks. */
    private List<class_243> lancePath = List.of();
    /** Entities struck by the current lance, so each is hit once. */
    private final Set<Integer> lanceHit = new HashSet<>();
    /** Slam heights relative to the floor: the hang and the wedged depth. */
    static final double SLAM_HANG = 2.8;
    static final double SLAM_LOW = -0.9;

    public HaloSentinel(class_1299<? extends HaloSentinel> type, class_1937 level) {
        super(type, level);
        // Flight movement with gravity off. hover() supplies its own lift and sink.
        this.field_6207 = new class_1331(this, 10, true);
        this.method_5875(true);
        this.field_6194 = 12;
    }

    public static class_5132.class_5133 createAttributes() {
        MelrovexConfig c = MelrovexConfig.get();
        // Health is the configured value scaled by the global mob health multiplier.
        return class_1588.method_26918()
                .method_26868(class_5134.field_23716, c.sentinelHealth * c.melrovexMobHealthMultiplier)
                .method_26868(class_5134.field_23724, c.sentinelArmor)
                .method_26868(class_5134.field_23720, c.sentinelFlySpeed)
                .method_26868(class_5134.field_23719, 0.25)
                .method_26868(class_5134.field_23717, 28.0)
                .method_26868(class_5134.field_23718, 0.6);
    }

    @Override
    protected class_1408 method_5965(class_1937 level) {
        class_1407 nav = new class_1407(this, level);
        nav.method_6332(false);
        nav.method_6354(true);
        return nav;
    }

    public int move() {
        return this.field_6011.method_12789(MOVE);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(MOVE, MOVE_NONE);
        builder.method_56912(FRAME_OUT, false);
    }

    /** Whether the halo frame is thrown out. */
    public boolean frameOut() {
        return this.field_6011.method_12789(FRAME_OUT);
    }

    @Override
    protected void method_5959() {
        this.field_6201.method_6277(1, new MoveGoal());
        this.field_6201.method_6277(2, new HoverGoal());
        this.field_6201.method_6277(5, new class_1394(this, 0.6));
        this.field_6201.method_6277(6, new class_1361(this, class_1657.class, 12.0F, 0.6F));
        this.field_6201.method_6277(7, new class_1376(this));

        this.field_6185.method_6277(1, new class_1399(this,
                CenserPriest.class, HaloSentinel.class, VesperineScout.class).method_6318());
        this.field_6185.method_6277(2, new class_1400<>(this, class_1657.class, true));
    }

    @Override
    public boolean method_18395(class_1309 target) {
        // Never targets anything CenserPriest counts as an ally.
        return !CenserPriest.ally(target) && super.method_18395(target);
    }

    @Override
    public boolean method_5747(float distance, float multiplier, class_1282 source) {
        // Hovers; takes no fall damage.
        return false;
    }

    @Override
    protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {
        // Hovers; never accumulates a fall.
    }

    private void startMove(int move) {
        this.field_6011.method_12778(MOVE, move);
        this.moveTick = 0;
        // Starting a move drops any path in progress, so the move's own positioning is not fought
        // by navigation.
        this.method_5942().method_6340();
    }

    private void endMove() {
        this.field_6011.method_12778(MOVE, MOVE_NONE);
        this.moveTick = 0;
    }

    class_243 eye() {
        return this.method_19538().method_1031(0, 1.125, 0);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Body yaw is forced to head yaw every tick, so the body turns with the head.
        this.field_6283 = this.field_6241;
    }

    @Override
    public void method_6007() {
        super.method_6007();
        // The moves and hover run only on the server and only while alive. The client follows the
        // synced move id.
        if (!(this.method_37908() instanceof class_3218 level) || !this.method_5805()) {
            return;
        }
        if (move() == MOVE_LANCE) {
            this.lanceTick(level);
        } else if (move() == MOVE_SWEEP) {
            this.sweepTick(level);
        } else if (move() == MOVE_TOSS) {
            this.tossTick(level);
        } else if (move() == MOVE_SLAM) {
            this.slamTick(level);
        } else if (move() != MOVE_JUGGLE) {
            this.hover(level);
        }
    }

    /** No gravity: rise when closer than 0.45 to the ground, and sink gently when idle
     *  and more than a block up. */
    private void hover(class_3218 level) {
        class_3965 down = level.method_17742(new class_3959(
                this.method_19538(), this.method_19538().method_1031(0, -3, 0),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1347, class_3726.method_16194()));
        // A miss within 3 blocks counts as 3 up, which is above both thresholds.
        double above = down.method_17783() == class_239.class_240.field_1333
                ? 3 : this.method_23318() - down.method_17784().field_1351;
        class_243 v = this.method_18798();
        if (above < 0.45) {
            // Keeps any faster climb. Otherwise it rises at least 0.06 per tick.
            this.method_18800(v.field_1352, Math.max(v.field_1351, 0.06), v.field_1350);
        } else if (above > 1.0 && this.method_5968() == null) {
            // Sinks only while there is no target. A faster fall is kept.
            this.method_18800(v.field_1352, Math.min(v.field_1351, -0.03), v.field_1350);
        }
    }

    private void face(class_243 at) {
        class_243 d = at.method_1020(eye());
        // Minecraft yaw convention: 0 faces +Z and 90 faces -X.
        float yaw = (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
        this.method_36456(yaw);
        this.field_6241 = yaw;
        this.field_6283 = yaw;
        this.method_5988().method_6230(at.field_1352, at.field_1351, at.field_1350, 30f, 30f);
    }

    // ---- the lance ---------------------------------------------------------

    private void lanceTick(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        int t = moveTick++;
        class_1309 target = this.method_5968();

        this.method_5942().method_6340();
        this.method_5962().method_6239(method_23317(), method_23318(), method_23321(), 0);
        this.method_18799(this.method_18798().method_1021(0.5));
        class_243 eye = eye();

        if (t == 0) {
            triggerAnim("action", "lance");
            this.method_5783(ModSounds.SENTINEL_FOCUS, 1.2F, 1.0F);
        }

        // Focus: track the target while sparks gather in toward the eye.
        if (t < LANCE_FOCUS) {
            if (target != null) {
                face(target.method_33571());
            }
            for (int k = 0; k < 2; k++) {
                double a = this.field_5974.method_43058() * Math.PI * 2;
                double r = 1.0;
                class_243 side = class_243.method_1030(0, this.method_36454() + 90);
                class_243 p = eye.method_1019(side.method_1021(Math.cos(a) * r))
                        .method_1031(0, Math.sin(a) * r, 0);
                class_243 v = eye.method_1020(p).method_1021(0.12);
                level.method_14199(ModParticles.HALO_SPARK,
                        p.field_1352, p.field_1351, p.field_1350, 0, v.field_1352, v.field_1351, v.field_1350, 1.0);
            }
        }

        if (t == LANCE_FOCUS) {
            // Locked: the path is traced once here and not re-aimed.
            class_243 aim = target != null
                    ? target.method_19538().method_1031(0, target.method_17682() * 0.55, 0)
                    : eye.method_1019(class_243.method_1030(this.method_36455(), this.method_36454()));
            face(aim);
            lancePath = trace(level, eye, aim.method_1020(eye), c.sentinelLanceRange);
            lanceHit.clear();
            // Layout: aim ticks, fire ticks, then x, y, z for each path point. A three-point path
            // gives 2 + 9 = 11 values.
            double[] data = new double[2 + lancePath.size() * 3];
            data[0] = LANCE_AIM;
            data[1] = LANCE_FIRE;
            for (int i = 0; i < lancePath.size(); i++) {
                data[2 + i * 3] = lancePath.get(i).field_1352;
                data[3 + i * 3] = lancePath.get(i).field_1351;
                data[4 + i * 3] = lancePath.get(i).field_1350;
            }
            Fx.send(level, eye, 53, method_5628(), data);
            this.method_5783(ModSounds.SENTINEL_LOCK, 1.2F, 1.0F);
        }

        // Glide the aim onto the first bounce before fire, so a mirror turn plays as a
        // sweep rather than a pop.
        if (t >= LANCE_FOCUS && t < LANCE_FOCUS + LANCE_AIM && lancePath.size() > 1) {
            face(lancePath.get(1));
        }

        // Lance schedule in ticks: focus 0 to 13, lock at 14, glide 14 to 21, fire 22 to 33, vent
        // 34 to 57, and the move ends at 58.
        int f0 = LANCE_FOCUS + LANCE_AIM;
        if (t == f0) {
            this.method_5783(ModSounds.SENTINEL_LANCE, 1.6F, 1.0F);
            // Impact flash where the beam ends.
            class_243 end = lancePath.get(lancePath.size() - 1);
            level.method_14199(ModParticles.CHOIR_SPARK,
                    end.field_1352, end.field_1351, end.field_1350, 16, 0.3, 0.3, 0.3, 0.12);
            level.method_14199(ModParticles.CHOIR_GLASS,
                    end.field_1352, end.field_1351, end.field_1350, 8, 0.2, 0.2, 0.2, 0.1);
            // A beam ending in a bellstone pulses it into the light network.
            class_2338 bp = class_2338.method_49638(
                    end.method_1019(end.method_1020(lancePath.get(lancePath.size() - 2)).method_1029().method_1021(0.05)));
            if (level.method_8320(bp).method_26204() instanceof BellstoneBlock) {
                LightNetwork.pulse(level, bp,
                        BeamLight.of(BeamLight.Kind.FONT),
                        60);
            }
        }

        // The beam damages along every leg while it fires.
        if (t >= f0 && t < f0 + LANCE_FIRE) {
            lanceStrike(level, c);
        }

        // Vent: sparks spill out of the lens; it takes extra damage meanwhile.
        if (t == f0 + LANCE_FIRE) {
            this.method_5783(ModSounds.SENTINEL_VENT, 1.0F, 1.0F);
        }
        // Sparks on every second tick. The eight directions are 45 degrees apart around the lens.
        if (t >= f0 + LANCE_FIRE && t < f0 + LANCE_FIRE + LANCE_VENT && t % 2 == 0) {
            class_243 side = class_243.method_1030(0, this.method_36454() + 90);
            for (int k = 0; k < 8; k++) {
                double a = k * Math.PI / 4;
                class_243 dir = side.method_1021(Math.cos(a))
                        .method_1031(0, Math.sin(a), 0);
                class_243 p = eye.method_1019(dir.method_1021(1.0));
                level.method_14199(ModParticles.HALO_SPARK,
                        p.field_1352, p.field_1351, p.field_1350, 0,
                        dir.field_1352 * 0.08, dir.field_1351 * 0.08 + 0.02, dir.field_1350 * 0.08, 1.0);
            }
        }

        if (t >= f0 + LANCE_FIRE + LANCE_VENT) {
            endMove();
            // Cooldowns are counted from when the move ends, not from when it starts.
            lanceReady = level.method_8510() + c.sentinelLanceCooldown;
        }
    }

    // ---- the sweep ---------------------------------------------------------

    private void sweepTick(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        int t = moveTick++;
        class_1309 target = this.method_5968();

        this.method_5942().method_6340();
        this.method_5962().method_6239(method_23317(), method_23318(), method_23321(), 0);
        this.method_18799(this.method_18798().method_1021(0.5));

        if (t == 0) {
            // With no target, the sweep centres 5 blocks ahead along the body's flat facing.
            class_243 at = target != null ? target.method_19538()
                    : method_19538().method_1019(class_243.method_1030(0, method_36454()).method_1021(5));
            class_243 to = new class_243(at.field_1352 - method_23317(), 0, at.field_1350 - method_23321());
            // With the target almost on the sentinel's column there is no usable direction, so it
            // falls back to +Z.
            to = to.method_1027() < 0.01 ? new class_243(0, 0, 1)
                    : to.method_1029();
            // Drag ACROSS the facing, so sidestepping the near edge is punished.
            class_243 across = new class_243(-to.field_1350, 0, to.field_1352)
                    .method_1021(c.sentinelSweepLength / 2.0 * (this.field_5974.method_43056() ? 1 : -1));
            sweepA = at.method_1019(across).method_1031(0, 0.05, 0);
            sweepB = at.method_1020(across).method_1031(0, 0.05, 0);
            sweepHit.clear();
            triggerAnim("action", "sweep");
            this.method_5783(ModSounds.SENTINEL_FOCUS, 1.0F, 0.8F);
            Fx.send(level, at, 54, method_5628(),
                    new double[] {SWEEP_DIP, SWEEP_DRAG, SWEEP_COOL,
                        sweepA.field_1352, sweepA.field_1351, sweepA.field_1350,
                        sweepB.field_1352, sweepB.field_1351, sweepB.field_1350});
        }

        if (t < SWEEP_DIP) {
            // Wind-up: face the start of the sweep.
            face(sweepA);
        }

        if (t == SWEEP_DIP) {
            this.method_5783(ModSounds.SENTINEL_SWEEP, 1.4F, 1.0F);
        }

        if (t >= SWEEP_DIP && t < SWEEP_DIP + SWEEP_DRAG) {
            // The drag covers the line from A to B in 24 equal steps. Each tick hits only the
            // stretch from s0 to s1, so together the ticks cover the line once.
            double s0 = (t - SWEEP_DIP) / (double) SWEEP_DRAG;
            double s1 = (t + 1 - SWEEP_DIP) / (double) SWEEP_DRAG;
            class_243 tail = sweepA.method_35590(sweepB, s0);
            class_243 tip = sweepA.method_35590(sweepB, s1);
            face(tip);
            level.method_14199(ModParticles.CHOIR_SPARK,
                    tip.field_1352, tip.field_1351 + 0.1, tip.field_1350, 3, 0.1, 0.05, 0.1, 0.06);
            // The stretch swept this tick, widened and raised half a block.
            class_238 scorch = new class_238(tail, tip)
                    .method_1009(0.45, 0.0, 0.45).method_1012(0, 0.5, 0);
            for (class_1309 e : level.method_8390(
                    class_1309.class, scorch,
                    other -> other != this && other.method_5805() && !CenserPriest.ally(other))) {
                // The entity is recorded before the player check, so a skipped creative or
                // spectator player stays skipped for the rest of the sweep.
                if (!sweepHit.add(e.method_5628())) {
                    continue;
                }
                if (e instanceof class_1657 p
                        && (p.method_7337() || p.method_7325())) {
                    continue;
                }
                if (e.method_5643(this.method_48923().method_48815(this, this),
                        (float) (c.sentinelSweepDamage * c.melrovexMobDamageMultiplier))) {
                    level.method_14199(ModParticles.CHOIR_SPARK,
                            e.method_23317(), e.method_23318() + 0.3, e.method_23321(), 10, 0.25, 0.1, 0.25, 0.1);
                }
            }
        }

        if (t >= SWEEP_DIP + SWEEP_DRAG + SWEEP_COOL) {
            endMove();
            sweepReady = level.method_8510() + c.sentinelSweepCooldown;
        }
    }

    // ---- the shield throw --------------------------------------------------

    /** Halo toss: wind up, throw the halo on a curved out-and-back flight, then catch it. */
    private void tossTick(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        int t = moveTick++;
        class_1309 target = this.method_5968();
        this.method_5942().method_6340();
        this.method_5962().method_6239(method_23317(), method_23318(), method_23321(), 0);
        this.method_18799(this.method_18798().method_1021(0.5));

        if (t == 0) {
            triggerAnim("action", "toss");
            caughtAt = -1;
        }
        // Face the target through the wind-up and the release.
        if (t <= TOSS_WIND && target != null) {
            face(target.method_33571());
        }
        // The frame gathers the light it is about to throw.
        if (t < TOSS_WIND && t % 2 == 0) {
            level.method_14199(ModParticles.HALO_SPARK,
                    method_23317(), method_23318() + 1.125, method_23321(), 3, 0.7, 0.1, 0.7, 0.04);
        }

        if (t == TOSS_WIND) {
            class_243 eye = eye();
            class_243 at = target != null
                    ? target.method_19538().method_1031(0, target.method_17682() * 0.5, 0)
                    : eye.method_1019(class_243.method_1030(0, this.method_36454()).method_1021(6));
            // Out 2.5 blocks past the target, with the arc bent to a random side.
            class_243 dir = at.method_1020(eye);
            class_243 flat = new class_243(dir.field_1352, 0, dir.field_1350);
            // If the target is almost straight above or below, the flat direction has no usable
            // length, so the side vector falls back to +X.
            class_243 side = flat.method_1027() < 0.01
                    ? new class_243(1, 0, 0)
                    : new class_243(-flat.field_1350, 0, flat.field_1352).method_1029();
            int bend = this.field_5974.method_43056() ? 1 : -1;
            // Push the far point 2.5 blocks past the target, measured on the flat. The control
            // point sits 4 blocks to one side of the midpoint, and the back leg bends 4 blocks to
            // the other side.
            class_243 far = at.method_1019(flat.method_1029().method_1021(2.5));
            class_243 outCtrl = eye.method_35590(far, 0.5).method_1019(side.method_1021(4 * bend));
            ThrownHalo.Leg out = new ThrownHalo.Leg(eye, outCtrl, () -> far, TOSS_OUT,
                    c.sentinelTossDamage);
            // After the out leg, the callback builds the back leg from wherever the halo is at
            // that moment. After any other leg it takes the catch. A halo from another thrower, or
            // a dead thrower, gets no further leg.
            halo = ThrownHalo.launch(level, this, out, h -> {
                if (h.thrower() != this || !this.method_5805()) {
                    return null;
                }
                if (!h.legIs(out)) {
                    return caught();
                }
                // Back leg: curve home to the eye, bending to the other side.
                class_243 from = h.method_19538();
                class_243 backCtrl = from.method_35590(eye(), 0.5)
                        .method_1019(side.method_1021(-4 * bend));
                // The back leg homes on the live eye position through the supplier, so it follows
                // the sentinel. The out leg's end point is fixed.
                return new ThrownHalo.Leg(from, backCtrl, this::eye, TOSS_BACK,
                        c.sentinelTossDamage);
            });
            this.field_6011.method_12778(FRAME_OUT, true);
            this.method_5783(ModSounds.SENTINEL_THROW, 1.2F, 1.0F);
        }

        // If the halo is gone without being caught, take the catch once the throw
        // should long have returned.
        if (t > TOSS_WIND && caughtAt < 0 && (halo == null || halo.method_31481()) && t > 58) {
            caught();
        }

        // Hold the move a few ticks after the catch so the catch animation plays out.
        if (caughtAt >= 0 && t >= caughtAt + TOSS_CATCH) {
            endMove();
            tossReady = level.method_8510() + c.sentinelTossCooldown;
        }
    }

    // ---- the shield slam ---------------------------------------------------

    /** Rises to hang over the target, holds, drops onto the floor, stays wedged for a
     *  while, then recovers. */
    private void slamTick(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        int t = moveTick++;
        class_1309 target = this.method_5968();
        this.method_5942().method_6340();
        this.method_18799(class_243.field_1353);

        // Slam schedule in ticks: rise 0 to 13, hold 14 to 21, drop 22 to 24, landing at 25,
        // wedged 25 to 44, recover 45 to 51, and the move ends at 52.
        final int h0 = SLAM_RISE, d0 = h0 + SLAM_HOLD, w0 = d0 + SLAM_DROP,
                r0 = w0 + SLAM_WEDGED, end = r0 + SLAM_RECOVER;
        if (t == 0) {
            triggerAnim("action", "slam");
            this.method_5783(ModSounds.SENTINEL_FOCUS, 1.2F, 0.6F);
            class_243 at = target != null ? target.method_19538() : this.method_19538();
            slamFrom = this.method_19538();
            // The floor is taken from the target's feet, not from a block under the slam.
            slamFloor = at.field_1351;
            slamOver = new class_243(at.field_1352, at.field_1351 + SLAM_HANG, at.field_1350);
            // Positioned directly for the whole slam, without collision.
            this.field_5960 = true;
        }
        class_243 p;
        if (t < h0) {
            float s = (float) t / h0;
            // Smoothstep easing: slow at both ends, with s still 0.5 at the midpoint.
            s = s * s * (3 - 2 * s);   // eased rise
            // Drift the hang point toward the target during the rise.
            if (target != null) {
                // Each tick moves the hang point a quarter of the way toward the target, so it
                // trails a moving target.
                class_243 chase = slamOver.method_35590(
                        new class_243(target.method_23317(), slamFloor + SLAM_HANG, target.method_23321()),
                        0.25);
                slamOver = chase;
            }
            p = slamFrom.method_35590(slamOver, s);
        } else if (t < d0) {
            p = slamOver;
            if (t == h0) {
                // Ground telegraph for the landing.
                Fx.send(level, slamOver, 51, slamOver.field_1352, slamFloor + 0.02,
                        slamOver.field_1350, c.sentinelSlamRadius, 11.0);
            }
        } else if (t < w0) {
            // s runs 1/3, 2/3, 1 over the three drop ticks. The squared curve reaches SLAM_LOW,
            // 0.9 below the floor, on the last drop tick.
            double s = (t - d0 + 1) / (double) SLAM_DROP;   // fast, heavy fall
            p = new class_243(slamOver.field_1352,
                    slamFloor + SLAM_HANG + (SLAM_LOW - SLAM_HANG) * s * s, slamOver.field_1350);
        } else if (t < r0) {
            p = new class_243(slamOver.field_1352, slamFloor + SLAM_LOW, slamOver.field_1350);
        } else {
            double s = (t - r0) / (double) SLAM_RECOVER;     // surge back up
            // Climbs 1.4 over the recovery, from 0.9 below the floor to about 0.3 above it by the
            // last recovery tick.
            p = new class_243(slamOver.field_1352, slamFloor + SLAM_LOW + 1.4 * s, slamOver.field_1350);
        }
        this.method_5814(p.field_1352, p.field_1351, p.field_1350);

        if (t == w0) {
            slamLand(level, c);
        }
        // Sparks while it recovers from the floor.
        if (t >= r0 && t < end && t % 3 == 0) {
            level.method_14199(ModParticles.HALO_SPARK,
                    method_23317(), slamFloor + 0.2, method_23321(), 3, 0.8, 0.05, 0.8, 0.02);
        }
        if (t >= end) {
            // Collision returns only here, when the slam has run its full length.
            this.field_5960 = false;
            endMove();
            slamReady = level.method_8510() + c.sentinelSlamCooldown;
        }
    }

    /** Slam impact: effects, then damage and outward knockback to everything in the
     *  slam radius. */
    private void slamLand(class_3218 level, MelrovexConfig c) {
        class_243 at = new class_243(slamOver.field_1352, slamFloor, slamOver.field_1350);
        this.method_5783(ModSounds.SENTINEL_SLAM, 2.0F, 1.0F);
        Fx.send(level, at, 50, at.field_1352, at.field_1351 + 0.05, at.field_1350,
                c.sentinelSlamRadius + 2.5, 10.0);
        Fx.send(level, at, 13, at.field_1352, at.field_1351 + 0.5, at.field_1350, 0.7);
        // Dust from the floor block under the impact.
        class_2338 below = class_2338.method_49637(at.field_1352, at.field_1351 - 0.5, at.field_1350);
        class_2680 floor = level.method_8320(below);
        if (!floor.method_26215()) {
            level.method_14199(new class_2388(class_2398.field_11217, floor),
                    at.field_1352, at.field_1351 + 0.1, at.field_1350, 40, c.sentinelSlamRadius * 0.6, 0.1,
                    c.sentinelSlamRadius * 0.6, 0.15);
        }
        // The core burst, low on the ground.
        level.method_14199(new class_2388(class_2398.field_11217,
                class_2246.field_28892.method_9564()),
                at.field_1352, at.field_1351 + 0.3, at.field_1350, 20, 1.0, 0.2, 1.0, 0.12);
        level.method_14199(ModParticles.HALO_SPARK,
                at.field_1352, at.field_1351 + 0.2, at.field_1350, 24, 1.2, 0.1, 1.2, 0.1);
        // Everything within the slam radius.
        class_238 ring = new class_238(
                at.field_1352 - c.sentinelSlamRadius, at.field_1351 - 0.5, at.field_1350 - c.sentinelSlamRadius,
                at.field_1352 + c.sentinelSlamRadius, at.field_1351 + 1.5, at.field_1350 + c.sentinelSlamRadius);
        for (class_1309 e : level.method_8390(
                class_1309.class, ring, other -> other != this
                        && other.method_5805() && !CenserPriest.ally(other))) {
            class_243 out = new class_243(
                    e.method_23317() - at.field_1352, 0, e.method_23321() - at.field_1350);
            // The box query is square. This keeps only entities whose centre lies within the
            // radius plus half their width on the flat, which makes the hit area round.
            if (out.method_1033() > c.sentinelSlamRadius + e.method_17681() / 2.0F) {
                continue;
            }
            if (e instanceof class_1657 p
                    && (p.method_7337() || p.method_7325())) {
                continue;
            }
            if (e.method_5643(this.method_48923().method_48812(this),
                    (float) (c.sentinelSlamDamage * c.melrovexMobDamageMultiplier))) {
                // An entity at the exact centre has no outward direction, so it is pushed along
                // +X.
                class_243 push = out.method_1027() < 0.01
                        ? new class_243(1, 0, 0) : out.method_1029();
                // The direction is negated because knockback pushes away from the direction it is
                // given. Negated, the push points outward from the impact.
                e.method_6005(0.9, -push.field_1352, -push.field_1350);
                e.field_6037 = true;
            }
        }
    }

    /** Whether the sentinel is wedged in the floor after a slam; it takes extra damage
     *  then. */
    boolean wedged() {
        // These ticks match the wedged span of the slam schedule, 25 to 44, counted on moveTick.
        final int w0 = SLAM_RISE + SLAM_HOLD + SLAM_DROP;
        return move() == MOVE_SLAM && moveTick >= w0 && moveTick < w0 + SLAM_WEDGED;
    }

    // ---- the juggle --------------------------------------------------------

    /** Hand this sentinel to a juggle: drop any thrown halo and let the juggle steer it. */
    void joinJuggle(HaloJuggle j) {
        // The thrown halo is discarded rather than caught, and the toss is abandoned.
        if (halo != null) {
            halo.method_31472();
        }
        halo = null;
        field_6011.method_12778(FRAME_OUT, false);
        // The juggle positions it directly.
        this.field_5960 = true;
        this.juggle = j;
        startMove(MOVE_JUGGLE);
    }

    /** Leave the juggle: catch the frame if it is out, end the move and start the juggle
     *  cooldown. */
    void leaveJuggle() {
        this.juggle = null;
        this.field_5960 = false;
        // A dead sentinel only needs the state cleared.
        if (!this.method_5805()) {
            return;
        }
        if (frameOut()) {
            juggleCatch();
        }
        endMove();
        // The juggle cooldown starts from when the sentinel leaves.
        juggleReady = method_37908().method_8510() + MelrovexConfig.get().sentinelJuggleCooldown;
    }

    /** Place the body at the juggle's slot, facing {@code look}. */
    void juggleGlide(class_243 at, class_243 look) {
        this.method_5942().method_6340();
        this.method_5814(at.field_1352, at.field_1351, at.field_1350);
        this.method_18799(class_243.field_1353);
        face(look);
    }

    /** Mark the frame as thrown or not; throwing plays the toss animation and sound. */
    void setFrameOut(boolean out) {
        this.field_6011.method_12778(FRAME_OUT, out);
        if (out) {
            triggerAnim("action", "toss");
            this.method_5783(ModSounds.SENTINEL_THROW, 1.0F, 1.1F);
        }
    }

    /** Catch the frame back, if it is out. */
    void juggleCatch() {
        // Returns early when the frame is in, so calling it twice plays the catch only once.
        if (!frameOut()) {
            return;
        }
        this.field_6011.method_12778(FRAME_OUT, false);
        triggerAnim("action", "catch");
        this.method_5783(ModSounds.SENTINEL_CATCH, 1.0F, 1.1F);
        if (method_37908() instanceof class_3218 level) {
            class_243 e = eye();
            level.method_14199(ModParticles.HALO_SPARK,
                    e.field_1352, e.field_1351, e.field_1350, 10, 0.5, 0.5, 0.5, 0.06);
        }
    }

    /** Nearby idle sentinels on the same target that are ready to juggle, nearest first. */
    private List<HaloSentinel> jugglePartners(class_3218 level,
            class_1309 target, long now) {
        int opening = MelrovexConfig.get().sentinelJuggleOpening;
        List<HaloSentinel> out = new ArrayList<>(level.method_8390(
                HaloSentinel.class, method_5829().method_1014(16),
                s -> s != this && s.method_5805() && s.move() == MOVE_NONE && s.juggle == null
                        && s.method_5968() == target && now >= s.juggleReady
                        // Only those engaged for at least the juggle opening.
                        && s.engagedAt >= 0 && now - s.engagedAt >= opening));
        // Sorted by squared distance to this sentinel.
        out.sort(Comparator.comparingDouble(this::method_5858));
        return out;
    }

    /** Catch the tossed halo, once; there is never a further leg. */
    private ThrownHalo.Leg caught() {
        // Later calls return without replaying the catch, whether they come from the flight
        // callback or the fallback.
        if (caughtAt >= 0) {
            return null;
        }
        caughtAt = moveTick;
        halo = null;
        field_6011.method_12778(FRAME_OUT, false);
        triggerAnim("action", "catch");
        method_5783(ModSounds.SENTINEL_CATCH, 1.2F, 1.0F);
        if (method_37908() instanceof class_3218 level) {
            class_243 e = eye();
            level.method_14199(ModParticles.HALO_SPARK,
                    e.field_1352, e.field_1351, e.field_1350, 16, 0.6, 0.6, 0.6, 0.08);
        }
        return null;
    }

    // ---- the lance tick ----------------------------------------------------

    /** Whether the lens is venting after the lance fired; it takes extra damage then. */
    boolean venting() {
        // moveTick is one ahead of the tick being run, so exposure covers the whole vent and the
        // tick after the last fire tick.
        return move() == MOVE_LANCE && moveTick >= LANCE_FOCUS + LANCE_AIM + LANCE_FIRE;
    }

    /** Strike every living entity crossed by any leg of the beam, once per shot. */
    private void lanceStrike(class_3218 level, MelrovexConfig c) {
        for (int i = 0; i + 1 < lancePath.size(); i++) {
            class_243 a = lancePath.get(i);
            class_243 b = lancePath.get(i + 1);
            for (class_1309 e : level.method_8390(
                    class_1309.class,
                    new class_238(a, b).method_1014(1.0),
                    other -> other != this && other.method_5805() && !CenserPriest.ally(other))) {
                // Players skipped for creative or spectator are not recorded, so a later tick can
                // still hit them if their mode changes.
                if (lanceHit.contains(e.method_5628())) {
                    continue;
                }
                // The box query only preselects. An entity counts only if its box, grown by 0.25,
                // actually crosses this leg.
                if (e.method_5829().method_1014(0.25).method_992(a, b).isEmpty()) {
                    continue;
                }
                if (e instanceof class_1657 p
                        && (p.method_7337() || p.method_7325())) {
                    continue;
                }
                lanceHit.add(e.method_5628());
                if (e.method_5643(ModDamageTypes.source(level,
                        ModDamageTypes.PIERCING_BEAM, this),
                        (float) (c.sentinelLanceDamage * c.melrovexMobDamageMultiplier))) {
                    class_243 at = e.method_19538()
                            .method_1031(0, e.method_17682() * 0.55, 0);
                    level.method_14199(ModParticles.CHOIR_SPARK,
                            at.field_1352, at.field_1351, at.field_1350, 12, 0.25, 0.25, 0.25, 0.1);
                    Fx.send(level, at, 13, at.field_1352, at.field_1351, at.field_1350, 0.45);
                }
            }
        }
    }

    /**
     * March a bolt from {@code from} along {@code dir} for up to {@code range},
     * bending at mirrors. Returns the polyline it paints; the LAST point is where it
     * stopped. The render and the damage both read it, so what is seen is what hurts.
     *
     * Bounded by the range and by five segments.
     */
    public static List<class_243> trace(class_3218 level,
            class_243 from, class_243 dir, double range) {
        List<class_243> pts = new ArrayList<>();
        pts.add(from);
        class_243 p = from;
        class_243 d = dir.method_1029();
        double left = range;
        // At most five rays are cast. A fifth surface stops the beam even if it is a mirror, so
        // the path holds at most six points: the start, up to four mirror centres and the end.
        for (int bounce = 0; bounce < 5 && left > 0; bounce++) {
            class_243 end = p.method_1019(d.method_1021(left));
            class_3965 hit = level.method_17742(new class_3959(p, end,
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, class_3726.method_16194()));
            if (hit.method_17783() == class_239.class_240.field_1333) {
                pts.add(end);
                break;
            }
            class_2338 bp = hit.method_17777();
            class_2680 s = level.method_8320(bp);
            // Only the distance to the hit face is charged against the range. The short step on to
            // the mirror centre and the 0.51 restart are free.
            left -= hit.method_17784().method_1022(p);
            if (!(s.method_26204() instanceof MirrorBlock) || bounce >= 4) {
                pts.add(hit.method_17784());
                break;
            }
            // A mirror: reflect and continue from just outside its center.
            class_2350 out = s.method_11654(MirrorBlock.MIRROR)
                    .reflect(class_2350.method_10142(d.field_1352, d.field_1351, d.field_1350));
            class_243 c = class_243.method_24953(bp);
            pts.add(c);
            // A mirror that returns no outgoing face ends the beam at its centre.
            if (out == null) {
                break;
            }
            d = class_243.method_24954(out.method_10163());
            // Start the next ray 0.51 from the centre, just past the block's half-width, so it
            // begins outside the mirror and does not hit it again.
            p = c.method_1019(d.method_1021(0.51));
        }
        return pts;
    }

    // ---- damage posture ----------------------------------------------------

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // The two multipliers stack. A hit that lands while both exposures apply is scaled by
        // both.
        if (venting() || wedged()) {
            // Exposed while venting or wedged.
            amount *= (float) MelrovexConfig.get().sentinelVentDamageTaken;
            triggerAnim("jolt", "jolt");
        }
        if (frameOut()) {
            // Exposed while the frame is out.
            amount *= (float) MelrovexConfig.get().sentinelBareEyeDamageTaken;
            triggerAnim("jolt", "jolt");
            // Only hits with a causing entity are passed to the juggle.
            if (juggle != null && source.method_5529() != null) {
                // Let the juggle react to the hit.
                juggle.struck(this);
            }
        }
        return super.method_5643(source, amount);
    }

    // ---- goals -------------------------------------------------------------

    /** Holds the move, look and jump slots while a move runs, so {@link HoverGoal}
     *  stays out until it ends. */
    private class MoveGoal extends class_1352 {
        {
            method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406,
                    class_1352.class_4134.field_18407));
        }

        @Override
        public boolean method_6264() {
            return move() != MOVE_NONE;
        }

        @Override
        public void method_6268() {
            HaloSentinel.this.method_5942().method_6340();
        }
    }

    private class HoverGoal extends class_1352 {
        /** Circling direction: +1 one way, -1 the other. */
        private int strafe = 1;
        /** Ticks until the circling direction is re-rolled. */
        private int strafeTicks;

        HoverGoal() {
            method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            class_1309 t = HaloSentinel.this.method_5968();
            return t != null && t.method_5805() && HaloSentinel.this.move() == MOVE_NONE;
        }

        @Override
        public void method_6268() {
            class_1309 target = HaloSentinel.this.method_5968();
            if (target == null) {
                return;
            }
            MelrovexConfig c = MelrovexConfig.get();
            HaloSentinel.this.method_5988().method_6226(target, 30f, 30f);
            double d = HaloSentinel.this.method_5739(target);
            long now = HaloSentinel.this.method_37908().method_8510();
            boolean sight = HaloSentinel.this.method_6057(target);
            // Start the engagement clock.
            if (HaloSentinel.this.engagedAt < 0) {
                // Set once per engagement. It is cleared only when the goal stops with no target.
                HaloSentinel.this.engagedAt = now;
            }
            // The juggle: close, target on the ground, past the opening. Line of sight
            // is not required.
            if (now >= juggleReady && now >= juggleCheck
                    && now - engagedAt >= c.sentinelJuggleOpening
                    && d <= c.sentinelJuggleRange && target.method_24828()
                    && HaloSentinel.this.method_37908() instanceof class_3218 level) {
                List<HaloSentinel> partners = jugglePartners(level, target, now);
                // Unlike the partner list, this count includes sentinels busy with a move, so a
                // busy neighbour can hold the start back until the 40-tick wait runs out.
                int inFight = level.method_8390(HaloSentinel.class,
                        HaloSentinel.this.method_5829().method_1014(16), s -> s != HaloSentinel.this
                                && s.method_5805() && s.juggle == null && s.method_5968() == target
                                && now >= s.juggleReady).size();
                // Start at once when every possible partner (up to two) is ready,
                // otherwise after waiting 40 ticks with at least one.
                boolean everyone = partners.size() >= Math.min(2, inFight);
                if (partners.isEmpty()) {
                    juggleWaitFrom = -1;
                } else if (juggleWaitFrom < 0) {
                    juggleWaitFrom = now;
                }
                // Search again soon while partners exist, rarely otherwise.
                juggleCheck = now + (partners.isEmpty() ? 20 : 4);
                if (!partners.isEmpty() && (everyone
                        || now - juggleWaitFrom >= 40L)) {
                    juggleWaitFrom = -1;
                    List<HaloSentinel> ring = new ArrayList<>();
                    ring.add(HaloSentinel.this);
                    // The ring is this sentinel plus at most the two nearest partners.
                    ring.addAll(partners.subList(0, Math.min(2, partners.size())));
                    HaloJuggle.start(level, target, ring);
                    return;
                }
            }
            double flat = Math.hypot(target.method_23317() - HaloSentinel.this.method_23317(),
                    target.method_23321() - HaloSentinel.this.method_23321());
            // Slam distance is measured on the flat only, so height difference does not block it.
            if (now >= HaloSentinel.this.slamReady && flat <= c.sentinelSlamTrigger
                    && target.method_24828() && sight) {
                HaloSentinel.this.startMove(MOVE_SLAM);
                return;
            }
            boolean lance = now >= HaloSentinel.this.lanceReady && d <= c.sentinelLanceRange && sight;
            boolean sweep = now >= HaloSentinel.this.sweepReady && d <= c.sentinelSweepRange
                    && sight && target.method_24828();
            // The toss needs at least 3.5 blocks of distance, so it is never thrown point-blank.
            boolean toss = now >= HaloSentinel.this.tossReady && d >= 3.5
                    && d <= c.sentinelTossRange && sight;
            List<Integer> ready = new ArrayList<>();
            if (lance) {
                ready.add(MOVE_LANCE);
            }
            if (sweep) {
                ready.add(MOVE_SWEEP);
            }
            if (toss) {
                ready.add(MOVE_TOSS);
            }
            if (!ready.isEmpty()) {
                // One move is picked at random from those that are ready, each with equal chance.
                int m = ready.get(HaloSentinel.this.field_5974.method_43048(ready.size()));
                HaloSentinel.this.startMove(m);
                // Hold off the other moves for a while after choosing one.
                if (m != MOVE_LANCE) {
                    lanceReady = Math.max(lanceReady, now + 70);
                }
                if (m != MOVE_SWEEP) {
                    sweepReady = Math.max(sweepReady, now + 70);
                }
                if (m != MOVE_TOSS) {
                    tossReady = Math.max(tossReady, now + 70);
                }
                return;
            }
            // Otherwise circle the target at the hover distance, re-rolling the
            // direction every 40 to 79 ticks.
            if (--strafeTicks <= 0) {
                strafe = HaloSentinel.this.field_5974.method_43056() ? 1 : -1;
                strafeTicks = 40 + HaloSentinel.this.field_5974.method_43048(40);
            }
            class_243 away = new class_243(
                    HaloSentinel.this.method_23317() - target.method_23317(), 0,
                    HaloSentinel.this.method_23321() - target.method_23321());
            // A sentinel standing on the target's column falls back to +X as its outward
            // direction.
            away = away.method_1027() < 0.01 ? new class_243(1, 0, 0) : away.method_1029();
            // Turn off the radial heading so each step walks around the target.
            away = away.method_1024(strafe * 0.25f);
            class_243 want = target.method_19538()
                    .method_1019(away.method_1021(c.sentinelHoverDistance)).method_1031(0, 0.6, 0);
            HaloSentinel.this.method_5962().method_6239(want.field_1352, want.field_1351, want.field_1350, 1.0);
        }

        @Override
        public void method_6270() {
            if (HaloSentinel.this.method_5968() == null) {
                // Out of the fight: reset the engagement clock.
                HaloSentinel.this.engagedAt = -1;
            }
        }
    }

    // ---- feel --------------------------------------------------------------

    @Override
    protected class_3414 method_5994() {
        return ModSounds.SENTINEL_AMBIENT;
    }

    @Override
    protected class_3414 method_6011(class_1282 source) {
        return ModSounds.SENTINEL_HURT;
    }

    @Override
    protected class_3414 method_6002() {
        return ModSounds.SENTINEL_DEATH;
    }

    @Override
    protected void method_6108() {
        super.method_6108();
        // Runs once, on death tick 19, one tick before the body is removed.
        if (this.field_6213 == 19 && this.method_37908() instanceof class_3218 level) {
            class_243 at = eye();
            // The halo shatters.
            level.method_14199(ModParticles.CHOIR_GLASS,
                    at.field_1352, at.field_1351, at.field_1350, 20, 0.5, 0.5, 0.5, 0.12);
            level.method_14199(ModParticles.HALO_SPARK,
                    at.field_1352, at.field_1351, at.field_1350, 16, 0.8, 0.8, 0.8, 0.06);
            level.method_14199(new class_2388(
                    class_2398.field_11217,
                    class_2246.field_28892.method_9564()),
                    at.field_1352, at.field_1351 - 0.5, at.field_1350, 30, 0.7, 0.5, 0.7, 0.1);
            level.method_43128(null, method_23317(), method_23318(), method_23321(),
                    ModSounds.PRIEST_SHATTER,
                    class_3419.field_15251, 1.0F, 0.8F);
        }
    }

    // ---- GeckoLib ----------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "main", 5, state -> {
            if (this.method_29504()) {
                return state.setAndContinue(DEATH);
            }
            // Plays the fly loop above 0.002 squared horizontal speed, about 0.045 blocks per
            // tick.
            return state.setAndContinue(this.method_18798().method_37268() > 0.002 ? FLY : IDLE);
        }));
        // The action and jolt controllers play nothing until triggered. They are separate, so a
        // jolt can play over a running move animation.
        controllers.add(new AnimationController<>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("lance", LANCE).triggerableAnim("sweep", SWEEP)
                .triggerableAnim("toss", TOSS).triggerableAnim("catch", CATCH)
                .triggerableAnim("slam", SLAM));
        controllers.add(new AnimationController<>(this, "jolt", 1, state -> PlayState.STOP)
                .triggerableAnim("jolt", JOLT));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public class_238 method_5830() {
        // The model reaches past the hitbox.
        return method_5829().method_1014(1.5);
    }
}
