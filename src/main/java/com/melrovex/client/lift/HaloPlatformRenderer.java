package com.melrovex.client.lift;

import com.melrovex.Melrovex;
import com.melrovex.lift.HaloPlatform;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

/** The halo platform: a stone plinth with trimmed top edges, a breathing seam set into the floor,
 *  a capped stone post, a ring of glass segments turning around it and ripples spreading under it
 *  — all quicker while the platform moves. Its look picks one of three sprite sets.
 *  Every face maps the whole sprite, so one set serves all scales. */
@Environment(EnvType.CLIENT)
public class HaloPlatformRenderer extends class_897<HaloPlatform> {
    // per look: {side stone, top tiles, trim, glass} block-atlas sprite paths
    private static final String[][] LOOKS = {
            {"spire/spire_stone", "spire/spire_tiles", "lift/fold_inlay", "lift/fold_keystone"},
            {"light/moonsilver_base", "light/moonsilver_top", "light/moonsilver_trim", "light/moonsilver_glass"},
            {"light/ember_base", "light/ember_top", "light/ember_trim", "light/ember_glass"}};

    public HaloPlatformRenderer(class_5617.class_5618 context) {
        super(context);
        this.field_4673 = 1.4f;
    }

    @Override
    public class_2960 method_3931(HaloPlatform entity) {
        return class_1059.field_5275;
    }

    private static class_1058 sprite(String path) {
        return class_310.method_1551().method_1549(class_1059.field_5275).apply(Melrovex.id("block/" + path));
    }

    @Override
    public void method_3936(HaloPlatform p, float yaw, float partial, class_4587 poses,
                            class_4597 buffers, int light) {
        // Any out-of-range look value is clamped to the nearest of the three sets.
        String[] look = LOOKS[Math.max(0, Math.min(2, p.look()))];
        class_1058 stone = sprite(look[0]), top = sprite(look[1]),
                trim = sprite(look[2]), glass = sprite(look[3]),
                seam = sprite("spire/spire_seam");
        class_4588 vc = buffers.getBuffer(class_1921.method_23576(class_1059.field_5275));
        final int full = 0xF000F0; // full brightness for the glowing parts
        final float d = 0.375f;   // 6px stone plinth
        poses.method_22903();
        // turn with the platform's yaw
        poses.method_22907(class_7833.field_40716.rotationDegrees(-p.method_36454()));
        class_4587.class_4665 pose = poses.method_23760();

        // plinth: a long centre slab with a wing on each side, stone sides and a tiled top
        box(pose, vc, -1.1f, 0, -1.5f, 1.1f, d, 1.5f, stone, top, light); // centre slab
        box(pose, vc, -1.5f, 0, -1.1f, -1.1f, d, 1.1f, stone, top, light); // left
        box(pose, vc, 1.1f, 0, -1.1f, 1.5f, d, 1.1f, stone, top, light);   // right
        // trim along the plinth's top edges
        box(pose, vc, -1.1f, d, -1.5f, 1.1f, d + 0.04f, -1.38f, trim, trim, light);
        box(pose, vc, -1.1f, d, 1.38f, 1.1f, d + 0.04f, 1.5f, trim, trim, light);
        box(pose, vc, -1.5f, d, -1.1f, -1.38f, d + 0.04f, 1.1f, trim, trim, light);
        box(pose, vc, 1.38f, d, -1.1f, 1.5f, d + 0.04f, 1.1f, trim, trim, light);
        // a fullbright seam panel under the plinth, breathing faster while moving
        float time = p.field_6012 + partial;
        // Swings between 0.70 and 1.00, so the grey level b runs from about 178 to 255.
        float breath = 0.85f + 0.15f * (float) Math.sin(time * (p.moving() ? 0.5f : 0.2f));
        int b = (int) (255 * breath);
        // Sits just below the plinth, from y = −0.12 to 0.
        box(pose, vc, -0.9f, -0.12f, -0.9f, 0.9f, 0.0f, 0.9f, seam, seam, full, b, b, b, 255);
        // a stone post near one end, capped with a glowing seam block
        box(pose, vc, -0.12f, d, -1.3f, 0.12f, 1.3f, -1.06f, stone, top, light);
        box(pose, vc, -0.18f, 1.3f, -1.36f, 0.18f, 1.48f, -1.0f, seam, seam, full);

        // HALO: a ring of glass segments turning around the platform, faster while moving
        float spin = (p.field_6012 + partial) * (p.moving() ? 4.0f : 0.8f);
        int n = 16;
        float haloR = 1.3f;
        // Half-length. With r = 1.3 each slot is about 0.51 of arc and each segment about 0.56
        // long, so neighbours overlap a little and the ring reads as closed.
        float len = (float) (2 * Math.PI * haloR / n) * 0.55f;
        for (int i = 0; i < n; i++) {
            poses.method_22903();
            poses.method_22907(class_7833.field_40716.rotationDegrees(spin + i * 360f / n));
            // Translated after the turn, so each segment lies along its own tangent.
            poses.method_46416(haloR, -0.24f, 0);
            box(poses.method_23760(), vc, -0.07f, -0.07f, -len, 0.07f, 0.07f, len, glass, glass, full);
            poses.method_22909();
        }
        // RIPPLES: three seam rings widening and fading under the platform (faster and wider
        // while moving)
        float period = p.moving() ? 12f : 30f;
        for (int k = 0; k < 3; k++) {
            // Phases are a third apart, so the three rings stay evenly spaced.
            float phase = ((time / period + k / 3f) % 1f);
            // The radius runs from 0.95 to 1.5.
            float r = 0.95f + phase * 0.55f;      // inner → outer radius
            float fade = 1f - phase;
            float half = 0.05f * fade * (p.moving() ? 1f : 0.8f);
            // Rings that are all but faded are skipped.
            if (half < 0.004f) continue;
            // The grey runs from 255 down to 200 as the ring widens.
            int c = (int) (200 + 55 * fade);
            // a ring of thin quads approximates the circle
            int segs = 24;
            // Twice segLen equals the arc slot, so the segments just meet.
            float segLen = (float) (2 * Math.PI * r / segs) * 0.5f;
            for (int i = 0; i < segs; i++) {
                poses.method_22903();
                poses.method_22907(class_7833.field_40716.rotationDegrees(i * 360f / segs));
                // Each ring sits a little lower, so overlapping rings never share a plane.
                poses.method_46416(r, -0.01f - k * 0.003f, 0);
                box(poses.method_23760(), vc, -half, -0.012f, -segLen, half, 0.0f, segLen,
                        seam, seam, full, c, c, c, 255);
                poses.method_22909();
            }
        }
        // Popped before the superclass call, so anything it draws is not turned with the platform.
        poses.method_22909();
        super.method_3936(p, yaw, partial, poses, buffers, light);
    }

    /** Textured box, white. */
    private static void box(class_4587.class_4665 pose, class_4588 vc, float x0, float y0, float z0,
                            float x1, float y1, float z1, class_1058 side, class_1058 end, int light) {
        box(pose, vc, x0, y0, z0, x1, y1, z1, side, end, light, 255, 255, 255, 255);
    }

    /** Textured box with a vertex colour (the seam's breathing, the ripples' fade). */
    private static void box(class_4587.class_4665 pose, class_4588 vc, float x0, float y0, float z0,
                            float x1, float y1, float z1, class_1058 side, class_1058 end,
                            int light, int r, int g, int b, int a) {
        float w = x1 - x0, h = y1 - y0, l = z1 - z0;
        // The same colour goes to all six faces.
        int[] col = {r, g, b, a};
        // Corners on each face follow the uv order in quad().
        quad(pose, vc, side, w, h, light, col, 0, 0, -1, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
        quad(pose, vc, side, w, h, light, col, 0, 0, 1, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        quad(pose, vc, side, l, h, light, col, -1, 0, 0, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
        quad(pose, vc, side, l, h, light, col, 1, 0, 0, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
        quad(pose, vc, end, w, l, light, col, 0, 1, 0, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0);
        quad(pose, vc, end, w, l, light, col, 0, -1, 0, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
    }

    /** One quad: one block of sprite per world unit, capped at the sprite's own bounds; faces
     *  under half a block are sampled from 0.35 into the sprite. */
    private static void quad(class_4587.class_4665 pose, class_4588 vc, class_1058 sprite,
                             float w, float h, int light, int[] col, float nx, float ny, float nz, float... c) {
        // Faces thinner than half a block sample from 0.35 into the sprite. A 0.24 wide face reads
        // u from 0.35 to 0.59.
        float su = w < 0.5f ? 0.35f : 0f, sv = h < 0.5f ? 0.35f : 0f;
        // The extent is capped so u and v never leave the sprite. The 2.2 wide slab maps 0 to 1.
        float u0 = sprite.method_4580(su), v1 = sprite.method_4570(sv + Math.min(1f - sv, h));
        float u1 = sprite.method_4580(su + Math.min(1f - su, w)), v0 = sprite.method_4570(sv);
        float[][] uv = {{u0, v1}, {u1, v1}, {u1, v0}, {u0, v0}};
        // fullbright parts get an up-normal so shading doesn't darken their sides
        boolean glows = light == 0xF000F0;
        for (int i = 0; i < 4; i++)
            vc.method_56824(pose, c[i * 3], c[i * 3 + 1], c[i * 3 + 2])
                    .method_1336(col[0], col[1], col[2], col[3]).method_22913(uv[i][0], uv[i][1])
                    .method_22922(class_4608.field_21444).method_60803(light)
                    .method_60831(pose, glows ? 0 : nx, glows ? 1 : ny, glows ? 0 : nz);
    }
}
