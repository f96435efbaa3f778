/*
 * Draws an animated multiblock forge around a heart block entity on the client. Each frame, the
 * drawing entry point turns world time into a State via state(), which reduces the waking, rebuild
 * and power-down timelines to a few scalars. forge() expands that State, together with the stone
 * and pillar blocks found around the heart, into a list of Box values in pixel units, using
 * stone(), obelisk() and pillar() for the pieces. draw() emits every box twice, once as solid
 * geometry and once with glow textures, before the camera-facing glow, the floor glow and, while
 * crafting, the item being made. When state() returns null, only a dimmed core is drawn.
 */
package com.melrovex.client;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.forge.ForgeDesign;
import com.melrovex.forge.ForgeHeartBlockEntity;
import com.melrovex.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_765;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_827;
import net.minecraft.class_918;

import org.joml.Matrix4f;

/**
 * Renders the forge around its heart: the surrounding blocks and pillars
 * rising, turning and sinking, the crystal and shard ring above the heart,
 * and the item being made.
 *
 * All animation is derived from the world clock and the heart's state.
 */
@Environment(EnvType.CLIENT)
public class ForgeHeartRenderer implements class_827<ForgeHeartBlockEntity> {

    /**
     * Texture used by softGlow and floorGlow for their quads.
     */
    private static final class_2960 GLOW = Melrovex.id("textures/fx/glow.png");

    /**
     * Floor-glow colour triples with one row per design, chosen by ForgeDesign ordinal, so the
     * rows must follow the enum's declaration order. There are three rows, so a design's ordinal
     * must be below three.
     */
    private static final float[][] SEAM = {
            {0.44f, 0.94f, 0.86f}, {1.0f, 0.78f, 0.34f}, {0.66f, 0.83f, 1.0f}};
    /**
     * Soft-glow colour triples for the crystal, indexed by design ordinal in the same way as SEAM.
     */
    private static final float[][] CRYSTAL = {
            {0.72f, 0.40f, 0.79f}, {0.96f, 0.65f, 0.23f}, {0.55f, 0.72f, 0.94f}};

    /**
     * Keeps nothing from the context, because every frame rebuilds its state from the block
     * entity.
     */
    public ForgeHeartRenderer(class_5614.class_5615 ctx) {
    }

    @Override
    public boolean method_3563(ForgeHeartBlockEntity e) {
        return true; // the forge's geometry reaches far beyond the block
    }

    public int method_33893() {
        return 96;
    }

    // ---------------------------------------------------------------------
    // Animation state: the whole forge reduced to a handful of numbers.
    // ---------------------------------------------------------------------

    @Environment(EnvType.CLIENT)
    static final class State {
        ForgeDesign from;        // the design shown (the old one during a change)
        ForgeDesign to;          // during rebuild: what it will become; else null
        double lift;             // how far the forge has risen (0..1, may overshoot)
        double spread;           // extra gap between the blocks during a change
        double turn;             // turn progress of the blocks and pillars (0..1)
        /**
         * Defaults to 1, so any state that leaves it alone, such as an awake forge past its wake,
         * has fully lit seams.
         */
        double lit = 1;          // how alight the seams are
        double relight;          // rebuild relight head (0..1)
        double crystal;          // the crystal's growth (0..1)
        double shards;           // the shard ring's size (0..1)
        double shardFall;        // sink phase: shards fall inward and shrink
        double time;             // world clock, for the idle motion
        boolean cracked;         // the old crystal lies shattered
    }

    /**
     * Clamps to [0, 1]. Each easing helper clamps first, so phase values past either end hold at
     * that end.
     */
    static double clamp(double v) { return Math.max(0, Math.min(1, v)); }

    /**
     * Cubic ease-out: fast at first, then settling. For example, t = 0.5 gives 1 - 0.125 = 0.875.
     */
    static double easeOut(double t) { t = clamp(t); return 1 - (1 - t) * (1 - t) * (1 - t); }

    /**
     * Cosine ease-in-out: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with a slow start and a slow end.
     */
    static double easeInOut(double t) { t = clamp(t); return -(Math.cos(Math.PI * t) - 1) / 2; }

    /**
     * Ease-out that passes 1 before settling back to it. It returns 0 at t = 0 and 1 at t = 1. At
     * t = 0.8 it gives 1 - 2.4·0.008 + 1.4·0.04 = 1.0368.
     */
    static double easeOutBack(double t) {
        t = clamp(t);
        double c1 = 1.4, c3 = c1 + 1;
        return 1 + c3 * Math.pow(t - 1, 3) + c1 * Math.pow(t - 1, 2);
    }

    /**
     * Builds the animation state for time `now`, measured in world ticks with a fractional part.
     * It returns a State while the forge is awake or still powering down, and null once it is
     * fully asleep. Later steps overwrite earlier ones: the awake defaults come first, then the
     * wake timeline, then the rebuild timeline.
     */
    static State state(ForgeHeartBlockEntity e, double now) {
        MelrovexConfig c = MelrovexConfig.get();
        State s = new State();
        s.time = now;
        // Starts as the current design. Only the rebuild branch replaces it with the previous
        // design.
        s.from = e.design;

        // An awake forge begins fully risen, with crystal and shards at 1. The timelines below
        // only override these values while they are running.
        if (e.awake) {
            double tw = now - e.wakeTick;
            double tc = now - e.changeTick;
            s.lift = 1;
            s.crystal = 1;
            s.shards = 1;
            // Worked example at g = 0.5: lift = easeOutBack(0.65) ≈ 1.069, which is already
            // overshooting; lit = 0.5; crystal = easeOut(0.35) ≈ 0.725; shards = 0. Shards only
            // start growing after the midpoint, and lit after g ≈ 0.22.
            if (tw < c.forgeWakeTicks) {
                // Waking: the forge rises on a slight overshoot.
                double g = tw / c.forgeWakeTicks;
                s.lift = easeOutBack(clamp(g * 1.3));
                s.lit = clamp(g * 1.8 - 0.4);
                s.crystal = easeOut(clamp(g * 1.5 - 0.4));
                s.shards = clamp(g * 2.0 - 1);
            }
            // A change only animates when it was recorded after the latest wake. Its fraction t is
            // split into four phases at 0.21, 0.64 and 0.86, and each phase rescales its own k to
            // run from 0 to 1. Because this block runs after the wake block, its values win
            // wherever both apply.
            if (e.changeTick > e.wakeTick && tc < c.forgeTransformTicks) {
                double t = tc / c.forgeTransformTicks;
                s.from = e.previousDesign;
                s.to = e.design;
                if (t < 0.21) {            // fracture: the old crystal lies broken
                    double k = t / 0.21;
                    // The seams flicker with a sine of the clock while fading to dark. The crystal
                    // counts as cracked once k > 0.3 (t > 0.063), and shardFall follows k, pulling
                    // the shard ring inward.
                    s.lit = (1 - k) * (0.7 + 0.3 * Math.sin(now * 2.3));
                    s.cracked = k > 0.3;
                    s.shards = 0;
                    s.shardFall = k;
                } else if (t < 0.64) {     // opening: blocks and pillars turn, the forge spreads
                    // Phase width is 0.43. turn rises linearly, while spread = easeOut(2k) is
                    // already 1 by the middle of this phase.
                    double k = (t - 0.21) / 0.43;
                    s.turn = k;
                    s.spread = easeOut(k * 2);
                    s.lit = 0.08;
                    s.crystal = 0;
                    s.shards = 0;
                } else if (t < 0.86) {     // crystal: the new crystal forms and lights
                    // spread eases back from 1 to 0.5 while relight climbs. In forge(), any
                    // relight above 0 switches the crystal and shards to the new design.
                    double k = (t - 0.64) / 0.22;
                    s.turn = 1;
                    s.spread = 1 - k * 0.5;
                    s.relight = k;
                    s.crystal = easeOut(k);
                    s.shards = k;
                } else {                   // seal: the forge closes up again
                    // spread closes to 0 with a sine dip on the way. At k = 0.5 it is 0.25 - 0.15
                    // = 0.10. lit, crystal and shards keep their awake values here.
                    double k = (t - 0.86) / 0.14;
                    s.turn = 1;
                    s.relight = 1;
                    s.spread = 0.5 * (1 - k) - Math.sin(k * Math.PI) * 0.15;
                }
            }
            return s;
        }

        // Asleep: only the power-down motion may be showing; otherwise nothing.
        double t = now - e.sleepTick;
        // The t >= 0 check ignores a sleepTick later than now. Here lift eases down to 0, lit
        // fades linearly, the crystal shrinks only to 0.4 of its height, and shardFall rises. `to`
        // stays null, so no turning happens.
        if (t >= 0 && t < c.forgePowerDownTicks) {
            double p = t / c.forgePowerDownTicks;
            s.lift = 1 - easeInOut(p);
            s.lit = 1 - p;
            s.crystal = 1 - p * 0.6;
            s.cracked = true;
            s.shardFall = p;
            return s;
        }
        // With null, the caller draws only the dimmed core.
        return null;
    }

    // ---------------------------------------------------------------------
    // Geometry: everything is built from textured boxes in pixel units.
    // ---------------------------------------------------------------------

    /** A textured box with a light multiplier, scale and rotation. */
    @Environment(EnvType.CLIENT)
    static final class Box {
        /**
         * Corners in pixel units relative to the heart block's origin. draw() applies scale, then
         * rotation, then offset, and finally divides by 16.
         */
        final double[] from, to;
        /**
         * A null entry skips that face in both passes.
         */
        final String[] tex;                       // n,s,e,w,up,down
        ForgeDesign design;
        /**
         * lit only brightens the glow pass. scale works about the box centre, and an angle in
         * degrees of 0 means no rotation.
         */
        double lit = 1, angle, scale = 1;
        /**
         * Added after scaling and rotation, so moving a box never shifts its pivot.
         */
        double[] offset = {0, 0, 0};
        double[] axis = {0, 1, 0};
        double[] pivot;                          // null → own centre
        /**
         * A glowOnly box is skipped in the solid pass and drawn only in the glow pass.
         */
        boolean glowOnly;

        Box(ForgeDesign design, double x0, double y0, double z0, double x1, double y1, double z1,
                String side, String top, String bottom) {
            this.design = design;
            this.from = new double[]{x0, y0, z0};
            this.to = new double[]{x1, y1, z1};
            // Four sides, then top and bottom.
            this.tex = new String[]{side, side, side, side, top, bottom};
        }

        /**
         * Offsets accumulate, so a piece's local move inside stone() or obelisk() adds to the
         * placement move from forge() or pillar().
         */
        Box move(double x, double y, double z) {
            offset = new double[]{offset[0] + x, offset[1] + y, offset[2] + z};
            return this;
        }

        /**
         * Replaces the axis and angle rather than composing them, so only the last call's rotation
         * applies.
         */
        Box turn(double ax, double ay, double az, double deg) {
            axis = new double[]{ax, ay, az};
            angle = deg;
            return this;
        }
    }

    /**
     * Rodrigues rotation about an axis through the origin. The axis is normalised first, so its
     * length does not matter. For example, v = (1,0,0) about (0,1,0) by 90° gives (0,0,-1).
     */
    static double[] rot(double[] v, double[] axis, double deg) {
        double l = Math.sqrt(axis[0] * axis[0] + axis[1] * axis[1] + axis[2] * axis[2]);
        double[] k = {axis[0] / l, axis[1] / l, axis[2] / l};
        double a = Math.toRadians(deg);
        double c = Math.cos(a), s = Math.sin(a);
        double d = k[0] * v[0] + k[1] * v[1] + k[2] * v[2];
        return new double[]{
                v[0] * c + (k[1] * v[2] - k[2] * v[1]) * s + k[0] * d * (1 - c),
                v[1] * c + (k[2] * v[0] - k[0] * v[2]) * s + k[1] * d * (1 - c),
                v[2] * c + (k[0] * v[1] - k[1] * v[0]) * s + k[2] * d * (1 - c)};
    }

    // Corner indices (top-left, top-right, bottom-left) per face (n,s,e,w,up,down).
    static final int[][] FACES = {{3, 2, 1}, {6, 7, 4}, {7, 3, 5}, {2, 6, 0}, {2, 3, 6}, {4, 5, 0}};
    /**
     * For each face, the two axes (0 = x, 1 = y, 2 = z) whose box extents give the texture width
     * and height.
     */
    static final int[][] FACE_SIZE = {{0, 1}, {0, 1}, {2, 1}, {2, 1}, {0, 2}, {0, 2}};

    /**
     * Emits one box for one pass. With glow true it uses the "_glow" sprite and tints by
     * brightness; otherwise it uses the given light.
     */
    static void draw(class_4588 vc, class_4587.class_4665 pose, Box b, class_1059 atlas,
            boolean glow, int light) {
        // Skips boxes scaled to nothing, dark boxes in the glow pass, and glow-only boxes in the
        // solid pass.
        if (b.scale <= 0.01 || (glow && b.lit <= 0.01) || (!glow && b.glowOnly)) return;
        double[] c = {(b.from[0] + b.to[0]) / 2, (b.from[1] + b.to[1]) / 2, (b.from[2] + b.to[2]) / 2};
        double[][] k = new double[8][];
        // Bit 0 of i picks x, bit 1 picks y and bit 2 picks z from `to`, otherwise from `from`.
        // For example, corner 5 (binary 101) is (to.x, from.y, to.z); the FACES table relies on
        // this numbering.
        for (int i = 0; i < 8; i++) {
            double[] p = {
                    ((i & 1) == 0 ? b.from[0] : b.to[0]) - c[0],
                    ((i & 2) == 0 ? b.from[1] : b.to[1]) - c[1],
                    ((i & 4) == 0 ? b.from[2] : b.to[2]) - c[2]};
            // Scales about the centre first, so shrinking keeps the box in place.
            p = new double[]{p[0] * b.scale + c[0], p[1] * b.scale + c[1], p[2] * b.scale + c[2]};
            if (b.angle != 0) {
                // Without its own pivot a box turns about its centre. A set pivot is in the same
                // pre-offset pixel space.
                double[] pv = b.pivot != null ? b.pivot : c;
                double[] r = rot(new double[]{p[0] - pv[0], p[1] - pv[1], p[2] - pv[2]}, b.axis, b.angle);
                p = new double[]{r[0] + pv[0], r[1] + pv[1], r[2] + pv[2]};
            }
            // Applies the offset last and converts pixels to block units, so 16 pixels become 1.0.
            k[i] = new double[]{
                    (p[0] + b.offset[0]) / 16, (p[1] + b.offset[1]) / 16, (p[2] + b.offset[2]) / 16};
        }
        Matrix4f m = pose.method_23761();
        for (int f = 0; f < 6; f++) {
            if (b.tex[f] == null) continue;
            // Only the glow pass uses this value. For example, a crystal face at lit 0.3 gives 0.3
            // × 0.85 = 0.255.
            float bright = (float) b.lit * glowOf(b.tex[f]);
            // The sprite name joins the design's string, the face's texture key and an optional
            // "_glow" suffix under block/forge/.
            class_1058 s = atlas.method_4608(Melrovex.id(
                    "block/forge/" + b.design.method_15434() + "_" + b.tex[f] + (glow ? "_glow" : "")));
            double[] tl = k[FACES[f][0]], tr = k[FACES[f][1]], bl = k[FACES[f][2]];
            // The fourth corner completes the parallelogram, which holds because uniform scaling
            // and rotation keep each face a parallelogram.
            double[] br = {tr[0] + bl[0] - tl[0], tr[1] + bl[1] - tl[1], tr[2] + bl[2] - tl[2]};
            double[] du = {tr[0] - tl[0], tr[1] - tl[1], tr[2] - tl[2]};
            double[] dv = {bl[0] - tl[0], bl[1] - tl[1], bl[2] - tl[2]};
            // The normal is dv × du. A face with near-zero area is skipped before normalising.
            double nx = dv[1] * du[2] - dv[2] * du[1];
            double ny = dv[2] * du[0] - dv[0] * du[2];
            double nz = dv[0] * du[1] - dv[1] * du[0];
            double nl = Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (nl < 1e-9) continue;
            // Texture width and height come from the unscaled box size in whole pixels, with a
            // minimum of 1.
            int w = Math.max(1, (int) Math.round(b.to[FACE_SIZE[f][0]] - b.from[FACE_SIZE[f][0]]));
            int h = Math.max(1, (int) Math.round(b.to[FACE_SIZE[f][1]] - b.from[FACE_SIZE[f][1]]));
            // Centres a w × h window inside the 16 × 16 sprite. For example, w = 6 gives u0 = 5/16
            // and u1 = 11/16, and an odd w = 5 also starts at 5/16 through integer division.
            float u0 = Math.floorMod((16 - w) / 2, 16) / 16f;
            float u1 = u0 + Math.min(16, w) / 16f;
            float v0 = Math.floorMod((16 - h) / 2, 16) / 16f;
            float v1 = v0 + Math.min(16, h) / 16f;
            // The sprite's extent in the atlas, used to map local 0..1 coordinates linearly onto
            // the atlas.
            float su = s.method_4577() - s.method_4594(), sv = s.method_4575() - s.method_4593();
            // Vertex order is tl, bl, br, tr, with matching UVs.
            double[][] pts = {tl, bl, br, tr};
            float[][] uv = {{u0, v0}, {u0, v1}, {u1, v1}, {u1, v0}};
            for (int i = 0; i < 4; i++) {
                class_4588 v = vc.method_22918(m, (float) pts[i][0], (float) pts[i][1], (float) pts[i][2]);
                // The glow pass tints by brightness. The solid pass passes -1 instead, so lit has
                // no effect there.
                if (glow) v.method_22915(bright, bright, bright, 1f);
                else v.method_39415(-1);
                v.method_22913(s.method_4594() + su * uv[i][0], s.method_4593() + sv * uv[i][1])
                        .method_22922(class_4608.field_21444)
                        .method_60803(glow ? 15728880 : light)
                        .method_60831(pose, (float) (nx / nl), (float) (ny / nl), (float) (nz / nl));
            }
        }
    }

    /**
     * Per-texture scaling of glow brightness. Keys not listed keep 1.
     */
    static float glowOf(String tex) {
        return switch (tex) {
            case "seam" -> 0.5f;
            case "ornament" -> 0.65f;
            case "crystal" -> 0.85f;
            default -> 1f;
        };
    }

    // ---------------------------------------------------------------------
    // The forge itself, ring blocks + pillars (the centre block is the heart)
    // ---------------------------------------------------------------------

    static List<Box> forge(State s, ForgeHeartBlockEntity e, class_1937 world) {
        // Builds every box of the forge for one frame: the 3×3 block ring, their seams, the corner
        // pillars, the core, the crystal and the shard ring. All coordinates are pixels relative
        // to the heart block.
        List<Box> out = new ArrayList<>();
        class_2338 hp = e.method_11016();
        // When awake and steady (lift 1, spread 0), up = 3 px and drift = 1.5 px. At full spread
        // during a change, up = 5 and drift = 4.5.
        double up = 3 * s.lift + s.spread * 2;     // shared rise
        double drift = 1.5 * s.lift + s.spread * 3; // outward drift of the ring blocks

        for (int bz = -1; bz <= 1; bz++) {
            for (int bx = -1; bx <= 1; bx++) {
                boolean centre = bx == 0 && bz == 0;
                // A ring cell without forge stone is skipped entirely, including its seam and
                // pillar. The centre is always drawn.
                if (!centre && !world.method_8320(hp.method_10069(bx, 0, bz)).method_27852(ModBlocks.FORGE_STONE)) {
                    continue;
                }
                // d is 1 for edge cells and √2 for corners, so the flip below ripples outward from
                // the centre.
                double d = Math.hypot(bx, bz);
                // For example, with turn 0.5, an edge cell gets 180·(0.8 - 0.35) = 81° while a
                // corner gets about 55°. At 90° and above the cell shows the new design, and angle
                // = flip - 180 carries it from -90° back to 0°.
                double flip = s.to == null ? 0 : 180 * clamp(s.turn * 1.6 - d * 0.35);
                ForgeDesign design = flip >= 90 ? s.to : s.from;
                double angle = flip >= 90 ? flip - 180 : flip;
                // Blocks still showing the old design follow s.lit; those already
                // turned brighten outward from the centre during the relight.
                double lit = (design == s.from && s.to != null) ? s.lit
                        : (s.to != null ? clamp(s.relight * 2.4 - d) : s.lit);
                // Idle bob of ±0.6 px, phase-shifted per cell and scaled by lift.
                double bob = Math.sin(s.time * 0.1 + bx * 1.3 + bz * 0.7) * 0.6 * s.lift;
                // The centre block rises half as far and does not bob.
                double lifted = centre ? up * 0.5 : up + bob;
                double ox = bx * drift, oz = bz * drift;
                // Pixel origin of this cell within the 3×3 ring.
                double x0 = bx * 16.0, z0 = bz * 16.0;
                if (centre) {
                    // The centre block is the heart itself, lifted half as far.
                    Box block = new Box(design, x0, 0, z0, x0 + 16, 16, z0 + 16,
                            "heart_side", "heart_top", "floor_side").move(ox, lifted, oz);
                    block.lit = lit;
                    // The heart block tips about the x axis around its own centre.
                    if (angle != 0) block.turn(1, 0, 0, angle);
                    out.add(block);
                } else {
                    // stone() builds pieces around x = z = 0, so each piece is moved to the cell
                    // centre plus the outward drift.
                    for (Box p : stone(design, s.lift, lit)) {
                        p.move(x0 + 8 + ox, lifted, z0 + 8 + oz);
                        if (angle != 0) {
                            // The pivot is the cell's centre at mid-height. The axis (-bz, 0, bx)
                            // is horizontal and perpendicular to the direction from the heart; for
                            // example, cell (1, 0) tips about (0, 0, 1).
                            p.pivot = new double[]{0, 8, 0};
                            p.turn(-bz, 0, bx, angle);
                        }
                        out.add(p);
                    }
                }
                // A glow column from the floor up to the raised block, added only once it has
                // risen more than half a pixel, and at least 0.6 px tall.
                if (lifted > 0.5) {
                    Box seam = new Box(design, x0 + 4, 0, z0 + 4, x0 + 12, Math.max(0.6, lifted), z0 + 12,
                            "seam", "seam", null).move(ox, 0, oz);
                    seam.lit = lit * 0.8;
                    seam.glowOnly = true;
                    out.add(seam);
                }
                // Pillars appear only on corner cells that have a forge pillar block one level up.
                if (Math.abs(bx) == 1 && Math.abs(bz) == 1
                        && world.method_8320(hp.method_10069(bx, 1, bz)).method_27852(ModBlocks.FORGE_PILLAR)) {
                    pillar(out, s, bx, bz, lifted, ox, oz);
                }
            }
        }

        // The heart cell crowns the core block.
        double heartTop = 16 + up * 0.5;
        // No core is drawn when the heart has no core design.
        ForgeDesign coreDesign = e.coreDesign();
        if (coreDesign != null) {
            Box core = new Box(coreDesign, 5, heartTop, 5, 11, heartTop + 4, 11,
                    "core", "core", null);
            // The core is dimmed while powering down.
            core.lit = e.awake ? 1.0 : 0.35;
            out.add(core);
        }

        // The active design's crystal, dimmed while cracked.
        ForgeDesign cd = (s.to != null && s.relight > 0) ? s.to : s.from;
        // height grows to 16 px with s.crystal, and values of 0.02 or less draw nothing.
        if (s.crystal > 0.02) {
            double hgt = 16 * s.crystal;
            double base = heartTop + 3;
            // A cracked crystal sits at 0.3. During a change, the old design follows s.lit;
            // otherwise it is fully lit.
            double crystalLit = s.cracked ? 0.3 : (cd == s.from && s.to != null) ? s.lit : 1.0;
            Box main = new Box(cd, 5, base, 5, 11, base + hgt, 11, "crystal", "crystal", null)
                    .turn(0, 1, 0, 45);
            main.lit = crystalLit;
            out.add(main);
            // Three satellite crystals at 30°, 150° and 270°, 4.5 px from the centre. Each is 3 px
            // wide and 55% of the main height, tilted 22° about an axis perpendicular to its
            // radius.
            for (int k = 0; k < 3; k++) {
                double a = Math.toRadians(k * 120 + 30);
                double r = 4.5;
                Box side = new Box(cd, 8 + Math.cos(a) * r - 1.5, base, 8 + Math.sin(a) * r - 1.5,
                        8 + Math.cos(a) * r + 1.5, base + hgt * 0.55, 8 + Math.sin(a) * r + 1.5,
                        "crystal", "crystal", null).turn(-Math.sin(a), 0, Math.cos(a), 22);
                side.lit = crystalLit;
                out.add(side);
            }
        }

        // A ring of shards circling above the forge.
        if (s.shards > 0.02 || s.shardFall > 0) {
            // Six shards spaced 60° apart, orbiting 3° per tick. During a fall the radius shrinks
            // from 26 px towards 3.9 px and the height drops from 38 towards 20.
            for (int k = 0; k < 6; k++) {
                double a = Math.toRadians(k * 60 + s.time * 3);
                double r = 26 * (1 - s.shardFall * 0.85);
                double y = 38 - s.shardFall * 18 + Math.sin(s.time * 0.08 + k) * 2;
                Box shard = new Box(cd, 8 + Math.cos(a) * r - 1, y, 8 + Math.sin(a) * r - 1,
                        8 + Math.cos(a) * r + 1, y + 5, 8 + Math.sin(a) * r + 1,
                        "crystal", "crystal", "crystal").turn(Math.cos(a), 0.3, Math.sin(a), 25);
                // At shardFall 0.5: scale 0.75, lit 0.7, radius 14.95 px, and y about 29 plus the
                // wobble.
                shard.scale = (s.shardFall > 0 ? 1 - s.shardFall * 0.5 : s.shards);
                shard.lit = s.shardFall > 0 ? 1 - s.shardFall * 0.6 : 1;
                out.add(shard);
            }
        }
        return out;
    }

    /**
     * Builds a box and sets its light multiplier in one step.
     */
    static Box piece(ForgeDesign d, double x0, double y0, double z0, double x1, double y1, double z1,
            String side, String top, String bottom, double lit) {
        Box b = new Box(d, x0, y0, z0, x1, y1, z1, side, top, bottom);
        b.lit = lit;
        return b;
    }

    /**
     * A ring block: floor slab, rune band and capstone, stacked around the
     * block's centre and parted by glowing seams as the forge rises.
     */
    static List<Box> stone(ForgeDesign d, double a, double lit) {
        // a is the lift. At a = 1 the partings are 0.8 and 1.6 px. At a = 0 the layers sit flush
        // (0–5, 6–10, 11–16), with 1 px inset seam boxes filling the gaps.
        double u1 = 0.8 * a;   // first parting, above the slab
        double u2 = 1.6 * a;   // second parting, above the rune band
        List<Box> o = new ArrayList<>();
        // Floor slab.
        o.add(piece(d, -8, 0, -8, 8, 5, 8, "chip_side", "chip_top", "chip_side", lit));
        o.add(piece(d, -7, 5, -7, 7, 6 + u1, 7, "seam", "seam", null, lit)); // parting seam
        // Rune band.
        o.add(piece(d, -7.5, 6, -7.5, 7.5, 10, 7.5, "rune", "chip_top", null, lit).move(0, u1, 0));
        o.add(piece(d, -7, 10 + u1, -7, 7, 11 + u2, 7, "seam", "seam", null, lit));
        // Capstone.
        o.add(piece(d, -8, 11, -8, 8, 16, 8, "chip_side", "floor_top", "chip_side", lit)
                .move(0, u2, 0));
        return o;
    }

    /**
     * A pillar: base, a shaft split around a glowing seam, a cap, the
     * design's token on top and a tilted ring of glowing motes, centred on
     * the origin.
     */
    static List<Box> obelisk(ForgeDesign d, double a, double time, double lit,
            int bx, int bz, double phase) {
        // a is the lift, and phase offsets this pillar's motion.
        List<Box> o = new ArrayList<>();
        // The bob swings ±0.5 px with the lift and is applied in opposite directions to the two
        // shaft halves.
        double bob = Math.sin(time * 0.1 + phase) * 0.5 * a;
        o.add(piece(d, -6, 0, -6, 6, 3, 6, "chip_side", "pillar_top", "pillar_top", lit));
        // The shaft halves part around the seam and bob against each other.
        o.add(piece(d, -1 - a, 3, -4.5, 1 + a, 13 + 3 * a, 4.5, "seam", "seam", null, lit));
        o.add(piece(d, -5, 3, -5, -1, 13, 5, "pillar_side", "chip_top", null, lit)
                .move(-a, 1.5 * a + bob, 0));
        o.add(piece(d, 1, 3, -5, 5, 13, 5, "pillar_side", "chip_top", null, lit)
                .move(a, 1.5 * a - bob, 0));
        o.add(piece(d, -4, 13, -4, 4, 16, 4, "chip_side", "pillar_top", null, lit)
                .move(0, 3 * a, 0));

        // The design's token on top of the cap.
        double y = 16 + 3 * a;
        // The token depends on the design, and the default case adds none.
        switch (d) {
            case DUSK -> {
                o.add(piece(d, -1.5, y, -1.5, 1.5, y + 6, 1.5, "crystal", "crystal", null, lit));
                o.add(piece(d, -1, y + 6, -1, 1, y + 8, 1, "crystal", "crystal", null, lit));
                o.add(piece(d, -0.5, y + 8, -0.5, 0.5, y + 9.5, 0.5, "crystal", "crystal", null, lit));
                o.add(piece(d, 1.5, y, 0, 3.5, y + 3.5, 2, "crystal", "crystal", null, lit));
                o.add(piece(d, -3, y, -2.5, -1, y + 2.5, -0.5, "crystal", "crystal", null, lit));
            }
            case SUN -> {
                o.add(piece(d, -3, y, -3, 3, y + 9, 3, "ornament", "ornament", null, lit)
                        .turn(0, 1, 0, 45));
                o.add(piece(d, -1.5, y + 9, -1.5, 1.5, y + 15, 1.5, "ornament", "ornament", null, lit)
                        .turn(0, 1, 0, 45));
            }
            case MOON -> {
                // A crescent arc of beads, set across the diagonal the pillar stands on.
                for (int k = 0; k < 13; k++) {
                    // Thirteen beads from -110° in 18.3° steps, ending near 109.6°, on a 6.5 px
                    // radius.
                    double ang = Math.toRadians(-110 + k * 18.3);
                    double r = 6.5;
                    // For the corner bx = 1, bz = 1, both lx and lz are cos(ang)·6.5/√2. The sign
                    // factor decides which horizontal diagonal the arc follows for each corner.
                    double lx = (bz / Math.sqrt(2)) * Math.signum(bx * bz) * Math.cos(ang) * r;
                    double lz = (bx / Math.sqrt(2)) * Math.signum(bx * bz) * Math.cos(ang) * r;
                    double ly = y + 7.5 + Math.sin(ang) * r;
                    // The middle bead (k = 6) is largest at 2.6 px, shrinking to 1.1 px at both
                    // ends.
                    double size = 2.6 - Math.abs(k - 6) * 0.25;
                    o.add(piece(d, lx - size / 2, ly - size / 2, lz - size / 2,
                            lx + size / 2, ly + size / 2, lz + size / 2,
                            "ornament", "ornament", "ornament", lit));
                }
            }
            default -> {
            }
        }

        // A tilted ring of glowing motes circling above the cap.
        if (a > 0.05) {
            for (int k = 0; k < 28; k++) {
                double ang = Math.toRadians(time * 5 + phase * 40 + k * 360.0 / 28);
                double[] p = rot(new double[]{Math.cos(ang) * 7, 0, Math.sin(ang) * 7},
                        new double[]{1, 0, 1}, 25);
                double sz = k % 7 == 0 ? 1.5 : 0.9;
                double hy = 21 + 3 * a;
                Box h = piece(d, p[0] - sz, hy + p[1] - 0.5, p[2] - sz,
                        p[0] + sz, hy + p[1] + 0.5, p[2] + sz, "seam", "seam", "seam", lit);
                h.scale = a;
                h.glowOnly = true;
                o.add(h);
            }
        }
        return o;
    }

    /**
     * Places one corner pillar above its raised block and adds a glow column beneath it.
     */
    static void pillar(List<Box> out, State s, int bx, int bz, double lifted, double ox, double oz) {
        // Pillars stand on their corner block; during a change they hop up
        // and spin once, switching design halfway.
        double spread = s.to == null ? 0 : 10 * Math.sin(Math.PI * clamp(s.turn * 1.25));
        // Using turn·1.25 finishes the hop and spin by turn 0.8. At turn 0.4: spin 180°, hop
        // 10·sin(π/2) = 10 px, and the design switches at this point.
        double spin = s.to == null ? 0 : 360 * easeInOut(s.turn * 1.25);
        ForgeDesign pd = (s.to != null && s.turn * 1.25 >= 0.5) ? s.to : s.from;
        // The new-design pillar only starts to light once relight passes 1.4/2.4 ≈ 0.58, after the
        // blocks.
        double pillarLit = s.to == null ? s.lit : (pd == s.from ? s.lit : clamp(s.relight * 2.4 - 1.4));
        // Adds the block's rise, the pillar's own 3 px rise per unit of lift, and the hop.
        double py = 16 + lifted + 3 * s.lift + spread;
        double cx = bx * 16 + 8 + ox, cz = bz * 16 + 8 + oz;
        // The phase differs per corner, so the pillars bob and orbit out of step.
        for (Box b : obelisk(pd, s.lift, s.time, pillarLit, bx, bz, bx * 0.9 + bz * 1.7)) {
            b.move(cx, py, cz);
            if (spin != 0) {
                // A shared origin pivot spins the whole pillar as one. The spin adds to each
                // piece's existing angle but replaces its axis with vertical.
                b.pivot = new double[]{0, 0, 0};
                b.turn(0, 1, 0, b.angle + spin);
            }
            out.add(b);
        }
        // This seam fills the gap between the top of the raised block and the pillar base.
        if (s.lift > 0.05) {
            Box seam = new Box(pd, cx - 4, 16 + lifted, cz - 4, cx + 4, py, cz + 4,
                    "seam", "seam", null);
            seam.lit = pillarLit * 0.8;
            seam.glowOnly = true;
            out.add(seam);
        }
    }

    // ---------------------------------------------------------------------
    // Drawing
    // ---------------------------------------------------------------------

    @Override
    public void method_3569(ForgeHeartBlockEntity e, float tickDelta, class_4587 matrices,
            class_4597 buffers, int light, int overlay) {
        // Nothing is drawn without a world.
        class_1937 world = e.method_10997();
        if (world == null) {
            return;
        }
        // Adding the partial tick keeps the animation smooth between ticks.
        double now = world.method_8510() + tickDelta;
        State s = state(e, now);
        class_1059 atlas = class_310.method_1551().method_1554()
                .method_24153(class_1059.field_5275);

        // Idle: the core is drawn at its resting height (16–20 px) in both passes.
        if (s == null) {
            // Idle: only the heart's core is shown, dimmed.
            ForgeDesign cd = e.coreDesign();
            if (cd != null) {
                Box core = new Box(cd, 5, 16, 5, 11, 20, 11, "core", "core", null);
                core.lit = 0.35;
                draw(buffers.getBuffer(class_1921.method_23576(class_1059.field_5275)), matrices.method_23760(),
                        core, atlas, false, light);
                draw(buffers.getBuffer(class_1921.method_23026(
                        class_1059.field_5275)), matrices.method_23760(), core, atlas, true, light);
            }
            return;
        }

        List<Box> boxes = forge(s, e, world);
        // The two parts of the incoming light are split and rebuilt, with the first part raised to
        // at least 10.
        int lightHere = class_765.method_23687(
                Math.max(10, class_765.method_24186(light)),
                class_765.method_24187(light));
        // All solid faces are drawn first, then every box again into a separate glow buffer.
        class_4588 base = buffers.getBuffer(class_1921.method_23578(class_1059.field_5275));
        for (Box b : boxes) draw(base, matrices.method_23760(), b, atlas, false, lightHere);
        class_4588 glow = buffers.getBuffer(class_1921.method_23026(
                class_1059.field_5275));
        for (Box b : boxes) draw(glow, matrices.method_23760(), b, atlas, true, lightHere);

        // A soft glow over the crystal, following the forge's lift and light.
        ForgeDesign cd = (s.to != null && s.relight > 0) ? s.to : s.from;
        // Outside a change this is lift × lit. During a change it uses relight with a 0.15 floor,
        // so the glow never fully dies mid-rebuild.
        float strength = (float) (s.lift * (s.to == null ? s.lit : Math.max(0.15, s.relight)));
        // Drawn at the block's centre column, 2 to 2.5 blocks up, with a radius from 0.9 to 1.5
        // following the crystal's growth. When steady its alpha is 0.6.
        softGlow(matrices, buffers, 0.5, 2.0 + s.crystal * 0.5, 0.5,
                0.9 + s.crystal * 0.6, CRYSTAL[cd.ordinal()], strength * 0.6f * (float) Math.max(0.2, s.crystal));
        // A glow on the floor in the active design's seam colour.
        floorGlow(matrices, buffers, 2.6, SEAM[cd.ordinal()], strength * 0.22f);

        // While crafting, show the item being made.
        if (e.awake && !e.making.method_7960()) {
            // Only drawn while awake with a non-empty stack.
            assembling(e, now, matrices, buffers, world);
        }
    }

    /**
     * Draws the crafted stack above the heart, growing with progress and surrounded by orbiting
     * copies.
     */
    private void assembling(ForgeHeartBlockEntity e, double now,
            class_4587 matrices, class_4597 buffers, class_1937 world) {
        // With remaining known, progress is the fraction done: total 100 and remaining 25 give
        // 0.75. Otherwise it is derived from endTick and clamped.
        double p = e.remaining >= 0
                ? (double) (e.total - e.remaining) / e.total
                : clamp(1 - (e.endTick - now) / e.total);
        class_1799 stack = e.making;
        class_918 items = class_310.method_1551().method_1480();
        // About 2.9 blocks up, bobbing 0.05 blocks.
        double y = 2.9 + Math.sin(now * 0.08) * 0.05;

        // The item itself, turning and growing as the work advances.
        matrices.method_22903();
        matrices.method_22904(0.5, y, 0.5);
        matrices.method_22907(class_7833.field_40716.rotationDegrees((float) (now * 2.0)));
        // Scale grows from 0.35 to 0.70. At p = 0.5 it is about 0.656.
        float core = (float) (0.35 + 0.35 * easeOut(p));
        matrices.method_22905(core, core, core);
        // The last argument is 0 here and 1 to 4 for the copies below.
        items.method_23178(stack, class_811.field_4319, 15728880,
                class_4608.field_21444, matrices, buffers, world, 0);
        matrices.method_22909();

        // Small copies orbit and close in as the work completes.
        double gap = (1 - easeOut(p)) * 0.9;
        // The orbit radius shrinks from 0.9 blocks to 0. At p = 0.5 it is 0.1125, and below 0.02
        // the copies are dropped.
        if (gap > 0.02) {
            // Four copies 90° apart, circling 4° per tick with a vertical wobble at twice the
            // orbit rate.
            for (int k = 0; k < 4; k++) {
                double a = Math.toRadians(k * 90 + now * 4);
                matrices.method_22903();
                matrices.method_22904(0.5 + Math.cos(a) * gap, y + Math.sin(a * 2) * gap * 0.3,
                        0.5 + Math.sin(a) * gap);
                matrices.method_22907(class_7833.field_40716.rotationDegrees((float) (now * 6 + k * 45)));
                matrices.method_22905(0.25f, 0.25f, 0.25f);
                items.method_23178(stack, class_811.field_4319, 15728880,
                        class_4608.field_21444, matrices, buffers, world, k + 1);
                matrices.method_22909();
            }
        }
    }

    private static void softGlow(class_4587 matrices, class_4597 buffers,
            double x, double y, double z, double radius, float[] col, float alpha) {
        // Too faint to be worth drawing.
        if (alpha <= 0.01f) return;
        matrices.method_22903();
        matrices.method_22904(x, y, z);
        // The rotation is read from the client each frame, so the quad turns with it.
        matrices.method_22907(class_310.method_1551().field_1773.method_19418().method_23767());
        // An outer coloured quad plus an inner white quad at 0.32 of the radius and 0.9 of the
        // alpha.
        quad(buffers.getBuffer(class_1921.method_23026(GLOW)), matrices.method_23760(), radius, col, alpha);
        quad(buffers.getBuffer(class_1921.method_23026(GLOW)), matrices.method_23760(), radius * 0.32,
                new float[]{1, 1, 1}, alpha * 0.9f);
        matrices.method_22909();
    }

    private static void floorGlow(class_4587 matrices, class_4597 buffers,
            double radius, float[] col, float alpha) {
        if (alpha <= 0.01f) return;
        matrices.method_22903();
        // Centred on the block and raised 0.05 so it lies just above the floor.
        matrices.method_22904(0.5, 0.05, 0.5);
        // The 90° turn lays quad()'s xy-plane square flat.
        matrices.method_22907(class_7833.field_40714.rotationDegrees(90));
        class_4588 vc = buffers.getBuffer(class_1921.method_23026(GLOW));
        quad(vc, matrices.method_23760(), radius, col, alpha);
        matrices.method_22909();
    }

    // A double-sided square of the given half-size, drawn fully lit.
    private static void quad(class_4588 vc, class_4587.class_4665 e, double r, float[] col, float alpha) {
        // h is the half-size, so the square spans 2r on each side.
        float h = (float) r;
        float[][] p = {{-h, -h}, {-h, h}, {h, h}, {h, -h}};
        float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        // Emits the four corners, then the same corners reversed, giving both windings. alpha
        // scales the colour while the alpha channel stays 1.
        for (int i : new int[]{0, 1, 2, 3, 3, 2, 1, 0}) {
            vc.method_56824(e, p[i][0], p[i][1], 0).method_22915(col[0] * alpha, col[1] * alpha, col[2] * alpha, 1f)
                    .method_22913(uv[i][0], uv[i][1]).method_22922(class_4608.field_21444)
                    .method_60803(15728880).method_60831(e, 0, 1, 0);
        }
    }
}
