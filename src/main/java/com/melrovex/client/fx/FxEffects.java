/*
 * Defines the client-side visual effects and the helpers they share. Each Effect counts whole
 * ticks in age up to life, and its render draws from progress t = (age + partial) / life, so most
 * visuals depend only on age. The tone field copies the static palette when an effect is
 * constructed, so the palette has to be set before the effect is built, and that copy stays fixed
 * afterwards. Some effects change their own life after creation (strike, hit, release, end).
 * Others override tick so they stay alive only while an owner keeps calling set, sample or seen.
 * Effects that follow an entity look it up by id every frame and draw nothing while it is missing.
 */
package com.melrovex.client.fx;

import com.melrovex.mob.VesperineScout;
import com.melrovex.pylon.PylonLayout;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_1297;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.class_2680;
import net.minecraft.class_638;

/**
 * The shared effect base and the library of generic effects (scouts, fold gauntlet, pylons, spire
 * mobs, turrets) started by the {@code melrovex:fx} payload. Every effect is drawn with
 * {@link FxDraw} primitives in world coordinates and takes the {@link #palette} set while it is built.
 */
@Environment(EnvType.CLIENT)
final class FxEffects {

    /** Three tones of one light: a hot core, the body and the fading rim. */
    static final class Palette {
        /**
         * The constructor stores the caller's arrays directly, so writing into one of them also
         * changes every palette that shares it.
         */
        final float[] core, mid, rim;

        Palette(float[] core, float[] mid, float[] rim) {
            this.core = core;
            this.mid = mid;
            this.rim = rim;
        }
    }

    /**
     * Colour arrays hold red, green and blue in 0..1, the same layout that PylonCrown builds from
     * its packed colour int.
     */
    static final float[] GOLD_WHITE = {1.0f, 0.95f, 0.78f};
    static final float[] SUN_WHITE = {1.0f, 0.97f, 0.88f};
    static final float[] SUN_AMBER = {1.0f, 0.68f, 0.24f};
    static final float[] SUN_MOLTEN = {0.94f, 0.34f, 0.10f};

    static final Palette DUSK = new Palette(FxDraw.WHITE, FxDraw.TEAL, FxDraw.VIOLET);
    static final Palette MOON = new Palette(new float[] {0.91f, 0.95f, 1.0f},
            new float[] {0.66f, 0.78f, 0.96f}, new float[] {0.40f, 0.48f, 0.82f});
    /**
     * SUN reuses the SUN_* arrays, so foundry effects drawn with those constants match the SUN
     * palette exactly.
     */
    static final Palette SUN = new Palette(SUN_WHITE, SUN_AMBER, SUN_MOLTEN);

    /** The palette new effects take; FxClient sets it around construction. */
    static Palette palette = DUSK;

    /**
     * One shared random source for every constructor that scatters angles, directions or spins,
     * and for randomDir. The values are drawn once at construction, so an effect's layout stays
     * fixed for its whole life.
     */
    static final class_5819 RANDOM = class_5819.method_43047();
    /**
     * World up. It is the facing passed for ground rings and the second vector used to build a
     * sideways axis from a direction.
     */
    private static final class_243 UP = new class_243(0, 1, 0);

    private FxEffects() {}

    /** One live effect: ages each client tick until {@link #life}, drawn every frame. */
    abstract static class Effect {
        /**
         * Ticks completed so far, starting at 0. Render adds the frame's partial tick to it for
         * smooth motion between ticks.
         */
        int age;
        /**
         * Not final, because several effects lengthen or shorten their life after a trigger such
         * as strike, hit, release or end.
         */
        int life;
        /** Non-zero for effects that replace their predecessor (see FxClient.keyed). */
        int key;
        /** The palette current when this effect was built. */
        final Palette tone = palette;

        /**
         * A life of zero would make t divide by zero. That is why many constructors clamp a
         * caller-supplied life to at least 1 before passing it here.
         */
        Effect(int life) {
            this.life = life;
        }

        /** Advances one tick; false drops the effect. */
        boolean tick() {
            // onTick runs before the increment, so it sees the age of the tick just finished. With
            // life 1, the first call moves age from 0 to 1, finds 1 < 1 false and drops the
            // effect.
            onTick();
            return ++age < life;
        }

        void onTick() {}

        abstract void render(FxDraw d);

        /** Late effects are drawn after everything else (WorldRenderEvents.LAST). */
        boolean late() {
            return false;
        }

        /** Progress 0..1 through the effect's life at this frame. */
        float t(FxDraw d) {
            // While the effect is kept, age stays below life and partial below 1, so the result
            // stays below 1. For example, life 10, age 4 and partial 0.5 give 0.45.
            return (age + d.partial) / life;
        }
    }

    // ---------- shared helpers ----------

    static class_638 level() {
        // Null when no world is loaded, which particle and entity both check for.
        return class_310.method_1551().field_1687;
    }

    static float easeOut(float t) {
        // Cubic ease-out on the input limited to 0..1: fast start, slow finish. For example, t =
        // 0.5 gives 1 - 0.125 = 0.875. Callers pass t*2 or t*3 so the motion completes early and
        // then holds at 1.
        float u = 1 - class_3532.method_15363(t, 0, 1);
        return 1 - u * u * u;
    }

    static float easeIn(float t) {
        // Cubic ease-in: slow start, fast end, so t = 0.5 gives 0.125. Negative input gives 0, so
        // easeIn((t - 0.8f) * 5) stays 0 until t = 0.8 and then reaches 1 at t = 1.
        float c = class_3532.method_15363(t, 0, 1);
        return c * c * c;
    }

    /** A uniformly random unit vector. */
    static class_243 randomDir() {
        // Picks the height uniformly in [-1, 1] and the azimuth uniformly around the circle, which
        // by Archimedes' hat-box theorem is uniform over the sphere. The horizontal radius sqrt(1
        // - z*z) keeps the length at 1.
        double z = RANDOM.method_43058() * 2 - 1;
        double a = RANDOM.method_43058() * Math.PI * 2;
        double r = Math.sqrt(1 - z * z);
        return new class_243(Math.cos(a) * r, z, Math.sin(a) * r);
    }

    /** Spawns one client particle. */
    static void particle(class_2394 opts, class_243 at, double vx, double vy, double vz) {
        class_638 w = level();
        // With no world loaded the particle is simply not spawned.
        if (w != null) w.method_8406(opts, at.field_1352, at.field_1351, at.field_1350, vx, vy, vz);
    }

    /** A flat ring lying on the ground around {@code c}. */
    static void ring(FxDraw d, class_243 c, double r, float alpha, float[] col) {
        // Skips nearly invisible or degenerate rings before anything is allocated.
        if (alpha <= 0.003f || r <= 0.01) return;
        // Segment count is 8 per block of radius, never below 16. So r = 1 gives 16 and r = 3
        // gives 24.
        int n = Math.max(16, (int) (r * 8));
        // Holds n + 1 points because the last angle is 2π, which lands on the first point and
        // closes the loop.
        class_243[] path = new class_243[n + 1];
        float[] w = new float[n + 1], a = new float[n + 1];
        for (int i = 0; i <= n; i++) {
            double ang = Math.PI * 2 * i / n;
            // Each point is raised 0.02 above c's height so the ring sits just above a surface
            // there.
            path[i] = c.method_1031(Math.cos(ang) * r, 0.02, Math.sin(ang) * r);
            // Width grows with radius but caps at 0.45. So r = 2 gives 0.2, and r = 8.25 or more
            // gives 0.45.
            w[i] = (float) Math.min(0.45, 0.12 + r * 0.04);
            a[i] = alpha;
        }
        d.ribbon(path, w, a, col, UP, d.glow(FxDraw.BAND), true);
    }

    /** The horizontal unit direction of (dx, dz); south when zero. */
    static class_243 flatDir(float dx, float dz) {
        double len = Math.sqrt(dx * dx + dz * dz);
        return len < 1e-6 ? new class_243(0, 0, 1) : new class_243(dx / len, 0, dz / len);
    }

    /** Fade in over the first {@code in} and out over the last {@code out} of 0..1 progress. */
    static float fade(float t, float in, float out) {
        // A non-positive in or out turns that side off. For example, t = 0.95 with in 0.1 and out
        // 0.2 gives a = 1 and b = 0.05 / 0.2 = 0.25, so the result is 0.25.
        float a = in <= 0 ? 1 : class_3532.method_15363(t / in, 0, 1);
        float b = out <= 0 ? 1 : class_3532.method_15363((1 - t) / out, 0, 1);
        return a * b;
    }

    /** An entity's interpolated feet position, or null when it is gone. */
    static class_243 feet(int id, float partial) {
        // Renders use this to follow an entity and stop drawing as soon as the entity can't be
        // found.
        class_1297 e = entity(id);
        return e == null ? null : e.method_30950(partial);
    }

    static class_1297 entity(int id) {
        class_638 w = level();
        // Any negative id counts as no entity and returns null without a lookup. Callers treat
        // every null result as the entity being gone.
        return w == null || id < 0 ? null : w.method_8469(id);
    }

    /** The particle sprite of a block state, by its state id. */
    static class_1058 sprite(int stateId) {
        // Turns the state id back into a block state and reuses the overload below.
        return sprite(class_2248.method_9531(stateId));
    }

    static class_1058 sprite(class_2680 state) {
        return class_310.method_1551().method_1541().method_3351().method_3339(state);
    }

    /**
     * Two zero offsets passed to fragment by the whole-block effects. FoldRubble passes its own
     * per-piece offsets, each in 0..0.8, in the same argument.
     */
    private static final float[] WHOLE = {0f, 0f};

    /** A vertical line of light from {@code base} up {@code height}. */
    static void column(FxDraw d, class_243 base, double height, float width, float alpha, float[] col) {
        d.line(base, base.method_1031(0, height, 0), width, alpha, col);
    }

    /** A camera-facing star of {@code n} rays. */
    static void rays(FxDraw d, class_243 c, int n, double len, float width, float alpha, float[] col, double spin) {
        // Copies the camera's left and up axes so each ray direction can be built in the plane
        // facing the viewer.
        class_243 l = new class_243(d.camLeft.x(), d.camLeft.y(), d.camLeft.z());
        class_243 u = new class_243(d.camUp.x(), d.camUp.y(), d.camUp.z());
        for (int k = 0; k < n; k++) {
            // Rays are spaced evenly by angle and offset by spin. With n = 8 they sit 45 degrees
            // apart.
            double a = spin + Math.PI * 2 * k / n;
            class_243 e = l.method_1021(Math.cos(a)).method_1019(u.method_1021(Math.sin(a)));
            // Even rays get the full length and odd rays 0.6 of it, giving a star with alternating
            // long and short points. Each ray tapers to width 0.01 and alpha 0 at its tip.
            d.ribbon(new class_243[] {c, c.method_1019(e.method_1021(len * (k % 2 == 0 ? 1 : 0.6)))},
                    new float[] {width, 0.01f}, new float[] {alpha, 0}, col);
        }
    }

    // ---------- scout moves ----------

    /** A ground ripple spreading from a landing. */
    static final class Ripple extends Effect {
        final class_243 c;

        Ripple(class_243 c) {
            super(16);
            this.c = c;
        }

        @Override
        void render(FxDraw d) {
            float t = t(d);
            // Over 16 ticks the outer ring eases out from radius 0.4 to 3.4 and the inner ring
            // from 0.2 to 2.4, while both fade linearly to nothing.
            ring(d, c, 0.4 + easeOut(t) * 3.0, 0.8f * (1 - t), tone.mid);
            ring(d, c, 0.2 + easeOut(t) * 2.2, 0.5f * (1 - t), tone.core);
        }
    }

    /** A dash streak between two points, thinning toward the start. */
    static final class Streak extends Effect {
        final class_243 from, to;

        Streak(class_243 from, class_243 to) {
            super(10);
            this.from = from;
            this.to = to;
        }

        @Override
        void render(FxDraw d) {
            float a = 1 - t(d);
            // Alpha runs from 0 at from to full at to, and the outer width widens from 0.05 to
            // 0.6. So the streak is brightest and thickest at its end point.
            d.ribbon(new class_243[] {from, from.method_35590(to, 0.5), to}, new float[] {0.05f, 0.4f, 0.6f},
                    new float[] {0, 0.6f * a, a}, tone.mid);
            d.ribbon(new class_243[] {from, to}, new float[] {0.02f, 0.18f}, new float[] {0, a}, tone.core);
        }
    }

    /** Half the length of a scout's slash, in blocks. */
    private static final double SLASH_HALF = 1.6;

    /** The slash line across {@code dir}, turned {@code tilt} degrees about it: {start, middle, end}. */
    static class_243[] slashLine(class_243 c, class_243 dir, float tilt, double half) {
        // The side axis is perpendicular to dir and UP, turned tilt degrees about dir and scaled
        // to half. The returned line runs from c + side through the bowed middle to c - side.
        class_243 side = FxDraw.rotate(dir.method_1036(UP).method_1029(), dir, Math.toRadians(tilt)).method_1021(half);
        // bowed a little toward the blade's travel
        class_243 mid = c.method_1019(dir.method_1021(0.25 * half));
        return new class_243[] {c.method_1019(side), mid, c.method_1020(side)};
    }

    /** A slash left hanging in the air, turned {@code tilt} degrees, until it is cut (or fades). */
    static final class SlashHang extends Effect {
        final class_243 c, dir;
        final float tilt;

        SlashHang(class_243 c, class_243 dir, float tilt, int life) {
            // Life is clamped to at least 1, and the slash simply fades out if nothing cuts it
            // first.
            super(Math.max(1, life));
            this.c = c;
            this.dir = dir;
            this.tilt = tilt;
        }

        @Override
        void render(FxDraw d) {
            float t = t(d);
            // Alpha fades in over the first 10% and out over the last 20%. It is then scaled by a
            // pulse between 0.4 and 1.0 (0.7 ± 0.3) with a period of 2π / 0.8, about 7.9 ticks.
            float a = fade(t, 0.1f, 0.2f) * (0.7f + 0.3f * (float) Math.sin((age + d.partial) * 0.8));
            class_243[] line = slashLine(c, dir, tilt, SLASH_HALF);
            d.ribbon(line, new float[] {0.05f, 0.3f, 0.05f}, new float[] {a, a, a}, tone.mid);
            d.ribbon(line, new float[] {0.02f, 0.08f, 0.02f}, new float[] {a, a, a}, tone.core);
        }
    }

    /** The cut that replaces a hanging slash: a bright stroke that lengthens, splits and fades. */
    static final class SlashCut extends Effect {
        final class_243 c, dir;
        final float tilt;

        SlashCut(class_243 c, class_243 dir, float tilt) {
            super(9);
            this.c = c;
            this.dir = dir;
            this.tilt = tilt;
        }

        @Override
        void render(FxDraw d) {
            float t = t(d), a = 1 - t;
            // The half-length grows from 1.6 to 1.6 × 1.4 = 2.24 as easeOut(t) goes from 0 to 1.
            class_243[] line = slashLine(c, dir, tilt, SLASH_HALF * (1 + 0.4 * easeOut(t)));
            // The middle width shrinks with alpha, from 0.65 at the start to 0.05 at the end.
            d.ribbon(line, new float[] {0.02f, 0.6f * a + 0.05f, 0.02f}, new float[] {a, a, a}, tone.mid);
            d.ribbon(line, new float[] {0.02f, 0.14f, 0.02f}, new float[] {a, a, a}, tone.core);
            d.glowBall(c, 0.8 * a, a, tone.mid);
        }
    }

    /** A warning circle on the ground that fills as its time runs out. */
    static final class WarnCircle extends Effect {
        final class_243 c;
        final float r;

        WarnCircle(class_243 c, float r, int life) {
            super(Math.max(1, life));
            this.c = c;
            this.r = r;
        }

        @Override
        void render(FxDraw d) {
            float t = t(d);
            // pulse swings between 0.2 and 1.0 with a period of about 10.5 ticks.
            float pulse = 0.6f + 0.4f * (float) Math.sin((age + d.partial) * 0.6);
            ring(d, c, r, 0.8f * pulse * fade(t, 0.1f, 0.05f), FxDraw.WARN);
            // An inner ring grows linearly from nothing to r as time runs out. ring skips it while
            // r*t is 0.01 or less.
            ring(d, c, r * t, 0.5f * fade(t, 0.1f, 0.05f), tone.mid);
            // The flat fill's alpha rises linearly to 0.18, so the circle fills as the warning
            // expires.
            d.flat(c.method_1031(0, 0.02, 0), r, 0.18f * t, FxDraw.WARN, FxDraw.GLOW);
        }
    }

    /** Spikes of light breaking up out of the ground in a spreading ring. */
    static final class Upheaval extends Effect {
        final class_243 c;
        final float r;
        final double[] angles;

        Upheaval(class_243 c, float r) {
            super(20);
            this.c = c;
            this.r = r;
            // Spike count is 5 per block of radius, at least 6. So r = 1 gives 6 and r = 2 gives
            // 10.
            angles = new double[Math.max(6, (int) (r * 5))];
            for (int i = 0; i < angles.length; i++) angles[i] = RANDOM.method_43058() * Math.PI * 2;
        }

        @Override
        void render(FxDraw d) {
            float t = t(d);
            // rise climbs to 1 by t = 1/3 and holds there. From t = 0.5 the easeIn term grows,
            // bringing rise back to 0 at t = 1.
            float rise = easeOut(t * 3) * (1 - easeIn((t - 0.5f) * 2));
            for (int i = 0; i < angles.length; i++) {
                // (i*37) % 10 gives a fixed, scrambled fraction for each spike: 0, 7, 4, 1, 8, 5,
                // 2, 9, 6, 3 tenths for i = 0..9. So distances vary between 0.3r and 0.93r without
                // new randomness each frame. The spread finishes by t = 0.5.
                double rr = r * (0.3 + 0.7 * ((i * 37) % 10) / 10.0) * easeOut(t * 2);
                class_243 base = c.method_1031(Math.cos(angles[i]) * rr, 0, Math.sin(angles[i]) * rr);
                // Spike heights cycle through 0.5, 0.8 and 1.1 times rise by i % 3. Alpha fades
                // linearly with 1 - t.
                d.spike3d(base, base.method_1031(0, (0.5 + (i % 3) * 0.3) * rise, 0), 0.25, angles[i], 1 - t,
                        tone.mid);
            }
            ring(d, c, r * easeOut(t), 0.7f * (1 - t), tone.mid);
        }
    }

    /** A straight beam between two points. */
    static final class Beam extends Effect {
        final class_243 from, to;
        final float width;

        Beam(class_243 from, class_243 to, int life, float width) {
            super(Math.max(1, life));
            this.from = from;
            this.to = to;
            this.width = width;
        }

        @Override
        void render(FxDraw d) {
            // Fades in over 10% and out over 30%. The outer line is 2.2× the width at half alpha,
            // and the core is 0.6× at full alpha.
            float a = fade(t(d), 0.1f, 0.3f);
            d.line(from, to, width * 2.2f, 0.5f * a, tone.mid);
            d.line(from, to, width * 0.6f, a, tone.core);
            d.glowBall(to, width * 2, a, tone.mid);
        }
    }

    /** A thin aim line; refreshed (keyed) while the caster aims, brighter once locked. */
    static final class AimLine extends Effect {
        final class_243 from, to;
        final boolean locked;

        AimLine(class_243 from, class_243 to, boolean locked) {
            // Six ticks, so the line lapses shortly after its caster stops refreshing it.
            super(6);
            this.from = from;
            this.to = to;
            this.locked = locked;
        }

        @Override
        void render(FxDraw d) {
            // Alpha only halves over the life: unlocked goes from 0.45 to 0.225, locked from 0.9
            // to 0.45.
            float a = (locked ? 0.9f : 0.45f) * (1 - t(d) * 0.5f);
            d.line(from, to, locked ? 0.09f : 0.05f, a, locked ? FxDraw.WARN : tone.mid);
            if (locked) d.glowBall(to, 0.3, a, FxDraw.WARN);
        }
    }

    /** A crescent cut swept across a target along {@code dir}, turned {@code tilt} degrees about it. */
    static final class Arc extends Effect {
        final class_243 c, dir;
        final float tilt, size;

        Arc(class_243 c, class_243 dir, float tilt, float size) {
            super(10);
            this.c = c;
            this.dir = dir;
            this.tilt = tilt;
            this.size = size;
        }

        @Override
        void render(FxDraw d) {
            float t = t(d);
            // The side axis is perpendicular to dir and UP, turned tilt degrees about dir. The
            // crescent opens across the blow along this axis.
            class_243 side = FxDraw.rotate(dir.method_1036(UP).method_1029(), dir, Math.toRadians(tilt));
            // For example, size 0.5 gives radius 2.2.
            double radius = 1.2 + 2.0 * size;
            int n = 14;
            class_243[] p = new class_243[n];
            float[] w = new float[n], a = new float[n];
            for (int i = 0; i < n; i++) {
                // 14 angles from -1.1 to 1.1 radians, about ±63 degrees. The middle point lands
                // 0.18·radius ahead of c along dir, and the tips about 0.15·radius behind it.
                double ang = -1.1 + 2.2 * i / (n - 1);
                // a crescent bowed toward the cut's travel, centred on the target
                p[i] = c.method_1019(side.method_1021(Math.sin(ang) * radius))
                        .method_1019(dir.method_1021((Math.cos(ang) - 0.7) * radius * 0.6));
                float f = (float) i / (n - 1);
                // Width peaks at 0.5·size + 0.04 at the middle (f = 0.5) and tapers to 0.04 at
                // both tips.
                w[i] = 0.5f * size * (1 - Math.abs(f - 0.5f) * 2) + 0.04f;
                // A point shows only once f ≤ easeOut(t*2.5). So the crescent is revealed from its
                // first point to its last and is fully drawn by t = 0.4, while the whole cut fades
                // linearly.
                a[i] = (1 - t) * (f <= easeOut(t * 2.5f) ? 1 : 0);
            }
            d.ribbon(p, w, a, tone.mid);
            // The core is drawn over the same points and alphas at 30% of the outer width.
            for (int i = 0; i < n; i++) w[i] *= 0.3f;
            d.ribbon(p, w, a, tone.core);
        }
    }

    /** A single ground ring expanding to its radius. */
    static final class GroundRing extends Effect {
        final class_243 c;
        final float r;

        GroundRing(class_243 c, float r) {
            super(14);
            this.c = c;
            this.r = r;
        }

        @Override
        void render(FxDraw d) {
            float t = t(d);
            ring(d, c, r * easeOut(t), 0.9f * (1 - t), tone.mid);
        }
    }

    /** A hit: a flash, rays and a shock ring. */
    static final class Impact extends Effect {
        final class_243 c;
        final float strength;
        /**
         * Random roll from 0 to π, fixed per impact, so neighbouring hits don't show identical
         * stars.
         */
        final double spin = RANDOM.method_43058() * Math.PI;

        Impact(class_243 c, float strength) {
            super(10);
            this.c = c;
            this.strength = strength;
        }

        @Override
        void render(FxDraw d) {
            float t = t(d), a = 1 - t;
            // The flash radius shrinks to half its starting size over the life while fading.
            d.glowBall(c, (0.6 + strength * 0.6) * (1 - t * 0.5), a, tone.mid);
            rays(d, c, 8, (0.8 + strength) * easeOut(t * 2), 0.16f, a, tone.core, spin);
            // The ring's axis is built from the camera's left and up vectors, so the shock ring is
            // drawn facing the viewer whatever the angle.
            d.ringAcross(c, new class_243(d.camLeft.x(), d.camLeft.y(), d.camLeft.z()).method_1036(
                    new class_243(d.camUp.x(), d.camUp.y(), d.camUp.z())), 0.3 + easeOut(t) * (1 + strength), a,
                    tone.mid);
        }
    }

    /** A link snapping: a small burst of flecks. */
    static final class LinkBreak extends Effect {
        final class_243 c;
        final class_243[] vel = new class_243[8];

        LinkBreak(class_243 c) {
            super(12);
            this.c = c;
            // Eight flecks, each with a random direction and a speed factor from 0.8 to 1.8.
            for (int i = 0; i < vel.length; i++) vel[i] = randomDir().method_1021(0.8 + RANDOM.method_43058());
        }

        @Override
        void render(FxDraw d) {
            float t = t(d), a = 1 - t;
            d.glowBall(c, 0.5 * a, a, tone.mid);
            for (class_243 v : vel) {
                class_243 p = c.method_1019(v.method_1021(easeOut(t) * 1.2));
                d.line(p, p.method_1019(v.method_1021(0.2)), 0.05f, a, tone.core);
            }
        }
    }

    /** A death: a rising column and a ring of light. */
    static final class DeathBurst extends Effect {
        final class_243 c;
        final float size;

        DeathBurst(class_243 c, float size) {
            super(24);
            this.c = c;
            this.size = size;
        }

        @Override
        void render(FxDraw d) {
            float t = t(d), a = 1 - t;
            // size is the body's height
            d.glowBall(c.method_1031(0, size * 0.5, 0), size * 0.6 * (1 + t), a, tone.mid);
            // The column reaches 2.5·size by t = 0.5, and its width thins with alpha.
            column(d, c, size * 2.5 * easeOut(t * 2), 0.25f * size * a, a, tone.core);
            ring(d, c, size * 1.5 * easeOut(t), a, tone.mid);
        }
    }

    /** The overdrive flare: a pillar and a pulsing glow. */
    static final class Overdrive extends Effect {
        final class_243 c;

        Overdrive(class_243 c) {
            super(20);
            this.c = c;
        }

        @Override
        void render(FxDraw d) {
            // Fades in over 10% and out over the last 50%.
            float t = t(d), a = fade(t, 0.1f, 0.5f);
            column(d, c, 4 * easeOut(t * 2), 0.8f, 0.7f * a, FxDraw.WARN);
            // The pulse uses whole ticks without the partial, so it steps once per tick rather
            // than per frame.
            d.glowBall(c.method_1031(0, 1, 0), 1.2 + 0.2 * Math.sin(age * 1.3), a, FxDraw.WARN);
            ring(d, c, 0.5 + 1.5 * t, a, tone.mid);
        }
    }

    /** A coloured glow of a given radius and length. */
    static final class Glow extends Effect {
        final class_243 c;
        final float r;
        final float[] col;

        Glow(class_243 c, float r, int life, float[] col) {
            super(Math.max(1, life));
            this.c = c;
            this.r = r;
            this.col = col;
        }

        @Override
        void render(FxDraw d) {
            d.glowBall(c, r, fade(t(d), 0.15f, 0.4f), col);
        }
    }

    /**
     * A convergence: the linked scouts charge a seal on the ground through a focus above it, each
     * tied to the focus by a line, then strike. Phase 0 charges, phase 1 is the strike.
     */
    static final class Convergence extends Effect {
        final class_243 ground, focus;
        final float radius;
        final int charge;
        /**
         * Ids of the linked entities. A list, so a single id can be removed by value and the rest
         * keep their order.
         */
        final List<Integer> stooges = new ArrayList<>();
        int phase;
        /**
         * Age at the moment of the strike. Phase 1 timing is counted from here.
         */
        int struck;

        Convergence(class_243 ground, float radius, int charge, class_243 focus, int[] stooges) {
            // Starts with charge + 40 ticks. tick cuts this at charge + 30 if no strike comes, and
            // strike replaces it with age + 16.
            super(Math.max(1, charge) + 40);
            this.ground = ground;
            this.radius = radius;
            this.charge = Math.max(1, charge);
            this.focus = focus;
            for (int s : stooges) this.stooges.add(s);
        }

        /** Charge progress 0..1. */
        float chargeT(float partial) {
            // Once struck, this reports 1 regardless of age. For example, charge 40, age 10 and
            // partial 0.5 give 10.5 / 40 = 0.2625.
            return phase == 0 ? class_3532.method_15363((age + partial) / charge, 0, 1) : 1;
        }

        /** Drops the link to one stooge (by entity id), or every link with -1. */
        void breakLink(int id) {
            // Any negative id clears every link. Integer.valueOf is needed so remove takes the
            // value overload; a plain int would remove by index instead.
            if (id < 0) stooges.clear();
            else stooges.remove(Integer.valueOf(id));
            // The LinkBreak burst at the focus is added on every call.
            FxClient.add(new LinkBreak(focus));
        }

        void strike() {
            // Only the first strike counts. The 16-tick life it sets matches the divisor phase 1
            // uses in render.
            if (phase != 0) return;
            phase = 1;
            struck = age;
            life = age + 16;
        }

        /**
         * Replaces the base tick, so onTick is not called. The timeout check runs before the
         * increment, and the effect is dropped on the tick age reaches charge + 30.
         */
        @Override
        boolean tick() {
            if (phase == 0 && age >= charge + 30) life = age + 1; // never struck: let it go
            return ++age < life;
        }

        @Override
        void render(FxDraw d) {
            float ct = chargeT(d.partial);
            if (phase == 0) {
                // The seal covers a Manhattan diamond of blocks around the ground cell.
                for (int dx = -3; dx <= 3; dx++)
                    for (int dz = -3; dz <= 3; dz++)
                        if (VesperineScout.sealCovers(dx, dz))
                            d.flat(new class_243(Math.floor(ground.field_1352) + dx + 0.5, ground.field_1351 + 0.03,
                                    Math.floor(ground.field_1350) + dz + 0.5), 0.5, 0.12f + 0.35f * ct, FxDraw.WARN,
                                    FxDraw.SEAL_SMALL_GLOW);
                // As the charge completes, the ring shrinks to 70% of the radius while its alpha
                // climbs from 0.5 to 1.
                ring(d, ground, radius * (1 - 0.3f * ct), 0.5f + 0.5f * ct, tone.mid);
                d.line(focus, ground, 0.08f, 0.4f + 0.5f * ct, tone.mid);
                d.glowBall(focus, 0.3 + 0.5 * ct, 0.5f + 0.5f * ct, tone.mid);
                for (int id : stooges) {
                    // A link whose entity can't be found is skipped for this frame but stays in
                    // the list.
                    class_243 p = feet(id, d.partial);
                    if (p != null) d.line(p.method_1031(0, 1, 0), focus, 0.06f, 0.3f + 0.5f * ct, tone.rim);
                }
            } else {
                // t runs from 0 to 1 over the 16 ticks that strike allotted. The column reaches 12
                // blocks by t = 1/3.
                float t = (age - struck + d.partial) / 16f, a = 1 - t;
                column(d, ground, 12 * easeOut(t * 3), 1.4f * a, a, tone.core);
                d.glowBall(ground.method_1031(0, 0.5, 0), radius * (0.6 + t), a, FxDraw.WARN);
                ring(d, ground, radius * (1 + t), a, tone.mid);
            }
        }
    }

    // ---------- fold gauntlet ----------

    /** A crease of folded space dragging an entity toward a point (or pushing it). */
    static final class FoldCrease extends Effect {
        final int entity, player;
        final boolean push;
        final class_243 to;

        FoldCrease(int entity, int player, int life, boolean push, class_243 to) {
            super(Math.max(1, life));
            this.entity = entity;
            this.player = player;
            this.push = push;
            this.to = to;
        }

        @Override
        void render(FxDraw d) {
            float a = fade(t(d), 0.1f, 0.3f);
            // Falls back to the player's feet when the dragged entity is gone.
            class_243 from = feet(entity, d.partial);
            if (from == null) from = feet(player, d.partial);
            // Draws nothing when neither entity can be found.
            if (from == null) return;
            // The crease arches through a point halfway between from and to, lifted 1.2 blocks.
            class_243 mid = from.method_35590(to, 0.5).method_1031(0, 1.2, 0);
            d.ribbon(new class_243[] {from.method_1031(0, 0.8, 0), mid, to.method_1031(0, 0.5, 0)},
                    new float[] {0.3f, 0.15f, 0.3f}, new float[] {a, 0.6f * a, a}, push ? FxDraw.ROSE : tone.mid);
            d.glowBall(to.method_1031(0, 0.5, 0), 0.4, a * 0.8f, tone.mid);
        }
    }

    /** Cracks of light running out over the ground, after a delay. */
    static final class FoldCracks extends Effect {
        final class_243 c;
        final float r;
        final int delay;
        final double[] angles = new double[7];

        FoldCracks(class_243 c, float r, int delay, int life) {
            // Life is at least delay + 1, so the cracks get at least one tick after the delay.
            super(Math.max(delay + 1, life));
            this.c = c;
            this.r = r;
            this.delay = delay;
            for (int i = 0; i < angles.length; i++) angles[i] = RANDOM.method_43058() * Math.PI * 2;
        }

        @Override
        void render(FxDraw d) {
            // s measures progress after the delay over the remaining ticks. For example, delay 10,
            // life 30 and age 20 give s = 10 / 20 = 0.5.
            float s = (age + d.partial - delay) / Math.max(1, life - delay);
            // Nothing is drawn during the delay.
            if (s < 0) return;
            float a = 1 - easeIn(s);
            for (double ang : angles) {
                // Crack ends reach full length r by s = 1/3.
                class_243 e = c.method_1031(Math.cos(ang) * r * easeOut(s * 3), 0.03, Math.sin(ang) * r * easeOut(s * 3));
                // Each crack kinks at its midpoint by 0.3 blocks in a direction set by three times
                // its angle, so the kink stays fixed for the crack's life.
                class_243 k = c.method_35590(e, 0.5).method_1031(Math.sin(ang * 3) * 0.3, 0, Math.cos(ang * 3) * 0.3);
                d.strip(new class_243[] {c.method_1031(0, 0.03, 0), k, e}, 0.12f, 0, 1, tone.mid, a, UP, FxDraw.PIXEL);
            }
            d.flat(c.method_1031(0, 0.03, 0), r * 0.6, 0.4f * a, tone.mid, FxDraw.GLOW);
        }
    }

    /** A fold shattering: shards of glass thrown out and falling. */
    static final class FoldShatter extends Effect {
        final class_243 c;
        final class_243[] vel;

        FoldShatter(class_243 c, int count) {
            super(24);
            this.c = c;
            // Shard count is clamped to 1..64. Each shard gets a random direction with speed 0.15
            // to 0.35 blocks per tick.
            vel = new class_243[Math.max(1, Math.min(64, count))];
            for (int i = 0; i < vel.length; i++) vel[i] = randomDir().method_1021(0.15 + RANDOM.method_43058() * 0.2);
        }

        @Override
        void render(FxDraw d) {
            float tk = age + d.partial, a = 1 - t(d);
            for (int i = 0; i < vel.length; i++) {
                // Each shard moves along its velocity in straight ticks and drops by 0.02·tk². At
                // tk = 10 it sits 2 blocks below its straight path.
                class_243 p = c.method_1019(vel[i].method_1021(tk)).method_1031(0, -0.02 * tk * tk, 0);
                // Adding i to the turn angle puts every shard out of phase with the others as they
                // tumble.
                d.cube(p, 0.08, vel[i], tk * 0.3 + i, FxDraw.GLASS, a);
            }
        }
    }

    /** A pillar of earth punched up and toppling along a direction. */
    static final class FoldPillar extends Effect {
        final class_243 c, dir;
        final int state;

        FoldPillar(class_243 c, class_243 dir, int state) {
            super(30);
            this.c = c;
            // A zero direction falls back to (0, 0, 1), so later steps never work with a
            // zero-length direction.
            this.dir = dir.method_1027() < 1e-6 ? new class_243(0, 0, 1) : dir.method_1029();
            this.state = state;
        }

        @Override
        void render(FxDraw d) {
            float t = t(d);
            // Rise reaches 2.5 blocks by t = 1/3.
            double rise = easeOut(t * 3) * 2.5;
            // Tilt stays 0 until t = 0.4, then eases to 90 degrees by t = 1.
            double tilt = easeIn(Math.max(0, t - 0.4f) / 0.6f) * Math.PI / 2;
            class_243 axis = dir.method_1036(UP);
            for (int k = 0; k < 3; k++) {
                // Three stacked pieces start at heights -2.5, -1.6 and -0.7 plus rise. They are
                // turned about the axis through c, so the top piece climbs to 1.8 and then the
                // column topples.
                class_243 off = FxDraw.rotate(new class_243(0, k * 0.9 - 2.5 + rise, 0), axis, -tilt);
                d.fragment(c.method_1019(off), 0.45, axis, -tilt, sprite(state), WHOLE, 0xF000F0,
                        1 - easeIn((t - 0.8f) * 5));
            }
        }
    }

    /** A star of light flaring at a hit, flattened along the blow. */
    static final class FoldImpactStar extends Effect {
        final class_243 c, dir;
        final float size;

        FoldImpactStar(class_243 c, class_243 dir, float size) {
            super(8);
            this.c = c;
            this.dir = dir;
            this.size = size;
        }

        @Override
        void render(FxDraw d) {
            float t = t(d), a = 1 - t;
            // The ray roll is dir's horizontal heading, atan2(z, x), so the star lines up with the
            // blow.
            rays(d, c, 6, size * 1.8 * easeOut(t * 2), 0.2f * size, a, tone.core, Math.atan2(dir.field_1350, dir.field_1352));
            d.glowBall(c, size * (0.8 + t), a, tone.mid);
        }
    }

    /** Rubble thrown up from the ground. */
    static final class FoldRubble extends Effect {
        final class_243 c;
        final int state;
        final class_243[] vel;

        final class_1058 sprite;
        final float[][] part;

        FoldRubble(class_243 c, int state, int count, float speed) {
            super(26);
            this.c = c;
            this.state = state;
            // The sprite is looked up once here, not every frame.
            this.sprite = sprite(state);
            // Piece count is clamped to 1..48. Each piece gets two offsets in 0..0.8 that it
            // passes to fragment.
            vel = new class_243[Math.max(1, Math.min(48, count))];
            part = new float[vel.length][];
            for (int i = 0; i < vel.length; i++) {
                part[i] = new float[] {RANDOM.method_43057() * 0.8f, RANDOM.method_43057() * 0.8f};
                class_243 r = randomDir();
                // The vertical part is |y| + 0.6, so every piece is thrown upward before the whole
                // vector is scaled by speed.
                vel[i] = new class_243(r.field_1352, Math.abs(r.field_1351) + 0.6, r.field_1350).method_1021(speed);
            }
        }

        @Override
        void render(FxDraw d) {
            float tk = age + d.partial, a = 1 - easeIn(t(d));
            for (int i = 0; i < vel.length; i++) {
                class_243 p = c.method_1019(vel[i].method_1021(tk)).method_1031(0, -0.03 * tk * tk, 0);
                // Pieces that have fallen more than 0.2 below the launch height are skipped, as
                // though they had landed.
                if (p.field_1351 < c.field_1351 - 0.2) continue;
                d.fragment(p, 0.1, vel[i], tk * 0.4, sprite, part[i], 0xF000F0, a);
            }
        }
    }

    /** A spiral of light wound around an entity. */
    static final class FoldSpiral extends Effect {
        final int entity;

        FoldSpiral(int entity, int life) {
            super(Math.max(1, life));
            this.entity = entity;
        }

        @Override
        void render(FxDraw d) {
            class_243 f = feet(entity, d.partial);
            if (f == null) return;
            float t = t(d), a = fade(t, 0.15f, 0.3f);
            int n = 24;
            class_243[] p = new class_243[n];
            float[] w = new float[n], al = new float[n];
            for (int i = 0; i < n; i++) {
                double k = (double) i / (n - 1);
                // Two full turns (4π) over 2.2 blocks of height at radius 0.8. The spiral turns
                // 0.4 radians per tick.
                double ang = k * Math.PI * 4 + (age + d.partial) * 0.4;
                p[i] = f.method_1031(Math.cos(ang) * 0.8, k * 2.2, Math.sin(ang) * 0.8);
                w[i] = 0.12f;
                // Alpha rises from 0 at the feet to full at the top.
                al[i] = a * (float) k;
            }
            d.ribbon(p, w, al, tone.mid);
        }
    }

    /** Motes drawn in to an entity from around it ({@code offset} shifts where they gather). */
    static final class FoldMotes extends Effect {
        final int entity;
        final class_243 offset;
        final class_243[] off;
        /**
         * The last known gathering point. Motes keep converging there after the entity disappears,
         * and nothing is drawn until the entity has been seen once.
         */
        private class_243 last;

        FoldMotes(int entity, class_243 offset, int life, int count) {
            super(Math.max(1, life));
            this.entity = entity;
            this.offset = offset;
            // Count is clamped to 1..40. Each offset has a random direction and a length from 0.5
            // to 2.0.
            off = new class_243[Math.max(1, Math.min(40, count))];
            for (int i = 0; i < off.length; i++) off[i] = randomDir().method_1021(0.5 + RANDOM.method_43058() * 1.5);
        }

        @Override
        void render(FxDraw d) {
            class_243 f = feet(entity, d.partial);
            if (f != null) last = f.method_1031(0, 1, 0).method_1019(offset);
            if (last == null) return;
            class_243 target = last;
            float t = t(d);
            for (int i = 0; i < off.length; i++) {
                // Each mote starts a little later than the one before. Mote 0 arrives at t = 2/3,
                // and the last arrives at about t = 1.
                float k = class_3532.method_15363(t * 1.5f - i * 0.5f / off.length, 0, 1);
                // Each mote starts at target plus twice its offset, 1 to 4 blocks out. easeIn(k)
                // blends it toward the target slowly at first and quickly at the end.
                class_243 p = target.method_1019(off[i].method_1021(2.0)).method_35590(target, easeIn(k));
                d.glowBall(p, 0.12, 1 - k, tone.mid);
            }
        }
    }

    /** A dome of folded space closing over a point. */
    static final class FoldDome extends Effect {
        final class_243 c;
        final float r;

        FoldDome(class_243 c, float r) {
            super(20);
            this.c = c;
            this.r = r;
        }

        @Override
        void render(FxDraw d) {
            float t = t(d), a = fade(t, 0.2f, 0.4f);
            for (int k = 0; k < 4; k++) {
                // Four latitudes at 0, 22.5, 45 and 67.5 degrees. Each ring sits at height
                // sin(lat)·r, which rises in by t = 0.5, with radius cos(lat)·r. Alpha steps down
                // by 0.2 per level, from 1 to 0.4.
                double lat = Math.PI / 2 * k / 4;
                ring(d, c.method_1031(0, Math.sin(lat) * r * easeOut(t * 2), 0), Math.cos(lat) * r, a * (1 - k * 0.2f), tone.mid);
            }
            d.glowBall(c.method_1031(0, r * 0.4, 0), r * 0.8, 0.3f * a, tone.mid);
        }
    }

    /** Little lights blinking on around a point. */
    static final class FoldLights extends Effect {
        final class_243 c;
        final float r;
        final class_243[] at;

        FoldLights(class_243 c, float r, int life) {
            super(Math.max(1, life));
            this.c = c;
            this.r = r;
            at = new class_243[10];
            // Ten points in random directions at random distances from 0 to r around c, fixed at
            // construction.
            for (int i = 0; i < at.length; i++) at[i] = c.method_1019(randomDir().method_1021(r * RANDOM.method_43058()));
        }

        @Override
        void render(FxDraw d) {
            float a = fade(t(d), 0.2f, 0.4f);
            for (int i = 0; i < at.length; i++)
                d.glowBall(at[i], 0.15, a * (0.5f + 0.5f * (float) Math.sin((age + d.partial) * 0.5 + i)), tone.mid);
        }
    }

    /** An aura wrapping an entity: two rings that climb its body. */
    static final class FoldAura extends Effect {
        final int entity;

        FoldAura(int entity, int life) {
            super(Math.max(1, life));
            this.entity = entity;
        }

        @Override
        void render(FxDraw d) {
            class_1297 e = entity(entity);
            if (e == null) return;
            class_243 f = e.method_30950(d.partial);
            float a = fade(t(d), 0.1f, 0.3f), h = e.method_17682();
            for (int k = 0; k < 2; k++) {
                // q cycles from 0 to 1 every 12 ticks. The two rings are half a cycle apart, and
                // each climbs from the feet to height h while fading.
                float q = ((age + d.partial) / 12f + k * 0.5f) % 1;
                // Ring radius is 0.9 of the entity's width.
                ring(d, f.method_1031(0, q * h, 0), e.method_17681() * 0.9, a * (1 - q), tone.mid);
            }
        }
    }

    /** A tear of folded space opening under an entity. */
    static final class FoldTear extends Effect {
        final int entity, state;
        final class_243 c;
        final float size;
        final int delay;

        FoldTear(int entity, class_243 c, float size, int delay, int state) {
            super(delay + 16);
            this.entity = entity;
            this.c = c;
            this.size = size;
            this.delay = delay;
            this.state = state;
        }

        @Override
        void render(FxDraw d) {
            // s runs from 0 to 1 over the 16 ticks after the delay.
            float s = (age + d.partial - delay) / 16f;
            // Before the delay only a faint rim ring marks the spot.
            if (s < 0) {
                ring(d, c, size, 0.4f, tone.rim);
                return;
            }
            float a = 1 - s;
            d.flat(c.method_1031(0, 0.04, 0), size * (1 + s), a, tone.mid, FxDraw.GLOW);
            ring(d, c, size * (1 + 2 * easeOut(s)), a, tone.core);
            // chips of the torn block
            class_1058 chip = sprite(state);
            for (int k = 0; k < 6; k++) {
                double ang = Math.PI * 2 * k / 6;
                // Chips rise and fall along 0.2 + 1.5s - 2s². The peak is about 0.48 at s = 0.375,
                // and they end at -0.3 at s = 1 while spreading out to 1.5·size.
                class_243 p = c.method_1031(Math.cos(ang) * size * (0.5 + s), 0.2 + 1.5 * s - 2 * s * s,
                        Math.sin(ang) * size * (0.5 + s));
                d.fragment(p, 0.12, UP, ang + s * 4, chip, WHOLE, 0xF000F0, a);
            }
        }
    }

    // ---------- pylons ----------

    /** A shard mark glowing over an entity; a marked hit flashes it. */
    static final class ShardMark extends Effect {
        final int entity;
        /**
         * -1 means not hit yet, so no flash is drawn.
         */
        int hitAt = -1;

        ShardMark(int entity, int life) {
            super(Math.max(1, life));
            this.entity = entity;
        }

        void hit() {
            hitAt = age;
            // Life only ever grows here, so the 10-tick flash always has time to finish.
            life = Math.max(life, age + 10);
        }

        @Override
        void render(FxDraw d) {
            class_1297 e = entity(entity);
            if (e == null) return;
            // The mark floats 0.5 above the entity's top.
            class_243 top = e.method_30950(d.partial).method_1031(0, e.method_17682() + 0.5, 0);
            float a = fade(t(d), 0.05f, 0.1f);
            d.spike3d(top.method_1031(0, 0.35, 0), top, 0.2, (age + d.partial) * 0.1, a, tone.mid, FxDraw.SPIKE_FACE);
            if (hitAt >= 0) {
                // h runs from 0 to 1 over the 10 ticks after the latest hit. Each hit restarts the
                // flash.
                float h = (age - hitAt + d.partial) / 10f;
                if (h < 1) {
                    d.glowBall(top, 0.8 + h, 1 - h, tone.core);
                    rays(d, top, 8, 1.5 * easeOut(h), 0.12f, 1 - h, tone.mid, 0);
                }
            }
        }
    }

    /** A pylon breaking apart: its blocks burst outward from the crown. */
    static final class PylonBreak extends Effect {
        final PylonLayout layout;
        final float strength;
        final List<class_243> blocks = new ArrayList<>();
        final List<class_243> vel = new ArrayList<>();
        final List<class_1058> sprites = new ArrayList<>();

        PylonBreak(PylonLayout layout, float strength) {
            super(40);
            this.layout = layout;
            this.strength = strength;
            class_243 centre = new class_243(layout.cx + 0.5, layout.gy + layout.crownY * 0.5, layout.cz + 0.5);
            int i = 0;
            for (long k : layout.blocks.keySet()) {
                // Only every sixth key, in the key set's iteration order, becomes a piece, which
                // keeps the fragment count down.
                if (i++ % 6 != 0) continue;
                // Each key is decoded back to a block position, and that piece's sprite comes from
                // the map value under the same key.
                class_2338 p = class_2338.method_10092(k);
                class_243 c = class_243.method_24953(p);
                blocks.add(c);
                sprites.add(sprite(layout.blocks.get(k)));
                // Velocity points away from the centre at 0.1·strength, plus a random jitter of
                // 0.05.
                vel.add(c.method_1020(centre).method_1029().method_1021(0.1 * strength).method_1019(randomDir().method_1021(0.05)));
            }
        }

        @Override
        void render(FxDraw d) {
            float tk = age + d.partial, a = 1 - easeIn(t(d));
            for (int i = 0; i < blocks.size(); i++) {
                // Same ballistic motion as the shards, with a gentler fall of 0.015·tk².
                class_243 p = blocks.get(i).method_1019(vel.get(i).method_1021(tk)).method_1031(0, -0.015 * tk * tk, 0);
                d.fragment(p, 0.35, vel.get(i), tk * 0.05, sprites.get(i), WHOLE, 0xF000F0, a);
            }
        }
    }

    /** A pylon toppling: its pieces lean over, one after another from the top. */
    static final class PylonFall extends Effect {
        final PylonLayout layout;
        final int delay;

        PylonFall(PylonLayout layout, int delay) {
            // Negative delays are treated as 0. The fall itself always takes 50 ticks.
            super(Math.max(0, delay) + 50);
            this.layout = layout;
            this.delay = Math.max(0, delay);
        }

        @Override
        void render(FxDraw d) {
            float s = (age + d.partial - delay) / 50f;
            if (s < 0) return;
            // The pivot is the centre of the layout's base column at ground height.
            class_243 pivot = new class_243(layout.cx + 0.5, layout.gy, layout.cz + 0.5);
            // A fixed tilt axis, so every pylon falls in the same direction.
            class_243 axis = new class_243(1, 0, 0.3);
            // Tilt eases in from 0 to 90 degrees across the 50 ticks after the delay.
            double tilt = easeIn(s) * Math.PI / 2;
            float a = 1 - easeIn((s - 0.8f) * 5);
            // Unlike PylonBreak, every block is drawn, each rotated about the pivot by the same
            // tilt.
            for (long k : layout.blocks.keySet()) {
                class_243 c = class_243.method_24953(class_2338.method_10092(k));
                class_243 p = pivot.method_1019(FxDraw.rotate(c.method_1020(pivot), axis, tilt));
                d.fragment(p, 0.5, axis, tilt, sprite(layout.blocks.get(k)), WHOLE, 0xF000F0, a);
            }
        }
    }

    /** A folded punch: a cone of light thrown along the blow. */
    static final class FoldPunch extends Effect {
        final class_243 c, dir;
        final float size;
        final boolean strike;

        FoldPunch(class_243 c, class_243 dir, float size, boolean strike) {
            // A strike lasts 12 ticks instead of 8 and adds the WARN glow.
            super(strike ? 12 : 8);
            this.c = c;
            // A zero direction falls back to (0, 0, 1).
            this.dir = dir.method_1027() < 1e-6 ? new class_243(0, 0, 1) : dir.method_1029();
            this.size = size;
            this.strike = strike;
        }

        @Override
        void render(FxDraw d) {
            float t = t(d), a = 1 - t;
            // The cone's tip reaches 2.5·size along dir by t = 0.5.
            class_243 tip = c.method_1019(dir.method_1021(size * 2.5 * easeOut(t * 2)));
            d.ribbon(new class_243[] {c, tip}, new float[] {size * 0.8f, 0.02f}, new float[] {a, 0}, tone.mid);
            // The ring moves out to one size along the blow and grows from 0.6 to 1.6 times size.
            d.ringAcross(c.method_1019(dir.method_1021(size * easeOut(t))), dir, size * (0.6 + t), a, tone.core);
            if (strike) d.glowBall(c, size * 1.2, a, FxDraw.WARN);
        }
    }

    // ---------- spire mobs ----------

    /** A cage of bars around an anchored bearer; released, the bars fly off. */
    static final class AnchorCage extends Effect {
        final int entity;
        final class_243 anchor;
        /**
         * -1 until release. After that, the age at which the bars began to fly off.
         */
        int released = -1;

        AnchorCage(int entity, int life, class_243 anchor) {
            super(Math.max(1, life));
            this.entity = entity;
            this.anchor = anchor;
        }

        void release() {
            // Only the first call counts, and it can only shorten the remaining life, to at most
            // 10 ticks.
            if (released < 0) {
                released = age;
                life = Math.min(life, age + 10);
            }
        }

        @Override
        void render(FxDraw d) {
            class_243 f = feet(entity, d.partial);
            if (f == null) return;
            float a = fade(t(d), 0.05f, 0.1f);
            // out runs from 0 to 1 over the 10 ticks after release. Before release it stays 0.
            float out = released < 0 ? 0 : (age - released + d.partial) / 10f;
            for (int k = 0; k < 6; k++) {
                // Six bars evenly spaced, slowly turning 0.02 radians per tick.
                double ang = Math.PI * 2 * k / 6 + (age + d.partial) * 0.02;
                // Bars start at radius 0.9 and are thrown out to 2.9 as they fade.
                double r = 0.9 + out * 2;
                class_243 b = f.method_1031(Math.cos(ang) * r, 0, Math.sin(ang) * r);
                d.line(b, b.method_1031(0, 2.2, 0), 0.08f, a * (1 - out), tone.mid);
            }
            ring(d, f, 0.9, a * (1 - out), tone.mid);
            d.line(f.method_1031(0, 1, 0), anchor, 0.05f, 0.6f * a * (1 - out), tone.rim);
        }
    }

    /** A ward shell flown to an ally by a priest; it flashes when hit and breaks or fades. */
    static final class WardShell extends Effect {
        final int entity, flight;
        final class_243 from;
        /**
         * Both -1 until the matching call. Afterwards they hold the age of the latest hit and of
         * the end.
         */
        int hitAt = -1, ended = -1;
        boolean broke;

        /** {@code flight}: ticks the ward takes to fly from {@code from} to the ally; {@code hits}: what it can take. */
        WardShell(int entity, int flight, int life, class_243 from, int hits) {
            super(Math.max(1, life));
            this.entity = entity;
            this.flight = Math.max(1, flight);
            this.from = from;
        }

        void hit(int strength) {
            // Only the time is recorded. The flash decays over the following 6 ticks, and a new
            // hit restarts it.
            hitAt = age;
        }

        void end(boolean broken) {
            // Only the first end counts. It leaves at most 10 more ticks to fade.
            if (ended < 0) {
                ended = age;
                broke = broken;
                life = Math.min(life, age + 10);
            }
        }

        @Override
        void render(FxDraw d) {
            class_1297 e = entity(entity);
            if (e == null) return;
            class_243 c = e.method_30950(d.partial).method_1031(0, e.method_17682() / 2, 0);
            // The shell radius is 0.75 of the entity's larger dimension.
            double r = Math.max(e.method_17681(), e.method_17682()) * 0.75;
            float a = fade(t(d), 0.05f, 0.1f) * 0.5f;
            if (ended >= 0) {
                float s = (age - ended + d.partial) / 10f;
                a *= 1 - s;
                // A broken ward swells up to 1.5× its size while fading; one that just ended only
                // fades.
                if (broke) r *= 1 + s * 0.5;
            }
            // flash starts at 1 on the hit tick and falls to 0 over six ticks.
            float flash = hitAt < 0 ? 0 : class_3532.method_15363(1 - (age - hitAt + d.partial) / 6f, 0, 1);
            d.glowBall(c, r, a + 0.5f * flash, tone.mid);
            d.ringAcross(c, UP, r, a + flash, tone.core);
            if (age < flight) {
                // the ward still flying in: a mote travelling from the caster
                float k = (age + d.partial) / flight;
                d.glowBall(from.method_35590(c, easeOut(k)), 0.4, 0.9f, tone.mid);
                d.line(from, from.method_35590(c, easeOut(k)), 0.06f, 0.5f * (1 - k), tone.mid);
                return;
            }
        }
    }

    /** A chant ring rolling out from a censer priest. */
    static final class ChantRing extends Effect {
        final class_243 c;
        final float r;

        ChantRing(class_243 c, float r, int life) {
            super(Math.max(1, life));
            this.c = c;
            this.r = r;
        }

        @Override
        void render(FxDraw d) {
            float t = t(d);
            ring(d, c, r * easeOut(t), 1 - t, tone.mid);
            // The inner core ring follows at 92% of the radius.
            ring(d, c, r * easeOut(t) * 0.92, 0.6f * (1 - t), tone.core);
        }
    }

    /** The waltz: a ring held around the dancers' floor. */
    static final class WaltzRing extends Effect {
        final class_243 c;
        final float r;

        WaltzRing(class_243 c, float r, int life) {
            super(Math.max(1, life));
            this.c = c;
            this.r = r;
        }

        @Override
        void render(FxDraw d) {
            float a = fade(t(d), 0.1f, 0.2f);
            ring(d, c, r, a, tone.mid);
            // The fan turns 0.05 radians per tick, and the filter passes only even k.
            d.fan(c.method_1031(0, 0.03, 0), r, (age + d.partial) * 0.05, 1, 12, 0.15f * a, tone.mid, FxDraw.GLOW,
                    k -> k % 2 == 0, null);
        }
    }

    /**
     * A waltz arc: a priest winds up (a faint band marks the ring at the arc's height), then the
     * arc of glass sweeps once round the dome from the priest's side and hangs a moment.
     */
    static final class WaltzArc extends Effect {
        final int entity;
        final class_243 c;
        final float radius, height;
        final int wind, sweep;

        WaltzArc(int entity, class_243 c, float radius, float height, int wind, int sweep, int hold) {
            super(Math.max(1, wind + sweep + hold));
            this.entity = entity;
            this.c = c;
            this.radius = radius;
            this.height = height;
            this.wind = wind;
            this.sweep = Math.max(1, sweep);
        }

        @Override
        void render(FxDraw d) {
            float tk = age + d.partial;
            class_1297 priest = entity(entity);
            // The start angle is the priest's bearing from c, atan2(dz, dx), so the arc begins on
            // the priest's side. It is 0 when the priest is gone.
            double start = priest == null ? 0
                    : Math.atan2(priest.method_23321() - c.field_1350, priest.method_23317() - c.field_1352);
            class_243 centre = c.method_1031(0, height, 0);
            int n = 24;
            class_243[] p = new class_243[n];
            float[] w = new float[n], a = new float[n];
            // Wind-up: a full faint circle at the arc's height whose alpha grows from 0.2 to 0.6.
            if (tk < wind) {
                float k = tk / wind;
                for (int i = 0; i < n; i++) {
                    double ang = start + Math.PI * 2 * i / (n - 1);
                    p[i] = centre.method_1031(Math.cos(ang) * radius, 0, Math.sin(ang) * radius);
                    w[i] = 0.1f;
                    a[i] = 0.2f + 0.4f * k;
                }
                d.ribbon(p, w, a, FxDraw.WARN, UP, d.glow(FxDraw.BAND), true);
                return;
            }
            // s is the share of the sweep done, from 0 to 1.
            float s = class_3532.method_15363((tk - wind) / sweep, 0, 1);
            // After the sweep, the arc fades over the remaining hold ticks.
            float fade = 1 - class_3532.method_15363((tk - wind - sweep) / Math.max(1, life - wind - sweep), 0, 1);
            for (int i = 0; i < n; i++) {
                double f = (double) i / (n - 1);
                // The arc covers s of a full turn from the start angle, so at s = 0.5 it spans
                // half the circle.
                double ang = start + Math.PI * 2 * f * s;
                p[i] = centre.method_1031(Math.cos(ang) * radius, 0, Math.sin(ang) * radius);
                w[i] = 0.55f;
                // Alpha grows from 0.3 at the starting end to full at the leading end.
                a[i] = fade * (float) (0.3 + 0.7 * f);
            }
            d.ribbon(p, w, a, tone.mid);
            for (int i = 0; i < n; i++) w[i] = 0.15f;
            d.ribbon(p, w, a, tone.core);
        }
    }

    /** A sentinel lance: a bright line along a path, grown then fading. */
    static final class SentinelLance extends Effect {
        final int delay;
        final class_243[] path;
        final float width;

        SentinelLance(int delay, int life, class_243[] path) {
            this(delay, life, path, 0.4f);
        }

        SentinelLance(int delay, int life, class_243[] path, float width) {
            super(Math.max(1, delay + life));
            this.delay = delay;
            this.path = path;
            this.width = width;
        }

        @Override
        void render(FxDraw d) {
            // A path of fewer than two points draws nothing.
            if (path.length < 2) return;
            float tk = age + d.partial;
            float[] w = new float[path.length], a = new float[path.length];
            // During the delay a thin, faint WARN ribbon traces the path.
            if (tk < delay) {
                for (int i = 0; i < path.length; i++) {
                    w[i] = width * 0.2f;
                    a[i] = 0.4f;
                }
                d.ribbon(path, w, a, FxDraw.WARN);
                return;
            }
            // s runs over the ticks after the delay, and fade eases in from 1 to 0.
            float s = (tk - delay) / Math.max(1, life - delay), fade = 1 - easeIn(s);
            for (int i = 0; i < path.length; i++) {
                w[i] = width * 2;
                a[i] = fade;
            }
            d.ribbon(path, w, a, tone.mid);
            for (int i = 0; i < path.length; i++) w[i] = width * 0.6f;
            d.ribbon(path, w, a, tone.core);
        }
    }

    /** A sentinel's sweep: a beam swung from one point to another. */
    static final class SentinelSweep extends Effect {
        final int entity, delay, sweep;
        final class_243 from, to;

        /** {@code delay}: the dip before the beam lands; {@code sweep}: the drag from one point to the other;
         *  {@code cool}: the fade after. */
        SentinelSweep(int entity, int delay, int sweep, int cool, class_243 from, class_243 to) {
            super(Math.max(1, delay + sweep + cool));
            this.entity = entity;
            this.delay = delay;
            this.sweep = Math.max(1, sweep);
            this.from = from;
            this.to = to;
        }

        @Override
        void render(FxDraw d) {
            class_1297 e = entity(entity);
            // The beam comes from 0.8 of the entity's height. Without the entity it comes from 3
            // blocks above the midpoint of from and to.
            class_243 eye = e == null ? from.method_35590(to, 0.5).method_1031(0, 3, 0)
                    : e.method_30950(d.partial).method_1031(0, e.method_17682() * 0.8, 0);
            float tk = age + d.partial;
            // During the delay only a thin warning line joins the two points.
            if (tk < delay) {
                d.line(from, to, 0.08f, 0.5f, FxDraw.WARN);
                return;
            }
            // s moves the beam's landing point from from to to over the sweep ticks.
            float s = class_3532.method_15363((tk - delay) / sweep, 0, 1);
            class_243 at = from.method_35590(to, s);
            // After the sweep the beam fades over the cool ticks, eased in.
            float a = 1 - easeIn(class_3532.method_15363((tk - delay - sweep) / Math.max(1, life - delay - sweep), 0, 1));
            d.line(eye, at, 0.4f, a, tone.mid);
            d.line(from, at, 0.2f, 0.6f * a, tone.core);
            d.glowBall(at, 0.6, a, tone.mid);
        }
    }

    /** Juggled halo paths: each curve drawn as a thin arc of light. */
    static final class JugglePaths extends Effect {
        final List<class_243[]> curves;

        JugglePaths(int life, List<class_243[]> curves) {
            super(Math.max(1, life));
            this.curves = curves;
        }

        @Override
        void render(FxDraw d) {
            float a = fade(t(d), 0.1f, 0.3f);
            int n = 12;
            for (class_243[] c : curves) {
                class_243[] p = new class_243[n];
                float[] w = new float[n], al = new float[n];
                for (int i = 0; i < n; i++) {
                    double k = (double) i / (n - 1);
                    // A quadratic Bézier, (1-k)²·P0 + 2k(1-k)·P1 + k²·P2. It passes through the
                    // first and third points and is pulled toward the middle one, so each curve
                    // needs at least three points.
                    p[i] = c[0].method_1021((1 - k) * (1 - k)).method_1019(c[1].method_1021(2 * k * (1 - k)))
                            .method_1019(c[2].method_1021(k * k));
                    w[i] = 0.12f;
                    al[i] = a;
                }
                d.ribbon(p, w, al, tone.mid);
            }
        }
    }

    /** Beams from juggled halos' eyes to a point. */
    static final class JuggleBeams extends Effect {
        final class_243 at;
        final int[] eyes;

        JuggleBeams(int life, class_243 at, int[] eyes) {
            super(Math.max(1, life));
            this.at = at;
            this.eyes = eyes;
        }

        @Override
        void render(FxDraw d) {
            float a = fade(t(d), 0.1f, 0.3f);
            for (int id : eyes) {
                class_1297 e = entity(id);
                if (e == null) continue;
                // Each beam starts at the entity's mid-height. Missing entities are skipped.
                class_243 p = e.method_30950(d.partial).method_1031(0, e.method_17682() / 2, 0);
                d.line(p, at, 0.25f, a, tone.mid);
                d.line(p, at, 0.08f, a, tone.core);
            }
            d.glowBall(at, 0.8, a, tone.mid);
        }
    }

    /** Chains from a bell cage to each bound entity. */
    static final class BrigadeChains extends Effect {
        final int cage;
        final int[] bound;

        BrigadeChains(int cage, int life, int[] bound) {
            super(Math.max(1, life));
            this.cage = cage;
            this.bound = bound;
        }

        @Override
        void render(FxDraw d) {
            class_1297 c = entity(cage);
            // Without the cage entity no chains are drawn.
            if (c == null) return;
            // Chains run between the mid-heights of the cage and each bound entity.
            class_243 from = c.method_30950(d.partial).method_1031(0, c.method_17682() / 2, 0);
            float a = fade(t(d), 0.05f, 0.1f);
            for (int id : bound) {
                class_1297 e = entity(id);
                if (e == null) continue;
                class_243 to = e.method_30950(d.partial).method_1031(0, e.method_17682() / 2, 0);
                d.strip(new class_243[] {from, to}, 0.12f, (age + d.partial) * 0.05f, 1f / 0.5f, tone.mid, a, null,
                        FxDraw.PIXEL_BAND);
                d.glowBall(to, 0.3, a * 0.6f, tone.mid);
            }
        }
    }

    // ---------- foundry light ----------

    /** A Dawnlens shot along its path. */
    static final class DawnlensShot extends Effect {
        final class_243[] path;

        DawnlensShot(class_243[] path) {
            super(12);
            this.path = path;
        }

        @Override
        void render(FxDraw d) {
            // Uses the fixed sun colours rather than the captured tone.
            float a = 1 - easeIn(t(d));
            float[] w = new float[path.length], al = new float[path.length], wc = new float[path.length];
            for (int i = 0; i < path.length; i++) {
                w[i] = 0.6f;
                wc[i] = 0.18f;
                al[i] = a;
            }
            d.ribbon(path, w, al, SUN_AMBER);
            d.ribbon(path, wc, al, SUN_WHITE);
            // A glow marks the last point of the path.
            d.glowBall(path[path.length - 1], 0.7, a, SUN_AMBER);
        }
    }

    /** A lens turret's aim line; keyed, brighter when locked. */
    static final class IrisAim extends Effect {
        final class_243 from, to;
        final boolean locked;

        IrisAim(class_243 from, class_243 to, boolean locked) {
            super(6);
            this.from = from;
            this.to = to;
            this.locked = locked;
        }

        @Override
        void render(FxDraw d) {
            // Alpha is constant and never fades over its six ticks.
            float a = locked ? 0.9f : 0.5f;
            d.line(from, to, locked ? 0.08f : 0.04f, a, locked ? SUN_WHITE : SUN_AMBER);
            d.glowBall(from, 0.3, a, SUN_AMBER);
        }
    }

    /** A lens turret's lance. */
    static final class IrisLance extends Effect {
        final class_243 from, to;

        IrisLance(class_243 from, class_243 to, int life) {
            super(Math.max(1, life));
            this.from = from;
            this.to = to;
        }

        @Override
        void render(FxDraw d) {
            float a = 1 - easeIn(t(d));
            d.line(from, to, 0.7f, 0.6f * a, SUN_AMBER);
            d.line(from, to, 0.2f, a, SUN_WHITE);
            d.glowBall(to, 0.9, a, SUN_MOLTEN);
        }
    }

    /** Burning glass: a heat spot on the ground fed by beams from the lenses; keyed per update. */
    static final class BurningGlass extends Effect {
        final class_243 c;
        final float r;
        final class_243[] lenses;

        BurningGlass(class_243 c, float r, class_243[] lenses) {
            super(6);
            this.c = c;
            this.r = r;
            this.lenses = lenses;
        }

        @Override
        void render(FxDraw d) {
            // Flicker swings between 0.6 and 1.0 at 1.7 radians per tick.
            float flick = 0.8f + 0.2f * (float) Math.sin((age + d.partial) * 1.7);
            d.flat(c.method_1031(0, 0.03, 0), r, 0.7f * flick, SUN_MOLTEN, FxDraw.GLOW);
            ring(d, c, r, flick, SUN_AMBER);
            for (class_243 l : lenses) d.line(l, c, 0.15f, 0.6f * flick, SUN_WHITE);
        }
    }

    /** The crown of a lit relay lens: beams from the lens to the horn tips; fades when no longer seen. */
    static final class PylonCrown extends Effect {
        final class_2338 pos;
        final int colour, footDy;
        final int[] tips;
        private int seenAt;
        private float shown, shownO;

        PylonCrown(class_2338 pos, int colour, int footDy, int[] tips) {
            // A life so large that only the overriding tick ends this effect.
            super(Integer.MAX_VALUE >> 1);
            this.pos = pos;
            this.colour = colour;
            this.footDy = footDy;
            // Null tips are replaced by an empty array, which draws no horn beams.
            this.tips = tips == null ? new int[0] : tips;
        }

        void seen() {
            // Must be called again within every four ticks to keep the crown visible.
            seenAt = age;
        }

        @Override
        boolean tick() {
            shownO = shown;
            // The crown is live if seen within the last 4 ticks. shown moves by 0.1 per tick, so
            // fading in or out takes 10 ticks. The effect survives while it is live or still
            // visible.
            boolean live = age - seenAt < 4;
            shown = class_3532.method_15363(shown + (live ? 0.1f : -0.1f), 0, 1);
            ++age;
            return live || shown > 0;
        }

        @Override
        void render(FxDraw d) {
            // Blends the previous and current shown values by the partial tick, so the fade is
            // smooth between ticks.
            float a = class_3532.method_16439(d.partial, shownO, shown);
            if (a <= 0.01f) return;
            // colour is packed as 0xRRGGBB. For example, 0xFF8000 gives {1.0, 0.502, 0}.
            float[] col = {((colour >> 16) & 255) / 255f, ((colour >> 8) & 255) / 255f, (colour & 255) / 255f};
            class_243 lens = class_243.method_24953(pos);
            class_243 foot = lens.method_1031(0, footDy, 0);
            d.glowBall(lens, 0.9 + 0.1 * Math.sin((age + d.partial) * 0.2), a, col);
            d.line(lens, foot, 0.3f, 0.5f * a, col);
            // tips are read as x, y, z offsets from the lens, three at a time, and leftover values
            // short of a full triple are ignored.
            for (int i = 0; i + 2 < tips.length; i += 3) {
                class_243 tip = lens.method_1031(tips[i], tips[i + 1], tips[i + 2]);
                d.line(lens, tip, 0.12f, 0.6f * a, col);
                d.glowBall(tip, 0.4, a, col);
            }
        }
    }

    // ---------- owner-fed effects ----------

    /** A blade trail fed one sample per frame; samples older than a few ticks fade away. */
    static final class BladeTrail extends Effect {
        /**
         * Samples older than this many ticks are removed.
         */
        private static final float KEEP = 5f;
        final List<double[]> samples = new ArrayList<>();
        private double lastTime;
        private boolean fed;

        BladeTrail() {
            super(Integer.MAX_VALUE >> 1);
        }

        /** One sample of the blade at {@code time} (game ticks with partial). */
        void sample(float time, class_243 root, class_243 tip, boolean cutting) {
            // The clock and fed flag update even when not cutting, so an idle blade still ages out
            // its old samples.
            lastTime = time;
            fed = true;
            if (!cutting) return;
            // Sample times must strictly increase; a sample no later than the last one is dropped.
            if (!samples.isEmpty() && samples.get(samples.size() - 1)[0] >= time) return;
            samples.add(new double[] {time, root.field_1352, root.field_1351, root.field_1350, tip.field_1352,
                    tip.field_1351, tip.field_1350});
        }

        @Override
        boolean tick() {
            ++age;
            // With no sample this tick, the clock moves forward one tick so samples still expire.
            if (!fed) lastTime += 1;
            fed = false;
            samples.removeIf(s -> lastTime - s[0] > KEEP);
            // The trail lives at least 20 ticks, then only while samples remain.
            return !samples.isEmpty() || age < 20;
        }

        @Override
        void render(FxDraw d) {
            int n = samples.size();
            if (n < 2) return;
            class_243[] mid = new class_243[n];
            float[] w = new float[n], a = new float[n];
            for (int i = 0; i < n; i++) {
                double[] s = samples.get(i);
                class_243 r = new class_243(s[1], s[2], s[3]), t = new class_243(s[4], s[5], s[6]);
                // The ribbon runs through the point 60% of the way from root to tip, with width
                // 80% of the blade's length. A 2-block blade gives width 1.6.
                mid[i] = r.method_35590(t, 0.6);
                w[i] = (float) r.method_1022(t) * 0.8f;
                // Alpha falls with sample age, so a sample 2.5 ticks old draws at 0.5.
                a[i] = class_3532.method_15363(1 - (float) (lastTime - s[0]) / KEEP, 0, 1);
            }
            d.ribbon(mid, w, a, tone.mid);
        }
    }

    /** An engine's spiral of light; kept up to date by its owner and fading when no longer fed. */
    static final class EngineSpiral extends Effect {
        class_243 at = class_243.field_1353;
        float spin, strength;
        /**
         * Age at the latest set. The effect ends 10 ticks after the last one.
         */
        private int fedAt;

        EngineSpiral() {
            super(Integer.MAX_VALUE >> 1);
        }

        void set(class_243 at, float spin, float strength) {
            this.at = at;
            this.spin = spin;
            this.strength = strength;
            fedAt = age;
        }

        @Override
        boolean tick() {
            // Dropped once 10 ticks pass without a set call.
            return ++age - fedAt < 10;
        }

        @Override
        void render(FxDraw d) {
            // Alpha is the strength limited to 0..1, times the share of the 10-tick grace left.
            // For example, strength 0.8 five ticks after a feed gives 0.4.
            float a = class_3532.method_15363(strength, 0, 1) * class_3532.method_15363(1 - (age - fedAt) / 10f, 0, 1);
            if (a <= 0.01f) return;
            for (int arm = 0; arm < 3; arm++) {
                int n = 16;
                class_243[] p = new class_243[n];
                float[] w = new float[n], al = new float[n];
                for (int i = 0; i < n; i++) {
                    double k = (double) i / (n - 1);
                    // Three arms 120 degrees apart. Each winds 270 degrees while its radius grows
                    // from 0.5 to 3.5 and it rises 0.5, thinning and fading toward the outside.
                    double ang = spin + arm * Math.PI * 2 / 3 + k * Math.PI * 1.5;
                    p[i] = at.method_1031(Math.cos(ang) * (0.5 + k * 3), k * 0.5, Math.sin(ang) * (0.5 + k * 3));
                    w[i] = (float) (0.4 * (1 - k) + 0.05);
                    al[i] = a * (float) (1 - k);
                }
                d.ribbon(p, w, al, tone.mid, UP, d.glow(FxDraw.BAND), true);
            }
            d.glowBall(at, 1.2, a, tone.core);
        }
    }

    /** A wall of light between two points; kept up to date by its owner. */
    static final class WallBand extends Effect {
        class_243 from = class_243.field_1353, to = class_243.field_1353;
        float strength;
        private int fedAt;

        WallBand() {
            super(Integer.MAX_VALUE >> 1);
        }

        void set(class_243 from, class_243 to, float strength) {
            this.from = from;
            this.to = to;
            this.strength = strength;
            fedAt = age;
        }

        @Override
        boolean tick() {
            return ++age - fedAt < 10;
        }

        @Override
        void render(FxDraw d) {
            // Same fade as EngineSpiral: strength limited to 0..1, times the share of the 10-tick
            // grace since the last set.
            float a = class_3532.method_15363(strength, 0, 1) * class_3532.method_15363(1 - (age - fedAt) / 10f, 0, 1);
            if (a <= 0.01f) return;
            d.band(from, to, 1.2f, a, (age + d.partial) * 0.1f, FxDraw.PIXEL_BAND, 0, 1, 4f, tone.mid);
            d.line(from, to, 0.2f, a, tone.core);
        }
    }
}
