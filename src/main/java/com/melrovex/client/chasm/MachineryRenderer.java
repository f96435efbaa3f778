/*
 * Renders the machinery block entity's parts on the client. Each frame it loads five atlas sprites
 * into fields, sets up a frame shifted by the negated ox, oy, oz and turned about the vertical
 * axis, then walks the wheel, shaft, belt, piston, valve and strut lists from AbyssMachinery. All
 * moving parts share one time t in seconds, and shafts and belts read their wheels' angles and
 * positions so they move in step. Every part is made of axis-aligned boxes through box, which
 * splits long boxes and hands each face to quad for texturing and light. The ring and radial
 * helpers arrange boxes about a local Z axis that face has turned onto the part's axis.
 */
package com.melrovex.client.chasm;

import com.melrovex.Melrovex;
import com.melrovex.chasm.AbyssMachinery;
import com.melrovex.chasm.MachineryBlock;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_761;
import net.minecraft.class_7833;
import net.minecraft.class_827;

import org.joml.Matrix3f;
import org.joml.Quaternionf;

/**
 * Draws the machinery laid out by {@link AbyssMachinery}: wheels, shafts,
 * belts, pistons, valves and strut stubs, each lit by the light at its own
 * position in the world.
 */
@Environment(EnvType.CLIENT)
public class MachineryRenderer implements class_827<MachineryBlock.Entity> {

    /**
     * Sprites are looked up again at the start of every render call and then read by metal, shaft,
     * belt, piston, valve and the struts, so they are null until the first frame.
     */
    private class_1058 bronze, copper, steel, belt, seam;

    /**
     * The context is not kept; the renderer needs nothing from it.
     */
    public MachineryRenderer(class_5614.class_5615 ctx) {
    }

    /**
     * Each part type gets its own light sample, so pieces far from the block entity are lit by
     * their own surroundings.
     */
    @Override
    public void method_3569(MachineryBlock.Entity m, float partial, class_4587 pose,
                            class_4597 buffers, int combined, int overlay) {
        class_1937 level = m.method_10997();
        // Nothing is drawn without a world, or while ox, oy and oz are all zero.
        if (level == null || (m.ox == 0 && m.oy == 0 && m.oz == 0)) return;

        class_1059 atlas = class_310.method_1551().method_1554()
                .method_24153(class_1059.field_5275);
        bronze = atlas.method_4608(Melrovex.id("block/drive_bronze"));
        copper = atlas.method_4608(Melrovex.id("block/drive_copper"));
        steel = atlas.method_4608(Melrovex.id("block/blued_steel"));
        belt = atlas.method_4608(Melrovex.id("block/drive_belt"));
        seam = atlas.method_4608(Melrovex.id("block/chasm_seam_deep"));
        // Every part goes into this one buffer, whatever its sprite.
        class_4588 vc = buffers.getBuffer(class_1921.method_23576(class_1059.field_5275));

        // Game time plus the partial tick, at 20 ticks per second; for example tick 400 with
        // partial 0.5 gives 20.025.
        double t = (level.method_8510() + partial) / 20.0;   // seconds

        pose.method_22903();
        // The shift and turn apply to every part below, so all part coordinates are in this
        // machinery frame, not in block coordinates.
        pose.method_46416(-m.ox, -m.oy, -m.oz);
        // For example dx = 0, dz = 1 gives atan2(-1, 0), a quarter turn the negative way.
        pose.method_22907(class_7833.field_40716.rotation((float) Math.atan2(-m.dz, m.dx)));

        // The wheels.
        var wheels = AbyssMachinery.WHEELS;
        for (var w : wheels) {
            wheel(pose, vc, w, w.angle(t), lightAt(level, m, w.u, w.y, w.v));
        }

        // The shafts, turning with their wheel.
        for (var s : AbyssMachinery.SHAFTS) {
            // The angle comes from the wheel at index s.wheel(), so a shaft turns exactly with
            // that wheel.
            shaft(pose, vc, s, wheels.get(s.wheel()).angle(t),
                    lightAt(level, m, s.u0(), s.y0(), s.v0()));
        }

        // The belts, with lugs swept around the loop.
        for (var b : AbyssMachinery.BELTS) {
            // The loop is lit by one sample at wheel a's position.
            belt(pose, vc, wheels.get(b.a()), wheels.get(b.b()), t,
                    lightAt(level, m, wheels.get(b.a()).u, wheels.get(b.a()).y,
                            wheels.get(b.a()).v));
        }

        for (var p : AbyssMachinery.PISTONS) {
            // Light is read one block above the piston's y.
            piston(pose, vc, p, AbyssMachinery.ram(p, t),
                    lightAt(level, m, p.u(), p.y() + 1, p.v()));
        }
        for (var val : AbyssMachinery.VALVES) {
            valve(pose, vc, val, lightAt(level, m, val.u(), val.y(), val.v()));
        }

        // The struts' short stubs.
        for (var s : AbyssMachinery.STRUTS) {
            // Stubs sit from y -100.45 to -100, so light is sampled a block lower, at -101.
            int l = lightAt(level, m, s.u(), -101, s.v());
            box(pose.method_23760(), vc,
                    (float) s.u() - 0.12f, -100.45f, (float) s.v() - 0.12f,
                    (float) s.u() + 0.12f, -100.0f, (float) s.v() + 0.12f, steel, l);
        }

        // Balances the push before the shift, leaving the caller's pose unchanged.
        pose.method_22909();
    }

    // -- geometry ------------------------------------------------------------

    private static int lightAt(class_1937 level, MachineryBlock.Entity m,
                               double u, double y, double v) {
        // Converts machinery coordinates to world coordinates, then samples the packed light of
        // the block containing that point.
        double[] at = m.world(u, y, v);
        return class_761.method_23794(level,
                class_2338.method_49637(at[0], at[1], at[2]));
    }

    /** Rotate the pose so local +Z lies along the given unit axis, with local
     *  X and Y along the basis from {@link AbyssMachinery#basis}. */
    private static void face(class_4587 pose, double au, double ay, double av) {
        // JOML fills this matrix column by column, so local X goes to b[0], local Y to b[1] and
        // local Z to the axis; setFromNormalized needs these three to be orthonormal, so the axis
        // must be unit length.
        double[][] b = AbyssMachinery.basis(au, ay, av);
        Matrix3f r = new Matrix3f(
                (float) b[0][0], (float) b[0][1], (float) b[0][2],
                (float) b[1][0], (float) b[1][1], (float) b[1][2],
                (float) au, (float) ay, (float) av);
        pose.method_22907(new Quaternionf().setFromNormalized(r));
    }

    private class_1058 metal(AbyssMachinery.Metal metal) {
        // The switch covers every Metal constant and returns the sprite loaded in the current
        // frame.
        return switch (metal) {
            case BRONZE -> bronze;
            case COPPER -> copper;
            case STEEL -> steel;
        };
    }

    private void wheel(class_4587 pose, class_4588 vc, AbyssMachinery.Wheel w,
                       double angle, int light) {
        class_1058 s = metal(w.metal);
        float r = (float) w.r;
        float h = (float) w.thick / 2;

        pose.method_22903();
        pose.method_22904(w.u, w.y, w.v);
        face(pose, w.au, w.ay, w.av);
        // Applied after face, so the spin is about the wheel's own axis.
        pose.method_22907(class_7833.field_40718.rotation((float) angle));   // turns on its axle

        // Internal gears draw only rim and teeth, with no spokes or axle end.
        if (w.inward) {
            // An internal gear: the rim lies outside, the teeth point inward.
            ring(pose, vc, r + 0.2f, r + 0.9f, h, s, light);
            for (int k = 0; k < w.teeth; k++) {
                radial(pose, vc, 2 * Math.PI * k / w.teeth, r - 0.3f, r + 0.25f,
                        0.36f, h, s, light);
            }
            // The pop must come before the early return, or the pose stack would be left
            // unbalanced.
            pose.method_22909();
            return;
        }

        // Teeth around the rim.
        if (w.teeth > 0) {
            // Just under half the rim arc per tooth, leaving a gap of similar size; for r = 3 with
            // 12 teeth, π·3/12 ≈ 0.785, times 0.95 gives about 0.746.
            float tooth = (float) (Math.PI * r / w.teeth) * 0.95f;
            for (int k = 0; k < w.teeth; k++) {
                radial(pose, vc, 2 * Math.PI * k / w.teeth, r - 0.25f, r + 0.3f,
                        tooth, h, s, light);
            }
        }
        // With teeth the rim stops at r - 0.2, inside the tooth root at r - 0.25. For r = 6 with
        // teeth, rim 5.8 and rimIn 5.1.
        float rim = w.teeth > 0 ? r - 0.2f : r;
        float rimIn = w.teeth > 0 ? r - (r > 5 ? 0.9f : 0.55f)
                : r - (r > 2 ? 0.5f : 0.3f);

        if (w.teeth == 0 && w.spokes == 0) {
            // A drum: a barrel with a flange on each face.
            ring(pose, vc, r * 0.35f, r - 0.08f, h, s, light);
            // Each flange is 0.05 deep, sitting on one face and standing out 0.1 past r.
            ring(pose, vc, r - 0.08f, r + 0.1f, h - 0.05f, h, s, light);
            ring(pose, vc, r - 0.08f, r + 0.1f, -h, -h + 0.05f, s, light);
        } else if (w.spokes == 0) {
            ring(pose, vc, 0.2f, rim, h, s, light);   // a solid disc
        } else {
            // Rim + hub + spokes.
            ring(pose, vc, rimIn, rim, h, s, light);
            // For r = 8 the hub is 4.68 and its ring runs 4.33 to 5.03; for r = 2, 0.26 is raised
            // to the 0.3 floor and drawn as a steel block.
            float hub = r > 5 ? r * 0.585f : Math.max(0.3f, r * 0.13f);
            if (r > 5) {
                ring(pose, vc, hub - 0.35f, hub + 0.35f, h, s, light);
            } else {
                box(pose.method_23760(), vc, -hub, -hub, -h - 0.06f,
                        hub, hub, h + 0.06f, steel, light);
            }
            // Spokes widen with r; r = 4 gives 0.26.
            float spoke = 0.14f + 0.03f * r;
            for (int k = 0; k < w.spokes; k++) {
                // Half-step offset keeps spoke k off angle 0; spokes reach 0.05 past rimIn into
                // the rim and are 70% as deep as the wheel.
                radial(pose, vc, 2 * Math.PI * (k + 0.5) / w.spokes, hub,
                        rimIn + 0.05f, spoke, h * 0.7f, s, light);
            }
        }

        // 15728880 is the light value quad tests to switch to glowing normals.
        if (r <= 5) {
            // The axle end, full-bright.
            box(pose.method_23760(), vc, -0.1f, -0.1f, -h - 0.09f,
                    0.1f, 0.1f, h + 0.09f, seam, 15728880);
        }
        pose.method_22909();
    }

    /** One radial piece, a tooth or a spoke, turned about the wheel's axis.
     *  Local coordinates are the wheel's own plane. */
    private void radial(class_4587 pose, class_4588 vc, double angle,
                        float r0, float r1, float width, float h,
                        class_1058 s, int light) {
        // Rotating inside its own push lets each piece run along local X from r0 to r1 without
        // affecting the next piece.
        pose.method_22903();
        pose.method_22907(class_7833.field_40718.rotation((float) angle));
        box(pose.method_23760(), vc, r0, -width / 2, -h, r1, width / 2, h, s, light);
        pose.method_22909();
    }

    /** A ring about the local Z axis, built from box segments. */
    private void ring(class_4587 pose, class_4588 vc, float r0, float r1, float h,
                      class_1058 s, int light) {
        ring(pose, vc, r0, r1, -h, h, s, light);
    }

    private void ring(class_4587 pose, class_4588 vc, float r0, float r1,
                      float z0, float z1, class_1058 s, int light) {
        // About one segment per half block of outer circumference, at least 8; r1 = 3 gives
        // ceil(37.7) = 38.
        int n = Math.max(8, (int) Math.ceil(2 * Math.PI * r1 / 0.5));
        // Half the arc length per segment at the mid radius; r0 = 2, r1 = 3, n = 38 gives about
        // 0.207, widened to 0.215.
        float half = (float) (Math.PI * (r0 + r1) / 2 / n) * 1.04f;   // slight
        // overlap closes the gaps between segments
        for (int k = 0; k < n; k++) {
            pose.method_22903();
            pose.method_22907(class_7833.field_40718.rotation((float) (2 * Math.PI * k / n)));
            box(pose.method_23760(), vc, r0, -half, z0, r1, half, z1, s, light);
            pose.method_22909();
        }
    }

    private void shaft(class_4587 pose, class_4588 vc, AbyssMachinery.Shaft s,
                       double angle, int light) {
        double du = s.u1() - s.u0(), dy = s.y1() - s.y0(), dv = s.v1() - s.v0();
        // The shaft runs from its first end point to its second, along local Z from 0 to len after
        // face.
        double len = Math.sqrt(du * du + dy * dy + dv * dv);
        pose.method_22903();
        pose.method_22904(s.u0(), s.y0(), s.v0());
        face(pose, du / len, dy / len, dv / len);
        pose.method_22907(class_7833.field_40718.rotation((float) angle));   // free to turn
        // Steel shaft with bronze couplings every 1.5 blocks.
        box(pose.method_23760(), vc, -0.17f, -0.17f, 0, 0.17f, 0.17f,
                (float) len, steel, light);
        // Couplings start 0.75 in and recur every 1.5 while z < len - 0.3; a shaft of length 4
        // gets them at 0.75 and 2.25 only.
        for (double z = 0.75; z < len - 0.3; z += 1.5) {
            box(pose.method_23760(), vc, -0.24f, -0.24f, (float) z,
                    0.24f, 0.24f, (float) z + 0.16f, bronze, light);
        }
        pose.method_22909();
    }

    private void belt(class_4587 pose, class_4588 vc, AbyssMachinery.Wheel a,
                      AbyssMachinery.Wheel b, double t, int light) {
        // The loop: two arcs joined by straights, lying in wheel a's plane.
        double[] p = a.p(), q = a.q();
        double du = b.u - a.u, dy = b.y - a.y, dv = b.v - a.v;
        // Wheel b's centre expressed in 2D coordinates of wheel a's plane, using the vectors a.p()
        // and a.q().
        double bx = du * p[0] + dy * p[1] + dv * p[2];
        double by = du * q[0] + dy * q[1] + dv * q[2];
        double dist = Math.hypot(bx, by);
        // A 0.04 margin keeps the strap just outside each wheel's rim.
        double ra = a.r + 0.04, rb = b.r + 0.04;

        double g = Math.atan2(by, bx);
        // Angle of the outer tangent lines between the two circles; asin needs |ra - rb| ≤ dist.
        double al = Math.asin((ra - rb) / dist);
        // Directions from each centre to its tangent points. With equal values, al = 0 and the
        // points lie straight out to each side of the line between centres.
        double n1 = g + Math.PI / 2 - al, n2 = g - Math.PI / 2 + al;

        // The path in the plane: arc on B, arc on A, closed.
        List<double[]> path = new ArrayList<>();
        // Each arc adds 11 points; the straight runs are simply the segments joining the end of
        // one arc to the start of the next.
        arc(path, bx, by, rb, n1, n2, 10);
        arc(path, 0, 0, ra, n2, n1 - 2 * Math.PI, 10);
        // Repeating the first point adds the closing straight.
        path.add(path.get(0));

        pose.method_22903();
        pose.method_22904(a.u, a.y, a.v);
        face(pose, a.au, a.ay, a.av);
        // The strap is 0.04 narrower than wheel a.
        float w = (float) a.thick / 2 - 0.02f;

        double total = 0;
        for (int i = 0; i + 1 < path.size(); i++) {
            total += Math.hypot(path.get(i + 1)[0] - path.get(i)[0],
                    path.get(i + 1)[1] - path.get(i)[1]);
        }
        // The lugs move at wheel a's surface speed.
        double lugs = 0.5;
        // Java's % keeps the sign, so the lugs phase is lifted into [0, 0.5); for example -1.3 %
        // 0.5 = -0.3, then +0.5 = 0.2.
        double offset = (-a.omega * a.r * t % lugs + lugs) % lugs;

        // Running length of the path up to the current segment's start, so lugs keep even spacing
        // across segment joins.
        double along = 0;
        for (int i = 0; i + 1 < path.size(); i++) {
            double[] s = path.get(i), e = path.get(i + 1);
            double len = Math.hypot(e[0] - s[0], e[1] - s[1]);
            double dir = Math.atan2(e[1] - s[1], e[0] - s[0]);
            pose.method_22903();
            pose.method_22904(s[0], s[1], 0);
            // After this turn, local X runs along the segment.
            pose.method_22907(class_7833.field_40718.rotation((float) dir));
            // The strap, with lugs every half block.
            box(pose.method_23760(), vc, 0, -0.03f, -w, (float) len, 0.03f, w, belt, light);
            // First lug position at or after the segment start in the series offset + k·0.5; along
            // 1.3 with offset 0.2 gives ceil(2.2) = 3, so 1.7.
            double first = Math.ceil((along - offset) / lugs) * lugs + offset;
            for (double l = first; l < along + len; l += lugs) {
                box(pose.method_23760(), vc, (float) (l - along) - 0.04f,
                        0.03f, -w, (float) (l - along) + 0.04f, 0.07f, w, belt, light);
            }
            pose.method_22909();
            // Advanced only after drawing, since first and the lug loop measure from the segment's
            // start.
            along += len;
        }
        pose.method_22909();
    }

    private static void arc(List<double[]> path, double cx, double cy,
                            double r, double from, double to, int n) {
        // Points include both ends, so n = 10 yields 11 points.
        for (int i = 0; i <= n; i++) {
            double a = from + (to - from) * i / n;
            path.add(new double[]{cx + Math.cos(a) * r, cy + Math.sin(a) * r});
        }
    }

    private void piston(class_4587 pose, class_4588 vc, AbyssMachinery.Piston p,
                        double ram, int light) {
        // Drawn straight in the machinery frame with no push, so coordinates are absolute there.
        float u = (float) p.u(), y = (float) p.y(), v = (float) p.v();
        // The rod tops out 0.35 above the base plus the ram value; ram 0 gives y + 0.35.
        float top = y + 0.35f + (float) ram;
        box(pose.method_23760(), vc, u - 0.45f, y, v - 0.45f, u + 0.45f, y + 0.14f, v + 0.45f, copper, light);
        box(pose.method_23760(), vc, u - 0.17f, y + 0.14f, v - 0.17f, u + 0.17f, top, v + 0.17f, steel, light);
        box(pose.method_23760(), vc, u - 0.36f, top, v - 0.36f, u + 0.36f, top + 0.2f, v + 0.36f, copper, light);
    }

    private void valve(class_4587 pose, class_4588 vc, AbyssMachinery.Valve val,
                       int light) {
        pose.method_22903();
        pose.method_22904(val.u(), val.y(), val.v());
        // A zero Y component keeps the handwheel axis level.
        face(pose, val.au(), 0, val.av());
        ring(pose, vc, 0.3f, 0.4f, 0.04f, bronze, light);
        for (int k = 0; k < 4; k++) {
            // Four spokes at 45°, 135°, 225° and 315°, from the centre to just inside the rim.
            radial(pose, vc, Math.PI / 2 * k + Math.PI / 4, 0, 0.32f, 0.06f, 0.03f, bronze, light);
        }
        box(pose.method_23760(), vc, -0.06f, -0.06f, -0.1f, 0.06f, 0.06f, 0.06f, steel, light);
        pose.method_22909();
    }

    /** An axis-aligned box in the given sprite; boxes more than a block long
     *  are cut into sections along their longest side. */
    private static void box(class_4587.class_4665 M, class_4588 vc,
                            float x0, float y0, float z0, float x1, float y1, float z1,
                            class_1058 s, int light) {
        float w = x1 - x0, h = y1 - y0, l = z1 - z0;
        // The 0.01 slack keeps boxes of exactly one block from being split.
        if (w > 1.01f || h > 1.01f || l > 1.01f) {
            // Slices are equal along the longest side; a 2.5 side gives 3 slices of about 0.833.
            // On ties X wins, then Y.
            int n = (int) Math.ceil(Math.max(w, Math.max(h, l)));
            for (int i = 0; i < n; i++) {
                float a = (float) i / n, b = (float) (i + 1) / n;
                if (w >= h && w >= l) {
                    box(M, vc, x0 + w * a, y0, z0, x0 + w * b, y1, z1, s, light);
                } else if (h >= l) {
                    box(M, vc, x0, y0 + h * a, z0, x1, y0 + h * b, z1, s, light);
                } else {
                    box(M, vc, x0, y0, z0 + l * a, x1, y1, z0 + l * b, s, light);
                }
            }
            return;
        }
        // -Z
        quad(M, vc, s, w, h, light, 0, 0, -1,
                x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
        // +Z
        quad(M, vc, s, w, h, light, 0, 0, 1,
                x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        // -X
        quad(M, vc, s, l, h, light, -1, 0, 0,
                x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
        // +X
        quad(M, vc, s, l, h, light, 1, 0, 0,
                x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
        // +Y up
        quad(M, vc, s, w, l, light, 0, 1, 0,
                x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0);
        // -Y down
        quad(M, vc, s, w, l, light, 0, -1, 0,
                x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
    }

    private static void quad(class_4587.class_4665 M, class_4588 vc, class_1058 s,
                             float w, float h, int light,
                             float nx, float ny, float nz,
                             float... c) {
        // Texture by face size: one block spans the sprite, and thin faces
        // sample from further into it.
        float su = w < 0.5f ? 0.35f : 0;
        float sv = h < 0.5f ? 0.35f : 0;
        float u0 = s.method_4580(su), v1 = s.method_4570(sv + Math.min(1 - sv, h));
        float u1 = s.method_4580(su + Math.min(1 - su, w)), v0 = s.method_4570(sv);
        // The first two corners take v1 and the last two v0, matching the corner order box passes.
        float[][] uv = {{u0, v1}, {u1, v1}, {u1, v0}, {u0, v0}};
        // Parts drawn at this light value get an upward normal instead of the face normal.
        boolean glows = light == 15728880;
        for (int i = 0; i < 4; i++) {
            // Each corner is three floats of c, so c must hold 12 values.
            vc.method_56824(M, c[i * 3], c[i * 3 + 1], c[i * 3 + 2])
                    .method_1336(255, 255, 255, 255)
                    .method_22913(uv[i][0], uv[i][1]).method_22922(class_4608.field_21444)
                    .method_60803(light).method_60831(M, glows ? 0 : nx, glows ? 1 : ny,
                            glows ? 0 : nz);
        }
    }

    @Override
    public boolean method_3563(MachineryBlock.Entity m) {
        return true;   // drawn well away from its own block
    }

    /**
     * Range in blocks within which the machinery is drawn.
     */
    public int method_33893() {
        return 96;
    }
}
