/*
 * Draws a bell several blocks tall as an octagonal stack of tiers around the block centre, with
 * posts above, a swinging clapper, and camera-facing glow motes. Each frame it reads the world
 * time and the entity's last toll time, turns the time since the toll into decay, sway and flash
 * factors, and feeds them to every tier. `frustum`, `band`, `ring`, `ribs`, `box` and `crystal`
 * build geometry and all end in `quad`; `mote` emits the glow billboards. Shared facet corners
 * come from `ang`, so walls, rings and ribs line up.
 */
package com.melrovex.client;

import com.melrovex.Melrovex;
import com.melrovex.spire.SpireBellBlockEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_827;

import org.joml.Vector3f;

/**
 * Renders the Spire Bell as an eight-sided faceted model built in code.
 */
@Environment(EnvType.CLIENT)
public class SpireBellRenderer implements class_827<SpireBellBlockEntity> {
    private static final class_2960 GLOW = Melrovex.id("textures/fx/glow.png");

    /** Ticks a toll keeps ringing. */
    private static final int TOLL = 60;

    /** How far the inner wall is inset toward the axis. */
    private static final float INSET = 0.04f;

    /**
     * The context is not used; all sprites are looked up from the block atlas each frame instead.
     */
    public SpireBellRenderer(class_5614.class_5615 ctx) {
    }

    @Override
    public void method_3569(SpireBellBlockEntity bell, float tick, class_4587 matrices,
            class_4597 vertices, int light, int overlay) {
        // World time is needed for the toll timing below, so nothing is drawn without a world.
        if (bell.method_10997() == null) return;

        class_1059 atlas = class_310.method_1551().method_1554()
                .method_24153(class_1059.field_5275);
        class_1058 stone = atlas.method_4608(Melrovex.id("block/spire/spire_stone"));
        class_1058 glass = atlas.method_4608(Melrovex.id("block/spire/rose_spire_glass"));
        class_1058 inlay = atlas.method_4608(Melrovex.id("block/spire/spire_inlay"));
        class_1058 pillar = atlas.method_4608(Melrovex.id("block/spire/spire_pillar"));

        // World time plus the partial tick gives smooth motion between ticks; `since` counts ticks
        // from the last toll and is negative if that toll lies ahead.
        float age = bell.method_10997().method_8510() + tick;
        float since = age - bell.tolledAt();
        boolean ringing = since >= 0 && since < TOLL;
        // Decay falls to about 0.37 after 14 ticks; `flash` uses 8 ticks and so fades faster. Both
        // are 0 outside the toll window.
        float decay = ringing ? (float) Math.exp(-since / 14.0) : 0f;

        // The absolute sine keeps sway non-negative, so the tiers only ever drop and bounce back.
        float sway  = decay * Math.abs(class_3532.method_15374(since * 0.55f));
        float flash = ringing ? (float) Math.exp(-since / 8.0) : 0f;

        // a silent bell stays dark apart from the toll flash
        boolean mute = bell.silent();
        // Flash drops below 0.1 about 18 ticks into a toll (8·ln 10), so a silent bell takes world
        // light except during that first burst; otherwise the walls use full packed light.
        int wallLight = mute && flash < 0.1f ? light : 15728880;
        // When not silent: 0.82 ± 0.09 shimmer plus up to 0.18 flash, so at most about 1.09;
        // `quad` clamps each channel to 1.
        float bright = mute ? 0.55f + 0.45f * flash
                : 0.82f + 0.18f * class_3532.method_15374(age * 0.05f) * 0.5f + 0.18f * flash;
        // For a silent bell the glow motes scale with flash, so they vanish between tolls because
        // `mote` skips alpha at or below 0.01.
        float fade = mute ? flash : 1f;

        // Paired with the pop at the end; everything below is placed relative to the block centre
        // shifted by the entity's dx/dz offsets.
        matrices.method_22903();
        matrices.method_22904(0.5 + bell.dx(), 0, 0.5 + bell.dz());
        // Taken once and reused for all the tiers; the later nested pushes make new entries, so
        // this one stays unrotated.
        class_4587.class_4665 pose = matrices.method_23760();

        var solid = vertices.getBuffer(class_1921.method_23578(class_1059.field_5275));

        // per-tier vertical offset while the bell shakes; lower tiers drop further
        float[] toll = new float[6];
        // With sway 1, tier 0 drops 0.45 and tier 5 does not move at all.
        for (int i = 0; i < 6; i++) toll[i] = -sway * (5 - i) * 0.09f;

        // tiers from the bottom up
        frustum(solid, pose, 5.0f, 0.0f + toll[0], 5.0f, 0.5f + toll[0], stone, light, 1, 1, 1, true);
        ring(solid, pose, 3.9f, 5.0f, 0.0f + toll[0], false, stone, light);
        ring(solid, pose, 4.7f, 5.0f, 0.5f + toll[0], true,  stone, light);

        frustum(solid, pose, 4.7f, 0.5f + toll[1], 4.6f, 1.6f + toll[1], glass, wallLight, bright, bright, bright, true);
        frustum(solid, pose, 4.6f, 1.6f + toll[1], 4.56f, 1.72f + toll[1], inlay, wallLight, 1, 1, 1, false);
        ring(solid, pose, 4.4f, 4.56f, 1.72f + toll[1], true, stone, light);
        frustum(solid, pose, 4.4f, 1.72f + toll[2], 3.9f, 3.55f + toll[2], glass, wallLight, bright, bright, bright, true);
        ribs(solid, pose, 4.4f, 1.72f + toll[2], 3.9f, 3.55f + toll[2], pillar, light);

        frustum(solid, pose, 3.9f, 3.55f + toll[2], 3.86f, 3.7f + toll[2], inlay, wallLight, 1, 1, 1, false);
        ring(solid, pose, 3.8f, 3.86f, 3.7f + toll[2], true, stone, light);
        frustum(solid, pose, 3.8f, 3.7f + toll[3], 3.3f, 5.4f + toll[3], glass, wallLight, bright, bright, bright, true);
        ribs(solid, pose, 3.8f, 3.7f + toll[3], 3.3f, 5.4f + toll[3], pillar, light);

        frustum(solid, pose, 3.35f, 5.4f + toll[4], 2.2f, 6.4f + toll[4], stone, light, 1, 1, 1, false);
        ring(solid, pose, 0.0f, 3.35f, 5.4f + toll[4], false, stone, light);
        ring(solid, pose, 1.6f, 2.20f, 6.4f + toll[4], true,  stone, light);

        frustum(solid, pose, 1.60f, 6.4f + toll[5], 1.6f, 7.3f + toll[5], stone, light, 1, 1, 1, false);
        frustum(solid, pose, 1.68f, 6.75f + toll[5], 1.68f, 6.9f + toll[5], inlay, wallLight, 1, 1, 1, false);
        ring(solid, pose, 1.6f, 1.68f, 6.9f + toll[5], true, inlay, wallLight);
        ring(solid, pose, 1.6f, 1.68f, 6.75f + toll[5], false, inlay, wallLight);
        ring(solid, pose, 0.0f, 1.6f, 7.3f + toll[5], true, stone, light);

        // Four posts at 45°, 135°, 225° and 315°, each reaching 0.9–1.2 out from the axis and
        // running from 7.3 to 8.8 in height.
        for (int k = 0; k < 4; k++) {
            matrices.method_22903();
            matrices.method_22907(class_7833.field_40716.rotationDegrees(45 + k * 90));
            box(solid, matrices.method_23760(), 0.9f, 7.3f, -0.15f, 1.2f, 8.8f, 0.15f, stone, light);
            matrices.method_22909();
        }

        // The translate up, rotate, translate down sequence makes the clapper pivot at height 7.
        // The peak angle is 22° at the start of a toll and falls to 0 once decay is 0.
        matrices.method_22903();
        matrices.method_46416(0, 7.0f, 0);
        matrices.method_22907(class_7833.field_40714.rotationDegrees(
                class_3532.method_15374(since * 0.32f) * 22.0f * decay));
        matrices.method_46416(0, -7.0f, 0);
        box(solid, matrices.method_23760(), -0.06f, 1.6f, -0.06f, 0.06f, 7.0f, 0.06f, stone, light);
        // The crystal sits at height 1.0 and reaches 1.4 × 0.55 ≈ 0.77 above and below that.
        crystal(solid, matrices.method_23760(), 0, 1.0f, 0, 0.55f, glass, wallLight, 0.75f + 0.25f * flash);
        matrices.method_22909();

        // Motes are billboarded along these two camera vectors so they face the viewer.
        class_4184 cam = class_310.method_1551().field_1773.method_19418();
        Vector3f right = cam.method_35689();
        Vector3f up    = cam.method_19336();
        var glow = vertices.getBuffer(class_1921.method_23026(GLOW));

        mote(glow, pose, 0.0f, 2.8f, 0.0f, right, up, 3.2f, 0.95f, 0.52f, 0.72f, (0.22f + 0.5f * flash) * fade);
        mote(glow, pose, 0.0f, 1.0f, 0.0f, right, up, 0.9f, 0.75f, 0.45f, 0.95f, (0.35f + 0.6f * flash) * fade);

        if (ringing) {
            var ghost = vertices.getBuffer(class_1921.method_23026(class_1059.field_5275));
            float g = 0.7f * flash;
            // Ghost shells sit 0.04 outside the glass walls and use the same toll offsets. The
            // tint keeps red strongest and fades with flash.
            frustum(ghost, pose, 4.74f, 0.5f + toll[1], 4.64f, 1.6f + toll[1], glass, wallLight, g, g * 0.75f, g * 0.85f, false);
            frustum(ghost, pose, 4.44f, 1.72f + toll[2], 3.94f, 3.55f + toll[2], glass, wallLight, g, g * 0.75f, g * 0.85f, false);
            frustum(ghost, pose, 3.84f, 3.7f + toll[3], 3.34f, 5.4f + toll[3], glass, wallLight, g, g * 0.75f, g * 0.85f, false);

            // Fetched again after the ghost layer was requested, so the ring motes go into a
            // buffer obtained after that switch rather than the earlier reference.
            glow = vertices.getBuffer(class_1921.method_23026(GLOW));
            // The ring widens by 0.45 per tick (radius 14 at tick 20) and fades linearly, reaching
            // 0 at tick 60.
            float radius = 5.0f + since * 0.45f;
            float rf = 1.0f - since / TOLL;
            int segments = 96;
            for (int i = 0; i < segments; i++) {
                float a = i * 6.2831855f / segments;
                // Every fourth of the 96 motes, 24 in all, is larger and brighter. The ring stays
                // at height 0.3 and ignores the tier offsets.
                boolean sparkle = i % 4 == 0;
                mote(glow, pose,
                        class_3532.method_15362(a) * radius, 0.3f, class_3532.method_15374(a) * radius,
                        right, up, sparkle ? 0.35f : 0.2f, 0.95f, 0.55f, 0.78f, rf * (sparkle ? 0.9f : 0.6f));
            }
        }

        matrices.method_22909();
    }

    /**
     * Corners sit at 22.5° + 45°·k, so faces centre on multiples of 45°; k = 8 matches k = 0
     * modulo a full turn, which closes each octagon.
     */
    private static float ang(int k) {
        return (k * 45 + 22.5f) * 0.017453292f;
    }

    /** A faceted ring swept between two radii. `wall` also draws the inset inner wall with flipped normals. */
    private static void frustum(class_4588 v, class_4587.class_4665 pose,
                                float r0, float y0, float r1, float y1,
                                class_1058 s, int light, float cr, float cg, float cb, boolean wall) {
        // The outer surface is always drawn. With `wall` set, a second surface 0.04 further in is
        // drawn at 80% brightness, facing inward.
        band(v, pose, r0, y0, r1, y1, s, light, cr, cg, cb, false);
        if (wall) {
            float r = INSET;
            band(v, pose, r0 - r, y0, r1 - r, y1, s, light,
                    cr * 0.80f, cg * 0.80f, cb * 0.80f, true);
        }
    }

    /**
     * Draws the eight facets between radius r0 at y0 and radius r1 at y1, each split into roughly unit-sized quads.
     */
    private static void band(class_4588 v, class_4587.class_4665 pose,
                             float r0, float y0, float r1, float y1,
                             class_1058 s, int light, float cr, float cg, float cb,
                             boolean inward) {
        for (int k = 0; k < 8; k++) {
            // p0/p1 are the bottom corners at radius r0 and p3/p2 the top corners at r1, in the
            // bilinear order `lerp` expects.
            float a0 = ang(k), a1 = ang(k + 1);
            float[] p0 = { class_3532.method_15362(a0) * r0, y0, class_3532.method_15374(a0) * r0 };
            float[] p1 = { class_3532.method_15362(a1) * r0, y0, class_3532.method_15374(a1) * r0 };
            float[] p2 = { class_3532.method_15362(a1) * r1, y1, class_3532.method_15374(a1) * r1 };
            float[] p3 = { class_3532.method_15362(a0) * r1, y1, class_3532.method_15374(a0) * r1 };

            float amid = (a0 + a1) / 2f;
            // The normal comes from the facet's middle angle only, so it stays horizontal on
            // sloped facets too.
            float nx = class_3532.method_15362(amid), nz = class_3532.method_15374(amid);

            // wall facet grid
            float chord = (float) Math.hypot(p1[0] - p0[0], p1[2] - p0[2]);
            float slant = (float) Math.hypot(y1 - y0, r1 - r0);
            int cols = Math.max(1, Math.round(chord));
            int rows = Math.max(1, Math.round(slant));

            for (int i = 0; i < cols; i++) {
                for (int j = 0; j < rows; j++) {
                    float[] q00 = lerp(p0, p1, p3, p2, (float) i / cols, (float) j / rows);
                    float[] q10 = lerp(p0, p1, p3, p2, (float) (i + 1) / cols, (float) j / rows);
                    float[] q11 = lerp(p0, p1, p3, p2, (float) (i + 1) / cols, (float) (j + 1) / rows);
                    float[] q01 = lerp(p0, p1, p3, p2, (float) i / cols, (float) (j + 1) / rows);
                    // Inward faces reverse the vertex order and negate the normal, so each surface
                    // faces the other way.
                    if (!inward) {
                        quad(v, pose, s, new float[][]{ q01, q11, q10, q00 },
                                nx, 0, nz, light, cr, cg, cb);
                    } else {
                        quad(v, pose, s, new float[][]{ q00, q10, q11, q01 },
                                -nx, 0, -nz, light, cr, cg, cb);
                    }
                }
            }
        }
    }

    /** Bilinear over the quadrilateral. */
    private static float[] lerp(float[] bl, float[] br, float[] tl, float[] tr, float u, float v) {
        float[] out = new float[3];
        for (int i = 0; i < 3; i++) {
            float bot = bl[i] + (br[i] - bl[i]) * u;
            float top = tl[i] + (tr[i] - tl[i]) * u;
            out[i] = bot + (top - bot) * v;
        }
        return out;
    }

    /**
     * Draws a flat octagonal annulus between rIn and rOut at one height. `up` picks the +y or −y
     * normal along with the matching vertex order.
     */
    private static void ring(class_4588 v, class_4587.class_4665 pose,
                             float rIn, float rOut, float y, boolean up,
                             class_1058 s, int light) {
        for (int k = 0; k < 8; k++) {
            float a0 = ang(k), a1 = ang(k + 1);
            float[] i0 = { class_3532.method_15362(a0) * rIn, y, class_3532.method_15374(a0) * rIn };
            float[] i1 = { class_3532.method_15362(a1) * rIn, y, class_3532.method_15374(a1) * rIn };
            float[] o0 = { class_3532.method_15362(a0) * rOut, y, class_3532.method_15374(a0) * rOut };
            float[] o1 = { class_3532.method_15362(a1) * rOut, y, class_3532.method_15374(a1) * rOut };
            if (up) {
                quad(v, pose, s, new float[][]{ i0, o0, o1, i1 }, 0, 1, 0, light, 1, 1, 1);
            } else {
                quad(v, pose, s, new float[][]{ i1, o1, o0, i0 }, 0, -1, 0, light, 1, 1, 1);
            }
        }
    }

    /** Ribs on the facet edges, standing slightly proud of the wall. */
    private static void ribs(class_4588 v, class_4587.class_4665 pose,
                             float r0, float y0, float r1, float y1,
                             class_1058 s, int light) {
        for (int k = 0; k < 8; k++) {
            // Each rib lies on a facet corner and is 0.28 wide; (sx, sz) is the tangent there
            // scaled to half that width.
            float a = ang(k);
            float w = 0.14f;
            float cx = class_3532.method_15362(a), cz = class_3532.method_15374(a);
            float sx = -cz * w, sz = cx * w;
            // Moved 0.10 outward so it clears the wall. Only the single outward face is drawn.
            float R0 = r0 + 0.10f, R1 = r1 + 0.10f;
            float[] a0 = { cx * R0 - sx, y0, cz * R0 - sz };
            float[] a1 = { cx * R0 + sx, y0, cz * R0 + sz };
            float[] a2 = { cx * R1 + sx, y1, cz * R1 + sz };
            float[] a3 = { cx * R1 - sx, y1, cz * R1 - sz };
            quad(v, pose, s, new float[][]{ a3, a2, a1, a0 }, cx, 0, cz, light, 1, 1, 1);
        }
    }

    /**
     * Six axis-aligned faces, each with its own outward normal and the whole sprite mapped onto
     * it.
     */
    private static void box(class_4588 v, class_4587.class_4665 pose,
                            float x0, float y0, float z0, float x1, float y1, float z1,
                            class_1058 s, int light) {
        quad(v, pose, s, new float[][]{ {x1,y1,z0},{x1,y0,z0},{x0,y0,z0},{x0,y1,z0} }, 0,0,-1, light,1,1,1);
        quad(v, pose, s, new float[][]{ {x0,y1,z1},{x0,y0,z1},{x1,y0,z1},{x1,y1,z1} }, 0,0, 1, light,1,1,1);
        quad(v, pose, s, new float[][]{ {x0,y1,z0},{x0,y0,z0},{x0,y0,z1},{x0,y1,z1} }, -1,0,0, light,1,1,1);
        quad(v, pose, s, new float[][]{ {x1,y1,z1},{x1,y0,z1},{x1,y0,z0},{x1,y1,z0} }, 1,0,0, light,1,1,1);
        quad(v, pose, s, new float[][]{ {x0,y1,z1},{x1,y1,z1},{x1,y1,z0},{x0,y1,z0} }, 0,1,0, light,1,1,1);
        quad(v, pose, s, new float[][]{ {x0,y0,z0},{x1,y0,z0},{x1,y0,z1},{x0,y0,z1} }, 0,-1,0, light,1,1,1);
    }

    /** Octahedral crystal on the clapper. */
    private static void crystal(class_4588 v, class_4587.class_4665 pose,
                                float cx, float cy, float cz, float r,
                                class_1058 s, int light, float bright) {
        // The vertical points are stretched to 1.4 × r. Each face repeats its tip vertex, so a
        // quad is drawn as a triangle.
        float[] top = { cx, cy + 1.4f * r, cz };
        float[] bot = { cx, cy - 1.4f * r, cz };
        float[][] eq = {
                { cx + r, cy, cz }, { cx, cy, cz + r }, { cx - r, cy, cz }, { cx, cy, cz - r }
        };
        for (int k = 0; k < 4; k++) {
            float[] h0 = eq[k], h1 = eq[(k + 1) % 4];
            float mx = (h0[0] + h1[0]) / 2 - cx, mz = (h0[2] + h1[2]) / 2 - cz;
            quad(v, pose, s, new float[][]{ top, h1, h0, top }, mx, 0.5f, mz,
                    light, bright * 0.8f, bright * 0.55f, bright);
            quad(v, pose, s, new float[][]{ bot, h0, h1, bot }, mx, -0.5f, mz,
                    light, bright * 0.8f, bright * 0.55f, bright);
        }
    }

    private static void quad(class_4588 v, class_4587.class_4665 pose, class_1058 s,
                             float[][] pts, float nx, float ny, float nz,
                             int light, float r, float g, float b) {
        // Every quad maps the full sprite, from min to max U and V, no matter its size.
        float[][] uv = { { s.method_4594(), s.method_4593() }, { s.method_4594(), s.method_4575() },
                { s.method_4577(), s.method_4575() }, { s.method_4577(), s.method_4593() } };
        for (int i = 0; i < 4; i++) {
            v.method_56824(pose, pts[i][0], pts[i][1], pts[i][2])
                    .method_22915(Math.min(1f, r), Math.min(1f, g), Math.min(1f, b), 1f)
                    .method_22913(uv[i][0], uv[i][1])
                    .method_22922(class_4608.field_21444)
                    .method_60803(light).method_60831(pose, nx, ny, nz);
        }
    }

    private static void mote(class_4588 v, class_4587.class_4665 pose,
                             float cx, float cy, float cz,
                             Vector3f right, Vector3f up, float size,
                             float r, float g, float b, float a) {
        if (a <= 0.01f) return;
        // Corners are centre ± right·size ± up·size, so the billboard is 2·size across.
        float rx = right.x() * size, ry = right.y() * size, rz = right.z() * size;
        float ux = up.x() * size,    uy = up.y() * size,    uz = up.z() * size;
        float[][] p = {
                { cx + rx + ux, cy + ry + uy, cz + rz + uz },
                { cx + rx - ux, cy + ry - uy, cz + rz - uz },
                { cx - rx - ux, cy - ry - uy, cz - rz - uz },
                { cx - rx + ux, cy - ry + uy, cz - rz + uz }
        };
        float[][] uv = { { 0, 0 }, { 0, 1 }, { 1, 1 }, { 1, 0 } };
        for (int i = 0; i < 4; i++) {
            // Alpha is folded into the colour while the alpha channel stays 1, so a fading mote
            // dims rather than turning transparent. Motes always use full packed light.
            v.method_56824(pose, p[i][0], p[i][1], p[i][2])
                    .method_22915(Math.min(1f, r * a), Math.min(1f, g * a), Math.min(1f, b * a), 1f)
                    .method_22913(uv[i][0], uv[i][1])
                    .method_22922(class_4608.field_21444)
                    .method_60803(15728880)
                    .method_60831(pose, 0, 1, 0);
        }
    }

    /**
     * Returns true because the model, posts and toll ring reach far beyond the block.
     */
    @Override public boolean method_3563(SpireBellBlockEntity be) { return true; }
    public int method_33893() { return 256; }
}
