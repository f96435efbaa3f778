/*
 * Plays a scripted client-side cutscene as a pure function of scene time, counted in world ticks
 * since start() and smoothed by the partial tick. init() hooks tick() to the end of each client
 * tick, and tick() then fires every scheduled one-shot effect exactly once, decays the shake,
 * flash and kick values, and stops the scene after LAND + 23 ticks or when the world or player is
 * gone. render() uses the same motion helpers (bossAt, playerAt, cam, starR and others) at
 * fractional time, so what is drawn stays in step with the events. It draws a sky backdrop, then
 * the 3D scene through a temporary projection and pose stack, then 2D overlays, flash, fade and
 * letterbox bars. All state is static and shared with HighNoonScene; TIP and tipSeen are written
 * while the player's blade is drawn and read later in the same frame by the beam and the sun rays.
 */
package com.melrovex.client.foundry;

import com.mojang.blaze3d.systems.RenderSystem;
import com.melrovex.foundry.Glasswright;
import com.melrovex.foundry.HighNoon;
import com.melrovex.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1306;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5819;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_758;
import net.minecraft.class_7833;
import net.minecraft.class_8251;
import net.minecraft.class_8685;
import net.minecraft.class_9779;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Scripted client-side cutscene drawn over the whole screen. The strike timings follow
 * {@link HighNoon#W_HITS}.
 *
 * @see HighNoonScene
 */
@Environment(EnvType.CLIENT)
public final class ReflectedScene {

    /**
     * Holds only static members and state, so nothing ever creates an instance.
     */
    private ReflectedScene() {
    }

    // =========================================================================================
    //  Stage
    // =========================================================================================

    /** Main light direction. */
    static final Vector3f SUN = new Vector3f(-0.28F, 0.84F, 0.42F).normalize();
    /** Where the sun sits in the close-up shot. */
    static final Vector3f SUN_AT = new Vector3f(0F, 24F, 1F);
    /** The centre of the star, where the boss hangs. */
    static final Vector3f TOP = new Vector3f(0F, 6F, 0F);
    /** Where the player flies to once the wings are out. */
    static final Vector3f WINGED = new Vector3f(0F, 3F, -9F);
    /** Where the player hovers for the call and the thrust. */
    static final Vector3f ABOVE = new Vector3f(0F, 15F, -1.5F);

    /** Tick the wings open. */
    static final int WINGS = 16;
    /** Tick the dashes end and the star starts to bind. */
    static final int BLINK = 88;
    /** Tick of the impact. */
    static final int LAND = 139;
    /** Radius of the star while it is being dashed, and once it is bound. */
    static final float STAR_R = 10.5F;
    static final float BOUND_R = 3.4F;

    // The star's plane: STAR_X and STAR_Y span it, STAR_N is its normal.
    static final Vector3f STAR_X = new Vector3f(1F, 0F, 0F);
    /**
     * Its x is zero, so it stays exactly orthogonal to STAR_X; the 0.12 z part leans the star's
     * plane back toward +z as it rises.
     */
    static final Vector3f STAR_Y = new Vector3f(0F, 1F, 0.12F).normalize();
    /**
     * Works out to (0, -0.12, 1) normalized. bolt uses it to push jag points slightly out of the
     * plane, and as the second axis when building each edge's sideways direction.
     */
    static final Vector3f STAR_N = new Vector3f(STAR_X).cross(STAR_Y).normalize();

    /**
     * Axis for the pillar's rings, so they lie flat around the vertical column.
     */
    static final Vector3f UP = new Vector3f(0F, 1F, 0F);
    /** Background of the white ink frames. */
    static final int PAPER = 0xFFEEF3FA;

    // =========================================================================================
    //  State
    // =========================================================================================

    private static int boss = -1;
    /**
     * World tick at which the scene began; -1 means idle, which playing(), tick() and render() all
     * test before doing anything.
     */
    private static long started = -1;
    /**
     * Last scene tick whose events have fired. Starting at -1 lets tick 0 fire on the first
     * update.
     */
    private static int done = -1;

    /**
     * Each effect keeps its previous-tick value beside the current one, so render() can
     * interpolate with the partial tick instead of jumping once per tick.
     */
    private static float shake, shakeO;
    private static float flash, flashO;
    private static float kick, kickO;

    /** Scene time of the frame being drawn, in ticks since the start. */
    private static float now;
    /** Whether the blade is held in the right hand. */
    private static boolean right = true;
    /**
     * Tip of the last non-ghost blade drawn, in world coordinates. It is filled during drawPlayers
     * and read afterwards by drawBeam and sunLight, which return early while tipSeen is still
     * false.
     */
    private static final Vector3f TIP = new Vector3f();
    private static boolean tipSeen;

    /**
     * Must be called once at client start-up; without it nothing ever advances the scene or ends
     * it.
     */
    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(ReflectedScene::tick);
    }

    /**
     * Does nothing when field_1687 or field_1724 is null, so the scene stays idle and render()
     * draws nothing.
     */
    public static void start(int bossId) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) {
            return;
        }
        boss = bossId;
        // Scene time is measured from this world tick, not from wall-clock time, so tick() and
        // render() count from the same origin.
        started = mc.field_1687.method_8510();
        done = -1;
        // Clears both the current and the previous values, so the first frame of a new run does
        // not blend in leftovers from the last one.
        kickO = kick = flashO = flash = shakeO = shake = 0F;
        // Particles live in HighNoonScene.BITS, which is shared, so they are dropped here and
        // again in stop().
        HighNoonScene.BITS.clear();
        tipSeen = false;
        // The blade goes in the player's main hand.
        right = mc.field_1724.method_6068() == class_1306.field_6183;
    }

    /**
     * True from start() until stop(); the constructor and fields offer no other way to end the
     * scene.
     */
    public static boolean playing() {
        return started >= 0;
    }

    /**
     * Leaves done as it is; start() resets it before the next run.
     */
    private static void stop() {
        started = -1;
        boss = -1;
        HighNoonScene.BITS.clear();
    }

    // =========================================================================================
    //  Motion
    // =========================================================================================

    /** Freezes scene time during the short hold just before the impact. */
    static float held(float t) {
        // Scene time stands still from 134.7 until LAND (139): t = 136 returns 134.7, while t =
        // 139 passes through. Helpers that call held freeze during this beat, while those that use
        // raw t (ink, punch, squeeze) keep moving.
        return t >= 134.7F && t < LAND ? 134.7F : t;
    }

    /** Point k of the star, at radius r around {@link #TOP}. */
    static Vector3f star(int k, float r) {
        // Each step turns 160 degrees, so consecutive points lie almost opposite across TOP, and
        // the figure repeats every 9 points because 9 × 160 = 1440 degrees, four full turns. Point
        // 0 sits at 205 degrees, below and to the left of the centre.
        double a = Math.toRadians(205 + k * 160);
        return new Vector3f(TOP)
            .add(new Vector3f(STAR_X).mul((float) Math.cos(a) * r))
            .add(new Vector3f(STAR_Y).mul((float) Math.sin(a) * r));
    }

    /** Radius of the star: shrinks from {@link #STAR_R} to {@link #BOUND_R} as it binds. */
    static float starR(float t) {
        // The ease argument is 0 at held time BLINK (88) and reaches 1 at 94, so the edges close
        // in over six ticks once the dashes end.
        return class_3532.method_16439(HighNoonScene.ease((held(t) - BLINK) / 6F), STAR_R, BOUND_R);
    }

    /** Length of dash i in ticks, from the gap to the next hit. */
    static float dash(int i) {
        // Reads the hit schedule directly, so it should not change while a scene plays.
        int[] h = HighNoon.W_HITS;
        // The last dash has no next hit and uses a fixed 3-tick gap.
        float gap = i + 1 < h.length ? h[i + 1] - h[i] : 3F;
        // The dash takes 55% of the gap to the next hit, bounded by 1.6 and 5 through
        // method_15363; a 4-tick gap gives 2.2 ticks.
        return class_3532.method_15363(gap * 0.55F, 1.6F, 5F);
    }

    /** The tick dash i starts on, centred on its hit. */
    static float dashStart(int i) {
        // With a hit at tick 40 and a 2.2-tick dash, the dash starts at 38.9 and ends at 41.1.
        return HighNoon.W_HITS[i] - dash(i) / 2F;
    }

    /** Progress along dash i: 0 at its start point, 1 at the next. */
    static float dashHead(int i, float t) {
        // Comes out at 0.5 exactly on the hit tick, is negative before the dash and goes past 1
        // after it; callers pick the range they need.
        return (t - dashStart(i)) / dash(i);
    }

    /** Direction of dash i. */
    static Vector3f dashWay(int i) {
        // Always taken between full-radius points, so knockback, twist, sparks and the figure's
        // heading keep the same direction while the star shrinks.
        return star(i + 1, STAR_R).sub(star(i, STAR_R)).normalize();
    }

    /** How dark the sky is during the dashes. */
    static float dim(float t) {
        // The first ease argument runs from 0 at t = 26 to 1 at 32, and the second from 0 at 86 to
        // 1 at 94. Their product, scaled by 0.8, darkens the sky for the dashes and lifts the
        // darkness as the star binds.
        return 0.8F * HighNoonScene.ease((t - 28 + 2) / 6F)
            * (1F - HighNoonScene.ease((t - BLINK + 2) / 8F));
    }

    /** How far the blade has grown, 0..1. */
    static float grow(float t) {
        // The ease argument goes from 0 at held time 98 to 1 at 120, so growth starts ten ticks
        // after BLINK.
        return HighNoonScene.ease((held(t) - 92 - 6) / 22F);
    }

    // =========================================================================================

    static Vector3f bossAt(float t) {
        // Goes through held, so the boss stops moving during the hold before the impact.
        t = held(t);
        // u goes from 0 at tick 0 to 1 at WINGS. The rise term -30(1-u)² puts him 30 below TOP at
        // the start, 7.5 below at tick 8 and level at tick 16.
        float u = class_3532.method_15363(t / WINGS, 0F, 1F);
        // Runs from 0 at tick 92 to 1 at 100, and fades out the idle drift as the star takes hold
        // of him.
        float bound = HighNoonScene.ease((t - 92F) / 8F); // once the star holds him

        // Rises from below, then drifts.
        Vector3f p = new Vector3f(TOP).add(
            class_3532.method_15374(t * 0.13F) * 0.3F * (1F - bound),
            -30F * (1F - u) * (1F - u) + class_3532.method_15374(t * 0.21F) * 0.25F * u * (1F - bound),
            0F);
        // Trembling while bound.
        if (bound > 0 && t < LAND) {
            // Only between binding and the impact; after LAND the fall takes over.
            p.add(class_3532.method_15374(t * 3.1F) * 0.04F * bound, class_3532.method_15362(t * 2.7F) * 0.04F * bound, 0F);
        }
        // Knocked along each dash as it hits.
        for (int i = 0; i < HighNoon.W_HITS.length; i++) {
            // Each hit adds its own spring term, so close hits stack; terms under 0.01 are left
            // out.
            float r = HighNoonScene.spring(t - HighNoon.W_HITS[i]);
            if (r > 0.01F) {
                // dashWay returns a new vector, so scaling it here does not touch any shared
                // value.
                p.add(dashWay(i).mul(r * 1.1F));
            }
        }
        // After the impact he falls.
        float c = t - LAND;
        // Falls faster and faster: five ticks after impact c = 5 gives a drop of 4.5 + 3 = 7.5.
        if (c > 0) p.add(0F, -c * 0.9F - c * c * 0.12F, 0F);
        return p;
    }

    /** Heading and tilt of the boss. */
    static Quaternionf bossTurn(float t) {
        t = held(t);
        // The pitch climbs toward 400 degrees with an 8-tick time constant: at t = 8 it is about
        // 400 × (1 - e⁻¹) ≈ 253.
        float over = 400F * (1F - (float) Math.exp(-t / 8F));
        float twist = 0F;
        for (int i = 0; i < HighNoon.W_HITS.length; i++) {
            float r = HighNoonScene.spring(t - HighNoon.W_HITS[i]);
            if (r < 0.01F) continue;
            // Each hit throws him the other way.
            twist += (i % 2 == 0 ? 1 : -1) * 28 * r;
            // A climbing dash tips him one way, a falling one the other.
            over -= dashWay(i).y * 25F * r;
        }
        // From tick 92 to 102 the tumbling pitch settles onto a fixed 335 degrees while he is
        // bound.
        over = class_3532.method_16439(HighNoonScene.ease((t - 92F) / 10F), over, 335F);

        float c = t - LAND;
        if (c > 0) {
            // Ignores everything before and tips from 335 down to 300 over four ticks; two ticks
            // after the impact gives 317.5.
            over = 335F - 35F * Math.min(1F, c / 4F);
        }
        // Yaw is applied first and pitch second, and the 180-degree base turns him to face the
        // player's side.
        return new Quaternionf().rotationY((float) Math.toRadians(180F + twist)).rotateX((float) Math.toRadians(over));
    }

    /** The player. */
    static Vector3f playerAt(float t) {
        t = held(t);
        // Ease-out rise from 24 below: at t = 8, u = 0.5 and e = 0.75, so y = -24 + 18.375 =
        // -5.625. At t = 16 it reaches 0.5, which is where the next stage begins, so there is no
        // jump.
        if (t < WINGS) {
            float u = t / WINGS;
            float e = 1F - (1F - u) * (1F - u);
            return new Vector3f(0F, -24F + 24.5F * e, -4.5F);
        }
        // From WINGS until BLINK the figure glides over nine ticks from the rise end point to
        // WINGED and then bobs. During ticks 28 to 88 drawPlayers draws the dash figures instead,
        // but cameras and particles still use this position.
        if (t < BLINK) {
            return new Vector3f(0F, 0.5F, -4.5F)
                .lerp(WINGED, HighNoonScene.ease((t - WINGS) / 9F))
                .add(0F, class_3532.method_15374(t * 0.25F) * 0.15F, 0F);
        }
        // Hovers at ABOVE after BLINK, and from held time 130 to 133 drops 0.6 and moves 0.5
        // forward for the thrust.
        float th = HighNoonScene.ease((t - 130) / 3F);
        return new Vector3f(ABOVE).add(0F, class_3532.method_15374(t * 0.2F) * 0.12F - 0.6F * th, 0.5F * th);
    }

    /** Which camera shot is on. */
    static int shot(float t) {
        // The shot cuts are at 12, 28, BLINK (88), 104, 124 and LAND (139); sunDir and render's
        // title check depend on shot 4 covering 104 to 124.
        if (t < 12) return 0;
        if (t < 28) return 1;
        if (t < BLINK) return 2;
        if (t < 104) return 3;
        if (t < 124) return 4;
        if (t < LAND) return 5;
        return 6;
    }

    /**
     * Each case builds a Cam from eye, target, roll and field of view, with both angles in degrees
     * as render() converts them.
     */
    static HighNoonScene.Cam cam(float t) {
        switch (shot(t)) {
            case 0 -> {
                // From below, looking up at the rising boss.
                Vector3f b = bossAt(t);
                // Keeps the target no lower than -4, so the camera does not stare down while the
                // boss is still far below.
                return new HighNoonScene.Cam(new Vector3f(-15F, -3F, -12F),
                    new Vector3f(0F, Math.max(-4F, b.y - 2F), -1F), -3F, 60F);
            }
            case 1 -> {
                // Over the player's shoulder, turning from the player toward the boss.
                Vector3f p = playerAt(t);
                // The target starts just ahead of the player and swings over ten ticks to a point
                // 42% of the way from just above TOP back toward the player.
                float u = HighNoonScene.ease((t - 12) / 10F);
                Vector3f at = new Vector3f(p).add(0F, 1.2F, 4F).lerp(
                    new Vector3f(TOP).add(0F, 0.5F, 0F)
                        .lerp(new Vector3f(p).add(0F, 0.6F, 0F), 0.42F),
                    u);
                return new HighNoonScene.Cam(new Vector3f(p).add(-3.6F, 2.4F, -6.4F), at, 2F, 56F);
            }
            case 2 -> {
                // A slow orbit around the star, rolling with each hit.
                float u = HighNoonScene.ease((t - 28) / 60F);
                // Sweeps from -16 to +16 degrees around TOP at a distance of 25 over the sixty
                // ticks of the dashes.
                double a = Math.toRadians(-16F + 32F * u);
                float roll = 0F;
                for (int i = 0; i < HighNoon.W_HITS.length; i++) {
                    // Alternating hits roll the camera plus and minus four degrees, following the
                    // same spring as the boss's twist.
                    roll += (i % 2 == 0 ? 1 : -1) * 4 * HighNoonScene.spring(t - HighNoon.W_HITS[i]);
                }
                return new HighNoonScene.Cam(new Vector3f(TOP).add((float) Math.sin(a) * 25F, 2.5F, -(float) Math.cos(a) * 25F),
                    new Vector3f(TOP), roll, 62F - 6F * u);
            }
            case 3 -> {
                // From below the boss, looking up toward the player.
                float u = HighNoonScene.ease((t - 88) / 16F);
                // Sits below and beside the boss, easing 0.8 up and 1.2 closer over sixteen ticks,
                // and aims halfway between TOP and ABOVE.
                return new HighNoonScene.Cam(new Vector3f(TOP).add(5F, -6F + 0.8F * u, -9F + 1.2F * u),
                    new Vector3f(TOP).lerp(ABOVE, 0.5F), -4F, 68F);
            }
            case 4 -> {
                // In front of the player, pulling back as the blade grows.
                float g = grow(t);
                // The offset from ABOVE grows by up to 40% as the blade grows, so at full growth
                // the eye is 1.4 times as far away.
                Vector3f eye = new Vector3f(1.6F, -1.8F, -6.8F).mul(1F + 0.4F * g).add(ABOVE);
                // The aim climbs 3.3 with the growth, following the blade as it lengthens
                // overhead.
                Vector3f at = new Vector3f(ABOVE).add(0F, 1.2F + 3.3F * g, 0F);
                return new HighNoonScene.Cam(eye, at, 4F, 64F);
            }
            case 5 -> {
                // From the side, on the player above the boss.
                float u = HighNoonScene.ease((t - 124) / 12F);
                // Drifts 1.5 toward the star over twelve ticks while the target stays fixed near
                // the player's height.
                return new HighNoonScene.Cam(new Vector3f(-16F + 1.5F * u, 10.5F, -2.5F),
                    new Vector3f(0F, 10.2F, -0.7F), -2F, 60F);
            }
            default -> {
                // From below, following the falling boss.
                float u = HighNoonScene.ease((t - LAND) / 12F);
                // The eye sinks one unit over twelve ticks, and the target follows the falling
                // boss but stops at -9.
                return new HighNoonScene.Cam(new Vector3f(-22F, -2F - u, -16F),
                    new Vector3f(0F, Math.max(-9F, bossAt(t).y - 3F), 0F), -4F, 58F);
            }
        }
    }

    // =========================================================================================
    //  World
    // =========================================================================================

    private static void tick(class_310 mc) {
        // Idle scenes cost only this check each tick.
        if (started < 0) return;
        // The scene also ends at once when method_5805 reports false for field_1724.
        if (mc.field_1687 == null || mc.field_1724 == null || !mc.field_1724.method_5805()) {
            stop();
            return;
        }

        // Written on every tick of the scene, so a change made elsewhere lasts at most one tick
        // while it plays.
        mc.field_1690.field_1842 = false;

        // Whole ticks only; render() adds the partial tick itself.
        int k = (int) (mc.field_1687.method_8510() - started);
        // Ends at LAND + 23 (162). The white fade in render() is complete at 160, so the last two
        // ticks are fully white.
        if (k >= LAND + 23) {
            stop();
            return;
        }

        // Taken before decay and events, so render() blends from last tick's value to this tick's.
        shakeO = shake;
        flashO = flash;
        kickO = kick;

        // The impact shake dies slower.
        shake *= k >= LAND && k < LAND + 14 ? 0.86F : 0.74F;
        // The kick falls by 28% each tick: 1 becomes 0.72, then about 0.52.
        kick *= 0.72F;
        flash *= 0.62F;

        // Runs every tick skipped since the last update, so a stall does not lose a one-shot
        // effect, and done keeps any tick from firing twice. If world time steps backwards, the
        // loop does not run and done stays put.
        for (int t = done + 1; t <= k; t++) {
            event(mc, t);
        }
        done = Math.max(done, k);

        // Particles freeze during the hold before the impact.
        if (k < LAND - 4 || k >= LAND) {
            // The skipped ticks, 135 to 138, are exactly the ink frames.
            HighNoonScene.tickBits();
        }
    }

    private static void play(class_310 mc, String anim) {
        // Does nothing when the entity with id boss is missing or is not a Glasswright.
        if (mc.field_1687.method_8469(boss) instanceof Glasswright g) {
            g.triggerAnim("action", anim);
        }
    }

    private static float rnd() {
        // Shifts one float draw of RANDOM down by 0.5, so it can scatter positions and velocities
        // to both sides of a point.
        return RANDOM.method_43057() - 0.5F;
    }

    /**
     * Shared by every particle burst; the bolts and speed lines make their own generators from
     * time-based seeds instead.
     */
    private static final class_5819 RANDOM = class_5819.method_43047();

    // Pose kinds.
    static final int RISE = 0;
    /**
     * Picked by drawPlayers and matched in pose(), where THRUST is the default branch, so any
     * other value also poses as the thrust.
     */
    static final int WINGED_POSE = 1;
    static final int COIL = 2;
    static final int DASH = 3;
    static final int CALL = 4;
    static final int THRUST = 5;

    /** Fires the one-shot effects scheduled for tick t. */
    private static void event(class_310 mc, int t) {
        // Every check below compares an exact tick, so the order of the blocks does not change
        // which effects fire on a tick.
        int[] hits = HighNoon.W_HITS;

        // The opening tick: the boss starts tumbling and a flash covers the cut in.
        if (t == 0) {
            play(mc, "rb_tumble");
            flash = 0.8F;
            HighNoonScene.sound(class_3417.field_14703, 1.2F, 0.8F);
            HighNoonScene.sound(class_3417.field_43154, 1.4F, 0.8F);
            HighNoonScene.sound(class_3417.field_14572, 1.2F, 0.6F);
        }
        // Tick 5 throws 30 bits under the boss and tick 7 throws 16 under the player, both at the
        // floor height of -7 that the shockwave also uses.
        if (t == WINGS - 11 || t == WINGS - 9) {
            // Dust thrown up from the floor, first under the boss, then under the player.
            Vector3f at = t == WINGS - 11 ? bossAt(t) : playerAt(t);
            for (int n = 0; n < (t == WINGS - 11 ? 30 : 16); n++) {
                HighNoonScene.bit(new Vector3f(at.x + rnd() * 6F, -7F, at.z + rnd() * 6F),
                    new Vector3f(rnd() * 0.4F, 0.2F + RANDOM.method_43057() * 0.3F, rnd() * 0.4F),
                    2, 1.2F, 20);
            }
            HighNoonScene.sound(class_3417.field_14572, t == WINGS - 11 ? 1.4F : 1.8F, 0.5F);
        }
        // At tick 16 the player's wings open, matching the switch to WINGED_POSE and the start of
        // the glide in playerAt.
        if (t == WINGS) {
            // The wings coming out.
            Vector3f p = playerAt(t).add(0F, 0.5F, -0.3F);
            for (int n = 0; n < 18; n++) {
                HighNoonScene.bit(
                    new Vector3f(p).add(rnd() * 3F, rnd() * 2F, rnd()),
                    new Vector3f(rnd() * 0.2F, 0.03F + RANDOM.method_43057() * 0.06F, rnd() * 0.2F),
                    3, 0.3F, 34 + RANDOM.method_43048(16));
            }
            flash = 0.5F;
            shake = 3F;
            HighNoonScene.sound(class_3417.field_14550, 1.4F, 0.8F);
            HighNoonScene.sound(class_3417.field_19167, 1.2F, 0.8F);
            HighNoonScene.sound(ModSounds.PILGRIM_SING_HIGH, 1.0F, 0.7F);
            HighNoonScene.sound(class_3417.field_26980, 1.2F, 1.0F);
        }
        // Tick 22.
        if (t == WINGS + 6) {
            HighNoonScene.sound(class_3417.field_14891, 1.6F, 0.6F);
        }
        // Tick 28: the dash shot begins and drawStar starts drawing edges.
        if (t == WINGS + 12) {
            // A burst around the player as the dashes begin.
            Vector3f p = playerAt(t);
            for (int n = 0; n < 24; n++) {
                HighNoonScene.bit(new Vector3f(p),
                    new Vector3f(rnd(), rnd(), rnd()).normalize().mul(0.15F + RANDOM.method_43057() * 0.2F),
                    RANDOM.method_43048(3) == 0 ? 1 : 0,
                    0.18F, 12 + RANDOM.method_43048(8));
            }
            flash = 0.35F;
            HighNoonScene.sound(class_3417.field_14879, 1.6F, 0.8F);
            HighNoonScene.sound(class_3417.field_14956, 1.8F, 0.4F);
        }

        for (int i = 0; i < hits.length; i++) {
            // dashStart is fractional, so the takeoff is sounded on the tick it falls in; a start
            // of 38.9 sounds on tick 38.
            if (t == (int) Math.floor(dashStart(i))) {
                // The takeoff of each dash.
                HighNoonScene.sound(class_3417.field_14956, 1.5F + i * 0.06F, 0.35F);
                HighNoonScene.sound(class_3417.field_14706, 1.0F + i * 0.08F, 0.6F);
            }
            // Fires on the hit tick itself, which is also where dashHead passes 0.5.
            if (t == hits[i]) {
                play(mc, "rb_jolt");
                // Sparks thrown along the dash.
                Vector3f b = bossAt(t);
                Vector3f way = dashWay(i);
                for (int n = 0; n < 12; n++) {
                    HighNoonScene.bit(new Vector3f(b).add(rnd(), rnd() * 2F, rnd()),
                        new Vector3f(way).mul(0.2F + RANDOM.method_43057() * 0.25F)
                            .add(rnd() * 0.2F, rnd() * 0.2F, rnd() * 0.2F),
                        n % 3 == 0 ? 0 : 1,
                        0.16F, 10 + RANDOM.method_43048(8));
                }
                // The final hit lands harder in shake, flash and kick.
                boolean last = i == hits.length - 1;
                // Each value only goes up here, so a weak hit never cuts short a stronger effect
                // still decaying.
                shake = Math.max(shake, last ? 6F : 2.5F);
                flash = Math.max(flash, last ? 0.4F : 0.16F);
                kick = Math.max(kick, last ? 0.6F : 0.25F);
                HighNoonScene.sound(class_3417.field_15016, 0.9F + i * 0.07F, 0.8F);
                HighNoonScene.sound(class_3417.field_26982, 1.0F + i * 0.08F, 0.9F);
                if (last) {
                    HighNoonScene.sound(class_3417.field_19167, 1.4F, 0.8F);
                    HighNoonScene.sound(class_3417.field_14956, 1.2F, 0.6F);
                }
            }
            // Seven ticks after a hit the boss goes back to tumbling, but only if the next hit is
            // later than that tick. A hit at 40 followed by one at 45 never plays the tumble for
            // tick 47.
            if (t == hits[i] + 7 && (i + 1 >= hits.length || hits[i + 1] > t)) {
                // Back to tumbling only when no later hit has come in meanwhile.
                play(mc, "rb_tumble");
            }
        }

        // The dashes end at tick 88, and the star starts to bind.
        if (t == BLINK) {
            flash = Math.max(flash, 0.4F);
            HighNoonScene.sound(class_3417.field_14879, 1.2F, 0.9F);
            HighNoonScene.sound(class_3417.field_26980, 0.8F, 1.0F);
        }
        // BLINK + 4 to BLINK + 8 is also when drawStar holds the settled edges at full strength.
        if (t == BLINK + 4) {
            flash = Math.max(flash, 0.25F);
            HighNoonScene.sound(class_3417.field_19167, 1.0F, 1.0F);
            HighNoonScene.sound(class_3417.field_14703, 1.0F, 1.0F);
            HighNoonScene.sound(ModSounds.WALTZ_CHORD, 1.0F, 0.9F);
        }
        if (t == BLINK + 10) {
            HighNoonScene.sound(ModSounds.PILGRIM_SING_LOW, 1.0F, 1.0F);
        }
        if (t == BLINK + 14) {
            HighNoonScene.sound(ModSounds.PILGRIM_SING_MID, 1.0F, 1.0F);
        }
        if (t == BLINK + 18) {
            HighNoonScene.sound(ModSounds.PILGRIM_SING_HIGH, 1.0F, 1.0F);
        }
        if (t == BLINK + 20) {
            HighNoonScene.sound(class_3417.field_19167, 1.2F, 1.0F);
        }
        // Placed after BLINK + 20 in the code, but it fires at tick 104, before the sound at 108.
        if (t == BLINK + 16) {
            HighNoonScene.sound(ModSounds.BELLSTONE_RING, 1.0F, 1.0F);
            HighNoonScene.sound(ModSounds.WALTZ_CHORD, 1.2F, 1.0F);
            HighNoonScene.sound(class_3417.field_19167, 0.9F, 1.0F);
        }
        // A rising pulse while the blade grows.
        if (t > BLINK + 12 && t < BLINK + 42 && t % 5 == 0) {
            // The tick must be a multiple of 5 above 100 and below 130, so it fires at 105, 110,
            // 115, 120 and 125. The second argument grows by 0.025 a tick, from 1.025 at 105 to
            // 1.525 at 125.
            HighNoonScene.sound(class_3417.field_43154, 0.7F + (t - 92) * 0.025F, 0.6F);
        }

        // Tick 130 is also when drawBeam starts to reach from the blade toward the boss.
        if (t == LAND - 9) {
            flash = Math.max(flash, 0.3F);
            HighNoonScene.sound(class_3417.field_14706, 0.6F, 1.0F);
            HighNoonScene.sound(class_3417.field_14891, 0.8F, 1.0F);
        }
        if (t == LAND - 7) {
            HighNoonScene.sound(class_3417.field_14703, 1.6F, 1.0F);
        }
        // Tick 135 opens the ink frames, which begin at since = -0.3 in ink().
        if (t == LAND - 4) {
            HighNoonScene.sound(class_3417.field_26980, 2F, 1.0F);
            HighNoonScene.sound(class_3417.field_14956, 1.4F, 0.8F);
        }
        // Tick 139, where bossAt starts the fall and punch and squeeze begin.
        if (t == LAND) {
            // The impact.
            play(mc, "rb_driven");
            Vector3f b = bossAt(t);
            for (int n = 0; n < 40; n++) {
                Vector3f v = new Vector3f(rnd(), rnd() + 0.2F, rnd()).normalize().mul(0.2F + RANDOM.method_43057() * 0.45F);
                HighNoonScene.bit(new Vector3f(b), v,
                    n % 3 == 0 ? 0 : 1, 0.2F, 14 + RANDOM.method_43048(10));
            }
            flash = 1F;
            shake = 14F;
            kick = 1F;
            HighNoonScene.sound(class_3417.field_14865, 0.8F, 1.0F);
            HighNoonScene.sound(class_3417.field_38830, 0.8F, 1.0F);
            HighNoonScene.sound(class_3417.field_15152.comp_349(), 0.6F, 1.0F);
            HighNoonScene.sound(class_3417.field_19167, 0.6F, 1.0F);
            HighNoonScene.sound(class_3417.field_19344, 0.8F, 1.0F);
            HighNoonScene.sound(class_3417.field_15016, 0.6F, 1.0F);
        }
        // Forty bits spread out at random angles from a ring of radius up to 6 at floor height,
        // moving outward.
        if (t == LAND + 2) {
            shake = Math.max(shake, 8F);
            HighNoonScene.sound(class_3417.field_15152.comp_349(), 0.5F, 0.8F);
            // Dust blown outward along the floor.
            for (int n = 0; n < 40; n++) {
                double a = RANDOM.method_43058() * Math.PI * 2;
                Vector3f v = new Vector3f((float) Math.cos(a), 0.15F + RANDOM.method_43057() * 0.2F, (float) Math.sin(a))
                    .mul(0.5F + RANDOM.method_43057() * 0.5F);
                // The start position is the velocity's direction times 6, so each bit begins on
                // its own outward line.
                HighNoonScene.bit(new Vector3f(v.x * 6F, -7F, v.z * 6F), v, 2, 1.4F, 22);
            }
        }
        if (t == LAND + 8) {
            HighNoonScene.sound(class_3417.field_14572, 0.6F, 1.0F);
        }
    }

    // =========================================================================================
    //  Screen
    // =========================================================================================

    public static void render(class_332 g, class_9779 delta) {
        class_310 mc = class_310.method_1551();
        // Draws nothing unless a scene is playing and both client fields are present.
        if (started < 0 || mc.field_1687 == null || mc.field_1724 == null) return;

        // Added to the whole tick count so motion runs smoothly between ticks.
        float partial = delta.method_60637(false);
        float t = mc.field_1687.method_8510() - started + partial;
        int gw = g.method_51421(), gh = g.method_51443();

        g.method_51452();

        // Published so bolt, ring, blade and the HighNoonScene helpers all read the same time for
        // this frame.
        ReflectedScene.now = t;
        HighNoonScene.drawT = t;
        HighNoonScene.Cam c = cam(t);
        // The interpolated shake is scaled to world units: a shake of 14 moves the eye by up to
        // 0.42.
        float sh = class_3532.method_16439(partial, shakeO, shake) * 0.03F;
        float kk = class_3532.method_16439(partial, kickO, kick);
        // Kick only pushes the eye down, up to 0.9 at a kick of 1.
        Vector3f eye = new Vector3f(c.eye())
            .add(class_3532.method_15374(t * 13.1F) * sh, class_3532.method_15362(t * 17.3F) * sh - kk * 0.9F, 0F);

        // At the impact, punch is 1, so a 60-degree view narrows to 60 × 0.62 = 37.2 degrees.
        float punch = punch(t);
        // The field of view narrows on the impact.
        Matrix4f proj = new Matrix4f().perspective(
            (float) Math.toRadians(c.fov() * (1F - 0.38F * punch)), (float) gw / gh, 0.05F, 900F);
        // Roll is applied on top of lookAt, turning the image about the line of sight.
        Matrix4f view = new Matrix4f()
            .rotateZ((float) Math.toRadians(c.roll()))
            .lookAt(eye, c.target(), new Vector3f(0F, 1F, 0F));
        // Kept for projecting world points onto the screen for the horizon, the speed lines and
        // the impact overlay.
        Matrix4f pv = new Matrix4f(proj).mul(view);

        // The sky: a vertical gradient down to the horizon, and another below it.
        Vector3f ahead = new Vector3f(c.target()).sub(eye);
        // Flattened so the horizon point stays level whatever the camera's pitch.
        ahead.y = 0F;
        // When the camera looks straight up or down there is no level heading, so +z stands in.
        if (ahead.lengthSquared() < 1e-6F) ahead.set(0F, 0F, 1F);
        // Goes 800 out along the flat heading, inside the 900 far plane.
        ahead.normalize().mul(800F).add(eye);
        ahead.y = eye.y; // the horizon point sits at eye height
        // When screen returns null the horizon sits at mid-screen; otherwise its y is kept between
        // -gh and 2gh by method_15340.
        float[] hz = HighNoonScene.screen(pv, ahead, gw, gh);
        int horizon = hz == null ? gh / 2 : class_3532.method_15340((int) hz[1], -gh, 2 * gh);

        float dim = dim(t);
        // Also published through HighNoonScene.inkNow, which drawScene and one() read to choose
        // what they draw.
        int ink = ink(t);
        HighNoonScene.inkNow = ink;
        // Paper or black fills the whole frame during the ink frames; otherwise dim mixes the
        // bright and dark sky colours.
        if (ink == 1) {
            g.method_25294(0, 0, gw, gh, PAPER);
        } else if (ink == 2) {
            g.method_25294(0, 0, gw, gh, 0xFF04060C);
        } else {
            int sky = HighNoonScene.mix(0xFF2E62BC, 0xFF0E1630, dim);
            int hzc = HighNoonScene.mix(0xFFE6EEF6, 0xFF505A72, dim);
            int sea = HighNoonScene.mix(0xFFF2F4F8, 0xFF5C5468, dim);
            int bot = HighNoonScene.mix(0xFFDCE4EE, 0xFF404660, dim);
            // Covers from the top down to the horizon, at least one pixel tall even when the
            // horizon is above the screen.
            g.method_25296(0, Math.min(0, horizon - 1), gw, Math.max(1, horizon), sky, hzc);
            // Below the horizon a second gradient runs to the bottom; it is skipped when the
            // horizon lies below the screen.
            if (horizon < gh) {
                g.method_25296(0, Math.max(0, horizon), gw, gh, sea, bot);
            }
        }
        g.method_51452();

        // Backed up here and restored in the finally block, so the rest of the frame's drawing
        // gets its projection back.
        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(proj, class_8251.field_43360);
        Matrix4fStack mv = RenderSystem.getModelViewStack();
        // The model-view stack is set to identity, so the pose stack built below carries the whole
        // view transform.
        mv.pushMatrix();
        mv.identity();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.clear(256, class_310.field_1703);
        class_758.method_23792();

        class_4597.class_4598 buf = g.method_51450();
        // The view matrix goes into the pose stack, so everything is drawn in world coordinates.
        class_4587 ps = new class_4587();
        // The pose's normal matrix is set from the view's 3×3 part to match.
        ps.method_23760().method_23761().set(view);
        ps.method_23760().method_23762().set(new Matrix3f(view));
        // The camera's screen axes, for camera-facing sprites.
        Vector3f right = new Vector3f(view.m00(), view.m10(), view.m20());
        Vector3f up = new Vector3f(view.m01(), view.m11(), view.m21());

        // The finally block restores the model-view stack, the projection and the silver flag even
        // if drawing throws.
        try {
            HighNoonScene.Scene sc = new HighNoonScene.Scene(ps, buf, eye, right, up);
            drawScene(sc, mc, t, partial);
            buf.method_22993();
        } finally {
            HighNoonScene.silver = false;
            mv.popMatrix();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.restoreProjectionMatrix();
            class_308.method_24211();
        }

        // Speed lines only show in the normal frames.
        if (ink == 0) speed(g, pv, t, gw, gh);

        // Same span as shot 4, the close-up with the growing blade.
        if (t >= 104F && t < 124F) {
            title(g, mc, t, gw, gh);
        }

        // The cracks and rays are drawn only over the paper and black frames.
        if (ink != 0) {
            impactOverlay(g, pv, t, gw, gh);
        }
        // Reset so drawing outside the scene does not see an ink frame.
        HighNoonScene.inkNow = 0;

        // The interpolated flash goes through HighNoonScene.flashOf, and the screen is washed only
        // when the result is above 0.01.
        float fl = HighNoonScene.flashOf(class_3532.method_16439(partial, flashO, flash));
        if (fl > 0.01F) {
            g.method_25294(0, 0, gw, gh, HighNoonScene.alpha(fl) | 0x00F4F8FF);
        }
        // Fade to white at the end.
        float white = class_3532.method_15363((t - (LAND + 13)) / 8F, 0F, 1F);
        if (white > 0F) {
            g.method_25294(0, 0, gw, gh, HighNoonScene.alpha(white) | 0x00FCFDFF);
        }

        // Each bar is an eleventh of the height, plus up to a ninth more while squeeze is up; on a
        // 720-pixel screen that is 65 plus up to 80.
        int bar = gh / 11 + (int) (gh / 9F * squeeze(t));
        g.method_25294(0, 0, gw, bar, 0xFF000000);
        g.method_25294(0, gh - bar, gw, gh, 0xFF000000);
        g.method_51452();
    }

    // =========================================================================================

    private static void drawScene(HighNoonScene.Scene sc, class_310 mc, float t, float partial) {
        HighNoonScene.spriteLight();
        float dim = dim(t);
        float grow = grow(t);
        // Backdrop pieces (sun, clouds, shockwave, pillar, sun rays) only appear in normal frames;
        // in ink frames just the figures, star and beam are drawn.
        boolean world = HighNoonScene.inkNow == 0;

        if (world) {
            // The sun, at a fixed distance from the eye.
            Vector3f sun = sunDir(t, sc.eye()).mul(520F).add(sc.eye());
            // The glow widens by up to 170 as the blade grows, then shrinks back between ticks 134
            // and 144.
            float scale = 150F + 170F * grow * (1F - HighNoonScene.ease((t - 130F - 4F) / 10F));
            HighNoonScene.sprite(sc, HighNoonScene.LIGHT, sun, scale, 64F, 0F, 64F, 64F, 256F, 128F,
                0xFFFFFF, 0F, true, 1F - 0.7F * dim);
            HighNoonScene.sprite(sc, HighNoonScene.ART, sun, 46F, 192F, 0F, 64F, 64F, 256F, 128F,
                HighNoonScene.mix(0xFFFFFF, 0x8A8070, dim), 0F, false, 1F);
            // Flushed now so the sun is drawn before, and under, the clouds.
            sc.buf().method_22993(); // under the clouds

            float hole = hole(t);
            // The cloud test hides any point whose x-z distance from the origin is inside the
            // hole's radius, so there are no holes before the impact.
            HighNoonScene.drawClouds(sc,
                HighNoonScene.mix(0xFFFFFF, 0x5A5E78, dim),
                at -> hole > 0F && at.x * at.x + at.z * at.z < hole * hole);
            sc.buf().method_22993();

            shockwave(sc, t);
        }

        // Looked up again every frame; if the entity is gone, the rest of the scene still draws
        // without the boss.
        Glasswright e = mc.field_1687.method_8469(boss) instanceof Glasswright gw ? gw : null;
        // The boss is skipped once he has fallen below -48, about eighteen ticks after the impact
        // by the fall term alone.
        if (e != null && bossAt(t).y > -48F) {
            HighNoonScene.drawBoss(sc, e, bossAt(t), bossTurn(t), partial, 0F);
        }

        drawPlayers(sc, mc, t, partial);

        HighNoonScene.spriteLight();
        // Silver is on for the pillar, star and beam, and switched off before the sun rays.
        HighNoonScene.silver = true;
        if (world) pillar(sc, t);
        drawStar(sc, t);
        drawBeam(sc, t);
        HighNoonScene.silver = false;
        if (world) sunLight(sc, t);

        // Bits are drawn last and flushed, so they sit over the bands and figures.
        HighNoonScene.drawBits(sc, partial);
        sc.buf().method_22993();
    }

    /** The direction of the sun: aimed from {@link #SUN_AT} in the close-up shot, fixed otherwise. */
    static Vector3f sunDir(float t, Vector3f eye) {
        // In shot 4 the sun is placed at SUN_AT relative to the moving eye, so its direction
        // changes as the camera pulls back.
        return shot(t) == 4 ? new Vector3f(SUN_AT).sub(eye).normalize() : new Vector3f(SUN);
    }

    /** A column of light the player rises through, fading out early on. */
    private static void pillar(HighNoonScene.Scene sc, float t) {
        // Fades between ticks 10 and 22, while the player rises through it, and is skipped once
        // faded.
        float s = 1F - HighNoonScene.ease((t - 10F) / 12F);
        if (s <= 0.01F) return;
        Vector3f base = new Vector3f(0F, -48F, -2.2F);
        Vector3f top = new Vector3f(0F, 70F, -2.2F);
        float flow = t * 1.6F;
        // 8.5 wide at full strength, narrowing to 1.
        float w = 7.5F * s + 1F;
        HighNoonScene.band(sc, base, top, w, w, -flow, base.distance(top) - flow, 0.9F * s, 0.9F * s);
        // Its rings, rising.
        for (float y = t * 1.3F % 5F; y < 60F; y += 5F) {
            // The offset grows 1.3 a tick and wraps every 5, so rings five apart seem to rise
            // without end from -14 to 46.
            ring(sc, new Vector3f(0F, -14F + y, -2.2F), UP, 4.2F, 0.5F, 0.7F * s);
        }
    }

    private static void drawStar(HighNoonScene.Scene sc, float t) {
        float th = held(t);
        float r = starR(t);
        // Edges appear from tick 28 and vanish five ticks after the impact.
        if (th < 28F) return;
        if (t > LAND + 5) return;
        for (int i = 0; i < HighNoon.W_HITS.length; i++) {
            // Uses held time, so every edge freezes in the hold before the impact.
            float head = dashHead(i, th);
            // Not yet dashed.
            if (head <= 0F) continue;
            if (head < 1F) {
                // The edge being dashed right now.
                Vector3f a = star(i, STAR_R), b = star(i + 1, STAR_R);
                // The live edge is drawn only over its last quarter up to the head, and re-rolls
                // its jag each tick because the seed takes in the whole tick.
                bolt(sc, a, b, Math.max(0F, head - 0.75F), head, 1.7F, 1F, i * 7919L + (long) th, 1F, true);
                HighNoonScene.glow(sc, new Vector3f(a).lerp(b, head), 2.2F, 0xE8F0FF, 0.9F);
            } else {
                // An edge already dashed.
                float since = th - (dashStart(i) + dash(i));
                float s;
                // Before BLINK a finished edge fades from 1 to a pulsing floor near 0.3 over five
                // ticks. It is full from BLINK + 4 to + 8, pulses around 0.7 until the impact, and
                // then fades to nothing in five ticks.
                if (th < BLINK) s = Math.max(0.3F + 0.08F * class_3532.method_15374(th * 1.3F + i), 1F - since / 5F);
                else if (th >= BLINK + 4 && th < BLINK + 8) s = 1F;
                else if (t < LAND) s = 0.7F + 0.1F * class_3532.method_15374(th * 0.8F + i);
                else s = 1F - (t - LAND) / 5F;
                if (s <= 0.01F) continue;

                // The edges straighten and thin as the star binds.
                float jag = 1F - HighNoonScene.ease((th - BLINK) / 6F);
                // Finished edges are 0.9 wide during the dashes and thin to 0.3 once straight.
                float wide = th < BLINK ? 0.9F : 0.3F + 0.6F * jag;
                bolt(sc, star(i, r), star(i + 1, r), 0F, 1F, wide, s,
                    i * 7919L + (long) (th / 3F), jag, false);
            }
        }
    }

    /** A jagged bolt from a to b, drawn between fractions u0 and u1 of its length. */
    private static void bolt(HighNoonScene.Scene sc, Vector3f a, Vector3f b, float u0, float u1,
                             float width, float strength, long seed, float jag, boolean fresh) {
        // Twelve segments; the two end points get no offset, so neighbouring edges always meet at
        // the star's points.
        int n = 12;
        Vector3f along = new Vector3f(b).sub(a);
        float len = along.length();
        // The side direction lies in the star's plane across the edge, and the smaller STAR_N
        // offset lifts points out of it.
        Vector3f side = new Vector3f(along).cross(STAR_N).normalize();
        // The same seed gives the same shape, so a bolt holds still for as long as its seed does.
        class_5819 r = class_5819.method_43049(seed);
        Vector3f[] p = new Vector3f[n + 1];
        for (int j = 0; j <= n; j++) {
            float amp = j == 0 || j == n ? 0F : 0.75F * jag;
            p[j] = new Vector3f(a).lerp(b, (float) j / n)
                .add(new Vector3f(side).mul((r.method_43057() * 2F - 1F) * amp))
                .add(new Vector3f(STAR_N).mul((r.method_43057() * 2F - 1F) * amp * 0.4F));
        }
        float flow = now * 0.9F * 2F;
        // The samples are u0, every vertex strictly between u0 and u1, then u1, so trimming the
        // bolt keeps its kinks in place.
        List<Float> at = new ArrayList<>();
        at.add(u0);
        for (int j = 1; j < n; j++) {
            if ((float) j / n > u0 && (float) j / n < u1) at.add((float) j / n);
        }
        at.add(u1);
        int m = at.size();
        Vector3f[] q = new Vector3f[m];
        float[] w = new float[m], us = new float[m], ss = new float[m];
        for (int k = 0; k < m; k++) {
            float c = at.get(k);
            float x = class_3532.method_15363(c * n, 0F, n);
            // Capped at n - 1, so a fraction of exactly 1 uses the last segment at its far end.
            int j = Math.min(n - 1, (int) Math.floor(x));
            q[k] = new Vector3f(p[j]).lerp(p[j + 1], x - j);
            // Fresh bolts taper from tail to head: f runs 0 to 1 across u0..u1, so width runs from
            // 35% to full and strength from 0 to full.
            float f = fresh ? (c - u0) / Math.max(0.001F, u1 - u0) : 1F;
            w[k] = width * (0.35F + 0.65F * f);
            // Texture runs in world length along the edge and scrolls with time.
            us[k] = c * len - flow;
            ss[k] = strength * f;
        }
        HighNoonScene.bandStrip(sc, q, w, us, ss);
    }

    /** The beam from the blade's tip to the boss, and through him after the impact. */
    private static void drawBeam(HighNoonScene.Scene sc, float t) {
        // Starts at tick 130, and only after blade() has recorded a tip.
        if (t < LAND - 9 || !tipSeen) return;
        float th = held(t);
        // Aimed at TOP, the centre of the star, not at the boss's moving position.
        Vector3f dir = new Vector3f(TOP).sub(TIP).normalize();
        float toBoss = TIP.distance(TOP);
        float head;
        // From held time 130 to 135 the head runs out to the boss with an ease-out; halfway
        // through, u = 0.5 puts it at three quarters of the distance.
        if (th < LAND - 4) {
            float u = class_3532.method_15363((th - (LAND - 9F)) / 5F, 0F, 1F);
            head = toBoss * (1F - (1F - u) * (1F - u));
        } else {
            // After the impact it runs on up to 90 past the boss within three ticks.
            head = toBoss + (t < LAND ? 0F : 90F * Math.min(1F, (t - LAND) / 3F));
        }
        if (head < 0.1F) return;
        Vector3f end = new Vector3f(TIP).add(new Vector3f(dir).mul(head));
        // Fades from tick 148 to 156.
        float fade = 1F - class_3532.method_15363((t - (LAND + 9F)) / 8F, 0F, 1F);
        // 2.4 wide before the impact, then wider, 4.2 give or take 0.6, while it pulses.
        float wide = (t < LAND ? 2.4F : 4.2F + 0.6F * class_3532.method_15374(t * 2.1F)) * fade;

        float flow = now * 2.2F;
        if (fade <= 0.01F) return;
        HighNoonScene.band(sc, TIP, end, wide, wide, -flow, head - flow, fade, fade);
        // The core is drawn with silver off, then silver is turned back on for the rings.
        HighNoonScene.silver = false;
        // Its white core.
        HighNoonScene.ribbonQuad(sc, TIP, end, wide * 0.4F, wide * 0.4F, -flow, head - flow, 0xFFFFFF, fade, fade);
        HighNoonScene.silver = true;
        // Rings travelling along it.
        for (float d = now * 1.4F % 3.5F; d < head; d += 3.5F) {
            // Rings every 3.5 along the beam, moving 1.4 a tick.
            ring(sc, new Vector3f(TIP).add(new Vector3f(dir).mul(d)), dir, wide * 0.9F + 0.6F, 0.35F, 0.7F * fade);
        }
        HighNoonScene.glow(sc, end, 2.5F + wide, 0xF0F4FF, fade);
        HighNoonScene.glow(sc, TIP, 2.0F + wide * 0.5F, 0xFFF0C0, fade);
    }

    /** Sunlight pouring into the blade, and the halo around the player. */
    private static void sunLight(HighNoonScene.Scene sc, float t) {
        float th = held(t);
        // The rays build up from held time 96 to 102 and clear out between 130 and 133.
        float pour = HighNoonScene.ease((th - (BLINK + 8F)) / 6F)
            * (1F - HighNoonScene.ease((th - 130F) / 3F));
        if (pour <= 0.01F) return;
        if (!tipSeen) return;

        // Rays falling from the sun into the blade's tip.
        Vector3f sun = sunDir(t, sc.eye());
        // Each of the 12 rays loops every 12.5 ticks (u gains 0.08 a tick), and they are spaced a
        // twelfth of a loop apart. A ray starts up to 40 out along the sun direction with a small
        // spread, covers 30% of the way toward the tip, and grows stronger as it closes in.
        for (int k = 0; k < 12; k++) {
            float u = (now * 0.08F + k / 12F) % 1F;
            Vector3f from = new Vector3f(sun).mul(40F * (1F - u)).add(TIP)
                .add((k % 3 - 1) * 3 * (1F - u), k % 2 * 4 * (1F - u), ((k + 1) % 3 - 1) * 3 * (1F - u));
            HighNoonScene.ribbon(sc, from, new Vector3f(from).lerp(TIP, 0.3F), 0.4F,
                k % 2 == 0 ? 0xFFF0C0 : 0xFFB848, 0.85F * u * pour);
        }

        // Rises from tick 100 to 106 and fades between 130 and 134.
        float halo = HighNoonScene.ease((th - 100F) / 6F)
            * (1F - HighNoonScene.ease((th - 130F) / 4F));
        if (halo <= 0.01F) return;
        Vector3f c = playerAt(t).add(0F, 0.55F, 0F);
        // The axis points toward the camera, so both rings are seen face-on.
        Vector3f axis = new Vector3f(sc.eye()).sub(c).normalize();
        // Two rings facing the camera.
        ring(sc, c, axis, 1.6F, 0.28F, halo);
        // The outer ring grows with the halo, up to radius 2.7.
        ring(sc, c, axis, 2.7F * halo, 0.22F, 0.8F * halo);
        // The corona: twelve rays, alternately long and short.
        Vector3f perp = perpendicular(axis);
        Vector3f dup = new Vector3f(axis).cross(perp);
        for (int k = 0; k < 12; k++) {
            // Rays are 30 degrees apart and turn 0.03 radians a tick; even ones reach 1.4 past
            // radius 1.9 and odd ones 0.8.
            double ang = k * Math.PI / 6 + now * 0.03;
            Vector3f out = new Vector3f(perp).mul((float) Math.cos(ang)).add(new Vector3f(dup).mul((float) Math.sin(ang)));
            HighNoonScene.ribbon(sc,
                new Vector3f(c).add(new Vector3f(out).mul(1.9F)),
                new Vector3f(c).add(new Vector3f(out).mul(1.9F + (k % 2 == 0 ? 1.4F : 0.8F) * halo)),
                0.2F, 0xFFE6A8, halo);
        }
    }

    /** The ring spreading across the floor after the impact, growing and fading. */
    private static void shockwave(HighNoonScene.Scene sc, float t) {
        // Lasts from LAND + 1 to LAND + 15. Radius eases out to 226: halfway, u = 0.5 gives 6 +
        // 220 × 0.75 = 171.
        float u = (t - LAND - 1) / 14F;
        if (u <= 0 || u >= 1) return;
        float r = 6F + 220F * (1F - (1F - u) * (1F - u));
        float w = 3F + 14F * u;
        float s = 0.9F * (1F - u);
        HighNoonScene.silver = true;
        // 64 segments at floor height; each band's texture coordinates are arc lengths, so the
        // texture does not stretch as the ring grows.
        int n = 64;
        Vector3f last = null;
        for (int k = 0; k <= n; k++) {
            double a = k * Math.PI * 2 / n;
            Vector3f p = new Vector3f((float) Math.cos(a) * r, -7F, (float) Math.sin(a) * r);
            if (last != null) {
                HighNoonScene.band(sc, last, p, w, w,
                    (k - 1) * (float) (Math.PI * 2 / n) * r, k * (float) (Math.PI * 2 / n) * r, s, s);
            }
            last = p;
        }
        HighNoonScene.silver = false;
    }

    /** Radius of the hole the fall tears in the clouds. */
    static float hole(float t) {
        // Opens from tick LAND + 1 over six ticks, from radius 5 to 20; before that it is 0, and
        // the cloud test in drawScene then hides nothing.
        float u = Math.min(1F, (t - LAND - 1) / 6F);
        return u <= 0 ? 0F : 5F + 15F * (1F - (1F - u) * (1F - u));
    }

    /** A ring of bands around axis at c. */
    private static void ring(HighNoonScene.Scene sc, Vector3f c, Vector3f axis, float r, float w, float s) {
        // Rings at strength 0.01 or less are skipped.
        if (s <= 0.01F) return;
        Vector3f a = perpendicular(axis);
        // a and b span the plane of the ring around axis.
        Vector3f b = new Vector3f(axis).cross(a).normalize();
        int n = 28;
        Vector3f last = null;
        // Arc length of one of the 28 segments, so texture scrolls evenly around the ring.
        float step = (float) (Math.PI * 2 / n) * r;
        float flow = now * 0.9F;
        for (int k = 0; k <= n; k++) {
            double ang = k * Math.PI * 2 / n;
            Vector3f p = new Vector3f(c)
                .add(new Vector3f(a).mul((float) Math.cos(ang) * r))
                .add(new Vector3f(b).mul((float) Math.sin(ang) * r));
            if (last != null) {
                HighNoonScene.band(sc, last, p, w, w, (k - 1) * step - flow, k * step - flow, s, s);
            }
            last = p;
        }
    }

    static Vector3f perpendicular(Vector3f axis) {
        // The helper axis is chosen so it is never nearly parallel to axis, which would make the
        // cross product close to zero and the normalize fail.
        Vector3f a = Math.abs(axis.y) < 0.9F ? new Vector3f(0F, 1F, 0F) : new Vector3f(1F, 0F, 0F);
        return a.cross(axis).normalize();
    }

    // =========================================================================================
    //  The player
    // =========================================================================================

    private static void drawPlayers(HighNoonScene.Scene sc, class_310 mc, float t, float partial) {
        float th = held(t);
        // From tick 28 to BLINK the player is drawn as dash figures on the star instead of one
        // figure at playerAt.
        if (th >= 28F && th < BLINK) {
            for (int i = 0; i < HighNoon.W_HITS.length; i++) {
                float start = dashStart(i);
                // The first point is reached at tick 29; each later one when the previous dash
                // ends.
                float arrive = i == 0 ? 29F : dashStart(i - 1) + dash(i - 1);
                float yaw = yawOf(dashWay(i));

                // Waiting on the point reached, until the next dash.
                if (th >= arrive && th < start) {
                    // Shares the same heading as the dash that leaves this point.
                    one(sc, mc, star(i, STAR_R), COIL, 0F, yaw, 0F, 0.8F, 0.1F, t, partial);
                }
                // Through the dash: the head, and a fading trail behind it.
                float head = dashHead(i, th);
                // The head may run on to 1.3, so the trail can catch up after the head stops at
                // the next point.
                if (head <= 0F || head >= 1.3F) continue;
                // Copies sit 0.09 apart along the edge, drawn from the farthest back to the head.
                // Each copy, the head included, gets a positive ghost (0.62 at the head, down to
                // 0.23), so dash figures are translucent, have no wings or armour, and show only
                // in normal frames.
                for (int k = 3; k >= 0; k--) {
                    float ug = head - 0.09F * k;
                    if (ug < 0F || ug > 1F) continue;
                    one(sc, mc, star(i, STAR_R).lerp(star(i + 1, STAR_R), ug), DASH, ug, yaw, 0.62F - 0.13F * k, 0F, 0F, t, partial);
                }
            }

            // Waiting on the last point.
            float end = dashStart(HighNoon.W_HITS.length - 1) + dash(HighNoon.W_HITS.length - 1);
            if (th >= end) {
                one(sc, mc, star(HighNoon.W_HITS.length, STAR_R), COIL, 0F,
                    yawOf(new Vector3f(TOP).sub(star(0, STAR_R))), 0F, 0.8F, 0.1F, t, partial);
            }
            return;
        }

        // Outside the dashes: one figure at playerAt.
        float yaw = 0F;
        int kind;
        float u;
        float open;
        float spread;
        // Before WINGS the figure rises with no wings and no blade.
        if (th < WINGS) {
            kind = RISE;
            u = 0F;
            open = 0F;
            spread = 0F;
        } else if (th < 28F) {
            kind = WINGED_POSE;
            u = HighNoonScene.ease((th - WINGS) / 6F);
            open = HighNoonScene.ease((th - WINGS) / 5F);
            spread = 0.5F + 0.3F * u;
        } else if (th < 130F) {
            kind = CALL;
            u = HighNoonScene.ease((th - BLINK - 2F) / 8F);
            open = 1F;
            spread = 1F;
            yaw = 180F;
        } else {
            kind = THRUST;
            u = class_3532.method_15363((th - 130F) / 3F, 0F, 1F);
            open = 1F;
            spread = 1F;
            yaw = 180F;
        }
        one(sc, mc, playerAt(t), kind, u, yaw, 0F, open, spread, t, partial);
    }

    static float yawOf(Vector3f way) {
        // Heading in degrees about y, measured from +z toward +x: a direction along +x gives 90.
        return (float) Math.toDegrees(Math.atan2(way.x, way.z));
    }

    /**
     * Draws the player's model with its skin at {@code at}, in one of the pose kinds, then the wings
     * and the blade. A positive {@code ghost} draws a translucent trail copy without armour or wings.
     */
    private static void one(HighNoonScene.Scene sc, class_310 mc, Vector3f at, int kind,
                             float u, float yaw, float ghost, float open, float spread, float t, float partial) {
        class_742 player = mc.field_1724;
        class_8685 skin = player.method_52814();
        // The skin record chooses between HighNoonScene.slimModel and wideModel.
        boolean thin = skin.comp_1629() == class_8685.class_7920.field_41122;
        class_591<class_742> m = thin ? HighNoonScene.slimModel(mc) : HighNoonScene.wideModel(mc);
        // Set before every draw, along with the attack value below, so only the pose from pose()
        // decides the limbs.
        m.field_3448 = false;
        m.field_3449 = false;
        m.field_3400 = false;
        m.field_3447 = 0F;

        // Pitch and roll come from pose(), and the heading for this copy is added as yaw.
        float[] body = pose(m, kind, u, t);
        body[2] += yaw;

        int ink = HighNoonScene.inkNow;
        class_4587 ps = sc.ps();
        // Pushed here and popped after drawing; the transforms below must match bodyM further
        // down, or the wings and blade come loose from the body.
        ps.method_22903();
        // Rotates about 'at', which lies 0.9 above the model's origin, then turns the model
        // around, mirrors it with a negative scale and drops it by 1.501.
        ps.method_46416(at.x, at.y, at.z);
        ps.method_22907(class_7833.field_40716.rotationDegrees(body[2]));
        ps.method_22907(class_7833.field_40714.rotationDegrees(body[0]));
        ps.method_22907(class_7833.field_40718.rotationDegrees(body[1]));
        ps.method_46416(0F, -0.9F, 0F);
        ps.method_22907(class_7833.field_40716.rotationDegrees(180F));
        ps.method_22905(-0.9375F, -0.9375F, 0.9375F);
        ps.method_46416(0F, -1.501F, 0F);
        // Pending geometry is flushed before the entity lighting is set and again after the model,
        // so neither batch is lit the wrong way.
        sc.buf().method_22993();
        class_308.method_34742();
        if (ghost > 0F) {
            // Trail copies only show in the normal frames.
            if (ink == 0) {
                // Ghost copies use a translucent layer with their alpha taken from ghost.
                m.method_2828(ps, sc.buf().getBuffer(
                    class_1921.method_23580(skin.comp_1626())),
                    15728880, class_4608.field_21444, HighNoonScene.alpha(ghost) | 0xD8E4FF);
            }
        } else {
            // In paper frames the body is tinted dark; otherwise -1 gives all channels full.
            m.method_2828(ps, sc.buf().getBuffer(m.method_23500(skin.comp_1626())),
                15728880, class_4608.field_21444, ink == 1 ? 0xFF120E18 : -1);

            // No armour on the white ink frames, where the body is drawn as a dark silhouette.
            if (ink != 1) {
                HighNoonScene.armour(mc, thin).method_17157(ps, sc.buf(), 15728880,
                    player, 0F, 0F, partial, t, 0F, 0F);
            }
        }
        sc.buf().method_22993();
        HighNoonScene.spriteLight();
        ps.method_22909();

        // Find the hand from the posed arm.
        Matrix4f bodyM = new Matrix4f()
            .translation(at)
            .rotateY((float) Math.toRadians(body[2]))
            .rotateX((float) Math.toRadians(body[0]))
            .rotateZ((float) Math.toRadians(body[1]))
            .translate(0F, -0.9F, 0F);
        class_4587 hp = new class_4587();
        hp.method_23760().method_23761().set(bodyM)
            .rotateY((float) Math.PI)
            .scale(-0.9375F, -0.9375F, 0.9375F)
            .translate(0F, -1.501F, 0F);
        (right ? m.field_3401 : m.field_27433).method_22703(hp);
        // The hand point in the arm's local space, mirrored in x for the left hand.
        Vector3f hand = hp.method_23760().method_23761()
            .transformPosition(new Vector3f(right ? -0.0625F : 0.0625F, 0.59375F, 0F));
        // The blade points along the arm, tipped a little by the -0.35 z part.
        Vector3f way = hp.method_23760().method_23761().transformDirection(new Vector3f(0F, 1F, -0.35F)).normalize();

        HighNoonScene.silver = true;
        // Ghost copies get no wings.
        if (ghost <= 0F) wings(sc, bodyM, open, spread, t);
        // The blade grows only in the call and the thrust, and shrinks back right after the thrust starts.
        float g = kind == CALL || kind == THRUST
            ? grow(t) * (1F - HighNoonScene.ease((held(t) - 130F) / 2F))
            : 0F;
        // The blade grows from 1.7 to 10.7 long and from 0.34 to 1.54 wide; only non-ghost blades
        // record TIP.
        blade(sc, hand, way, 1.7F + 9F * g, 0.34F + 1.2F * g, ghost > 0F ? ghost : 1F, g,
            ghost <= 0F);
        HighNoonScene.silver = false;
    }

    /** Sets the model's limbs for a pose kind and returns {pitch, roll, yaw} for the whole body in degrees. */
    private static float[] pose(class_591<class_742> m, int kind, float u, float t) {
        // The six limbs are reset before each pose, so nothing carries over from the previous
        // figure drawn with the same model.
        for (class_630 part : new class_630[]{m.field_3398, m.field_3391, m.field_3401, m.field_27433, m.field_3392, m.field_3397}) {
            part.method_41923();
        }

        // With the blade in the left hand the arms swap, and s flips every sideways angle to
        // match.
        class_630 blade = right ? m.field_3401 : m.field_27433;
        class_630 other = right ? m.field_27433 : m.field_3401;
        float s = right ? 1F : -1F;
        // Uses held time, so the idle sway also stops during the hold.
        float sway = class_3532.method_15374(held(t) * 0.21F);
        float pitch = 0F, roll = 0F;

        switch (kind) {
            case RISE -> { // rising from below
                m.field_3398.field_3654 = -0.45F;
                blade.field_3654 = 0.25F;
                blade.field_3674 = s * 0.15F;
                other.field_3654 = 0.25F;
                other.field_3674 = -s * 0.15F;
                m.field_3392.field_3654 = 0.08F * sway;
                m.field_3397.field_3654 = 0.12F - 0.08F * sway;
                pitch = -8F;
            }
            case WINGED_POSE -> { // the wings opening, arms spreading
                m.field_3398.field_3654 = -0.2F * (1F - u);
                blade.field_3654 = 0.1F;
                blade.field_3674 = s * (0.15F + 0.6F * u);
                other.field_3654 = 0.1F;
                other.field_3674 = -s * (0.15F + 0.6F * u);
                m.field_3392.field_3654 = 0.15F + 0.05F * sway;
                m.field_3397.field_3654 = -0.05F - 0.05F * sway;
                pitch = -6F * u;
                roll = 3F * sway;
            }
            case COIL -> { // coiled on a point, blade held low behind
                m.field_3398.field_3654 = -0.5F;
                blade.field_3654 = 0.9F;
                blade.field_3674 = s * 0.5F;
                other.field_3654 = -1.0F;
                other.field_3674 = -s * 0.1F;
                m.field_3392.field_3654 = -0.7F;
                m.field_3397.field_3654 = 0.6F;
                pitch = 35F;
            }
            case DASH -> { // dashing: the blade swings through
                // The swing ends by 62.5% of the dash, because the ease argument is u × 1.6.
                float w = HighNoonScene.ease(u * 1.6F);
                m.field_3398.field_3654 = -0.8F;
                blade.field_3654 = class_3532.method_16439(w, 0.9F, -1.7F);
                blade.field_3674 = s * class_3532.method_16439(w, 0.5F, -0.4F);
                other.field_3654 = 0.8F;
                other.field_3674 = -s * 0.2F;
                m.field_3392.field_3654 = 0.6F;
                m.field_3397.field_3654 = 0.9F;
                pitch = 55F;
            }
            case CALL -> { // the call: both arms raised overhead
                m.field_3398.field_3654 = -0.6F * u;
                // Both arms go from low at u = 0 to nearly straight up at u = 1.
                blade.field_3654 = class_3532.method_16439(u, 0.1F, -3.0F);
                blade.field_3674 = class_3532.method_16439(u, s * 0.6F, -s * 0.15F);
                other.field_3654 = class_3532.method_16439(u, 0.1F, -2.95F);
                other.field_3674 = class_3532.method_16439(u, -s * 0.6F, s * 0.3F);
                m.field_3392.field_3654 = 0.1F + 0.04F * sway;
                m.field_3397.field_3654 = -0.05F;
                pitch = -10F * u;
            }
            default -> { // the thrust: the blade brought down
                // The ease argument is u × 1.5, so the swing down ends two ticks into the
                // three-tick thrust.
                float w = HighNoonScene.ease(u * 1.5F);
                m.field_3398.field_3654 = class_3532.method_16439(w, -0.6F, 0.5F);
                blade.field_3654 = class_3532.method_16439(w, -3.0F, 0.2F);
                blade.field_3674 = -s * 0.15F;
                other.field_3654 = class_3532.method_16439(w, -2.95F, 0.15F);
                other.field_3674 = s * 0.3F;
                m.field_3392.field_3654 = 0.4F * w;
                m.field_3397.field_3654 = 0.2F * w;
                pitch = class_3532.method_16439(w, -10F, 18F);
            }
        }

        // The outer layer follows the parts it covers.
        m.field_3394.method_17138(m.field_3398);
        // Without these copies the outer layer would stay in the reset pose while the limbs move.
        m.field_3483.method_17138(m.field_3391);
        m.field_3486.method_17138(m.field_3401);
        m.field_3484.method_17138(m.field_27433);
        m.field_3479.method_17138(m.field_3392);
        m.field_3482.method_17138(m.field_3397);
        // Returns 0 for yaw; one() adds the heading itself.
        return new float[]{pitch, roll, 0F};
    }

    /** Two wings of banded feathers from the shoulders, flapping slowly. */
    private static void wings(HighNoonScene.Scene sc, Matrix4f bodyM, float open, float spread, float t) {
        // Wings are not drawn before they start to open.
        if (open <= 0.01F) return;
        // The flap swings up to 10 degrees at full spread, paced by held time.
        float flap = class_3532.method_15374(held(t) * 0.22F) * 10F * spread;
        float flow = now * 0.9F * 0.4F;

        for (int side = -1; side <= 1; side += 2) {
            // Each wing is rooted just behind one shoulder, mirrored by side.
            Vector3f root = bodyM.transformPosition(new Vector3f(side * 0.14F, 1.38F, -0.2F));
            // The leading edge lifts from 10 to 38 degrees as the wings spread, plus the flap.
            double lead = Math.toRadians(class_3532.method_16439(spread, 10F, 38F) + flap);
            Vector3f out = new Vector3f((float) side * (float) Math.cos(lead), (float) Math.sin(lead), -0.4F)
                .normalize();

            // The upper arm of the wing is 1.1 long when fully open, turned into world space by
            // bodyM.
            Vector3f elbow = new Vector3f(root).add(bodyM.transformDirection(new Vector3f(out).mul(1.1F * open)));
            HighNoonScene.band(sc, root, elbow, 0.36F * open, 0.30F * open, -flow, 1.1F - flow, 0.95F, 0.95F);

            // Seven feathers fan along the wing from f = 0 to 1; length runs from 0.9 to 2.5, with
            // even ones 0.2 longer, and outer feathers follow the flap more.
            for (int k = 0; k < 7; k++) {
                float f = k / 6F;
                double ang = Math.toRadians(class_3532.method_16439(spread, -70F + f * 70F, -45F + f * 95F)
                    + flap * (0.4F + f));
                float len = (0.9F + 1.6F * f + (k % 2 == 0 ? 0.2F : 0F)) * open;

                // Feather roots run from 30% of the way along the upper arm out to the elbow.
                Vector3f base = new Vector3f(root).lerp(elbow, 0.3F + 0.7F * f);
                Vector3f dir = bodyM.transformDirection(new Vector3f((float) side * (float) Math.cos(ang),
                        (float) Math.sin(ang), -0.45F).normalize())
                    .normalize();
                Vector3f tip = new Vector3f(base).add(new Vector3f(dir).mul(len));

                // Two bands per feather, bent slightly at the middle.
                Vector3f mid = new Vector3f(base).lerp(tip, 0.5F)
                    .add(bodyM.transformDirection(new Vector3f(0F, 0.08F * len, -0.08F * len)));
                HighNoonScene.band(sc, base, mid, 0.34F * open, 0.28F * open, -flow, len / 2F - flow, 0.95F, 0.9F);
                // The outer half tapers to 0.05 at the tip and fades to 0.6.
                HighNoonScene.band(sc, mid, tip, 0.28F * open, 0.05F, len / 2F - flow, len - flow, 0.9F, 0.6F);
            }

            HighNoonScene.glow(sc, root, 1F * open, 0xE8F0FF, 0.45F * open);
        }
    }

    /** The blade: a tapered band from the hand, a white core when grown, and a crossguard facing the camera. */
    private static void blade(HighNoonScene.Scene sc, Vector3f hand, Vector3f way, float len, float wide,
                              float strength, float grown, boolean real) {
        // The root sits 0.25 behind the hand, so the blade's full length is len + 0.25.
        Vector3f root = new Vector3f(hand).sub(new Vector3f(way).mul(0.25F));
        Vector3f tip = new Vector3f(hand).add(new Vector3f(way).mul(len));

        // The texture scrolls along the blade.
        float flow = now * 0.9F * 0.5F;
        float total = len + 0.25F;
        // Six segments, so HighNoonScene.taper can shape the width along its length.
        int n = 6;

        Vector3f prev = root;
        for (int k = 1; k <= n; k++) {
            float s0 = (float) (k - 1) / n, s1 = (float) k / n;
            Vector3f next = new Vector3f(root).lerp(tip, s1);
            HighNoonScene.band(sc, prev, next,
                wide * HighNoonScene.taper(s0), wide * HighNoonScene.taper(s1),
                s0 * total - flow, s1 * total - flow, strength, strength);
            prev = next;
        }

        // The white core.
        HighNoonScene.silver = false;
        if (grown > 0.01F) {
            // The core narrows from 40% of the width at the root to 10% at the tip, and shows only
            // while the blade has grown.
            HighNoonScene.ribbonQuad(sc, root, tip, wide * 0.4F, wide * 0.1F,
                -flow, total - flow, 0xFFFFFF, grown, grown);
        }
        // The crossguard, across the blade and facing the camera.
        Vector3f across = new Vector3f(way).cross(new Vector3f(sc.eye()).sub(hand));
        if (across.lengthSquared() > 1e-6F) {
            across.normalize().mul(0.3F + wide * 0.35F);
            Vector3f g = new Vector3f(hand).add(new Vector3f(way).mul(0.1F));
            HighNoonScene.ribbon(sc, new Vector3f(g).sub(across), new Vector3f(g).add(across),
                0.14F, 0xFFE6A8, strength);
        }
        HighNoonScene.silver = true;

        // Only real blades set TIP, so trail copies never move the beam or the sun rays.
        if (real) {
            TIP.set(tip);
            tipSeen = true;
        }
        if (grown > 0.01F) {
            HighNoonScene.glow(sc, tip, 1.2F + 1.6F * grown, 0xFFF0C0, 0.7F * grown);
        }
    }

    /**
     * Which full-screen ink frame shows around the impact: 0 the scene, 1 white paper with dark
     * figures, 2 black. With {@link HighNoonScene#calm()} the whole stretch stays black.
     */
    static int ink(float t) {
        // Counted from tick 135; the frames run from 134.7, where held starts its freeze, until
        // tick 139.
        float since = t - (LAND - 4);
        if (since < -0.3F || since >= 4F) return 0;
        // Calm mode shows black for the whole stretch instead of switching.
        if (HighNoonScene.calm()) return 2;
        // Paper until 1, black until 1.9, paper until 2.6, black until 3.2, paper until 3.7, then
        // black until 4.
        return since < 1F ? 1 : since < 1.9F ? 2 : since < 2.6F ? 1 : since < 3.2F ? 2 : since < 3.7F ? 1 : 2;
    }

    /** Cracks, rays and a ring burst from the boss, drawn over the ink frames. */
    private static void impactOverlay(class_332 g, Matrix4f pv, float t, int gw, int gh) {
        // Centred on the boss at LAND - 4, which does not change across the ink frames; the screen
        // centre is used when projection returns null.
        float[] c = HighNoonScene.screen(pv, bossAt(LAND - 4), gw, gh);
        if (c == null) c = new float[]{gw / 2F, gh / 2F};
        // A new pattern each tick, or one fixed pattern when calm.
        int frame = HighNoonScene.calm() ? 0 : (int) Math.floor(t - (LAND - 4) + 0.3F);
        Random rnd = new Random(6151L * (frame + 5));
        HighNoonScene.Grid px = new HighNoonScene.Grid(g, gh);
        // Lengths are fractions of the screen diagonal, so the burst scales with the window.
        float reach = (float) Math.hypot(gw, gh);
        boolean white = HighNoonScene.inkNow == 1;

        // Rays out from the centre.
        int n = 20;
        for (int k = 0; k < n; k++) {
            // Twenty rays, each placed at random within the first 60% of its own 18-degree sector,
            // so they never bunch.
            double a = (k + rnd.nextDouble() * 0.6) * Math.PI * 2 / n;
            float r0 = reach * (0.04F + rnd.nextFloat() * 0.05F);
            float len = reach * (0.45F + rnd.nextFloat() * 0.5F);
            px.ray(c[0], c[1], a, r0, len, white ? 3 : 2, white ? 0xFF120E18 : 0xD0D8E6FF);
        }
        // Branching cracks in between.
        for (int k = 0; k < 7; k++) {
            // Seven cracks at depth 2, so each can branch twice more.
            crack(px, rnd, c[0], c[1], rnd.nextDouble() * Math.PI * 2, reach * (0.22F + rnd.nextFloat() * 0.3F), white, 2);
        }

        // The expanding ring.
        float ring = 24F + (t - (LAND - 4) + 0.3F) * 46F;
        px.ring(c[0], c[1], ring, white ? 2 : 1, white ? 0xFF120E18 : 0xFFE8F0FF);
        if (!white) {
            // A second one inside it.
            px.ring(c[0], c[1], ring * 0.62F, 1, 0xC0FFD27A);
        }
        g.method_51452();
    }

    private static void crack(HighNoonScene.Grid px, Random rnd, float x, float y,
                              double a, float len, boolean white, int depth) {
        // Five to seven legs. The width starts at depth + 1 and drops by one after the middle leg.
        int legs = 5 + rnd.nextInt(3);
        float step = len / legs;
        int w = depth + 1;
        for (int i = 0; i < legs; i++) {
            // Each leg bends by up to 0.55 radians either way.
            a += (rnd.nextDouble() - 0.5) * 1.1;
            float nx = x + (float) Math.cos(a) * step;
            float ny = y + (float) Math.sin(a) * step;
            if (white) {
                px.line(x, y, nx, ny, w, 0xFF120E18);
            } else {
                // Outside paper frames each leg is a wider translucent stroke with a thinner
                // bright one on top.
                px.line(x, y, nx, ny, w + 1, 0xC0A8BCE0);
                px.line(x, y, nx, ny, Math.max(1, w - 1), 0xFFF6FAFF);
            }
            // One leg in three may spawn a side crack 0.7 radians off, 45% as long and one level
            // shallower; at depth 0 no branching happens, so recursion always ends.
            if (depth > 0 && rnd.nextInt(3) == 0) {
                crack(px, rnd, nx, ny, a + (rnd.nextBoolean() ? 0.7 : -0.7), len * 0.45F, white, depth - 1);
            }
            x = nx;
            y = ny;
            if (i == legs / 2 && w > 1) w--;
        }
    }

    /** The zoom punch on the impact: 1 at {@link #LAND}, easing to 0 over 8 ticks. */
    static float punch(float t) {
        // Falls off with the square: at 4 ticks after impact, u = 0.5 gives 0.25.
        float u = (t - LAND) / 8F;
        return u < 0 || u > 1 ? 0 : (1F - u) * (1F - u);
    }

    /** How far the letterbox bars close in after the impact. */
    static float squeeze(float t) {
        float u = (t - LAND) / 14F;
        if (u < 0 || u > 1) return 0;
        // Closes in linearly over the first 1.4 ticks (0.1 of 14), then eases back open; 0.7 ticks
        // after impact it stands at 0.5.
        return u < 0.1F ? u / 0.1F : 1F - HighNoonScene.ease((u - 0.1F) / 0.9F);
    }

    /** Speed lines around the boss at the start, on each hit and around the impact. */
    private static void speed(class_332 g, Matrix4f pv, float t, int gw, int gh) {
        // Strength takes the largest of three sources: fading over the first 12 ticks, for three
        // ticks after each hit, and a steady 0.6 from tick 130 to 147.
        float a = 0F;
        if (t < 12F) a = 0.5F * (1F - t / 12F);
        for (int hit : HighNoon.W_HITS) {
            if (t >= hit && t < hit + 3) a = Math.max(a, 0.5F * (1F - (t - hit) / 3F));
        }
        if (t >= LAND - 9F && t < LAND + 8F) a = Math.max(a, 0.6F);
        if (a <= 0.01F) return;

        // Centred on the boss's current screen position, and skipped when projection returns null.
        float[] c = HighNoonScene.screen(pv, bossAt(t), gw, gh);
        if (c == null) return;
        // The seed moves on whenever 1.5 × t crosses a whole number, so the pattern changes about
        // one and a half times per tick and holds still between.
        class_5819 r = class_5819.method_43049(11L + (long) (t * 1.5F));
        HighNoonScene.Grid px = new HighNoonScene.Grid(g, gh);

        float reach = (float) Math.hypot(gw, gh);
        // Thirty-six lines start 16% to 38% of the diagonal out from the boss and run 12% to 52%
        // further.
        for (int k = 0; k < 36; k++) {
            double ang = r.method_43058() * Math.PI * 2;
            // Sized from the screen diagonal, starting away from the centre.
            float r0 = reach * (0.16F + r.method_43057() * 0.22F);
            float r1 = r0 + reach * (0.12F + r.method_43057() * 0.4F);
            px.line(c[0] + (float) Math.cos(ang) * r0, c[1] + (float) Math.sin(ang) * r0,
                c[0] + (float) Math.cos(ang) * r1, c[1] + (float) Math.sin(ang) * r1, 1,
                HighNoonScene.alpha(a * (0.5F + r.method_43057() * 0.5F)) | 0xEEF4FF);
        }
        g.method_51452();
    }

    /** The title card, fading in at tick 104 and out by 124. */
    private static void title(class_332 g, class_310 mc, float t, int gw, int gh) {
        // Fades in over ticks 104 to 108 and out over 120 to 124.
        float u = t - 104F;
        float life = 20F;
        float in = HighNoonScene.ease(u / 4F);
        float out = 1F - HighNoonScene.ease((u - (life - 4F)) / 4F);
        float a = Math.min(in, out);
        if (a <= 0.02F) return;

        // Upper-cased with Locale.ROOT, so the title does not change with the locale's casing
        // rules.
        String s = class_2561.method_43471("melrovex.high_noon.reflected").getString().toUpperCase(Locale.ROOT);
        int gap = 3;
        int tw = 0;
        // Measured per character, since the letters are spaced out by gap.
        for (char ch : s.toCharArray()) {
            tw += mc.field_1772.method_1727(String.valueOf(ch)) + gap;
        }
        // The loop adds a gap after every letter, so the trailing one comes off here.
        tw -= gap;
        // Scaled with the screen, but never wider than 86% of it.
        float scale = Math.min(Math.max(2, Math.round(gh / 64F)), gw * 0.86F / tw);
        float cy = gh * 0.86F;
        float half = tw * scale / 2F;

        // A rule above and below the words, drawing outward.
        float rule = (half + 24F) * HighNoonScene.ease(u / 6F);
        // Alpha follows the fade but never drops below 4.
        int line = class_3532.method_15340((int) (a * 255F), 4, 255) << 24 | 0xFFD27A;
        // The rules sit 7 scaled units above and 6 below the baseline centre, and extend 24 pixels
        // past the text as they draw out.
        g.method_25294((int) (gw / 2F - rule), (int) (cy - 7F * scale), (int) (gw / 2F + rule), (int) (cy - 7F * scale) + 1, line);
        g.method_25294((int) (gw / 2F - rule), (int) (cy + 6F * scale), (int) (gw / 2F + rule), (int) (cy + 6F * scale) + 1, line);

        class_4587 ps = g.method_51448();
        ps.method_22903();
        // Moves to the left edge of the centred text, 4 scaled units up, before scaling.
        ps.method_46416(gw / 2F - half, cy - 4F * scale, 0F);
        ps.method_22905(scale, scale, 1F);
        int x = 0;
        int col = class_3532.method_15340((int) (a * 255F), 4, 255) << 24;
        for (char ch : s.toCharArray()) {
            String c = String.valueOf(ch);
            // A dark copy one unit down and right goes first, as a shadow under each letter.
            g.method_51433(mc.field_1772, c, x + 1, 1, col | 0x1A2232, false);
            g.method_51433(mc.field_1772, c, x, 0, col | 0xEEF4FF, false);
            x += mc.field_1772.method_1727(c) + gap;
        }
        ps.method_22909();
        g.method_51452();
    }
}
