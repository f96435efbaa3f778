/*
 * Builds effect geometry (glows, ribbons, scrolling bands, slashes, sprites, tiles, cubes, spikes
 * and fans) and writes it into render buffers from one per-frame context. Each primitive works out
 * corner points in world space from the camera basis or a given axis, then hands them to quad,
 * quadUV or tri, which call vertex for every corner. Only vertex and fragment write to a buffer
 * directly, and both subtract the shared camera position before applying the shared pose. Most
 * shapes are made double-sided by writing each quad a second time in reverse order. The
 * straight-segment and closed-ring forms of band and slash sample points and pass them on to the
 * path forms.
 */
package com.melrovex.client.fx;

import com.melrovex.Melrovex;

import java.util.function.IntFunction;
import java.util.function.IntPredicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Glow and pixel primitives written straight into {@link class_4588} buffers, with positions
 * given in world coordinates and made camera-relative here.
 */
@Environment(EnvType.CLIENT)
final class FxDraw {

    /**
     * Texture ids used as buffer keys: glow, pixel and darkBand each turn one of them into a
     * render layer on every call.
     */
    static final class_2960 BAND = Melrovex.id("textures/fx/band.png");
    static final class_2960 RING = Melrovex.id("textures/fx/ring.png");
    static final class_2960 GLOW = Melrovex.id("textures/fx/glow.png");
    static final class_2960 DISC = Melrovex.id("textures/fx/disc.png");
    static final class_2960 SPIKE = Melrovex.id("textures/fx/spike.png");
    static final class_2960 GLASS = Melrovex.id("textures/fx/glass.png");
    static final class_2960 SEAL = Melrovex.id("textures/fx/seal.png");
    static final class_2960 SEAL_GLOW = Melrovex.id("textures/fx/seal_glow.png");
    static final class_2960 SEAL_SMALL = Melrovex.id("textures/fx/seal_small.png");
    static final class_2960 SEAL_SMALL_GLOW = Melrovex.id("textures/fx/seal_small_glow.png");
    static final class_2960 PIXEL_BAND = Melrovex.id("textures/fx/pixel_band.png");
    static final class_2960 PILLAR = Melrovex.id("textures/fx/pillar.png");
    static final class_2960 CRYSTAL = Melrovex.id("textures/fx/crystal.png");
    static final class_2960 PLATE = Melrovex.id("textures/fx/plate.png");
    static final class_2960 MOTE = Melrovex.id("textures/fx/mote.png");
    static final class_2960 PIECES = Melrovex.id("textures/fx/pieces.png");
    static final class_2960 PIXEL = Melrovex.id("textures/fx/pixel.png");

    /** Recolour palette. */
    static final float[] TEAL = {0.44f, 0.94f, 0.86f};
    /**
     * RGB triples in 0..1, read as c[0..2] by vertex. The arrays are shared and vertex reads them
     * in place, so writing into one changes every later draw that uses it.
     */
    static final float[] WHITE = {1.0f, 0.97f, 0.99f};
    static final float[] ROSE = {0.95f, 0.60f, 0.75f};
    static final float[] VIOLET = {0.72f, 0.40f, 0.79f};
    static final float[] DEEP = {0.42f, 0.18f, 0.60f};
    static final float[] WARN = {1.0f, 0.50f, 0.66f};
    static final float[] DARK = {0.07f, 0.06f, 0.09f};

    /**
     * Every buffer comes from here; glow, pixel, darkBand, spike and fragment ask for a layer on
     * each call instead of keeping one.
     */
    final class_4597 buffers;
    /**
     * Applied by vertex and fragment to positions that have already had cam subtracted, so it maps
     * camera-relative coordinates, not world ones.
     */
    final Matrix4f pose;
    final class_243 cam; // camera world position, subtracted from every vertex
    final Vector3f camLeft, camUp; // screen-space basis for camera-facing quads
    final float partial;

    /**
     * An instance holds one camera position and basis, so the shapes it writes line up only with
     * the view that these values came from.
     */
    FxDraw(class_4597 buffers, Matrix4f pose, class_243 cam, Vector3f camLeft,
            Vector3f camUp, float partial) {
        this.buffers = buffers;
        this.pose = pose;
        this.cam = cam;
        this.camLeft = camLeft;
        this.camUp = camUp;
        this.partial = partial;
    }

    /** Glow-layer buffer for {@code texture}. */
    class_4588 glow(class_2960 texture) {
        // Each call looks the layer up again; callers that draw many shapes with one texture can
        // fetch it once and pass it to ribbon, tile or quadUV.
        return buffers.getBuffer(class_1921.method_23026(texture));
    }

    /** One vertex in camera-relative world coordinates. When {@code additive}, the alpha is
     *  folded into RGB with vertex alpha 1, so {@code a} acts as brightness. Normal points up. */
    void vertex(class_4588 vc, double x, double y, double z, float u, float v, float[] c, float a,
            boolean additive) {
        // Additive layers add colour, so fading is done by darkening: with a 0.5 and TEAL the
        // vertex gets (0.22, 0.47, 0.43) at alpha 1. Non-additive vertices keep full colour and
        // carry a as alpha.
        float m = additive ? a : 1.0f; // additive: fade via brightness
        // Subtracting in double before the cast keeps precision far from the world origin. Light
        // 0xF000F0 is the maximum packed light, so the effect is unaffected by world lighting; the
        // overlay is the default one.
        vc.method_22918(pose, (float) (x - cam.field_1352), (float) (y - cam.field_1351),
                (float) (z - cam.field_1350))
                .method_22915(c[0] * m, c[1] * m, c[2] * m, additive ? 1.0f : a)
                .method_22913(u, v).method_22922(class_4608.field_21444).method_60803(0xF000F0)
                .method_22914(0f, 1f, 0f);
    }

    /** One double-sided quad; {@code u0} on the a-b edge, {@code u1} on the c-d edge. */
    void quad(class_4588 vc, class_243 a, class_243 b, class_243 c, class_243 d, float[] col,
            float alpha, boolean additive, float u0, float u1) {
        // Front face in order a, b, c, d: v is 0 on a and d, 1 on b and c; u0 on the a-b edge, u1
        // on the c-d edge.
        vertex(vc, a.field_1352, a.field_1351, a.field_1350, u0, 0, col, alpha, additive);
        vertex(vc, b.field_1352, b.field_1351, b.field_1350, u0, 1, col, alpha, additive);
        vertex(vc, c.field_1352, c.field_1351, c.field_1350, u1, 1, col, alpha, additive);
        vertex(vc, d.field_1352, d.field_1351, d.field_1350, u1, 0, col, alpha, additive);
        // The same four corners in reverse order make the back face, so the quad shows from either
        // side whatever the culling.
        vertex(vc, d.field_1352, d.field_1351, d.field_1350, u1, 0, col, alpha, additive);
        vertex(vc, c.field_1352, c.field_1351, c.field_1350, u1, 1, col, alpha, additive);
        vertex(vc, b.field_1352, b.field_1351, b.field_1350, u0, 1, col, alpha, additive);
        vertex(vc, a.field_1352, a.field_1351, a.field_1350, u0, 0, col, alpha, additive);
    }

    /**
     * A camera-facing ribbon along {@code path}. {@code u} runs 0→1 from the first point to the
     * last. {@code width} and {@code alpha} are per-point.
     */
    void ribbon(class_243[] path, float[] width, float[] alpha, float[] col) {
        // Default form: a camera-facing, additive ribbon drawn with the BAND texture into the glow
        // layer.
        ribbon(path, width, alpha, col, null, glow(BAND), true);
    }

    /**
     * A ribbon along {@code path} written into {@code vc}. With a {@code planeNormal} the ribbon
     * lies in that fixed plane; with {@code null} it faces the camera.
     */
    void ribbon(class_243[] path, float[] width, float[] alpha, float[] col, class_243 planeNormal,
            class_4588 vc, boolean additive) {
        int n = path.length;
        // A ribbon needs at least one segment; width and alpha must hold at least path.length
        // entries.
        if (n < 2) return;
        // Edge points are all computed first, so neighbouring segments share the same edge points
        // and join without gaps.
        class_243[] left = new class_243[n], right = new class_243[n];
        for (int i = 0; i < n; i++) {
            // Central difference of the neighbours; at the ends it falls back to a one-sided
            // difference, e.g. i = 0 uses path[1] − path[0].
            class_243 tangent = path[Math.min(n - 1, i + 1)].method_1020(path[Math.max(0, i - 1)]);
            // The vector from the point to the camera, so each section turns toward the viewer on
            // its own.
            class_243 normal = planeNormal != null ? planeNormal
                    : cam.method_1020(path[i]); // toward camera
            // Crossing the tangent with the normal gives a direction across the ribbon that lies
            // in the plane facing the camera (or in the given plane).
            class_243 side = tangent.method_1036(normal);
            // When the tangent is parallel to the normal, e.g. a path pointing straight at the
            // camera, the cross product vanishes; crossing the vertical with the tangent is tried
            // next.
            if (side.method_1027() < 1e-8) side = new class_243(0, 1, 0).method_1036(tangent);
            // Last resort for a vertical tangent, where the vertical cross also vanishes.
            if (side.method_1027() < 1e-8) side = new class_243(1, 0, 0);
            // Half the width on each side, so left and right sit width[i] apart.
            side = side.method_1029().method_1021(width[i] / 2.0);
            left[i] = path[i].method_1019(side);
            right[i] = path[i].method_1020(side);
        }
        for (int i = 0; i < n - 1; i++) {
            // The skip uses the mean of the two end alphas, but the vertices still get their own
            // per-point alpha so the fade stays smooth.
            float a = (alpha[i] + alpha[i + 1]) / 2f;
            if (a <= 0.003f) continue;
            // u is spread by point index, not distance: with 5 points, segment 2 runs from u 0.5
            // to 0.75.
            float u0 = (float) i / (n - 1), u1 = (float) (i + 1) / (n - 1);
            // Front face of the segment: left edge at v 0, right edge at v 1.
            vertex(vc, left[i].field_1352, left[i].field_1351, left[i].field_1350, u0, 0, col,
                    alpha[i], additive);
            vertex(vc, right[i].field_1352, right[i].field_1351, right[i].field_1350, u0, 1, col,
                    alpha[i], additive);
            vertex(vc, right[i + 1].field_1352, right[i + 1].field_1351, right[i + 1].field_1350,
                    u1, 1, col, alpha[i + 1], additive);
            vertex(vc, left[i + 1].field_1352, left[i + 1].field_1351, left[i + 1].field_1350, u1,
                    0, col, alpha[i + 1], additive);
            // Back face: the same four corners reversed.
            vertex(vc, left[i + 1].field_1352, left[i + 1].field_1351, left[i + 1].field_1350, u1,
                    0, col, alpha[i + 1], additive);
            vertex(vc, right[i + 1].field_1352, right[i + 1].field_1351, right[i + 1].field_1350,
                    u1, 1, col, alpha[i + 1], additive);
            vertex(vc, right[i].field_1352, right[i].field_1351, right[i].field_1350, u0, 1, col,
                    alpha[i], additive);
            vertex(vc, left[i].field_1352, left[i].field_1351, left[i].field_1350, u0, 0, col,
                    alpha[i], additive);
        }
    }

    static final class_2960 SLASH = Melrovex.id("textures/fx/high_noon_slash.png");
    /**
     * Divides distance along the path into u, so the slash texture repeats every 8 blocks of arc
     * length.
     */
    static final float SLASH_TILE = 8f; // blocks per texture repeat

    /**
     * A slash stroke along {@code path}: a solid pixel pass, then an additive glow pass, both
     * sampled from {@link #SLASH}. {@code silver} selects the lower half of the texture.
     *
     * @param strength per-point 0..1 opacity
     * @param flow scroll position in blocks; the texture repeats every {@link #SLASH_TILE}
     */
    void slash(class_243[] path, float[] width, float[] strength, float flow, boolean silver) {
        int n = path.length;
        if (n < 2) return;
        // Unit side vectors only; each pass scales them by its own width factor below.
        class_243[] side = new class_243[n];
        float[] along = new float[n];
        for (int i = 0; i < n; i++) {
            class_243 tangent = path[Math.min(n - 1, i + 1)].method_1020(path[Math.max(0, i - 1)]);
            // Side direction from the tangent and the point-to-camera vector, with the same
            // fallbacks as ribbon.
            class_243 s = tangent.method_1036(cam.method_1020(path[i]));
            if (s.method_1027() < 1e-8) s = new class_243(0, 1, 0).method_1036(tangent);
            if (s.method_1027() < 1e-8) s = new class_243(1, 0, 0);
            side[i] = s.method_1029();
            // Cumulative arc length: points 0, 3 and 5 blocks apart in a straight line give along
            // = 0, 3, 5, so the texture spacing follows real distance.
            if (i > 0) along[i] = along[i - 1] + (float) path[i].method_1022(path[i - 1]);
        }
        // The glow pass samples the first quarter of the chosen half, the solid pass the second.
        float vl0 = silver ? 0.5f : 0f, vl1 = vl0 + 0.25f;
        // Example with silver: glow samples v 0.5–0.75, solid samples v 0.75–1.0; without silver
        // the ranges are 0–0.25 and 0.25–0.5.
        float vs0 = vl1, vs1 = vl0 + 0.5f;
        // Pass 0 writes the solid layer, pass 1 the additive glow layer, in that order.
        class_4588 solid = pixel(SLASH);
        for (int pass = 0; pass < 2; pass++) {
            class_4588 vc = pass == 0 ? solid : glow(SLASH);
            // Half-width per unit width: the solid stroke spans 1.7 × width and the glow 1.0 ×
            // width.
            float k = pass == 0 ? 0.85f : 0.5f;
            float v0 = pass == 0 ? vs0 : vl0, v1 = pass == 0 ? vs1 : vl1;
            for (int i = 0; i < n - 1; i++) {
                // Skips a segment only when both ends together stay at or below 0.006 (a mean of
                // 0.003), matching the cut-off used elsewhere.
                if (strength[i] + strength[i + 1] <= 0.006f) continue;
                class_243 l0 = path[i].method_1019(side[i].method_1021(width[i] * k));
                class_243 r0 = path[i].method_1020(side[i].method_1021(width[i] * k));
                class_243 l1 = path[i + 1].method_1019(side[i + 1].method_1021(width[i + 1] * k));
                class_243 r1 = path[i + 1].method_1020(side[i + 1].method_1021(width[i + 1] * k));
                // Example: along 12 with flow 4 gives u = 1.0; raising flow lowers u, which moves
                // the pattern toward the end of the path.
                float u0 = (along[i] - flow) / SLASH_TILE, u1 = (along[i + 1] - flow) / SLASH_TILE;
                // Clamped, so strengths outside 0..1 neither overbrighten the glow nor go
                // negative.
                float s0 = class_3532.method_15363(strength[i], 0f, 1f);
                float s1 = class_3532.method_15363(strength[i + 1], 0f, 1f);
                // The glow pass (pass 1) is additive, so there strength dims the colour; in the
                // solid pass it is alpha.
                vertex(vc, l0.field_1352, l0.field_1351, l0.field_1350, u0, v0, WHITE, s0, pass == 1);
                vertex(vc, r0.field_1352, r0.field_1351, r0.field_1350, u0, v1, WHITE, s0, pass == 1);
                vertex(vc, r1.field_1352, r1.field_1351, r1.field_1350, u1, v1, WHITE, s1, pass == 1);
                vertex(vc, l1.field_1352, l1.field_1351, l1.field_1350, u1, v0, WHITE, s1, pass == 1);
                // Back face, same corners reversed.
                vertex(vc, l1.field_1352, l1.field_1351, l1.field_1350, u1, v0, WHITE, s1, pass == 1);
                vertex(vc, r1.field_1352, r1.field_1351, r1.field_1350, u1, v1, WHITE, s1, pass == 1);
                vertex(vc, r0.field_1352, r0.field_1351, r0.field_1350, u0, v1, WHITE, s0, pass == 1);
                vertex(vc, l0.field_1352, l0.field_1351, l0.field_1350, u0, v0, WHITE, s0, pass == 1);
            }
        }
    }

    /**
     * A scrolling camera-facing band along {@code path}: a solid pixel pass and an additive glow
     * pass, each sampling half of row {@code band} of {@code bands} rows in {@code tex}.
     * {@code tile} is how many blocks one texture repeat spans; {@code flow} scrolls it.
     */
    void band(class_243[] path, float[] width, float[] strength, float flow, class_2960 tex,
            int band, int bands, float tile) {
        // Untinted form: WHITE, which is close to but not exactly pure white.
        band(path, width, strength, flow, tex, band, bands, tile, WHITE);
    }

    /** As {@link #band} tinted with {@code col}. */
    void band(class_243[] path, float[] width, float[] strength, float flow, class_2960 tex,
            int band, int bands, float tile, float[] col) {
        int n = path.length;
        if (n < 2) return;
        class_243[] side = new class_243[n];
        float[] along = new float[n];
        for (int i = 0; i < n; i++) {
            class_243 tangent = path[Math.min(n - 1, i + 1)].method_1020(path[Math.max(0, i - 1)]);
            class_243 s = tangent.method_1036(cam.method_1020(path[i]));
            if (s.method_1027() < 1e-8) s = new class_243(0, 1, 0).method_1036(tangent);
            if (s.method_1027() < 1e-8) s = new class_243(1, 0, 0);
            side[i] = s.method_1029();
            if (i > 0) along[i] = along[i - 1] + (float) path[i].method_1022(path[i - 1]);
        }
        // Row heights: with bands = 4 and band = 1, h = 0.25; glow samples v 0.25–0.375 and solid
        // 0.375–0.5.
        float h = 1f / bands;
        float vl0 = band * h, vl1 = vl0 + h / 2f, vs0 = vl1, vs1 = vl0 + h;
        class_4588 solid = pixel(tex);
        for (int pass = 0; pass < 2; pass++) {
            class_4588 vc = pass == 0 ? solid : glow(tex);
            // Solid spans the full width (0.50 each side), glow 0.84 × width.
            float k = pass == 0 ? 0.50f : 0.42f;
            float v0 = pass == 0 ? vs0 : vl0, v1 = pass == 0 ? vs1 : vl1;
            for (int i = 0; i < n - 1; i++) {
                // Same skip rule as slash: both ends together at or below 0.006.
                if (strength[i] + strength[i + 1] <= 0.006f) continue;
                class_243 l0 = path[i].method_1019(side[i].method_1021(width[i] * k));
                class_243 r0 = path[i].method_1020(side[i].method_1021(width[i] * k));
                class_243 l1 = path[i + 1].method_1019(side[i + 1].method_1021(width[i + 1] * k));
                class_243 r1 = path[i + 1].method_1020(side[i + 1].method_1021(width[i + 1] * k));
                // u follows arc length divided by tile, so a larger tile stretches the texture.
                float u0 = (along[i] - flow) / tile, u1 = (along[i + 1] - flow) / tile;
                float s0 = class_3532.method_15363(strength[i], 0f, 1f);
                float s1 = class_3532.method_15363(strength[i + 1], 0f, 1f);
                // Unlike slash, one alpha is used for the whole segment: the mean of the two
                // clamped strengths.
                quadUV(vc, new class_243[] {l0, r0, r1, l1},
                        new float[][] {{u0, v0}, {u0, v1}, {u1, v1}, {u1, v0}}, col,
                        (s0 + s1) / 2f, pass == 1);
            }
        }
    }

    /** {@link #band}'s straight-segment overload. */
    void band(class_243 from, class_243 to, float width, float strength, float flow,
            class_2960 tex, int band, int bands, float tile) {
        // Tints with WHITE, as the path form does.
        band(from, to, width, strength, flow, tex, band, bands, tile, WHITE);
    }

    void band(class_243 from, class_243 to, float width, float strength, float flow,
            class_2960 tex, int band, int bands, float tile, float[] col) {
        // Roughly one point every 1.5 blocks: 6 blocks give ceil(4) + 1 = 5 points; a zero-length
        // segment still gets the minimum 2.
        int n = Math.max(2, (int) Math.ceil(from.method_1022(to) / 1.5) + 1);
        class_243[] p = new class_243[n];
        float[] w = new float[n], s = new float[n];
        for (int i = 0; i < n; i++) {
            // Evenly spaced points from from (i = 0) to to (i = n − 1).
            p[i] = from.method_35590(to, (double) i / (n - 1));
            w[i] = width;
            s[i] = strength;
        }
        band(p, w, s, flow, tex, band, bands, tile, col);
    }

    /**
     * A camera-facing quad whose width runs along {@code axis}, with explicit UVs, so a single
     * frame of an atlas can be drawn instead of the whole texture.
     */
    void sprite(class_243 c, class_243 axis, double w, double h, class_2960 tex,
            float u0, float v0, float u1, float v1, float[] col, float alpha, boolean additive) {
        // Fully faded sprites write nothing.
        if (alpha <= 0.003f) return;
        // Unit direction from the camera to the sprite centre; the quad is kept at right angles to
        // it.
        class_243 view = c.method_1020(cam).method_1029(); // quad normal: cam → sprite
        // Removes the part of axis along the view direction, so the sprite's width lies in the
        // plane facing the camera.
        class_243 a = axis.method_1020(view.method_1021(axis.method_1026(view)));
        // An axis pointing along the line of sight leaves nothing after that step; camLeft is used
        // instead.
        if (a.method_1027() < 1e-8) a = new class_243(camLeft.x(), camLeft.y(), camLeft.z());
        a = a.method_1029();
        // The height direction, at right angles to both the view and the width direction.
        class_243 b = view.method_1036(a).method_1029();
        class_243 x = a.method_1021(w / 2.0), y = b.method_1021(h / 2.0);
        // Additive sprites go to the glow layer, others to the pixel layer. u0 is on the −axis
        // side and v1 on the −b side, so v0 ends up on the +b edge.
        quadUV(additive ? glow(tex) : pixel(tex),
                new class_243[] {c.method_1020(x).method_1020(y), c.method_1020(x).method_1019(y),
                        c.method_1019(x).method_1019(y), c.method_1019(x).method_1020(y)},
                new float[][] {{u0, v1}, {u0, v0}, {u1, v0}, {u1, v1}}, col, alpha, additive);
    }

    /** {@link #sprite} as a square aligned to the screen. */
    void sprite(class_243 c, double size, class_2960 tex, float u0, float v0, float u1,
            float v1, float[] col, float alpha, boolean additive) {
        // Passing −camLeft as the axis puts u0 on the camLeft side of the square.
        sprite(c, new class_243(-camLeft.x(), -camLeft.y(), -camLeft.z()), size, size, tex,
                u0, v0, u1, v1, col, alpha, additive);
    }

    /** {@link #slash} over a straight segment. */
    void slash(class_243 from, class_243 to, float width, float strength, float flow,
            boolean silver) {
        // Points about every 2 blocks: a 7-block segment gives ceil(3.5) + 1 = 5 points.
        int n = Math.max(2, (int) Math.ceil(from.method_1022(to) / 2.0) + 1);
        class_243[] p = new class_243[n];
        float[] w = new float[n], s = new float[n];
        for (int i = 0; i < n; i++) {
            p[i] = from.method_35590(to, (double) i / (n - 1));
            w[i] = width;
            s[i] = strength;
        }
        slash(p, w, s, flow, silver);
    }

    /** A closed {@link #slash} along a circle about {@code axis}. */
    void slashRing(class_243 c, class_243 axis, double radius, float width, float strength,
            float flow, boolean silver) {
        // Faint or near-zero rings write nothing.
        if (strength <= 0.003f || radius <= 0.01) return;
        class_243 a = axis.method_1029();
        // A reference that is not close to the axis, so the cross product below never gets near
        // zero.
        class_243 s = Math.abs(a.field_1351) > 0.9 ? new class_243(1, 0, 0) : new class_243(0, 1, 0);
        // p and q are two radius-length vectors at right angles to each other and to the axis;
        // cos·p + sin·q traces the circle.
        class_243 p = a.method_1036(s).method_1029().method_1021(radius);
        class_243 q = a.method_1036(p).method_1029().method_1021(radius);
        // Segment count grows with the radius: radius 4 gives 24, while radius 2 would give 12 and
        // is raised to the minimum of 16.
        int n = Math.max(16, (int) (radius * 6));
        // n + 1 points: the last one repeats the first at t = 2π, closing the loop.
        class_243[] path = new class_243[n + 1];
        float[] w = new float[n + 1], st = new float[n + 1];
        for (int i = 0; i <= n; i++) {
            double t = i * Math.PI * 2 / n;
            path[i] = c.method_1019(p.method_1021(Math.cos(t))).method_1019(q.method_1021(Math.sin(t)));
            w[i] = width;
            st[i] = strength;
        }
        slash(path, w, st, flow, silver);
    }

    /** A straight additive tether between two points. */
    void line(class_243 from, class_243 to, float width, float alpha, float[] col) {
        // A two-point camera-facing ribbon with the same width and alpha at both ends, drawn with
        // BAND in the glow layer.
        ribbon(new class_243[] {from, to}, new float[] {width, width}, new float[] {alpha, alpha}, col);
    }

    /** A glowing ball: a tinted halo plus a smaller white core. */
    void glowBall(class_243 c, double radius, float alpha, float[] col) {
        // Halo at the full radius in the requested colour.
        billboard(c, radius, alpha, col, GLOW);
        // Core at 32% of the radius and 90% of the alpha: radius 1 and alpha 1 give a 0.32 core at
        // 0.9.
        billboard(c, radius * 0.32, alpha * 0.9f, WHITE, GLOW);
    }

    /** Non-additive pixel buffer for {@code texture}. */
    class_4588 pixel(class_2960 texture) {
        // Counterpart of glow for non-additive drawing; vertex must then be called with additive
        // false so alpha stays in the alpha channel.
        return buffers.getBuffer(class_1921.method_42600(texture));
    }

    /** A quad with explicit uvs. */
    void quadUV(class_4588 vc, class_243[] p, float[][] uv, float[] col, float alpha,
            boolean additive) {
        // Corners 0–3 for the front face and 3–0 for the back; p and uv each need four entries
        // matched by index.
        int[] order = {0, 1, 2, 3, 3, 2, 1, 0}; // double-sided
        for (int i : order) {
            vertex(vc, p[i].field_1352, p[i].field_1351, p[i].field_1350, uv[i][0], uv[i][1],
                    col, alpha, additive);
        }
    }

    /** A pixel sprite on the camera plane, {@code half} blocks from centre to edge, with explicit UVs. */
    void sprite(class_243 c, double half, class_2960 texture, float u0, float v0, float u1, float v1,
            float[] col, float alpha) {
        // This sprite uses a 0.01 alpha cut-off, where the additive sprite uses 0.003.
        if (alpha <= 0.01f) return;
        // half scales both camera vectors, so the square is 2 × half across; u0 is on the camLeft
        // side and v0 on the camUp side.
        class_243 l = new class_243(camLeft.x(), camLeft.y(), camLeft.z()).method_1021(half);
        class_243 u = new class_243(camUp.x(), camUp.y(), camUp.z()).method_1021(half);
        quadUV(pixel(texture),
                new class_243[] {c.method_1019(l).method_1019(u), c.method_1019(l).method_1020(u),
                        c.method_1020(l).method_1020(u), c.method_1020(l).method_1019(u)},
                new float[][] {{u0, v0}, {u0, v1}, {u1, v1}, {u1, v0}}, col, alpha, false);
    }

    /** A flat tile in the XZ plane written into {@code vc}, optionally tilted about {@code tiltAxis}. */
    void tile(class_4588 vc, class_243 c, double half, float u0, float v0, float u1, float v1,
            class_243 tiltAxis, double tilt, float[] col, float alpha, boolean additive) {
        // Skipped below 0.01 alpha.
        if (alpha <= 0.01f) return;
        // Corner offsets around the origin, so the tilt below turns the tile about its own centre
        // before it is moved to c.
        class_243[] corners = {
                new class_243(-half, 0, -half), new class_243(-half, 0, half),
                new class_243(half, 0, half), new class_243(half, 0, -half)};
        class_243[] p = new class_243[4];
        for (int i = 0; i < 4; i++) {
            // Either a zero tilt or a null axis leaves the tile flat.
            p[i] = c.method_1019(tilt == 0 || tiltAxis == null ? corners[i]
                    : rotate(corners[i], tiltAxis, tilt));
        }
        quadUV(vc, p, new float[][] {{u0, v0}, {u0, v1}, {u1, v1}, {u1, v0}}, col, alpha, additive);
    }

    /**
     * A flat pixel strip along {@code path}; {@code u} starts at {@code u0} and advances
     * {@code perBlock} per block travelled. It faces the camera unless {@code planeNormal} is given.
     */
    void strip(class_243[] path, float width, float u0, float perBlock, float[] col, float alpha,
            class_243 planeNormal, class_2960 texture) {
        int n = path.length;
        // Nothing is written for fewer than two points or an alpha of 0.01 or less.
        if (n < 2 || alpha <= 0.01f) return;
        class_4588 vc = pixel(texture);
        // u tracks distance travelled, not point index.
        float u = u0;
        class_243 prevL = null, prevR = null;
        float prevU = u;
        for (int i = 0; i < n; i++) {
            // Same tangent and side construction as ribbon, but with a constant width.
            class_243 tangent = path[Math.min(n - 1, i + 1)].method_1020(path[Math.max(0, i - 1)]);
            class_243 normal = planeNormal != null ? planeNormal : cam.method_1020(path[i]);
            class_243 side = tangent.method_1036(normal);
            // Only one fallback here: a degenerate cross product takes the world x direction
            // directly.
            if (side.method_1027() < 1e-8) side = new class_243(1, 0, 0);
            side = side.method_1029().method_1021(width / 2.0);
            // Example: perBlock 0.5 with points 2 blocks apart gives u = u0, u0 + 1, u0 + 2.
            if (i > 0) u += (float) path[i].method_1022(path[i - 1]) * perBlock;
            class_243 l = path[i].method_1019(side);
            class_243 r = path[i].method_1020(side);
            // The first point only records its edge; each later point closes a quad with the
            // previous edge.
            if (prevL != null) {
                quadUV(vc, new class_243[] {prevL, prevR, r, l},
                        new float[][] {{prevU, 0}, {prevU, 1}, {u, 1}, {u, 0}}, col, alpha, false);
            }
            prevL = l;
            prevR = r;
            prevU = u;
        }
    }

    /** A textured cube rotated by {@code angle} about {@code axis}, the full texture on each face. */
    void cube(class_243 c, double half, class_243 axis, double angle, class_2960 texture,
            float alpha) {
        // Faint or tiny cubes write nothing.
        if (alpha <= 0.01f || half <= 0.005) return;
        class_4588 vc = pixel(texture);
        class_243[] k = new class_243[8];
        // Bits 0, 1 and 2 of i pick −half or +half on x, y and z; the offsets are rotated before c
        // is added, so the cube turns about its centre.
        for (int i = 0; i < 8; i++) {
            k[i] = c.method_1019(rotate(new class_243((i & 1) == 0 ? -half : half,
                    (i & 2) == 0 ? -half : half, (i & 4) == 0 ? -half : half), axis, angle));
        }
        // Faces in order: z−, z+, y−, y+, x−, x+ by the bit layout above.
        int[][] faces = {{0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}};
        float[][] uv = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        for (int[] f : faces) {
            // Faces go through quadUV, so each is double-sided and its winding does not matter;
            // every face shows the whole texture.
            quadUV(vc, new class_243[] {k[f[0]], k[f[1]], k[f[2]], k[f[3]]}, uv, WHITE, alpha, false);
        }
    }

    /**
     * A small cube cut from the block atlas: each face shows the part of {@code sprite} starting
     * at {@code part} (0..1 within the sprite), lit with {@code light} and rotated face normals.
     */
    void fragment(class_243 c, double half, class_243 axis, double angle, class_1058 sprite,
            float[] part, int light, float alpha) {
        // Faint or tiny fragments write nothing.
        if (alpha <= 0.01f || half <= 0.005) return;
        // Drawn from the block atlas, so the UVs below are atlas coordinates taken from the
        // sprite.
        class_4588 vc = buffers.getBuffer(class_1921.method_23580(class_1059.field_5275));
        // Fraction of the sprite each face shows, one sprite width per block of cube: half 0.25
        // gives span 0.5, and any half of 0.5 or more gives the full sprite.
        float span = (float) Math.min(1.0, half * 2.0);
        // The sprite's width and height in atlas UV.
        float su = sprite.method_4577() - sprite.method_4594(), sv = sprite.method_4575() - sprite.method_4593();
        float u0 = sprite.method_4594() + su * part[0], v0 = sprite.method_4593() + sv * part[1];
        // Example: part {0.25, 0} with span 0.5 covers 0.25–0.75 of the sprite's width, starting
        // at its top.
        float u1 = u0 + su * span, v1 = v0 + sv * span;
        class_243[] k = new class_243[8];
        for (int i = 0; i < 8; i++) {
            k[i] = c.method_1019(rotate(new class_243((i & 1) == 0 ? -half : half,
                    (i & 2) == 0 ? -half : half, (i & 4) == 0 ? -half : half), axis, angle));
        }
        // Unlike cube, each face is written once as four vertices in this order, with a real
        // normal, so the winding of the table decides which side is front.
        int[][] faces = {{0, 2, 3, 1}, {4, 5, 7, 6}, {0, 1, 5, 4}, {2, 6, 7, 3}, {0, 4, 6, 2}, {1, 3, 7, 5}};
        // Unrotated outward normal of each face above.
        class_243[] normals = {new class_243(0, 0, -1), new class_243(0, 0, 1),
                new class_243(0, -1, 0), new class_243(0, 1, 0), new class_243(-1, 0, 0), new class_243(1, 0, 0)};
        // The same sub-rectangle is used on every face.
        float[][] uv = {{u0, v1}, {u0, v0}, {u1, v0}, {u1, v1}};
        for (int f = 0; f < 6; f++) {
            // The normal is turned by the same rotation as the corners, so shading follows the
            // cube as it spins.
            class_243 n = rotate(normals[f], axis, angle);
            for (int i = 0; i < 4; i++) {
                class_243 p = k[faces[f][i]];
                // Written directly rather than through vertex, so the given light and face normals
                // are used instead of full brightness and an upward normal; colour stays white
                // with alpha.
                vc.method_22918(pose, (float) (p.field_1352 - cam.field_1352),
                        (float) (p.field_1351 - cam.field_1351), (float) (p.field_1350 - cam.field_1350))
                        .method_22915(1f, 1f, 1f, alpha).method_22913(uv[i][0], uv[i][1])
                        .method_22922(class_4608.field_21444).method_60803(light)
                        .method_22914((float) n.field_1352, (float) n.field_1351, (float) n.field_1350);
            }
        }
    }

    /** Rodrigues rotation of {@code v} about {@code axis}. */
    static class_243 rotate(class_243 v, class_243 axis, double angle) {
        // The axis is normalised here, so callers may pass any non-zero length.
        class_243 k = axis.method_1029();
        double c = Math.cos(angle), s = Math.sin(angle);
        // v·cos + (k×v)·sin + k(k·v)(1−cos): turning (1,0,0) about (0,1,0) by π/2 gives (0,0,−1).
        return v.method_1021(c).method_1019(k.method_1036(v).method_1021(s)).method_1019(k.method_1021(k.method_1026(v) * (1 - c)));
    }

    /** A camera-facing additive quad reaching {@code radius} from its centre. */
    void billboard(class_243 c, double radius, float alpha, float[] col, class_2960 texture) {
        // Faint billboards write nothing.
        if (alpha <= 0.003f) return;
        // radius is the distance from centre to edge, so the quad is 2 × radius across.
        class_243 l = new class_243(camLeft.x(), camLeft.y(), camLeft.z()).method_1021(radius);
        class_243 u = new class_243(camUp.x(), camUp.y(), camUp.z()).method_1021(radius);
        quad(glow(texture), c.method_1019(l).method_1019(u), c.method_1019(l).method_1020(u),
                c.method_1020(l).method_1020(u), c.method_1020(l).method_1019(u), col, alpha, true, 0, 1);
    }

    /** A horizontal additive quad centred at {@code c}. */
    void flat(class_243 c, double radius, float alpha, float[] col, class_2960 texture) {
        // Faint or tiny quads write nothing.
        if (alpha <= 0.003f || radius <= 0.01) return;
        // Lies in world x and z at the height of c, not facing the camera; the full texture is
        // stretched over 2 × radius.
        quad(glow(texture), c.method_1031(-radius, 0, -radius), c.method_1031(-radius, 0, radius),
                c.method_1031(radius, 0, radius), c.method_1031(radius, 0, -radius), col, alpha, true, 0, 1);
    }

    /** The {@code ring.png} texture as a flat quad across {@code axis}. */
    void ringAcross(class_243 c, class_243 axis, double radius, float alpha, float[] col) {
        // Faint rings write nothing.
        if (alpha <= 0.003f) return;
        class_243 a = axis.method_1029();
        // Same choice of reference as slashRing, so the basis never degenerates.
        class_243 s = Math.abs(a.field_1351) > 0.9 ? new class_243(1, 0, 0) : new class_243(0, 1, 0);
        // p and q span the plane at right angles to the axis, each of length radius.
        class_243 p = a.method_1036(s).method_1029().method_1021(radius);
        class_243 q = a.method_1036(p).method_1029().method_1021(radius);
        // Always samples RING, additive, with the full texture from 0 to 1.
        quad(glow(RING), c.method_1019(p).method_1019(q), c.method_1019(p).method_1020(q),
                c.method_1020(p).method_1020(q), c.method_1020(p).method_1019(q), col, alpha, true, 0, 1);
    }

    /** An additive textured quad in the plane normal to {@code axis}, turned by {@code spin}. */
    void disc(class_243 c, class_243 axis, double radius, double spin, float alpha, float[] col, class_2960 texture) {
        // Faint discs write nothing.
        if (alpha <= 0.003f) return;
        class_243 a = axis.method_1029();
        class_243 s = Math.abs(a.field_1351) > 0.9 ? new class_243(1, 0, 0) : new class_243(0, 1, 0);
        class_243 p0 = a.method_1036(s).method_1029(), q0 = a.method_1036(p0).method_1029();
        // Turns both basis vectors by spin inside the plane: spin π/2 gives p = q0 and q = −p0, a
        // quarter turn.
        class_243 p = p0.method_1021(Math.cos(spin)).method_1019(q0.method_1021(Math.sin(spin))).method_1021(radius);
        class_243 q = q0.method_1021(Math.cos(spin)).method_1020(p0.method_1021(Math.sin(spin))).method_1021(radius);
        quad(glow(texture), c.method_1019(p).method_1019(q), c.method_1019(p).method_1020(q),
                c.method_1020(p).method_1020(q), c.method_1020(p).method_1019(q), col, alpha, true, 0, 1);
    }

    /** A double-sided triangle with per-vertex colour and alpha. */
    void tri(class_4588 vc, class_243[] p, float[][] uv, float[][] col, float[] alpha, boolean additive) {
        // The first four entries (0, 1, 2, 2) give the front triangle as a quad with a repeated
        // corner; the last four (2, 2, 1, 0) give the back. p, uv, col and alpha each need three
        // entries.
        int[] order = {0, 1, 2, 2, 2, 2, 1, 0}; // double-sided, written as degenerate quads
        for (int i : order) {
            vertex(vc, p[i].field_1352, p[i].field_1351, p[i].field_1350, uv[i][0], uv[i][1],
                    col[i], alpha[i], additive);
        }
    }

    /**
     * A horizontal fan of {@code segments} sectors around {@code c}. Sectors at or past
     * {@code reveal} (0..1) or rejected by {@code keep} are skipped; {@code offset} shifts each
     * sector's centre.
     */
    void fan(class_243 c, double radius, double spin, float reveal, int segments, float alpha,
            float[] col, class_2960 texture, IntPredicate keep, IntFunction<class_243> offset) {
        // Nothing is drawn when fully faded or with nothing revealed.
        if (alpha <= 0.003f || reveal <= 0) return;
        class_4588 vc = glow(texture);
        // Every corner of every sector shares one colour and alpha.
        float[][] cols = {col, col, col};
        float[] alphas = {alpha, alpha, alpha};
        for (int k = 0; k < segments; k++) {
            // Sectors from the start of the circle are shown first: 8 segments at reveal 0.5 draw
            // k = 0–3 and skip k = 4, since 4/8 is not below 0.5.
            if ((float) k / segments >= reveal) continue;
            if (keep != null && !keep.test(k)) continue;
            double a0 = Math.PI * 2 * k / segments, a1 = Math.PI * 2 * (k + 1) / segments;
            // A null offset puts every sector on c; otherwise each sector is moved as a whole,
            // centre and both edges.
            class_243 o = offset == null ? class_243.field_1353 : offset.apply(k);
            class_243 centre = c.method_1019(o);
            // Edge points in the horizontal plane, turned by spin.
            class_243 e0 = centre.method_1031(Math.cos(a0 + spin) * radius, 0, Math.sin(a0 + spin) * radius);
            class_243 e1 = centre.method_1031(Math.cos(a1 + spin) * radius, 0, Math.sin(a1 + spin) * radius);
            // UVs ignore spin, so each sector keeps the same wedge of a circle of radius 0.5
            // around the texture centre and the texture turns with the fan.
            tri(vc, new class_243[] {centre, e0, e1},
                    new float[][] {{0.5f, 0.5f},
                            {(float) (0.5 + 0.5 * Math.cos(a0)), (float) (0.5 + 0.5 * Math.sin(a0))},
                            {(float) (0.5 + 0.5 * Math.cos(a1)), (float) (0.5 + 0.5 * Math.sin(a1))}},
                    cols, alphas, true);
        }
    }

    /** A flat spike of two crossed double-sided quads from {@code base} to {@code tip}. */
    void spike(class_243 base, class_243 tip, double width, float alpha) {
        if (alpha <= 0.01f) return;
        // Uses the same kind of layer as pixel, with the SPIKE texture.
        class_4588 vc = buffers.getBuffer(class_1921.method_42600(SPIKE));
        class_243 axis = tip.method_1020(base);
        // s1 is at right angles to both the spike axis and world z; s2 is at right angles to the
        // axis and s1, so the two quads cross at right angles along the axis.
        class_243 s1 = axis.method_1036(new class_243(0, 0, 1)).method_1029().method_1021(width / 2.0);
        class_243 s2 = axis.method_1036(s1).method_1029().method_1021(width / 2.0);
        float[] white = {1.0f, 1.0f, 1.0f};
        // One double-sided quad per crossing plane.
        for (class_243 s : new class_243[] {s1, s2}) {
            // v is 0 at the tip and 1 at the base; u is 1 on the +s side.
            vertex(vc, tip.field_1352 + s.field_1352, tip.field_1351 + s.field_1351, tip.field_1350 + s.field_1350,
                    1, 0, white, alpha, false);
            vertex(vc, tip.field_1352 - s.field_1352, tip.field_1351 - s.field_1351, tip.field_1350 - s.field_1350,
                    0, 0, white, alpha, false);
            vertex(vc, base.field_1352 - s.field_1352, base.field_1351 - s.field_1351, base.field_1350 - s.field_1350,
                    0, 1, white, alpha, false);
            vertex(vc, base.field_1352 + s.field_1352, base.field_1351 + s.field_1351, base.field_1350 + s.field_1350,
                    1, 1, white, alpha, false);
            vertex(vc, base.field_1352 + s.field_1352, base.field_1351 + s.field_1351, base.field_1350 + s.field_1350,
                    1, 1, white, alpha, false);
            vertex(vc, base.field_1352 - s.field_1352, base.field_1351 - s.field_1351, base.field_1350 - s.field_1350,
                    0, 1, white, alpha, false);
            vertex(vc, tip.field_1352 - s.field_1352, tip.field_1351 - s.field_1351, tip.field_1350 - s.field_1350,
                    0, 0, white, alpha, false);
            vertex(vc, tip.field_1352 + s.field_1352, tip.field_1351 + s.field_1351, tip.field_1350 + s.field_1350,
                    1, 0, white, alpha, false);
        }
    }

    static final class_2960 SPIKE_FACE = Melrovex.id("textures/fx/spike_face.png");
    /**
     * Fixed unit light direction used by spike3d to shade its sides.
     */
    private static final class_243 LIGHT = new class_243(-0.5, 0.8, -0.3).method_1029();

    void spike3d(class_243 base, class_243 tip, double width, double twist, float alpha) {
        // Untinted spike with the default face texture.
        spike3d(base, tip, width, twist, alpha, null);
    }

    void spike3d(class_243 base, class_243 tip, double width, double twist, float alpha, float[] tint) {
        // Default face texture SPIKE_FACE.
        spike3d(base, tip, width, twist, alpha, tint, SPIKE_FACE);
    }

    /**
     * A solid four-sided spike: square sides up to a shoulder at 32% of its length, then four
     * triangles to the tip. {@code twist} turns the cross-section about the axis; each side is
     * shaded against a fixed light and optionally tinted.
     */
    void spike3d(class_243 base, class_243 tip, double width, double twist, float alpha, float[] tint,
            class_2960 face) {
        // Faint or very thin spikes write nothing.
        if (alpha <= 0.01f || width < 0.01) return;
        class_243 axis = tip.method_1020(base);
        // A zero-length spike has no direction to build a cross-section from.
        if (axis.method_1027() < 1e-6) return;
        class_243 a = axis.method_1029();
        // Same choice of reference as disc, so u0 and v0 are always well defined.
        class_243 ref = Math.abs(a.field_1351) > 0.9 ? new class_243(1, 0, 0) : new class_243(0, 1, 0);
        class_243 u0 = a.method_1036(ref).method_1029();
        class_243 v0 = a.method_1036(u0).method_1029();
        // The square cross-section is turned by twist about the spike axis and scaled to half the
        // width.
        class_243 u = rotate(u0, a, twist).method_1021(width / 2.0);
        class_243 v = rotate(v0, a, twist).method_1021(width / 2.0);
        // The square sides end at the shoulder, 32% of the way from base to tip.
        class_243 shoulder = base.method_1019(axis.method_1021(0.32));
        class_243[] lo = {base.method_1019(u).method_1019(v), base.method_1020(u).method_1019(v),
                base.method_1020(u).method_1020(v), base.method_1019(u).method_1020(v)};
        class_243[] mid = new class_243[4];
        for (int i = 0; i < 4; i++) {
            // Shoulder corners are pulled in to 92% of the base's offsets, so the sides taper
            // slightly before the tip.
            mid[i] = shoulder.method_1019(lo[i].method_1020(base).method_1021(0.92));
        }
        class_4588 vc = pixel(face);
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            // Outward direction of side i: the midpoint of its base edge, taken from the base
            // centre.
            class_243 out = lo[i].method_1019(lo[j]).method_1021(0.5).method_1020(base).method_1029();
            // Tilting the outward direction by 0.35 toward the tip stands in for the slope of the
            // face; shading ranges from 0.62 (facing away) to 1.0, e.g. a dot of 0.5 gives 0.81.
            float shade = (float) (0.62
                    + 0.38 * Math.max(0.0, out.method_1019(a.method_1021(0.35)).method_1029().method_1026(LIGHT)));
            float[] col = tint == null ? new float[] {shade, shade, shade}
                    : new float[] {shade * tint[0], shade * tint[1], shade * tint[2]};
            // Square sides take the bottom 30% of the texture (v 0.7–1).
            quadUV(vc, new class_243[] {mid[i], lo[i], lo[j], mid[j]},
                    new float[][] {{0, 0.7f}, {0, 1}, {1, 1}, {1, 0.7f}}, col, alpha, false);
            // Tip faces take v 0–0.7, with the tip at the top centre of the texture.
            tri(vc, new class_243[] {mid[i], mid[j], tip}, new float[][] {{0, 0.7f}, {1, 0.7f}, {0.5f, 0}},
                    new float[][] {col, col, col}, new float[] {alpha, alpha, alpha}, false);
        }
    }

    /**
     * BAND in the same kind of layer fragment uses, not the glow layer; callers write to it
     * through vertex or ribbon themselves.
     */
    class_4588 darkBand() {
        return buffers.getBuffer(class_1921.method_23580(BAND));
    }

    /** Linear blend between two colours. */
    static float[] mix(float[] a, float[] b, float t) {
        // Not clamped: t = 0 gives a, t = 1 gives b, and mix(TEAL, WHITE, 0.5) = (0.72, 0.955,
        // 0.925); values of t outside 0..1 extrapolate.
        return new float[] {a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t, a[2] + (b[2] - a[2]) * t};
    }
}
