/*
 * Draws the Herald's client-side visuals: a HUD title card whose fade is driven by static tick
 * counters, a "held" state that records which entity holds the local player, a shared colour
 * palette, and geometry helpers that turn centres, radii and axes into point paths for FxDraw
 * ribbons, lines and glow balls. Each effect class extends FxEffects.Effect and keeps the
 * positions or entity ids it was built with. It advances any particles it owns in onTick and
 * redraws itself every frame from the base class's age and progress plus the frame's partial tick.
 * init hooks the title into HUD rendering, and the title and hold only expire when tickTitle and
 * tickHeld are called.
 */
package com.melrovex.client.fx;

import com.mojang.blaze3d.systems.RenderSystem;
import com.melrovex.Melrovex;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.class_9779;

/**
 * The Herald's world effects (kinds 60-84), its title card and the "held" view of the player it
 * has grabbed, plus the amber/rose palette and the celestial drawing helpers (rings, bands, discs,
 * halos, notes, shards) that the Clarion and Tithe effects reuse.
 */
@Environment(EnvType.CLIENT)
final class HeraldFx {

    /**
     * One shared random source, so note lifetimes, note cells, shard speeds and shard spins differ
     * between instances.
     */
    static final class_5819 RANDOM = class_5819.method_43047();
    /**
     * World up, used as the plane normal for every ground ring, arc and spoke band.
     */
    static final class_243 UP = new class_243(0, 1, 0);

    /**
     * Colours are RGB floats in 0..1. The arrays are shared by reference across all effects, so
     * writing into one would recolour every user.
     */
    static final float[] AMBER_CORE = {1.0f, 0.90f, 0.62f};
    static final float[] AMBER_MID = {1.0f, 0.66f, 0.22f};
    static final float[] AMBER_RIM = {0.78f, 0.36f, 0.08f};
    /**
     * Used for beam cores and halo rims, and as the default shard tint.
     */
    static final float[] WHITE_HOT = {1.0f, 0.98f, 0.92f};
    /**
     * The rose tones are used by the warnings (cone aim, sweep warning, spokes, mark) and by the
     * angered bell.
     */
    static final float[] ROSE_CORE = {1.0f, 0.86f, 0.90f};
    static final float[] ROSE_MID = {0.96f, 0.52f, 0.68f};
    static final float[] ROSE_RIM = {0.62f, 0.22f, 0.42f};
    /** Rim, body and core tones of the amber light, as {@link #celBand} takes them. */
    static final float[][] AMBER = {AMBER_RIM, AMBER_MID, AMBER_CORE};

    /**
     * TITLE_W and TITLE_H are passed both as the drawn region and as the texture size, so they
     * must match the image's pixel size or the card will be cropped or stretched.
     */
    private static final class_2960 TITLE = Melrovex.id("textures/gui/herald_title.png");
    private static final int TITLE_W = 359, TITLE_H = 83;
    /**
     * Note.render reads this sheet as 108 by 100 pixels in 18 by 20 cells: columns 0-3 come from
     * the note's cell and rows 0-4 from its tint.
     */
    private static final class_2960 NOTES = Melrovex.id("textures/fx/clarion_note_family.png");

    /**
     * titleTicks counts up from zero. A titleLife above zero means the card is showing, and zero
     * hides it.
     */
    private static int titleTicks, titleLife;
    /**
     * A heldBy of -1 means no hold, and heldTicks counts the hold down.
     */
    private static int heldBy = -1, heldTicks;

    private HeraldFx() {}

    /**
     * Each call adds another HUD listener, so the card is drawn once per frame for every call
     * made.
     */
    static void init() {
        HudRenderCallback.EVENT.register(HeraldFx::renderTitle);
    }

    /** Shows the Herald's title card for the given ticks, at least 40. */
    static void title(int ticks) {
        // Restarting from tick zero means a second call while the card is showing replays its
        // fade-in.
        titleTicks = 0;
        // The floor keeps room for the 20-tick fade-in and the 25-tick fade-out. title(10) shows
        // for 40 ticks, title(100) for 100.
        titleLife = Math.max(40, ticks);
    }

    static void tickTitle() {
        // The pre-increment is compared with the life. With a life of 40, the 40th call brings
        // titleTicks to 40 and sets titleLife to 0, which hides the card.
        if (titleLife > 0 && ++titleTicks >= titleLife) titleLife = 0;
    }

    /** The local player is held by the Herald {@code herald} for {@code ticks}. */
    static void held(int herald, int ticks) {
        // A new hold replaces any earlier one. Negative ticks clamp to 0, so viewHeld reads false
        // at once.
        heldBy = herald;
        heldTicks = Math.max(0, ticks);
    }

    static void tickHeld() {
        // heldBy is cleared on the exact tick the countdown reaches zero.
        if (heldTicks > 0 && --heldTicks == 0) heldBy = -1;
        // The hold is also dropped early once the level's lookup no longer finds heldBy. The check
        // is skipped while no level is loaded.
        if (heldBy >= 0 && FxEffects.level() != null && FxEffects.level().method_8469(heldBy) == null) {
            heldBy = -1;
            heldTicks = 0;
        }
    }

    /** Whether the local player's view is currently held by the Herald. */
    static boolean viewHeld() {
        // Both parts are needed: a zero count with a stale id still reads as not held.
        return heldBy >= 0 && heldTicks > 0;
    }

    /**
     * Returns early when no title is showing or when the client option flag tested here is set.
     */
    private static void renderTitle(class_332 g, class_9779 delta) {
        if (titleLife <= 0 || class_310.method_1551().field_1690.field_1842) return;
        // Fractional ticks, so the fade moves smoothly between ticks.
        float t = titleTicks + delta.method_60637(false);
        // Fades in over 20 ticks and out over the last 25. With a life of 40: at t=10, a = 0.5 × 1
        // = 0.5; at t=20, a = 1 × 0.8 = 0.8; at t=30, a = 1 × 0.4 = 0.4. So the minimum-length
        // card never reaches full opacity.
        float a = class_3532.method_15363(t / 20f, 0, 1) * class_3532.method_15363((titleLife - t) / 25f, 0, 1);
        if (a <= 0.01f) return;
        // Blending lets the shader colour's alpha apply. The colour is reset to opaque white and
        // blending is turned off afterwards so later HUD draws are not tinted or faded.
        RenderSystem.enableBlend();
        g.method_51422(1, 1, 1, a);
        // Centred horizontally, with the card's middle at 60% of the screen height. For a
        // 480-pixel-high screen, y = 288 − 41 = 247.
        int x = (g.method_51421() - TITLE_W) / 2;
        int y = (int) (g.method_51443() * 0.6f) - TITLE_H / 2;
        g.method_25290(TITLE, x, y, 0f, 0f, TITLE_W, TITLE_H, TITLE_W, TITLE_H);
        g.method_51422(1, 1, 1, 1);
        RenderSystem.disableBlend();
    }

    // ---------- drawing helpers ----------

    /** Horizontal unit direction for a yaw in degrees (Minecraft's convention: 0 = south). */
    static class_243 dir(double yawDeg) {
        // Yaw 0 gives (0, 0, 1) and yaw 90 gives (−1, 0, 0), the same result as ConeAim's
        // atan2(−dx, dz) for dx = 1, dz = 0 (yaw −90).
        double r = Math.toRadians(yawDeg);
        return new class_243(-Math.sin(r), 0, Math.cos(r));
    }

    /** Quadratic Bezier point. */
    static class_243 bezier(class_243 a, class_243 ctrl, class_243 b, double t) {
        // Weights u², 2ut and t². At t = 0.5 the point is 0.25a + 0.5ctrl + 0.25b.
        double u = 1 - t;
        return a.method_1021(u * u).method_1019(ctrl.method_1021(2 * u * t)).method_1019(b.method_1021(t * t));
    }

    /**
     * {@code n + 1} points of a closed circle about {@code c} (the last equals the first), in the
     * plane normal to {@code axis}, or facing the camera when {@code axis} is null.
     */
    static class_243[] circle(FxDraw d, class_243 c, double r, class_243 axis, double spin, int n) {
        // p and q form the two perpendicular unit directions spanning the circle's plane.
        class_243 p, q;
        if (axis == null) {
            // The FxDraw camera axes are copied into vectors so the rest of the method treats both
            // cases alike.
            p = new class_243(d.camLeft.x(), d.camLeft.y(), d.camLeft.z());
            q = new class_243(d.camUp.x(), d.camUp.y(), d.camUp.z());
        } else {
            class_243 a = axis.method_1029();
            // The helper vector must not be parallel to the axis, or the cross product would
            // vanish. When the axis's field_1351 component exceeds 0.9, x is used instead of (0,
            // 1, 0).
            class_243 s = Math.abs(a.field_1351) > 0.9 ? new class_243(1, 0, 0) : new class_243(0, 1, 0);
            // p = axis × s and q = axis × p, both normalised, so p, q and the axis are mutually
            // perpendicular.
            p = a.method_1036(s).method_1029();
            q = a.method_1036(p).method_1029();
        }
        // n + 1 slots so the last point repeats the first and closes the loop. Math.max(1, n) only
        // guards the division: n = 0 still yields a single point.
        class_243[] out = new class_243[n + 1];
        for (int i = 0; i <= n; i++) {
            // For example, n = 4 with spin 0 gives angles 0, π/2, π, 3π/2 and 2π.
            double ang = spin + Math.PI * 2 * i / Math.max(1, n);
            out[i] = c.method_1019(p.method_1021(Math.cos(ang) * r)).method_1019(q.method_1021(Math.sin(ang) * r));
        }
        return out;
    }

    /** A flat ground ring of the given width. */
    static void flatRing(FxDraw d, class_243 c, double radius, double width, float[] col, float alpha) {
        // Near-invisible or degenerate rings are skipped before any path is built.
        if (alpha <= 0.003f || radius <= 0.01) return;
        // Eight segments per block of radius, with at least 16. A radius of 5 gives 40 segments
        // and 41 points.
        class_243[] path = circle(d, c, radius, UP, 0, Math.max(16, (int) (radius * 8)));
        float[] w = new float[path.length], a = new float[path.length];
        for (int i = 0; i < path.length; i++) {
            w[i] = (float) width;
            a[i] = alpha;
        }
        // Every point gets the same width and alpha. UP as the normal lays the ribbon flat on the
        // ground plane.
        d.ribbon(path, w, a, col, UP, d.glow(FxDraw.BAND), true);
    }

    /** A soft additive camera-facing band along {@code path} with per-point widths. */
    static void softBand(FxDraw d, class_243[] path, float[] widths, float alpha, float[] col) {
        // A single point cannot form a segment.
        if (alpha <= 0.003f || path.length < 2) return;
        float[] a = new float[path.length];
        java.util.Arrays.fill(a, alpha);
        // widths is passed through as given and must hold one entry per path point.
        d.ribbon(path, widths, a, col);
    }

    /** A soft glowing disc across {@code axis}, or facing the camera when it is null. */
    static void softDisc(FxDraw d, class_243 c, class_243 axis, double r, float alpha, float[] col) {
        if (axis == null) d.billboard(c, r, alpha, col, FxDraw.GLOW);
        else d.disc(c, axis, r, 0, alpha, col, FxDraw.GLOW);
    }

    /**
     * A cel-shaded band: the rim tone widest, the body narrower and the core thinnest, each an
     * additive ribbon along {@code path}; it lies in the plane normal to {@code planeNormal}, or faces the camera.
     */
    static void celBand(FxDraw d, class_243[] path, float width, float[][] tones, float alpha, class_243 planeNormal) {
        if (alpha <= 0.003f || path.length < 2) return;
        float[] a = new float[path.length];
        java.util.Arrays.fill(a, alpha);
        // Rim at full width, body at 62% and core at 28%: a width of 1.0 draws 1.0, 0.62 and 0.28.
        // Later, narrower tones are drawn over earlier ones. Tones beyond the third are ignored,
        // and fewer tones draw fewer layers.
        float[] scale = {1.0f, 0.62f, 0.28f};
        for (int k = 0; k < tones.length && k < scale.length; k++) {
            float[] w = new float[path.length];
            java.util.Arrays.fill(w, width * scale[k]);
            d.ribbon(path, w, a, tones[k], planeNormal, d.glow(FxDraw.BAND), true);
        }
    }

    /** A halo: a glowing amber ring with a white rim across {@code axis} (camera-facing when null). */
    static void halo(FxDraw d, class_243 at, double r, class_243 axis, double spin, float alpha) {
        if (alpha <= 0.01f) return;
        // The main ring has 12 segments per block of radius, at least 18.
        class_243[] ring = circle(d, at, r, axis, spin, Math.max(18, (int) (r * 12)));
        // The band is 16% of the radius wide, at least 0.06: r = 0.5 gives 0.08, r = 0.3 gives
        // 0.06.
        celBand(d, ring, (float) Math.max(0.06, r * 0.16), AMBER, alpha, axis);
        // The white rim sits 8% outside the band, is 3% of the radius wide (at least 0.02) and has
        // 80% of the band's alpha.
        class_243[] rim = circle(d, at, r * 1.08, axis, spin, Math.max(18, (int) (r * 12)));
        float[] w = new float[rim.length], a = new float[rim.length];
        java.util.Arrays.fill(w, (float) Math.max(0.02, r * 0.03));
        java.util.Arrays.fill(a, alpha * 0.8f);
        d.ribbon(rim, w, a, WHITE_HOT, axis, d.glow(FxDraw.BAND), true);
    }

    /** A floating note: drifts along its velocity, slowing and fading. */
    static final class Note {
        /**
         * pos and vel are replaced every tick, so they are not final.
         */
        class_243 pos, vel;
        final int tint;
        final int cell;
        int age;
        /**
         * Each note lives 26 ticks plus RANDOM.method_43048(10).
         */
        final int life = 26 + RANDOM.method_43048(10);

        Note(class_243 pos, class_243 vel, int tint) {
            this.pos = pos;
            this.vel = vel;
            this.tint = tint;
            // The cell picks the sprite column that render maps to an 18-pixel-wide slice of the
            // sheet.
            this.cell = RANDOM.method_43048(4);
        }

        /**
         * The note moves first and then keeps 92% of its speed: an upward 0.08 becomes 0.0736,
         * then about 0.068. It returns false once age reaches life, which is how Chime removes it.
         */
        boolean tick() {
            pos = pos.method_1019(vel);
            vel = vel.method_1021(0.92);
            return ++age < life;
        }

        void render(FxDraw d) {
            float t = (age + d.partial) / life;
            // Alpha rises linearly over the first 15% of the life, then falls linearly to zero at
            // the end. Both t = 0.075 and t = 0.575 give 0.5.
            float a = t < 0.15f ? t / 0.15f : 1 - (t - 0.15f) / 0.85f;
            if (a <= 0.01f) return;
            // Extrapolating by one partial tick of velocity keeps the motion smooth between ticks.
            class_243 p = pos.method_1019(vel.method_1021(d.partial));
            // floorMod keeps negative tints in rows 0-4, so tint −1 uses row 4.
            int row = Math.floorMod(tint, 5);
            // Cell 2 spans u 36/108 to 54/108, and row 1 spans v 0.2 to 0.4.
            float u0 = cell * 18f / 108f, u1 = (cell * 18f + 18f) / 108f;
            float v0 = row * 20f / 100f, v1 = (row * 20f + 20f) / 100f;
            // An amber glow is drawn behind the sprite so the note reads against dark backgrounds.
            d.glowBall(p, 0.25, 0.35f * a, AMBER_MID);
            d.sprite(p, 0.18, NOTES, u0, v0, u1, v1, WHITE_HOT, a);
        }
    }

    /** A burst of glass shards thrown from a point, tumbling and falling. */
    static final class Shards {
        final class_243 at;
        final double size;
        final float[] col;
        final class_243[] pos, vel;
        final double[] spin;

        /**
         * @param spread random sideways scatter of each shard's start
         * @param dir    preferred throw direction, or null for all round
         * @param col    tint, or null for plain glass
         */
        Shards(class_243 at, int n, double size, double spread, class_243 dir, float[] col, double speed) {
            this.at = at;
            this.size = size;
            // A null tint falls back to WHITE_HOT.
            this.col = col == null ? WHITE_HOT : col;
            pos = new class_243[n];
            vel = new class_243[n];
            spin = new double[n];
            for (int i = 0; i < n; i++) {
                // One random unit vector per shard sets both its start offset and, when no dir is
                // given, its flight direction.
                class_243 r = FxEffects.randomDir();
                pos[i] = at.method_1019(r.method_1021(spread));
                // With a dir, the normalised dir plus half the random vector is renormalised, so
                // shards scatter within a rough cone around it. Without one, shards fly straight
                // out from the centre.
                class_243 v = dir == null ? r : dir.method_1029().method_1019(r.method_1021(0.5)).method_1029();
                // Speed is scaled by 0.5 to 1.2 of the given speed.
                vel[i] = v.method_1021(speed * (0.5 + RANDOM.method_43058() * 0.7));
                // The starting spin is random in 0..π so the shards do not all face the same way.
                spin[i] = RANDOM.method_43058() * Math.PI;
            }
        }

        void tick() {
            for (int i = 0; i < pos.length; i++) {
                // Position moves first. Velocity then keeps 90% and loses 0.03 downward per tick,
                // and spin advances 0.3 radians.
                pos[i] = pos[i].method_1019(vel[i]);
                vel[i] = vel[i].method_1021(0.9).method_1031(0, -0.03, 0);
                spin[i] += 0.3;
            }
        }

        void render(FxDraw d, float alpha) {
            if (alpha <= 0.01f) return;
            for (int i = 0; i < pos.length; i++) {
                // Interpolated by the frame's partial tick.
                class_243 p = pos[i].method_1019(vel[i].method_1021(d.partial));
                // Each spike runs from 0.6 of a tick's travel behind the shard to its current
                // point, so faster shards draw longer streaks.
                d.spike3d(p.method_1019(vel[i].method_1021(-0.6)), p, size, spin[i], alpha, col, FxDraw.SPIKE_FACE);
            }
        }
    }

    /**
     * Effects call this every frame, so they follow the entity's current position and draw nothing
     * while the id is not found.
     */
    private static class_1297 entity(int id) {
        return FxEffects.entity(id);
    }

    // ---------- the Herald's effects ----------

    /** A column of light falling from high above onto a point, amber or (moon) pale blue. */
    static final class Shaft extends FxEffects.Effect {
        /**
         * Pale blue tones used instead of amber when moon is set.
         */
        static final float[] MOON_MID = {0.66f, 0.78f, 0.96f}, MOON_CORE = {0.91f, 0.95f, 1.0f};
        final class_243 c;
        final float height;
        final boolean moon;

        /**
         * Every clamped life in this file uses Math.max(1, life), so a zero or negative life from
         * a caller still gives the base class at least one tick.
         */
        Shaft(class_243 c, float height, int life, boolean moon) {
            super(Math.max(1, life));
            this.c = c;
            this.height = height;
            this.moon = moon;
        }

        @Override
        void render(FxDraw d) {
            float t = t(d), a = FxEffects.fade(t, 0.08f, 0.3f);
            float[] mid = moon ? MOON_MID : AMBER_MID, core = moon ? MOON_CORE : WHITE_HOT;
            // the column drops in from the top over the first ticks
            float reach = FxEffects.easeOut((age + d.partial) / 8f);
            class_243 top = c.method_1031(0, height, 0);
            // The foot slides from the top down toward c as reach goes from 0 to 1, so the column
            // grows downward.
            class_243 foot = top.method_35590(c, reach);
            d.line(top, foot, 3.2f, 0.35f * a, mid);
            d.line(top, foot, 0.9f, a, core);
            // The ground ring's radius pulses between 1.2 and 2.0. It and the glow ball are scaled
            // by reach, so they appear only as the column lands.
            flatRing(d, c, 1.6 + 0.4 * Math.sin((age + d.partial) * 0.3), 0.4, mid, a * reach);
            d.glowBall(c.method_1031(0, 0.3, 0), 1.5, 0.6f * a * reach, mid);
        }
    }

    /** The horn sounding: rings thrown forward from a point. */
    static final class Horn extends FxEffects.Effect {
        final class_243 c;

        Horn(class_243 c, int life) {
            super(Math.max(1, life));
            this.c = c;
        }

        @Override
        void render(FxDraw d) {
            // Alpha falls linearly with progress.
            float tk = age + d.partial, a = 1 - t(d);
            for (int k = 0; k < 3; k++) {
                // Three rings, offset by a third of a 12-tick cycle, wrap from 0 to 1. At tk = 6,
                // q is 0.5, 0.833 and 0.167. Each grows to 3.5 blocks while its alpha falls by 1 −
                // q, so rings fade as they widen.
                float q = (tk / 12f + k / 3f) % 1;
                halo(d, c, 0.5 + q * 3, null, tk * 0.05, a * (1 - q));
            }
        }
    }

    /** A bell glowing, rose when tolled in anger. */
    static final class BellGlow extends FxEffects.Effect {
        final class_243 c;
        final boolean rose;

        BellGlow(class_243 c, int life, boolean rose) {
            super(Math.max(1, life));
            this.c = c;
            this.rose = rose;
        }

        @Override
        void render(FxDraw d) {
            float a = FxEffects.fade(t(d), 0.2f, 0.4f);
            // The radius pulses between 1.2 and 1.6, and the colour switches on rose.
            d.glowBall(c, 1.4 + 0.2 * Math.sin((age + d.partial) * 0.4), a, rose ? ROSE_MID : AMBER_MID);
        }
    }

    /** The cone the bell blast will sweep, laid on the ground and filling as the blast nears. */
    static final class ConeAim extends FxEffects.Effect {
        final class_243 c;
        final double yaw;
        final float angle, range;

        ConeAim(class_243 c, float dx, float dz, float angle, float range, int life) {
            super(Math.max(1, life));
            this.c = c;
            // Minecraft yaw of the flat direction (dx, dz)
            this.yaw = Math.toDegrees(Math.atan2(-dx, dz));
            this.angle = angle;
            this.range = range;
        }

        @Override
        void render(FxDraw d) {
            float t = t(d), a = FxEffects.fade(t, 0.1f, 0.05f) * 0.8f;
            int n = 12;
            class_243[] edge = new class_243[n], fill = new class_243[n];
            for (int i = 0; i < n; i++) {
                // Twelve directions spread evenly from yaw − angle/2 to yaw + angle/2. An angle of
                // 90 gives steps of about 8.18 degrees.
                double y = yaw - angle / 2 + angle * i / (n - 1.0);
                // The edge points sit at full range, lifted 0.05 above the centre's height.
                edge[i] = c.method_1019(dir(y).method_1021(range)).method_1031(0, 0.05, 0);
                // The fill arc is interpolated from the centre toward the edge by progress, so it
                // sweeps outward and fills the cone as the blast nears.
                fill[i] = c.method_35590(edge[i], t).method_1031(0, 0.05, 0);
            }
            d.line(c, edge[0], 0.1f, a, ROSE_MID);
            d.line(c, edge[n - 1], 0.1f, a, ROSE_MID);
            float[] w = new float[n], al = new float[n];
            java.util.Arrays.fill(w, 0.15f);
            java.util.Arrays.fill(al, a);
            d.ribbon(edge, w, al, ROSE_MID, UP, d.glow(FxDraw.BAND), true);
            d.ribbon(fill, w, al, ROSE_CORE, UP, d.glow(FxDraw.BAND), true);
        }
    }

    /** The bell blast: a cone of amber thrown from the bell along a direction. */
    static final class Blast extends FxEffects.Effect {
        final class_243 c, dir;
        final float angle, range;

        Blast(class_243 c, class_243 dir, float angle, float range) {
            super(14);
            this.c = c;
            // A near-zero direction falls back to +z, so the cone always has a unit direction to
            // rotate.
            this.dir = dir.method_1027() < 1e-6 ? new class_243(0, 0, 1) : dir.method_1029();
            this.angle = angle;
            this.range = range;
        }

        @Override
        void render(FxDraw d) {
            float t = t(d), a = 1 - t;
            // Reach uses easeOut on twice the progress, so the cone grows during the first part of
            // its 14 ticks.
            double reach = range * FxEffects.easeOut(t * 2);
            // dir × up gives the sideways axis. For a vertical dir the cross product vanishes, and
            // world x is used instead.
            class_243 side = dir.method_1036(UP);
            if (side.method_1027() < 1e-6) side = new class_243(1, 0, 0);
            side = side.method_1029();
            class_243 normal = side.method_1036(dir); // the cone fans about the blast's own "up"
            // Five rays, rotated by angle/4 × k. An angle of 60 gives −30, −15, 0, 15 and 30
            // degrees, so the outer rays lie on the cone's edges.
            for (int k = -2; k <= 2; k++) {
                class_243 way = FxDraw.rotate(dir, normal, Math.toRadians(angle / 2.0 * k / 2.0));
                class_243 tip = c.method_1019(way.method_1021(reach));
                // Each ray is a two-point ribbon that widens from 0.4 at the bell to 1.6 + 15% of
                // reach at the tip (reach 10 gives 3.1), with alpha halving toward the tip. The
                // centre ray uses the core tone.
                d.ribbon(new class_243[] {c, tip}, new float[] {0.4f, 1.6f + (float) reach * 0.15f},
                        new float[] {a, a * 0.5f}, k == 0 ? AMBER_CORE : AMBER_MID);
            }
            // The glow doubles from 1.2 to 2.4 while it fades.
            d.glowBall(c, 1.2 * (1 + t), a, AMBER_CORE);
        }
    }

    /** The warning arc on the ground before a sweep: {@code arc} degrees around the Herald's heading. */
    static final class SweepWarn extends FxEffects.Effect {
        final class_243 c;
        final float reach, yaw, arc;

        SweepWarn(class_243 c, float reach, float yaw, float arc, int life) {
            super(Math.max(1, life));
            this.c = c;
            this.reach = reach;
            this.yaw = yaw;
            this.arc = arc;
        }

        @Override
        void render(FxDraw d) {
            // A 0.7-radian-per-tick sine makes the warning pulse between 60% and 100% of its faded
            // alpha.
            float a = FxEffects.fade(t(d), 0.1f, 0.05f) * (0.6f + 0.4f * (float) Math.sin((age + d.partial) * 0.7));
            int n = 16;
            class_243[] p = new class_243[n];
            float[] w = new float[n], al = new float[n];
            for (int i = 0; i < n; i++) {
                // Sixteen points run evenly along the arc at reach, from yaw − arc/2 to yaw +
                // arc/2, each lifted 0.05.
                p[i] = c.method_1019(dir(yaw - arc / 2 + arc * i / (n - 1f)).method_1021(reach)).method_1031(0, 0.05, 0);
                w[i] = 0.3f;
                al[i] = a;
            }
            d.ribbon(p, w, al, ROSE_MID, UP, d.glow(FxDraw.BAND), true);
            // Two radial lines bound the two ends of the arc.
            d.line(c, p[0], 0.08f, a * 0.7f, ROSE_MID);
            d.line(c, p[n - 1], 0.08f, a * 0.7f, ROSE_MID);
        }
    }

    /** The sweep: an amber arc swung through {@code arc} degrees around the Herald's heading. */
    static final class Sweep extends FxEffects.Effect {
        final class_243 c;
        final float reach, yaw, arc;
        final boolean backhand;

        Sweep(class_243 c, float reach, float yaw, float arc, boolean backhand) {
            super(10);
            this.c = c;
            this.reach = reach;
            this.yaw = yaw;
            this.arc = arc;
            this.backhand = backhand;
        }

        @Override
        void render(FxDraw d) {
            // s reaches its end sooner than t, so the swing can finish while the fade is still
            // going.
            float t = t(d), s = FxEffects.easeOut(t * 1.6f);
            // a forehand swings right to left, a backhand the other way
            float from = backhand ? yaw - arc / 2 : yaw + arc / 2, span = backhand ? arc : -arc;
            int n = 14;
            class_243[] p = new class_243[n];
            float[] w = new float[n], al = new float[n];
            for (int i = 0; i < n; i++) {
                // k runs from 0 to 1 along the arc. The white overlay's width and alpha taper from
                // zero at the trailing end to full at the leading end; point 7 gets k ≈ 0.54.
                float k = (float) i / (n - 1);
                p[i] = c.method_1019(dir(from + span * s * k).method_1021(reach));
                w[i] = 0.9f * k;
                al[i] = (1 - t) * k;
            }
            // The cel band keeps a constant width. The tapered white ribbon is drawn over it.
            celBand(d, p, 0.9f, AMBER, 1 - t, UP);
            d.ribbon(p, w, al, WHITE_HOT, UP, d.glow(FxDraw.BAND), true);
        }
    }

    /** A chime: a small halo and notes rising from a point. */
    static final class Chime extends FxEffects.Effect {
        final class_243 c;
        final List<Note> notes = new ArrayList<>();

        Chime(class_243 c, int tint) {
            // Three notes start at the centre, each drifting 0.03 sideways at a random angle and
            // 0.08 upward per tick.
            super(24);
            this.c = c;
            for (int k = 0; k < 3; k++) {
                double a = RANDOM.method_43058() * Math.PI * 2;
                notes.add(new Note(c, new class_243(Math.cos(a) * 0.03, 0.08, Math.sin(a) * 0.03), tint));
            }
        }

        @Override
        void onTick() {
            // Notes whose tick reports the end of their life are removed.
            notes.removeIf(n -> !n.tick());
        }

        @Override
        void render(FxDraw d) {
            float t = t(d);
            // The halo grows from 0.3 to 1.1 as it fades, with its spin equal to progress.
            halo(d, c, 0.3 + t * 0.8, null, t, 1 - t);
            for (Note n : notes) n.render(d);
        }
    }

    /** A chain of light from the Herald to a point. */
    static final class Chain extends FxEffects.Effect {
        final int entity;
        final class_243 to;

        Chain(int entity, class_243 to, int life) {
            super(Math.max(1, life));
            this.entity = entity;
            this.to = to;
        }

        @Override
        void render(FxDraw d) {
            class_1297 e = entity(entity);
            if (e == null) return;
            // The chain starts at 60% of the entity's height, at its position for this frame's
            // partial tick.
            class_243 from = e.method_30950(d.partial).method_1031(0, e.method_17682() * 0.6, 0);
            float a = FxEffects.fade(t(d), 0.1f, 0.2f);
            // A PIXEL_BAND strip whose fourth argument grows 0.05 per tick, drawn under a wider
            // line at 30% alpha.
            d.strip(new class_243[] {from, to}, 0.14f, (age + d.partial) * 0.05f, 2f, AMBER_MID, a, null, FxDraw.PIXEL_BAND);
            d.line(from, to, 0.3f, 0.3f * a, AMBER_CORE);
        }
    }

    /** The Herald's turn: the arena's halos fly in to it from their posts. */
    static final class Turn extends FxEffects.Effect {
        final int entity;
        /**
         * The posts are kept by reference, not copied.
         */
        final class_243[] from;

        Turn(int entity, int life, class_243[] from) {
            super(Math.max(1, life));
            this.entity = entity;
            this.from = from;
        }

        @Override
        void render(FxDraw d) {
            class_1297 e = entity(entity);
            if (e == null) return;
            // Aimed at the entity's mid-height.
            class_243 c = e.method_30950(d.partial).method_1031(0, e.method_17682() / 2, 0);
            // easeIn starts the halos slowly and speeds them up toward the end.
            float t = t(d), k = FxEffects.easeIn(t);
            for (class_243 f : from) {
                // Each halo travels from its post to the centre. Its trailing line starts 0.2 of
                // the way behind: at k = 0.5 it spans 30% to 50% of the path.
                class_243 p = f.method_35590(c, k);
                d.line(f.method_35590(c, Math.max(0, k - 0.2f)), p, 0.2f, 1 - t * 0.5f, AMBER_MID);
                halo(d, p, 0.5, null, (age + d.partial) * 0.2, 1 - t * 0.5f);
            }
            // The centre glow grows from radius 1 to 3 and brightens with progress.
            d.glowBall(c, 1 + t * 2, t, AMBER_MID);
        }
    }

    /** A shock ring on the ground. */
    static final class Shock extends FxEffects.Effect {
        final class_243 c;
        final float r;

        Shock(class_243 c, float r) {
            super(16);
            this.c = c;
            this.r = r;
        }

        @Override
        void render(FxDraw d) {
            float t = t(d), a = 1 - t;
            // The amber ring expands to r while its width shrinks from 0.7 to 0.1.
            flatRing(d, c, r * FxEffects.easeOut(t), 0.6 * a + 0.1, AMBER_MID, a);
            // The white ring runs 0.1 inside the amber one and 0.01 higher. While its radius is at
            // or below 0.01, flatRing skips it.
            flatRing(d, c.method_1031(0, 0.01, 0), r * FxEffects.easeOut(t) - 0.1, 0.15, WHITE_HOT, a);
        }
    }

    /** The warning spokes: the chosen eight-way spokes (a bit mask) lit along the ground. */
    static final class Spokes extends FxEffects.Effect {
        final class_243 c;
        final int mask;
        final float strength, reach;

        Spokes(class_243 c, int mask, int life, float strength, float reach) {
            super(Math.max(1, life));
            this.c = c;
            this.mask = mask;
            this.strength = strength;
            this.reach = reach;
        }

        @Override
        void render(FxDraw d) {
            float t = t(d), a = FxEffects.fade(t, 0.05f, 0.1f) * strength
                    * (0.6f + 0.4f * (float) Math.sin((age + d.partial) * 0.8));
            for (int k = 0; k < 8; k++) {
                // Bit k selects the spoke at k × 45 degrees. Mask 0b101 lights +x (bit 0) and +z
                // (bit 2). Bits above 7 are ignored.
                if ((mask & (1 << k)) == 0) continue;
                double ang = Math.toRadians(k * 45);
                class_243 way = new class_243(Math.cos(ang), 0, Math.sin(ang));
                // Spokes start 0.5 out from the centre.
                class_243 from = c.method_1019(way.method_1021(0.5)), to = c.method_1019(way.method_1021(reach));
                // A wide, half-alpha base strip is drawn first. A narrow core strip then grows
                // from the spoke's start to its end as progress goes from 0 to 1.
                d.ribbon(new class_243[] {from, to}, new float[] {1.2f, 1.2f}, new float[] {a * 0.5f, a * 0.5f},
                        ROSE_MID, UP, d.glow(FxDraw.BAND), true);
                d.ribbon(new class_243[] {from, from.method_35590(to, t)}, new float[] {0.3f, 0.3f},
                        new float[] {a, a}, ROSE_CORE, UP, d.glow(FxDraw.BAND), true);
            }
        }
    }

    /** The spokes striking: walls of amber light rising along the chosen spokes (a bit mask). */
    static final class Rays extends FxEffects.Effect {
        final class_243 c;
        final int mask;
        final float height, strength, reach;

        Rays(class_243 c, int mask, float height, float strength, float reach) {
            super(14);
            this.c = c;
            this.mask = mask;
            this.height = height;
            this.strength = strength;
            this.reach = reach;
        }

        @Override
        void render(FxDraw d) {
            float t = t(d), a = (1 - t) * strength;
            // The walls rise during roughly the first third of the 14-tick life.
            float rise = FxEffects.easeOut(t * 3);
            for (int k = 0; k < 8; k++) {
                if ((mask & (1 << k)) == 0) continue;
                double ang = Math.toRadians(k * 45);
                class_243 way = new class_243(Math.cos(ang), 0, Math.sin(ang));
                for (int j = 1; j <= 5; j++) {
                    // Five columns per spoke, evenly spaced from 0.5 to reach. A reach of 10.5
                    // puts them at 2.5, 4.5, 6.5, 8.5 and 10.5.
                    class_243 foot = c.method_1019(way.method_1021(0.5 + (reach - 0.5) * j / 5.0));
                    d.line(foot, foot.method_1031(0, height * rise, 0), 0.7f, a * 0.6f, AMBER_MID);
                    d.line(foot, foot.method_1031(0, height * rise, 0), 0.2f, a, WHITE_HOT);
                }
                // An amber band lies along each lit spoke's floor under its columns.
                celBand(d, new class_243[] {c.method_1019(way.method_1021(0.5)), c.method_1019(way.method_1021(reach))},
                        1.0f, AMBER, a, UP);
            }
        }
    }

    /** The Herald's mark hung over its target until it is struck or runs out. */
    static final class Mark extends FxEffects.Effect {
        final int herald, target;

        Mark(int herald, int target, int life) {
            super(Math.max(1, life));
            this.herald = herald;
            this.target = target;
        }

        @Override
        void render(FxDraw d) {
            class_1297 e = entity(target);
            if (e == null) return;
            // The mark hangs 0.6 above the target's height. Nothing is drawn while the target is
            // not found, even if the Herald is.
            class_243 c = e.method_30950(d.partial).method_1031(0, e.method_17682() + 0.6, 0);
            float a = FxEffects.fade(t(d), 0.1f, 0.1f);
            halo(d, c, 0.4, null, (age + d.partial) * 0.1, a);
            d.glowBall(c, 0.3, a, ROSE_MID);
            class_1297 h = entity(herald);
            // The tether from the Herald shows only for the first 12 ticks, fading linearly: at
            // age 6 it has half alpha.
            if (h != null && age < 12) {
                class_243 from = h.method_30950(d.partial).method_1031(0, h.method_17682() * 0.7, 0);
                d.line(from, c, 0.1f, a * (1 - age / 12f), ROSE_MID);
            }
        }
    }

    /** A mark breaking: a flash and a line to where it was struck from. */
    static final class MarkBreak extends FxEffects.Effect {
        final class_243 c, from;
        final Shards shards;

        MarkBreak(class_243 c, class_243 from) {
            super(16);
            this.c = c;
            this.from = from;
            // Eight small shards thrown in all directions at 0.25 speed.
            shards = new Shards(c, 8, 0.14, 0.1, null, AMBER_CORE, 0.25);
        }

        @Override
        void onTick() {
            shards.tick();
        }

        @Override
        void render(FxDraw d) {
            float t = t(d), a = 1 - t;
            d.glowBall(c, 0.8 * (1 + t), a, AMBER_MID);
            // The line thins as it fades.
            d.line(from, c, 0.15f * a, a, WHITE_HOT);
            shards.render(d, a);
        }
    }

    /** The beam charging at the bell: light drawn in to a point ahead of it along {@code dir}. */
    static final class Charge extends FxEffects.Effect {
        final class_243 c, dir;

        Charge(class_243 c, class_243 dir, int life) {
            super(Math.max(1, life));
            this.c = c;
            this.dir = dir.method_1027() < 1e-6 ? new class_243(0, 0, 1) : dir.method_1029();
        }

        @Override
        void render(FxDraw d) {
            float t = t(d), tk = age + d.partial;
            // The charge gathers 1.2 blocks ahead of the bell.
            class_243 eye = c.method_1019(dir.method_1021(1.2));
            for (int k = 0; k < 6; k++) {
                float q = (tk / 10f + k / 6f) % 1;
                // Six streaks are set 60 degrees apart around dir. Each starts 3 × (1 − q) from
                // the eye, so it slides inward over a 10-tick cycle before wrapping back out.
                class_243 from = eye.method_1019(FxDraw.rotate(dir.method_1036(UP).method_1027() < 1e-6
                        ? new class_243(1, 0, 0) : dir.method_1036(UP).method_1029(), dir, k * Math.PI / 3)
                        .method_1021(3 * (1 - q)));
                // Each streak covers 30% of the way to the eye. Its alpha rises with q and with
                // overall progress.
                d.line(from, from.method_35590(eye, 0.3), 0.15f, q * (0.4f + 0.6f * t), AMBER_MID);
            }
            d.glowBall(eye, 0.4 + 1.2 * t, 0.5f + 0.5f * t, AMBER_CORE);
            // The halo lies across dir, and grows and brightens as the charge completes.
            halo(d, eye, 0.6 + 0.6 * t, dir, tk * 0.2, t);
        }
    }

    /** The Herald's beam, from the bell along {@code dir} for {@code length} blocks. */
    static final class Beam extends FxEffects.Effect {
        final class_243 c, dir;
        final float length;

        Beam(class_243 c, class_243 dir, float length, int life) {
            super(Math.max(1, life));
            this.c = c;
            this.dir = dir.method_1027() < 1e-6 ? new class_243(0, 0, 1) : dir.method_1029();
            this.length = length;
        }

        @Override
        void render(FxDraw d) {
            float a = FxEffects.fade(t(d), 0.05f, 0.2f);
            // The beam reaches full length over about its first three ticks.
            class_243 to = c.method_1019(dir.method_1021(length * FxEffects.easeOut((age + d.partial) / 3f)));
            d.line(c, to, 2.4f, 0.4f * a, AMBER_MID);
            d.line(c, to, 0.7f, a, WHITE_HOT);
            d.glowBall(c, 1.4, a, AMBER_CORE);
            d.glowBall(to, 1.0, a, AMBER_MID);
        }
    }

    /** A large ring of amber spreading from a point. */
    static final class Ring extends FxEffects.Effect {
        final class_243 c;
        final float r;

        Ring(class_243 c, float r, int life) {
            super(Math.max(1, life));
            this.c = c;
            this.r = r;
        }

        @Override
        void render(FxDraw d) {
            float t = t(d), a = 1 - t;
            // A horizontal halo expands to radius r while fading.
            halo(d, c, r * FxEffects.easeOut(t), UP, t, a);
        }
    }

    /** A crack of light in the Herald's shell. */
    static final class Crack extends FxEffects.Effect {
        final class_243 c;
        final class_243[] arms = new class_243[5];

        Crack(class_243 c) {
            super(20);
            this.c = c;
            // Five arms in random directions, each 0.6 to 1.2 long.
            for (int i = 0; i < arms.length; i++) arms[i] = FxEffects.randomDir().method_1021(0.6 + RANDOM.method_43058() * 0.6);
        }

        @Override
        void render(FxDraw d) {
            float t = t(d), a = 1 - FxEffects.easeIn(t);
            // Arms extend during the first third of the life. easeIn keeps alpha high at first and
            // drops it sharply near the end.
            for (class_243 arm : arms) d.line(c, c.method_1019(arm.method_1021(FxEffects.easeOut(t * 3))), 0.08f, a, WHITE_HOT);
            d.glowBall(c, 0.5, a, AMBER_MID);
        }
    }

    /** The Herald's sunburst shattering, shards thrown out ahead of its heading. */
    static final class Shatter extends FxEffects.Effect {
        final class_243 c;
        final Shards shards;

        Shatter(class_243 c, float yaw) {
            super(30);
            this.c = c;
            // Twenty-four shards are thrown around the yaw heading, spread 0.5 from the centre at
            // 0.4 speed.
            shards = new Shards(c, 24, 0.3, 0.5, dir(yaw), AMBER_CORE, 0.4);
        }

        @Override
        void onTick() {
            shards.tick();
        }

        @Override
        void render(FxDraw d) {
            float t = t(d), a = 1 - t;
            d.glowBall(c, 1.5 * (1 + t * 2), a, AMBER_MID);
            shards.render(d, a);
        }
    }

    /** The Herald coming apart: rays and rings flaring out, thrown back from its heading. */
    static final class Apart extends FxEffects.Effect {
        final class_243 c;
        final double spin;

        Apart(class_243 c, float yaw) {
            super(40);
            // Raised two blocks above the given point. The yaw becomes the initial spin in
            // radians.
            this.c = c.method_1031(0, 2, 0);
            this.spin = Math.toRadians(yaw);
        }

        @Override
        void render(FxDraw d) {
            float t = t(d), a = 1 - t;
            // Twelve rays whose length grows toward 6 as they fade.
            FxEffects.rays(d, c, 12, 6 * FxEffects.easeOut(t), 0.4f, a, AMBER_CORE, spin);
            halo(d, c, 1 + 3 * t, null, spin + t, a);
            d.glowBall(c, 3, a, WHITE_HOT);
        }
    }

    /** The Herald's exposed core glowing. */
    static final class CoreGlow extends FxEffects.Effect {
        final class_243 c;

        CoreGlow(class_243 c) {
            super(20);
            this.c = c;
        }

        @Override
        void render(FxDraw d) {
            float a = FxEffects.fade(t(d), 0.2f, 0.4f);
            d.glowBall(c, 1.0 + 0.15 * Math.sin((age + d.partial) * 0.6), a, AMBER_MID);
        }
    }

    /** The Herald folding space between two points around an entity. */
    static final class Fold extends FxEffects.Effect {
        final int entity;
        final class_243 from, to;

        Fold(int entity, class_243 from, class_243 to, int life) {
            super(Math.max(1, life));
            this.entity = entity;
            this.from = from;
            this.to = to;
        }

        @Override
        void render(FxDraw d) {
            float t = t(d), a = FxEffects.fade(t, 0.1f, 0.3f);
            // The halo at from shrinks while the one at to grows, and the two spin in opposite
            // directions.
            halo(d, from, 1.2 * (1 - t), UP, t * 3, a);
            halo(d, to, 1.2 * t, UP, -t * 3, a);
            class_1297 e = entity(entity);
            // The line follows the entity if it is found. Otherwise it tracks a point interpolated
            // from from to to by progress.
            class_243 at = e != null ? e.method_30950(d.partial) : from.method_35590(to, t);
            d.line(from, at, 0.1f, a * 0.6f, AMBER_MID);
        }
    }
}
