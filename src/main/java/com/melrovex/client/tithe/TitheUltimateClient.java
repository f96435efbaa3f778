/*
 * Plays the client side of the Tithe ultimate from run messages fed to receive, which record each
 * run by performer id, start the suit gesture and world effect, and, for a fresh run of the local
 * player, arm a cutscene session. The session state lives in static fields, so only one local
 * cutscene exists at a time. The end-of-tick handler registered in init expires runs, decays shake
 * and flash, fires the events of every elapsed tick in order, and steps particles. render, called
 * from the GUI pass, reads that state and draws with its own projection, using fractional ticks
 * for smooth motion. Staging functions of tick time place the player, lance, planets, foe, sun and
 * camera.
 */
package com.melrovex.client.tithe;

import com.mojang.blaze3d.systems.RenderSystem;
import com.melrovex.Melrovex;
import com.melrovex.client.fx.TitheUltimateFx;
import com.melrovex.tithe.TitheUltimate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5602;
import net.minecraft.class_572;
import net.minecraft.class_5819;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_758;
import net.minecraft.class_7833;
import net.minecraft.class_8251;
import net.minecraft.class_8685;
import net.minecraft.class_897;
import net.minecraft.class_970;
import net.minecraft.class_9779;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Client side of the Tithe ultimate. Every player in a run gets the suit gesture and the
 *  world effect; the local performer also gets a scripted cutscene drawn over the GUI,
 *  with its own camera, sounds and sprite particles, timed by the beats in
 *  {@link TitheUltimate}. */
@Environment(EnvType.CLIENT)
public final class TitheUltimateClient {

    /**
     * Run timing is kept as a world-tick start, not an age, so the current age is simply world
     * time minus start.
     */
    @Environment(EnvType.CLIENT)
    public record Run(int foe, long start) {}

    /** Runs in progress by player entity id. Expired in {@link #tick} as well, in case the
     *  stop message never arrives. */
    private static final Map<Integer, Run> RUNS = new HashMap<>();

    /**
     * Only static members; never instantiated.
     */
    private TitheUltimateClient() {}

    /**
     * Null when the player has no known run.
     */
    public static Run run(int player) { return RUNS.get(player); }

    /** Sprite sheet for planets, sun, rings, glow and particle cells. */
    static final class_2960 SHEET = Melrovex.id("textures/fx/tithe_planets.png");

    /**
     * Gesture name passed to TitheSuitClient.play when a run starts; passing null with a different
     * argument ends it.
     */
    private static final String GESTURE = "tithe_ult";

    // ------------------------------------------------------------------ session

    private static long started = -1;   // world tick the local cutscene began, -1 when idle
    /**
     * Entity looked up once when the local cutscene starts; it may be null if the id was not found
     * then, and everything that reads it checks for that.
     */
    private static class_1297 foe;
    /**
     * Lets tick fire each cutscene tick exactly once even if world time jumps by several ticks
     * between client ticks.
     */
    private static int done = -1;       // last tick whose events have fired

    // camera shake and screen flash, decayed per tick
    private static float shake, shakeO, flash, flashO;

    /**
     * Live particles of the local cutscene, stepped in tick and drawn in drawBits; cleared
     * whenever a session starts or stops.
     */
    private static final List<Bit> BITS = new ArrayList<>();

    /**
     * Unseeded source for particle directions, speeds and spin; unlike the seeded generators used
     * for stars and overlay lines, its values differ every run.
     */
    private static final class_5819 RANDOM = class_5819.method_43047();

    /**
     * This and the following constants are not read by any method in this class.
     */
    static final float SPEED = 1.2f;
    static final float RAMP = 4f;
    static final float APEX = 10f;
    static final float TIP = 2.1f;
    static final float CHEST = 0.9f;
    static final float FOOT = -1.2f;

    /** One sprite particle, cut from a cell of the sheet. */
    @Environment(EnvType.CLIENT)
    private static final class Bit {
        /**
         * Current position; was holds the previous tick's position so drawing can interpolate
         * between the two.
         */
        Vector3f at;
        Vector3f was;
        /**
         * Per-tick velocity, damped by 0.93 each tick.
         */
        Vector3f v;
        float spin;
        float spinV;
        /**
         * Half width of the drawn quad in world units.
         */
        float half;
        int age;
        /**
         * Tick count after which the particle is removed; fade depends on age divided by life.
         */
        int life;
        /**
         * Sheet pixel coordinates of the cell's top left corner; size is the cell width in sheet
         * pixels.
         */
        float u0;
        float v0;
        float size;
    }

    /**
     * Must be called once during client setup; without it nothing expires runs or advances the
     * cutscene.
     */
    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(TitheUltimateClient::tick);
    }

    /** {@code d} is {@code [foe id, age in ticks]}; a negative age ends the run. */
    public static void receive(int player, float[] d) {
        // Both the world and a two-value payload are needed; otherwise the message is dropped.
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || d.length < 2) return;
        // Values arrive as floats and are truncated to ints.
        int foeId = (int) d[0];
        int age = (int) d[1];
        class_1297 who = mc.field_1687.method_8469(player);

        // End of run: the gesture is stopped only if the run was actually known, and the local
        // cutscene is torn down only when the message is about the local player.
        if (age < 0) {
            if (RUNS.remove(player) != null && who instanceof class_742 p)
                TitheSuitClient.play(p, null, 6);
            if (mc.field_1724 != null && player == mc.field_1724.method_5628()) stop();
            return;
        }

        // Back-dating the start by the reported age keeps late joiners in step; for example world
        // time 1000 with age 30 gives start 970.
        long start = mc.field_1687.method_8510() - age;
        // a repeated announce of a run already known changes nothing
        var was = RUNS.put(player, new Run(foeId, start));
        // The map now holds the recomputed start, but gesture, world effect and cutscene are
        // started only on the first announce.
        if (was != null) return;

        // Gesture only for class_742 entities; the world effect starts regardless of the entity
        // type.
        if (who instanceof class_742 p) TitheSuitClient.play(p, GESTURE, 4);
        TitheUltimateFx.start(player);

        // only a fresh run starts the local cutscene
        if (mc.field_1724 != null && player == mc.field_1724.method_5628() && age < 10) {
            // Age under 10 counts as fresh; an announce arriving at age 12 gives the local player
            // the world effect without the cutscene.
            started = start;
            foe = mc.field_1687.method_8469(foeId);
            // Resetting done to -1 makes tick fire tick 0's events on its next pass.
            done = -1;
            flash = flashO = shake = shakeO = 0f;
            BITS.clear();
        }
    }

    /**
     * True while a local cutscene session is active.
     */
    public static boolean playing() { return started >= 0; }

    /**
     * Clears only the local session; entries in RUNS are left for their own end message or expiry.
     */
    private static void stop() {
        started = -1;
        foe = null;
        BITS.clear();
    }

    // ------------------------------------------------------------------ staging

    /** Player Z: step forward, hold, then accelerate along the leap until the sun hit. */
    static float pathZ(float t) {
        // Before tick 16 the player eases forward from 0 to -1.2 and then holds there until tick
        // 56.
        if (t < 16f) return -1.2f * ease(t / 16f);
        if (t < 56f) return -1.2f;
        // During the leap s is the flight progress past 56, capped at its value at SUN_HIT so Z
        // stops advancing at the hit.
        float a = 0.3f;
        float s = Math.min(TitheUltimate.flight(t), TitheUltimate.flight(TitheUltimate.SUN_HIT))
                - 56f;
        // Constant acceleration 0.3 for the first 4 units of s, then constant speed 1.2; the speed
        // at s=4 is 0.3×4=1.2, so the two pieces join without a kink. s=2 gives -0.6, s=4 gives
        // 1.2, s=6 gives 3.6.
        float z = s < 4f
                ? -1.2f + 0.5f * a * s * s
                : -1.2f + 0.5f * a * 4f * 4f + 1.2f * (s - 4f);
        // After the sun hit Z drifts on by at most 0.4 over 8 ticks.
        return t < TitheUltimate.SUN_HIT ? z
                : z + 0.4f * class_3532.method_15363((t - TitheUltimate.SUN_HIT) / 8f, 0f, 1f);
    }

    /** Progress of the leap, 0 at take-off to 1 at the sun hit. */
    static float leapU(float t) {
        // The denominator is the flight span from 56 to SUN_HIT; the result is bounded to 0..1, so
        // before take-off it is 0 and after the hit it stays 1.
        return class_3532.method_15363(
                (TitheUltimate.flight(t) - 56f)
                        / (TitheUltimate.flight(TitheUltimate.SUN_HIT) - 56f),
                0f, 1f);
    }

    /**
     * X is always 0; the performer moves only in the YZ plane.
     */
    static Vector3f playerAt(float t) {
        float y;
        // A small hop over the step forward, 0.25 high at its largest value.
        if (t < 16f) y = 0.25f * class_3532.method_15374(class_3532.method_15363(t / 16f, 0f, 1f) * 3.1415927f);
        else if (t < 48f) y = 0f;
        else if (t < 56f) y = -0.15f * ease((t - 48f) / 4f); // crouch before the leap
        else {
            // With u in 0..1 the arc 40u(1-u) starts and ends at 0 and peaks at u=0.5 with height
            // 10.
            float u = leapU(t);
            y = 40f * u * (1f - u); // parabolic arc
        }
        return new Vector3f(0, y, pathZ(t));
    }

    /** Forward lean of the body in degrees; during the leap it follows the arc's slope. */
    static float tilt(float t) {
        // Zero until tick 48, then eases to a 28 degree lean by tick 52 for the crouch.
        if (t < 56f) return t >= 48f ? 28f * ease((t - 48f) / 4f) : 0f;
        float u = leapU(t);
        // dy is the derivative of the arc 40u(1-u) with respect to u; dz is the Z distance covered
        // over the same u at speed 1.2, so their ratio is the arc's slope.
        float dy = 40f * (1f - 2f * u);
        float dz = (TitheUltimate.flight(TitheUltimate.SUN_HIT) - 56f) * 1.2f;
        // Angle from vertical: at u=0.5 dy is 0 so the lean is 90 degrees (lance level); early in
        // the leap dy is 40 and the lean is smaller.
        float along = 90f - (float) Math.toDegrees(Math.atan2(dy, dz));
        // The pre-leap 28 degrees blends into the arc angle over the first 3 ticks of the leap so
        // the pose does not snap.
        float k = ease((t - 56f) / 3f);
        return class_3532.method_16439(k, 28f, along);
    }

    /** Unit direction of the lance for the current lean. */
    static Vector3f along(float t) {
        // A tilt of 0 points the lance straight up (0,1,0); 90 points it along +Z.
        double a = Math.toRadians(tilt(t));
        return new Vector3f(0f, (float) Math.cos(a), (float) Math.sin(a));
    }

    /**
     * World radius of each planet's drawn disc, indexed by planet number.
     */
    static final float[] RADIUS = {1.0f, 1.4f, 1.5f, 1.2f, 3.6f, 3.0f, 2.4f, 2.4f};
    /**
     * Diameter in sheet pixels of each planet's disc inside its 32-pixel cell; planetSprite
     * divides by it so the disc, not the cell, matches RADIUS.
     */
    static final int[] PIXELS = {10, 14, 14, 12, 28, 22, 18, 18};
    /**
     * Colour used for every element in the ink frames; PAPER is their background and the colour of
     * the hit glows.
     */
    private static final int INK = 0xFF14101E;
    private static final int PAPER = 0xFFFFF6E8;

    /** Planet {@code k} flies in from its side and ends at the lance tip on its hit tick. */
    static Vector3f planetAt(int k, float t) {
        // Path runs from 8 ticks before the planet's beat to its hit tick.
        int hit = TitheUltimate.planetHit(k);
        int from = TitheUltimate.planetStart(k) - 8;
        // End point sits just beyond the lance tip at the hit, pushed 0.3 radii along the lance.
        Vector3f c = tip(hit).add(along(hit).mul(RADIUS[k] * 0.3f));
        // The hit tick must be later than from, or this division has no finite value.
        float u = class_3532.method_15363((t - from) / (hit - from), 0f, 1f);
        // Offset shrinks quadratically to 0; at u=0 planet 0 starts 1×3+5=8 units away, at u=0.5
        // it is 2 units away.
        float away = (1f - u) * (1f - u) * (RADIUS[k] * 3f + 5f);
        // Each planet gets its own side by stepping the angle 2.4 radians per index; the same
        // formula is used in armFrom and cam so line, camera and planet agree.
        double a = 0.8 + k * 2.4;
        // Vertical spread is squashed to 0.7 and the approach stays in the planet's end-point Z
        // plane.
        return c.add((float) Math.cos(a) * away, (float) Math.sin(a) * away * 0.7f, 0f);
    }

    /** Far end of the line drawn to planet {@code k}, on the same side it comes from. */
    static Vector3f armFrom(int k) {
        double a = 0.8 + k * 2.4;
        // A point 34 units to the side and at most 10 up or down from the foe, on the same angle
        // the planet comes in on.
        return foeAt().add((float) Math.cos(a) * 34f, (float) Math.sin(a) * 10f, 0f);
    }

    /** Camera shot for tick {@code t}. */
    static int shot(float t) {
        // Shots 0 to 3 are fixed tick ranges; later cuts follow the beats in TitheUltimate, so
        // changing those beats moves the cuts.
        if (t < 16)                                return 0;
        if (t < 34)                                return 1;
        if (t < 48)                                return 2;
        if (t < 66)                                return 3;
        if (t < TitheUltimate.planetStart(4))      return 4;
        if (t < TitheUltimate.planetStart(5))      return 5;
        if (t < TitheUltimate.SUN)                 return 6;
        if (t < TitheUltimate.NOVA)                return 7;
        if (t < TitheUltimate.WHITE)               return 8;
        return 9;
    }

    /** Planet whose beat is playing now, -1 between beats. */
    static int planet(float t) {
        // Returns the first planet whose window [planetStart, planetStart + beat) contains t, so
        // overlapping beats resolve to the lower index.
        for (int k = 0; k < TitheUltimate.PLANET.length; k++)
            if (t >= TitheUltimate.planetStart(k) && t < TitheUltimate.planetStart(k) + TitheUltimate.beat(k)) return k;
        return -1;
    }

    /** Ink-on-paper frames around the hit of planet 4. */
    static boolean ink(float t) {
        // Six ticks in all, from one tick before planet 4's hit to four after.
        int h = TitheUltimate.planetHit(4);
        return t >= h - 1 && t < h + 5;
    }

    // ------------------------------------------------------------------ camera

    @Environment(EnvType.CLIENT)
    record Cam(Vector3f eye, Vector3f target, float roll, float fov) {}

    /** Orbit camera: {@code yaw} around world Y, {@code pitch} up/down, {@code r} out. */
    static Vector3f orbit(Vector3f c, float yaw, float pitch, float r) {
        // Yaw 0 and pitch 0 put the eye r units along +Z from c; yaw 90 puts it along +X.
        double y = Math.toRadians(yaw), p = Math.toRadians(pitch);
        return new Vector3f(c).add((float) (Math.sin(y) * Math.cos(p) * r),
                (float) (Math.sin(p) * r), (float) (Math.cos(y) * Math.cos(p) * r));
    }

    /**
     * Each shot frames the moving performer from playerAt; shots 7 and 9 fall to the default,
     * which looks at the sun from behind and to the side of the player.
     */
    static Cam cam(float t) {
        Vector3f me = playerAt(t);
        int s = shot(t);
        return switch (s) {
            // Opening shot dollies in from 3.6 to 2.8 units around the chest over 16 ticks.
            case 0 -> {
                float u = t / 16f;
                Vector3f c = new Vector3f(me).add(0, 1f, 0);
                yield new Cam(orbit(c, 35, -12, 3.6f - 0.8f * u), c, -14f, 55f);
            }
            case 1 -> {
                float u = (t - 16f) / 18f;
                Vector3f c = new Vector3f(me).add(0, 1.55f, 0);
                yield new Cam(orbit(c, 25, -34, 3.3f - 0.5f * u), c, 9f, 60f);
            }
            case 2 -> {
                float u = (t - 34f) / 14f;
                // Over the shoulder, drifting out as u grows, aimed at a point 70% of the way to
                // the foe's Z.
                Vector3f eye = new Vector3f(me).add(2.4f - u * 0.6f, 2.2f, -5.5f - u);
                yield new Cam(eye, new Vector3f(0, 1.5f, foeZ() * 0.7f), 5f, 38f);
            }
            case 3 -> {
                // Crouch and leap share shot 3: an orbit during the crouch, then a fixed eye the
                // leaping player rises past.
                if (t < 56f) {
                    float u = (t - 48f) / 8f;
                    Vector3f c = new Vector3f(me).add(0, 0.8f, 0.2f);
                    yield new Cam(orbit(c, 78, -4, 3.7f - 0.5f * u), c, -6f, 55f);
                }
                yield new Cam(new Vector3f(1.5f, 0.35f, -3.9f),
                        new Vector3f(me).add(0, 0.9f, 0), -10f, 55f);
            }
            case 4 -> {
                // Between beats planet returns -1; planet 0's side is used then.
                int k = Math.max(0, planet(t));
                boolean fromRight = Math.cos(0.8 + k * 2.4) > 0; // frame the side the planet comes from
                Vector3f c = new Vector3f(me).add(0, 0.9f, 1.2f);
                yield new Cam(orbit(c, fromRight ? -22 : 22, 9, 5.6f), c, fromRight ? -10f : 12f, 62f);
            }
            case 5 -> {
                Vector3f c = new Vector3f(me).add(0, 0.9f, 1.8f);
                yield new Cam(orbit(c, 90, 3, 8.5f), c, -6f, 60f);
            }
            case 6 -> {
                // Planets below 5 and gaps between beats are framed as planet 5; even planets
                // swing the camera to the opposite side from odd ones.
                int k = Math.max(5, planet(t));
                Vector3f c = new Vector3f(me).add(0, 0.9f, 1.6f);
                boolean hot = k % 2 == 0;
                yield new Cam(orbit(c, hot ? 65 : -65, 8, 7f), c,
                        hot ? 10f : -10f, 60f);
            }
            case 8 -> {
                // Camera is centred on the sun's position at NOVA and pulls back from 12 to 36
                // units while the roll eases from -8 to 4 degrees.
                Vector3f sun = sunAt(TitheUltimate.NOVA);
                // Measured from BURST, so ticks between NOVA and BURST give negative input; those
                // ticks are drawn by hitStop and never use this camera.
                float u = ease((t - TitheUltimate.BURST) / 12f);
                yield new Cam(orbit(sun, 28, 10, 12f + 24f * u), sun, -8f + 12f * u, 62f);
            }
            default -> new Cam(new Vector3f(me).add(1.2f, 0.25f, -3f), sunAt(t), 7f, 62f);
        };
    }

    // ------------------------------------------------------------------ ticking

    private static void tick(class_310 mc) {
        // Leaving the world drops every run and the session without stopping any gesture.
        if (mc.field_1687 == null) { RUNS.clear(); stop(); return; }

        // Runs are expired by world time, so each run is timed out even when its stop message is
        // lost.
        long now = mc.field_1687.method_8510();
        RUNS.entrySet().removeIf(e -> {
            // A run ends LENGTH + 40 ticks after its start, and its gesture is stopped if the
            // entity is still a class_742.
            boolean over = now - e.getValue().start() > TitheUltimate.LENGTH + 40;
            if (over && mc.field_1687.method_8469(e.getKey()) instanceof class_742 p)
                TitheSuitClient.play(p, null, 6);
            return over;
        });

        if (started < 0) return;
        // A missing or dead local player ends the cutscene at once.
        if (mc.field_1724 == null || !mc.field_1724.method_5805()) { stop(); return; }
        mc.field_1690.field_1842 = false; // the cutscene is drawn through the GUI pass

        // k is the whole-tick age of the session; at LENGTH it ends, so events run for ticks 0 to
        // LENGTH-1.
        int k = (int) (now - started);
        if (k >= TitheUltimate.LENGTH) { stop(); return; }

        // The previous values are kept so render can interpolate between last tick and this one.
        shakeO = shake;
        flashO = flash;
        // Exponential decay: a flash of 1 falls to 0.62, 0.38, 0.24 and is under 0.01 after ten
        // ticks, when render stops drawing it.
        shake *= 0.75f;
        flash *= 0.62f;

        // Fires every tick not yet fired, in order; if the world jumped from tick 10 to 13 the
        // events of 11, 12 and 13 all run now.
        for (int t = done + 1; t <= k; t++) event(t);
        done = Math.max(done, k);

        // Particles step per tick; drawing interpolates between was and at.
        for (int i = BITS.size() - 1; i >= 0; i--) {
            Bit b = BITS.get(i);
            // A new vector is needed because at is updated in place on the next line.
            b.was = new Vector3f(b.at);
            b.at.add(b.v);
            b.v.mul(0.93f);
            b.spin += b.spinV;
            if (++b.age > b.life) BITS.remove(i);
        }
    }

    /** Sounds, flash, shake and particle bursts for tick {@code t} of the cutscene. */
    private static void event(int t) {
        // Tick 0 opens with a full flash, shake 6 and a ring of 40 particles around head height,
        // using four 16-pixel cells from column 192 of row 64.
        if (t == 0) {
            flash = 1f; shake = 6f;
            sound(class_3417.field_15081, 0.6f, 1f);
            sound(class_3417.field_21866.comp_349(), 0.6f, 1f);
            sound(class_3417.field_26979, 0.7f, 1f);
            for (int n = 0; n < 40; n++) {
                // The Y term subtracts 0.3 instead of 0.5, so more of the directions point upward.
                Vector3f d = new Vector3f(RANDOM.method_43057() - 0.5f, RANDOM.method_43057() - 0.3f, RANDOM.method_43057() - 0.5f).normalize();
                bit(new Vector3f(d).mul(0.4f).add(0, 1, 0), d.mul(0.12f + RANDOM.method_43057() * 0.25f),
                        192 + 16 * RANDOM.method_43048(4), 64f, 16f, 0.12f + RANDOM.method_43057() * 0.12f, 30);
            }
        }
        if (t == 16) sound(class_3417.field_14717.comp_349(), 0.8f, 1f);
        if (t == 20) { flash = 0.7f; shake = 3f; sound(class_3417.field_14891, 1.4f, 1f); sound(class_3417.field_43154, 0.6f, 1f); }
        if (t == 34) {
            sound(class_3417.field_17265, 0.5f, 1f);
            sound(class_3417.field_19167, 0.7f, 0.8f);
        }
        // Ring notes fall on ticks 34, 36, … 48, matching the ring openings in drawScene, which
        // start two ticks apart from tick 34; pitch rises 0.08 per ring.
        for (int k = 0; k < 8; k++) { // one note per orrery ring as it opens
            if (t != 34 + 2 * k) continue;
            sound(class_3417.field_24063, 0.8f + k * 0.08f, 0.6f);
        }
        if (t == 8) sound(class_3417.field_26980, 0.7f, 1f);
        if (t == 48) { sound(class_3417.field_43154, 0.5f, 1f); sound(class_3417.field_14891, 0.7f, 0.8f); }
        if (t == 56) { flash = 0.35f; shake = 6f; sound(class_3417.field_14717.comp_349(), 0.8f, 1f); sound(class_3417.field_15188, 0.5f, 1f); sound(class_3417.field_15081, 0.8f, 0.7f); }
        for (int k = 0; k < 8; k++) {
            // A cue four ticks before each planet's beat, before the planet is seen flying in.
            if (t == TitheUltimate.planetStart(k) - 4) {
                sound(class_3417.field_24063, 0.6f + k * 0.05f, 0.7f);
            }
            // During the hold after a hit the shake is kept at least 4 + k, so later planets shake
            // harder.
            if (t > TitheUltimate.planetHit(k) && t < TitheUltimate.planetHit(k) + TitheUltimate.HOLD[k]) {
                shake = Math.max(shake, 4 + k); // each strike bigger
            }
            if (t == TitheUltimate.planetHit(k)) {
                flash = k == 4 ? 0f : 0.25f + k * 0.03f; // planet 4 is the ink frame: no flash
                shake = 4 + k;
                // Pitch falls and other pitches rise with k, so each successive hit sounds
                // different.
                sound(class_3417.field_15152.comp_349(), 1.4f - k * 0.07f, 0.5f);
                sound(class_3417.field_26979, 0.6f + k * 0.1f, 1f);
                sound(class_3417.field_15016, 0.7f + k * 0.05f, 0.9f);
                // The planet breaks into cells cut from its own sprite.
                Vector3f c = planetAt(k, t);
                // Large planets split 6×6 and small ones 4×4; cells are 8 or about 5.33 sheet
                // pixels.
                int cells = k >= 4 ? 6 : 4;
                float cell = 32f / cells; // sheet-space cell size
                for (int y = 0; y < cells; y++) for (int x = 0; x < cells; x++) {
                    // ox and oy are cell centres scaled to -1..1, with oy pointing up.
                    float ox = (x + .5f) / cells * 2 - 1, oy = 1 - (y + .5f) / cells * 2;
                    // Corner cells are skipped: on 4×4 the corners at (±0.75, ±0.75) give 1.125
                    // and are dropped, leaving 12 cells; on 6×6 only the 4 corners fail, leaving
                    // 32.
                    if (ox * ox + oy * oy > 1.1f) continue; // square cells, round planet
                    Vector3f from = new Vector3f(c).add(ox * RADIUS[k], oy * RADIUS[k], 0);
                    // Fragments fly outward from the planet's centre, with larger planets throwing
                    // faster.
                    Vector3f v = new Vector3f(ox, oy, .2f + RANDOM.method_43057() * 0.6f)
                            .normalize().mul(0.3f + RANDOM.method_43057() * 0.35f + RADIUS[k] * 0.1f);
                    // Every fragment also gets the same +Z push, the direction pathZ advances
                    // during the leap.
                    v.z += 1.0200001f;
                    // Cells are cut from row 32 of the planet's column, the cracked row that
                    // planetSprite also uses.
                    bit(from, v, k * 32 + x * cell,
                            32f + y * cell, cell,
                            RADIUS[k] / cells * 1.1f, 18 + RANDOM.method_43048(8));
                }
            }
        }
        if (t == TitheUltimate.SUN) { sound(class_3417.field_14703, 0.5f, 1f); sound(class_3417.field_15013, 0.5f, 0.8f); }
        // The sun hit flashes at 0.8 with shake 10; until NOVA the shake then ramps up by 0.6 per
        // tick from 3.
        if (t == TitheUltimate.SUN_HIT) {
            flash = 0.8f; shake = 10f;
            sound(class_3417.field_15152.comp_349(), 0.6f, 0.8f);
            sound(class_3417.field_14865, 1.2f, 0.5f);
        }
        if (t > TitheUltimate.SUN_HIT && t < TitheUltimate.NOVA) shake = Math.max(shake, 3f + (t - TitheUltimate.SUN_HIT) * 0.6f);
        // NOVA cuts shake and flash to zero for the black hit-stop frames that render draws until
        // BURST.
        if (t == TitheUltimate.NOVA) {
            shake = 0f; flash = 0f;
            sound(class_3417.field_17265, 2f, 1f);
            sound(class_3417.field_26979, 1.6f, 0.8f);
        }
        // The burst: full flash, shake 18, and particles from the sun's position at NOVA.
        if (t == TitheUltimate.BURST) {
            flash = 1f; shake = 18f;
            sound(class_3417.field_15152.comp_349(), 0.5f, 1f);
            sound(class_3417.field_14865, 0.7f, 1f);
            sound(class_3417.field_14956, 0.6f, 1f);
            sound(class_3417.field_14981, 0.8f, 1f);
            sound(class_3417.field_14931, 1.2f, 0.6f);
            sound(class_3417.field_19344, 0.6f, 1f);
            // Shell of sun cells thrown outward, plus sparks.
            Vector3f c = sunAt(TitheUltimate.NOVA);
            // The shell uses an 8×8 grid of 8-pixel cells starting at (64, 64), the cracked sun
            // sprite that drawScene draws after SUN_HIT.
            float r0 = sunRadius();
            for (int y = 0; y < 8; y++) for (int x = 0; x < 8; x++) {
                // Cell centres mapped to -0.875..0.875, tested against the same 1.1 limit as the
                // planet cells.
                float ox = (x + .5f) / 4f - 1f, oy = 1f - (y + .5f) / 4f;
                if (ox * ox + oy * oy > 1.1f) continue;
                Vector3f d = new Vector3f(ox, oy, (RANDOM.method_43057() - 0.5f) * 1.6f).normalize();
                // Fragments start at 70% of the sun radius and move outward at 1.2 to 3.0 units
                // per tick before damping.
                bit(new Vector3f(c).add(new Vector3f(d).mul(r0 * 0.7f)), d.mul(1.2f + RANDOM.method_43057() * 1.8f),
                        64 + x * 8, 64 + y * 8, 8f, 0.8f + RANDOM.method_43057() * 0.6f, 30 + RANDOM.method_43048(10));
            }
            // Sparks start outside the shell at 1.5 radii, with flattened vertical spread, and use
            // 7 cells along row 72 from column 128.
            for (int n = 0; n < 28; n++) {
                Vector3f d = new Vector3f(RANDOM.method_43057() - 0.5f, (RANDOM.method_43057() - 0.5f) * 0.5f, RANDOM.method_43057() - 0.5f).normalize();
                bit(new Vector3f(c).add(new Vector3f(d).mul(r0 * 1.5f)), d.mul(1.2f + RANDOM.method_43057() * 1.5f),
                        128 + RANDOM.method_43048(7) * 8, 72f, 8f, 0.6f + RANDOM.method_43057() * 0.5f, 30);
            }
        }
        // After the burst the shake is kept at least 12 minus 0.5 per tick, fading over the next
        // 20 ticks.
        if (t > TitheUltimate.BURST && t < TitheUltimate.BURST + 20) shake = Math.max(shake, 12f - (t - TitheUltimate.BURST) * 0.5f);
        if (t == TitheUltimate.BURST + 8) { sound(class_3417.field_43154, 0.5f, 1f); sound(class_3417.field_19167, 0.6f, 1f); }
    }

    /**
     * at and v are stored, not copied, and later changed in place by tick, so callers pass fresh
     * vectors.
     */
    private static void bit(Vector3f at, Vector3f v, float u0, float v0, float size, float half, int life) {
        // New particles are dropped once the list holds more than 400; existing ones are never
        // evicted.
        if (BITS.size() > 400) return; // particle cap
        Bit b = new Bit();
        b.at = at; b.was = new Vector3f(at); b.v = v;
        b.u0 = u0; b.v0 = v0; b.size = size; b.half = half; b.life = life;
        // Each particle gets its own spin rate of up to 0.25 radians per tick either way.
        b.spinV = (RANDOM.method_43057() - 0.5f) * 0.5f;
        BITS.add(b);
    }

    /**
     * Plays a non-positional sound through the client's sound manager.
     */
    private static void sound(class_3414 s, float pitch, float volume) {
        class_310.method_1551().method_1483().method_4873(class_1109.method_4757(s, pitch, volume));
    }

    // ------------------------------------------------------------------ the pass

    public static void render(class_332 g, class_9779 delta) {
        class_310 mc = class_310.method_1551();
        if (started < 0 || mc.field_1687 == null || mc.field_1724 == null) return;

        // t is the fractional session age so everything drawn moves smoothly between ticks;
        // partial also interpolates particles, shake and flash.
        float partial = delta.method_60637(false);
        float t = (mc.field_1687.method_8510() - started) + partial;
        int gw = g.method_51421(), gh = g.method_51443();
        int s = shot(t);

        // Flushes the GUI buffers before the screen is covered.
        g.method_51452();

        // Fade out of the white.
        if (s == 9) {
            // Alpha falls linearly from 1 at WHITE to 0 at LENGTH; halfway it is 0.5.
            float a = 1f - (t - TitheUltimate.WHITE) / (TitheUltimate.LENGTH - TitheUltimate.WHITE);
            if (a > 0) g.method_25294(0, 0, gw, gh, alpha(a) | 0xffffff);
            return;
        }
        // Between NOVA and BURST only the hit-stop frame is drawn; from BURST the nova scene takes
        // over.
        if (s == 8 && t < TitheUltimate.BURST) { hitStop(g, t, gw, gh); return; }

        boolean ink = ink(t);
        // The ink frames draw on a flat paper background with no stars or gradient.
        if (ink) g.method_25294(0, 0, gw, gh, PAPER);
        else {
            g.method_25296(0, 0, gw, gh, 0xFF0C0E24, 0xFF1E1840);
            // The stars are drawn over the gradient and below the 3D scene.
            stars(g, gw, gh, s);
            if (s == 8) { // nova wash, fading toward the white
                // life runs 0 to 1 from BURST to WHITE, so the wash is at 0.7 alpha at the burst
                // and gone at WHITE.
                float life = class_3532.method_15363((t - TitheUltimate.BURST) / (TitheUltimate.WHITE - TitheUltimate.BURST), 0, 1);
                g.method_25296(0, 0, gw, gh, alpha(0.7f * (1 - life)) | 0x8A3C78, alpha(0.7f * (1 - life)) | 0xC8783C);
            }
        }
        // Background flushed before the depth buffer is cleared and the scene is drawn over it.
        g.method_51452();

        Cam c = cam(t);
        // Camera shake, scaled by the live shake value.
        float sh = class_3532.method_16439(partial, shakeO, shake) * 0.02f;
        // X and Y offsets oscillate at two different rates so the shake does not move along one
        // line; a shake of 10 moves the eye up to 0.2 units.
        Vector3f eye = new Vector3f(c.eye()).add(class_3532.method_15374(t * 13.1f) * sh, class_3532.method_15362(t * 17.3f) * sh, 0f);

        // Near plane 0.05 and far plane 600 leave room for the nova rings and jets, which reach
        // close to 100 units from the sun.
        Matrix4f proj = new Matrix4f().perspective((float) Math.toRadians(c.fov()), (float) gw / gh, 0.05f, 600f);
        // rotateZ is multiplied after lookAt, so the roll turns the image about the view axis
        // rather than tilting the world.
        Matrix4f view = new Matrix4f()
                .rotateZ((float) Math.toRadians(c.roll()))
                .lookAt(eye, c.target(), new Vector3f(0, 1, 0));

        // The GUI's projection and model-view are replaced for the scene and put back in the
        // finally block, even if drawing throws.
        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(proj, class_8251.field_43360);
        Matrix4fStack mv = RenderSystem.getModelViewStack();
        mv.pushMatrix();
        mv.identity();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.clear(256, class_310.field_1703); // depth only
        class_758.method_23792();

        // The scene is drawn into the GUI's own buffer source.
        class_4597.class_4598 buf = g.method_51450();
        class_4587 ps = new class_4587();
        // View goes into the pose so the vertex positions in the scene primitives are world
        // coordinates.
        ps.method_23760().method_23761().set(view);
        ps.method_23760().method_23762().set(new Matrix3f(view));

        // The first two rows of the view's rotation are the camera's right and up in world space,
        // roll included, so billboards turn with the roll.
        Vector3f right = new Vector3f(view.m00(), view.m10(), view.m20());
        Vector3f up = new Vector3f(view.m01(), view.m11(), view.m21());
        try {
            Scene sc = new Scene(ps, buf, eye, right, up, ink);

            drawScene(sc, mc, t, partial, s);

            // Flushes the scene while the scene projection is still set.
            buf.method_22993();
        } finally {
            mv.popMatrix();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.restoreProjectionMatrix();
            class_308.method_24211();
        }

        // The overlay uses the same projection and shaken view, so its marks stay on the objects
        // they follow.
        overlay(g, mc, t, s, new Matrix4f(proj).mul(view), gw, gh, ink);
        // Flash is drawn as a white rectangle whose alpha is the interpolated flash.
        float fl = class_3532.method_16439(partial, flashO, flash);
        if (fl > 0.01f) g.method_25294(0, 0, gw, gh, alpha(fl) | 0xF4F8FF);

        // Cinematic bars.
        int bar = gh / 11;
        // Letterbox bars, each one eleventh of the height; 240 GUI pixels give 21-pixel bars.
        g.method_25294(0, 0, gw, bar, ink ? INK : 0xff000000);
        g.method_25294(0, gh - bar, gw, gh, ink ? INK : 0xff000000);
        g.method_51452();
    }

    /**
     * Everything the primitives need for one frame: pose, buffers, eye for line facing, and camera
     * axes for billboards.
     */
    @Environment(EnvType.CLIENT)
    record Scene(class_4587 ps, class_4597.class_4598 buf,
                 Vector3f eye, Vector3f right, Vector3f up, boolean ink) {}

    /**
     * Draw order matters: background pieces first, then the foe, sun and player, glows, and
     * particles last so they sit on top.
     */
    private static void drawScene(Scene sc, class_310 mc, float t, float partial, int s) {
        // Sets the sprite lighting before anything is drawn; drawPlayer and drawFoe set it again
        // after their models.
        spriteLight();
        if (s == 8) {
            // Nova glows are flushed before its lines so the lines are drawn over the glow.
            novaLight(sc, t);
            sc.buf().method_22993();
            novaScene(sc, t);
            drawBits(sc, partial);
            return;
        }
        // The orrery around the foe: rings open one after another, each carrying its planet.
        if (t >= 34f && t < TitheUltimate.SUN) {
            Vector3f f = foeAt();
            for (int k = 0; k < 8; k++) {
                // Ring k starts opening at tick 34 + 2k and is fully open 6 ticks later.
                float open = class_3532.method_15363((t - 34f - k * 2) / 6f, 0f, 1f);
                if (open <= 0f) continue;
                // Rings are spaced 3.6 units apart from radius 8, so ring 7 is 33.2 units wide
                // once open.
                float r = (8f + k * 3.6f) * ease(open);
                circle(sc, f, r, 0.18f + k * 0.02f, sc.ink() ? INK : 0xFFB48638);
                // Each planet rides its ring until 8 ticks before its beat, the tick from which
                // planetAt flies it in.
                if (t < TitheUltimate.planetStart(k) - 8) {
                    // The orbit angle starts from the same per-planet angle as planetAt and turns
                    // more slowly on outer rings.
                    double a = 0.8 + k * 2.4 + t * 0.03 / (1.0 + k * 0.3);
                    Vector3f p = onOrrery(f, a, r);
                    line(sc, f, p, 0.12f, sc.ink() ? INK : 0xFF8E6A30);
                    planetSprite(sc, k, p, RADIUS[k] * ease(open), false, sc.ink() ? INK : -1);
                }
            }
            glow(sc, f, 1.6f, 0xFFF6DC96, 0.5f);
        }
        // Rune circle under the player's feet, blown outward at the leap.
        if (t >= 6f && t < 65f && !sc.ink()) {
            // Placed at Z -1.2, where pathZ holds the player after the step forward.
            Vector3f foot = new Vector3f(0f, 0.02f, -1.2f);
            float grow = ease((t - 6f) / 6f);
            // From tick 56 the circle grows by up to 4 units and fades over 9 ticks, and stops
            // drawing at tick 65.
            float burst = class_3532.method_15363((t - 56f) / 9f, 0f, 1f);
            float fade = 1f - burst;
            float r = 1.15f * grow + burst * 4f;
            ringFlat(sc, foot, r, 0.09f, alpha(0.9f * fade) | 0x6ff0dc);
            ringFlat(sc, foot, r * 0.62f, 0.05f, alpha(0.8f * fade) | 0xe8f1ff);
            for (int arm = 0; arm < 4; arm++) {
                // Four arms turning at 0.25 radians per tick, each a chord from a quarter of the
                // radius to 90% of it.
                double a0 = t * 0.25 + arm * Math.PI / 2.0;
                double a1 = a0 + 0.9;
                line(sc, new Vector3f(foot).add((float) Math.cos(a0) * r * 0.25f, 0f, (float) Math.sin(a0) * r * 0.25f),
                        new Vector3f(foot).add((float) Math.cos(a1) * r * 0.9f, 0f, (float) Math.sin(a1) * r * 0.9f),
                        0.06f, alpha(0.8f * fade) | 0xe8f1ff);
            }
            glow(sc, new Vector3f(foot).add(0f, 0.1f, 0f), 1.2f * grow + burst * 3f, 0xFF6FF0DC,
                    0.5f * fade + (burst > 0f ? 0.5f * fade : 0f));
        }
        // Incoming planets, each on a line from its side.
        for (int k = 0; k < 8; k++) {
            int from = TitheUltimate.planetStart(k) - 8;
            int hit = TitheUltimate.planetHit(k);
            // Planet k is drawn from 8 ticks before its beat through its hit tick.
            if (t < from || t >= hit + 1) continue;
            Vector3f p = planetAt(k, t);
            line(sc, armFrom(k), p, 0.2f, sc.ink() ? INK : 0xFFB48638);
            // Planet 5 is drawn between the far and near halves of its ring, so the ring passes
            // behind and in front of it.
            if (k == 5) ring(sc, p, RADIUS[k], false, sc.ink() ? INK : -1);
            // The cracked sprite is shown for the last two ticks before the hit.
            planetSprite(sc, k, p, RADIUS[k], t > hit - 2, sc.ink() ? INK : -1);
            if (k == 5) ring(sc, p, RADIUS[k], true, sc.ink() ? INK : -1);
        }
        Vector3f me = playerAt(t);
        // Late in shot 7 the player is drawn as a dark silhouette against the sun.
        boolean sunLit = s == 7 && t > TitheUltimate.SUN + 10;
        // The foe is drawn from tick 34, when the orrery opens around it, and never in ink frames.
        if (foe != null && !sc.ink() && t >= 34f) drawFoe(sc, foe, partial);
        if (t >= TitheUltimate.SUN) {
            Vector3f sun = sunAt(t);
            float r = sunRadius();
            // The sun is drawn from column 0 before SUN_HIT and from the cracked column 64 after
            // it.
            float crack = t >= TitheUltimate.SUN_HIT ? 1f : 0f;
            glow(sc, sun, r * 3.2f, 0xFFFFC84A, 0.7f);
            // Half size r×64/58 makes the sun's 58-pixel disc inside its 64-pixel cell match
            // radius r.
            sprite(sc, sun, r * 64f / 58f, crack > 0f ? 64f : 0f, 64f, 64f, -1, 0f, false);
            if (t >= TitheUltimate.SUN_HIT) {
                // After the hit a paper-coloured glow grows 0.25 radii per tick and strengthens
                // over 8 ticks.
                glow(sc, sun, r * (1.2f + (t - TitheUltimate.SUN_HIT) * 0.25f), PAPER,
                        class_3532.method_15363((t - TitheUltimate.SUN_HIT) / 8f, 0f, 1f));
            }
        }
        // Tint is INK in ink frames, the silhouette colour when sunLit, and -1 (untinted, armour
        // shown) otherwise.
        drawPlayer(sc, mc, me, t, partial, s, sc.ink() ? INK : sunLit ? 0xFF1E1826 : -1);
        if (t >= 20f && !sc.ink()) {
            // The lance tip glows from tick 20, when the suit arm appears.
            glow(sc, tip(t), 0.8f + 0.2f * class_3532.method_15374(t * 1.3f), 0xFF6FF0DC, 0.6f);
        }
        for (int k = 0; k < 8; k++) {
            float since = t - TitheUltimate.planetHit(k);
            // Each hit leaves a paper-coloured glow for 6 ticks, growing from 2 radii and fading
            // linearly.
            if (since >= 0f && since < 6f && !sc.ink()) {
                glow(sc, planetAt(k, TitheUltimate.planetHit(k)), RADIUS[k] * (2f + since), PAPER,
                        1f - since / 6f);
            }
        }
        drawBits(sc, partial);
    }

    /**
     * Draws particles from the positions tick produced, blended by the partial tick.
     */
    private static void drawBits(Scene sc, float partial) {
        for (Bit b : BITS) {
            Vector3f at = new Vector3f(b.was).lerp(b.at, partial);
            // fade runs from 1 at birth to 0 at death; doubled and capped, alpha stays full for
            // the first half of life, then falls. Life 30, age 20 gives 0.67.
            float fade = 1f - (float) b.age / b.life;
            sprite(sc, at, b.half, b.u0, b.v0, b.size, sc.ink() ? INK : -1, b.spin, false,
                    Math.min(1f, fade * 2f));
        }
    }

    /** The sun rises into place over 14 ticks, in front of the foe. */
    static Vector3f sunAt(float t) {
        // The sun starts 8 units below its place and eases up over the 14 ticks after SUN.
        float rise = class_3532.method_15363((t - TitheUltimate.SUN) / 14f, 0, 1);
        // It sits radius + 0.6 in front of the foe on +Z, so the sun is just clear of the foe.
        return foeAt().add(0, (1 - ease(rise)) * -8f, sunRadius() + 0.6f);
    }
    /**
     * At least 1.6; a foe 2.5 tall gives 2.125, and with no foe the default height 1.9 gives
     * 1.615.
     */
    static float sunRadius() {
        return Math.max(1.6f, foeHeight() * 0.85f);
    }

    /**
     * Cubic ease-out on input bounded to 0..1: 0.5 gives 0.875, 0 gives 0, 1 gives 1.
     */
    static float ease(float x) {
        x = class_3532.method_15363(x, 0, 1);
        return 1 - (1 - x) * (1 - x) * (1 - x);
    }

    /**
     * Directions for the nova rays, generated once from a fixed seed so every run and frame uses
     * the same rays.
     */
    private static final Vector3f[] RAYS = new Vector3f[28];
    static {
        class_5819 r = class_5819.method_43049(31L);
        for (int i = 0; i < RAYS.length; i++) {
            RAYS[i] = new Vector3f(r.method_43057() - 0.5f, r.method_43057() - 0.5f, r.method_43057() - 0.5f).normalize();
        }
    }

    /** Up axis of the orrery plane, tipped 58° from +Z toward +Y. */
    static final Vector3f ORRERY_UP =
            new Vector3f(0, (float) Math.sin(Math.toRadians(58)), (float) Math.cos(Math.toRadians(58)));

    /** Eased 0..1 progress of a nova element starting {@code delay} ticks after BURST. */
    static float burst(float t, float delay, float ticks) {
        // delay 4 over 20 ticks gives 0 at BURST+4 and 0.875 at BURST+14.
        return ease((t - TitheUltimate.BURST - delay) / ticks);
    }

    /** Nova shock rings, polar jets and rays. */
    private static void novaScene(Scene sc, float t) {
        // Centred where the sun stood at NOVA, the same point the burst particles start from.
        Vector3f c = sunAt(TitheUltimate.NOVA);
        float r0 = sunRadius();
        // life scales the fade of jets and rays, from 1 at BURST to 0 at WHITE.
        float life = class_3532.method_15363((t - TitheUltimate.BURST) / (TitheUltimate.WHITE - TitheUltimate.BURST), 0, 1);
        float fade = 1 - life;
        // Tilt angles for the two shock ring planes.
        double tipA = Math.toRadians(18), tipB = Math.toRadians(-28);

        float e1 = burst(t, 0, 18);
        float e2 = burst(t, 4, 20);
        // The first ring expands 70 units and thickens from 0.5 to 4 while alpha drops from 0.95
        // to 0.285.
        ringPlane(sc, c, r0 + 70f * e1, 0.5f + 3.5f * e1,
                alpha(0.95f * (1 - e1 * 0.7f)) | 0xFFFFFF, new Vector3f(1, 0, 0), new Vector3f(0, (float) Math.sin(tipA), (float) Math.cos(tipA)));
        // The second ring starts 4 ticks later, in a plane rotated the other way.
        if (t >= TitheUltimate.BURST + 4) { // second ring, tilted the other way
            ringPlane(sc, c, r0 + 55f * e2, 1.0f + 4.5f * e2,
                    alpha(0.80f * (1 - e2 * 0.7f)) | 0xFFC84A, new Vector3f((float) Math.cos(0.45), (float) Math.sin(0.45), 0), new Vector3f(0, (float) Math.sin(tipB), (float) Math.cos(tipB)));
        }
        // Jets reach 95 units above and below the sun within 10 ticks.
        float jet = burst(t, 0, 10) * 95f;
        // sign takes -1 and 1 for the two jets; each is drawn as a wide dim line under a narrow
        // bright one.
        for (int sign = -1; sign <= 1; sign += 2) {
            Vector3f end = new Vector3f(c).add(0, sign * jet, 0);
            line(sc, c, end, 3.5f * fade + 0.6f, alpha(0.55f * fade) | 0x6FF0DC);
            line(sc, c, end, 1.4f * fade + 0.3f, alpha(0.95f * fade) | 0xFFFFFF);
        }
        float ray = r0 + 65f * burst(t, 1, 14);
        for (int i = 0; i < RAYS.length; i++) {
            // Ray length varies with i % 5 from 0.6 to 1.08 of the reach, and every third ray is
            // tinted gold.
            line(sc, c, new Vector3f(c).add(new Vector3f(RAYS[i]).mul(ray * (0.6f + i % 5 * 0.12f))), 0.45f, alpha(0.7f * fade) | (i % 3 == 0 ? 0xFFD68C : 0xFFFFFF));
        }
    }

    /** Layered glows of the nova, drawn before its lines. */
    private static void novaLight(Scene sc, float t) {
        Vector3f c = sunAt(TitheUltimate.NOVA);
        // A lower bound of 2.5 keeps the nova glows large even for a small sun.
        float r0 = Math.max(2.5f, sunRadius());
        float e = burst(t, 0, 14);
        float life = class_3532.method_15363((t - TitheUltimate.BURST) / (TitheUltimate.WHITE - TitheUltimate.BURST), 0, 1);
        // Outer glows fade with life while the inner two stay at full strength until WHITE.
        glow(sc, c, r0 * (6f + 34f * e), 0xFFB070E0, 0.8f * (1 - life));
        glow(sc, c, r0 * (4f + 24f * e), 0xFFF2A0C0, 0.9f * (1 - life));
        glow(sc, c, r0 * (3f + 16f * e), 0xFFFFC84A, 1f);
        glow(sc, c, r0 * (1.5f + 10f * e), 0xFFFFFFFF, 1f);
        glow(sc, c, r0 * (1f + 5f * e), 0xFFFFFFFF, 1f);
        for (int sign = -1; sign <= 1; sign += 2) {
            // Same 95-unit reach as the jet lines in novaScene, so these glows sit on the jet
            // ends.
            glow(sc, new Vector3f(c).add(0, sign * burst(t, 0, 10) * 95f, 0), 6f, 0xFF6FF0DC, 0.7f * (1 - life)); // jet tips
        }
    }

    /** Circle in the plane spanned by unit vectors {@code a} and {@code b}. */
    private static void ringPlane(Scene sc, Vector3f c, float r, float width, int argb, Vector3f a, Vector3f b) {
        // i runs to n inclusive so the last segment closes the circle; 72 segments of 5 degrees.
        int n = 72;
        Vector3f last = null;
        for (int i = 0; i <= n; i++) {
            double ang = i * Math.PI * 2 / n;
            Vector3f p = new Vector3f(c).add(new Vector3f(a).mul((float) Math.cos(ang) * r))
                    .add(new Vector3f(b).mul((float) Math.sin(ang) * r));
            if (last != null) line(sc, last, p, width, argb);
            last = p;
        }
    }

    /** Black frame with a growing white cross, between NOVA and BURST. */
    private static void hitStop(class_332 g, float t, int gw, int gh) {
        // u goes 0 to 1 from NOVA to BURST.
        float u = (t - TitheUltimate.NOVA) / (TitheUltimate.BURST - TitheUltimate.NOVA);
        // Sizes are given for a 240-pixel tall GUI and scaled to the actual height.
        float scale = gh / 240f;
        float cx = gw / 2f, cy = gh / 2f;
        g.method_25294(0, 0, gw, gh, 0xFF000000);
        // Arms grow quadratically from 30 to 430 scaled pixels; the vertical arm is 70% of the
        // horizontal.
        float len = (30f + 400f * u * u) * scale;
        float w = (0.8f + 2.5f * u) * scale;
        quadLine(g, cx - len, cy, cx + len, cy, w, 0xFFFFFFFF);
        quadLine(g, cx, cy - len * 0.7f, cx, cy + len * 0.7f, w, 0xFFFFFFFF);
        float d = len * 0.25f; // diagonals at half width
        quadLine(g, cx - d, cy - d, cx + d, cy + d, w * 0.5f, 0xC0FFFFFF);
        quadLine(g, cx - d, cy + d, cx + d, cy - d, w * 0.5f, 0xC0FFFFFF);
        float dot = (2f + 10f * u) * scale;
        g.method_25294((int) (cx - dot), (int) (cy - dot), (int) (cx + dot), (int) (cy + dot), 0xFFFFFFFF);
        // Letterbox bars repeated here because render returns right after this frame.
        int bar = gh / 11;
        g.method_25294(0, 0, gw, bar, 0xff000000);
        g.method_25294(0, gh - bar, gw, gh, 0xff000000);
        g.method_51452();
    }

    // ------------------------------------------------------------------ the anchors

    /** The lance tip in world space for each phase of the pose. */
    static Vector3f tip(float t) {
        // Three lance poses: raised above the head until tick 48, lowered forward for the crouch,
        // then 2.1 along the lean from a point 0.75 up.
        Vector3f me = playerAt(t);
        if (t < 48f) {
            return new Vector3f(me).add(0.36f, 2.75f, 0);
        }
        if (t < 56f) {
            return new Vector3f(me).add(0.45f, 0.95f, -0.75f);
        }
        return new Vector3f(me).add(0.1f, 0.75f, 0).add(along(t).mul(2.1f));
    }

    // ------------------------------------------------------------------ the hero

    /** Both light directions straight up, so the up-facing sprite normals are fully lit. */
    private static void spriteLight() {
        RenderSystem.setShaderLights(new Vector3f(0, 1, 0), new Vector3f(0, 1, 0));
    }

    /** The local player's model at {@code at}, posed for the shot. {@code colour} tints the
     *  model; armour is only drawn untinted (-1). The suit arm shows from tick 20 on. */
    private static void drawPlayer(Scene sc, class_310 mc, Vector3f at, float t, float partial, int s, int colour) {
        // Uses the local player's skin and its model type to pick the slim or wide cached model.
        class_742 pl = mc.field_1724;
        class_8685 skin = pl.method_52814();
        boolean slim = skin.comp_1629() == class_8685.class_7920.field_41122;
        class_591<class_742> m = slim ? slimModel(mc) : wideModel(mc);
        // These three flags and the float are set to a fixed state before posing.
        m.field_3448 = false;
        m.field_3449 = false;
        m.field_3400 = false;
        m.field_3447 = 0f;

        // pose sets the limbs and returns lean, roll and yaw in degrees.
        float[] body = pose(m, t);
        class_4587 ps = sc.ps();
        ps.method_22903();
        ps.method_46416(at.x, at.y, at.z);
        // lean and roll about the hips, then the usual flip into model space
        ps.method_46416(0, 0.75f, 0);
        ps.method_22907(class_7833.field_40714.rotationDegrees(body[0]));
        ps.method_22907(class_7833.field_40718.rotationDegrees(body[1]));
        ps.method_46416(0, -0.75f, 0);
        ps.method_22907(class_7833.field_40716.rotationDegrees(180f + body[2]));
        // A negative X and Y scale together with the 180 degree turn puts the model the right way
        // up and facing forward; 1.501 is the drop to the feet.
        ps.method_22905(-0.9375f, -0.9375f, 0.9375f);
        ps.method_46416(0, -1.501f, 0);
        // Flushes the sprite batch before the lighting call on class_308 for the model.
        sc.buf().method_22993();
        class_308.method_34742();
        m.method_2828(ps, sc.buf().getBuffer(m.method_23500(skin.comp_1626())),
                0xF000F0, class_4608.field_21444, colour);
        if (colour == -1) {
            // Armour layer renders with the live player entity and the cutscene tick.
            armour(mc, slim).method_17157(ps, sc.buf(), 0xF000F0, pl, 0, 0, partial, t, 0, 0);
        }
        if (t >= 20f) {
            var r = TitheSuitClient.renderer();
            // The shared suit renderer is set to arm-only and reset in finally, so it is not left
            // that way if prep or render throws.
            r.armOnly = true;
            try {
                r.prepForRender(pl, TitheSuitClient.stack(pl), class_1304.field_6174,
                        m, sc.buf(), partial, 0, 0, 0, 0);
                r.method_2828(ps, null, 0xF000F0, class_4608.field_21444, colour);
            } finally { r.armOnly = false; }
        }
        // The model's batch is flushed before sprite lighting is set again for what follows.
        sc.buf().method_22993();
        spriteLight();
        ps.method_22909();
    }

    /** Sets limb angles for the shot. Returns {lean about X, roll about Z, yaw} in degrees. */
    private static float[] pose(class_591<class_742> m, float t) {
        // The six parts are reset first so no angle from a previous shot or frame carries over.
        for (class_630 p : new class_630[]{ m.field_3398, m.field_3391, m.field_3401, m.field_27433,
                m.field_3392, m.field_3397 }) p.method_41923();
        float roll = 0;
        float yaw = 0;
        int s = shot(t);
        // Slow sway used in the leap for roll and leg swing.
        float sway = class_3532.method_15374(t * 0.25f);
        float tilt;

        if (s == 0) {
            // The opening pose settles in over the first 6 ticks.
            float u = ease(t / 6f);
            tilt = -30f * u;
            roll = 8f * u;
            m.field_3398.field_3654 = -0.6f * u;
            m.field_3401.field_3654 = -1.9f * u;
            m.field_3401.field_3674 = 1.3f * u;
            m.field_27433.field_3654 = -1.5f * u;
            m.field_27433.field_3674 = -1.5f * u;
            m.field_3392.field_3654 = -0.9f * u;
            m.field_3397.field_3654 = 0.35f * u;
            m.field_3397.field_3674 = -0.15f * u;
        } else if (s == 1 || s == 2) {
            // Shots 1 and 2 raise the lance arm, easing in over 5 ticks from tick 16.
            float u = ease((t - 16f) / 5f);
            tilt = -6f * u;
            yaw = -12f * u;
            m.field_3398.field_3654 = -0.65f * u;
            m.field_3398.field_3675 = 0.2f * u;
            m.field_3401.field_3654 = -3.05f * u;
            m.field_3401.field_3674 = 0.12f;
            m.field_27433.field_3654 = -0.5f * u;
            m.field_27433.field_3674 = -0.35f * u;
            m.field_3392.field_3674 = 0.14f;
            m.field_3397.field_3674 = -0.14f;
            m.field_3392.field_3654 = -0.1f;
        } else if (t < 56f) { // crouch before the leap
            float u = ease((t - 48f) / 4f);
            // A small quiver on the lance arm, scaled in with the crouch.
            float quiver = class_3532.method_15374(t * 2.7f) * 0.03f * u;
            tilt = tilt(t);
            yaw = -22f * u;
            m.field_3398.field_3654 = -0.55f * u;
            m.field_3398.field_3675 = 0.3f * u;
            m.field_3401.field_3654 = 1.0f * u + quiver;
            m.field_3401.field_3674 = 0.35f * u;
            m.field_27433.field_3654 = -1.35f * u;
            m.field_27433.field_3674 = -0.15f * u;
            m.field_3392.field_3654 = 0.6f * u;
            m.field_3397.field_3654 = -0.8f * u;
            m.field_3392.field_3674 = 0.08f;
            m.field_3397.field_3674 = -0.05f;
        } else { // the leap
            // k blends the crouch pose into the leap pose over 3 ticks; back is the remaining
            // crouch weight.
            float k = ease((t - 56f) / 3f);
            float back = 1f - k;
            tilt = tilt(t);
            yaw = -22f * back;
            roll = 6f * sway * k;
            m.field_3398.field_3654 = -1.25f * k - 0.55f * back;
            m.field_3401.field_3654 = -3.1f * k + 1.0f * back;
            m.field_3401.field_3674 = 0.05f + 0.3f * back;
            m.field_27433.field_3654 = 0.55f * k - 1.35f * back;
            m.field_27433.field_3674 = -0.35f * k;
            // kick rises over 2 ticks from 56 and then falls over 6: 1 at tick 58, 0.5 at tick 61,
            // 0 from tick 64.
            float kick = class_3532.method_15363((t - 56f) / 2f, 0f, 1f)
                    * Math.max(0f, 1f - (t - 56f - 2f) / 6f);
            m.field_3392.field_3654 = 0.12f + 0.08f * sway + 0.5f * kick;
            m.field_3397.field_3654 = 0.5f - 0.08f * sway + 0.3f * kick - 0.8f * back;
            m.field_3392.field_3674 = 0.06f;
            m.field_3397.field_3674 = -0.08f;
        }

        // The outer layer parts copy their base parts so the skin overlay follows the pose.
        m.field_3394.method_17138(m.field_3398); m.field_3483.method_17138(m.field_3391);
        m.field_3486.method_17138(m.field_3401); m.field_3484.method_17138(m.field_27433);
        m.field_3479.method_17138(m.field_3392); m.field_3482.method_17138(m.field_3397);
        return new float[]{ tilt, roll, yaw };
    }

    /**
     * The foe is placed 0.4 beyond the lance tip at the sun hit, so every anchor built on foeAt
     * depends on the flight path.
     */
    static Vector3f foeAt() { return tip(TitheUltimate.SUN_HIT).add(along(TitheUltimate.SUN_HIT).mul(0.4f)); }
    static float foeZ() { return foeAt().z; }
    /**
     * Default height 1.9 applies when the foe entity was not found.
     */
    static float foeHeight() { return foe != null ? foe.method_17682() : 1.9f; }

    /** Renders the real foe entity at the strike point, turned to face the player; its
     *  rotations are restored afterwards. */
    private static void drawFoe(Scene sc, class_1297 e, float partial) {
        class_4587 ps = sc.ps();
        ps.method_22903();
        Vector3f at = foeAt();
        // Lowered by 55% of its height so roughly its middle sits on the strike point.
        ps.method_46416(at.x, at.y - e.method_17682() * 0.55f, at.z);
        float turn = 180f;
        // All current and previous body, head, yaw and pitch values are saved first and restored
        // in finally, so the real entity's state is left as it was.
        float body = e instanceof class_1309 le ? le.field_6283 : 0f;
        float bodyO = e instanceof class_1309 le2 ? le2.field_6220 : 0f;
        float head = e instanceof class_1309 le3 ? le3.field_6241 : 0f;
        float headO = e instanceof class_1309 le4 ? le4.field_6259 : 0f;
        float yr = e.method_36454();
        float yrO = e.field_5982;
        float xr = e.method_36455();
        float xrO = e.field_6004;
        // Every rotation and its previous value are set to 180 and pitch to 0 so no interpolation
        // turns the foe between frames.
        if (e instanceof class_1309 le5) { le5.field_6259 = le5.field_6241 = le5.field_6220 = le5.field_6283 = turn; }
        e.method_36456(turn); e.field_5982 = turn;
        e.method_36457(0f); e.field_6004 = 0f;
        sc.buf().method_22993();
        class_308.method_34742();
        // Renderer for this entity's type from the client's entity render dispatcher.
        class_897<? super class_1297> r = class_310.method_1551().method_1561().method_3953(e);
        try {
            // Runtime failures while rendering are caught; the foe is then simply missing from the
            // frame.
            RenderSystem.runAsFancy(() -> r.method_3936(e, turn, partial, ps, sc.buf(), 0xF000F0));
            sc.buf().method_22993();
        } catch (RuntimeException ignored) {
            // a foe that fails to render is left out
        } finally {
            if (e instanceof class_1309 le6) { le6.field_6283 = body; le6.field_6220 = bodyO; le6.field_6241 = head; le6.field_6259 = headO; }
            e.method_36456(yr); e.field_5982 = yrO; e.method_36457(xr); e.field_6004 = xrO;
            // Sprite lighting set again for whatever is drawn after the foe.
            spriteLight();
        }
        ps.method_22909();
    }

    // ------------------------------------------------------------------ primitives

    private static void sprite(Scene sc, Vector3f c, float half, float u0, float v0, float size,
                               int tint, float spin, boolean glow) { sprite(sc, c, half, u0, v0, size, tint, spin, glow, 1f); }

    /** Camera-facing quad from a {@code size}-pixel square of the sheet at {@code (u0, v0)}. */
    private static void sprite(Scene sc, Vector3f c, float half, float u0, float v0, float size,
                               int tint, float spin, boolean glow, float alpha) {
        // Near-invisible sprites are skipped.
        if (alpha <= 0.01f) return;
        float cs = class_3532.method_15362(spin), sn = class_3532.method_15374(spin);
        // The right and up axes are rotated by spin in the camera plane and scaled to the half
        // size.
        Vector3f r = new Vector3f(sc.right()).mul(cs).add(new Vector3f(sc.up()).mul(sn)).mul(half);
        Vector3f u = new Vector3f(sc.up()).mul(cs).sub(new Vector3f(sc.right()).mul(sn)).mul(half);

        // UVs assume a 256-pixel sheet; u0=64, size 32 gives u 0.25..0.375.
        float a0 = u0 / 256f, a1 = (u0 + size) / 256f, b0 = v0 / 256f, b1 = (v0 + size) / 256f;
        class_4588 vc = sc.buf().getBuffer(glow
                ? class_1921.method_23026(SHEET) : class_1921.method_42600(SHEET));
        Matrix4f pose = sc.ps().method_23760().method_23761();

        // -1 means untinted white; otherwise only the RGB part of the tint is used.
        int col = tint == -1 ? 0xFFFFFF : tint & 0xFFFFFF;
        float rr = ((col >> 16) & 0xFF) / 255f, gg = ((col >> 8) & 0xFF) / 255f, bb = (col & 0xFF) / 255f;
        // glows fade by darkening the colour, the rest by alpha
        float m = glow ? alpha : 1f, aa = glow ? 1f : alpha;

        // Corners go top left, bottom left, bottom right, top right, matching the UV order below.
        Vector3f[] p = {
                new Vector3f(c).sub(r).add(u), new Vector3f(c).sub(r).sub(u),
                new Vector3f(c).add(r).sub(u), new Vector3f(c).add(r).add(u)
        };
        float[][] uv = {{a0, b0}, {a0, b1}, {a1, b1}, {a1, b0}};
        for (int i = 0; i < 4; i++) {
            vc.method_22918(pose, p[i].x, p[i].y, p[i].z).method_22915(rr * m, gg * m, bb * m, aa)
                    .method_22913(uv[i][0], uv[i][1]).method_22922(class_4608.field_21444).method_60803(0xF000F0)
                    .method_22914(0, 1, 0);
        }
    }

    /** Planet sprite, row 0 whole or row 1 cracked, scaled so the drawn disc has radius {@code r}. */
    private static void planetSprite(Scene sc, int k, Vector3f c, float r, boolean cracked, int tint) {
        float cell = 32f;
        float px = PIXELS[k];
        // Half size r×32/px makes the disc fill radius r; planet 0 with r=1 and 10 pixels gives
        // half 3.2.
        sprite(sc, c, r * cell / px, k * 32, cracked ? 32f : 0f, 32f, tint, 0f, false);
    }

    /** Planet ring, far half or near half, drawn around the planet sprite. */
    private static void ring(Scene sc, Vector3f c, float r, boolean near, int tint) {
        // Scaled so a 22-pixel span of the ring art equals the planet's diameter, the same 22
        // pixels PIXELS gives planet 5.
        float half = r * 64f / 22f;
        // Vertical half is half the horizontal, matching the 64 by 32 pixel region of the sheet.
        Vector3f rr = new Vector3f(sc.right()).mul(half), uu = new Vector3f(sc.up()).mul(half * 0.5f);
        // Far half is row 64, near half row 96; both take u from 128 to 192.
        float v0 = near ? 96f : 64f;
        class_4588 vc = sc.buf().getBuffer(class_1921.method_42600(SHEET));
        Matrix4f pose = sc.ps().method_23760().method_23761();
        Vector3f[] p = { new Vector3f(c).sub(rr).add(uu), new Vector3f(c).sub(rr).sub(uu),
                new Vector3f(c).add(rr).sub(uu), new Vector3f(c).add(rr).add(uu) };
        float[][] uv = {{0.5f, v0 / 256f}, {0.5f, (v0 + 32) / 256f}, {0.75f, (v0 + 32) / 256f}, {0.75f, v0 / 256f}};
        int col = tint == -1 ? 0xFFFFFF : tint & 0xFFFFFF;
        for (int i = 0; i < 4; i++) vc.method_22918(pose, p[i].x, p[i].y, p[i].z).method_22915((col>>16&0xFF)/255f,(col>>8&0xFF)/255f,(col&0xFF)/255f,1)
                .method_22913(uv[i][0], uv[i][1]).method_22922(class_4608.field_21444).method_60803(0xF000F0).method_22914(0,1,0);
    }

    /** Additive glow sprite; none in the ink frames. */
    private static void glow(Scene sc, Vector3f c, float radius, int rgb, float strength) {
        // Glows are skipped in ink frames, keeping those frames to two colours.
        if (sc.ink()) return;
        // Uses the 64-pixel glow cell at (128, 128); strength is bounded to 0..1 and becomes the
        // sprite's brightness.
        sprite(sc, c, radius, 128, 128, 64, rgb, 0f, true, class_3532.method_15363(strength, 0f, 1f));
    }

    /** World-space line as a quad turned toward the eye. */
    private static void line(Scene sc, Vector3f a, Vector3f b, float width, int argb) {
        Vector3f along = new Vector3f(b).sub(a);
        Vector3f toEye = new Vector3f(sc.eye()).sub(a);
        // The side vector is perpendicular to both the line and the view ray, so the quad faces
        // the eye.
        Vector3f side = along.cross(toEye, new Vector3f());
        // Looking straight along the line leaves no width direction, so nothing is drawn.
        if (side.lengthSquared() < 1e-6f) return;
        side.normalize().mul(width / 2f);
        class_4588 vc = sc.buf().getBuffer(class_1921.method_49042());
        Matrix4f pose = sc.ps().method_23760().method_23761();
        vc.method_22918(pose, a.x - side.x, a.y - side.y, a.z - side.z).method_39415(argb);
        vc.method_22918(pose, a.x + side.x, a.y + side.y, a.z + side.z).method_39415(argb);
        vc.method_22918(pose, b.x + side.x, b.y + side.y, b.z + side.z).method_39415(argb);
        vc.method_22918(pose, b.x - side.x, b.y - side.y, b.z - side.z).method_39415(argb);
    }

    /** Horizontal circle (XZ plane). */
    private static void ringFlat(Scene sc, Vector3f c, float r, float width, int argb) {
        // 48 segments; i runs to n so the last one closes the circle.
        int n = 48;
        Vector3f last = null;
        for (int i = 0; i <= n; i++) {
            double a = i * Math.PI * 2 / n;
            Vector3f p = new Vector3f(c).add((float) Math.cos(a) * r, 0, (float) Math.sin(a) * r);
            if (last != null) line(sc, last, p, width, argb);
            last = p;
        }
    }

    /** Point at angle {@code a} on an orrery circle of radius {@code r} around {@code c}. */
    static Vector3f onOrrery(Vector3f c, double a, float r) {
        // The orrery plane is spanned by world X and ORRERY_UP, so the circles are tilted toward
        // the camera.
        return new Vector3f(c).add((float) Math.cos(a) * r, 0, 0)
                .add(new Vector3f(ORRERY_UP).mul((float) Math.sin(a) * r));
    }

    /**
     * Orrery ring of radius r drawn as 72 line segments.
     */
    private static void circle(Scene sc, Vector3f c, float r, float width, int argb) {
        int n = 72;
        Vector3f last = null;
        for (int i = 0; i <= n; i++) {
            double a = i * Math.PI * 2 / n;
            Vector3f p = onOrrery(c, a, r);
            if (last != null) line(sc, last, p, width, argb);
            last = p;
        }
    }

    // ------------------------------------------------------------------ overlay: screen space

    /** Star field, fixed per shot. */
    private static void stars(class_332 g, int gw, int gh, int shot) {
        // Seeded per shot, so the field stays still within a shot and changes at each cut.
        class_5819 r = class_5819.method_43049(77 + shot * 13L);
        for (int k = 0; k < 140; k++) {
            int x = r.method_43048(gw), y = r.method_43048(gh);
            // About one star in twelve is 2 pixels square.
            int s = r.method_43048(12) == 0 ? 2 : 1;
            g.method_25294(x, y, x + s, y + s, alpha(0.45f + r.method_43057() * 0.5f) | 0xdce4ff);
        }
        // Five faint horizontal bands starting 20 pixels above one third of the height.
        for (int k = 0; k < 5; k++) g.method_25294(0, gh / 3 + k * 8 - 20, gw, gh / 3 + k * 8 - 12, alpha(0.04f) | 0x7888dc);
    }

    /** World point to GUI coordinates; null when behind the camera. */
    private static float[] screen(Matrix4f pv, Vector3f p, int gw, int gh) {
        // Projects to clip space; a w at or below 0.01 means behind or at the eye.
        Vector4f v = pv.transform(new Vector4f(p, 1f));
        if (v.w <= 0.01f) return null;
        // Divides by w and maps -1..1 to GUI pixels with Y flipped; the view centre lands at
        // (gw/2, gh/2).
        return new float[]{ (v.x / v.w + 1f) / 2f * gw, (1f - v.y / v.w) / 2f * gh };
    }

    /**
     * Screen-space marks drawn after the 3D scene and before the flash and bars; which marks
     * appear depends on the shot.
     */
    private static void overlay(class_332 g, class_310 mc, float t, int s, Matrix4f pv,
                                int gw, int gh, boolean ink) {
        // All overlay sizes are given for a 240-pixel tall GUI.
        float scale = gh / 240f;
        if (ink) {
            // Ink cracks around the struck planet, with a few paper-coloured strokes.
            float[] c = screen(pv, planetAt(4, TitheUltimate.planetHit(4)), gw, gh);
            if (c == null) return;
            // Fixed seed, so the 50 cracks are the same in every ink frame.
            class_5819 r = class_5819.method_43049(5L);
            for (int k = 0; k < 50; k++) {
                double a = r.method_43058() * Math.PI * 2;
                // Cracks start 60 to 89 scaled pixels from the centre and run 50 to 189 further.
                float r0 = (60 + r.method_43048(30)) * scale, r1 = r0 + (50 + r.method_43048(140)) * scale;
                quadLine(g, c[0] + (float) Math.cos(a) * r0, c[1] + (float) Math.sin(a) * r0,
                        c[0] + (float) Math.cos(a) * r1, c[1] + (float) Math.sin(a) * r1,
                        (1 + r.method_43048(4)) * scale * 0.6f, INK);
            }
            for (int k = 0; k < 7; k++) {
                double a = k * 0.9 + 0.3;
                // Stroke lengths come from k×37 mod 30, a fixed spread from 30 to 59 scaled
                // pixels.
                float len = (30 + k * 37 % 30) * scale;
                quadLine(g, c[0], c[1], c[0] + (float) Math.cos(a) * len, c[1] + (float) Math.sin(a) * len,
                        1.5f * scale, PAPER);
            }
            return;
        }
        // Lance tip on screen, null when behind the camera, which the spiral branches check.
        float[] at = screen(pv, tip(t), gw, gh);
        if (s == 0) speedLines(g, gw / 2f, gh / 2f, gw, gh, 40, 0.35f, t);
        if (s == 1 && at != null && t >= 18f) {
            // The spiral waits until tick 18 and grows from 40 to 130 scaled pixels over 10 ticks.
            float u = class_3532.method_15363((t - 16f - 2f) / 10f, 0, 1);
            spiral(g, at[0], at[1], (40f + 90f * u) * scale, t * 0.2f, 0.8f, scale);
        }
        if (s == 2 && at != null) spiral(g, at[0], at[1], 14f * scale, t * 0.3f, 0.6f, scale);
        if (s == 3 && t < 56f && at != null) {
            spiral(g, at[0], at[1], (12f + 30f * class_3532.method_15363((t - 48f) / 8f, 0, 1)) * scale, t * 0.45f, 0.8f, scale);
        }
        // Speed lines centre on the foe, falling back to the screen centre when the foe is behind
        // the camera.
        if (s == 3 && t >= 56f || s == 4 || s == 6) {
            float[] f = screen(pv, foeAt(), gw, gh);
            if (f == null) f = new float[]{ gw / 2f, gh / 2f };
            speedLines(g, f[0], f[1], gw, gh,
                    s == 3 ? 60 : 50, s == 3 ? 0.35f : 0.3f, t);
        }
        if (s == 4 && at != null) {
            // the spiral widens and fades after each planet hit
            int k = planet(t); float since = k >= 0 ? t - TitheUltimate.planetHit(k) : -1f;
            // Before a hit in the current beat since is negative and the spiral stays small; after
            // the hit it grows 30 pixels and loses 0.15 alpha per tick.
            spiral(g, at[0], at[1], (since >= 0 ? 50f + since * 30f : 30f) * scale, t * 0.35f,
                    since >= 0 ? Math.max(0f, 0.9f - since * 0.15f) : 0.5f, scale);
        }
        if (s == 8) {
            // Nova: lines spreading from the sun, then the screen fades to white.
            float[] c = screen(pv, sunAt(TitheUltimate.NOVA), gw, gh);
            float life = class_3532.method_15363((t - TitheUltimate.BURST) / (TitheUltimate.WHITE - TitheUltimate.BURST), 0, 1);
            if (c != null) {
                // Reseeded every two ticks, so the lines jump in steps rather than flicker each
                // frame.
                class_5819 r = class_5819.method_43049(13 + (long) (t / 2f));
                float reach = (float) Math.hypot(gw, gh);
                for (int k = 0; k < 70; k++) {
                    double a = r.method_43058() * Math.PI * 2;
                    // Lines start further out as life grows, so they spread away from the sun.
                    float r0 = reach * (0.08f + 0.25f * life + r.method_43057() * 0.1f), r1 = r0 + reach * (0.15f + r.method_43057() * 0.4f);
                    quadLine(g, c[0] + (float) Math.cos(a) * r0, c[1] + (float) Math.sin(a) * r0,
                            c[0] + (float) Math.cos(a) * r1, c[1] + (float) Math.sin(a) * r1, (1 + r.method_43048(3)) * scale,
                            alpha(0.7f * (1 - life)) | 0xFFFFFF);
                }
            }
            // White starts at life 0.55 and is squared: at life 0.775 it is 0.5, giving alpha
            // 0.25.
            float white = class_3532.method_15363((life - 0.55f) / 0.45f, 0, 1);
            if (white > 0) g.method_25294(0, 0, gw, gh, alpha(white * white) | 0xFFFFFF);
        }
        if (s == 7) {
            float[] sun = screen(pv, sunAt(t), gw, gh);
            if (sun != null) {
                spiral(g, sun[0], sun[1], 60f * scale, t * 0.3f, 0.7f, scale);
                // rays from the sun once it is struck
                if (t >= TitheUltimate.SUN_HIT) {
                    float u = class_3532.method_15363((t - TitheUltimate.SUN_HIT) / 8f, 0, 1);
                    // Fixed seed, so the 12 rays keep their directions and grow together over 8
                    // ticks.
                    class_5819 r = class_5819.method_43049(9L);
                    for (int k = 0; k < 12; k++) {
                        double a = r.method_43058() * Math.PI * 2;
                        float len = (40 + r.method_43048(80)) * scale * u;
                        quadLine(g, sun[0], sun[1], sun[0] + (float) Math.cos(a) * len,
                                sun[1] + (float) Math.sin(a) * len, 2f * scale, 0xF0FFF6E8);
                    }
                }
            }
        }
    }

    /** Speed lines radiating from a point, reseeded every two ticks. */
    private static void speedLines(class_332 g, float cx, float cy, int gw, int gh, int n, float a, float t) {
        // Seed changes every two ticks, so a given set of lines lasts two ticks.
        class_5819 r = class_5819.method_43049(7 + (long) (t / 2f));
        // Lengths are fractions of the screen diagonal so the lines reach the edges at any size.
        float reach = (float) Math.hypot(gw, gh);
        for (int k = 0; k < n; k++) {
            double ang = r.method_43058() * Math.PI * 2;
            // Lines start 18 to 43% of the diagonal out and run another 10 to 45%.
            float r0 = reach * (0.18f + r.method_43057() * 0.25f), r1 = r0 + reach * (0.1f + r.method_43057() * 0.35f);
            quadLine(g, cx + (float) Math.cos(ang) * r0, cy + (float) Math.sin(ang) * r0,
                    cx + (float) Math.cos(ang) * r1, cy + (float) Math.sin(ang) * r1, 1 + r.method_43048(2),
                    alpha(a * (0.5f + r.method_43057() * 0.5f)) | 0xe8f1ff);
        }
    }

    /** Two-armed spiral around a screen point. */
    private static void spiral(class_332 g, float cx, float cy, float r, float turn, float a, float scale) {
        // Skipped when nearly transparent.
        if (a <= 0.01f) return;
        for (int arm = 0; arm < 2; arm++) {
            int col = arm == 0 ? 0x6FF0DC : 0xE8F1FF;
            float lx = cx, ly = cy;
            for (int i = 1; i <= 40; i++) {
                float k = i / 40f;
                // The two arms are half a turn apart, and each winds 1.6 turns from the centre out
                // to r.
                double ang = turn + arm * Math.PI + k * Math.PI * 3.2;
                float rr = r * k;
                float x = cx + (float) Math.cos(ang) * rr, y = cy + (float) Math.sin(ang) * rr;
                // Segments get wider and more opaque toward the outer end.
                quadLine(g, lx, ly, x, y, (1f + 2.5f * k) * scale, alpha(a * (0.3f + 0.7f * k)) | col);
                lx = x; ly = y;
            }
        }
    }

    /** Ellipse outline from quads. */
    private static void ellipse(class_332 g, float cx, float cy, float rx, float ry, float w, int argb) {
        // Starts at angle 0 and draws 64 segments around to the start.
        float lx = cx + rx, ly = cy;
        for (int i = 1; i <= 64; i++) {
            double a = i * Math.PI * 2 / 64;
            float x = cx + (float) Math.cos(a) * rx, y = cy + (float) Math.sin(a) * ry;
            quadLine(g, lx, ly, x, y, w, argb);
            lx = x; ly = y;
        }
    }

    /** Screen-space line of width {@code w} as a quad. */
    private static void quadLine(class_332 g, float x0, float y0, float x1, float y1, float w, int argb) {
        float dx = x1 - x0, dy = y1 - y0, l = (float) Math.sqrt(dx * dx + dy * dy);
        if (l < 0.01f) return;
        // Normal to the segment, scaled to half the width, so the quad is w wide.
        float nx = -dy / l * w / 2, ny = dx / l * w / 2;
        // Drawn into the GUI buffer with the GUI's current pose, so these lines follow any GUI
        // transform.
        class_4588 vc = g.method_51450().getBuffer(class_1921.method_51784());
        Matrix4f pose = g.method_51448().method_23760().method_23761();
        vc.method_22918(pose, x0 + nx, y0 + ny, 0).method_39415(argb);
        vc.method_22918(pose, x1 + nx, y1 + ny, 0).method_39415(argb);
        vc.method_22918(pose, x1 - nx, y1 - ny, 0).method_39415(argb);
        vc.method_22918(pose, x0 - nx, y0 - ny, 0).method_39415(argb);
    }

    /**
     * Alpha fraction to the top byte of an ARGB colour; 0.5 gives 127, and values outside 0..1 are
     * held to 0 and 255.
     */
    private static int alpha(float a) { return class_3532.method_15340((int) (a * 255), 0, 255) << 24; }

    // ------------------------------------------------------------------ models

    private static class_591<class_742> wide, slim;
    /**
     * Wide and slim models are built once on first use and reused by every frame.
     */
    private static class_591<class_742> wideModel(class_310 mc) {
        if (wide == null) wide = new class_591<>(mc.method_31974().method_32072(class_5602.field_27577), false);
        return wide;
    }
    private static class_591<class_742> slimModel(class_310 mc) {
        if (slim == null) slim = new class_591<>(mc.method_31974().method_32072(class_5602.field_27581), true);
        return slim;
    }

    private static class_970<class_742, class_591<class_742>, class_572<class_742>> wideArmour, slimArmour;
    /**
     * One armour layer per model type, created on first use and cached.
     */
    private static class_970<class_742, class_591<class_742>, class_572<class_742>> armour(class_310 mc, boolean slim) {
        if ((slim ? slimArmour : wideArmour) == null) {
            class_591<class_742> body = slim ? slimModel(mc) : wideModel(mc);
            // The layer's parent context supplies the cached body model and the entity's skin
            // texture.
            var parent = new class_3883<class_742, class_591<class_742>>() {
                @Override
                public class_591<class_742> method_4038() { return body; }
                @Override
                public class_2960 method_3931(class_742 e) { return e.method_52814().comp_1626(); }
            };
            // Inner and outer armour models come from the slim or wide layer definitions to match
            // the body model.
            class_970<class_742, class_591<class_742>, class_572<class_742>> layer = new class_970<>(parent,
                    new class_572<>(mc.method_31974().method_32072(slim ? class_5602.field_27582 : class_5602.field_27579)),
                    new class_572<>(mc.method_31974().method_32072(slim ? class_5602.field_27583 : class_5602.field_27580)),
                    mc.method_1554());
            if (slim) slimArmour = layer; else wideArmour = layer;
        }
        return slim ? slimArmour : wideArmour;
    }
}
