/*
 * Client-side requiem visuals for Clarion. receive decodes a float array whose first value is an
 * opcode. It creates Mark, Binding and Form effects under per-player keys, or an unkeyed Shock,
 * and later opcodes find the keyed effects again to pierce, snap, end or fade them. Each effect
 * advances once per tick through tick(), which reports whether it stays alive, and draws through
 * render() with the partial tick for smooth motion. Notes are drawn by note() and aura(), which
 * read opaque-pixel masks once from the family sheet. Form.update also writes static gauge fields,
 * and the HUD callback registered in init reads them each frame.
 */
package com.melrovex.client.fx;

import com.mojang.blaze3d.systems.RenderSystem;
import com.melrovex.Melrovex;
import com.melrovex.clarion.ClarionRequiem;
import com.melrovex.client.clarion.ClarionStance;
import com.melrovex.client.device.GauntletOnArm;
import com.melrovex.registry.ModParticles;

import java.io.InputStream;
import java.util.Arrays;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1011;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_9779;

/**
 * Clarion's requiem effects, built from extruded pixel notes:
 *
 *  • Mark — the marked target: a rose ring with a lone note drifting.
 *  • Binding — gold portals round the target; strings reach out from
 *    them and cinch, six notes gather and pierce through, and on the
 *    snap the strings flash white and peel away.
 *  • Form — three notes dance round the player, then move to their
 *    subjects; the HUD gauge mirrors their states.
 *  • Shock — a rose and gold ring burst with notes flung outward.
 */
@Environment(EnvType.CLIENT)
final class RequiemFx {

    private RequiemFx() {}

    /**
     * Sheet of note sprites with one CELL_W-wide column per kind and one CELL_H-tall row per tint:
     * 6 × 18 = 108 and 5 × 20 = 100 give FAMILY_W and FAMILY_H. The second row also supplies the
     * shape masks.
     */
    static final class_2960 FAMILY =
        Melrovex.id("textures/fx/clarion_note_family.png");
    /**
     * Aura strip with eight AURA_W-wide frames per kind side by side: 6 kinds × 8 frames × 36 =
     * 1728 = AURAS_W. Rows 0–5 serve Binding's six notes and rows COMET..COMET+3 serve Form's
     * states, so 10 rows × 40 = 400 = AURAS_H.
     */
    static final class_2960 AURAS =
        Melrovex.id("textures/fx/clarion_note_auras.png");
    /**
     * Gauge image of 24 × 14 pixels holding four 6-pixel-wide cells, one per note state 0–3.
     */
    static final class_2960 GAUGE =
        Melrovex.id("textures/gui/clarion_gauge.png");

    // mask width and height per note kind
    static final int[] KW = {12, 12, 12, 12, 18, 12};
    /**
     * Kind 4 is as wide as a whole cell (18) and kind 5 as tall as one (20). The 12×14 kinds fill
     * only the top-left of their cell.
     */
    static final int[] KH = {14, 14, 14, 14, 14, 20};
    static final int CELL_W = 18;
    static final int CELL_H = 20;
    static final int FAMILY_W = 108;
    static final int FAMILY_H = 100;
    static final int AURA_W = 36;
    static final int AURA_H = 40;
    static final int AURAS_W = 1728;
    static final int AURAS_H = 400;
    static final int GREYED = 4;
    /**
     * First aura row used by Form; adding state(i), which runs 0–3, selects rows 6–9.
     */
    static final int COMET = 6;

    /** Note kinds, in order, for the small notes riding strings and rings. */
    static final int[] STAVE_KINDS = {5, 4, 0, 4, 1, 5, 2, 3};
    /**
     * Gold here is the amber palette shared with HeraldFx, used for strings, staves and rings.
     */
    static final float[] GOLD = HeraldFx.AMBER_CORE;
    static final float[] GOLD_MID = HeraldFx.AMBER_MID;

    static void init() {
        // Without this registration the gauge is never drawn, whatever state Form writes.
        HudRenderCallback.EVENT.register(RequiemFx::renderGauge);
    }

    /**
     * Packet layout, by opcode in d[0]: 0 mark target d[1]; 1 bind target d[1]; 2 pierce index
     * d[2]; 3 snap; 4 form update with left, dirge, harmony in d[1..3]; 5 shock at d[1..3] with
     * reach d[4]; 6 end the form; 7 fade the mark. Short arrays, a missing level and unknown
     * opcodes are dropped without error.
     */
    static void receive(int player, float[] d) {
        if (d.length < 1) return;
        var level = FxEffects.level();
        if (level == null) return;
        // The cast truncates the float opcode, so 4.0f selects case 4.
        switch ((int) d[0]) {
            case 0 -> {
                if (d.length < 2) return;
                FxClient.keyed(new Mark((int) d[1]), markKey(player));
                ClarionStance.lock((int) d[1]);
            }
            case 1 -> {
                if (d.length < 2) return;
                FxClient.keyed(new Binding(player, (int) d[1]), bindKey(player));
            }
            case 2 -> {
                if (d.length < 3) return;
                // Every effect carrying this player's binding key and type is advanced, not just
                // the first found.
                for (FxEffects.Effect e : FxClient.all())
                    if (e.key == bindKey(player) && e instanceof Binding b)
                        b.pierced((int) d[2]);
            }
            case 3 -> {
                for (FxEffects.Effect e : FxClient.all())
                    if (e.key == bindKey(player) && e instanceof Binding b)
                        b.snapped();
            }
            case 4 -> {
                if (d.length < 4) return;
                // An existing Form is reused so that its eased note positions and its age, which
                // sets gaugeStart, survive repeated updates. Only the first update for a player
                // creates one.
                Form f = null;
                for (FxEffects.Effect e : FxClient.all())
                    if (e.key == formKey(player) && e instanceof Form ff) f = ff;
                if (f == null) {
                    f = new Form(player);
                    FxClient.keyed(f, formKey(player));
                }
                f.update((int) d[1], (int) d[2], (int) d[3]);
            }
            case 5 -> {
                if (d.length < 5) return;
                // Shocks are not keyed, so several can overlap.
                FxClient.add(new Shock(
                    new class_243(d[1], d[2], d[3]), d[4]));
            }
            case 6 -> {
                for (FxEffects.Effect e : FxClient.all())
                    if (e.key == formKey(player) && e instanceof Form f) f.end();
            }
            case 7 -> {
                for (FxEffects.Effect e : FxClient.all())
                    if (e.key == markKey(player) && e instanceof Mark m) m.fade();
            }
            default -> { }
        }
    }

    /**
     * Each helper XORs the player id into a different constant high half, so for ids below 0x10000
     * the mark, bind and form keys of any players never coincide.
     */
    private static int markKey(int p) { return 0x524d_0000 ^ p; }
    private static int bindKey(int p) { return 0x5242_0000 ^ p; }
    private static int formKey(int p) { return 0x5246_0000 ^ p; }

    // ---- mask reading: opaque pixels of the second row of the family sheet ----

    private static boolean[][][] masks;

    /**
     * Masks are built on first use and cached. A pixel counts as solid when its alpha is above
     * zero in row 1 of the sheet, at y = CELL_H + y. If the resource can't be read, the warning is
     * logged once and all-false masks are cached, so notes then draw their caps with no side walls
     * and loading is not retried.
     */
    private static boolean[][][] masks() {
        if (masks != null) return masks;
        boolean[][][] m = new boolean[6][][];
        try (InputStream in = class_310.method_1551().method_1478()
                 .getResourceOrThrow(FAMILY).method_14482();
             class_1011 img = class_1011.method_4309(in)) {
            for (int k = 0; k < 6; k++) {
                m[k] = new boolean[KH[k]][KW[k]];
                for (int y = 0; y < KH[k]; y++)
                    for (int x = 0; x < KW[k]; x++)
                        m[k][y][x] =
                            (img.method_4315(k * CELL_W + x, CELL_H + y)
                                >>> 24 & 0xFF) > 0;
            }
        } catch (Exception e) {
            Melrovex.LOGGER.warn(
                "Couldn't read Clarion's note family: {}", e.toString());
            for (int k = 0; k < 6; k++) m[k] = new boolean[KH[k]][KW[k]];
        }
        return masks = m;
    }

    // ---- the extruded note ----

    private static class_243 right(FxDraw d, double sway) {
        // The camera's left vector is flattened to the horizontal plane. When the camera looks
        // straight up or down this is near zero, so the x axis is used instead.
        class_243 r = new class_243(d.camLeft.x(), 0, d.camLeft.z());
        if (r.method_1027() < 1.0e-6) r = new class_243(1, 0, 0);
        // The vector is negated to point right, normalised, and turned about the vertical by sway,
        // so a note can rock side to side while staying upright.
        return FxDraw.rotate(r.method_1029().method_1021(-1), HeraldFx.UP, sway);
    }

    /**
     * One extruded note facing the camera: a textured front and back
     * cap, plus side walls along every exposed edge of the mask.
     */
    static void note(FxDraw d, class_243 c, double px, double sway,
                     int kind, int tint, float alpha) {
        // Sub-millimetre sizes or near-invisible alpha draw nothing, which also skips touching the
        // masks.
        if (px <= 0.001 || alpha <= 0.01f) return;
        boolean[][] m = masks()[kind];
        int w = KW[kind], h = KH[kind];
        class_243 up = HeraldFx.UP;
        class_243 r = right(d, sway);
        // Perpendicular to both right and up, so front and back caps sit on either side of the
        // note's centre plane along the view direction.
        class_243 toCam = r.method_1036(up);
        // The extrusion is 2.2 pixels thick, split evenly in front of and behind the centre.
        double depth = px * 2.2;
        // The kind picks the sheet column and the tint picks the row, so the same mask serves
        // every colour variant.
        float u0 = kind * CELL_W, v0 = tint * CELL_H;
        var vc = d.pixel(FAMILY);
        float[] white = {1, 1, 1};

        class_243 front = toCam.method_1021(depth / 2), back = toCam.method_1021(-depth / 2);
        // Top-left corner of the mask: half its width to the left of the centre and half its
        // height above it.
        class_243 o = c
            .method_1019(r.method_1021(-w * px / 2))
            .method_1019(up.method_1021(h * px / 2));
        // the caps: the whole sprite cell on the front and back faces
        for (class_243 off : new class_243[]{front, back}) {
            class_243 tl = o.method_1019(off);
            class_243 tr = tl.method_1019(r.method_1021(w * px));
            class_243 bl = tl.method_1019(up.method_1021(-h * px));
            class_243 br = bl.method_1019(r.method_1021(w * px));
            // Vertex order tl, bl, br, tr matches the UV order below it, so the cell maps upright
            // onto the quad.
            d.quadUV(vc, new class_243[]{tl, bl, br, tr}, new float[][]{
                    {u0 / FAMILY_W, v0 / FAMILY_H},
                    {u0 / FAMILY_W, (v0 + h) / FAMILY_H},
                    {(u0 + w) / FAMILY_W, (v0 + h) / FAMILY_H},
                    {(u0 + w) / FAMILY_W, v0 / FAMILY_H}},
                white, alpha, false);
        }
        // the profile: each exposed face sampled at the centre of
        // its own pixel, so the wall takes that pixel's colour
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                // Empty pixels get no walls. Their transparent texels leave the caps see-through
                // there.
                if (!m[y][x]) continue;
                float cu = (u0 + x + 0.5f) / FAMILY_W;
                float cv = (v0 + y + 0.5f) / FAMILY_H;
                // All four corners sample one texel centre, so the whole wall is flat in that
                // pixel's colour.
                float[][] uv = {{cu, cv}, {cu, cv}, {cu, cv}, {cu, cv}};
                class_243 p00 = o.method_1019(r.method_1021(x * px)).method_1019(up.method_1021(-y * px));
                class_243 p10 = p00.method_1019(r.method_1021(px));
                class_243 p01 = p00.method_1019(up.method_1021(-px));
                class_243 p11 = p10.method_1019(up.method_1021(-px));
                // top, bottom, left, right walls where the neighbour is empty
                if (y == 0 || !m[y - 1][x])
                    d.quadUV(vc, new class_243[]{p00.method_1019(front), p00.method_1019(back),
                        p10.method_1019(back), p10.method_1019(front)}, uv, white, alpha, false);
                // A wall is drawn only at the mask edge or beside an empty neighbour. A solid row
                // 12 pixels wide therefore gets just two side walls, at x = 0 and x = 11, and no
                // inner faces.
                if (y == h - 1 || !m[y + 1][x])
                    d.quadUV(vc, new class_243[]{p01.method_1019(front), p01.method_1019(back),
                        p11.method_1019(back), p11.method_1019(front)}, uv, white, alpha, false);
                if (x == 0 || !m[y][x - 1])
                    d.quadUV(vc, new class_243[]{p00.method_1019(front), p00.method_1019(back),
                        p01.method_1019(back), p01.method_1019(front)}, uv, white, alpha, false);
                if (x == w - 1 || !m[y][x + 1])
                    d.quadUV(vc, new class_243[]{p10.method_1019(front), p10.method_1019(back),
                        p11.method_1019(back), p11.method_1019(front)}, uv, white, alpha, false);
            }
    }

    /** An animated aura frame, billboarded just behind the note. */
    static void aura(FxDraw d, class_243 c, double px, int kind, int row,
                     int frame, float alpha) {
        // Auras ignore pixel size limits and only skip near-invisible alpha.
        if (alpha <= 0.01f) return;
        class_243 up = HeraldFx.UP;
        class_243 r = right(d, 0);
        class_243 toCam = r.method_1036(up);
        // centred on the note, which the mask puts off-centre
        class_243 o = c
            .method_1019(toCam.method_1021(-px * 2.0))
            .method_1019(r.method_1021(-(9.0 + KW[kind] / 2.0) * px))
            .method_1019(up.method_1021((14.0 + KH[kind] / 2.0) * px));
        class_243 tl = o;
        class_243 tr = o.method_1019(r.method_1021(AURA_W * px));
        class_243 bl = o.method_1019(up.method_1021(-AURA_H * px));
        class_243 br = bl.method_1019(r.method_1021(AURA_W * px));
        // Column = kind × 8 + frame, with floorMod keeping negative frames in 0–7. For example,
        // kind 2 at frame 11 gives column 19, which is u0 = 684.
        float u0 = (kind * 8 + Math.floorMod(frame, 8)) * AURA_W;
        float v0 = row * AURA_H;
        d.quadUV(d.pixel(AURAS), new class_243[]{tl, bl, br, tr}, new float[][]{
                {u0 / AURAS_W, v0 / AURAS_H},
                {u0 / AURAS_W, (v0 + AURA_H) / AURAS_H},
                {(u0 + AURA_W) / AURAS_W, (v0 + AURA_H) / AURAS_H},
                {(u0 + AURA_W) / AURAS_W, v0 / AURAS_H}},
            new float[]{1, 1, 1}, alpha, false);
    }

    // ---- the string path: an arc from the portal, then a spiral round the target ----

    private static class_243 stringAt(class_243 mouth, class_243 base, double angle,
                                 double radius, double height, double s) {
        // The first 35% of s is a Bézier arc from the portal mouth to a point on a circle round
        // the target at half height. The remaining 65% winds 1.25 turns round the target while
        // rising from 0.15h to 0.85h.
        double reach = 0.35;
        class_243 onIt = base.method_1031(
            Math.cos(angle) * radius, height * 0.5, Math.sin(angle) * radius);
        if (s < reach) {
            double k = s / reach;
            // The control point is the midpoint raised 0.35, which bows the arc upward.
            class_243 mid = mouth.method_35590(onIt, 0.5).method_1031(0, 0.35, 0);
            return HeraldFx.bezier(mouth, mid, onIt, k);
        }
        double k = (s - reach) / (1 - reach);
        double a = angle + k * Math.PI * 2 * 1.25;
        return base.method_1031(Math.cos(a) * radius,
            height * (0.5 + (k - 0.5) * 0.7), Math.sin(a) * radius);
    }

    // ---- Mark ----

    @Environment(EnvType.CLIENT)
    static final class Mark extends FxEffects.Effect {
        /**
         * A rose ring and a bobbing note over the marked entity. The mark fades when asked, when
         * the entity is gone or dead, or at the end of its life.
         */
        final int target;
        /**
         * Age when fading began, or -1 while fully shown.
         */
        int fading = -1;
        /**
         * A life of 2400 ticks caps a mark that is never faded.
         */
        Mark(int target) { super(2400); this.target = target; }

        /**
         * Only the first call counts, so repeated fade packets or a dead target seen on every tick
         * don't restart the fade.
         */
        void fade() { if (fading < 0) fading = age; }

        @Override
        boolean tick() {
            var t = FxEffects.level() != null
                ? FxEffects.level().method_8469(target) : null;
            if (t == null || !t.method_5805()) fade();
            // The mark stays alive while under its life and, once fading, for 8 more ticks to
            // match the 8-tick fade in render.
            return ++age < life && (fading < 0 || age - fading < 8);
        }

        @Override
        void render(FxDraw d) {
            var t = FxEffects.level() != null
                ? FxEffects.level().method_8469(target) : null;
            if (t == null) return;
            float time = age + d.partial;
            // Fades in over 6 ticks and out over 8: at time 3 alpha is 0.5, and 4 ticks into a
            // fade it is also 0.5.
            float a = class_3532.method_15363(time / 6f, 0, 1)
                * (fading < 0 ? 1 : class_3532.method_15363(1 - (time - fading) / 8f, 0, 1));
            // The box is shifted by the gap between the interpolated and current positions, so the
            // ring follows the entity smoothly between ticks.
            class_238 box = t.method_5829()
                .method_997(t.method_30950(d.partial).method_1020(t.method_19538()));
            // Centred 0.55 above the top of the box, bobbing ±0.06.
            class_243 c = new class_243((box.field_1323 + box.field_1320) / 2,
                box.field_1325 + 0.55 + Math.sin(time * 0.15) * 0.06,
                (box.field_1321 + box.field_1324) / 2);
            d.glowBall(c, 0.45, 0.35f * a, HeraldFx.ROSE_MID);
            class_243[] ring = HeraldFx.circle(d, c, 0.42, null, time * 0.08, 18);
            // Only the first 11 of the 18 points from HeraldFx.circle make up the band, and the
            // ring's start angle turns with time × 0.08.
            HeraldFx.celBand(d, Arrays.copyOfRange(ring, 0, 11),
                0.06f, new float[][]{
                    HeraldFx.ROSE_RIM, HeraldFx.ROSE_MID, HeraldFx.ROSE_CORE},
                a, null);
            // Kind 0 in tint row 2, 0.032 per pixel, rocking up to 0.4 either way.
            note(d, c, 0.032, Math.sin(time * 0.12) * 0.4, 0, 2, a);
        }
    }

    // ---- Binding ----

    @Environment(EnvType.CLIENT)
    static final class Binding extends FxEffects.Effect {
        /**
         * Binding follows a song timeline from ClarionRequiem: portals open, strings grow and
         * cinch, six notes gather and pierce, then the strings snap. Times from ClarionRequiem are
         * song ticks, and the effect's age counts from AT.
         */
        final int player, target;
        static final int AT = ClarionRequiem.BIND;
        /**
         * Effect age at which each of the six notes pierced, or -1 while waiting.
         */
        final int[] piercedAt = new int[6];
        int snapAt = -1;
        { Arrays.fill(piercedAt, -1); }
        /**
         * Portal and string count, chosen from the target's width once it is seen.
         */
        int n;
        /**
         * Far enough in the past that pluck starts at zero.
         */
        double lastPluck = -99;
        /**
         * Last known feet position and size of the target. They keep the effect in place if the
         * target later goes missing.
         */
        class_243 base = class_243.field_1353;
        double w = 0.6, h = 1.8;
        /**
         * Set once the target has been found. Nothing renders before that, since base would still
         * be the default point.
         */
        boolean seen;

        Binding(int player, int target) {
            // Lives from the bind until the snap, plus 30 ticks for the snap's aftermath.
            super(ClarionRequiem.SNAP - AT + 30);
            this.player = player;
            this.target = target;
        }

        double songT(float partial) { return AT + age + partial; }

        void pierced(int i) {
            // Only the first pierce of each note is kept, and indices outside 0–5 are ignored. The
            // pluck timer resets on every call, so duplicates still make the strings quiver.
            if (i >= 0 && i < 6 && piercedAt[i] < 0) piercedAt[i] = age;
            lastPluck = age;
        }

        void snapped() { if (snapAt < 0) snapAt = age; }

        @Override
        boolean tick() {
            var t = FxEffects.level() != null
                ? FxEffects.level().method_8469(target) : null;
            if (t != null) {
                base = t.method_19538();
                w = t.method_17681();
                h = t.method_17682();
                seen = true;
                // Width under 0.7 gives 3 portals, under 1.4 gives 4, otherwise 6.
                n = w < 0.7 ? 3 : (w < 1.4 ? 4 : 6);
            }
            // Local fallback for late packets: each pierce triggers one tick after its scheduled
            // song time if the target is present, and the snap one tick after SNAP. Both setters
            // are idempotent, so whichever comes first wins.
            double st = AT + age;
            for (int i = 0; i < 6; i++) {
                if (piercedAt[i] < 0 && st >= ClarionRequiem.PIERCE[i] + 1
                        && t != null)
                    pierced(i);
            }
            if (snapAt < 0 && st >= ClarionRequiem.SNAP + 1) snapped();
            // glass shards burst from the target on each pierce
            for (int i = 0; i < 6; i++)
                if (piercedAt[i] == age && t != null) {
                    // A pierce recorded by a packet between ticks leaves piercedAt equal to the
                    // current age, so it also bursts exactly once here. Seven shards fly from the
                    // box centre.
                    class_243 c = t.method_5829().method_1005();
                    for (int k = 0; k < 7; k++)
                        FxEffects.particle(ModParticles.CHOIR_GLASS, c,
                            (HeraldFx.RANDOM.method_43058() - .5) * 0.5,
                            HeraldFx.RANDOM.method_43058() * 0.3,
                            (HeraldFx.RANDOM.method_43058() - .5) * 0.5);
                }
            // and a ring of them on the snap
            if (snapAt == age && seen) {
                // Twenty-four shards at random angles just outside the body's radius, at random
                // heights, flung outward.
                for (int k = 0; k < 24; k++) {
                    double a = HeraldFx.RANDOM.method_43058() * Math.PI * 2;
                    class_243 p = base.method_1031(Math.cos(a) * (w / 2 + 0.15),
                        HeraldFx.RANDOM.method_43058() * h,
                        Math.sin(a) * (w / 2 + 0.15));
                    FxEffects.particle(ModParticles.CHOIR_GLASS, p,
                        Math.cos(a) * 0.25, 0.1, Math.sin(a) * 0.25);
                }
            }
            // Age counts up here, after the checks, so a pierce set during this tick is matched at
            // the same age.
            return ++age < life;
        }

        /**
         * Portals sit at even angles offset by 20°, at radius w/2 + 0.8 + 0.35w. Their heights
         * step by 0.618 modulo 1: k = 0 gives 0.22h, k = 1 about 0.566h and k = 2 about 0.352h.
         */
        class_243 portal(int k) {
            double a = Math.toRadians(k * 360.0 / n + 20);
            double r = w / 2 + 0.8 + w * 0.35;
            // golden-ratio stride scatters the portal heights
            double y = h * (0.22 + 0.56 * ((k * 0.618) % 1.0));
            return base.method_1031(Math.cos(a) * r, y, Math.sin(a) * r);
        }

        @Override
        void render(FxDraw d) {
            if (!seen) return;
            var t = FxEffects.level() != null
                ? FxEffects.level().method_8469(target) : null;
            // The interpolated position is used while the target is loaded, otherwise the last
            // known one.
            if (t != null) { base = t.method_30950(d.partial);
                w = t.method_17681(); h = t.method_17682(); }
            double st = songT(d.partial);
            double since = age + d.partial;
            // Ticks since the snap, or -1 before it.
            double snap = snapAt < 0 ? -1 : since - snapAt;
            // Strings stay at full strength for 4 ticks after the snap, then fade over 14: at snap
            // 11 end is 0.5.
            float end = snap < 0 ? 1
                : (float) class_3532.method_15350(1 - (snap - 4) / 14, 0, 1);
            // Quiver strength drops from 1 to 0 over the 8 ticks after the last pluck.
            double pluck = Math.max(0, 1 - (since - lastPluck) / 8);
            double portalH = 0.55 + h * 0.12;

            for (int k = 0; k < n; k++) {
                // Each portal starts 2.5 ticks after the previous one and opens over 5 ticks, so
                // portal 2 begins at tick 5 and is fully open at 10.
                double open = (since - 2.5 * k) / 5;
                if (open <= 0) continue;
                double shut = snap < 0 ? 0
                    : class_3532.method_15350((snap - 2 * k) / 4, 0, 1);
                double width = portalH * 0.42
                    * FxEffects.easeOut((float) Math.min(1, open))
                    * (1 - shut);
                // Brightest at the start of opening and at the start of closing.
                float flare = (float) Math.max(
                    open < 1 ? 1 - open : 0,
                    shut > 0 && shut < 1 ? 1 - shut : 0);
                class_243 p = portal(k);
                portal(d, p, portalH, width, flare, 1);
                // A white flash sits over each portal while it closes.
                if (shut > 0 && shut < 1)
                    d.glowBall(p, 0.6, 0.8f * (float) (1 - shut),
                        HeraldFx.WHITE_HOT);
            }

            // strings: grow out of each portal, wind round the target
            // and cinch tighter; they quiver when plucked and flash
            // white on the snap
            double lash = since - 3;
            // Strings begin 3 ticks in and grow over 9 ticks each, staggered like the portals. The
            // cinch stays 0 until tick 14 and reaches 1 at CINCH − BIND.
            double cinch = class_3532.method_15350(
                (since - 14) / (ClarionRequiem.CINCH - ClarionRequiem.BIND - 14),
                0, 1);
            // Smoothstep: 0.5 stays 0.5 and 0.25 becomes 0.156, easing both ends.
            cinch = cinch * cinch * (3 - 2 * cinch);
            // The string radius tightens from w/2 + 0.45 at cinch 0 to w/2 + 0.09 at cinch 1.
            double radius = w / 2 + class_3532.method_16436(cinch, 0.45, 0.09);
            // Strings flash white for the first 4 ticks after the snap and are not drawn after
            // that.
            boolean white = snap >= 0 && snap < 4;
            if (end > 0.01f && snap < 4) {
                for (int k = 0; k < n; k++) {
                    double grow = FxEffects.easeOut(
                        (float) class_3532.method_15350((lash - 2.5 * k) / 9, 0, 1));
                    if (grow <= 0) continue;
                    class_243 mouth = portal(k);
                    // The spiral starts on the side of the target opposite its portal.
                    double angle = Math.toRadians(k * 360.0 / n + 20) + Math.PI;
                    int segs = 28;
                    // Five parallel strands 0.055 apart form a stave, each nudged in height, angle
                    // and radius.
                    for (int line = 0; line < 5; line++) {
                        double off = (line - 2) * 0.055;
                        class_243[] path = new class_243[segs + 1];
                        for (int j = 0; j <= segs; j++) {
                            // Scaling s by grow makes each strand extend along its path as it
                            // grows.
                            double s = grow * j / segs;
                            class_243 p = stringAt(mouth, base, angle + off * 0.6,
                                radius + off * 0.4, h, s).method_1031(0, off, 0);
                            // The quiver is up to 0.06 after a pluck, with 0.05 more during the
                            // white flash.
                            double v = (pluck * 0.06 + (white ? 0.05 : 0))
                                * Math.sin(j * 1.7 + since * 2.3 + line);
                            path[j] = p.method_1031(0, v, 0);
                        }
                        float[] col = white ? HeraldFx.WHITE_HOT
                            : (line % 2 == 0 ? GOLD : GOLD_MID);
                        for (int j = 0; j < segs; j++)
                            d.line(path[j], path[j + 1], 0.035f,
                                (white ? 1f : 0.75f) * end, col);
                        // A white-hot tip marks the string end while it is still growing.
                        if (grow < 1)
                            d.glowBall(path[segs], 0.22, 0.9f,
                                HeraldFx.WHITE_HOT);
                    }
                    // notes riding the cinched string
                    if (cinch > 0.5 && snap < 0) {
                        // Three notes ride each string once the cinch is past halfway and until
                        // the snap. Their path positions wrap slowly within 0.42–0.97.
                        for (int q = 0; q < 3; q++) {
                            double s = 0.42 + ((q * 0.19 + since * 0.004
                                + k * 0.07) % 0.55);
                            class_243 p = stringAt(mouth, base, angle, radius, h, s)
                                .method_1031(0, 0.02, 0);
                            note(d, p, 0.016, 0, STAVE_KINDS[(q + k)
                                % STAVE_KINDS.length], (q + k) % 4, 0.95f);
                        }
                    }
                }
            }

            // the cinch: a flash and a gold ring expanding round the body
            double c = since - (ClarionRequiem.CINCH - ClarionRequiem.BIND);
            // Ticks since the cinch moment. It flashes for 4 ticks and a gold ring spreads for 10.
            if (c >= 0 && c < 10) {
                class_243 mid = base.method_1031(0, h / 2, 0);
                if (c < 4)
                    d.glowBall(mid, w + 0.8, 0.7f * (float) (1 - c / 4),
                        HeraldFx.WHITE_HOT);
                HeraldFx.flatRing(d, mid, w / 2 + 0.2 + c * 0.25, 0.12,
                    GOLD_MID, (float) (1 - c / 10));
            }

            // snap: string fragments fly outward and fall
            if (snap >= 4 && snap < 18) {
                // From snap tick 4 to 18, six fragments per string at s = 0.4–0.9 on the fully
                // cinched path fly outward at 0.12 per tick and fall by 0.004·t².
                for (int k = 0; k < n; k++)
                    for (int q = 0; q < 6; q++) {
                        double s = 0.4 + q * 0.1;
                        double a = Math.toRadians(k * 360.0 / n + 20)
                            + Math.PI;
                        class_243 p = stringAt(portal(k), base, a, w / 2 + 0.09,
                            h, s);
                        // Horizontal direction from the body axis to the fragment, found by
                        // removing the height difference.
                        class_243 out = p.method_1020(base.method_1031(
                            0, p.field_1351 - base.field_1351, 0)).method_1029();
                        class_243 q0 = p.method_1019(out.method_1021((snap - 4) * 0.12))
                            .method_1031(0, -(snap - 4) * (snap - 4) * 0.004, 0);
                        d.line(q0, q0.method_1019(out.method_1036(HeraldFx.UP).method_1021(0.18)),
                            0.04f, (float) (1 - (snap - 4) / 14),
                            FxDraw.mix(HeraldFx.WHITE_HOT, GOLD,
                                (float) ((snap - 4) / 14)));
                    }
            }

            // the six notes: gather beside the target, then pierce through it
            class_243 mid = base.method_1031(0, h * 0.5, 0);
            // The caster's direction sets where the six notes gather: atan2 of dz and dx gives the
            // angle toward it.
            var caster = FxEffects.level().method_8469(player);
            double toward = caster != null
                ? Math.atan2(caster.method_23321() - base.field_1350,
                    caster.method_23317() - base.field_1352)
                : 0;
            for (int i = 0; i < 6; i++) {
                // Ticks since this note's gather time. Notes not yet gathered are skipped.
                double g = st - ClarionRequiem.GATHER[i];
                if (g < 0) continue;
                // The notes spread from 75° to 285° off the caster direction in 42° steps, leaving
                // the 150° wedge facing the caster clear.
                double a = toward + Math.toRadians(75 + i * 42);
                double r = w / 2 + 1.5;
                double y = h * 0.5 + 0.25 + 0.45 * Math.sin(i * 1.7);
                class_243 home = base.method_1031(Math.cos(a) * r, y, Math.sin(a) * r)
                    .method_1031(0, Math.sin((since + i * 7) * 0.12) * 0.05, 0);
                // Notes grow to full size over 4 ticks, and are 1.4 times larger round targets
                // taller than 2.5.
                double px = 0.065 * FxEffects.easeOut(
                    (float) Math.min(1, g / 4)) * (h > 2.5 ? 1.4 : 1);
                class_243 at = home;
                float alpha = 1;
                double p = piercedAt[i] < 0 ? -1 : since - piercedAt[i];
                // From 2 ticks before the scheduled pierce until it is recorded, the note draws
                // back up to 0.40 away from the body.
                double toStrike = st - (ClarionRequiem.PIERCE[i] - 2);
                if (p < 0 && toStrike > 0) {
                    // wind-up: the note draws back before it strikes
                    class_243 away = home.method_1020(mid).method_1029();
                    at = home.method_1019(away.method_1021(0.40 * Math.min(1, toStrike / 2)));
                }
                if (p >= 0) {
                    // The far point lies 1.2 beyond the body centre on the line from home through
                    // mid.
                    class_243 through = mid.method_1019(mid.method_1020(home).method_1029()
                        .method_1021(1.2));
                    // accelerates through the target and out the far side
                    double k = Math.min(1, p / 3);
                    // Squared progress accelerates the note, which arrives at the far point at p =
                    // 3. Alpha fades between p = 2 and p = 5.
                    at = home.method_35590(through, k * k);
                    alpha = (float) class_3532.method_15350(1 - (p - 2) / 3, 0, 1);
                    if (p < 4)
                        d.glowBall(mid, 0.9, 0.8f * (float) (1 - p / 4),
                            HeraldFx.ROSE_CORE);
                    if (p < 3) {
                        // The trail lags 0.3 behind in squared progress, giving a streak behind
                        // the moving note.
                        var trail = home.method_35590(through,
                            Math.max(0, k * k - 0.3));
                        d.line(trail, at, 0.18f, 0.6f * alpha,
                            HeraldFx.ROSE_MID);
                    }
                }
                if (alpha <= 0.01f) continue;
                // a flash where the note first appears
                if (g < 4)
                    d.glowBall(home, 0.7, 0.8f * (float) (1 - g / 4),
                        HeraldFx.WHITE_HOT);
                // Note i uses aura row i, and its frame advances every two ticks.
                aura(d, at, px, i, i, (int) ((since * 0.5 + i) % 8), alpha);
                note(d, at, px, Math.sin((since + i * 5) * 0.1) * 0.35,
                    i, i % 4, alpha);
            }
        }

        /**
         * Draws three nested almond shapes standing vertically, widest across the camera's
         * horizontal left axis. The layers are nudged 0.008 toward the camera each, so inner
         * layers draw in front of outer ones.
         */
        static void portal(FxDraw d, class_243 mid, double height,
                           double width, float flare, float alpha) {
            if (width <= 0.01) return;
            class_243 side = new class_243(d.camLeft.x(), 0, d.camLeft.z());
            class_243 toCam = d.cam.method_1020(mid).method_18805(1, 0, 1);
            side = side.method_1027() < 1.0e-6 ? new class_243(1, 0, 0)
                : side.method_1029();
            // When the camera is directly above or below the portal, no horizontal direction
            // exists and the layers are not offset.
            toCam = toCam.method_1027() < 1.0e-6 ? class_243.field_1353 : toCam.method_1029();
            d.glowBall(mid, width * 1.4 + 0.15, (0.3f + 0.4f * flare) * alpha,
                HeraldFx.AMBER_MID);
            float[][] cols = {HeraldFx.AMBER_RIM, HeraldFx.AMBER_MID,
                FxDraw.mix(HeraldFx.AMBER_CORE, HeraldFx.WHITE_HOT,
                    Math.max(0.3f, flare))};
            // three nested almond shapes, rim outermost, each a little
            // narrower and shorter than the one behind it
            double[] across = {1.0, 0.6, 0.24}, along = {1.0, 0.93, 0.84};
            // flat colour: every vertex samples the same texel
            float[][] uv = {{.5f, .5f}, {.5f, .5f}, {.5f, .5f}, {.5f, .5f}};
            // All three layers use the plain-pixel texture and take their colour only from cols.
            var vc = d.pixel(FxDraw.PIXEL);
            int segs = 12;
            for (int b = 0; b < 3; b++) {
                class_243 c = mid.method_1019(toCam.method_1021(0.008 * b));
                double halfH = height / 2 * along[b];
                double halfW = width / 2 * across[b];
                for (int i = 0; i < segs; i++) {
                    double s0 = (double) i / segs, s1 = (double) (i + 1) / segs;
                    // Half-width follows sin^0.7, which is zero at both tips and fuller than a
                    // plain sine. At s = 1/12 it gives about 0.39 of the full width, against 0.26
                    // for a plain sine.
                    double w0 = halfW * Math.pow(Math.sin(Math.PI * s0), 0.7);
                    double w1 = halfW * Math.pow(Math.sin(Math.PI * s1), 0.7);
                    class_243 c0 = c.method_1031(0, -halfH + 2 * halfH * s0, 0);
                    class_243 c1 = c.method_1031(0, -halfH + 2 * halfH * s1, 0);
                    d.quadUV(vc, new class_243[]{
                        c0.method_1019(side.method_1021(w0)), c1.method_1019(side.method_1021(w1)),
                        c1.method_1020(side.method_1021(w1)), c0.method_1020(side.method_1021(w0))},
                        uv, cols[b], alpha, false);
                }
            }
        }
    }

    // ---- the gauge (drawn on the HUD) ----

    private static int gaugeDirge = -2;
    /**
     * Gauge state written by Form.update for the local player only and read by renderGauge. It is
     * drawn only while gaugePlayer is the local player and gaugeEnd is in the future.
     */
    private static int gaugeHarmony;
    private static int gaugePlayer;
    // start and end of the section, in world game time
    private static long gaugeStart, gaugeEnd;

    /** Three notes dance round the player; after the opening they move
        to their subjects — the dirge target, the player, the harmony
        target — and when the form ends they rise and fade. */
    @Environment(EnvType.CLIENT)
    static final class Form extends FxEffects.Effect {
        final int player;
        /**
         * Ticks left in the form section, as last sent.
         */
        int left;
        /**
         * A dirge of -1 means no dirge target. A harmony equal to the player means the harmony
         * note stays with the player.
         */
        int dirge = -1, harmony;
        int endedAt = -1;
        // each note eases toward its goal rather than snapping to it
        final class_243[] prev = new class_243[3], cur = new class_243[3];
        /**
         * Kind and tint for notes 0, 1 and 2: dirge, player and harmony.
         */
        static final int[] KINDS = {3, 0, 4};
        static final int[] TINTS = {2, 1, 3};
        /**
         * Lifetime is effectively unbounded here, and tick applies its own 2400-tick limit and end
         * timing.
         */
        Form(int player) { super(Integer.MAX_VALUE / 2); this.player = player; }

        /**
         * The fields are always stored so render and state() stay current for any player's form.
         * The gauge is only touched for the local player.
         */
        void update(int left, int dirge, int harmony) {
            this.left = left;
            this.dirge = dirge;
            this.harmony = harmony;
            // the gauge only tracks the local player's own form
            if (FxEffects.level() == null
                    || class_310.method_1551().field_1724 == null
                    || player != class_310.method_1551().field_1724.method_5628())
                return;
            gaugePlayer = player;
            gaugeDirge = dirge;
            gaugeHarmony = harmony;
            // The start is back-dated by age so the gauge's 20-tick opening lines up with the
            // effect's own. It is set on the first update and again for a new form at age 0.
            if (gaugeStart <= 0 || age == 0)
                gaugeStart = FxEffects.level().method_8510() - age;
            // The gauge ends left ticks from the current world time.
            gaugeEnd = FxEffects.level().method_8510() + left;
        }

        void end() {
            if (endedAt < 0) endedAt = age;
            // Zeroing gaugeEnd hides the gauge at once, since renderGauge needs gaugeEnd to be
            // ahead of world time.
            if (player == gaugePlayer) gaugeEnd = 0;
        }

        /**
         * Target point for note i. All three dance during the first 20 ticks. After that, note 0
         * goes to the dirge target if it is loaded, note 1 stays with the player, and note 2 goes
         * to the harmony target unless that target is the player or is not loaded.
         */
        private class_243 goal(class_1657 p,
                          int i, double t, boolean near) {
            // near selects the first-person layout, with notes kept in view around the camera
            // rather than tight round the body.
            class_243 feet = p.method_19538();
            // three notes spaced a third of a turn apart
            double dance = t * 0.12 + i * Math.PI * 2 / 3;
            // near: a wider, lower circle; far: tighter and higher
            class_243 dancing = near
                ? feet.method_1031(Math.cos(dance) * 1.9,
                    0.75 + 0.15 * Math.sin(t * 0.2 + i * 2),
                    Math.sin(dance) * 1.9)
                : feet.method_1031(Math.cos(dance) * 0.95,
                    1.35 + 0.25 * Math.sin(t * 0.2 + i * 2),
                    Math.sin(dance) * 0.95);
            // Matches state(), which also reports dancing before age 20.
            if (age < 20) return dancing;
            class_1297 e = null;
            if (i == 0 && dirge >= 0) e = FxEffects.level().method_8469(dirge);
            if (i == 2 && harmony != player)
                e = FxEffects.level().method_8469(harmony);
            // Without a loaded dirge target, note 0 keeps dancing.
            if (i == 0 && e == null) return dancing;
            if (i == 1 || (i == 2 && e == null)) {
                // kept by the player
                if (near) {
                    // in front, to either side of the view
                    double side = i == 1 ? 38 : -38;
                    // In first person, notes 1 and 2 float 1.5 ahead, 38° to either side of the
                    // player's yaw.
                    return feet.method_1019(HeraldFx.dir(p.method_36454() + side)
                        .method_1021(1.5)).method_1031(0,
                        0.85 + 0.06 * Math.sin(t * 0.15 + i), 0);
                }
                // far: circling close round the player
                double a = t * 0.18 + (i == 1 ? 0 : Math.PI);
                // Third person: radius 0.55, with note 1 at height 1.25 and note 2 at 1.55, half a
                // turn apart.
                return feet.method_1031(Math.cos(a) * 0.55, 1.15 + (i == 1 ? 0.1 : 0.4),
                    Math.sin(a) * 0.55);
            }
            // Subject notes circle at radius 0.5, 0.35 above the top of the subject's box.
            class_238 box = e.method_5829();
            // circling above the subject
            double a = t * 0.15;
            return new class_243(
                (box.field_1323 + box.field_1320) / 2 + Math.cos(a) * 0.5,
                box.field_1325 + 0.35,
                (box.field_1321 + box.field_1324) / 2 + Math.sin(a) * 0.5);
        }

        @Override
        boolean tick() {
            var level = FxEffects.level();
            if (level == null
                    || !(level.method_8469(player) instanceof class_1657 p)) {
                // A missing player or level lets the form expire once age reaches 40.
                return ++age < 40; // player not found: expire shortly
            }
            boolean near = GauntletOnArm.ownFirstPerson(p);
            for (int i = 0; i < 3; i++) {
                class_243 g = goal(p, i, age, near);
                // On the first tick each note starts at chest height, 1.4 above the feet.
                prev[i] = cur[i] == null ? p.method_19538().method_1031(0, 1.4, 0)
                    : cur[i];
                // Each tick closes 28% of the remaining gap: a goal 10 away is 7.2 away after one
                // tick.
                cur[i] = prev[i].method_35590(g, 0.28);
            }
            age++;
            // Lives 2400 ticks unless ended, then 12 more ticks for the rise-and-fade.
            return endedAt < 0 ? age < 2400
                : age - endedAt < 12;
        }

        @Override
        void render(FxDraw d) {
            var level = FxEffects.level();
            if (level == null
                    || !(level.method_8469(player) instanceof class_1657 p))
                return;
            double t = age + d.partial;
            // Fades in over 10 ticks and out over the 12 ticks after end.
            float a = (float) class_3532.method_15350(t / 10, 0, 1)
                * (endedAt < 0 ? 1
                    : (float) class_3532.method_15350(1 - (t - endedAt) / 12, 0, 1));
            if (a <= 0.01f) return;
            class_243 feet = p.method_30950(d.partial);
            boolean near = GauntletOnArm.ownFirstPerson(p);
            // a gold stave spiralling down round the player
            double top = near ? 1.0 : p.method_17682() + 0.15;
            // The stave spirals 1.6 turns from top to feet. In first person it is lower and wider
            // so it stays in view.
            double r = near ? 0.9 : 0.62;
            int segs = 40;
            for (int line = 0; line < 5; line++) {
                class_243[] path = new class_243[segs + 1];
                for (int j = 0; j <= segs; j++) {
                    double s = (double) j / segs;
                    double ang = t * 0.09 - s * Math.PI * 2 * 1.6;
                    double rr = r + 0.12 * Math.sin(s * Math.PI)
                        + (line - 2) * 0.035;
                    path[j] = feet.method_1031(Math.cos(ang) * rr,
                        top - s * top + (line - 2) * 0.03,
                        Math.sin(ang) * rr);
                }
                for (int j = 0; j < segs; j++) {
                    // Each strand fades toward both ends along a sine, brightest mid-spiral.
                    float fade = (float) Math.sin(Math.PI * (j + 0.5) / segs);
                    d.line(path[j], path[j + 1], 0.03f, 0.65f * a * fade,
                        line % 2 == 0 ? GOLD : GOLD_MID);
                }
            }
            for (int q = 0; q < 5; q++) {
                // Five notes sit 0.2 apart along the spiral and slide down it, wrapping from
                // bottom to top, with alpha at zero at the ends.
                double s = ((q * 0.2 + t * 0.006) % 1);
                double ang = t * 0.09 - s * Math.PI * 2 * 1.6;
                class_243 at = feet.method_1031(Math.cos(ang) * (r + 0.12 * Math.sin(s * Math.PI)),
                    top - s * top + 0.03,
                    Math.sin(ang) * (r + 0.12 * Math.sin(s * Math.PI)));
                note(d, at, 0.018, 0, STAVE_KINDS[q % STAVE_KINDS.length],
                    q % 4, a * (float) Math.sin(Math.PI * s));
            }
            for (int i = 0; i < 3; i++) {
                if (cur[i] == null) continue;
                // In first person, notes in state 0 or 2 are hidden, since they would sit around
                // the camera.
                if (near && onPlayer(i)) continue;
                class_243 at = prev[i].method_35590(cur[i], d.partial);
                if (endedAt >= 0)
                    at = at.method_1031(0, (t - endedAt) * 0.08, 0); // rising away
                // Each state has its own aura row, from COMET to COMET + 3.
                int row = COMET + state(i);
                double px = near ? 0.026 : 0.034;
                aura(d, at, px, KINDS[i], row,
                    (int) ((t * 0.5 + i * 3) % 8), a);
                note(d, at, px, Math.sin((t + i * 9) * 0.1) * 0.4,
                    KINDS[i], TINTS[i], a);
            }
        }

        /** Whether the note's state keeps it with the player. */
        boolean onPlayer(int i) {
            int s = state(i);
            return s == 0 || s == 2;
        }

        /**
         * renderGauge computes the same mapping from the static fields, so the HUD cells match the
         * notes in the world.
         */
        int state(int i) {
            // 0 dancing, 1 on the dirge target, 2 with the player,
            // 3 on the harmony target
            if (age < 20) return 0;
            return switch (i) {
                case 0 -> dirge >= 0 ? 1 : 0;
                case 1 -> 2;
                default -> harmony == player ? 2 : 3;
            };
        }
    }

    /**
     * A one-off burst of 14 ticks: a rose flash, five trailing rings and six notes flung outward.
     */
    @Environment(EnvType.CLIENT)
    static final class Shock extends FxEffects.Effect {
        final class_243 at;
        final double reach;
        Shock(class_243 at, double reach) { super(14); this.at = at; this.reach = reach; }

        @Override
        void render(FxDraw d) {
            // k runs from 0 to 1 over the effect's life and drives expansion and fade.
            float t = age + d.partial, k = t / life;
            if (t < 4) d.glowBall(at, 1.0, 0.7f * (1 - t / 4), HeraldFx.ROSE_CORE);
            // shockwave: alternating rose and gold rings on the floor
            class_243 ground = at.method_1031(0, -0.5, 0);
            for (int line = 0; line < 5; line++) {
                // Rings trail 0.12 apart behind a front that eases from 0.3 out to reach. Rings
                // whose radius is still non-positive are skipped: at k = 0, ring 4 would be 0.3 −
                // 0.48.
                double r = 0.3 + (reach - 0.3) * FxEffects.easeOut(k) - line * 0.12;
                if (r <= 0) continue;
                HeraldFx.flatRing(d, ground.method_1031(0, 0.01 * line, 0), r, 0.04,
                    line % 2 == 0 ? HeraldFx.ROSE_MID : GOLD, 1 - k);
            }
            for (int q = 0; q < 6; q++) {
                // Six notes 60° apart, offset 0.4 rad, fly out to 0.8 × reach and rise 0.5 while
                // fading.
                double a = q * Math.PI / 3 + 0.4;
                note(d, at.method_1031(Math.cos(a) * reach * 0.8 * k,
                    0.2 + k * 0.5, Math.sin(a) * reach * 0.8 * k),
                    0.022, 0, STAVE_KINDS[q], q % 4, 1 - k);
            }
        }
    }

    /**
     * Draws nothing without a player or world, when the checked options flag is set, when the
     * local player isn't gaugePlayer, or once the section has ended.
     */
    private static void renderGauge(class_332 g, class_9779 dt) {
        var mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null || mc.field_1690.field_1842
                || mc.field_1724.method_5628() != gaugePlayer
                || gaugeEnd <= mc.field_1687.method_8510()) return;
        long now = mc.field_1687.method_8510();
        long left = gaugeEnd - now;
        // blink during the last three seconds
        if (left < 60 && now / 4 % 2 == 0) return;
        // Uses the same 20-tick opening as Form.state, measured from the back-dated start.
        boolean dancing = now - gaugeStart < 20;
        int[] states = {
            !dancing && gaugeDirge >= 0 ? 1 : 0,
            dancing ? 0 : 2,
            dancing ? 0
                : (gaugeHarmony == gaugePlayer ? 2 : 3)};
        // Just right of and above the screen centre, next to the crosshair.
        int cx = g.method_51421() / 2 + 8, cy = g.method_51443() / 2 - 7;
        // Blending is on so the gauge texture's transparent pixels show the game behind them.
        RenderSystem.enableBlend();
        for (int i = 0; i < 3; i++)
            g.method_25290(GAUGE, cx + i * 6, cy, states[i] * 6, 0, 6, 14, 24, 14);
        RenderSystem.disableBlend();
    }

}
