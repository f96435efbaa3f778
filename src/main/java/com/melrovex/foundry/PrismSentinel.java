/*
 * Runs a flying hostile construct as a small state machine: a synched int picks one act (hover,
 * cone blow, blade slam, shattered, reforming, ring), and the per-tick update in method_6007
 * dispatches on it, with stateTick counting ticks since the last setState. The fight goal chooses
 * acts from world-time cooldowns and range, or asks KilnRing.tryStart to enlist nearby idle
 * sentinels that share its target. Once enlisted, a member stops running its own act code; the
 * ring's first living member ticks the shared KilnRing, which steers the members, draws the fire
 * wall and burns grounded entities on it. The damage override turns the first lethal untagged hit
 * into a shatter, and lost or dead members leave gaps in the wall.
 */
package com.melrovex.foundry;

import com.melrovex.MelrovexConfig;
import com.melrovex.light.LightMoteOptions;
import com.melrovex.registry.ModDamageTypes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1331;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1407;
import net.minecraft.class_1408;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_8103;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Prism Sentinel — a flying glass construct. A lethal hit before it has
 * reformed shatters it instead; after a while it reforms with part of its
 * health. Several sentinels sharing a target can close a Kiln Ring around it.
 *
 * <p>All acts ride on a single synched int state. Entering a state halts
 * navigation and movement.</p>
 */
public class PrismSentinel extends class_1588 implements GeoEntity {
    // State ids
    public static final int IDLE = 0;
    /**
     * State ids are the values stored in STATE; both registerControllers and the method_6007
     * switch map each one to a clip and a per-tick handler, and any value not listed falls to the
     * idle branch.
     */
    public static final int BLOW = 1;
    public static final int SLAM = 2;
    public static final int SHATTER = 3;
    public static final int REFORM = 4;
    public static final int RING = 5;

    // Act timing in ticks inside each state
    static final int BLOW_NOTICE = 8;   // ticks before the aim locks
    /**
     * The blow phases are lengths summed in blowTick: the aim locks at tick 8, turning stops at
     * 23, the exhale runs from 29 to 39, and the state returns to idle at tick 59 after
     * BLOW_SPENT.
     */
    static final int BLOW_DRAW = 15;
    static final int BLOW_HOLD = 6;
    static final int BLOW_GO = 10;
    static final int BLOW_SPENT = 20;
    /**
     * Slam phases add up the same way in slamTick: the blade forms and the aim locks at 10, the
     * swing starts at 24 and runs six ticks to 30, and idle resumes at 46.
     */
    static final int SLAM_GATHER = 10;
    static final int SLAM_BLADE = 8;
    static final int SLAM_HOLD = 6;
    static final int SLAM_GO = 6;
    static final int SLAM_REFORM = 16;
    /**
     * SHATTER_TICKS is how long the broken body lies still before reforming; REFORM_TICKS is how
     * long reforming lasts before health is restored.
     */
    static final int SHATTER_TICKS = 80;
    static final int REFORM_TICKS = 20;

    static final int MOLTEN = 0xFF8A28;  // blow fire + ring wall
    static final int WHITE = 0xF2F4FF;   // blade, wires, shatter ring
    static final int AMBER = 0xF0A030;   // core glow + motes

    /**
     * Synched act id; every change goes through setState, so the value the animation controller
     * reads matches the server's.
     */
    private static final class_2940<Integer> STATE =
            class_2945.method_12791(PrismSentinel.class, class_2943.field_13327);

    private static final RawAnimation A_IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation A_BLOW = RawAnimation.begin().thenPlayAndHold("glassblow");
    private static final RawAnimation A_SLAM = RawAnimation.begin().thenPlayAndHold("slam");
    private static final RawAnimation A_SHATTER = RawAnimation.begin().thenPlay("shatter").thenLoop("shattered");
    private static final RawAnimation A_REFORM = RawAnimation.begin().thenPlayAndHold("reform");
    private static final RawAnimation A_RING = RawAnimation.begin().thenLoop("ring_call");
    private static final RawAnimation A_DEATH = RawAnimation.begin().thenPlayAndHold("death");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Ticks since the last setState; method_6007 reads it before incrementing, so the first tick
     * of any state sees 0.
     */
    private int stateTick;
    private long blowReady;   // earliest world-time next acts may trigger
    private long slamReady;
    /**
     * Horizontal unit facing, locked when a blow or slam commits; the cone, the blade line and the
     * swing are all measured from it rather than from the current yaw.
     */
    private class_243 aim = class_243.field_1353;
    /**
     * Entities already hit by the current act; setState clears it, so each act damages an entity
     * at most once.
     */
    private final Set<class_1309> struckThisMove = new HashSet<>();
    private boolean reformed;  // no further shatter for this body
    /**
     * The ring this body belongs to, or null; while it is set, method_6007 hands control to the
     * ring and skips the act switch. slot is its index in that ring, fixed when the ring opens.
     */
    KilnRing ring;
    int slot;
    long ringReady;  // world-time before another ring can open
    long ringTry;    // back-off after a ring attempt with too few allies
    /**
     * Block to drift back to when there is no target; written by method_5652 and read back in
     * method_5749.
     */
    private class_2338 home;

    public PrismSentinel(class_1299<? extends PrismSentinel> type, class_1937 level) {
        super(type, level);
        field_6207 = new class_1331(this, 10, true);
        method_5875(true);
        field_6194 = 10;
    }

    /**
     * The first attribute is prismHealth scaled by melrovexMobHealthMultiplier, e.g. 40 × 1.5 =
     * 60; the others are fixed or come from prismFlySpeed.
     */
    public static class_5132.class_5133 createAttributes() {
        MelrovexConfig c = MelrovexConfig.get();
        return class_1588.method_26918()
                .method_26868(class_5134.field_23716, c.prismHealth * c.melrovexMobHealthMultiplier)
                .method_26868(class_5134.field_23724, 4)
                .method_26868(class_5134.field_23720, c.prismFlySpeed)
                .method_26868(class_5134.field_23719, 0.25)
                .method_26868(class_5134.field_23717, 24)
                .method_26868(class_5134.field_23718, 0.8);
    }

    protected class_1408 method_5965(class_1937 level) {
        class_1407 nav = new class_1407(this, level);
        nav.method_6332(false);
        nav.method_6354(true);
        return nav;
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(STATE, IDLE);
    }

    public int state() {
        return field_6011.method_12789(STATE);
    }

    /**
     * Single entry point for act changes. Resetting stateTick makes the new handler start at t =
     * 0, and clearing struckThisMove lets the new act hit afresh. Stopping navigation and setting
     * a zero-speed move target at the current position halt drift that would otherwise carry into
     * the act.
     */
    void setState(int s) {
        field_6011.method_12778(STATE, s);
        stateTick = 0;
        struckThisMove.clear();
        method_5942().method_6340();
        method_5962().method_6239(method_23317(), method_23318(), method_23321(), 0);
    }

    /**
     * Sets the point HomeGoal returns to when the sentinel has no target.
     */
    public void home(class_2338 at) {
        home = at;
        method_5971();
    }

    /**
     * Lower numbers win: BusyGoal holds three control flags whenever an act or a ring is active,
     * which blocks the later goals that share those flags.
     */
    protected void method_5959() {
        field_6201.method_6277(1, new BusyGoal());   // keep still mid-act / in a ring
        field_6201.method_6277(2, new FightGoal());  // ring calls, acts, keeps station
        field_6201.method_6277(3, new HomeGoal());
        field_6201.method_6277(6, new class_1361(this, class_1657.class, 12f));
        field_6201.method_6277(7, new class_1376(this));
        field_6185.method_6277(1, new class_1399(this).method_6318());
        field_6185.method_6277(2, new class_1400<>(this, class_1657.class, true));
    }

    // It flies; no fall damage
    public boolean method_5747(float distance, float multiplier, class_1282 source) {
        return false;
    }

    /**
     * Left empty, so this per-move ground callback does nothing for the flier.
     */
    protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {}

    @Override
    public void method_5773() {
        super.method_5773();
        field_6283 = field_6241; // the prow faces where it looks; no body lag
    }

    /**
     * Runs only server-side and only while alive. Order matters here: target sharing runs first,
     * then a ring member defers entirely to the ring and returns, and only sentinels outside a
     * ring run their state handler.
     */
    @Override
    public void method_6007() {
        super.method_6007();
        if (!(method_37908() instanceof class_3218 level) || !method_5805()) return;
        // t is the value before the increment, so it counts 0, 1, 2 … from each setState.
        int t = stateTick++;

        class_1309 foe = method_5968();
        // share the target with idle sentinels in rouse range
        if (foe != null && field_6012 % 10 == 0) {
            for (PrismSentinel mate : level.method_8390(PrismSentinel.class,
                    method_5829().method_1014(MelrovexConfig.get().prismRouse),
                    m -> m != this && m.method_5805() && m.method_5968() == null)) {
                mate.method_5980(foe);
            }
        }

        // inside the ring: the ticker drives it
        if (ring != null) {
            // Only the ticker advances the ring, so it steps once per game tick however many
            // members there are; the others just return and let the ring set their velocity.
            if (ring.ticker() == this) ring.tick(level);
            return;
        }

        switch (state()) {
            case BLOW -> blowTick(level, t);
            case SLAM -> slamTick(level, t);
            case SHATTER -> shatterTick(level, t);
            case REFORM -> {
                // Held still for REFORM_TICKS; at the end, health becomes max health times
                // prismReformHealth (e.g. 40 × 0.5 = 20), and reformed blocks any later shatter.
                method_18799(class_243.field_1353);
                if (t == 0) method_5783(class_3417.field_43154, 1.2f, 0.8f);
                if (t >= REFORM_TICKS) {
                    method_6033(method_6063() * (float) MelrovexConfig.get().prismReformHealth);
                    reformed = true;
                    method_5783(class_3417.field_26980, 1.4f, 1.2f);
                    setState(IDLE);
                }
            }
            case RING -> setState(IDLE); // no longer in a ring; fall back out
            default -> hover(level);
        }
    }

    /** Idle hover — keep between 0.1 and 0.4 blocks above the ground below. */
    private void hover(class_3218 level) {
        // Casts 3 blocks straight down, and a miss counts as 3 blocks clear so the body sinks.
        // Example: 1.2 blocks above the hit forces a downward speed of at least 0.04, 0.05 above
        // forces an upward one of at least 0.04, and inside the band the vertical speed is left
        // alone.
        class_3965 down = level.method_17742(new class_3959(method_19538(),
                method_19538().method_1031(0, -3, 0), class_3959.class_3960.field_17558,
                class_3959.class_242.field_1347, class_3726.method_16194()));
        double above = down.method_17783() == class_239.class_240.field_1333
                ? 3.0 : (method_23318() - down.method_17784().field_1351);
        class_243 v = method_18798();
        if (above < 0.10) {
            method_18800(v.field_1352, Math.max(v.field_1351, 0.04), v.field_1350);
        } else if (above > 0.40) {
            method_18800(v.field_1352, Math.min(v.field_1351, -0.04), v.field_1350);
        }
    }

    void faceAlong(class_243 d) {
        // The yaw comes from atan2(-x, z) in degrees: (0,0,1) gives 0 and (1,0,0) gives -90. The
        // same yaw goes to method_36456, field_6241 and field_6283 so they turn together.
        float yaw = (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
        method_36456(yaw);
        field_6241 = yaw;
        field_6283 = yaw;
    }

    /**
     * Drops the vertical part and normalises. A horizontal length under 0.01 (squared under 1e-4)
     * returns +Z instead, so a foe straight above or below still yields a usable direction.
     */
    static class_243 flat(class_243 d) {
        class_243 f = new class_243(d.field_1352, 0, d.field_1350);
        return f.method_1027() < 1.0e-4 ? new class_243(0, 0, 1) : f.method_1029();
    }

    /** The glass chest where each act's motes burst from. */
    class_243 core() {
        // Starts 2.2 blocks up, then moves 0.45 blocks forward along the current yaw.
        return method_19538().method_1031(0, 2.2, 0)
                .method_1019(class_243.method_1030(0, method_36454()).method_1021(0.45));
    }

    /**
     * Sends n light motes of one colour at a single point, with the same spread on all three axes.
     */
    static void motes(class_3218 level, class_243 at, int rgb, int n, double spread, double speed) {
        level.method_14199(new LightMoteOptions(rgb), at.field_1352, at.field_1351, at.field_1350,
                n, spread, spread, spread, speed);
    }

    /**
     * Accepts anything alive except this body, other sentinels, entities method_18395 rejects, and
     * players for whom method_7337 or method_7325 holds. It is the entity filter for blow, slam
     * and ring burns.
     */
    boolean strikable(class_1309 e) {
        return e != this
                && e.method_5805()
                && !(e instanceof PrismSentinel)
                && method_18395(e)
                && !(e instanceof class_1657 p && (p.method_7337() || p.method_7325()));
    }

    // ===== glassblow =====

    private void blowTick(class_3218 level, int t) {
        MelrovexConfig c = MelrovexConfig.get();
        class_1309 target = method_5968();
        method_18799(method_18798().method_1021(0.5)); // planted, bleeding off momentum

        // Phase boundaries as absolute ticks: 8, 23, 29, 39.
        int draw = BLOW_NOTICE;
        int hold = draw + BLOW_DRAW;
        int go = hold + BLOW_HOLD;
        int spent = go + BLOW_GO;

        if (t < hold && target != null) { // keep turning to the target until the hold
            faceAlong(flat(target.method_19538().method_1020(method_19538())));
        }
        if (t == draw) {
            // The aim locks to the yaw at tick 8; facing still follows the target until tick 23,
            // but the cone no longer moves with it.
            aim = class_243.method_1030(0, method_36454());
            method_5783(class_3417.field_14970, 0.6f, 0.5f);
        }

        // drawing: amber motes drawn into the chest + molten motes marking the cone
        if (t >= draw && t < go) {
            class_243 core = core();
            for (int k = 0; k < 2; k++) {
                // Picks a random point in a 2 × 1.6 × 2 box round the core. With a count of 0, the
                // three offsets are sent as a direction, here 15% of the way back to the core, so
                // the mote flies inward.
                class_243 p = core.method_1031(
                        (field_5974.method_43058() - 0.5) * 2.0,
                        (field_5974.method_43058() - 0.5) * 1.6,
                        (field_5974.method_43058() - 0.5) * 2.0);
                class_243 v = core.method_1020(p).method_1021(0.15);
                level.method_14199(new LightMoteOptions(AMBER), p.field_1352, p.field_1351, p.field_1350,
                        0, v.field_1352, v.field_1351, v.field_1350, 1.0);
            }
            if (t % 3 == 0) { // the cone outlined on the ground
                for (int k = 0; k < 6; k++) {
                    // Each marker lands at a random angle inside the cone, 1 to prismBlowLength
                    // blocks out, just above the feet.
                    class_243 d = wedge(c.prismBlowLength, c.prismBlowHalfAngle);
                    class_243 p = method_19538().method_1019(d).method_1031(0, 0.1, 0);
                    level.method_14199(new LightMoteOptions(MOLTEN), p.field_1352, p.field_1351, p.field_1350,
                            1, 0.05, 0, 0.05, 0);
                }
            }
        }

        if (t == go) method_5783(class_3417.field_15013, 1.2f, 0.6f);

        // THE EXHALE
        if (t >= go && t < spent) {
            class_243 core = core();
            for (int k = 0; k < 6; k++) {
                // The cone direction is normalised to a speed of 0.5 to 0.9, with a slight
                // downward bias, and sent with count 0 so it streams from the core.
                class_243 d = wedge(c.prismBlowLength, c.prismBlowHalfAngle).method_1029()
                        .method_1021(0.5 + field_5974.method_43058() * 0.4);
                level.method_14199(new LightMoteOptions(field_5974.method_43056() ? MOLTEN : AMBER),
                        core.field_1352, core.field_1351, core.field_1350, 0,
                        d.field_1352, d.field_1351 - 0.12, d.field_1350, 1.0);
            }
            // strike everything in the cone once
            for (class_1309 e : level.method_8390(class_1309.class,
                    method_5829().method_1014(c.prismBlowLength), this::strikable)) {
                // Candidates come from the box grown by prismBlowLength; the hit set stops an
                // entity taking damage on each of the ten exhale ticks.
                if (struckThisMove.contains(e)) continue;
                if (!inCone(e.method_19538(), c.prismBlowLength, c.prismBlowHalfAngle)) continue;
                struckThisMove.add(e);
                // Fire is applied only when the hit was accepted.
                if (e.method_5643(method_48923().method_48812(this), (float) c.prismBlowDamage)) {
                    e.method_56073(c.prismBlowFireTicks);
                }
            }
        }

        if (t >= spent + BLOW_SPENT) {
            // The cooldown is measured in world time: prismBlowCooldown plus 0 to 39 random ticks
            // from now.
            blowReady = level.method_8510() + c.prismBlowCooldown + field_5974.method_43048(40);
            setState(IDLE);
        }
    }

    /** Random direction fanned within the blow cone, reaching 1..length blocks. */
    private class_243 wedge(double len, double halfDeg) {
        // The angle is uniform within ±halfDeg around aim and applied with method_1024; the
        // distance is uniform between 1 and len. With halfDeg 30, a roll of 0.75 gives +15°.
        double a = Math.toRadians((field_5974.method_43058() * 2 - 1) * halfDeg);
        double d = 1.0 + field_5974.method_43058() * (len - 1.0);
        return aim.method_1024((float) a).method_1021(d);
    }

    /**
     * Requires a horizontal reach up to len and no more than 3 blocks of height difference. It
     * then passes if the dot product with aim is inside the half-angle, or if the entity is closer
     * than 1.2 blocks at any angle. Example: halfDeg 30 needs a dot of at least 0.866; an offset
     * of (1, 0, 2) with aim (0, 0, 1) gives 0.894 and is inside.
     */
    private boolean inCone(class_243 at, double len, double halfDeg) {
        class_243 to = at.method_1020(method_19538());
        class_243 f = new class_243(to.field_1352, 0, to.field_1350);
        if (f.method_1033() > len || Math.abs(to.field_1351) > 3) return false;
        return f.method_1029().method_1026(aim) >= Math.cos(Math.toRadians(halfDeg)) || f.method_1033() < 1.2;
    }

    // ===== glass-blade slam =====

    private void slamTick(class_3218 level, int t) {
        MelrovexConfig c = MelrovexConfig.get();
        class_1309 target = method_5968();
        method_18799(method_18798().method_1021(0.5));

        // Absolute phase ticks are 10, 18, 24 and 30. Turning toward the target stops at 10,
        // earlier than in the blow, so the blade line is fixed as soon as it appears.
        int blade = SLAM_GATHER;
        int hold = blade + SLAM_BLADE;
        int go = hold + SLAM_HOLD;
        int back = go + SLAM_GO;

        if (t < blade && target != null) {
            faceAlong(flat(target.method_19538().method_1020(method_19538())));
        }
        if (t == 0) method_5783(class_3417.field_43154, 1.0f, 0.6f);

        if (t == blade) { // the blade is forged; snap aim, HOLD, swing
            aim = class_243.method_1030(0, method_36454());
            method_5783(class_3417.field_14891, 0.8f, 1.6f);
        }

        // forging: white motes along the aim line
        if (t >= blade && t < go && t % 2 == 0) {
            // Marks the blade line on even ticks, every 0.6 blocks from 1 block out to
            // prismSlamLength.
            for (double s = 1.0; s <= c.prismSlamLength; s += 0.6) {
                class_243 p = method_19538().method_1019(aim.method_1021(s)).method_1031(0, 0.12, 0);
                level.method_14199(new LightMoteOptions(WHITE), p.field_1352, p.field_1351, p.field_1350,
                        1, 0.02, 0, 0.02, 0);
            }
        }

        if (t == go) {
            method_5783(class_3417.field_15081, 1.4f, 0.6f);
            method_5783(class_3417.field_14833, 0.6f, 1.4f);
        }

        // THE SWING: a wave racing out along the aim, its reach growing each tick
        if (t >= go && t < back) {
            // Reach grows linearly over the six swing ticks: with prismSlamLength 6 it is 1, 2, 3,
            // 4, 5, then 6 blocks.
            double reach = c.prismSlamLength * (t - go + 1) / (double) SLAM_GO;
            for (int k = -2; k <= 2; k++) { // a fan of motes so it reads as a wave
                // Five motes fanned at -14, -7, 0, 7 and 14 degrees; even k take amber, odd k
                // white.
                class_243 d = aim.method_1024((float) Math.toRadians(k * 7)).method_1021(reach);
                class_243 p = method_19538().method_1019(d).method_1031(0, 0.25, 0);
                level.method_14199(new LightMoteOptions(k % 2 == 0 ? AMBER : WHITE), p.field_1352, p.field_1351, p.field_1350,
                        2, 0.15, 0.05, 0.15, 0.02);
            }
            for (class_1309 e : level.method_8390(class_1309.class,
                    method_5829().method_1014(c.prismSlamLength + 1.0), this::strikable)) {
                if (struckThisMove.contains(e)) continue;
                class_243 to = e.method_19538().method_1020(method_19538());
                // along and side are the dot and cross products of the horizontal offset with the
                // unit aim. A hit needs a strip within 1.4 blocks either side, reaching from the
                // body out to reach + 0.6, within 2.5 blocks of height. Example: aim (0,0,1) and
                // offset (1,0,3) give along 3 and side 1, a hit once reach is 2.4 or more.
                double along = to.field_1352 * aim.field_1352 + to.field_1350 * aim.field_1350;
                double side = Math.abs(to.field_1352 * aim.field_1350 - to.field_1350 * aim.field_1352);
                if (along < 0 || along > reach + 0.6 || side > 1.4 || Math.abs(to.field_1351) > 2.5) continue;
                struckThisMove.add(e);
                if (e.method_5643(method_48923().method_48812(this), (float) c.prismSlamDamage)) {
                    e.method_6005(0.9, -aim.field_1352, -aim.field_1350); // pushed along the swing
                }
            }
        }

        if (t >= back + SLAM_REFORM) {
            // The same world-time cooldown scheme as the blow, using prismSlamCooldown.
            slamReady = level.method_8510() + c.prismSlamCooldown + field_5974.method_43048(40);
            setState(IDLE);
        }
    }

    // ===== shattered =====

    private void shatterTick(class_3218 level, int t) {
        // Pinned in place. Every 4 ticks a ring of white motes 1.6 blocks out thins as time runs,
        // with n = 24·left + 2: 26 at t = 0 (the last two repeat the first angles), 14 at t = 40,
        // 3 at t = 76.
        method_18799(class_243.field_1353);
        if (t % 4 == 0) {
            double left = 1.0 - t / (double) SHATTER_TICKS;
            int n = (int) (24 * left) + 2;
            for (int i = 0; i < n; i++) {
                double a = Math.PI * 2 * i / 24.0;
                class_243 p = method_19538().method_1031(Math.cos(a) * 1.6, 0.1, Math.sin(a) * 1.6);
                level.method_14199(new LightMoteOptions(WHITE), p.field_1352, p.field_1351, p.field_1350,
                        1, 0, 0, 0, 0);
            }
            motes(level, core(), WHITE, 1, 0.1, 0.01);
        }
        // After SHATTER_TICKS the body moves on to reforming unless a hit has finished it.
        if (t >= SHATTER_TICKS) setState(REFORM);
    }

    // ===== damage =====

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Client-side calls, and sources that method_5679 accepts, bypass all the rules below.
        if (method_37908().field_9236 || method_5679(source)) return super.method_5643(source, amount);
        MelrovexConfig c = MelrovexConfig.get();

        // SHATTERED: only hits with an attacker (or tagged sources) land, and any such hit finishes it
        if (state() == SHATTER) {
            // While shattered, a source with no method_5529 entity and without the
            // class_8103.field_42242 tag does nothing. Otherwise health drops to at most 0.5, at
            // least 2 damage is dealt, and reformed is set so no second shatter can follow.
            // Reforming bodies refuse every hit below.
            if (source.method_5529() == null && !source.method_48789(class_8103.field_42242)) return false;
            if (ring != null) ring.lose(this);
            method_6033(Math.min(method_6032(), 0.5f));
            reformed = true;
            return super.method_5643(source, Math.max(amount, 2.0f));
        }
        if (state() == REFORM) return false;

        // Beam damage is scaled by prismLightTaken before the lethal check, so the scaled amount
        // decides whether it shatters. Example: 30 beam damage at 0.5 becomes 15.
        if (source.method_49708(ModDamageTypes.BEAM) || source.method_49708(ModDamageTypes.PIERCING_BEAM)) {
            amount *= (float) c.prismLightTaken;
        }

        // a lethal hit before reforming shatters it instead of killing
        if (!reformed && amount >= method_6032() && !source.method_48789(class_8103.field_42242)) {
            // Deals health − 1 through the base handler, then pins health at 1, and the result of
            // that base call is returned. Example: 12 health and a 15 hit pass 11 on and leave 1.
            boolean hurt = super.method_5643(source, method_6032() - 1.0f);
            method_6033(1.0f);
            // It leaves its ring before setState, so a gap is recorded at its slot and the ring
            // stops steering it; shatterTick then runs on later ticks.
            if (ring != null) ring.lose(this);
            setState(SHATTER);
            if (method_37908() instanceof class_3218 level) {
                motes(level, method_19538().method_1031(0, 1.5, 0), AMBER, 24, 0.8, 0.12);
                level.method_43128(null, method_23317(), method_23318(), method_23321(),
                        class_3417.field_15081, class_3419.field_15251, 1.4f, 0.7f);
                level.method_43128(null, method_23317(), method_23318(), method_23321(),
                        class_3417.field_26942, class_3419.field_15251, 1.2f, 0.6f);
            }
            return hurt;
        }
        return super.method_5643(source, amount);
    }

    @Override
    public void method_6005(double strength, double x, double z) {
        // Acts, shatter, reform and ring membership all keep the body in place against pushes.
        if (state() == IDLE) super.method_6005(strength, x, z); // no knockback outside idle
    }

    public boolean shattered() {
        return state() == SHATTER;
    }

    // ===== goals =====

    private class BusyGoal extends class_1352 {
        /**
         * Claims three control flags while active, and on every tick stops navigation so no path
         * survives into an act or a ring.
         */
        BusyGoal() { method_6265(EnumSet.of(class_1352.class_4134.field_18405,
                class_1352.class_4134.field_18406, class_1352.class_4134.field_18407)); }

        public boolean method_6264() {
            return state() != IDLE || ring != null;
        }

        public void method_6268() {
            method_5942().method_6340();
        }
    }

    private class FightGoal extends class_1352 {
        FightGoal() { method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406)); }

        /**
         * Runs only with a living target, in IDLE and outside a ring, so it never starts an act on
         * top of another.
         */
        public boolean method_6264() {
            class_1309 t = method_5968();
            return t != null && t.method_5805() && state() == IDLE && ring == null;
        }

        @Override
        public void method_6269() { // a body keeps quiet for a moment once roused
            long now = method_37908().method_8510();
            // Pushes both cooldowns to a random 20–79 and 40–99 ticks from now, keeping any later
            // time already set; e.g. at world time 1000 the first blow comes no earlier than 1020.
            blowReady = Math.max(blowReady, now + 20 + field_5974.method_43048(60));
            slamReady = Math.max(slamReady, now + 40 + field_5974.method_43048(60));
        }

        public void method_6268() {
            class_1309 t = method_5968();
            if (t == null || !(method_37908() instanceof class_3218 level)) return;
            MelrovexConfig c = MelrovexConfig.get();
            long now = level.method_8510();
            method_5988().method_6226(t, 30, 30);
            double d = method_5739(t);
            double dy = Math.abs(t.method_23318() - method_23318());
            boolean sight = method_6057(t);

            // try to open a Kiln Ring
            if (now >= ringReady && now >= ringTry && sight && d <= c.prismRingRange) {
                int r = KilnRing.tryStart(level, PrismSentinel.this, t);
                if (r > 0) return;             // ring live
                if (r < 0) {                   // enough allies, some mid-act — hold still and wait
                    method_5962().method_6239(method_23317(), method_23318(), method_23321(), 0);
                    return;
                }
                // r == 0: too few allies; fight normally
            }

            // slam at close-to-mid range, otherwise blow
            if (sight && dy < 2.5) {
                // Slam is checked first, so inside both ranges it wins when ready. Slam needs 1.5
                // to prismSlamLength − 1 blocks, and blow anything up to prismBlowLength − 1; both
                // need sight and under 2.5 blocks of height difference.
                if (now >= slamReady && d <= c.prismSlamLength - 1.0 && d >= 1.5) {
                    setState(SLAM);
                    return;
                }
                if (now >= blowReady && d <= c.prismBlowLength - 1.0) {
                    setState(BLOW);
                    return;
                }
            }

            // orbit 3.5 blocks from the foe on our side of it, rocking slowly;
            // steer straight there when close and level, otherwise path there
            class_243 off = flat(method_19538().method_1020(t.method_19538()))
                    .method_1024((float) Math.sin(field_6012 * 0.03) * 0.5f); // slow rock → strafe
            // off is the unit direction from foe to self, turned by up to 0.5 rad (about 29°) on a
            // sine of age with a period of about 209 ticks. want sits 3.5 blocks out along it,
            // 0.15 up.
            class_243 want = t.method_19538().method_1019(off.method_1021(3.5)).method_1031(0, 0.15, 0);
            // It steers directly only within 5 blocks (squared 25), with sight and under 1.5
            // blocks of height difference. Otherwise the path is rebuilt every 10 ticks, or when
            // the last one is done.
            if (dy < 1.5 && sight && method_5707(want) < 25) {
                method_5962().method_6239(want.field_1352, want.field_1351, want.field_1350, 1.0);
            } else if (field_6012 % 10 == 0 || method_5942().method_6357()) {
                method_5942().method_6337(want.field_1352, want.field_1351, want.field_1350, 1.0);
            }
        }
    }

    private class HomeGoal extends class_1352 {
        HomeGoal() { method_6265(EnumSet.of(class_1352.class_4134.field_18405)); }

        /**
         * Starts only with no target, in IDLE, with a home set and more than 2 blocks away from it
         * (squared distance over 4).
         */
        public boolean method_6264() {
            return method_5968() == null && state() == IDLE && home != null
                    && method_5707(class_243.method_24955(home)) > 4;
        }

        /**
         * Keeps going until a target appears or the path finishes; the path aims at the block's
         * middle, 0.15 up, at speed 0.7.
         */
        public boolean method_6266() {
            return method_5968() == null && !method_5942().method_6357();
        }

        public void method_6269() {
            method_5942().method_6337(home.method_10263() + 0.5, home.method_10264() + 0.15,
                    home.method_10260() + 0.5, 0.7);
        }
    }

    /**
     * The Kiln Ring. The ticker drives every member's velocity each tick so the
     * ring holds its shape. The wall of fire leaves a gap wherever a member
     * was lost — walk out the gap to survive.
     */
    static final class KilnRing {
        static final int CALL_TICKS = 20;   // members fly to their slots
        static final int GLOW_TICKS = 20;   // closed and glowing — the readable phase
        static final int CLOSE_TICKS = 30;  // wall of fire contracts inward

        /**
         * At creation the slot order is nearest-first. Members are dropped from this list in tick,
         * but slots keeps the original count, so angles never shift.
         */
        final List<PrismSentinel> members = new ArrayList<>();
        final class_1309 target;
        /**
         * Fixed at the target's position when the ring opened; the ring does not follow the
         * target.
         */
        final class_243 centre;
        int tick;
        int slots;
        /**
         * World time of the last burn; it rate-limits burns across ticks.
         */
        long lastBurn;

        KilnRing(class_1309 target, class_243 centre) {
            this.target = target;
            this.centre = centre;
        }

        /**
         * Called by the caller's fight goal. Returns 1 if a ring was opened,
         * -1 if enough allies are near but some are mid-act, 0 if there are
         * too few (the caller retries after a second).
         */
        static int tryStart(class_3218 level, PrismSentinel caller, class_1309 target) {
            // Candidates are living, ringless sentinels within prismRingGather of the caller, on
            // the same target and past their own ringReady; near keeps only the IDLE ones.
            MelrovexConfig c = MelrovexConfig.get();
            long now = level.method_8510();
            List<PrismSentinel> all = level.method_8390(PrismSentinel.class,
                    caller.method_5829().method_1014(c.prismRingGather),
                    s -> s.method_5805() && s.ring == null && s.method_5968() == target && now >= s.ringReady);
            List<PrismSentinel> near = new ArrayList<>(all.stream().filter(s -> s.state() == IDLE).toList());
            if (near.size() >= 3 && target.method_24828()) {
                // only once the target is on the ground; the closest five join
                near.sort(Comparator.comparingDouble(s -> s.method_5858(target)));
                while (near.size() > 5) near.remove(near.size() - 1);
                KilnRing r = new KilnRing(target, target.method_19538());
                r.slots = near.size();
                for (int i = 0; i < near.size(); i++) {
                    PrismSentinel s = near.get(i);
                    s.ring = r;
                    s.slot = i;
                    s.setState(RING);
                    s.ringReady = now + c.prismRingCooldown;
                    r.members.add(s);
                }
                caller.method_5783(class_3417.field_14703, 1.2f, 0.7f);
                return 1;
            }
            // Counting busy allies lets the caller wait rather than back off: two idle plus one
            // mid-slam returns -1, while two idle alone returns 0. The -1 path sets no back-off,
            // so it retries on the next tick.
            long busy = all.stream().filter(s -> s.state() == BLOW || s.state() == SLAM).count();
            if (target.method_24828() && near.size() + busy >= 3) return -1; // enough once the busy ones finish
            caller.ringTry = now + 20;              // retry in a second
            return 0;
        }

        /** The first living member drives the ring, so one death does not stop it. */
        PrismSentinel ticker() {
            for (PrismSentinel s : members) if (s.method_5805() && s.ring == this) return s;
            return null;
        }

        /**
         * Slots are spread evenly: with 5 slots, slot 2 sits at 4π/5, or 144°.
         */
        double angleOf(int slot) {
            return Math.PI * 2 * slot / slots;
        }

        /** A member leaves the ring; its slot becomes a gap in the wall. */
        void lose(PrismSentinel s) {
            // Only a current member counts. Recording the angle before detaching keeps a gap in
            // the wall for the rest of the ring's life.
            if (s.ring != this) return;
            lostAngles.add(angleOf(s.slot));
            s.ring = null;
        }

        void tick(class_3218 level) {
            MelrovexConfig c = MelrovexConfig.get();
            // drop dead or detached members; dead ones leave a gap at their slot
            for (PrismSentinel s : new ArrayList<>(members)) {
                if (!s.method_5805() || s.ring != this) {
                    if (s.ring == this) lose(s);
                    members.remove(s);
                }
            }
            int n = members.size();
            // Fewer than two members, or a dead target, ends the ring at once.
            if (n < 2 || !target.method_5805()) { end(); return; }
            int t = tick++;

            double R = c.prismRingRadius;
            // fly to station and hold facing the centre
            for (PrismSentinel s : members) {
                double a = angleOf(s.slot);
                class_243 want = centre.method_1031(Math.cos(a) * R, 0.15, Math.sin(a) * R);
                class_243 to = want.method_1020(s.method_19538());
                // Velocity is a quarter of the offset to the slot each tick: 2 blocks off gives
                // 0.5 blocks per tick, shrinking as it nears.
                s.method_18799(to.method_1021(0.25)); // station keeping
                s.faceAlong(flat(centre.method_1020(s.method_19538())));
            }

            // the wire between cores
            if (t % 3 == 0) {
                // Links each member to the next in list order, closing the loop; with two members
                // only one link is drawn. Each link gets 8 motes, from 0.1 to 0.94 of the way.
                for (int i = 0; i < members.size(); i++) {
                    PrismSentinel a = members.get(i);
                    PrismSentinel b = members.get((i + 1) % members.size());
                    if (members.size() == 2 && i == 1) break;
                    class_243 pa = a.method_19538().method_1031(0, 1.8, 0);
                    class_243 pb = b.method_19538().method_1031(0, 1.8, 0);
                    for (double f = 0.1; f < 1.0; f += 0.12) {
                        class_243 p = pa.method_35590(pb, f);
                        level.method_14199(new LightMoteOptions(WHITE), p.field_1352, p.field_1351, p.field_1350, 1, 0, 0, 0, 0);
                    }
                }
            }

            int glowStart = CALL_TICKS;
            int closeStart = glowStart + GLOW_TICKS;
            int closeEnd = closeStart + CLOSE_TICKS;
            // Nothing after this runs during the 20-tick call phase.
            if (t < glowStart) return;

            // the wall of fire — radius contracts to close around the foe, burning as it goes
            double r = t < closeStart
                    ? R - 0.6
                    : (R - 0.6) * (1.0 - (t - closeStart) / (double) CLOSE_TICKS) + 0.3;
            // r holds at R − 0.6 while glowing, then shrinks from R − 0.3 to 0.3 over the close
            // phase. With R = 5 that is 4.4, then 4.7 at tick 40, 2.5 at tick 55, and 0.3 at tick
            // 70 when the ring ends. Two cores give an amber wall, three or more a molten one.
            int col = n >= 3 ? MOLTEN : AMBER; // more cores, redder wall
            if (t % 2 == 0) {
                // The mote count rises with radius: r = 4.4 gives 54 points, and any point falling
                // in a gap is skipped.
                int seg = (int) (r * 10) + 10;
                for (int i = 0; i < seg; i++) {
                    double a = Math.PI * 2 * i / seg;
                    if (inGap(a)) continue;
                    class_243 p = centre.method_1031(Math.cos(a) * r, 0.12, Math.sin(a) * r);
                    level.method_14199(new LightMoteOptions(col), p.field_1352, p.field_1351, p.field_1350, 1, 0.03, 0.02, 0.03, 0);
                }
            }
            if (t == closeStart) members.get(0).method_5783(class_3417.field_15013, 1.4f, 0.5f);

            // burns at most every 10 ticks
            if (t >= closeStart && level.method_8510() - lastBurn >= 10) {
                for (class_1309 e : level.method_8390(class_1309.class,
                        new class_238(centre, centre).method_1009(R + 1, 3, R + 1),
                        members.get(0)::strikable)) {
                    // The polar position round the centre uses atan2(z, x), the same convention as
                    // the cos/sin slot layout, so inGap compares like angles. An entity counts as
                    // on the wall when it is within 0.7 blocks of r.
                    class_243 to = e.method_19538().method_1020(centre);
                    double d = Math.hypot(to.field_1352, to.field_1350);
                    double a = Math.atan2(to.field_1350, to.field_1352);
                    if (Math.abs(d - r) > 0.7) continue;
                    if (!e.method_24828()) continue; // fliers ride over the wall
                    if (inGap(a)) continue;          // the gaps are safe
                    // Damage scales with live members: at 2 per member, four members deal 8. The
                    // source is credited to the first member.
                    if (e.method_5643(members.get(0).method_48923().method_48812(members.get(0)),
                            (float) (c.prismRingDamagePerMember * n))) {
                        e.method_56073(40);
                    }
                    lastBurn = level.method_8510();
                }
            }

            if (t >= closeEnd) end();
        }

        boolean inGap(double a) {
            // The gap half-width is 0.9 of half a slot's arc: with 4 slots, about 40.5° either
            // side. The difference is wrapped to -π..π by atan2 of sin and cos, so angles near 0
            // and 2π still match.
            double half = Math.PI / slots * 0.9; // gap ≈ one slot's worth of arc
            for (double g : lostAngles) {
                double d = Math.abs(Math.atan2(Math.sin(a - g), Math.cos(a - g)));
                if (d < half) return true;
            }
            return false;
        }

        /**
         * Angles of lost slots, in radians; the list only grows while a ring lives.
         */
        final List<Double> lostAngles = new ArrayList<>();

        /**
         * Frees only members still pointing at this ring and returns the living ones to IDLE, so
         * their own state handling resumes next tick.
         */
        void end() {
            for (PrismSentinel s : members) {
                if (s.ring != this) continue;
                s.ring = null;
                if (s.method_5805()) s.setState(IDLE);
            }
            members.clear();
        }
    }

    // ===== sound + lifecycle =====

    protected class_3414 method_5994() {
        // These sound and volume overrides return fixed values, whatever the state.
        return class_3417.field_26980;
    }

    protected float method_6107() {
        return 0.6f;
    }

    public float method_6017() {
        return 0.7f;
    }

    protected class_3414 method_6011(class_1282 source) {
        return class_3417.field_26982;
    }

    protected class_3414 method_6002() {
        return class_3417.field_15081;
    }

    @Override
    protected void method_6108() {
        field_6213++;
        if (field_6213 == 1 && ring != null) ring.lose(this);
        if (field_6213 == 14 && method_37908() instanceof class_3218 level) {
            motes(level, method_19538().method_1031(0, 0.6, 0), AMBER, 20, 0.9, 0.06); // dissolving
            motes(level, method_19538().method_1031(0, 0.4, 0), WHITE, 8, 0.6, 0.04);
            level.method_43128(null, method_23317(), method_23318(), method_23321(),
                    class_3417.field_15081, class_3419.field_15251, 1.0f, 1.2f);
        }
        if (field_6213 >= 24 && !method_37908().method_8608() && !method_31481()) {
            method_5650(class_1297.class_5529.field_26998);
        }
    }

    @Override
    public void method_5652(class_2487 tag) {
        // Writes home, if set, and reformed, so a body that has already reformed still cannot
        // shatter after a reload.
        super.method_5652(tag);
        if (home != null) tag.method_10566("home", class_2512.method_10692(home));
        tag.method_10556("reformed", reformed);
    }

    @Override
    public void method_5749(class_2487 tag) {
        // A missing home reads as null, and a missing reformed flag reads as false.
        super.method_5749(tag);
        home = class_2512.method_10691(tag, "home").orElse(null);
        reformed = tag.method_10577("reformed");
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Death takes precedence over state; otherwise STATE picks the clip, with no blend ticks.
        // Clips set to hold stay on their last frame until the state changes.
        controllers.add(new AnimationController<>(this, "main", 0, state -> {
            if (method_29504()) return state.setAndContinue(A_DEATH);
            return state.setAndContinue(switch (state()) {
                case BLOW -> A_BLOW;
                case SLAM -> A_SLAM;
                case SHATTER -> A_SHATTER;
                case REFORM -> A_REFORM;
                case RING -> A_RING;
                default -> A_IDLE;
            });
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public class_238 method_5830() {
        // Widens the bounding box by 2.5 blocks on every side.
        return method_5829().method_1014(2.5);
    }
}
