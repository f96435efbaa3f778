/*
 * A client-side cutscene driven by a world-tick clock. start records the boss id and start tick. A
 * client tick listener then decays shake, flash and kick and fires the one-shot events
 * (animations, sounds, particle bits) for every tick not yet handled. render draws the whole frame
 * each frame from a fractional scene time t. Positions, camera, sky tint and ink frames are all
 * pure functions of t, so tick and render agree without storing any motion. render builds its own
 * projection and view, swaps them in, draws the 3D layers into the GUI buffer source, restores the
 * state, and then lays the 2D overlays on top. The static frame state (drawT, inkNow, silver) must
 * be set before the kit's helpers read it.
 */
package com.melrovex.client.foundry;

import com.mojang.blaze3d.systems.RenderSystem;
import com.melrovex.Melrovex;
import com.melrovex.client.MelrovexClientConfig;
import com.melrovex.foundry.Glasswright;
import com.melrovex.foundry.HighNoon;
import com.melrovex.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1109;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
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
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * The lost High Noon: a scripted client-side cutscene drawn over the whole screen when the clash
 * is lost or the foe did not block. The Glasswright carries the player up, throws them, vanishes
 * and cuts through them from every side ({@link HighNoon#S_ARCS}), flares with the sun, dives
 * and cuts them down. Timings follow {@link HighNoon}'s {@code S_*} marks.
 *
 * <p>It also holds the drawing kit shared with {@link ReflectedScene}: cameras, the scene's
 * buffers, particle bits, bands and ribbons on the {@code high_noon_slash} sheet, sprites on the
 * {@link #LIGHT} and {@link #ART} sheets, clouds, the boss model and the player models, and a
 * chunky pixel {@link Grid} for screen-space lines.
 */
@Environment(EnvType.CLIENT)
public final class HighNoonScene {

    private HighNoonScene() {
    }

    // =========================================================================================
    //  Kit
    // =========================================================================================

    /** A camera: where it stands, what it looks at, its roll and field of view in degrees. */
    public record Cam(Vector3f eye, Vector3f target, float roll, float fov) {
    }

    /** One frame's drawing state: the view pose, the buffers, and the camera's position and screen axes. */
    public record Scene(class_4587 ps, class_4597.class_4598 buf, Vector3f eye, Vector3f right, Vector3f up) {
    }

    /** Glows, the sun's light and rings: 256x128. */
    public static final class_2960 LIGHT = Melrovex.id("textures/fx/high_noon_light.png");
    /** Painted pieces: clouds, the sun's disc, shards, feathers and dust: 256x128. */
    public static final class_2960 ART = Melrovex.id("textures/fx/high_noon_scene.png");
    /** Band sheet: a gold and a silver half, each a glow quarter above a solid quarter. */
    static final class_2960 SLASH = Melrovex.id("textures/fx/high_noon_slash.png");
    /** Blocks per repeat of the band texture. */
    static final float TILE = 8F;

    /** Scene time of the frame being drawn, in ticks. */
    public static float drawT;
    /** The ink frame being drawn: 0 the scene, 1 white paper with dark figures, 2 black. */
    public static int inkNow;
    /** Bands use the silver half of the sheet while set. */
    public static boolean silver;

    /** A particle bit of the scenes. Kinds: 0 light spark, 1 glass shard, 2 dust, 3 feather. */
    public static final class Bit {
        /**
         * last holds the position from the previous tick, so drawBits can interpolate with the
         * partial tick.
         */
        final Vector3f pos, vel, last = new Vector3f();
        final int kind, life;
        final float size;
        final float spin;
        int age;

        Bit(Vector3f pos, Vector3f vel, int kind, float size, int life) {
            this.pos = pos;
            this.vel = vel;
            this.kind = kind;
            this.size = size;
            // life is at least 1, so the age/life fraction never divides by zero and every bit
            // lives one tick or more.
            this.life = Math.max(1, life);
            this.last.set(pos);
            // The starting angle is random in [0, 2π) and gives each shard, dust puff or feather
            // its own turn.
            this.spin = RANDOM.method_43057() * 6.283F;
        }
    }

    /**
     * The list is shared by both scenes. It is filled by tick events, read by drawBits, and
     * cleared on start and stop.
     */
    public static final List<Bit> BITS = new ArrayList<>();

    /** Adds a particle bit. */
    public static void bit(Vector3f pos, Vector3f vel, int kind, float size, int life) {
        // At 2048 bits, further bits are dropped without notice.
        if (BITS.size() < 2048) BITS.add(new Bit(pos, vel, kind, size, life));
    }

    /** Moves every bit one tick and drops the spent ones. */
    public static void tickBits() {
        // Each bit stores its old position, moves by its velocity, then damps the velocity by
        // kind. Returning true removes the bit.
        BITS.removeIf(b -> {
            b.last.set(b.pos);
            b.pos.add(b.vel);
            switch (b.kind) {
                case 2 -> b.vel.mul(0.9F).add(0F, -0.004F, 0F); // dust hangs
                case 3 -> b.vel.mul(0.94F).add(0F, -0.006F, 0F); // feathers drift down
                case 1 -> b.vel.mul(0.93F).add(0F, -0.02F, 0F); // shards fall
                default -> b.vel.mul(0.88F);
            }
            // The pre-increment means a bit with life 12 moves 12 times and is removed on the
            // twelfth tick.
            return ++b.age >= b.life;
        });
    }

    /** Draws every bit as a sprite facing the camera. */
    public static void drawBits(Scene sc, float partial) {
        for (Bit b : BITS) {
            // u is the fraction of life used, including the partial tick.
            float u = (b.age + partial) / b.life;
            // A bit fades in linearly over the first 15% of its life and fades out over the rest.
            // With life 20, age 1.5 gives u = 0.075 and a = 0.5, and u = 0.575 also gives a = 0.5.
            float a = u < 0.15F ? u / 0.15F : 1F - (u - 0.15F) / 0.85F;
            if (a <= 0.01F) continue;
            Vector3f at = new Vector3f(b.last).lerp(b.pos, partial);
            switch (b.kind) {
                // Sparks glow pale blue-white while silver is set and warm gold otherwise.
                case 0 -> glow(sc, at, b.size * 2.5F, silver ? 0xE8F0FF : 0xFFE6A8, a);
                case 1 -> sprite(sc, ART, at, b.size * 2F, 16F, 64F, 16F, 16F, 256F, 128F,
                    0xFFFFFF, b.spin + drawT * 0.3F, false, a);
                case 2 -> sprite(sc, ART, at, b.size * 2F, 0F, 64F, 16F, 16F, 256F, 128F,
                    inkNow == 1 ? 0x120E18 : 0xE8E2D8, b.spin, false, a * 0.7F);
                default -> sprite(sc, ART, at, b.size * 2F, 32F, 64F, 16F, 16F, 256F, 128F,
                    0xFFFFFF, b.spin + class_3532.method_15374(drawT * 0.2F + b.spin) * 0.6F, false, a);
            }
        }
    }

    /** Smoothstep over 0..1, clamped. */
    public static float ease(float t) {
        float c = class_3532.method_15363(t, 0F, 1F);
        // ease(0.25) = 0.15625 and ease(0.5) = 0.5. Inputs outside 0..1 hold at the ends.
        return c * c * (3F - 2F * c);
    }

    /** A hit's recoil: 0 before it, jumps up, then settles back over a few ticks. */
    public static float spring(float t) {
        if (t <= 0F) return 0F;
        // The recoil rises linearly to full over 1.2 ticks while decaying as e^(−t/5). t = 1.2
        // gives about 0.79, and t = 10 gives 1 × e^−2 ≈ 0.135.
        return Math.min(1F, t / 1.2F) * (float) Math.exp(-t / 5F);
    }

    /** Width profile of a blade from root (0) to tip (1). */
    public static float taper(float s) {
        s = class_3532.method_15363(s, 0F, 1F);
        // The width grows from 0.7 to 1.0 over the first 15%, then falls as a square root to 0 at
        // the tip. s = 0.575 gives √0.5 ≈ 0.71.
        return s <= 0.15F ? 0.7F + 2F * s : (float) Math.sqrt(1F - (s - 0.15F) / 0.85F);
    }

    /** Channel-wise blend of two colours (ARGB or RGB). */
    public static int mix(int a, int b, float t) {
        t = class_3532.method_15363(t, 0F, 1F);
        int out = 0;
        // All four bytes are blended separately and each rounded result stays in 0..255, so no
        // channel carries into the next. mix(0x000000, 0xFFFFFF, 0.5) rounds 127.5 up to give
        // 0x808080.
        for (int shift = 0; shift < 32; shift += 8) {
            int ca = a >>> shift & 0xFF, cb = b >>> shift & 0xFF;
            out |= Math.round(ca + (cb - ca) * t) << shift;
        }
        return out;
    }

    /** The alpha byte of an opacity, in place. */
    public static int alpha(float a) {
        // a = 0.5 gives 127 << 24. The clamp keeps values over 1 or below 0 inside one byte.
        return class_3532.method_15340((int) (a * 255F), 0, 255) << 24;
    }

    /**
     * A calm scene holds one dark frame instead of flickering ink frames: when impact frames or
     * flashes are off, or the game hides lightning flashes.
     */
    public static boolean calm() {
        var cfg = MelrovexClientConfig.get();
        class_310 mc = class_310.method_1551();
        return !cfg.impactFrames || !cfg.impactFlash || mc.field_1690.method_41784().method_41753();
    }

    /** A white flash's strength as shown: none with flashes off, damped when lightning flashes are hidden. */
    public static float flashOf(float a) {
        if (!MelrovexClientConfig.get().impactFlash) return 0F;
        // When lightning flashes are hidden, the strength is capped at 0.25 and then scaled by
        // 0.6, so it peaks at 0.15.
        if (class_310.method_1551().field_1690.method_41784().method_41753()) return Math.min(a, 0.25F) * 0.6F;
        return a;
    }

    /** Screen position of a world point, or null behind the camera. */
    public static float[] screen(Matrix4f pv, Vector3f p, int w, int h) {
        Vector4f v = pv.transform(new Vector4f(p, 1F));
        // A w at or below 0.001 means the point is behind or at the camera, where the divide would
        // flip or blow up.
        if (v.w <= 0.001F) return null;
        float x = v.x / v.w, y = v.y / v.w;
        // The point goes from normalised −1..1 to pixels, with y flipped because GUI y grows
        // downward. (0, 0) maps to the screen centre.
        return new float[]{(x * 0.5F + 0.5F) * w, (1F - (y * 0.5F + 0.5F)) * h};
    }

    /** Plays a sound to the local player only. */
    public static void sound(class_3414 s, float pitch, float volume) {
        class_310.method_1551().method_1483().method_4873(class_1109.method_4757(s, pitch, volume));
    }

    /** Lighting for flat full-bright sprites, after a model has been drawn. */
    public static void spriteLight() {
        class_308.method_24211();
    }

    private static class_4588 vertex(Scene sc, class_4588 vc, Vector3f p, float u, float v, int rgb, float a) {
        // The position goes through the current pose matrix. The colour bytes come from rgb, the
        // alpha byte from a clamped to 0..255, with fixed light 0xF000F0 and an upward normal.
        return vc.method_22918(sc.ps().method_23760().method_23761(), p.x, p.y, p.z)
            .method_1336(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF, class_3532.method_15340((int) (a * 255F), 0, 255))
            .method_22913(u, v).method_22922(class_4608.field_21444).method_60803(0xF000F0)
            .method_22914(0F, 1F, 0F);
    }

    /** A double-sided quad a-b-c-d with the given uv corners (u0,v0 at a; u1,v1 at c). */
    private static void quad(Scene sc, class_4588 vc, Vector3f a, Vector3f b, Vector3f c, Vector3f d,
                             float u0, float v0, float u1, float v1, int rgb, float a0, float a1) {
        // The quad is written forward and then backward so it shows from both sides. a0 sets the
        // alpha at a and b, and a1 at c and d, so strength can fade along the quad.
        vertex(sc, vc, a, u0, v0, rgb, a0);
        vertex(sc, vc, b, u0, v1, rgb, a0);
        vertex(sc, vc, c, u1, v1, rgb, a1);
        vertex(sc, vc, d, u1, v0, rgb, a1);
        vertex(sc, vc, d, u1, v0, rgb, a1);
        vertex(sc, vc, c, u1, v1, rgb, a1);
        vertex(sc, vc, b, u0, v1, rgb, a0);
        vertex(sc, vc, a, u0, v0, rgb, a0);
    }

    /** The side vector of a camera-facing segment. */
    private static Vector3f side(Scene sc, Vector3f a, Vector3f b) {
        Vector3f along = new Vector3f(b).sub(a);
        Vector3f mid = new Vector3f(a).add(b).mul(0.5F);
        // The result is perpendicular both to the segment and to the line from its midpoint to the
        // eye, so a band built on it faces the camera.
        Vector3f s = along.cross(new Vector3f(sc.eye()).sub(mid), new Vector3f());
        // When the eye lies on the segment's line, the cross product vanishes, and the camera's
        // right vector is used instead.
        if (s.lengthSquared() < 1e-10F) s.set(sc.right());
        return s.normalize();
    }

    /**
     * A camera-facing band from a to b on the band sheet: a solid pass and an additive glow pass.
     * Widths w0/w1, texture position u0/u1 in blocks, strengths s0/s1 at each end.
     */
    public static void band(Scene sc, Vector3f a, Vector3f b, float w0, float w1, float u0, float u1,
                            float s0, float s1) {
        // Bands whose two end strengths sum to 0.01 or less are skipped.
        if (s0 + s1 <= 0.01F) return;
        Vector3f sd = side(sc, a, b);
        // The silver half of the sheet starts at v = 0.5.
        float half = silver ? 0.5F : 0F;
        for (int pass = 0; pass < 2; pass++) {
            boolean glow = pass == 1;
            // Pass 0 draws the solid body and pass 1 the glow, each through its own render type
            // bound to the sheet.
            class_4588 vc = sc.buf().getBuffer(glow ? class_1921.method_23026(SLASH) : class_1921.method_42600(SLASH));
            // The glow spreads half of each width to either side, the body 0.35, so the glow rims
            // the body.
            float k = glow ? 0.5F : 0.35F;
            // Rows are a quarter of the sheet each. Gold uses glow 0–0.25 and body 0.25–0.5, and
            // silver uses 0.5–0.75 and 0.75–1.
            float v0 = glow ? half : half + 0.25F, v1 = v0 + 0.25F;
            // fma moves each end by ±width × k along the side vector. Width 2 on the glow pass
            // gives corners ±1.0 from the end.
            Vector3f a0 = new Vector3f(a).fma(w0 * k, sd), a1 = new Vector3f(a).fma(-w0 * k, sd);
            Vector3f b0 = new Vector3f(b).fma(w1 * k, sd), b1 = new Vector3f(b).fma(-w1 * k, sd);
            float c0 = class_3532.method_15363(s0, 0F, 1F), c1 = class_3532.method_15363(s1, 0F, 1F);
            if (glow) {
                // Strength 0.5 becomes grey 127 on every channel.
                int g0 = (int) (255 * c0), g1 = (int) (255 * c1);
                // Additive: strength folds into brightness.
                vertex(sc, vc, a0, u0 / TILE, v0, g0 << 16 | g0 << 8 | g0, 1F);
                vertex(sc, vc, a1, u0 / TILE, v1, g0 << 16 | g0 << 8 | g0, 1F);
                vertex(sc, vc, b1, u1 / TILE, v1, g1 << 16 | g1 << 8 | g1, 1F);
                vertex(sc, vc, b0, u1 / TILE, v0, g1 << 16 | g1 << 8 | g1, 1F);
                vertex(sc, vc, b0, u1 / TILE, v0, g1 << 16 | g1 << 8 | g1, 1F);
                vertex(sc, vc, b1, u1 / TILE, v1, g1 << 16 | g1 << 8 | g1, 1F);
                vertex(sc, vc, a1, u0 / TILE, v1, g0 << 16 | g0 << 8 | g0, 1F);
                vertex(sc, vc, a0, u0 / TILE, v0, g0 << 16 | g0 << 8 | g0, 1F);
            } else {
                int ink = inkNow == 1 ? 0x120E18 : 0xFFFFFF;
                // On the solid pass the strengths become vertex alpha, and white ink frames draw
                // the body dark.
                quad(sc, vc, a0, a1, b1, b0, u0 / TILE, v0, u1 / TILE, v1, ink, c0, c1);
            }
        }
    }

    /** {@link #band} along a polyline with per-point widths, texture positions and strengths. */
    public static void bandStrip(Scene sc, Vector3f[] pts, float[] w, float[] u, float[] s) {
        // Each adjacent pair of points makes one band, so n points give n − 1 bands. w, u and s
        // need at least as many entries as pts.
        for (int i = 0; i + 1 < pts.length; i++) {
            band(sc, pts[i], pts[i + 1], w[i], w[i + 1], u[i], u[i + 1], s[i], s[i + 1]);
        }
    }

    /** A tinted additive band from a to b on the glow quarter of the sheet. */
    public static void ribbonQuad(Scene sc, Vector3f a, Vector3f b, float w0, float w1, float u0, float u1,
                                  int rgb, float s0, float s1) {
        if (s0 + s1 <= 0.01F) return;
        // On white ink frames the tint is replaced by dark ink and drawn through the solid type
        // with alpha, since a dark additive colour would add nothing.
        if (inkNow == 1) rgb = 0x120E18;
        Vector3f sd = side(sc, a, b);
        class_4588 vc = sc.buf().getBuffer(inkNow == 1 ? class_1921.method_42600(SLASH) : class_1921.method_23026(SLASH));
        float v0 = silver ? 0.5F : 0F, v1 = v0 + 0.25F;
        Vector3f a0 = new Vector3f(a).fma(w0 / 2F, sd), a1 = new Vector3f(a).fma(-w0 / 2F, sd);
        Vector3f b0 = new Vector3f(b).fma(w1 / 2F, sd), b1 = new Vector3f(b).fma(-w1 / 2F, sd);
        if (inkNow == 1) {
            quad(sc, vc, a0, a1, b1, b0, u0 / TILE, v0, u1 / TILE, v1, rgb, s0, s1);
        } else {
            // Otherwise the strength is folded into the colour and vertex alpha stays at 1.
            quad(sc, vc, a0, a1, b1, b0, u0 / TILE, v0, u1 / TILE, v1, scale(rgb, s0), 1F, 1F);
        }
    }

    /** A straight tinted ribbon of one width. */
    public static void ribbon(Scene sc, Vector3f a, Vector3f b, float width, int rgb, float alpha) {
        // The texture position runs from 0 to the ribbon's length, so the sheet repeats every TILE
        // blocks instead of stretching.
        ribbonQuad(sc, a, b, width, width, 0F, a.distance(b), rgb, alpha, alpha);
    }

    private static int scale(int rgb, float k) {
        k = class_3532.method_15363(k, 0F, 1F);
        // Each channel is multiplied separately and the alpha byte is dropped. 0xFFB848 at 0.5
        // gives 0x7F5C24.
        return (int) ((rgb >> 16 & 0xFF) * k) << 16 | (int) ((rgb >> 8 & 0xFF) * k) << 8 | (int) ((rgb & 0xFF) * k);
    }

    /** A soft glow facing the camera, from the glow cell of {@link #LIGHT}. */
    public static void glow(Scene sc, Vector3f at, float size, int rgb, float alpha) {
        // The glow cell is the 64×64 square at the top left of the 256×128 LIGHT sheet.
        sprite(sc, LIGHT, at, size, 0F, 0F, 64F, 64F, 256F, 128F, rgb, 0F, true, alpha);
    }

    /**
     * A square sprite facing the camera, {@code size} across, cut from a sheet of texW x texH pixels
     * at (u, v) with size (uw, vh), tinted, turned by {@code rot} radians; additive or solid.
     */
    public static void sprite(Scene sc, class_2960 tex, Vector3f at, float size, float u, float v, float uw, float vh,
                              float texW, float texH, int rgb, float rot, boolean additive, float alpha) {
        if (alpha <= 0.003F || size <= 0F) return;
        // c and s are the rotated half-extents, so the corner vectors turn with rot inside the
        // screen plane.
        float c = (float) Math.cos(rot) * size / 2F, s = (float) Math.sin(rot) * size / 2F;
        Vector3f r = new Vector3f(sc.right()).mul(c).add(new Vector3f(sc.up()).mul(s));
        Vector3f up = new Vector3f(sc.up()).mul(c).sub(new Vector3f(sc.right()).mul(s));
        // With rot = 0, p0 is the top left, p1 the bottom left, p2 the bottom right and p3 the top
        // right. This matches quad putting u0, v0 at its first corner.
        Vector3f p0 = new Vector3f(at).sub(r).add(up), p1 = new Vector3f(at).sub(r).sub(up);
        Vector3f p2 = new Vector3f(at).add(r).sub(up), p3 = new Vector3f(at).add(r).add(up);
        // Pixel rectangles become 0..1 texture coordinates. u = 16 on a 256-wide sheet is 0.0625.
        float u0 = u / texW, v0 = v / texH, u1 = (u + uw) / texW, v1 = (v + vh) / texH;
        // White ink frames turn off additive drawing so sprites still show dark on the paper.
        boolean add = additive && inkNow != 1;
        class_4588 vc = sc.buf().getBuffer(add ? class_1921.method_23026(tex) : class_1921.method_42600(tex));
        if (add) {
            quad(sc, vc, p0, p1, p2, p3, u0, v0, u1, v1, scale(rgb, alpha), 1F, 1F);
        } else {
            quad(sc, vc, p0, p1, p2, p3, u0, v0, u1, v1, inkNow == 1 ? 0x120E18 : rgb, alpha, alpha);
        }
    }

    /**
     * The cloud floor under the scene: cloud puffs lying flat below the stage, drifting slowly.
     * Puffs whose centre {@code skip} accepts are left out.
     */
    public static void drawClouds(Scene sc, int rgb, Predicate<Vector3f> skip) {
        // The seed is fixed, so the same 140 puffs come back every frame and only drift moves
        // them. The order of the random calls must stay as it is, because each puff depends on the
        // draws before it.
        Random r = new Random(0x5EA0F10L);
        class_4588 vc = sc.buf().getBuffer(class_1921.method_42600(ART));
        // The floor drifts 0.04 blocks per tick along x, which is 12 blocks after 300 ticks. Puffs
        // are never wrapped back.
        float drift = drawT * 0.04F;
        for (int i = 0; i < 140; i++) {
            // Puffs are spread over ±160 blocks around the origin in x and z.
            float x = (r.nextFloat() - 0.5F) * 320F + drift;
            float z = (r.nextFloat() - 0.5F) * 320F;
            float y = -9F - r.nextFloat() * 4F;
            float size = 14F + r.nextFloat() * 22F;
            // The cell picks one of three 64-pixel-wide clouds on the top half of the ART sheet.
            int cell = r.nextInt(3);
            Vector3f c = new Vector3f(x, y, z);
            // The skip test comes after all of this puff's random draws, so leaving it out does
            // not shift the puffs that follow.
            if (skip != null && skip.test(c)) continue;
            float h = size / 2F;
            float u0 = cell * 64F / 256F, u1 = (cell + 1) * 64F / 256F, v0 = 0F, v1 = 0.5F;
            quad(sc, vc, new Vector3f(x - h, y, z - h), new Vector3f(x - h, y, z + h),
                new Vector3f(x + h, y, z + h), new Vector3f(x + h, y, z - h), u0, v0, u1, v1, rgb, 0.95F, 0.95F);
        }
    }

    /**
     * The models are built on first use and kept in statics from then on.
     */
    private static class_591<class_742> wide, slim;
    private static class_970<class_742, class_591<class_742>, class_572<class_742>> wideArmour, slimArmour;

    public static class_591<class_742> wideModel(class_310 mc) {
        if (wide == null) {
            // The flag is false here and true in slimModel, which matches the layer each one is
            // built from.
            wide = new class_591<>(mc.method_31974().method_32072(class_5602.field_27577), false);
        }
        return wide;
    }

    public static class_591<class_742> slimModel(class_310 mc) {
        if (slim == null) {
            slim = new class_591<>(mc.method_31974().method_32072(class_5602.field_27581), true);
        }
        return slim;
    }

    /** The armour layer for the player's model (slim or wide), made once. */
    public static class_970<class_742, class_591<class_742>, class_572<class_742>> armour(class_310 mc, boolean thin) {
        // Each variant gets its layer built once, on the first call that asks for it.
        if (thin ? slimArmour == null : wideArmour == null) {
            class_591<class_742> body = thin ? slimModel(mc) : wideModel(mc);
            // A bare context whose two overrides return the matching body model and the player's
            // skin texture.
            class_3883<class_742, class_591<class_742>> parent = new class_3883<>() {
                @Override
                public class_591<class_742> method_4038() {
                    return body;
                }

                @Override
                public class_2960 method_3931(class_742 player) {
                    return player.method_52814().comp_1626();
                }
            };
            // The layer takes two models built from the layers matching the variant, plus a value
            // from the client.
            var layer = new class_970<>(parent,
                new class_572<class_742>(mc.method_31974().method_32072(thin ? class_5602.field_27582 : class_5602.field_27579)),
                new class_572<class_742>(mc.method_31974().method_32072(thin ? class_5602.field_27583 : class_5602.field_27580)),
                mc.method_1554());
            if (thin) slimArmour = layer;
            else wideArmour = layer;
        }
        return thin ? slimArmour : wideArmour;
    }

    // Where the last drawBoss put the boss, to carry the model-space blade and head into the scene.
    private static final Vector3f BOSS_AT = new Vector3f();
    /**
     * BOSS_AT and BOSS_TURN hold the last drawBoss placement, which bladeAt and headAt use to move
     * points into scene space.
     */
    private static final Quaternionf BOSS_TURN = new Quaternionf();
    private static final Vector3f BLADE_ROOT = new Vector3f(), BLADE_TIP = new Vector3f(), HEAD = new Vector3f();
    /**
     * Both flags are cleared on start and set once the renderer first reports the point. sunLight
     * does not draw until bladeSeen is set, and the head glow waits for headSeen.
     */
    private static boolean bladeSeen, headSeen;

    /**
     * Draws the real Glasswright model at {@code at}, turned by {@code turn}, flat dark on the white
     * ink frames; a positive {@code ghost} draws a translucent afterimage.
     */
    public static void drawBoss(Scene sc, Glasswright g, Vector3f at, Quaternionf turn, float partial, float ghost) {
        class_310 mc = class_310.method_1551();
        class_4587 ps = sc.ps();
        ps.method_22903();
        ps.method_46416(at.x, at.y, at.z);
        ps.method_22907(turn);
        // The placement is stored before rendering, because bladeAt and headAt are called from
        // inside the renderer during this draw.
        BOSS_AT.set(at);
        BOSS_TURN.set(turn);
        // Pin the body and head to face forward for this draw; restored below.
        float body = g.field_6283, bodyO = g.field_6220, head = g.field_6241, headO = g.field_6259;
        float yr = g.method_36454(), yrO = g.field_5982;
        g.field_6283 = g.field_6220 = g.field_6241 = g.field_6259 = 0F;
        g.method_36456(0F);
        g.field_5982 = 0F;
        // Pending geometry is flushed before the lighting and scene flags change, and again after
        // the model, so each batch draws under its own setup.
        sc.buf().method_22993();
        class_308.method_34742();
        // These flags are read by GlasswrightRenderer during this draw. The finally block resets
        // them even if rendering throws.
        GlasswrightRenderer.inScene = true;
        GlasswrightRenderer.sceneInk = inkNow == 1;
        GlasswrightRenderer.sceneGhost = ghost;
        try {
            class_897<? super Glasswright> renderer = mc.method_1561().method_3953(g);
            // Yaw is passed as 0 and the light is fixed at 0xF000F0. Placement comes from the
            // translation and rotation already on the pose.
            renderer.method_3936(g, 0F, partial, ps, sc.buf(), 0xF000F0);
            sc.buf().method_22993();
        } finally {
            GlasswrightRenderer.inScene = false;
            GlasswrightRenderer.sceneInk = false;
            GlasswrightRenderer.sceneGhost = 0F;
            g.field_6283 = body;
            g.field_6220 = bodyO;
            g.field_6241 = head;
            g.field_6259 = headO;
            g.method_36456(yr);
            g.field_5982 = yrO;
            ps.method_22909();
            // The sprite lighting is restored for the helpers that draw after the model.
            spriteLight();
        }
    }

    /** The blade's root and tip in the boss's model space, reported by its renderer while in a scene. */
    public static void bladeAt(Vector3f root, Vector3f tip) {
        // This applies the same turn and offset that drawBoss put on the pose. When several ghost
        // draws happen in one frame, the last one sets the stored points.
        BLADE_ROOT.set(root).rotate(BOSS_TURN).add(BOSS_AT);
        BLADE_TIP.set(tip).rotate(BOSS_TURN).add(BOSS_AT);
        bladeSeen = true;
    }

    /** The boss's head in its model space, reported by its renderer while in a scene. */
    public static void headAt(Vector3f head) {
        HEAD.set(head).rotate(BOSS_TURN).add(BOSS_AT);
        headSeen = true;
    }

    /** Chunky pixel drawing into the GUI, the pixel size scaled with the screen height. */
    public static final class Grid {
        private final class_332 g;
        private final int px;

        public Grid(class_332 g, int guiHeight) {
            this.g = g;
            // The pixel size is 1 at 240 GUI rows, 2 at 480, and 3 at 600, since round(2.5) is 3.
            // It is never below 1.
            this.px = Math.max(1, Math.round(guiHeight / 240F));
        }

        private void dot(float x, float y, int width, int argb) {
            // The dot's side is px × width, so width 3 at px 2 covers 6 GUI units.
            int s = px * Math.max(1, width);
            // The position snaps down to the px grid and then moves back by half the size in whole
            // pixels. x = 13.7 with px 2 and side 6 gives 12 − 2 = 10, so the dot covers 10 to 16.
            int gx = Math.floorDiv((int) Math.floor(x), px) * px - s / 2 / px * px;
            int gy = Math.floorDiv((int) Math.floor(y), px) * px - s / 2 / px * px;
            g.method_25294(gx, gy, gx + s, gy + s, argb);
        }

        /** A straight line of square pixels. */
        public void line(float x0, float y0, float x1, float y1, int width, int argb) {
            float len = (float) Math.hypot(x1 - x0, y1 - y0);
            // There is roughly one dot per pixel of length, with at least one step and at most
            // 4000.
            int n = Math.max(1, (int) Math.ceil(len / px));
            if (n > 4000) n = 4000;
            for (int i = 0; i <= n; i++) {
                float f = (float) i / n;
                dot(x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, width, argb);
            }
        }

        /** A ray out from (cx, cy) along {@code angle}: starting {@code r0} out, {@code len} long, thinning to its end. */
        public void ray(float cx, float cy, double angle, float r0, float len, int width, int argb) {
            float dx = (float) Math.cos(angle), dy = (float) Math.sin(angle);
            int steps = Math.max(1, width);
            for (int k = 0; k < steps; k++) {
                // The ray is cut into width pieces, each one pixel thinner than the last. Width 3
                // over length 30 gives pieces 10 long at widths 3, 2 and 1.
                float a = r0 + len * k / steps, b = r0 + len * (k + 1) / steps;
                line(cx + dx * a, cy + dy * a, cx + dx * b, cy + dy * b, width - k, argb);
            }
        }

        /** A circle of square pixels. */
        public void ring(float cx, float cy, float r, int width, int argb) {
            if (r <= 0F) return;
            // Dots are spaced about one pixel apart around the circumference, with between 12 and
            // 4000 of them.
            int n = Math.max(12, Math.min(4000, (int) Math.ceil(2 * Math.PI * r / px)));
            for (int i = 0; i < n; i++) {
                double a = Math.PI * 2 * i / n;
                dot(cx + (float) Math.cos(a) * r, cy + (float) Math.sin(a) * r, width, argb);
            }
        }
    }

    // =========================================================================================
    //  Stage
    // =========================================================================================

    static final Vector3f SUN = new Vector3f(0.18F, 0.9F, 0.38F).normalize();
    /** Where the player is thrown to, and hangs while cut. */
    static final Vector3f ABOVE = new Vector3f(0F, 16F, 0F);
    /** Where the boss holds before he vanishes. */
    static final Vector3f PERCH = new Vector3f(0F, 5F, 3F);
    /** Where he charges above the player. */
    static final Vector3f HIGH = new Vector3f(0F, 27F, 4F);
    /** The floor of the stage. */
    static final float FLOOR = -7F;
    static final Vector3f UP = new Vector3f(0F, 1F, 0F);

    // =========================================================================================
    //  State
    // =========================================================================================

    private static int boss = -1;
    /**
     * −1 means no scene is running, which is what playing() and tick test.
     */
    private static long started = -1;
    /**
     * The last scene tick whose events have fired. It starts at −1 so tick 0 fires on the first
     * client tick.
     */
    private static int done = -1;
    /**
     * Each effect keeps its previous-tick value (the O fields) so render can interpolate it with
     * the partial tick.
     */
    private static float shake, shakeO, flash, flashO, kick, kickO;
    private static final class_5819 RANDOM = class_5819.method_43047();

    public static void init() {
        // The listener is registered once and returns at once while no scene is running.
        ClientTickEvents.END_CLIENT_TICK.register(HighNoonScene::tick);
    }

    /** Starts the lost High Noon against the local player. */
    public static void start(int bossId) {
        class_310 mc = class_310.method_1551();
        // With no world or player loaded, start does nothing.
        if (mc.field_1687 == null || mc.field_1724 == null) return;
        boss = bossId;
        started = mc.field_1687.method_8510();
        done = -1;
        // Reset so effects from an earlier scene do not carry into this one.
        shake = shakeO = flash = flashO = kick = kickO = 0F;
        BITS.clear();
        bladeSeen = headSeen = false;
    }

    public static boolean playing() {
        return started >= 0;
    }

    private static void stop() {
        started = -1;
        boss = -1;
        BITS.clear();
    }

    // =========================================================================================
    //  Motion
    // =========================================================================================

    /** Direction of arc i through the player, in the plane facing the orbiting camera. */
    static Vector3f arcWay(int i) {
        // A step of 137.5° spreads the successive arcs apart: i = 0 gives 20°, i = 1 gives 157.5°
        // and i = 2 gives 295°. The z tilt stays within 0.3 before normalising.
        double a = Math.toRadians(i * 137.5 + 20);
        return new Vector3f((float) Math.cos(a), (float) Math.sin(a), (float) Math.sin(a * 0.7) * 0.3F).normalize();
    }

    static Vector3f bossAt(float t) {
        if (t < HighNoon.S_THROW) {
            float u = ease(t / HighNoon.S_THROW);
            // The boss rises from 22 blocks below to PERCH, eased in and out until S_THROW.
            return new Vector3f(0F, -22F, 4F).lerp(PERCH, u);
        }
        if (t < HighNoon.S_GONE) {
            return new Vector3f(PERCH).add(0F, class_3532.method_15374(t * 0.2F) * 0.2F, 0F);
        }
        if (t < HighNoon.S_CHARGE) {
            // From S_GONE on he sits at HIGH. gone(t) hides him until S_FLARE, so the jump from
            // PERCH is not seen.
            return new Vector3f(HIGH);
        }
        if (t < HighNoon.S_CUT) {
            return new Vector3f(HIGH).add(0F, class_3532.method_15374(t * 0.3F) * 0.15F, 0F);
        }
        if (t < HighNoon.S_CUT_HIT) {
            // The dive: slow at first, then straight through the player.
            float u = (t - HighNoon.S_CUT) / (HighNoon.S_CUT_HIT - HighNoon.S_CUT);
            // u² starts slowly. Halfway through the dive in time he has covered only a quarter of
            // the distance.
            return new Vector3f(HIGH).lerp(new Vector3f(ABOVE).add(0F, -3F, -2F), u * u);
        }
        // ease clamps at 1, so after S_LAND he stays at (0, FLOOR, −4).
        float u = ease((t - HighNoon.S_CUT_HIT) / (HighNoon.S_LAND - HighNoon.S_CUT_HIT));
        return new Vector3f(ABOVE).add(0F, -3F, -2F).lerp(new Vector3f(0F, FLOOR, -4F), u);
    }

    static Quaternionf bossTurn(float t) {
        float pitch = 0F;
        // Pitch eases up to 60° over the 10 ticks after S_CUT, then back to 0 over the 8 ticks
        // after S_LAND.
        if (t >= HighNoon.S_CUT && t < HighNoon.S_LAND) pitch = 60F * ease((t - HighNoon.S_CUT) / 10F);
        else if (t >= HighNoon.S_LAND) pitch = 60F * (1F - ease((t - HighNoon.S_LAND) / 8F));
        // Yaw sways ±8° around 180°, a full cycle about every 126 ticks.
        float yaw = 180F + class_3532.method_15374(t * 0.05F) * 8F;
        return new Quaternionf().rotationY((float) Math.toRadians(yaw)).rotateX((float) Math.toRadians(pitch));
    }

    /** Whether the boss is away (cutting through the arcs unseen). */
    static boolean gone(float t) {
        return t >= HighNoon.S_GONE && t < HighNoon.S_FLARE;
    }

    static Vector3f playerAt(float t) {
        if (t < HighNoon.S_THROW) {
            // Carried on the blade.
            return bossAt(t).add(0F, 2.2F, -1.6F);
        }
        if (t < HighNoon.S_READY) {
            float u = ease((t - HighNoon.S_THROW) / (HighNoon.S_READY - HighNoon.S_THROW));
            // The throw starts from the carried position at S_THROW, so the player does not jump
            // at the handover.
            Vector3f from = bossAt(HighNoon.S_THROW).add(0F, 2.2F, -1.6F);
            // 4u(1 − u) adds up to 1 block at mid-throw on top of the straight path to ABOVE.
            return from.lerp(ABOVE, u).add(0F, 4F * u * (1F - u), 0F);
        }
        if (t < HighNoon.S_CUT_HIT) {
            Vector3f p = new Vector3f(ABOVE).add(0F, class_3532.method_15374(t * 0.18F) * 0.15F, 0F);
            // Jolted by each arc.
            for (int i = 0; i < HighNoon.S_ARCS.length; i++) {
                // Every arc whose tick has passed adds its own spring, since spring is 0 before
                // its arc.
                float r = spring(t - HighNoon.S_ARCS[i]);
                if (r > 0.01F) p.add(arcWay(i).mul(r * 0.6F));
            }
            return p;
        }
        // Cut down: thrown toward the floor, then lying there.
        float u = class_3532.method_15363((t - HighNoon.S_CUT_HIT) / (HighNoon.S_FALL - HighNoon.S_CUT_HIT), 0F, 1F);
        // The fall follows u², and the clamp holds the player at FLOOR + 0.3 once S_FALL is
        // reached.
        return new Vector3f(ABOVE).lerp(new Vector3f(0F, FLOOR + 0.3F, -6F), u * u);
    }

    static int shot(float t) {
        // The marks are checked in order, so the first one that t is below decides the shot.
        if (t < HighNoon.S_THROW) return 0;
        if (t < HighNoon.S_GONE) return 1;
        if (t < HighNoon.S_FLARE) return 2;
        if (t < HighNoon.S_TITLE) return 3;
        if (t < HighNoon.S_CUT) return 4;
        if (t < HighNoon.S_LAND) return 5;
        return 6;
    }

    static Cam cam(float t) {
        switch (shot(t)) {
            case 0 -> {
                Vector3f b = bossAt(t);
                // The camera target follows the boss but never looks below y = −6 while he rises
                // from −22.
                return new Cam(new Vector3f(-14F, -4F, -13F), new Vector3f(0F, Math.max(-6F, b.y), 1F), -3F, 60F);
            }
            case 1 -> {
                Vector3f p = playerAt(t);
                // Before S_READY, ease clamps to 0 and the camera aims 30% of the way from the
                // player to the perch. Over the next 10 ticks this moves to 80%.
                float u = ease((t - HighNoon.S_READY) / 10F);
                Vector3f at = new Vector3f(p).lerp(new Vector3f(PERCH).add(0F, 1.5F, 0F), 0.3F + 0.5F * u);
                return new Cam(new Vector3f(11F, 9F, -15F), at, 3F, 58F);
            }
            case 2 -> {
                // A slow orbit around the hanging player, rolling with each cut.
                float u = ease((t - HighNoon.S_GONE) / (HighNoon.S_FLARE - HighNoon.S_GONE));
                // Over the gone stretch the orbit swings from −30° to 40° around the player.
                double a = Math.toRadians(-30F + 70F * u);
                float roll = 0F;
                for (int i = 0; i < HighNoon.S_ARCS.length; i++) {
                    // Arcs alternate the roll direction, at 3° per unit of spring.
                    roll += (i % 2 == 0 ? 1 : -1) * 3F * spring(t - HighNoon.S_ARCS[i]);
                }
                // The orbit radius closes from 14 to 9 and the field of view narrows from 60° to
                // 52°.
                float r = 14F - 5F * u;
                return new Cam(new Vector3f(ABOVE).add((float) Math.sin(a) * r, 1.5F, -(float) Math.cos(a) * r),
                    new Vector3f(ABOVE).add(0F, 0.6F, 0F), roll, 60F - 8F * u);
            }
            case 3 -> {
                // Low on the player, looking up at the boss and the sun.
                return new Cam(new Vector3f(ABOVE).add(3F, -3F, -9F), new Vector3f(HIGH).lerp(ABOVE, 0.25F), -4F, 66F);
            }
            case 4 -> {
                float u = ease((t - HighNoon.S_TITLE) / 22F);
                // Over 22 ticks the camera climbs 2 blocks lower and moves 4 blocks closer while
                // keeping the same target.
                return new Cam(new Vector3f(0F, 14F - 2F * u, -32F + 4F * u), new Vector3f(0F, 19F, 1F), 0F, 56F);
            }
            case 5 -> {
                float u = ease((t - HighNoon.S_CUT) / (HighNoon.S_LAND - HighNoon.S_CUT));
                return new Cam(new Vector3f(-17F + 2F * u, 13F - 2F * u, -3F), new Vector3f(0F, 15F - 4F * u, 0F), -2F, 60F);
            }
            default -> {
                float u = ease((t - HighNoon.S_LAND) / 14F);
                // The target follows 2 blocks below the falling player but never below FLOOR.
                return new Cam(new Vector3f(-20F, -3F + u, -17F), new Vector3f(0F, Math.max(FLOOR, playerAt(t).y - 2F), -3F),
                    -4F, 58F);
            }
        }
    }

    // =========================================================================================
    //  World
    // =========================================================================================

    private static void tick(class_310 mc) {
        if (started < 0) return;
        // Losing the world or the player, or the player dying, ends the scene.
        if (mc.field_1687 == null || mc.field_1724 == null || !mc.field_1724.method_5805()) {
            stop();
            return;
        }
        mc.field_1690.field_1842 = false;
        // k is the number of whole ticks since start, measured from world time.
        int k = (int) (mc.field_1687.method_8510() - started);
        if (k >= HighNoon.S_LENGTH) {
            stop();
            return;
        }
        shakeO = shake;
        flashO = flash;
        kickO = kick;
        // For 14 ticks after the hit, shake decays by 0.86 per tick instead of 0.74. This takes
        // the hit's 14 down to about 1.7 by the end of that window.
        shake *= k >= HighNoon.S_CUT_HIT && k < HighNoon.S_CUT_HIT + 14 ? 0.86F : 0.74F;
        kick *= 0.72F;
        flash *= 0.62F;
        // Every tick from done + 1 up to k fires once, so ticks skipped between client ticks still
        // get their events.
        for (int t = done + 1; t <= k; t++) {
            event(mc, t);
        }
        // Taking the max means world time going backwards cannot fire events a second time.
        done = Math.max(done, k);
        tickBits();
    }

    private static void play(class_310 mc, String anim) {
        // The boss animates only when its entity is loaded on this client as a Glasswright.
        if (mc.field_1687.method_8469(boss) instanceof Glasswright g) {
            g.triggerAnim("action", anim);
        }
    }

    private static float rnd() {
        // The result lies in [−0.5, 0.5).
        return RANDOM.method_43057() - 0.5F;
    }

    /** Fires the one-shot effects scheduled for tick t. */
    private static void event(class_310 mc, int t) {
        // Events match exact ticks, and the loop in tick visits each tick once, so every event
        // fires once.
        if (t == 0) {
            play(mc, "noon_carry");
            flash = 0.6F;
            sound(class_3417.field_14703, 0.8F, 0.8F);
            sound(class_3417.field_14572, 1.0F, 0.6F);
        }
        if (t == 10) {
            Vector3f at = bossAt(t);
            // 24 dust puffs rise from the floor within ±3 blocks of the boss.
            for (int n = 0; n < 24; n++) {
                bit(new Vector3f(at.x + rnd() * 6F, FLOOR, at.z + rnd() * 6F),
                    new Vector3f(rnd() * 0.4F, 0.2F + RANDOM.method_43057() * 0.3F, rnd() * 0.4F), 2, 1.2F, 20);
            }
            sound(class_3417.field_14572, 1.4F, 0.5F);
        }
        if (t == HighNoon.S_THROW) {
            play(mc, "noon_throw");
            shake = 4F;
            kick = 0.4F;
            sound(class_3417.field_14706, 0.8F, 1.0F);
            sound(class_3417.field_14956, 1.2F, 0.7F);
        }
        if (t == HighNoon.S_READY) {
            play(mc, "noon_ready");
            sound(class_3417.field_43154, 0.8F, 0.8F);
            sound(ModSounds.WALTZ_CHORD, 0.8F, 0.8F);
        }
        if (t == HighNoon.S_GONE) {
            // He breaks into light and is gone.
            Vector3f b = bossAt(t - 1);
            for (int n = 0; n < 30; n++) {
                bit(new Vector3f(b).add(rnd(), rnd() * 3F + 1.5F, rnd()),
                    new Vector3f(rnd(), rnd(), rnd()).normalize().mul(0.15F + RANDOM.method_43057() * 0.25F),
                    n % 3 == 0 ? 1 : 0, 0.18F, 12 + RANDOM.method_43048(10));
            }
            flash = 0.4F;
            sound(class_3417.field_14879, 1.4F, 0.9F);
            sound(class_3417.field_26980, 1.2F, 1.0F);
        }
        for (int i = 0; i < HighNoon.S_ARCS.length; i++) {
            if (t == HighNoon.S_ARCS[i]) {
                play(mc, "noon_slash");
                Vector3f p = playerAt(t).add(0F, 0.9F, 0F);
                Vector3f way = arcWay(i);
                // Eight bits per arc fly mostly along the arc's direction, alternating between
                // sparks and shards.
                for (int n = 0; n < 8; n++) {
                    bit(new Vector3f(p).add(rnd(), rnd(), rnd()),
                        new Vector3f(way).mul(0.2F + RANDOM.method_43057() * 0.25F).add(rnd() * 0.2F, rnd() * 0.2F, rnd() * 0.2F),
                        n % 2, 0.15F, 10 + RANDOM.method_43048(8));
                }
                boolean last = i == HighNoon.S_ARCS.length - 1;
                // max keeps a stronger shake that is still running. The last arc hits harder than
                // the rest.
                shake = Math.max(shake, last ? 5F : 2F);
                flash = Math.max(flash, last ? 0.35F : 0.12F);
                kick = Math.max(kick, last ? 0.5F : 0.2F);
                // The pitch rises with each arc, 1.0, 1.05, 1.1 and so on.
                sound(class_3417.field_15016, 1.0F + i * 0.05F, 0.7F);
                sound(class_3417.field_26982, 1.1F + i * 0.06F, 0.8F);
            }
        }
        if (t == HighNoon.S_FLARE) {
            flash = Math.max(flash, 0.5F);
            sound(class_3417.field_19167, 1.0F, 1.0F);
            sound(ModSounds.BELLSTONE_RING, 0.8F, 1.0F);
        }
        if (t == HighNoon.S_CHARGE) {
            sound(ModSounds.PILGRIM_SING_LOW, 1.0F, 1.0F);
            sound(class_3417.field_14703, 0.8F, 1.0F);
        }
        // A sound plays every 5 ticks between the charge and the title, its pitch climbing 0.03
        // per tick. Ten ticks after S_CHARGE the pitch is 0.9.
        if (t > HighNoon.S_CHARGE && t < HighNoon.S_TITLE && t % 5 == 0) {
            sound(class_3417.field_43154, 0.6F + (t - HighNoon.S_CHARGE) * 0.03F, 0.6F);
        }
        if (t == HighNoon.S_TITLE) {
            sound(ModSounds.PILGRIM_SING_HIGH, 0.9F, 1.0F);
            sound(ModSounds.WALTZ_CHORD, 0.7F, 1.0F);
        }
        if (t == HighNoon.S_CUT) {
            play(mc, "noon_cut");
            sound(class_3417.field_14891, 0.7F, 1.0F);
            sound(class_3417.field_14706, 0.6F, 1.0F);
        }
        if (t == HighNoon.S_SWING) {
            sound(class_3417.field_14956, 0.9F, 1.0F);
            sound(class_3417.field_26980, 1.6F, 0.9F);
        }
        if (t == HighNoon.S_CUT_HIT) {
            Vector3f p = playerAt(t).add(0F, 0.9F, 0F);
            for (int n = 0; n < 40; n++) {
                // Adding 0.2 to y before normalising biases the burst upward.
                Vector3f v = new Vector3f(rnd(), rnd() + 0.2F, rnd()).normalize().mul(0.2F + RANDOM.method_43057() * 0.45F);
                bit(new Vector3f(p), v, n % 3 == 0 ? 1 : 0, 0.2F, 14 + RANDOM.method_43048(10));
            }
            flash = 1F;
            shake = 14F;
            kick = 1F;
            sound(class_3417.field_14865, 0.7F, 1.0F);
            sound(class_3417.field_38830, 0.7F, 1.0F);
            sound(class_3417.field_15152.comp_349(), 0.6F, 1.0F);
            sound(class_3417.field_19344, 0.7F, 1.0F);
        }
        if (t == HighNoon.S_LAND) {
            play(mc, "noon_dive");
            shake = Math.max(shake, 8F);
            sound(class_3417.field_15152.comp_349(), 0.5F, 0.8F);
            for (int n = 0; n < 40; n++) {
                double a = RANDOM.method_43058() * Math.PI * 2;
                Vector3f v = new Vector3f((float) Math.cos(a), 0.15F + RANDOM.method_43057() * 0.2F, (float) Math.sin(a))
                    .mul(0.5F + RANDOM.method_43057() * 0.5F);
                // Dust spreads outward in a ring around (0, FLOOR, −4), where he lands.
                bit(new Vector3f(v.x * 4F, FLOOR, v.z * 4F - 4F), v, 2, 1.4F, 22);
            }
        }
        if (t == HighNoon.S_FALL) {
            shake = Math.max(shake, 3F);
            sound(class_3417.field_14572, 0.6F, 1.0F);
        }
    }

    // =========================================================================================
    //  Screen
    // =========================================================================================

    public static void render(class_332 g, class_9779 delta) {
        class_310 mc = class_310.method_1551();
        if (started < 0 || mc.field_1687 == null || mc.field_1724 == null) return;

        float partial = delta.method_60637(false);
        // t is the fractional scene time in ticks that every pure motion function is fed.
        float t = mc.field_1687.method_8510() - started + partial;
        int gw = g.method_51421(), gh = g.method_51443();
        g.method_51452();

        drawT = t;
        Cam c = cam(t);
        // Shake is interpolated and scaled by 0.03, so the hit's 14 moves the eye by up to 0.42
        // blocks.
        float sh = class_3532.method_16439(partial, shakeO, shake) * 0.03F;
        float kk = class_3532.method_16439(partial, kickO, kick);
        // Two fast, unrelated sines jitter x and y. kick lowers the eye by up to 0.9 blocks.
        Vector3f eye = new Vector3f(c.eye())
            .add(class_3532.method_15374(t * 13.1F) * sh, class_3532.method_15362(t * 17.3F) * sh - kk * 0.9F, 0F);

        // punch narrows the field of view by up to 35% right at the hit, which turns 60° into 39°.
        float punch = punch(t);
        Matrix4f proj = new Matrix4f().perspective(
            (float) Math.toRadians(c.fov() * (1F - 0.35F * punch)), (float) gw / gh, 0.05F, 900F);
        Matrix4f view = new Matrix4f()
            .rotateZ((float) Math.toRadians(c.roll()))
            .lookAt(eye, c.target(), new Vector3f(0F, 1F, 0F));
        Matrix4f pv = new Matrix4f(proj).mul(view);

        // A point 800 blocks ahead at eye height is projected to find the horizon row on screen.
        Vector3f ahead = new Vector3f(c.target()).sub(eye);
        ahead.y = 0F;
        // When looking straight up or down there is no level direction, so +z is used instead.
        if (ahead.lengthSquared() < 1e-6F) ahead.set(0F, 0F, 1F);
        ahead.normalize().mul(800F).add(eye);
        ahead.y = eye.y;
        float[] hz = screen(pv, ahead, gw, gh);
        // With the horizon behind the camera it sits mid-screen. Otherwise it is clamped between
        // −gh and 2gh so the gradient bounds stay sane.
        int horizon = hz == null ? gh / 2 : class_3532.method_15340((int) hz[1], -gh, 2 * gh);

        float dim = dim(t);
        int ink = ink(t);
        // inkNow is set before any drawing, because the helpers read it.
        inkNow = ink;
        if (ink == 1) {
            g.method_25294(0, 0, gw, gh, ReflectedScene.PAPER);
        } else if (ink == 2) {
            g.method_25294(0, 0, gw, gh, 0xFF04060C);
        } else {
            // Noon: a hard bright sky that darkens while he is away.
            int sky = mix(0xFF3A6CC4, 0xFF1A1020, dim);
            int hzc = mix(0xFFF4EEDC, 0xFF6A4A3A, dim);
            int sea = mix(0xFFF6F2EA, 0xFF5A4A50, dim);
            int bot = mix(0xFFE2DCD0, 0xFF3A3040, dim);
            // Sky fills down to the horizon and sea below it. When the horizon is at or below the
            // bottom edge, the sea is skipped.
            g.method_25296(0, Math.min(0, horizon - 1), gw, Math.max(1, horizon), sky, hzc);
            if (horizon < gh) g.method_25296(0, Math.max(0, horizon), gw, gh, sea, bot);
        }
        g.method_51452();

        // The scene's own projection and an identity model-view replace the GUI's. The finally
        // block puts them back.
        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(proj, class_8251.field_43360);
        Matrix4fStack mv = RenderSystem.getModelViewStack();
        mv.pushMatrix();
        mv.identity();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.clear(256, class_310.field_1703);
        class_758.method_23792();

        class_4597.class_4598 buf = g.method_51450();
        class_4587 ps = new class_4587();
        // The pose starts as the view matrix, so helpers give world-space points straight to the
        // vertex calls.
        ps.method_23760().method_23761().set(view);
        ps.method_23760().method_23762().set(new Matrix3f(view));
        // The view matrix's first two rows are the camera's right and up axes in world space.
        // sprite uses them to face the camera.
        Vector3f right = new Vector3f(view.m00(), view.m10(), view.m20());
        Vector3f up = new Vector3f(view.m01(), view.m11(), view.m21());
        try {
            Scene sc = new Scene(ps, buf, eye, right, up);
            drawScene(sc, mc, t, partial);
            buf.method_22993();
        } finally {
            // silver is cleared even if drawing throws, so later frames start on the gold half.
            silver = false;
            mv.popMatrix();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.restoreProjectionMatrix();
            class_308.method_24211();
        }

        if (t >= HighNoon.S_TITLE && t < HighNoon.S_CUT) title(g, mc, t, gw, gh);
        if (ink != 0) impactOverlay(g, pv, t, gw, gh);
        // Reset so nothing drawn after the scene comes out inked.
        inkNow = 0;

        float fl = flashOf(class_3532.method_16439(partial, flashO, flash));
        if (fl > 0.01F) g.method_25294(0, 0, gw, gh, alpha(fl) | 0x00FFF6E0);
        // Whiteout ramps from S_WHITE to two ticks before S_LENGTH, so the screen is fully white
        // before stop.
        float white = class_3532.method_15363((t - HighNoon.S_WHITE) / (HighNoon.S_LENGTH - HighNoon.S_WHITE - 2), 0F, 1F);
        if (white > 0F) g.method_25294(0, 0, gw, gh, alpha(white) | 0x00FFFDF6);

        // The letterbox bars are always gh/11 tall and grow by up to gh/9 around the hit. At 360
        // rows that is 32 plus up to 40.
        int bar = gh / 11 + (int) (gh / 9F * squeeze(t));
        g.method_25294(0, 0, gw, bar, 0xFF000000);
        g.method_25294(0, gh - bar, gw, gh, 0xFF000000);
        g.method_51452();
    }

    /** How dark the sky is while he cuts unseen. */
    static float dim(float t) {
        // The sky darkens to 0.75 over 6 ticks after S_GONE and clears over 6 ticks after S_FLARE.
        return 0.75F * ease((t - HighNoon.S_GONE) / 6F) * (1F - ease((t - HighNoon.S_FLARE) / 6F));
    }

    /** Ink frames around the hit: 0 the scene, 1 white, 2 black; a calm scene holds black. */
    static int ink(float t) {
        float since = t - HighNoon.S_CUT_HIT;
        if (since < -0.3F || since >= 4F) return 0;
        if (calm()) return 2;
        // From 0.3 ticks before the hit: white until 1, black to 1.9, white to 2.6, black to 3.2,
        // white to 3.7, then black until 4.
        return since < 1F ? 1 : since < 1.9F ? 2 : since < 2.6F ? 1 : since < 3.2F ? 2 : since < 3.7F ? 1 : 2;
    }

    static float punch(float t) {
        float u = (t - HighNoon.S_CUT_HIT) / 8F;
        // The zoom falls from 1 at the hit to 0 eight ticks later, as (1 − u)².
        return u < 0 || u > 1 ? 0 : (1F - u) * (1F - u);
    }

    static float squeeze(float t) {
        float u = (t - HighNoon.S_CUT_HIT) / 14F;
        if (u < 0 || u > 1) return 0;
        // The bars slam in over the first 1.4 ticks and ease back out over the remaining 12.6.
        return u < 0.1F ? u / 0.1F : 1F - ease((u - 0.1F) / 0.9F);
    }

    private static void drawScene(Scene sc, class_310 mc, float t, float partial) {
        spriteLight();
        float dim = dim(t);
        // Sky pieces, clouds, the shockwave, the sunlight and the ghost glimpses appear only on
        // normal frames. Ink frames keep just the figures and effects.
        boolean world = inkNow == 0;
        // The flare eases in after S_FLARE and fades out over the 8 ticks after the hit.
        float flare = ease((t - HighNoon.S_FLARE) / 6F) * (1F - ease((t - HighNoon.S_CUT_HIT) / 8F));

        if (world) {
            // The sun sits 520 blocks from the eye along SUN, so it keeps the same screen
            // direction however the camera moves.
            Vector3f sun = new Vector3f(SUN).mul(520F).add(sc.eye());
            sprite(sc, LIGHT, sun, 150F + 220F * flare, 64F, 0F, 64F, 64F, 256F, 128F, 0xFFFFFF, 0F, true,
                1F - 0.7F * dim);
            sprite(sc, ART, sun, 46F, 192F, 0F, 64F, 64F, 256F, 128F, mix(0xFFFFFF, 0x8A7060, dim), 0F, false, 1F);
            // Flushing here draws the sun and clouds before the figures that go over them.
            sc.buf().method_22993();
            drawClouds(sc, mix(0xFFFFFF, 0x6A5660, dim), null);
            sc.buf().method_22993();
            shockwave(sc, t);
        }

        Glasswright e = mc.field_1687.method_8469(boss) instanceof Glasswright gw ? gw : null;
        if (e != null) {
            if (!gone(t)) {
                drawBoss(sc, e, bossAt(t), bossTurn(t), partial, 0F);
            } else {
                // Glimpses of him at the end of each arc.
                for (int i = 0; i < HighNoon.S_ARCS.length; i++) {
                    float since = t - HighNoon.S_ARCS[i];
                    // Each glimpse lasts 3 ticks after its arc.
                    if (since < 0F || since >= 3F) continue;
                    Vector3f at = playerAt(t).add(arcWay(i).mul(5F)).add(0F, -1.5F, 0F);
                    // He stands 5 blocks out along the arc's direction and turns to face back
                    // along it, toward the player. The ghost strength fades from 0.6 to 0.
                    Quaternionf turn = new Quaternionf().rotationY((float) Math.atan2(-arcWay(i).x, -arcWay(i).z));
                    if (world) drawBoss(sc, e, at, turn, partial, 0.6F * (1F - since / 3F));
                }
            }
        }

        drawPlayer(sc, mc, t, partial);

        spriteLight();
        drawArcs(sc, t);
        if (world) sunLight(sc, t, flare);
        drawCut(sc, t);
        drawBits(sc, partial);
        sc.buf().method_22993();
    }

    /** The cuts through the hanging player: gold crescents sweeping across, then fading. */
    private static void drawArcs(Scene sc, float t) {
        silver = false;
        for (int i = 0; i < HighNoon.S_ARCS.length; i++) {
            // Each crescent starts one tick before its arc and lasts 7 ticks.
            float since = t - (HighNoon.S_ARCS[i] - 1);
            if (since < 0F || since >= 7F) continue;
            // The crescent is anchored where the player was at the arc's own tick, so it does not
            // follow the jolt that comes after.
            Vector3f p = playerAt(HighNoon.S_ARCS[i]).add(0F, 0.9F, 0F);
            Vector3f way = arcWay(i);
            // bow is perpendicular to the arc and to the view, so the crescent bulges 1.6 blocks
            // within the screen plane.
            Vector3f bow = new Vector3f(way).cross(new Vector3f(sc.eye()).sub(p)).normalize().mul(1.6F);
            // The leading edge sweeps the whole arc in 1.2 ticks, and then the strength fades over
            // the next 5.8.
            float head = Math.min(1F, since / 1.2F);
            float fade = 1F - class_3532.method_15363((since - 1.2F) / 5.8F, 0F, 1F);
            int n = 10;
            Vector3f[] pts = new Vector3f[n + 1];
            float[] w = new float[n + 1], u = new float[n + 1], s = new float[n + 1];
            for (int k = 0; k <= n; k++) {
                float f = (float) k / n * head;
                float x = f * 2F - 1F;
                // x runs from −1 to 1 across 14 blocks, and 1 − x² bows the middle out by the full
                // bulge.
                pts[k] = new Vector3f(p).add(new Vector3f(way).mul(x * 7F)).add(new Vector3f(bow).mul(1F - x * x));
                // Width follows sin(πf), thickest mid-arc, with 0.05 as the floor.
                w[k] = 1.1F * (float) Math.sin(Math.PI * f) + 0.05F;
                // The texture scrolls 0.9 blocks per tick along the crescent.
                u[k] = f * 14F - drawT * 0.9F;
                s[k] = fade * (0.4F + 0.6F * f);
            }
            bandStrip(sc, pts, w, u, s);
        }
    }

    /** Sunlight pouring into the boss's raised blade while he charges. */
    private static void sunLight(Scene sc, float t, float flare) {
        if (t < HighNoon.S_CHARGE || t >= HighNoon.S_CUT_HIT || !bladeSeen) return;
        float pour = ease((t - HighNoon.S_CHARGE) / 8F) * (1F - ease((t - HighNoon.S_SWING) / 6F));
        if (pour <= 0.01F) return;
        for (int k = 0; k < 12; k++) {
            // Each of the 12 streams has its own phase, and u cycles from 0 to 1 every 12.5 ticks.
            float u = (drawT * 0.08F + k / 12F) % 1F;
            Vector3f from = new Vector3f(SUN).mul(40F * (1F - u)).add(BLADE_TIP)
                .add((k % 3 - 1) * 3 * (1F - u), k % 2 * 4 * (1F - u), ((k + 1) % 3 - 1) * 3 * (1F - u));
            ribbon(sc, from, new Vector3f(from).lerp(BLADE_TIP, 0.3F), 0.4F, k % 2 == 0 ? 0xFFF0C0 : 0xFFB848,
                0.85F * u * pour);
        }
        glow(sc, BLADE_TIP, 2F + 3F * pour + 2F * flare, 0xFFE0A0, pour);
        if (headSeen) glow(sc, HEAD, 1.5F, 0xFFE6A8, 0.5F * pour);
    }

    /** The great cut: a band from high above, through the player, down to the floor. */
    private static void drawCut(Scene sc, float t) {
        if (t < HighNoon.S_SWING || t >= HighNoon.S_WHITE) return;
        Vector3f top = new Vector3f(HIGH).add(0F, 4F, 0F);
        Vector3f end = new Vector3f(0F, FLOOR, -4F);
        // The cut grows from top toward the floor end, reaching it at the hit.
        float grow = ease((t - HighNoon.S_SWING) / (HighNoon.S_CUT_HIT - HighNoon.S_SWING));
        float fade = 1F - class_3532.method_15363((t - HighNoon.S_LAND) / 14F, 0F, 1F);
        if (fade <= 0.01F) return;
        Vector3f head = new Vector3f(top).lerp(end, grow);
        // After the hit the cut widens to about 3.6 and shimmers by ±0.5, scaled down by the fade.
        float wide = (t < HighNoon.S_CUT_HIT ? 1.6F : 3.6F + 0.5F * class_3532.method_15374(t * 2F)) * fade;
        float len = top.distance(head);
        float flow = drawT * 2.2F;
        silver = false;
        // Shifting both texture positions by flow scrolls the texture 2.2 blocks per tick without
        // changing its length.
        band(sc, top, head, wide * 0.4F, wide, -flow, len - flow, fade, fade);
        ribbonQuad(sc, top, head, wide * 0.15F, wide * 0.35F, -flow, len - flow, 0xFFFFFF, fade, fade);
        glow(sc, head, 2F + wide, 0xFFF0C0, fade);
    }

    /** The ring spreading across the floor when he lands. */
    private static void shockwave(Scene sc, float t) {
        float u = (t - HighNoon.S_LAND - 1) / 14F;
        if (u <= 0 || u >= 1) return;
        // The ring starts one tick after the landing and grows from 6 to 206 blocks over 14 ticks,
        // easing out.
        float r = 6F + 200F * (1F - (1F - u) * (1F - u));
        float w = 3F + 12F * u;
        float s = 0.9F * (1F - u);
        silver = false;
        int n = 64;
        Vector3f last = null;
        for (int k = 0; k <= n; k++) {
            double a = k * Math.PI * 2 / n;
            Vector3f p = new Vector3f((float) Math.cos(a) * r, FLOOR, (float) Math.sin(a) * r - 4F);
            if (last != null) {
                // Texture positions follow the arc length, so the texture keeps its scale as the
                // ring grows.
                band(sc, last, p, w, w, (k - 1) * (float) (Math.PI * 2 / n) * r, k * (float) (Math.PI * 2 / n) * r, s, s);
            }
            last = p;
        }
    }

    // =========================================================================================
    //  The player
    // =========================================================================================

    private static void drawPlayer(Scene sc, class_310 mc, float t, float partial) {
        class_742 player = mc.field_1724;
        class_8685 skin = player.method_52814();
        boolean thin = skin.comp_1629() == class_8685.class_7920.field_41122;
        class_591<class_742> m = thin ? slimModel(mc) : wideModel(mc);
        m.field_3448 = false;
        m.field_3449 = false;
        m.field_3400 = false;
        m.field_3447 = 0F;
        // pose sets the shared model's limbs for this moment and has to run before the model is
        // drawn.
        float[] body = pose(m, t);

        Vector3f at = playerAt(t);
        class_4587 ps = sc.ps();
        ps.method_22903();
        ps.method_46416(at.x, at.y, at.z);
        // The whole-body yaw, pitch and roll are applied about at, which the 0.9 drop below makes
        // the body's middle.
        ps.method_22907(class_7833.field_40716.rotationDegrees(body[2]));
        ps.method_22907(class_7833.field_40714.rotationDegrees(body[0]));
        ps.method_22907(class_7833.field_40718.rotationDegrees(body[1]));
        ps.method_46416(0F, -0.9F, 0F);
        ps.method_22907(class_7833.field_40716.rotationDegrees(180F));
        ps.method_22905(-0.9375F, -0.9375F, 0.9375F);
        ps.method_46416(0F, -1.501F, 0F);
        sc.buf().method_22993();
        class_308.method_34742();
        int ink = inkNow;
        m.method_2828(ps, sc.buf().getBuffer(m.method_23500(skin.comp_1626())), 15728880, class_4608.field_21444,
            ink == 1 ? 0xFF120E18 : -1);
        // Armour is left out on white ink frames so the figure stays a plain dark shape.
        if (ink != 1) {
            armour(mc, thin).method_17157(ps, sc.buf(), 15728880, player, 0F, 0F, partial, t, 0F, 0F);
        }
        sc.buf().method_22993();
        spriteLight();
        ps.method_22909();
    }

    /** Sets the model's limbs for the moment and returns {pitch, roll, yaw} of the whole body in degrees. */
    private static float[] pose(class_591<class_742> m, float t) {
        for (class_630 part : new class_630[]{m.field_3398, m.field_3391, m.field_3401, m.field_27433, m.field_3392, m.field_3397}) {
            // The models are shared across frames, so each part is reset first to keep the last
            // pose from leaking in.
            part.method_41923();
        }
        float sway = class_3532.method_15374(t * 0.21F);
        float pitch, roll = 0F, yaw = 0F;
        if (t < HighNoon.S_THROW) {
            // Hanging from the blade.
            m.field_3398.field_3654 = 0.5F;
            m.field_3401.field_3654 = 0.4F;
            m.field_27433.field_3654 = 0.4F;
            m.field_3392.field_3654 = 0.1F * sway;
            m.field_3397.field_3654 = -0.1F * sway;
            pitch = 20F;
        } else if (t < HighNoon.S_READY) {
            // Tumbling up.
            float u = (t - HighNoon.S_THROW) / (HighNoon.S_READY - HighNoon.S_THROW);
            m.field_3401.field_3674 = 0.8F;
            m.field_27433.field_3674 = -0.8F;
            m.field_3392.field_3654 = 0.4F;
            m.field_3397.field_3654 = -0.3F;
            pitch = 360F * ease(u);
        } else if (t < HighNoon.S_CUT_HIT) {
            // Hanging helpless, flinching at each cut.
            float jolt = 0F;
            for (int i = 0; i < HighNoon.S_ARCS.length; i++) jolt = Math.max(jolt, spring(t - HighNoon.S_ARCS[i]));
            m.field_3398.field_3654 = -0.2F + 0.5F * jolt;
            m.field_3401.field_3654 = 0.3F - 0.6F * jolt;
            m.field_3401.field_3674 = 0.3F;
            m.field_27433.field_3654 = 0.3F - 0.6F * jolt;
            m.field_27433.field_3674 = -0.3F;
            m.field_3392.field_3654 = 0.15F + 0.05F * sway;
            m.field_3397.field_3654 = -0.05F;
            pitch = 10F * jolt;
            roll = 6F * sway;
            yaw = 180F;
        } else {
            // Cut down: falling flat.
            float u = ease((t - HighNoon.S_CUT_HIT) / 12F);
            m.field_3398.field_3654 = 0.4F;
            m.field_3401.field_3674 = 1.2F * u;
            m.field_27433.field_3674 = -1.2F * u;
            pitch = -80F * u;
            yaw = 180F;
        }
        // Each paired part copies its base part so the two move together.
        m.field_3394.method_17138(m.field_3398);
        m.field_3483.method_17138(m.field_3391);
        m.field_3486.method_17138(m.field_3401);
        m.field_3484.method_17138(m.field_27433);
        m.field_3479.method_17138(m.field_3392);
        m.field_3482.method_17138(m.field_3397);
        return new float[]{pitch, roll, yaw};
    }

    // =========================================================================================
    //  Overlays
    // =========================================================================================

    /** Cracks, rays and a ring burst from the player on the ink frames. */
    private static void impactOverlay(class_332 g, Matrix4f pv, float t, int gw, int gh) {
        // The burst is centred where the player was at the hit and falls back to the screen centre
        // if that point is behind the camera.
        float[] c = screen(pv, playerAt(HighNoon.S_CUT_HIT).add(0F, 0.9F, 0F), gw, gh);
        if (c == null) c = new float[]{gw / 2F, gh / 2F};
        // The seed changes once per whole tick, so the cracks rearrange on each ink frame. A calm
        // scene keeps one pattern.
        int frame = calm() ? 0 : (int) Math.floor(t - HighNoon.S_CUT_HIT + 0.3F);
        Random rnd = new Random(5113L * (frame + 5));
        Grid px = new Grid(g, gh);
        float reach = (float) Math.hypot(gw, gh);
        boolean white = inkNow == 1;
        for (int k = 0; k < 20; k++) {
            // 20 rays are spaced evenly, each jittered by up to 0.6 of a step.
            double a = (k + rnd.nextDouble() * 0.6) * Math.PI * 2 / 20;
            float r0 = reach * (0.04F + rnd.nextFloat() * 0.05F);
            float len = reach * (0.45F + rnd.nextFloat() * 0.5F);
            px.ray(c[0], c[1], a, r0, len, white ? 3 : 2, white ? 0xFF120E18 : 0xD0FFE0A8);
        }
        // The cut itself, a slash across the frame.
        px.line(c[0] - reach * 0.5F, c[1] - reach * 0.12F, c[0] + reach * 0.5F, c[1] + reach * 0.12F, white ? 4 : 3,
            white ? 0xFF120E18 : 0xFFFFF2D0);
        // The ring grows 46 pixels per tick from 24.
        float ring = 24F + (t - HighNoon.S_CUT_HIT + 0.3F) * 46F;
        px.ring(c[0], c[1], ring, white ? 2 : 1, white ? 0xFF120E18 : 0xFFFFF0D0);
        g.method_51452();
    }

    /** The title card: letter-spaced, between two rules that draw outward. */
    private static void title(class_332 g, class_310 mc, float t, int gw, int gh) {
        float u = t - HighNoon.S_TITLE;
        float life = HighNoon.S_CUT - HighNoon.S_TITLE;
        // The title fades in over its first 4 ticks and out over its last 4.
        float a = Math.min(ease(u / 4F), 1F - ease((u - (life - 4F)) / 4F));
        if (a <= 0.02F) return;
        String s = class_2561.method_43471("melrovex.high_noon.title").getString().toUpperCase(Locale.ROOT);
        int gap = 3;
        int tw = 0;
        // The width sums each letter plus the gap, then drops the trailing gap.
        for (char ch : s.toCharArray()) tw += mc.field_1772.method_1727(String.valueOf(ch)) + gap;
        tw = Math.max(1, tw - gap);
        // The scale is at least 2 (or gh/64 when larger), but capped so the text fits in 86% of
        // the screen width.
        float scale = Math.min(Math.max(2, Math.round(gh / 64F)), gw * 0.86F / tw);
        float cy = gh * 0.86F;
        float half = tw * scale / 2F;
        // The rules draw outward over 6 ticks to 24 units past the text's half width.
        float rule = (half + 24F) * ease(u / 6F);
        // The alpha byte is kept between 4 and 255.
        int line = class_3532.method_15340((int) (a * 255F), 4, 255) << 24 | 0xFFD27A;
        g.method_25294((int) (gw / 2F - rule), (int) (cy - 7F * scale), (int) (gw / 2F + rule), (int) (cy - 7F * scale) + 1, line);
        g.method_25294((int) (gw / 2F - rule), (int) (cy + 6F * scale), (int) (gw / 2F + rule), (int) (cy + 6F * scale) + 1, line);
        class_4587 ps = g.method_51448();
        ps.method_22903();
        ps.method_46416(gw / 2F - half, cy - 4F * scale, 0F);
        ps.method_22905(scale, scale, 1F);
        int x = 0;
        int col = class_3532.method_15340((int) (a * 255F), 4, 255) << 24;
        for (char ch : s.toCharArray()) {
            String cs = String.valueOf(ch);
            // A shadow is drawn one unit right and down in dark brown, then the gold letter on top
            // of it.
            g.method_51433(mc.field_1772, cs, x + 1, 1, col | 0x2A1A0A, false);
            g.method_51433(mc.field_1772, cs, x, 0, col | 0xFFE6A8, false);
            x += mc.field_1772.method_1727(cs) + gap;
        }
        ps.method_22909();
        g.method_51452();
    }
}
