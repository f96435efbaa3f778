/*
 * Turns server packets into client-side visuals for a summoned set of three halos. receive records
 * the state in ClarionClient and ClarionStance and starts keyed effects. Halos is the long-lived
 * effect that rereads that shared form state every tick and frame. It places each halo on its
 * orbit, in the strike pose that follows a blade sweep, in a dive toward a target, or rising away
 * at recall, and it adds a Burst whenever a dive lands. Call and Song send notes and sparks off a
 * point near the owner's head. Halo positions are kept as {angle, height, radius, brightness}
 * poses relative to the owner's feet and yaw, blended in that form, and turned into world points
 * only by around.
 */
package com.melrovex.client.fx;

import com.melrovex.Melrovex;
import com.melrovex.client.clarion.ClarionClient;
import com.melrovex.client.clarion.ClarionStance;
import com.melrovex.client.device.GauntletOnArm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_638;

/** Client effects for the clarion: the summon, the orbiting halos, their dives, the slash, the call and the song. */
@Environment(EnvType.CLIENT)
public final class ClarionFx {

    /**
     * Number of halos. The shown, chimed and trail arrays in Halos are written out with three
     * entries each, so they have to change along with this value.
     */
    private static final int HALOS = 3;
    /**
     * Ticks the recall takes: halos rise and fade over this span after endAt, and the sigil and
     * the sky ring also use it as a fade length.
     */
    private static final int RISE = 16;
    /**
     * Radii in blocks around the feet: ORBIT for idle circling, SWEEP while the strike pose
     * follows the first-person blade, FAN and FAN_NEAR for the post-strike fan in third and first
     * person.
     */
    private static final double ORBIT = 1.3, SWEEP = 1.65, FAN = 1.25, FAN_NEAR = 2.2;
    /**
     * Halo ring radius; the smaller one is used when the owner is seen in their own first person.
     */
    private static final double SIZE = 0.27, SIZE_NEAR = 0.17;
    /**
     * Height in blocks above the feet of the sky ring, where the halos and falling stars begin
     * their descent.
     */
    private static final double HEAVEN = 12;
    private static final int HOLD = 40;    // ticks after a strike before the halos start drifting back to orbit
    private static final int DRIFT = 20;   // ticks the drift from the strike pose back to orbit takes

    private static final float[] GOLD_WHITE = FxEffects.GOLD_WHITE;

    static final class_2960 SLASH = Melrovex.id("textures/fx/clarion_slash.png");

    /**
     * Decodes one packet: kind selects the action, id is the owner's entity id and d is the float
     * payload. Payloads that are too short are dropped before any index is read, and with no
     * client level the packet is ignored.
     */
    static void receive(int kind, int id, float[] d) {
        class_638 w = FxEffects.level();
        if (w == null) return;
        // Client level time, used as the start tick for forms, dives and recalls.
        long now = w.method_8510();
        switch (kind) {
            case 86 -> {
                // Seven values: four ints and a three-float vector, all handed to
                // ClarionClient.form, which reports whether the form is new.
                if (d.length < 7) return;
                boolean fresh = ClarionClient.form(id, now, (int) d[0], (int) d[1], (int) d[2],
                        (int) d[3], new float[]{d[4], d[5], d[6]});
                // A new form always gets a Halos; a repeated packet adds one only when nothing is
                // registered under key(id), so a lost effect comes back.
                if (fresh || !FxClient.hasKey(key(id))) FxClient.keyed(new Halos(id), key(id));
                // A Call starts only for a new form whose d[0] is 0, with d[1] as its sounding
                // length in ticks.
                if (fresh && d[0] == 0F) FxClient.add(new Call(id, (int) d[1]));
            }
            case 87 -> {
                // Dive for halo d[0]: target entity id d[1], fallback point d[2..4], starting now;
                // d[5] and d[6] fill the Dive's two remaining timing fields.
                if (d.length >= 7) ClarionClient.dive(id, (int) d[0],
                        new ClarionClient.Dive((int) d[1], new class_243(d[2], d[3], d[4]),
                                now, (int) d[5], (int) d[6], false));
            }
            case 88 -> {
                if (d.length < 6) return;
                // finale: one dive per listed halo, landing 2 ticks apart
                for (int j = 0; 5 + j < d.length; j++)
                    ClarionClient.dive(id, (int) d[5 + j], new ClarionClient.Dive((int) d[0],
                            new class_243(d[1], d[2], d[3]), now + 2L * j, (int) d[4], 0, true));
                // Called after every listed dive is registered.
                ClarionClient.finale(id);
            }
            // Records the recall time; Halos then lifts the halos and removes itself RISE ticks
            // later.
            case 89 -> ClarionClient.end(id, now);
            case 90 -> {
                // The phase is stored first, so Song reads the new value on its next tick.
                ClarionStance.phase(id, d);
                // phase 0 starts the song
                if (d.length >= 1 && (int) d[0] == 0) FxClient.keyed(new Song(id), 0x534E_0000 ^ id);
            }
            // Two ints go to the stance; Song notices the new note through the stance's count on
            // its next tick.
            case 91 -> { if (d.length >= 2) ClarionStance.note(id, (int) d[0], (int) d[1]); }
            default -> { }
        }
    }

    /**
     * XOR with a fixed constant is one-to-one, so every player id maps to its own Halos key.
     */
    private static int key(int player) { return 0x434C_0000 ^ player; }

    /**
     * Pose to world point: move r blocks from feet along HeraldFx.dir(yaw + phi), then h blocks
     * up. Poses from home and blade are passed in as (angle, radius, height).
     */
    private static class_243 around(class_243 feet, double yaw, double phi, double r, double h) {
        return feet.method_1019(HeraldFx.dir(yaw + phi).method_1021(r)).method_1031(0, h, 0);
    }

    /**
     * Smoothstep: t is clamped to [0,1], then 3t² − 2t³ gives zero speed at both ends. For
     * example, 0.25 maps to 0.15625 and 0.5 to 0.5.
     */
    private static double smooth(double t) {
        t = class_3532.method_15350(t, 0, 1);
        return t * t * (3 - 2 * t);
    }

    /** Lerp poses {angle, height, radius, brightness}, the angle the short way round. */
    private static double[] blend(double[] a, double[] b, double w) {
        // Outside (0,1) the input array itself is returned, not a copy, so a result must not be
        // written into.
        if (w <= 0) return a;
        if (w >= 1) return b;
        // Wrapping the difference keeps the turn under 180°: from 170 to −170, dphi is 20, so w =
        // 0.5 gives 180, not 0. The other three fields are plain lerps.
        double dphi = class_3532.method_15338(b[0] - a[0]);
        return new double[] {a[0] + dphi * w, class_3532.method_16436(w, a[1], b[1]),
                class_3532.method_16436(w, a[2], b[2]), class_3532.method_16436(w, a[3], b[3])};
    }

    /**
     * Ticks since the swing began divided by p.method_7279() (at least 1), clamped to [0,1]. For
     * example, 5 ticks against 12.5 gives 0.4. With no swing the result is 1.
     */
    private static double charge(class_1657 p, ClarionClient.Swing s, double now) {
        return s == null ? 1 : class_3532.method_15350((now - s.start())
                / Math.max(1, p.method_7279()), 0, 1);
    }

    // ---- the blade pose, third person ----

    // (time, theta, phi, body turn) keyframes for side > 0 / side < 0
    private static final double[][][] SWEEP_KEYS = {
        {{0,-2.3,0.55,0.4},{2,-2.55,0.7,0.5},{5,-0.75,-0.75,-0.45},{7,-0.7,-0.8,-0.5},{13,0,0,0}},
        {{0,-0.8,-0.8,-0.45},{2,-0.65,-0.95,-0.55},{5,-2.35,0.65,0.45},{7,-2.4,0.7,0.5},{13,0,0,0}},
    };
    /**
     * Blade rig in blocks: shoulder height above the feet, arm length, tip and inner-edge
     * distances from the hand along the blade, and TILT, the radians the blade leans away from the
     * arm.
     */
    private static final double SHOULDER = 1.375, ARM = 0.62, TIP = 1.9, INNER = 0.6, TILT = 0.6;

    /**
     * Finds the first key at or after u and eases from the key before it with a curve chosen by
     * segment. Returns {theta, phi, body turn} in radians; the first row is used for side > 0 and
     * the second for any other side.
     */
    private static double[] sweepPose(int side, double u) {
        double[][] keys = SWEEP_KEYS[side > 0 ? 0 : 1];
        // Before the swing starts, the first key holds.
        if (u <= 0) return new double[] {keys[0][1], keys[0][2], keys[0][3]};
        for (int i = 1; i < keys.length; i++) {
            if (u > keys[i][0]) continue;
            double k = (u - keys[i - 1][0]) / (keys[i][0] - keys[i - 1][0]);
            // Segment easing: 1 is a quadratic ease-out, 2 an exponential ease-out for the fast
            // cut, 3 is linear, 4 a cosine ease-in-out back to rest. For example, u = 3.5 on side
            // > 0 is segment 2 with k = 0.5, eased to 0.96875, so theta = −2.55 + 1.8·0.96875 ≈
            // −0.806.
            k = switch (i) {
                case 1 -> 1 - (1 - k) * (1 - k);
                case 2 -> 1 - Math.pow(2, -10 * k);
                case 3 -> k;
                default -> -(Math.cos(Math.PI * k) - 1) / 2;
            };
            double[] a = keys[i - 1], b = keys[i];
            return new double[] {class_3532.method_16436(k, a[1], b[1]),
                    class_3532.method_16436(k, a[2], b[2]), class_3532.method_16436(k, a[3], b[3])};
        }
        // Past u = 13 the pose is all zeros, the same as the last key.
        return new double[] {0, 0, 0};
    }

    /**
     * Third-person blade: returns {tip, inner edge} in world space for a swing side and tick u.
     * theta and phi set an arm direction a and a blade direction b in the frame of the turned body
     * (right, up, forward).
     */
    static class_243[] bladeAt(class_1657 p, int side, double u, float partial) {
        double[] pose = sweepPose(side, u);
        double body = class_3532.method_17821(partial, p.field_6220, p.field_6283)
                + Math.toDegrees(pose[2]);
        class_243 fwd = HeraldFx.dir(body), right = HeraldFx.dir(body + 90), up = HeraldFx.UP;
        double th = pose[0], ph = pose[1];
        // a and b are unit length and orthogonal for any theta and phi. At theta = 0, a points
        // straight up, so the arm, built from its negation, hangs down.
        double[] a = {Math.sin(th) * Math.sin(ph), Math.cos(th), Math.sin(th) * Math.cos(ph)};
        double[] b = {-Math.cos(th) * Math.sin(ph), Math.sin(th), -Math.cos(th) * Math.cos(ph)};
        class_243 arm = right.method_1021(-a[0]).method_1019(up.method_1021(-a[1]))
                .method_1019(fwd.method_1021(-a[2]));
        class_243 blade = right.method_1021(-b[0]).method_1019(up.method_1021(-b[1]))
                .method_1019(fwd.method_1021(-b[2]));
        // Leaning by TILT radians away from the arm and then normalizing keeps the blade at unit
        // length.
        blade = blade.method_1021(Math.cos(TILT)).method_1020(arm.method_1021(Math.sin(TILT))).method_1029();
        // The hand is 5/16 of a block right of the shoulder point, plus ARM along the arm.
        class_243 hand = p.method_30950(partial).method_1031(0, SHOULDER, 0)
                .method_1019(right.method_1021(5.0 / 16)).method_1019(arm.method_1021(ARM));
        return new class_243[] {hand.method_1019(blade.method_1021(TIP)),
                hand.method_1019(blade.method_1021(INNER))};
    }

    /** World point -> {angle, height, radius, 1} around the owner. */
    private static double[] aroundOf(class_243 feet, double yaw, class_243 at) {
        // Inverse of around for one point: the offset from feet gives an angle from atan2(−x, z),
        // taken relative to yaw and wrapped to [−180, 180). Height is the raw y offset, radius the
        // horizontal distance, and brightness is fixed at 1.
        class_243 rel = at.method_1020(feet);
        double flat = Math.sqrt(rel.field_1352 * rel.field_1352 + rel.field_1350 * rel.field_1350);
        return new double[] {class_3532.method_15338(
                Math.toDegrees(Math.atan2(-rel.field_1352, rel.field_1350)) - yaw), rel.field_1351, flat, 1};
    }

    // ---- the first-person blade ----

    private static double[] blade(int side, double u) {
        // First-person blade as {degrees from the view yaw, sweep progress 0..1}. Before tick 2 it
        // winds back from 115° to 125° on the swing side; a negative u stays at 115°.
        if (u < 2) return new double[] {side * (115 + 10 * Math.max(0, u) / 2), 0};
        // From tick 2 to 5 it cuts across with an exponential ease-out from 125° to −85°. For
        // example, u = 3.5 gives k = 0.96875 and about −78.4° for side 1.
        if (u < 5) { double k = 1 - Math.pow(2, -10 * (u - 2) / 3);
            return new double[] {side * (125 - 210 * k), k}; }
        // After tick 5 it settles on the far side, moving from 85° to 90° over two ticks with
        // progress held at 1; at u = 5 this joins the end of the cut.
        return new double[] {-side * (85 + 5 * Math.min(1, (u - 5) / 2)), 1};
    }

    /** World position of the first-person blade tip. */
    public static class_243 nearTip(class_1657 p, double u, float partial) {
        // Always sampled with side 1, whatever the swing side.
        double[] b = blade(1, u);
        return around(p.method_30950(partial), p.method_5705(partial), b[0],
                TIP, sweepHeight(1, b[1], true));
    }

    /** Sweep progress, 0 to 1. */
    public static double nearProgress(double u) { return blade(1, u)[1]; }

    /**
     * Height across the sweep: side > 0 goes from hi down to lo as k rises, any other side from lo
     * up to hi. The first-person band is lower and narrower.
     */
    private static double sweepHeight(int side, double k, boolean near) {
        double hi = near ? 1.35 : 1.9, lo = near ? 0.9 : 1.0;
        return side > 0 ? class_3532.method_16436(k, hi, lo) : class_3532.method_16436(k, lo, hi);
    }

    // ---- home positions: the orbit, the strike pose, then a drift back to the orbit ----

    private static double[] home(class_1657 p, ClarionClient.Form f, int i, double now,
                                 double yaw, boolean near, ClarionClient.Swing s, boolean pre) {
        // Idle orbit at 3° per tick, halos 120° apart, stored relative to yaw so it turns with the
        // owner. Far halos bob ±0.08, while near ones stay at 0.95, since the ternary reads near ?
        // 0.95 : (1.15 + bob). Brightness rests at 0.55.
        double t = now - f.start;
        double spin = t * 3 + i * 120;
        double[] orbit = {class_3532.method_15338(spin - yaw),
                near ? 0.95 : 1.15 + 0.08 * Math.sin(t * 0.12 + i * 2), ORBIT, 0.55};
        // After HOLD + 14 + DRIFT ticks (74) the swing no longer changes the pose.
        if (s == null || now - s.start() > HOLD + 14 + DRIFT) return orbit;
        double u = now - s.start();
        double[] combat;
        // For the first 7 ticks each halo follows the blade, trailing it by 0.7 ticks per index.
        if (u < 7) {
            if (near) {
                double[] b = blade(s.side(), u - 0.7 * i);
                combat = new double[] {b[0], sweepHeight(s.side(), b[1], true), SWEEP, 1};
            } else {
                // Third person samples the real blade tip at partial 1 and turns it back into a
                // pose.
                class_243 tip = bladeAt(p, s.side(), Math.max(0, u - 0.7 * i), 1)[0];
                combat = aroundOf(p.method_19538(), yaw, tip);
                combat[2] = Math.max(combat[2], 0.9); // keep clear of the body
            }
            // Only the outer call passes pre as true; the inner call passes false, so the
            // recursion stops after one level.
            if (pre && u < 2) {
                // blend in from the last swing's pose so the next strike starts without a snap
                ClarionClient.Swing before = new ClarionClient.Swing(s.prevStart(), s.prevSide(),
                        Long.MIN_VALUE / 2, 1);
                // Where the halo sat under the previous swing at the moment this swing began; if
                // that swing was already more than 74 ticks old, the plain orbit is used instead.
                double[] from = home(p, f, i, s.start(), yaw, near,
                        s.start() - s.prevStart() > HOLD + 14 + DRIFT ? null : before, false);
                combat = blend(from, combat, smooth(u / 2));
            }
        } else {
            // From tick 7 the pose eases over six ticks from the cut's end, 88° on the far side,
            // into a fan. The fan's angles spread by index and its height and brightness grow with
            // charge.
            double c = charge(p, s, now);
            int rest = -s.side();
            double[] end = {rest * 88, sweepHeight(s.side(), 1, near), SWEEP, 1};
            // after the strike the halos fan out on the resting side, lifting and brightening with charge
            double[] fan = near
                    ? new double[] {rest * (40 + 9 * i), 1.3 + c * (0.12 + 0.12 * i),
                            FAN_NEAR, 0.55 + 0.45 * c}
                    : new double[] {rest * (110 + 24 * i), 1.05 + c * (0.2 + 0.3 * i),
                            FAN, 0.55 + 0.45 * c};
            // For example, at u = 10 the weight is smooth(0.5) = 0.5.
            combat = blend(end, fan, smooth((u - 7) / 6));
        }
        // The weight (u − 54)/20 stays at or below 0 until tick 54, so combat is kept, then rises
        // linearly to the orbit at 74. u = 64 gives an even mix.
        return blend(combat, orbit, (u - HOLD - 14) / DRIFT);
    }

    // ---- sparks & the orbiting halos ----

    @Environment(EnvType.CLIENT)
    static final class Glint {
        /**
         * pos and vel change on every tick; the rest is fixed at creation.
         */
        class_243 pos, vel;
        final int life;
        final double size, rise, phase;
        final float[] col;
        int age;

        Glint(class_243 pos, class_243 vel, int life, double size, double rise) {
            this.pos = pos; this.vel = vel; this.life = life; this.size = size; this.rise = rise;
            // A random phase keeps neighbouring sparks from twinkling in step.
            phase = HeraldFx.RANDOM.method_43058() * Math.PI * 2;
            col = GLINT_COLS[HeraldFx.RANDOM.method_43048(GLINT_COLS.length)];
        }

        /**
         * Moves by vel, then damps vel to 90% and adds rise upward. Returns true while age stays
         * below life.
         */
        boolean tick() {
            pos = pos.method_1019(vel);
            vel = vel.method_1021(0.9).method_1031(0, rise, 0);
            return ++age < life;
        }

        void render(FxDraw d) {
            float t = (age + d.partial) / life;
            // Alpha climbs over the first 15% of life and falls linearly to 0 at the end. For
            // example, life 20 and age 2 give t = 0.1 and alpha ≈ 0.67.
            float a = t < 0.15f ? t / 0.15f : 1 - (t - 0.15f) / 0.85f;
            double twinkle = 0.65 + 0.35 * Math.sin((age + d.partial) * 0.9 + phase);
            // Drawn at pos extrapolated by partial·vel, shrinking to 60% of its size by the end.
            ClarionFx.star(d, pos.method_1019(vel.method_1021(d.partial)), size * twinkle * (1 - 0.4 * t), a, col);
        }
    }

    private static final float[][] GLINT_COLS = {HeraldFx.AMBER_CORE, HeraldFx.WHITE_HOT, GOLD_WHITE, HeraldFx.AMBER_MID};

    /** Camera-facing four-point sparkle at 'c'. */
    static void star(FxDraw d, class_243 c, double len, float alpha, float[] col) {
        if (alpha <= 0.02f || len <= 0.005) return;
        // The arms run along the camera's left and up vectors, half-length len, so the sparkle
        // faces the viewer. Line width is 22% of len and the glow radius 55%.
        class_243 l = new class_243(d.camLeft.x(), d.camLeft.y(), d.camLeft.z()).method_1021(len);
        class_243 u = new class_243(d.camUp.x(), d.camUp.y(), d.camUp.z()).method_1021(len);
        float w = (float) (len * 0.22);
        d.line(c.method_1020(l), c.method_1019(l), w, alpha, col);
        d.line(c.method_1020(u), c.method_1019(u), w, alpha, col);
        d.glowBall(c, len * 0.55, alpha * 0.6f, col);
    }

    /**
     * Adds n sparks at one point. The y of each direction is drawn from [−0.2, 0.6) before
     * normalizing, so most fly upward. Speed is 0.5–1.5× speed, life 14–23 ticks, size 0.7–1.3×
     * size, with a slight upward drift.
     */
    static void burstOf(List<Glint> into, class_243 at, int n, double speed, double size) {
        for (int k = 0; k < n; k++) {
            class_243 dir = new class_243(HeraldFx.RANDOM.method_43058() - 0.5, HeraldFx.RANDOM.method_43058() * 0.8 - 0.2,
                    HeraldFx.RANDOM.method_43058() - 0.5).method_1029();
            into.add(new Glint(at, dir.method_1021(speed * (0.5 + HeraldFx.RANDOM.method_43058())),
                    14 + HeraldFx.RANDOM.method_43048(10), size * (0.7 + HeraldFx.RANDOM.method_43058() * 0.6), 0.002));
        }
    }

    /** One halo: glow, HeraldFx's ring, counter-turning inner petals and a star riding the rim. */
    static void halo(FxDraw d, class_243 at, double r, class_243 axis, double spin, float alpha,
                     float bright, boolean near) {
        if (alpha <= 0.01f) return;
        // Outer and core glows; first-person halos get smaller, dimmer glows.
        d.glowBall(at, r * (near ? 1.6 : 2.6), (near ? 0.08f : 0.16f) * bright * alpha, GOLD_WHITE);
        d.glowBall(at, (0.35 + 0.25 * bright) * (near ? 0.6 : 1), (0.12f + 0.33f * bright) * alpha
                * (near ? 0.5f : 1), HeraldFx.AMBER_MID);
        HeraldFx.halo(d, at, r, axis, spin, alpha);
        // Inner and outer circles of 8 points, turning against the ring at 1.6× spin, give the
        // petal ends.
        class_243[] in = HeraldFx.circle(d, at, r * 0.28, axis, -spin * 1.6, 8);
        class_243[] out = HeraldFx.circle(d, at, r * 0.6, axis, -spin * 1.6, 8);
        for (int k = 0; k < 8; k++) // alternating wide and narrow petals
            HeraldFx.celBand(d, new class_243[] {in[k], out[k]}, (float) (r * (k % 2 == 0 ? 0.13 : 0.09)),
                    HeraldFx.AMBER, alpha * 0.9f, axis);
        // One rim point at 2.3× spin carries a white star whose size pulses with spin.
        class_243[] rim = HeraldFx.circle(d, at, r * 1.02, axis, spin * 2.3, 1);
        star(d, rim[0], r * 0.55 * (0.6 + 0.4 * Math.sin(spin * 3)), alpha * bright, HeraldFx.WHITE_HOT);
    }

    // ---- the halos ----

    @Environment(EnvType.CLIENT)
    static final class Halos extends FxEffects.Effect {
        final int player;
        /**
         * shown holds, per halo, the lands tick whose impact burst was already spawned; chimed
         * holds the swing start it last chimed for. −1 means none yet.
         */
        final long[] shown = {-1, -1, -1}, chimed = {-1, -1, -1};
        /**
         * Written by render each frame and read by tick for tails, sparks and chime bursts. A null
         * entry is skipped by both.
         */
        final class_243[] last = new class_243[HALOS];
        // recent positions of each halo, for the comet tails
        final ArrayDeque<class_243>[] trail = new ArrayDeque[] {new ArrayDeque<>(),
                new ArrayDeque<>(), new ArrayDeque<>()};
        final List<Glint> glints = new ArrayList<>();
        /**
         * Set on the first tick at or after formStart, so the arrival burst plays once.
         */
        boolean landed;
        /**
         * Consecutive ticks without a loaded player for this id; more than 40 ends the effect.
         */
        int missing;

        /**
         * Life is effectively unbounded; tick decides when to stop.
         */
        Halos(int player) { super(Integer.MAX_VALUE >> 1); this.player = player; }

        @Override
        boolean tick() {
            class_638 w = FxEffects.level();
            ClarionClient.Form f = ClarionClient.form(player);
            // With no level or no form the effect ends at once.
            if (w == null || f == null) return false;
            long now = w.method_8510();
            class_1297 e = w.method_8469(player);
            missing = e instanceof class_1657 ? 0 : missing + 1;

            // Latest lands tick over all present dives; it stays MIN_VALUE when no halo has one.
            long lastLand = Long.MIN_VALUE;
            for (int i = 0; i < HALOS; i++) {
                ClarionClient.Dive dv = f.dives[i];
                if (dv == null) continue;
                lastLand = Math.max(lastLand, dv.lands());
                // One burst per landing: on the first tick at or after lands, recorded in shown so
                // that later ticks skip it.
                if (shown[i] == dv.lands() || now < dv.lands()) continue;
                shown[i] = dv.lands();
                class_1297 t = dv.target() >= 0 ? w.method_8469(dv.target()) : null;
                class_243 at = target(w, dv);
                // The ground rings sit under a live target, or 0.9 below the impact point when
                // there is none.
                class_243 feet = t != null && t.method_5805() ? t.method_19538()
                        : at.method_1023(0, 0.9, 0);
                FxClient.add(new Burst(at, feet, dv.finale()));
            }

            // comet tails and loose sparks behind each halo
            for (int i = 0; i < HALOS; i++) {
                if (last[i] == null) continue;
                // Keeps the last 6 positions. last is written per frame but read here per tick, so
                // the tail holds one sample per tick.
                trail[i].addLast(last[i]);
                while (trail[i].size() > 6) trail[i].removeFirst();
                // Each halo has a 45% chance per tick of shedding a spark within ±0.2 blocks.
                if (HeraldFx.RANDOM.method_43057() < 0.45f)
                    glints.add(new Glint(last[i].method_1031(
                            (HeraldFx.RANDOM.method_43058() - 0.5) * 0.4,
                            (HeraldFx.RANDOM.method_43058() - 0.5) * 0.4,
                            (HeraldFx.RANDOM.method_43058() - 0.5) * 0.4),
                            new class_243(0, 0.01, 0), 12 + HeraldFx.RANDOM.method_43048(10),
                            0.09 + HeraldFx.RANDOM.method_43058() * 0.06, 0.002));
            }

            if (e instanceof class_1657 p) {
                double t = now - f.start;
                class_243 feet = p.method_19538();
                // stars shower down while the summon descends
                if (t >= f.call && t < f.call + f.descend)
                    for (int k = 0; k < 2; k++) {
                        double a = HeraldFx.RANDOM.method_43058() * Math.PI * 2,
                                r = HeraldFx.RANDOM.method_43058() * 1.8;
                        glints.add(new Glint(feet.method_1031(Math.cos(a) * r,
                                HEAVEN - HeraldFx.RANDOM.method_43058() * 2, Math.sin(a) * r),
                                new class_243(0, -0.45, 0), 22, 0.12, -0.01));
                    }
                if (!landed && now >= f.formStart()) {
                    landed = true;
                    burstOf(glints, feet.method_1031(0, 1.1, 0), 18, 0.35, 0.16);
                }
                if (f.circling(now)) {
                    // One rising spark every other tick at orbit radius.
                    if (now % 2 == 0) { // slow rising sparks around the orbit
                        double a = HeraldFx.RANDOM.method_43058() * Math.PI * 2;
                        glints.add(new Glint(feet.method_1031(Math.cos(a) * 1.15, 0.1, Math.sin(a) * 1.15),
                                new class_243(0, 0.04, 0), 26, 0.08, 0.003));
                    }
                    // glints shed along the blade tip during the strike
                    ClarionClient.Swing s = ClarionClient.swing(player);
                    // Only on swing ticks 2 through 5, the cut.
                    if (s != null && now - s.start() >= 2 && now - s.start() < 6) {
                        boolean inFp = GauntletOnArm.ownFirstPerson(p);
                        for (int k = 0; k < 3; k++) {
                            // Three samples a third of a tick apart lay the sparks along the path.
                            double uu = now - s.start() - k * 0.33;
                            class_243 at;
                            if (inFp) {
                                double[] b = blade(s.side(), uu);
                                // First person uses radius 1.75, a little inside TIP.
                                at = around(feet, p.method_5705(1), b[0], 1.75,
                                        sweepHeight(s.side(), b[1], true));
                            } else {
                                at = bladeAt(p, s.side(), uu, 1)[0];
                            }
                            // Each spark flies outward from a point 1.2 above the feet through the
                            // tip, at 0.08 plus 0.03 upward.
                            glints.add(new Glint(at, at.method_1020(feet.method_1031(0, 1.2, 0))
                                    .method_1029().method_1021(0.08).method_1031(0, 0.03, 0),
                                    14 + HeraldFx.RANDOM.method_43048(8), 0.13, 0));
                        }
                    }
                    // each halo present chimes in turn once the attack charge is full
                    if (s != null) {
                        // The tick the charge fills, rounded up. Halo i chimes within the 4-tick
                        // window from full + 2i, so a 12.5-tick charge puts the chimes at +13, +15
                        // and +17. A halo is skipped while its away tick lies ahead.
                        long full = s.start() + (long) Math.ceil(Math.max(1, p.method_7279()));
                        for (int i = 0; i < HALOS; i++) {
                            if (chimed[i] == s.start() || now < full + 2 * i || now >= full + 2 * i + 4
                                    || f.away[i] > now) continue;
                            // Each halo chimes at most once per swing.
                            chimed[i] = s.start();
                            // The pitch steps up by 0.2 per halo index.
                            w.method_8486(p.method_23317(), p.method_23318() + 1.2, p.method_23321(),
                                    class_3417.field_26980, class_3419.field_15248, 0.35f, 1.5f + 0.2f * i, false);
                            if (last[i] != null) burstOf(glints, last[i], 4, 0.12, 0.12);
                        }
                    }
                }
            }
            // Sparks advance after all new ones for this tick are added.
            glints.removeIf(g -> !g.tick());

            // done once the finale has landed, the recall rise is over, the owner is gone or the form has expired
            boolean spent = f.finale && lastLand != Long.MIN_VALUE && now > lastLand + 4;
            boolean risen = f.endAt >= 0 && now > f.endAt + RISE;
            if (spent || risen || missing > 40 || now > f.formEnd() + 60) {
                // ClarionClient.forget is called for the owner before the effect ends.
                ClarionClient.forget(player);
                return false;
            }
            age++;
            return true;
        }

        private static class_243 target(class_638 w, ClarionClient.Dive dv) {
            class_1297 t = dv.target() >= 0 ? w.method_8469(dv.target()) : null;
            // A live target is aimed at its bounding-box centre on every call, so dives follow it
            // as it moves; otherwise the stored point is used.
            return t != null && t.method_5805() ? t.method_5829().method_1005() : dv.at();
        }

        @Override
        void render(FxDraw d) {
            // Sparks are drawn first, even when the owner cannot be found.
            for (Glint g : glints) g.render(d);

            class_638 w = FxEffects.level();
            ClarionClient.Form f = ClarionClient.form(player);
            if (w == null || f == null || !(w.method_8469(player) instanceof class_1657 p)) return;
            // Time includes partial, so all motion below is smooth between ticks.
            double now = w.method_8510() + d.partial;
            double t = now - f.start;
            // Before the call phase only sparks are drawn.
            if (t < f.call) return;
            class_243 feet = p.method_30950(d.partial);
            double yaw = p.method_5705(d.partial);
            boolean near = GauntletOnArm.ownFirstPerson(p);
            ClarionClient.Swing s = ClarionClient.swing(player);

            // the sky column while the summon descends
            if (t < f.call + f.descend + 30)
                heavens(d, feet, t - f.call, f.descend);

            // the ward sigil under the owner's feet
            double formT = now - f.formStart();
            sigil(d, f, feet, now, formT);

            for (int i = 0; i < HALOS; i++) {
                class_243 at;
                class_243 axis = null;
                float alpha = 1, bright;
                // 14° per tick, halos 40° apart, in radians.
                double spin = Math.toRadians(now * 14 + i * 40);

                ClarionClient.Dive dv = f.dives[i];
                // A negative formT means the form has not started yet.
                if (formT < 0) {
                    // the summon: each halo spirals down from the sky onto its orbit
                    double k = class_3532.method_15350((t - f.call - 3 * i)
                            / Math.max(1, f.descend - 6), 0, 1);
                    double e = FxEffects.easeOut((float) k);
                    double world = t * 3 + i * 120;
                    double r = class_3532.method_16436(e, 0.4, ORBIT);
                    double h = class_3532.method_16436(e, HEAVEN, near ? 0.95 : 1.15);
                    at = feet.method_1019(HeraldFx.dir(world).method_1021(r)).method_1031(0, h, 0);
                    alpha = (float) class_3532.method_15350(k * 5, 0, 1);
                    bright = (float) (0.6 + 0.4 * e);
                } else if (dv != null && now >= dv.start() && now < dv.lands() + dv.back()) {
                    double u = now - dv.start();
                    // The start point is the home pose at the dive's start tick, so the path does
                    // not shift as the home pose keeps moving.
                    double[] h0 = home(p, f, i, dv.start(), yaw, near, s, true);
                    class_243 from = around(feet, yaw, h0[0], h0[2], h0[1]);
                    class_243 to = target(w, dv);
                    if (u < dv.down()) {
                        // downstroke: ease-in toward the target
                        double k = Math.pow(u / dv.down(), 2);
                        at = HeraldFx.bezier(from, from.method_35590(to, 0.3).method_1031(0, 0.9, 0), to, k);
                    } else if (dv.finale()) {
                        last[i] = null; // a finale dive is spent once it lands
                        continue;
                    } else {
                        // recoil: arc back to the home position
                        double k = smooth((u - dv.down()) / Math.max(1, dv.back()));
                        double[] h1 = home(p, f, i, now, yaw, near, s, true);
                        class_243 back = around(feet, yaw, h1[0], h1[2], h1[1]);
                        at = HeraldFx.bezier(to, to.method_35590(back, 0.5).method_1031(0, 1.5, 0), back, k);
                        alpha = (float) class_3532.method_15350((u - dv.down()) / 3, 0.3, 1);
                    }
                    bright = 1;
                } else {
                    // A halo spent in a finale stays hidden for the rest of the form.
                    if (dv != null && dv.finale()) { last[i] = null; continue; }
                    double[] h = home(p, f, i, now, yaw, near, s, true);
                    at = around(feet, yaw, h[0], h[2], h[1]);
                    bright = (float) h[3];
                    // at recall they rise and fade
                    if (f.endAt >= 0) {
                        // For example, halfway through, u = 0.5 puts the halo 0.75 higher at alpha
                        // 0.5.
                        double u = (now - f.endAt) / RISE;
                        at = at.method_1031(0, 3 * u * u, 0);
                        alpha = (float) class_3532.method_15350(1 - u, 0, 1);
                    }
                    // each halo pulses in turn once the attack charge is full
                    if (s != null && f.circling((long) now)) {
                        // Follows the chime schedule but from the unrounded full time: a 6-tick
                        // ring grows to 1.6× and fades.
                        double full = s.start() + Math.max(1, p.method_7279()) + 2 * i;
                        double k = (now - full) / 6;
                        if (k >= 0 && k < 1) {
                            float pulse = (float) (1 - k);
                            d.glowBall(at, near ? 0.45 : 0.8, (near ? 0.35f : 0.6f) * pulse * alpha,
                                    HeraldFx.WHITE_HOT);
                            HeraldFx.halo(d, at, (near ? SIZE_NEAR : SIZE) * (1 + 0.6 * k), axis, spin, 0.6f * pulse * alpha);
                        }
                    }
                }
                // Kept for tick's tails, sparks and chime bursts.
                last[i] = at;
                cometTrail(d, i, at, near ? SIZE_NEAR : SIZE, alpha);
                ClarionFx.halo(d, at, near ? SIZE_NEAR : SIZE, axis, spin, alpha, bright, near);
            }
            // the slash arc while the strike plays
            if (s != null && f.circling((long) now)) {
                double u = now - s.start();
                // The slash shows from just after tick 1 until tick 13.
                if (u > 1 && u < 13) slash(d, p, s.side(), u, near, feet, yaw);
            }
        }

        /** The textured slash sheet between the blade tip and its inner edge, with a bright ribbon along the tip. */
        private void slash(FxDraw d, class_1657 p, int side, double u, boolean near,
                           class_243 feet, double yaw) {
            // Full strength until tick 6, then fades to 0 at tick 12.
            float fade = (float) (u < 6 ? 1 : class_3532.method_15350(1 - (u - 6) / 6, 0, 1));
            // the sheet trails up to 4.5 ticks behind the tip
            double from = Math.max(1.5, Math.min(u, 6.5) - 4.5), to = Math.min(u, 6.5);
            // A span under 0.2, as at u = 1.6, draws nothing.
            if (to - from < 0.2 || fade <= 0.01f) return;
            final int n = 16;
            class_243[] tip = new class_243[n + 1], inner = new class_243[n + 1];
            for (int j = 0; j <= n; j++) {
                double uu = from + (to - from) * j / n;
                if (near) { // first person: the camera-relative sweep
                    double[] b = blade(1, uu);
                    double h = sweepHeight(1, b[1], true);
                    tip[j] = around(feet, yaw, b[0], TIP, h);
                    // In first person the inner edge runs at radius 1.2, 0.1 lower than the tip.
                    inner[j] = around(feet, yaw, b[0], 1.2, h - 0.1);
                } else { class_243[] bl = bladeAt(p, side, uu, d.partial);
                    tip[j] = bl[0]; inner[j] = bl[1]; }
            }
            class_4588 vc = d.pixel(SLASH);
            // one textured quad per span
            for (int j = 0; j < n; j++) {
                // Texture u runs along the sweep, v from tip to inner edge.
                float u0 = (float) j / n, u1 = (float) (j + 1) / n;
                d.quadUV(vc, new class_243[] {tip[j], inner[j], inner[j + 1], tip[j + 1]},
                        new float[][] {{u0, 0}, {u0, 1}, {u1, 1}, {u1, 0}},
                        new float[] {1, 1, 1}, fade, false);
            }
            // a bright edge along the tip, widening toward the blade
            float[] w = new float[n + 1], a = new float[n + 1];
            // Index n is the newest sample, so the ribbon widens from 0.15 to 0.5 and brightens
            // toward the current tip.
            for (int j = 0; j <= n; j++) { w[j] = (float) (0.15 + 0.35 * j / n);
                a[j] = 0.35f * fade * j / n; }
            d.ribbon(tip, w, a, HeraldFx.AMBER_CORE);
            d.glowBall(tip[n], 0.55, 0.55f * fade, HeraldFx.WHITE_HOT);
        }

        private void cometTrail(FxDraw d, int i, class_243 at, double r, float alpha) {
            // Needs at least 3 stored points and a visible halo.
            if (trail[i].size() < 3 || alpha <= 0.05f) return;
            class_243[] path = new class_243[trail[i].size() + 1];
            int k = 0;
            for (class_243 v : trail[i]) path[k++] = v;
            path[k] = at;
            double run = 0; // short tails fade by their length
            for (int j = 1; j < path.length; j++) run += path[j].method_1022(path[j - 1]);
            // Tails under 0.6 blocks are not drawn, and up to 2 blocks they are dimmed in
            // proportion.
            if (run < 0.6) return;
            float[] w = new float[path.length], a = new float[path.length];
            for (int j = 0; j < path.length; j++) {
                // Width and alpha taper from 0 at the oldest point to full at the halo; 7 points
                // give steps of 1/6.
                float q = (float) j / (path.length - 1);
                w[j] = (float) (r * 1.5 * q);
                a[j] = 0.6f * q * alpha * (float) Math.min(1, run / 2);
            }
            d.ribbon(path, w, a, HeraldFx.AMBER_MID);
        }

        /** The ward ring under the owner's feet while the form lasts. */
        private static void sigil(FxDraw d, ClarionClient.Form f, class_243 feet, double now,
                                  double formT) {
            if (formT < 0) return;
            // Fades in over 10 ticks.
            float in = (float) class_3532.method_15350(formT / 10, 0, 1);
            // Fades out over RISE ticks at recall, is held at 0.6 after a finale, and otherwise
            // fades over the last 20 ticks before formEnd.
            float out = f.endAt >= 0 ? (float) class_3532.method_15350(1 - (now - f.endAt) / RISE, 0, 1)
                    : f.finale ? 0.6f : (float) class_3532.method_15350((f.formEnd() - now) / 20, 0, 1);
            // Pulses gently between 0.75 and 1 of that.
            float a = in * out * (float) (0.75 + 0.25 * Math.sin(now * 0.15));
            class_243 c = feet.method_1031(0, 0.04, 0);
            if (a > 0.01f) {
                d.flat(c, 1.6, 0.16f * a, GOLD_WHITE, FxDraw.GLOW);
                HeraldFx.flatRing(d, c, 1.18, 0.07, HeraldFx.AMBER_MID, 0.8f * a);
                HeraldFx.flatRing(d, c.method_1031(0, 0.005, 0), 1, 0.035, HeraldFx.AMBER_CORE, 0.8f * a);
                double spin = now * 0.02;
                // 16 slowly turning spokes, reaching alternately to 1.5 and 1.36.
                for (int k = 0; k < 16; k++) {
                    double ang = spin + k * Math.PI / 8;
                    double r0 = 1.24, r1 = k % 2 == 0 ? 1.5 : 1.36;
                    class_243 e = new class_243(Math.cos(ang), 0, Math.sin(ang));
                    d.strip(new class_243[] {c.method_1019(e.method_1021(r0)), c.method_1019(e.method_1021(r1))},
                            0.05f, 0, 1, HeraldFx.AMBER_CORE, 0.7f * a, HeraldFx.UP, FxDraw.PIXEL);
                }
            }
            // a shock ring spreads as the halos arrive
            if (formT < 14) {
                // The rings grow 0.32 blocks per tick and fade over 14 ticks; a white flash covers
                // the first 5.
                float q = (float) (formT / 14);
                HeraldFx.flatRing(d, c, 0.4 + formT * 0.32, 0.3, HeraldFx.AMBER_MID, 1 - q);
                HeraldFx.flatRing(d, c.method_1031(0, 0.01, 0), 0.36 + formT * 0.32, 0.12, HeraldFx.AMBER_CORE, 1 - q);
                if (formT < 5) d.glowBall(feet.method_1031(0, 1.1, 0), 1.6, 0.7f * (1 - (float) formT / 5), HeraldFx.WHITE_HOT);
            }
        }

        /** The ring in the sky above the owner, its rays, and the light column down to the feet. */
        private static void heavens(FxDraw d, class_243 feet, double u, int descend) {
            // u counts ticks since the call. Fades in over 6 ticks and out over RISE ticks ending
            // at descend + 30; with descend 20 it is full until 34 and gone at 50.
            float in = (float) class_3532.method_15350(u / 6, 0, 1);
            float out = (float) class_3532.method_15350((descend + 30 - u) / RISE, 0, 1);
            float a = in * out;
            if (a <= 0.01f) return;
            class_243 top = feet.method_1031(0, HEAVEN, 0);
            // The ring opens with the fade-in, up to a radius of 2.4.
            double r = 2.4 * FxEffects.easeOut(in);
            d.glowBall(top, r * 1.3, 0.5f * a, GOLD_WHITE);
            HeraldFx.flatRing(d, top, r, 0.36, HeraldFx.AMBER_RIM, a);
            HeraldFx.flatRing(d, top.method_1031(0, 0.01, 0), r - 0.05, 0.22, HeraldFx.AMBER_MID, a);
            HeraldFx.flatRing(d, top.method_1031(0, 0.02, 0), r - 0.1, 0.08, HeraldFx.AMBER_CORE, a);
            HeraldFx.flatRing(d, top.method_1031(0, -0.3, 0), r * 0.7, 0.1, HeraldFx.AMBER_CORE, a * 0.8f);
            // 16 alternating long and short rays, slowly turning
            for (int k = 0; k < 16; k++) {
                // 22.5° apart, turning 1.5° per tick, with length scaled by the fade-in.
                double ang = Math.toRadians(k * 22.5 + u * 1.5);
                double len = (k % 2 == 0 ? 3.2 : 1.8) * in;
                class_243 e = new class_243(Math.cos(ang), 0, Math.sin(ang));
                HeraldFx.celBand(d, new class_243[] {top.method_1019(e.method_1021(r + 0.2)),
                        top.method_1019(e.method_1021(r + 0.2 + len))},
                        k % 2 == 0 ? 0.32f : 0.22f, HeraldFx.AMBER, a * 0.85f, HeraldFx.UP);
            }
            // 8 faint beams from the ring down around the feet
            for (int k = 0; k < 8; k++) {
                double ang = Math.toRadians(k * 45 + u * 2);
                class_243 e = new class_243(Math.cos(ang), 0, Math.sin(ang));
                d.line(top.method_1019(e.method_1021(r * 0.85)), feet.method_1019(e.method_1021(1.4)),
                        0.35f, 0.07f * a, GOLD_WHITE);
            }
            d.line(top, feet, 1.4f, 0.16f * a, GOLD_WHITE);
            d.strip(new class_243[] {top, feet}, 0.45f, 0, 1, HeraldFx.WHITE_HOT, 0.22f * a, null, FxDraw.PIXEL);
        }
    }

    // ---- the call: rings and notes from the bell, then a beam into the sky ----

    /** Rings rise off the bell point and notes stream up from it, then a beam lances skyward. */
    @Environment(EnvType.CLIENT)
    static final class Call extends FxEffects.Effect {
        final int player, sounding;
        final List<HeraldFx.Note> notes = new ArrayList<>();
        final List<Glint> glints = new ArrayList<>();
        int tint;

        Call(int player, int sounding) {
            // Life is the sounding length plus 10 ticks.
            super(sounding + 10);
            this.player = player;
            this.sounding = sounding;
        }

        /** The point the call sounds from: in front of and above the eyes. */
        private static class_243 bell(class_1657 p, float partial) {
            // From p.method_5836(partial), 0.75 ahead along the view yaw and 0.95 up.
            return p.method_5836(partial)
                    .method_1019(HeraldFx.dir(p.method_5705(partial)).method_1021(0.75))
                    .method_1031(0, 0.95, 0);
        }

        @Override
        boolean tick() {
            if (FxEffects.level() != null && FxEffects.level().method_8469(player) instanceof class_1657 p) {
                class_243 bell = bell(p, 0);
                // A note every other tick from age 5 to sounding − 3.
                if (age >= 5 && age < sounding - 2 && age % 2 == 0) {
                    double a = HeraldFx.RANDOM.method_43058() * Math.PI * 2;
                    double sp = 0.02 + HeraldFx.RANDOM.method_43058() * 0.04;
                    notes.add(new HeraldFx.Note(bell.method_1031(Math.cos(a) * 0.25, 0.1, Math.sin(a) * 0.25),
                            new class_243(Math.cos(a) * sp, 0.08 + HeraldFx.RANDOM.method_43058() * 0.04, Math.sin(a) * sp),
                            tint++ / 2 % 4));
                }
                // single motes while the call sounds, a burst as it is struck
                if (age >= 4 && age < sounding && HeraldFx.RANDOM.method_43057() < 0.6f)
                    burstOf(glints, bell, 1, 0.12, 0.1);
                // The strike burst, on the same tick the beam begins.
                if (age == sounding - 6) burstOf(glints, bell, 12, 0.3, 0.16);
            }
            notes.removeIf(n -> !n.tick());
            glints.removeIf(g -> !g.tick());
            // Keeps running past life while notes or sparks remain; by then age is past sounding,
            // so no new ones are added.
            return ++age < life || !notes.isEmpty() || !glints.isEmpty();
        }

        @Override
        void render(FxDraw d) {
            // Rings and beam only within life; the particles are drawn below regardless.
            if (age < life && FxEffects.level() != null && FxEffects.level().method_8469(player) instanceof class_1657 p) {
                class_243 bell = bell(p, d.partial);
                float t = age + d.partial;
                // rings rising off the bell
                float fade = class_3532.method_15363((sounding - t) / 6, 0, 1)
                        * class_3532.method_15363((t - 4) / 3, 0, 1);
                for (int k = 0; k < 3; k++) {
                    // Three rings a third of a cycle apart, each rising 1.2 and widening over 10
                    // ticks.
                    float q = (t / 10 + k / 3f) % 1;
                    HeraldFx.flatRing(d, bell.method_1031(0, q * 1.2, 0), 0.2 + q * 0.8, 0.12,
                            HeraldFx.AMBER_MID, (1 - q) * fade);
                    HeraldFx.flatRing(d, bell.method_1031(0, q * 1.2 + 0.01, 0), 0.17 + q * 0.8,
                            0.05, HeraldFx.AMBER_CORE, (1 - q) * fade);
                }
                d.glowBall(bell, 0.6 + 0.2 * Math.sin(t * 0.8), 0.45f * fade, HeraldFx.AMBER_CORE);
                // the beam lances up once the call is struck
                float b = t - (sounding - 6);
                if (b >= 0 && b < 16) {
                    // The beam grows over 4 ticks up to 12 above the owner's y. It is full until b
                    // = 6, then fades to 0 at 16.
                    double reach = Math.min(1, b / 4) * (p.method_23318() + 12 - bell.field_1351);
                    float a = class_3532.method_15363(1 - (b - 6) / 10, 0, 1);
                    class_243 up = bell.method_1031(0, reach, 0);
                    d.line(bell, up, 0.9f, 0.35f * a, GOLD_WHITE);
                    d.strip(new class_243[] {bell, up}, 0.22f, 0, 1, HeraldFx.WHITE_HOT, 0.8f * a, null, FxDraw.PIXEL);
                    d.glowBall(up, 0.8, 0.6f * a, HeraldFx.WHITE_HOT);
                    if (b < 4) d.glowBall(bell, 1.2, 0.8f * (1 - b / 4), HeraldFx.WHITE_HOT);
                }
            }
            for (HeraldFx.Note n : notes) n.render(d);
            for (Glint g : glints) g.render(d);
        }
    }

    // ---- the song: notes and sparks from the bell, following the stance's phases ----

    /** Each played note sends notes and sparks off the bell; phase 2 opens with a burst, phase 4 keeps a steady trickle. */
    @Environment(EnvType.CLIENT)
    static final class Song extends FxEffects.Effect {
        final int player;
        final List<HeraldFx.Note> notes = new ArrayList<>();
        final List<Glint> glints = new ArrayList<>();
        /**
         * seen counts the stance notes already answered; lastPhase is the phase last acted on.
         */
        int seen, lastPhase = -1, tint;

        /**
         * Life is effectively unbounded; tick decides when to stop.
         */
        Song(int player) { super(Integer.MAX_VALUE >> 1); this.player = player; }

        /** The bell point: out to one side of the eyes, a little above. */
        static class_243 bell(class_1657 p, float partial) {
            // From p.method_5836(partial), 1.42 out along yaw + 28° and 0.15 up.
            return p.method_5836(partial).method_1019(
                    HeraldFx.dir(p.method_5705(partial) + 28).method_1021(1.42)).method_1031(0, 0.15, 0);
        }

        @Override
        boolean tick() {
            ClarionStance.Stance s = ClarionStance.stance(player);
            class_638 w = FxEffects.level();
            if (s != null && w != null && w.method_8469(player) instanceof class_1657 p) {
                class_243 bell = bell(p, 0);
                // Catches up on every note added since the last tick, so each note gets its own
                // notes and sparks.
                while (seen < s.count) {
                    // note kinds 0 and 1 rise faster
                    boolean high = s.notes[seen] == 0 || s.notes[seen] == 1;
                    for (int k = 0; k < 2; k++) {
                        double a = HeraldFx.RANDOM.method_43058() * Math.PI * 2;
                        notes.add(new HeraldFx.Note(bell.method_1031(Math.cos(a) * 0.2, 0.1, Math.sin(a) * 0.2),
                                new class_243(Math.cos(a) * 0.03, high ? 0.11 : 0.07, Math.sin(a) * 0.03),
                                high ? 1 + k : 2 + k));
                    }
                    burstOf(glints, bell, 3, 0.1, 0.1);
                    seen++;
                }
                // Acts once per phase change; only a change to phase 2 bursts.
                if (s.phase != lastPhase) {
                    if (s.phase == 2) burstOf(glints, bell, 16, 0.3, 0.16);
                    lastPhase = s.phase;
                }
                // phase 4: a steady trickle of notes, unless the requiem is being filmed
                if (s.phase == 4 && age % 5 == 0 && !ClarionStance.filmingRequiem(player)) {
                    double a = HeraldFx.RANDOM.method_43058() * Math.PI * 2;
                    double sp = 0.02 + HeraldFx.RANDOM.method_43058() * 0.03;
                    notes.add(new HeraldFx.Note(bell.method_1031(Math.cos(a) * 0.25, 0.1, Math.sin(a) * 0.25),
                            new class_243(Math.cos(a) * sp, 0.07 + HeraldFx.RANDOM.method_43058() * 0.04, Math.sin(a) * sp),
                            tint++ / 2 % 4));
                    // Half the time a single spark as well.
                    if (HeraldFx.RANDOM.method_43056()) burstOf(glints, bell, 1, 0.1, 0.1);
                }
            }
            notes.removeIf(n -> !n.tick());
            glints.removeIf(g -> !g.tick());
            age++;
            // Runs while a stance exists and is not over, or while particles remain; without a
            // stance it only drains them.
            return s != null && s.overAt < 0 || !notes.isEmpty() || !glints.isEmpty();
        }

        @Override
        void render(FxDraw d) {
            ClarionStance.Stance s = ClarionStance.stance(player);
            class_638 w = FxEffects.level();
            if (s != null && s.overAt < 0 && s.phase >= 1 && w != null
                    && w.method_8469(player) instanceof class_1657 p) {
                // Phase 4 pulses between 0.35 and 0.65, phases 2 and 3 hold 0.45 and phase 1 holds
                // 0.25. Phase 0 draws no glow.
                float glow = s.phase == 4 ? 0.5f + 0.15f * (float) Math.sin((age + d.partial) * 0.4)
                        : s.phase >= 2 ? 0.45f : 0.25f;
                d.glowBall(bell(p, d.partial), 0.55, glow, HeraldFx.AMBER_CORE);
            }
            for (HeraldFx.Note n : notes) n.render(d);
            for (Glint g : glints) g.render(d);
        }
    }

    // ---- impacts: a flash, ground rings and a note where a dive lands; more for the finale ----

    @Environment(EnvType.CLIENT)
    static final class Burst extends FxEffects.Effect {
        final class_243 at, feet;
        final boolean big;
        final HeraldFx.Shards shards;
        final HeraldFx.Note note;
        final List<Glint> glints = new ArrayList<>();

        Burst(class_243 at, class_243 feet, boolean big) {
            // 30 ticks for a finale impact, 22 otherwise.
            super(big ? 30 : 22);
            this.at = at; this.feet = feet; this.big = big;
            shards = new HeraldFx.Shards(at, big ? 14 : 8, big ? 0.22 : 0.16, 0.06, null, null, big ? 0.35 : 0.25);
            // Random tint 0 to 3, rising 0.06 per tick.
            note = new HeraldFx.Note(at.method_1031(0, 0.3, 0), new class_243(0, 0.06, 0), HeraldFx.RANDOM.method_43048(4));
            // All sparks are spawned at once when the burst is built.
            burstOf(glints, at, big ? 18 : 9, big ? 0.4 : 0.28, big ? 0.2 : 0.15);
        }

        @Override
        void onTick() { shards.tick(); note.tick(); glints.removeIf(g -> !g.tick()); }

        @Override
        void render(FxDraw d) {
            float t = age + d.partial;
            // a light shaft drops from above onto the target
            double height = big ? 14 : 7;
            // The shaft falls from 14 or 7 blocks above the feet, reaches them in 1.5 ticks and
            // fades over 10.
            if (t < 10) {
                float a = 1 - t / 10;
                double w = (big ? 1.1 : 0.65) * a;
                class_243 from = feet.method_1031(0, height, 0);
                class_243 reach = from.method_35590(feet, Math.min(1, t / 1.5));
                d.line(from, reach, (float) (w * 1.6), 0.4f * a, GOLD_WHITE);
                d.strip(new class_243[] {from, reach}, (float) (w * 0.4), 0, 1, HeraldFx.WHITE_HOT, 0.9f * a, null, FxDraw.PIXEL);
            }
            // A flash for 6 ticks and an expanding halo for 10.
            if (t < 6) d.glowBall(at, big ? 1.8 : 1.1, 0.9f * (1 - t / 6), HeraldFx.WHITE_HOT);
            if (t < 10) HeraldFx.halo(d, at, (big ? 0.4 : 0.3) + t * (big ? 0.2 : 0.13), null, 0, 1 - t / 10);
            // ground rings rolling outward from the target's feet
            for (int k = 0; k < (big ? 2 : 1); k++) {
                // The second ring trails by 4 ticks, and each lasts 14 ticks.
                float q = t - k * 4;
                if (q < 0 || q >= 14) continue;
                class_243 g = feet.method_1031(0, 0.05, 0);
                double r = 0.3 + q * (big ? 0.34 : 0.22);
                HeraldFx.flatRing(d, g, r, 0.26, HeraldFx.AMBER_MID, 1 - q / 14);
                HeraldFx.flatRing(d, g.method_1031(0, 0.01, 0), r - 0.04, 0.1, HeraldFx.AMBER_CORE, 1 - q / 14);
            }
            // finale: camera-facing rays flare out from the impact, then settle
            if (big && t < 8) {
                class_243 l = new class_243(d.camLeft.x(), d.camLeft.y(), d.camLeft.z());
                class_243 u = new class_243(d.camUp.x(), d.camUp.y(), d.camUp.z());
                for (int k = 0; k < 12; k++) {
                    // Twelve rays 30° apart in the camera plane, alternating 2.6 and 1.6 long,
                    // fading over 8 ticks.
                    double ang = k * Math.PI / 6;
                    class_243 e = l.method_1021(Math.cos(ang)).method_1019(u.method_1021(Math.sin(ang)));
                    double len = (k % 2 == 0 ? 2.6 : 1.6) * FxEffects.easeOut(t / 4);
                    HeraldFx.celBand(d, new class_243[] {at.method_1019(e.method_1021(0.4)),
                            at.method_1019(e.method_1021(0.4 + len))}, k % 2 == 0 ? 0.22f : 0.14f,
                            HeraldFx.AMBER, 1 - t / 8, null);
                }
            }
            // The shards fade linearly over the effect's life.
            shards.render(d, class_3532.method_15363(1 - t / life, 0, 1));
            note.render(d);
            for (Glint g : glints) g.render(d);
        }
    }

    /**
     * Only static members and nested effects; never instantiated.
     */
    private ClarionFx() { }
}
