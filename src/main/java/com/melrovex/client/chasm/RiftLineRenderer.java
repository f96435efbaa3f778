/*
 * Renders a rift line as a rope sampled at 17 points between two world-space ends. One end is the
 * line's stored first end. The other is its second end for a link, or a point at 55% of the
 * owner's height otherwise. The points are made relative to the entity's interpolated position and
 * bent by a parabolic sag worked out from the rope length and the span. They are then swept into
 * two camera-facing strips, a wide violet one under a thin white core, with pulsing glows at both
 * ends.
 */
package com.melrovex.client.chasm;

import com.melrovex.Melrovex;
import com.melrovex.chasm.RiftLine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_897;

/**
 * Draws a rift line as a glowing rope: from the anchor to its owner's hand while it swings or waits
 * for a second end, between both ends once linked. A line shorter than its span hangs taut; with
 * slack it sags. The rope shimmers along its length.
 */
@Environment(EnvType.CLIENT)
public class RiftLineRenderer extends class_897<RiftLine> {
    private static final class_2960 BAND = Melrovex.id("textures/fx/band.png");
    private static final class_2960 GLOW = Melrovex.id("textures/fx/glow.png");
    private static final float[] VIOLET = {0.72f, 0.40f, 0.79f};
    private static final float[] WHITE = {1.0f, 0.97f, 0.99f};
    private static final int SEGMENTS = 16;

    public RiftLineRenderer(class_5617.class_5618 ctx) {
        super(ctx);
        this.field_4673 = 0f;
    }

    @Override
    public class_2960 method_3931(RiftLine line) {
        return BAND;
    }

    @Override
    public boolean method_3933(RiftLine line, class_4604 frustum, double camX, double camY, double camZ) {
        return true; // the rope reaches far outside the entity's box
    }

    @Override
    public void method_3936(RiftLine line, float yaw, float partial, class_4587 poses, class_4597 buffers,
                            int light) {
        // Every path point and the camera are made relative to this interpolated position, because
        // the vertices are written in the entity's own pose.
        class_243 origin = line.method_30950(partial);
        class_243 a = line.end(true);
        class_243 b;
        if (line.kind() == RiftLine.LINK) {
            b = line.end(false);
        } else {
            class_1297 owner = line.method_37908().method_8469(line.ownerId());
            // An owner that is not loaded on this client leaves no second end, so nothing is drawn
            // this frame.
            if (owner == null) return;
            b = owner.method_30950(partial).method_1031(0, owner.method_17682() * 0.55, 0);
        }
        double span = a.method_1022(b);
        // NaN marks clientLength as unset, and the line's own length is used in that case.
        float length = Float.isNaN(line.clientLength) ? line.length() : line.clientLength;
        // Slack: a sag of up to a third of the span, none when the rope is pulled straight.
        double sag = span < 1e-3 ? 0 : Math.min(span / 3, Math.sqrt(Math.max(0, length * length - span * span)) / 2);
        class_243[] path = new class_243[SEGMENTS + 1];
        for (int i = 0; i <= SEGMENTS; i++) {
            double t = (double) i / SEGMENTS;
            // 4t(1 − t) is 0 at both ends and 1 at t = 0.5, so the ends stay fixed and the middle
            // point drops by exactly sag.
            path[i] = a.method_35590(b, t).method_1031(0, -sag * 4 * t * (1 - t), 0).method_1020(origin);
        }
        // The camera is put into the same origin-relative frame as the path, so the facing cross
        // products compare like with like.
        class_243 cam = class_310.method_1551().field_1773.method_19418().method_19326().method_1020(origin);
        float time = line.field_6012 + partial;
        class_4588 vc = buffers.getBuffer(class_1921.method_23026(BAND));
        rope(vc, poses.method_23760(), path, cam, 0.16f, VIOLET, 0.8f, time);
        // Both strips share one buffer. The 0.05-wide white core lies inside the 0.16-wide violet
        // strip along the same path.
        rope(vc, poses.method_23760(), path, cam, 0.05f, WHITE, 0.9f, time);
        // Glints at both ends.
        class_4588 g = buffers.getBuffer(class_1921.method_23026(GLOW));
        // pulse swings between 0.4 and 1.0 about every 21 ticks.
        float pulse = 0.7f + 0.3f * class_3532.method_15374(time * 0.3f);
        glint(g, poses.method_23760(), path[0], cam, 0.35f, VIOLET, pulse);
        // The glow at the first end is larger (0.35) than the one at the far end (0.25).
        glint(g, poses.method_23760(), path[SEGMENTS], cam, 0.25f, VIOLET, pulse);
    }

    /** A camera-facing additive strip along the path, its brightness rippling along the rope. */
    private static void rope(class_4588 vc, class_4587.class_4665 pose, class_243[] path, class_243 cam,
                             float width, float[] col, float alpha, float time) {
        int n = path.length;
        class_243[] l = new class_243[n], r = new class_243[n];
        for (int i = 0; i < n; i++) {
            // The tangent is a central difference between neighbouring points. At the first and
            // last point it falls back to a one-sided difference through clamped indices.
            class_243 tangent = path[Math.min(n - 1, i + 1)].method_1020(path[Math.max(0, i - 1)]);
            // Crossing the tangent with the direction to the camera gives a side vector that keeps
            // the strip facing the viewer.
            class_243 side = tangent.method_1036(cam.method_1020(path[i]));
            // When the view runs along the rope or the tangent is zero, the cross product
            // vanishes. The x axis stands in so that normalising never sees a zero vector.
            if (side.method_1027() < 1e-8) side = new class_243(1, 0, 0);
            side = side.method_1029().method_1021(width / 2);
            l[i] = path[i].method_1019(side);
            r[i] = path[i].method_1020(side);
        }
        for (int i = 0; i < n - 1; i++) {
            // Brightness runs from 0.5 to 1.0 times alpha. Each index lags the phase by 0.8 rad
            // and time adds 0.4 rad per tick, so the ripple travels toward the far end at half a
            // segment per tick.
            float k0 = alpha * (0.75f + 0.25f * class_3532.method_15374(time * 0.4f - i * 0.8f));
            float k1 = alpha * (0.75f + 0.25f * class_3532.method_15374(time * 0.4f - (i + 1) * 0.8f));
            // u runs from 0 to 1 over the whole rope, so the texture stretches once along it.
            float u0 = (float) i / (n - 1), u1 = (float) (i + 1) / (n - 1);
            // Each segment is written twice, the second time in reverse order, so the strip shows
            // from both sides.
            vertex(vc, pose, l[i], u0, 0, col, k0);
            vertex(vc, pose, r[i], u0, 1, col, k0);
            vertex(vc, pose, r[i + 1], u1, 1, col, k1);
            vertex(vc, pose, l[i + 1], u1, 0, col, k1);
            vertex(vc, pose, l[i + 1], u1, 0, col, k1);
            vertex(vc, pose, r[i + 1], u1, 1, col, k1);
            vertex(vc, pose, r[i], u0, 1, col, k0);
            vertex(vc, pose, l[i], u0, 0, col, k0);
        }
    }

    /** A small camera-facing glow at {@code c}. */
    private static void glint(class_4588 vc, class_4587.class_4665 pose, class_243 c, class_243 cam, float half,
                              float[] col, float alpha) {
        class_243 toCam = cam.method_1020(c).method_1029();
        // Near-vertical view directions would make the cross product with the y axis degenerate,
        // so the x axis is used as the up hint there.
        class_243 up = Math.abs(toCam.field_1351) > 0.95 ? new class_243(1, 0, 0) : new class_243(0, 1, 0);
        class_243 s = up.method_1036(toCam).method_1029().method_1021(half);
        class_243 u = toCam.method_1036(s).method_1029().method_1021(half);
        class_243[] q = {c.method_1019(s).method_1019(u), c.method_1019(s).method_1020(u),
                c.method_1020(s).method_1020(u), c.method_1020(s).method_1019(u)};
        // The uv corners follow the order of q, so the texture maps upright onto the quad.
        float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        for (int i = 0; i < 4; i++) vertex(vc, pose, q[i], uv[i][0], uv[i][1], col, alpha);
    }

    private static void vertex(class_4588 vc, class_4587.class_4665 pose, class_243 p, float u, float v,
                               float[] col, float alpha) {
        // Colour is multiplied by alpha and vertex alpha is fixed at 1, so the fade is carried by
        // brightness. Light is 15728880, which equals 0xF000F0.
        vc.method_56824(pose, (float) p.field_1352, (float) p.field_1351, (float) p.field_1350)
                .method_22915(col[0] * alpha, col[1] * alpha, col[2] * alpha, 1f)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(15728880)
                .method_60831(pose, 0, 1, 0);
    }
}
