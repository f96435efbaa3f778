package com.melrovex.client;

import com.melrovex.Melrovex;
import com.melrovex.crashsite.VesperineCacheBlock;
import com.melrovex.crashsite.VesperineCacheBlockEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_827;

/**
 * Draws the Vesperine Cache's seam core and lid as quads textured from the block atlas, followed
 * by its emissive layers: the glow at the gap, the band around the seam and, while opening, the
 * flourish. Everything is driven by the block entity's lid ticks and the world time.
 */
@Environment(EnvType.CLIENT)
public class VesperineCacheRenderer implements class_827<VesperineCacheBlockEntity> {
    private static final class_2960 GLOW = Melrovex.id("textures/fx/glow.png");
    private static final class_2960 RING = Melrovex.id("textures/fx/ring.png");
    private static final class_2960 BAND = Melrovex.id("textures/fx/band.png");
    private static final float[] TEAL = {0.44f, 0.94f, 0.86f};
    private static final float[] TEAL_WHITE = {0.85f, 1.0f, 0.97f};
    // How far the lid rises when open, in pixels.
    private static final float LIFT = 5.0f;

    public VesperineCacheRenderer(class_5614.class_5615 context) {}

    @Override
    public void method_3569(VesperineCacheBlockEntity cache, float partialTick, class_4587 poseStack,
            class_4597 buffers, int light, int overlay) {
        // Open only if the state has the OPEN property and it is set.
        boolean shouldBeOpen = cache.method_11010().method_28498(VesperineCacheBlock.OPEN)
                && cache.method_11010().method_11654(VesperineCacheBlock.OPEN);
        // t is the lid tick count blended by partialTick. Phases: below 5 the tremble, 5 to 16 the
        // rise, 16 and up the hover.
        float t = class_3532.method_16439(partialTick, cache.lidTicksO, cache.lidTicks);
        // The render clock for idle motion.
        float time = (cache.method_10997() != null ? cache.method_10997().method_8510() : 0L) + partialTick;

        // --- the lid: a brief tremble, then an ease-out-back rise, then a hover ---
        final int push = 5;
        final int full = 16;
        float lift;     // pixels the lid rides above the body
        float glow;     // emissive brightness
        if (shouldBeOpen && t < push) {
            float gather = t / push;
            // A small tremble that grows as the lid gathers.
            lift = 0.35f * gather * Math.abs(class_3532.method_15374(time * 2.6f));
            // The glow climbs from 0.25 to 1.0 by t=5, then the rise fades it to 0.55 by t=16, the
            // hover's base, so no phase jumps.
            glow = 0.25f + 0.75f * gather * gather;
        } else if (shouldBeOpen && t < full) {
            float p = (t - push) / (float) (full - push);
            // At t=10.5, p=0.5, easeOutBack gives about 1.088, so the lid rides about 5.44 px,
            // above LIFT, before settling to 5.
            lift = LIFT * easeOutBack(p); // overshoots, then settles
            glow = 1.0f - 0.45f * p;
        } else if (shouldBeOpen) {
            // Open at rest: the lid hovers and the glow breathes.
            lift = LIFT + 0.35f * class_3532.method_15374(time * 0.12f);
            glow = 0.55f + 0.08f * class_3532.method_15374(time * 0.2f);
        } else {
            float k = t / full; // closing: the lid eases down as the ticks fall
            // Cosine ease from LIFT at k=1 to 0 at k=0; the glow runs from 0.55 down to 0.25,
            // matching the hover and the tremble's start.
            lift = LIFT * (-(class_3532.method_15362(3.1415927f * k) - 1f) / 2f);
            glow = 0.25f + 0.3f * k;
        }

        class_4587.class_4665 pose = poseStack.method_23760();
        class_1059 atlas = class_310.method_1551().method_1554().method_24153(class_1059.field_5275);
        class_1058 seam = atlas.method_4608(Melrovex.id("block/vesperine_cache_seam"));
        class_1058 side = atlas.method_4608(Melrovex.id("block/vesperine_cache_lid_side"));
        class_1058 top = atlas.method_4608(Melrovex.id("block/vesperine_cache_top"));

        // --- the solid geometry ---
        class_4588 solid = buffers.getBuffer(class_1921.method_23576(class_1059.field_5275));
        // The seam core, full-bright, from the body top up to the lid.
        box(solid, pose, 1.5f, 10f, 1.5f, 14.5f, 11f + lift, 14.5f, seam, seam, seam, 15728880, overlay);
        // The lid: a 14x3x14 slab riding `lift` pixels above the body.
        box(solid, pose, 1f, 11f + lift, 1f, 15f, 14f + lift, 15f, side, top, side, light, overlay);

        // --- the emissive layer ---
        float gapY = (10.5f + lift / 2f) / 16f; // midway through the gap between body and lid
        flat(buffers.getBuffer(class_1921.method_23026(GLOW)), pose, 0.5f, gapY, 0.5f, 0.85f + 0.2f * glow, TEAL, 0.55f * glow);
        // Lifted 0.001 above the wider glow so the two coplanar quads don't z-fight.
        flat(buffers.getBuffer(class_1921.method_23026(GLOW)), pose, 0.5f, gapY + 0.001f, 0.5f, 0.4f, TEAL_WHITE, 0.4f * glow);
        // The band around the seam, stretching with the lid; its brightness is the glow's.
        float y0 = 9.5f / 16f;
        float y1 = (11.5f + lift) / 16f;
        sheet(buffers.getBuffer(class_1921.method_23026(BAND)), pose, y0, y1,
                0.08125f, TEAL, 0.6f * glow);

        // --- the opening flourish: an expanding ring and a band rising from the lid ---
        if (shouldBeOpen && t >= push && t < push + 9) {
            float p = (t - push) / 9f;
            // The half-size grows from about 0.69 to about 1.94 as p goes 0 to 1, while the alpha
            // falls from 1 to 0.
            flat(buffers.getBuffer(class_1921.method_23026(RING)), pose, 0.5f, 0.6625f, 0.5f, (0.55f + 1.0f * easeOut(p)) / 0.8f, TEAL_WHITE, 1f - p);
            // A bright band from the lid's bottom up past its top, growing as the flourish runs.
            float rise = easeOut(p);
            sheet(buffers.getBuffer(class_1921.method_23026(BAND)), pose,
                    (11f + lift) / 16f - 0.05f, (14f + lift) / 16f + 0.25f * rise,
                    0.0375f, TEAL_WHITE, 0.7f * (1f - p));
        }
    }

    /** A box given in pixels, each face drawn with a slice of its sprite. */
    public static void box(class_4588 vc, class_4587.class_4665 pose, float x0, float y0, float z0, float x1,
                            float y1, float z1, class_1058 sides, class_1058 up, class_1058 down,
                            int light, int overlay) {
        float lo = x0 / 16f, hi = x1 / 16f, lz = z0 / 16f, hz = z1 / 16f;
        float ylo = y0 / 16f, yhi = y1 / 16f;
        // V runs 0..depth sprite pixels, capped at 16. The 3-px lid samples 3 rows; at lift 5 the
        // seam spans 6.
        float depth = Math.min(16f, y1 - y0); // V extent for the vertical faces

        // the four sides
        face(vc, pose, sides, x0, 0, x1, depth, new float[][]{
                {hi, yhi, lz}, {hi, ylo, lz}, {lo, ylo, lz}, {lo, yhi, lz}}, 0, 0, -1, light, overlay);
        face(vc, pose, sides, x0, 0, x1, depth, new float[][]{
                {lo, yhi, hz}, {lo, ylo, hz}, {hi, ylo, hz}, {hi, yhi, hz}}, 0, 0, 1, light, overlay);
        face(vc, pose, sides, z0, 0, z1, depth, new float[][]{
                {lo, yhi, lz}, {lo, ylo, lz}, {lo, ylo, hz}, {lo, yhi, hz}}, -1, 0, 0, light, overlay);
        face(vc, pose, sides, z0, 0, z1, depth, new float[][]{
                {hi, yhi, hz}, {hi, ylo, hz}, {hi, ylo, lz}, {hi, yhi, lz}}, 1, 0, 0, light, overlay);
        // the top and bottom
        face(vc, pose, up, x0, z0, x1, z1, new float[][]{
                {lo, yhi, lz}, {lo, yhi, hz}, {hi, yhi, hz}, {hi, yhi, lz}}, 0, 1, 0, light, overlay);
        face(vc, pose, down, x0, z0, x1, z1, new float[][]{
                {lo, ylo, hz}, {lo, ylo, lz}, {hi, ylo, lz}, {hi, ylo, hz}}, 0, -1, 0, light, overlay);
    }

    /**
     * One quad: corners mapped onto the slice [u0,u1]×[v0,v1] (in sprite pixels) of the sprite,
     * with the given normal.
     */
    private static void face(class_4588 vc, class_4587.class_4665 pose, class_1058 sprite, float u0, float v0,
                             float u1, float v1, float[][] verts, float nx, float ny, float nz, int light, int overlay) {
        // su and sv are the sprite's extent in the atlas. Sprite-pixel UVs of 0..16 are scaled
        // into it.
        float su = sprite.method_4577() - sprite.method_4594();
        float sv = sprite.method_4575() - sprite.method_4593();
        // the four corners' sprite-space UVs (0..16 each)
        float[][] uv = {{u0, v0}, {u0, v1}, {u1, v1}, {u1, v0}};
        for (int i = 0; i < 4; i++) {
            vc.method_56824(pose, verts[i][0], verts[i][1], verts[i][2])
                    .method_39415(-1)
                    .method_22913(sprite.method_4594() + su * uv[i][0] / 16f,
                            sprite.method_4593() + sv * uv[i][1] / 16f)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_60831(pose, nx, ny, nz);
        }
    }

    public static void flat(class_4588 vc, class_4587.class_4665 pose, float x, float y, float z, float half,
                             float[] col, float alpha) {
        // Near-invisible quads are skipped entirely.
        if (alpha <= 0.01f) return;
        // A horizontal square at height y, extending half on each side of (x, z).
        float[][] q = {{x - half, y, z - half}, {x - half, y, z + half},
                {x + half, y, z + half}, {x + half, y, z - half}};
        float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        emit(vc, pose, q, uv, col, alpha);
    }

    private static void sheet(class_4588 vc, class_4587.class_4665 pose, float y0, float y1,
                              float out, float[] col, float alpha) {
        // Nothing is drawn for an empty or inverted span.
        if (alpha <= 0.01f || y1 <= y0) return;
        // The sheet wraps the 14-px footprint, pushed `out` beyond it. With out 0.08125, lo is
        // -0.01875.
        float lo = 1f / 16f - out, hi = 15f / 16f + out;
        float[][][] sides = {
                {{lo, y1, lo}, {lo, y0, lo}, {hi, y0, lo}, {hi, y1, lo}}, // north
                {{hi, y1, hi}, {hi, y0, hi}, {lo, y0, hi}, {lo, y1, hi}}, // south
                {{lo, y1, hi}, {lo, y0, hi}, {lo, y0, lo}, {lo, y1, lo}}, // west
                {{hi, y1, lo}, {hi, y0, lo}, {hi, y0, hi}, {hi, y1, hi}}, // east
        };
        float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        for (float[][] quad : sides) emit(vc, pose, quad, uv, col, alpha);
    }

    /** A double-sided full-bright quad, its color premultiplied by alpha. */
    private static void emit(class_4588 vc, class_4587.class_4665 pose, float[][] q, float[][] uv,
                             float[] col, float alpha) {
        // two windings so the quad shows from either side
        int[] order = {0, 1, 2, 3, 3, 2, 1, 0};
        // Eight vertices make two quads, the second with reversed winding. Alpha scales the RGB
        // while the vertex alpha stays 1.
        for (int i : order) {
            vc.method_56824(pose, q[i][0], q[i][1], q[i][2])
                    .method_22915(col[0] * alpha, col[1] * alpha, col[2] * alpha, 1f)
                    .method_22913(uv[i][0], uv[i][1])
                    .method_22922(class_4608.field_21444)
                    .method_60803(15728880)
                    .method_60831(pose, 0, 1, 0);
        }
    }

    private static float easeOut(float t) {
        // Clamped, so out-of-range input can't overshoot. easeOut(0.5) = 0.875.
        t = class_3532.method_15363(t, 0f, 1f);
        return 1f - (1f - t) * (1f - t) * (1f - t);
    }

    private static float easeOutBack(float t) {
        // Starts at 0 and ends at 1, but rises above 1 in between.
        t = class_3532.method_15363(t, 0f, 1f);
        float c1 = 1.70158f, c3 = c1 + 1f;
        return 1f + c3 * (t - 1f) * (t - 1f) * (t - 1f) + c1 * (t - 1f) * (t - 1f);
    }
}
