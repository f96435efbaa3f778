/*
 * Builds simple shapes straight into vertex buffers for the foundry renderers. box emits six quads
 * through quad, each with a fixed shade factor, and ring repeats box around the Y axis under a
 * per-section rotation. glow and beam fetch their own texture buffers and light every vertex at
 * full brightness, while sprite, seam, solid and glowing hand callers a block-atlas sprite or
 * buffer to pass into box. ring and glow push and pop the pose stack themselves, so they leave it
 * as they found it; box, quad and beam only read the pose they are given.
 */
package com.melrovex.client.foundry;

import com.melrovex.Melrovex;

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
import net.minecraft.class_7833;

/** Small immediate-mode drawing primitives: shaded boxes, rings of boxes, camera-facing
 *  glows and crossed-ribbon beams. */
@Environment(EnvType.CLIENT)
final class MechDraw {
    /**
     * Texture drawn by glow; BAND below is the texture drawn by beam.
     */
    static final class_2960 GLOW = Melrovex.id("textures/fx/glow.png");
    static final class_2960 BAND = Melrovex.id("textures/fx/band.png");

    private MechDraw() {}

    /**
     * Looks the name up in the block atlas under the mod's "block/" path, so "cooling_sheet"
     * becomes block/cooling_sheet.
     */
    static class_1058 sprite(String block) {
        return class_310.method_1551().method_1554().method_24153(class_1059.field_5275)
            .method_4608(Melrovex.id("block/" + block));
    }

    /**
     * Same block atlas as solid but a different render type, chosen with its flag off; either
     * buffer can be passed to box or quad.
     */
    static class_4588 glowing(class_4597 buffers) {
        return buffers.getBuffer(class_1921.method_23592(class_1059.field_5275, false));
    }

    /** The cooling sheet's block sprite. */
    static class_1058 seam() {
        return sprite("cooling_sheet");
    }

    static class_4588 solid(class_4597 buffers) {
        return buffers.getBuffer(class_1921.method_23578(class_1059.field_5275));
    }

    /** A box with fixed per-face shading; texture coordinates follow the box size, capped at
     *  one block. */
    static void box(class_4588 vc, class_4587.class_4665 pose, float x0, float y0, float z0,
                    float x1, float y1, float z1, class_1058 s, float r, float g, float b, int light) {
        // Extents capped at 1 set how much of the sprite each face spans, so a 0.25 by 2 by 0.5
        // box gives du 0.25, dv 1 and dw 0.5.
        float du = Math.min(1f, x1 - x0), dv = Math.min(1f, y1 - y0), dw = Math.min(1f, z1 - z0);
        // Faces go +Y, -Y, -Z, +Z, -X, +X with shades 1.0, 0.5, 0.8, 0.8, 0.65, 0.65, a fixed
        // light from above; each normal matches its face.
        quad(vc, pose, s, new float[][]{{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}}, du, dw, 0, 1, 0, r, g, b, 1.0f, light);
        quad(vc, pose, s, new float[][]{{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}}, du, dw, 0, -1, 0, r, g, b, 0.5f, light);
        quad(vc, pose, s, new float[][]{{x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}}, du, dv, 0, 0, -1, r, g, b, 0.8f, light);
        quad(vc, pose, s, new float[][]{{x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}}, du, dv, 0, 0, 1, r, g, b, 0.8f, light);
        quad(vc, pose, s, new float[][]{{x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}}, dw, dv, -1, 0, 0, r, g, b, 0.65f, light);
        quad(vc, pose, s, new float[][]{{x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}}, dw, dv, 1, 0, 0, r, g, b, 0.65f, light);
    }

    /**
     * Corner i of q gets uv corner i, and each colour channel is multiplied by shade then clamped
     * to 1, so r 1.2 gives 0.96 on a 0.8 side but only 1.0 on the top.
     */
    static void quad(class_4588 vc, class_4587.class_4665 pose, class_1058 s, float[][] q,
                     float du, float dv, float nx, float ny, float nz, float r, float g, float b, float shade, int light) {
        float[][] uv = {{0, 0}, {0, dv}, {du, dv}, {du, 0}};
        for (int i = 0; i < 4; i++)
            vc.method_56824(pose, q[i][0], q[i][1], q[i][2])
                .method_22915(Math.min(1f, r * shade), Math.min(1f, g * shade), Math.min(1f, b * shade), 1f)
                .method_22913(s.method_4580(uv[i][0]), s.method_4570(uv[i][1]))
                .method_22922(class_4608.field_21444)
                .method_60803(light)
                .method_60831(pose, nx, ny, nz);
    }

    /** A ring of boxes around the Y axis; each section is slightly lengthened so neighbours
     *  overlap. */
    static void ring(class_4588 vc, class_4587 poses, float radius, float thick, float y0, float y1,
                     int sections, float spin, class_1058 s, float r, float g, float b, int light) {
        // Arc length per section plus 4% overlap: radius 1 with 8 sections gives 2π/8 ≈ 0.785,
        // lengthened to about 0.817.
        float len = (float) (Math.PI * 2 * radius / sections * 1.04);
        for (int i = 0; i < sections; i++) {
            poses.method_22903();
            // Section i turns by spin + 360·i/sections, so 4 sections with spin 10 sit at 10, 100,
            // 190 and 280 degrees.
            poses.method_22907(class_7833.field_40716.rotationDegrees(spin + 360f * i / sections));
            // The box is centred at x = radius, thick wide along X and len long along Z, so after
            // the turn it lies along the ring.
            box(vc, poses.method_23760(), radius - thick / 2, y0, -len / 2, radius + thick / 2, y1, len / 2, s, r, g, b, light);
            poses.method_22909();
        }
    }

    /** A full-bright camera-facing glow quad centered on the current origin. */
    static void glow(class_4597 buffers, class_4587 poses, float half, float r, float g, float b) {
        poses.method_22903();
        // Turns by the camera's orientation so the quad, built in the local XY plane, faces the
        // viewer.
        poses.method_22907(class_310.method_1551().field_1773.method_19418().method_23767());
        class_4587.class_4665 pose = poses.method_23760();
        class_4588 vc = buffers.getBuffer(class_1921.method_23026(GLOW));
        float[][] q = {{-half, -half}, {-half, half}, {half, half}, {half, -half}};
        // v runs opposite to y, so the glow texture appears upright.
        float[][] uv = {{0, 1}, {0, 0}, {1, 0}, {1, 1}};
        for (int i = 0; i < 4; i++)
            vc.method_56824(pose, q[i][0], q[i][1], 0)
                .method_22915(Math.min(1f, r), Math.min(1f, g), Math.min(1f, b), 1f)
                .method_22913(uv[i][0], uv[i][1])
                .method_22922(class_4608.field_21444)
                .method_60803(15728880)
                .method_60831(pose, 0, 0, 1);
        poses.method_22909();
    }

    /** A full-bright straight beam from a to b, drawn as two perpendicular double-sided
     *  ribbons so it shows from any angle. */
    static void beam(class_4597 buffers, class_4587.class_4665 pose, float[] a, float[] b, float width,
                     float r, float g, float bl) {
        class_4588 vc = buffers.getBuffer(class_1921.method_23026(BAND));
        float dx = b[0] - a[0], dy = b[1] - a[1], dz = b[2] - a[2];
        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A near-zero length would make the normalising division below blow up, so such beams draw
        // nothing.
        if (len < 0.001) return;
        dx /= len; dy /= len; dz /= len;
        // u must be perpendicular to the beam; world up is used unless the beam is nearly vertical
        // (|dy| ≥ 0.9), then X, so the cross product never collapses; a straight-up beam takes X.
        float[] u = Math.abs(dy) < 0.9f ? cross(dx, dy, dz, 0, 1, 0) : cross(dx, dy, dz, 1, 0, 0);
        // v is perpendicular to both the beam and u, giving the second ribbon's width direction.
        float[] v = cross(dx, dy, dz, u[0], u[1], u[2]);
        for (float[] p : new float[][]{u, v}) {
            float hx = p[0] * width / 2, hy = p[1] * width / 2, hz = p[2] * width / 2;
            float[][] q = {{a[0] - hx, a[1] - hy, a[2] - hz}, {a[0] + hx, a[1] + hy, a[2] + hz},
                           {b[0] + hx, b[1] + hy, b[2] + hz}, {b[0] - hx, b[1] - hy, b[2] - hz}};
            float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
            // Corners go 0 to 3 and back again, emitting each ribbon twice with opposite winding
            // so it shows from both faces; every vertex keeps normal +Y.
            for (int i : new int[]{0, 1, 2, 3, 3, 2, 1, 0})
                vc.method_56824(pose, q[i][0], q[i][1], q[i][2])
                    .method_22915(Math.min(1f, r), Math.min(1f, g), Math.min(1f, bl), 1f)
                    .method_22913(uv[i][0], uv[i][1])
                    .method_22922(class_4608.field_21444)
                    .method_60803(15728880)
                    .method_60831(pose, 0, 1, 0);
        }
    }

    /**
     * Returns the normalised cross product; the inputs must not be parallel or the length is zero,
     * which beam avoids by its choice of helper axis.
     */
    private static float[] cross(float ax, float ay, float az, float bx, float by, float bz) {
        float x = ay * bz - az * by, y = az * bx - ax * bz, z = ax * by - ay * bx;
        float l = (float) Math.sqrt(x * x + y * y + z * z);
        return new float[]{x / l, y / l, z / l};
    }
}
