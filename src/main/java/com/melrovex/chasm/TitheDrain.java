/*
 * Keeps an n×n grid of floor cells around a centre point, indexed i × n + j with i the x offset
 * and j the z offset from (x0, z0). The first ready() call runs setup once: it marks the open
 * floor cells inside a disc and pairs up to four mirrors with a downward light-font above each,
 * ordered by angle. Each step() retraces beams when needed, counts the beams that cross enough
 * grey, and otherwise seeds and spreads grey. It also records players on grey in a static expiry
 * map and sends the grid when anything changed. knock(), markAimed() and beamLines() work on the
 * same mirror and beam lists.
 */
package com.melrovex.chasm;

import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.light.BeamLight;
import com.melrovex.light.LightFontBlock;
import com.melrovex.light.LightTracer;
import com.melrovex.light.MirrorBlock;
import com.melrovex.light.MirrorFacing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

/**
 * Grey cells spreading over the floor around the tithe engine. Four mirrors,
 * each lit by a downward-facing light-font above it, cast beams across the
 * floor; lit cells cannot turn grey, and once every beam crosses enough grey
 * cells the spread stops. Players standing on grey are remembered for a
 * short while ({@link #onGrey}).
 */
final class TitheDrain {

    /** Players seen on grey, with the game time until which that holds. */
    private static final Map<UUID, Long> ON_GREY = new HashMap<>();

    /**
     * An entry counts only while the game time is at or before its stored expiry, so old entries
     * read as false without being removed.
     */
    static boolean onGrey(class_1657 p) {
        Long until = ON_GREY.get(p.method_5667());
        return until != null && p.method_37908().method_8510() <= until;
    }

    private final TitheEngine engine;
    /**
     * x0 and z0 are the grid's minimum corner, y is the floor layer, and n is the side length 2r +
     * 1.
     */
    private int x0, z0, y, n;
    /** Floor cells: free at the surface with a solid block below. */
    private BitSet open;
    private BitSet grey = new BitSet();
    /**
     * lit is the union of all beam cells and is rebuilt on every retrace. greyCell refuses lit
     * cells, but cells already grey stay grey when a beam later covers them.
     */
    private BitSet lit = new BitSet();

    private final List<class_2338> mirrors = new ArrayList<>();
    private final List<class_2338> fonts = new ArrayList<>();
    private final List<BitSet> beams = new ArrayList<>();
    /**
     * seen holds the mirror and font block states from the last retrace, and tracedAt the time of
     * that retrace. Starting tracedAt at -1000 makes the first trace() call run even when seen and
     * now are both empty.
     */
    private class_2680[] seen = new class_2680[0];
    private long tracedAt = -1000;
    private boolean ready;
    private boolean changed;

    TitheDrain(TitheEngine engine) {
        this.engine = engine;
    }

    /**
     * setup runs only once, even if it found fewer than four mirrors, so adding a mirror later
     * does not make this true.
     */
    boolean ready(class_3218 level, class_243 c) {
        if (!ready) setup(level, c);
        return mirrors.size() == 4;
    }

    private void setup(class_3218 level, class_243 c) {
        // Example: r 8 gives n 17. A centre x of 100.3 gives x0 = 100 − 8 = 92. A centre y of
        // 64.995 floors to 65 because of the +0.01.
        int r = MelrovexConfig.get().titheDrainRadius;
        n = 2 * r + 1;
        x0 = (int) Math.floor(c.field_1352) - r;
        z0 = (int) Math.floor(c.field_1350) - r;
        y = (int) Math.floor(c.field_1351 + 0.01);
        open = new BitSet(n * n);
        class_2338.class_2339 p = new class_2338.class_2339();
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                // Skipping cells whose centre lies farther than r from c turns the square grid
                // into a disc.
                if (Math.hypot(x0 + i + 0.5 - c.field_1352, z0 + j + 0.5 - c.field_1350) > r) continue;
                p.method_10103(x0 + i, y, z0 + j);
                // A cell is open when the block at y has a shape passing method_1110 and the block
                // below does not.
                if (level.method_8320(p).method_26220(level, p).method_1110()) {
                    p.method_10103(x0 + i, y - 1, z0 + j);
                    if (!level.method_8320(p).method_26220(level, p).method_1110())
                        open.set(i * n + j);
                }
            }
        }
        // Up to four mirrors with a light-font above them, sorted by angle
        // around the centre.
        mirrors.clear();
        fonts.clear();
        // Mirrors are searched on layers y to y+2 in x-then-z scan order. The first four with a
        // qualifying font are kept and any others are ignored.
        for (int i = 0; i < n; i++) for (int j = 0; j < n; j++) for (int up = 0; up <= 2; up++) {
            p.method_10103(x0 + i, y + up, z0 + j);
            if (!(level.method_8320(p).method_26204() instanceof MirrorBlock)) continue;
            class_2338 font = fontOver(level, p.method_10062());
            if (font != null && mirrors.size() < 4) {
                mirrors.add(p.method_10062());
                fonts.add(font);
            }
        }
        // The index list [0,1,2,3] is cut to the number of mirrors found and sorted by angle. Both
        // lists are then rebuilt in that order before being cleared, so each font stays paired
        // with its mirror.
        List<Integer> order = new ArrayList<>(List.of(0, 1, 2, 3))
                .subList(0, mirrors.size());
        order.sort(Comparator.comparingDouble(a -> angle(mirrors.get(a), c)));
        List<class_2338> m = new ArrayList<>(), f = new ArrayList<>();
        for (int k : order) {
            m.add(mirrors.get(k));
            f.add(fonts.get(k));
        }
        mirrors.clear();
        mirrors.addAll(m);
        fonts.clear();
        fonts.addAll(f);
        ready = true;
    }

    private static double angle(class_2338 p, class_243 c) {
        // Angle of the block centre around c, from atan2(dz, dx), in the range −π to π.
        return Math.atan2(p.method_10260() + 0.5 - c.field_1350, p.method_10263() + 0.5 - c.field_1352);
    }

    /** The first light-stopping block above the mirror, if it is a downward-facing light-font. */
    private static class_2338 fontOver(class_3218 level, class_2338 mirror) {
        // Looks at most 32 blocks up. Air, and blocks that LightTracer lets light through (other
        // than fonts), are skipped. The first stopping block counts only if it is a font whose
        // FACING is field_11033; anything else gives null.
        class_2338.class_2339 p = mirror.method_25503();
        for (int k = 1; k <= 32; k++) {
            p.method_10098(class_2350.field_11036);
            class_2680 s = level.method_8320(p);
            if (s.method_26215() || (LightTracer.passes(level, p, s)
                    && !(s.method_26204() instanceof LightFontBlock))) continue;
            return s.method_26204() instanceof LightFontBlock
                    && s.method_11654(LightFontBlock.FACING) == class_2350.field_11033
                    ? p.method_10062() : null;
        }
        return null;
    }

    /** Re-trace the beams when any mirror or font changes, or every 40 ticks. */
    private void trace(class_3218 level) {
        // Mirror state goes in slot 2k and its font's state in 2k + 1, so a change to either
        // triggers a retrace.
        class_2680[] now = new class_2680[mirrors.size() * 2];
        for (int k = 0; k < mirrors.size(); k++) {
            now[2 * k] = level.method_8320(mirrors.get(k));
            now[2 * k + 1] = level.method_8320(fonts.get(k));
        }
        if (Arrays.equals(now, seen)
                && level.method_8510() - tracedAt < 40) return;
        seen = now;
        tracedAt = level.method_8510();
        beams.clear();
        lit = new BitSet(n * n);
        int range = MelrovexConfig.get().lightBeamRange;
        for (int k = 0; k < mirrors.size(); k++) {
            BitSet cells = new BitSet(n * n);
            class_2680 font = now[2 * k + 1];
            if (font.method_26204() instanceof LightFontBlock
                    && LightFontBlock.shining(font)) {
                LightTracer.Result r = LightTracer.trace(level, fonts.get(k),
                        class_2350.field_11033, BeamLight.of(BeamLight.Kind.MOON), range);
                for (LightTracer.Segment s : r.segments) {
                    // Segments along the vertical axis, such as the font's drop onto its mirror,
                    // are skipped, so only floor-level runs mark cells.
                    if (s.dir().method_10166().method_10178()) continue;
                    class_2338 at = s.from();
                    // Walks from the segment's start to its end, at most 65 cells. Cells outside
                    // the grid and the mirror's own cell are not marked.
                    for (int step = 0; step <= 64; step++) {
                        int i = at.method_10263() - x0, j = at.method_10260() - z0;
                        if (i >= 0 && j >= 0 && i < n && j < n
                                && !at.equals(mirrors.get(k)))
                            cells.set(i * n + j);
                        if (at.equals(s.to())) break;
                        at = at.method_10093(s.dir());
                    }
                }
            }
            // A set is added for every mirror, even an empty one when the font is not shining, so
            // beams lines up index by index with mirrors.
            beams.add(cells);
            lit.or(cells);
        }
        // Setting changed after every retrace makes the next step send the grid, since the
        // grey-and-lit cells may have shifted.
        changed = true;
    }

    /**
     * Grows the grey one step, unless all four beams each cross enough grey
     * cells; returns true when they do. Also marks players standing on grey.
     */
    boolean step(class_3218 level, class_243 c, boolean seeding, boolean phaseTwo) {
        if (!ready(level, c)) return false;
        MelrovexConfig cfg = MelrovexConfig.get();
        trace(level);
        int on = 0;
        for (BitSet b : beams) {
            BitSet both = (BitSet) b.clone();
            both.and(grey);
            if (both.cardinality() >= cfg.titheMirrorNeed) on++;
        }
        // all needs exactly four beams, so with fewer mirrors the grey keeps spreading.
        boolean all = beams.size() == 4 && on == 4;
        if (!all) {
            class_5819 random = level.field_9229;
            if (seeding) {
                // Engine cell in grid coordinates; seed cells outside the grid are dropped by
                // greyCell.
                int ci = (int) Math.floor(engine.method_23317()) - x0;
                int cj = (int) Math.floor(engine.method_23321()) - z0;
                int sr = cfg.titheDrainSeed;
                for (int di = -sr; di <= sr; di++) for (int dj = -sr; dj <= sr; dj++) {
                    // The +1 widens the disc slightly. With sr 2, offsets like (1, 2) pass (5 ≤ 5)
                    // but the corner (2, 2) does not (8).
                    if (di * di + dj * dj <= sr * sr + 1) greyCell(ci + di, cj + dj);
                }
            }
            double p = phaseTwo ? cfg.titheDrainSpread2 : cfg.titheDrainSpread;
            List<Integer> add = new ArrayList<>();
            // Candidates are collected first and applied afterwards, so cells greyed this step
            // cannot spread again in the same call. A cell next to several grey cells gets one
            // roll of p from each.
            for (int k = grey.nextSetBit(0); k >= 0; k = grey.nextSetBit(k + 1)) {
                int i = k / n, j = k % n;
                for (int[] d : NEAR) {
                    int a = i + d[0], b = j + d[1];
                    if (!outside(a, b) && random.method_43058() < p)
                        add.add(a * n + b);
                }
            }
            // Duplicate indices do no harm, because greyCell ignores cells that are already grey.
            for (int k : add) greyCell(k / n, k % n);
        }
        long now = level.method_8510();
        for (class_3222 pl : level.method_18766(
                pl1 -> pl1.method_19538().method_1022(c) < cfg.titheDrainRadius + 3)) {
            // Both the player's block and the block below are checked. The mark lasts
            // titheDrainStep + 5 ticks past now.
            if (greyAt(pl.method_24515()) || greyAt(pl.method_24515().method_10074()))
                ON_GREY.put(pl.method_5667(), now + cfg.titheDrainStep + 5);
        }
        if (changed) send(level, c, false);
        return all;
    }

    private static final int[][] NEAR = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    private boolean outside(int i, int j) {
        return i < 0 || j < 0 || i >= n || j >= n;
    }

    private void greyCell(int i, int j) {
        if (outside(i, j)) return;
        int k = i * n + j;
        if (!open.get(k) || lit.get(k) || grey.get(k)) return;
        grey.set(k);
        changed = true;
    }

    boolean greyAt(class_2338 pos) {
        // False before setup and more than one block above or below the floor layer.
        if (!ready || Math.abs(pos.method_10264() - y) > 1) return false;
        int i = pos.method_10263() - x0, j = pos.method_10260() - z0;
        return !outside(i, j) && grey.get(i * n + j);
    }

    void clear(class_3218 level, class_243 c, boolean scour) {
        if (!ready) return;
        // With scour, the current grey pattern is sent once with the flag set before it is
        // cleared. An empty grid is always sent afterwards. lit is left as it is.
        if (scour) send(level, c, true);
        grey.clear();
        send(level, c, false);
    }

    /**
     * Sends the grid to clients: origin, size and scour flag, then the grey
     * cells and the grey-and-lit cells packed 24 bits per value.
     */
    private void send(class_3218 level, class_243 c, boolean scour) {
        changed = false;
        // words rounds n² up to whole 24-bit groups: n 17 gives 289 cells and 13 words. Each group
        // stays below 2^24, so it is held exactly in a double.
        int words = (n * n + 23) / 24;
        // Layout: d[0..4] holds the header, then words grey groups, then words groups of cells
        // that are both grey and lit.
        double[] d = new double[5 + 2 * words];
        d[0] = x0;
        d[1] = y;
        d[2] = z0;
        d[3] = n;
        d[4] = scour ? 1.0 : 0.0;
        BitSet held = (BitSet) grey.clone();
        held.and(lit);
        for (int w = 0; w < words; w++) {
            int g = 0, h = 0;
            for (int b = 0; b < 24; b++) {
                int k = w * 24 + b;
                if (grey.get(k)) g |= 1 << b;
                if (held.get(k)) h |= 1 << b;
            }
            d[5 + w] = g;
            d[5 + words + w] = h;
        }
        Fx.send(level, c, 100, engine.method_5628(), d);
    }

    /**
     * Turns mirrors one to three steps: those within {@code radius} of
     * {@code near}, or {@code count} random ones when {@code near} is null.
     */
    void knock(class_3218 level, int count, class_243 near, double radius) {
        // When near is given, count is ignored and every mirror within radius is hit; otherwise up
        // to count mirrors are picked at random.
        List<class_2338> hit = new ArrayList<>();
        if (near != null) {
            for (class_2338 m : mirrors) {
                if (class_243.method_24953(m).method_1022(near) <= radius) hit.add(m);
            }
        } else {
            List<class_2338> all = new ArrayList<>(mirrors);
            // The shuffle uses a Random seeded from the level's random source.
            Collections.shuffle(all, new Random(level.field_9229.method_43055()));
            hit.addAll(all.subList(0, Math.min(count, all.size())));
        }
        for (class_2338 m : hit) {
            class_2680 s = level.method_8320(m);
            // A position that no longer holds a mirror is skipped.
            if (!(s.method_26204() instanceof MirrorBlock)) continue;
            MirrorFacing f = s.method_11654(MirrorBlock.MIRROR);
            // method_43048(3) gives 0 to 2, so the mirror turns one to three times. The changed
            // state makes the next trace() retrace at once.
            for (int t = 1 + level.field_9229.method_43048(3); t > 0; t--) f = f.turned();
            level.method_8652(m, s.method_11657(MirrorBlock.MIRROR, f), 3);
            class_243 c = class_243.method_24953(m);
            TitheEngine.motes(level, c, TitheEngine.WHITE, 10, 0.4, 0.08);
            level.method_43128(null, c.field_1352, c.field_1351, c.field_1350, class_3417.field_26982,
                    class_3419.field_15251, 1.5F, 0.6F);
            level.method_43128(null, c.field_1352, c.field_1351, c.field_1350, class_3417.field_24062,
                    class_3419.field_15251, 1.2F, 0.7F);
        }
    }

    /**
     * True when all four beams each cross at least two cells within
     * {@code radius} of the centre.
     */
    boolean markAimed(class_3218 level, class_243 c, double radius) {
        if (!ready(level, c)) return false;
        trace(level);
        int on = 0;
        for (BitSet b : beams) {
            int near = 0;
            // Counts beam cells whose centre lies within radius of c.
            for (int k = b.nextSetBit(0); k >= 0; k = b.nextSetBit(k + 1))
                if (Math.hypot(x0 + k / this.n + 0.5 - c.field_1352,
                        z0 + k % this.n + 0.5 - c.field_1350) <= radius) near++;
            if (near >= 2) on++;
        }
        return beams.size() == 4 && on == 4;
    }

    /**
     * Each beam gives the first and last of its cells in index order (x first, then z), raised to
     * y + 1.5. Empty beams are skipped, so the list can be shorter than the mirror list.
     */
    List<class_243[]> beamLines() {
        List<class_243[]> out = new ArrayList<>();
        for (BitSet b : beams) {
            class_243 a = null, z = null;
            for (int k = b.nextSetBit(0); k >= 0; k = b.nextSetBit(k + 1)) {
                class_243 p = new class_243(x0 + k / n + 0.5, y + 1.5, z0 + k % n + 0.5);
                if (a == null) a = p;
                z = p;
            }
            if (a != null) out.add(new class_243[]{a, z});
        }
        return out;
    }
}
