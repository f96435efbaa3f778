package com.melrovex.pylon;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.crashsite.VesperineCacheBlock;
import com.melrovex.mob.PatrolSpawner;
import com.melrovex.registry.ModBlocks;
import com.melrovex.siphon.SiphonCoreBlockEntity;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2401;
import net.minecraft.class_2482;
import net.minecraft.class_2680;
import net.minecraft.class_2738;
import net.minecraft.class_2771;
import net.minecraft.class_2902;
import net.minecraft.class_3341;
import net.minecraft.class_52;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5542;
import net.minecraft.class_5819;
import net.minecraft.class_7924;
import net.minecraft.class_8934;

/**
 * The block layout of a pylon. It is computed deterministically from
 * (seed, cx, gy, cz, colour), so every chunk that builds one gets the same blocks, and
 * {@link #place} writes the part that falls inside a given chunk box.
 */
public final class PylonLayout {

    /**
     * {@code {half-width, height}} per segment, bottom to top. Segments are joined by seams of
     * strut posts; the crown plateau sits above the last one.
     */
    public static final int[][] SEGMENTS = {
        {3, 3}, {2, 4}, {2, 4}, {2, 3}, {1, 4}, {1, 4}, {1, 3}, {1, 3},
    };

    /** {@link #pieceOf} value for blocks that belong to no piece (struts, lens, anchors, lever). */
    public static final int SEAMS = -1;
    /** Piece id of the lowest segment. */
    public static final int STUMP = 0;
    /** Piece id of the crown plateau. Equal to {@link #SEGMENTS}{@code .length}. */
    public static final int CROWN = SEGMENTS.length;
    /** Loot table of the cache on the crown. */
    private static final class_5321<class_52> CACHE_LOOT = class_5321.method_29179(
            class_7924.field_50079, Melrovex.id("chests/pylon_cache"));
    /**
     * Flag 2 alone sends each change to clients without notifying neighbouring blocks.
     */
    private static final int FLAGS = 2;

    public final long seed;
    public final int cx, gy, cz;
    public final int colour;

    /** Absolute block positions by {@link class_2338#method_10063()} key, in insertion order. */
    public final Long2ObjectLinkedOpenHashMap<class_2680> blocks = new Long2ObjectLinkedOpenHashMap<>();

    /**
     * Piece id of each block: a segment index, {@link #CROWN}, or {@link #SEAMS}. Positions without
     * an entry return {@code Integer.MIN_VALUE}.
     */
    public final Long2IntOpenHashMap pieceOf = new Long2IntOpenHashMap();

    /** Block keys grouped by piece; blocks with {@link #SEAMS} are not listed. */
    public final List<LongArrayList> pieces = new ArrayList<>();

    public class_2338 core, lens, cache, lever;
    /** Layout-relative Y of the crown plateau. */
    public int crownY;
    /** Layout-relative Y of the relay lens. */
    public int eyeY;
    /** Absolute positions of the horn tips. */
    public final List<class_2338> hornTips = new ArrayList<>();
    /** Absolute positions of the placed crystals. */
    public final List<class_2338> crystals = new ArrayList<>();

    /**
     * Every chunk builds its own instance from these five values, so build draws only from the
     * seeded random and in a fixed order; one extra or skipped draw moves every later feature.
     */
    public PylonLayout(long seed, int cx, int gy, int cz, int colour) {
        this.seed = seed;
        this.cx = cx; this.gy = gy; this.cz = cz;
        this.colour = colour;
        // One list per segment plus one for the crown, so index CROWN is valid.
        for (int i = 0; i <= CROWN; i++) pieces.add(new LongArrayList());
        // MIN_VALUE marks "no entry", apart from SEAMS (-1) and piece ids 0 to CROWN.
        pieceOf.defaultReturnValue(Integer.MIN_VALUE);
        build(class_5819.method_43049(seed));
    }

    /** The box a pylon centred at (cx, gy, cz) occupies. */
    public static class_3341 bounds(int cx, int gy, int cz) {
        // With the current SEGMENTS, crownY is 35 and the horn tips reach y 48. The ground fill
        // goes down to gy - 12, and no block lies more than 6 out from the centre.
        return new class_3341(cx - 9, gy - 12, cz - 9, cx + 9, gy + 62, cz + 9);
    }

    /* ------------------------------------------------------------------------ construction */

    private void put(int x, int y, int z, class_2680 state, int piece) {
        long key = class_2338.method_10064(cx + x, gy + y, cz + z);
        blocks.put(key, state);
        // old is MIN_VALUE for a new key and -1 for SEAMS; neither has a list. A replaced key
        // therefore stays in at most one piece list.
        int old = pieceOf.put(key, piece);
        if (old != Integer.MIN_VALUE && old >= 0) pieces.get(old).rem(key);
        if (piece >= 0) pieces.get(piece).add(key);
    }

    private boolean has(int x, int y, int z) {
        return blocks.containsKey(class_2338.method_10064(cx + x, gy + y, cz + z));
    }

    private void build(class_5819 random) {
        class_2680 stone = ModBlocks.PYLON_STONE.method_9564();
        class_2680 engraved = ModBlocks.ENGRAVED_PYLON_STONE.method_9564();
        class_2680 slab = ModBlocks.PYLON_STONE_SLAB.method_9564()
                .method_11657(class_2482.field_11501, class_2771.field_12681);
        class_2680 strut = ModBlocks.SEAM_STRUT.method_9564();
        class_2680 wall = ModBlocks.PYLON_STONE_WALL.method_9564();

        int y = -1;                                            // the first segment starts one block below ground
        int[] tops = new int[SEGMENTS.length];
        int[] bottoms = new int[SEGMENTS.length];
        for (int s = 0; s < SEGMENTS.length; s++) {
            int hw = SEGMENTS[s][0], h = SEGMENTS[s][1];
            // bottoms is {-1, 3, 8, 13, 17, 22, 27, 31} and tops is {2, 7, 12, 16, 21, 26, 30,
            // 34}; each top is the seam level right above its segment.
            bottoms[s] = y;
            for (int dy = 0; dy < h; dy++) {
                // h / 2 is course 1 of a 3-high segment and course 2 of a 4-high one.
                boolean top = dy == h - 1, band = dy == h / 2;
                for (int x = -hw; x <= hw; x++) {
                    for (int z = -hw; z <= hw; z++) {
                        boolean outer = Math.abs(x) == hw || Math.abs(z) == hw;
                        // Only segments 0 to 3 (hw >= 2) get the slab rim.
                        if (top && hw >= 2 && outer) {
                            put(x, y + dy, z, slab, s);                // slab rim on the top course
                        } else {
                            // Engraved band on the outer ring at mid height.
                            put(x, y + dy, z, (band && outer) ? engraved : stone, s);
                        }
                    }
                }
            }
            // Sometimes chip one outer corner near the top of a segment (never the lowest one).
            if (s > 0 && random.method_43048(3) == 0) {
                // s > 0 is tested first, so segment 0 uses no draw. The course below the top is
                // chipped, and also the one below that when the segment is 4 high.
                int ex = random.method_43056() ? hw : -hw;
                int ez = random.method_43056() ? hw : -hw;
                remove(ex, y + h - 2, ez);
                if (h > 3) remove(ex, y + h - 3, ez);
            }
            tops[s] = y + h;
            y += h;

            // A seam: four strut posts between this segment and the next, inset from the edge of
            // the wider segments.
            if (s + 1 < SEGMENTS.length) {
                // s = 0 gives u = min(2, 2) = 2. s = 1 gives min(2, 1) = 1, one in from the next
                // segment's edge.
                int u = hw >= 2 ? Math.min(SEGMENTS[s + 1][0], hw - 1)
                        : SEGMENTS[s + 1][0];
                for (int sx : new int[]{-u, u})
                    for (int sz : new int[]{-u, u})
                        put(sx, y, sz, strut, SEAMS);
                // The seam takes a level of its own, so the next segment starts at tops[s] + 1.
                y++;
            }
        }

        // The seam below the crown.
        for (int sx : new int[]{-1, 1}) for (int sz : new int[]{-1, 1}) put(sx, y, sz, strut, SEAMS);
        y++;

        crownY = y;
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                put(x, y, z, Math.abs(x) == 3 || Math.abs(z) == 3 ? slab : stone, CROWN);
            }
        }

        // The siphon core at the centre of the crown, with struts around it.
        core = new class_2338(cx, gy + y + 1, cz);
        // Written straight into blocks, not through put, so the core has no pieceOf entry
        // (MIN_VALUE) and is in no piece list.
        blocks.put(core.method_10063(), ModBlocks.SIPHON_CORE.method_9564());
        for (int sx : new int[]{-1, 1}) for (int sz : new int[]{-1, 1}) put(sx, y + 1, sz, strut, SEAMS);

        // The loot cache and the grace cluster on opposite corners of the crown.
        cache = new class_2338(cx + 2, gy + y + 1, cz - 2);
        // The horns take the (+,+) and (-,-) corners, so the cache and the cluster sit on the free
        // diagonal.
        put(2, y + 1, -2, ModBlocks.VESPERINE_CACHE.method_9564()
                .method_11657(VesperineCacheBlock.FACING, class_2350.field_11043), CROWN);
        put(-2, y + 1, 2, ModBlocks.GRACE_CLUSTER.method_9564()
                .method_11657(class_5542.field_27087, class_2350.field_11036), CROWN);

        // -- Two horns on the diagonal corners, thinning as they rise and capped with walls.
        for (int side : new int[]{-1, 1}) {
            for (int h = 1; h <= 13; h++) {
                int[][] cells = h <= 4 ? new int[][]{{2, 2}, {3, 2}, {2, 3}, {3, 3}}
                        : h <= 8 ? new int[][]{{2, 2}, {3, 3}, {2, 3}}
                        : h <= 12 ? new int[][]{{2, 2}} : new int[][]{{1, 1}};
                for (int[] c : cells) {
                    put(side * c[0], y + h, side * c[1],
                            h >= 12 ? wall : (h == 3 || h == 7 ? engraved : stone), CROWN);
                    // On the first level the crown block under each horn cell becomes full stone,
                    // replacing the rim slab at (3,2), (2,3) and (3,3).
                    if (h == 1) put(side * c[0], y, side * c[1], stone, CROWN);
                }
            }
            // The wall cap at h = 13 is the single cell (side, side), which is the recorded tip.
            hornTips.add(new class_2338(cx + side, gy + y + 13, cz + side));
        }
        // -- Short wall posts around the crown rim.
        for (int[] p : new int[][]{{3, -2}, {-3, 2}, {2, -3}, {-2, 3}, {0, 3}, {0, -3}, {3, 0}, {-3, 0}}) {
            // Posts off the face centres are 2 high, the centre ones 3.
            int h = p[0] != 0 && p[1] != 0 ? 2 : 3;
            for (int j = 1; j <= h; j++) put(p[0], y + j, p[1], wall, CROWN);
            // Full stone under each post replaces the rim slab there.
            put(p[0], y, p[1], stone, CROWN);
        }

        // -- The relay lens above the crown. ------------------------------------------------
        eyeY = y + 9;
        // Horn cells never cover (0, 0), so the lens column stays clear.
        lens = new class_2338(cx, gy + eyeY, cz);
        put(0, eyeY, 0, ModBlocks.RELAY_LENS.method_9564(), SEAMS);

        // -- The climb: a spiral of floating steps up to the crown, with a two-step gap of
        // bridge anchors and a lever placed a few steps after it. ------------------------------
        double angle = random.method_43048(4) * Math.PI / 2;
        // The start angle is one of four quarter turns.
        int sy = 0, k = 0;
        // k counts passes, including ones that place nothing. Below the crown sy rises once per
        // pass, so k equals sy there.
        int gapAt = 14 + random.method_43048(5);           // step index where the gap starts
        int prevRad = -1;
        int[] beforeGap = null;
        class_2680 anchor = ModBlocks.BRIDGE_ANCHOR.method_9564(), step = ModBlocks.FLOATING_STEP.method_9564();
        List<int[]> route = new ArrayList<>();
        for (int guard = 0; guard < 200; guard++) {
            // Above tops[5] (26) the width is 1, and the floor of 4 keeps steps one block off the
            // crown rim. It also gives ontoRim its |x| or |z| of 4. Turning 2 / rad per pass makes
            // about 2 blocks of arc per step.
            int w = widthAt(sy, tops);
            // Two blocks out from the segment wall; above segment 5 at least 4 out.
            int rad = sy > tops[5] ? Math.max(w + 2, 4) : w + 2;
            // Keep turning while the radius stays the same.
            if (prevRad > 0 && rad == prevRad) angle += 2.0 / rad;
            prevRad = rad;
            // Dividing by the larger of |cos| and |sin| puts the point on the square ring at
            // Chebyshev distance rad. With rad 5, angle 0 gives (5, 0) and angle π/4 gives (5, 5).
            double ca = Math.cos(angle), sa = Math.sin(angle), m = Math.max(Math.abs(ca), Math.abs(sa));
            int x = (int) Math.round(ca / m * rad), z = (int) Math.round(sa / m * rad);
            // Occupied spots are skipped but still advance k and sy.
            if (!has(x, sy, z)) {
                // Anchors are not added to route.
                if (k == gapAt || k == gapAt + 1) {
                    put(x, sy, z, anchor, SEAMS);
                } else {
                    // Steps never join STUMP; levels of the lowest segment count toward piece 1.
                    put(x, sy, z, step, Math.max(1, pieceAt(sy, bottoms, tops)));
                    route.add(new int[]{x, sy, z});
                    if (k < gapAt) {
                        // beforeGap ends as the last step placed before the anchors.
                        beforeGap = new int[]{x, sy, z};
                    }
                }
                // Tried on passes gapAt + 2 to gapAt + 5, and only where a step was placed. Only
                // the last try may land within reach of beforeGap. lever stays null if all tries
                // fail.
                if (lever == null && k >= gapAt + 2 && k <= gapAt + 5)
                    leverBeside(x, sy, z, tops, bottoms, stone, engraved, beforeGap, k == gapAt + 5);
            }
            k++;
            // sy stops rising at crownY, so the spiral circles the crown until it reaches a free
            // rim block; guard caps it at 200 passes.
            if (sy == crownY && ontoRim(x, z)) break;
            if (sy < crownY) sy++;
        }

        // -- Hidden segment and shard niche in segment 5, beside the route step that is closest
        // to the middle of a face near the segment's upper part.
        int hs = 5, hy = tops[hs] - 2, hw = SEGMENTS[hs][0];
        int[] near = null;
        int nearScore = Integer.MAX_VALUE;
        for (var s : route) {
            // Only steps whose standing level (step + 1) lies in segment 5's courses, 22 to 25,
            // count.
            if (s[1] + 1 < bottoms[hs] || s[1] + 1 > tops[hs] - 1) continue;
            // side is the distance from the face middle; times 10 it outweighs the height term, so
            // centring wins.
            int side = Math.abs(s[0]) >= Math.abs(s[2]) ? Math.abs(s[2]) : Math.abs(s[0]);
            int score = side * 10 + Math.abs(s[1] + 1 - (tops[hs] - 2));
            if (score < nearScore) { near = s; nearScore = score; }
        }
        int fx, fz, off;
        if (near != null) {
            hy = near[1] + 1;
            fx = Math.abs(near[0]) >= Math.abs(near[2]) ? Integer.signum(near[0]) : 0;
            fz = fx == 0 ? Integer.signum(near[2]) : 0;
            // With hw 1 the clamp range is [0, 0], so off is always 0 here.
            off = Math.max(1 - hw, Math.min(hw - 1, fx != 0 ? near[2] : near[0]));
        } else {
            // This draw happens only when no step qualified, so it shifts every crystal draw after
            // it.
            class_2350 d = class_2350.method_10139(random.method_43048(4));
            fx = d.method_10148(); fz = d.method_10165(); off = 0;
        }
        int ax = fx == 0 ? off : 0, az = fz == 0 ? off : 0;
        // The hidden segment replaces the face block, and the niche sits right behind it (the
        // centre column for hw 1).
        put(fx * hw + ax, hy, fz * hw + az, ModBlocks.HIDDEN_SEGMENT.method_9564(), hs);
        put(fx * (hw - 1) + ax, hy, fz * (hw - 1) + az, ModBlocks.SHARD_NICHE.method_9564(), hs);

        // -- Crystals on the outer faces: more and larger on the lower segments, facing outward.
        for (int s = 0; s < SEGMENTS.length; s++) {
            int w = SEGMENTS[s][0], h = SEGMENTS[s][1];
            // 4 or 5 crystals on segments 0 to 2, 2 or 3 above.
            int n = (s < 3 ? 4 : 2) + random.method_43048(2);
            for (int i = 0; i < n; i++) {
                class_2350 d = class_2350.method_10139(random.method_43048(4));
                int along = random.method_43048(2 * w + 1) - w;
                // Covers the lowest h - 1 courses, never the top one; the max keeps the bound
                // positive.
                int yy = bottoms[s] + random.method_43048(Math.max(1, h - 1));
                if (yy < 1) yy = 1;
                // The crystal sits one block outside the face, and bx, bz is the face block behind
                // it, which must exist.
                int x = d.method_10148() != 0 ? d.method_10148() * (w + 1) : along;
                int z = d.method_10165() != 0 ? d.method_10165() * (w + 1) : along;
                int bx = x - d.method_10148(), bz = z - d.method_10165();
                // A skipped crystal draws no size, shifting later draws.
                if (has(x, yy, z) || !has(bx, yy, bz)) continue;
                // Segments 0 and 1 always get clusters, 2 to 4 a large bud or cluster, and 5 and
                // up a small or large bud.
                int size = s < 2 ? 2 : (s < 5 ? 1 + random.method_43048(2) : random.method_43048(2));
                put(x, yy, z, crystal(size)
                                .method_9564().method_11657(class_5542.field_27087, d),
                        pieceAt(yy, bottoms, tops));
                crystals.add(new class_2338(cx + x, gy + yy, cz + z));
            }
        }
    }

    /** Removes one block and drops it from the piece bookkeeping. */
    private void remove(int x, int y, int z) {
        long key = class_2338.method_10064(cx + x, gy + y, cz + z);
        blocks.remove(key);
        // MIN_VALUE for an absent key, -1 for SEAMS; neither has a list.
        int p = pieceOf.remove(key);
        if (p >= 0) pieces.get(p).rem(key);
    }

    /**
     * Tries to place the lever for the step at (x, sy, z): first on the segment wall facing the
     * step a few levels up, otherwise on a new stone block right beside the step. Unless
     * {@code force} is set, a spot within reach of {@code beforeGap} is not used.
     */
    private void leverBeside(int x, int sy, int z, int[] tops, int[] bottoms, class_2680 stone,
                             class_2680 engraved, int[] beforeGap, boolean force) {
        // The dominant horizontal axis of the step, ties going to x; out is the matching outward
        // direction.
        int ox = Math.abs(x) >= Math.abs(z) ? Integer.signum(x) : 0;
        int oz = ox == 0 ? Integer.signum(z) : 0;
        class_2350 out = ox > 0 ? class_2350.field_11034 : ox < 0 ? class_2350.field_11039
                : oz > 0 ? class_2350.field_11035 : class_2350.field_11043;
        // Levels 1, 2, 0 and then 3 above the step, in that order.
        for (int dy : new int[]{1, 2, 0, 3}) {
            int w = widthAt(sy + dy, tops);
            // The wall block at this level, clamped onto the segment face.
            int wx = ox != 0 ? ox * w : Math.max(-w, Math.min(w, x));
            int wz = oz != 0 ? oz * w : Math.max(-w, Math.min(w, z));
            class_2680 wall = blocks.get(class_2338.method_10064(cx + wx, gy + sy + dy, cz + wz));
            // Block states are shared instances, so == matches only default plain or engraved
            // stone, never slabs, struts or crystals.
            if (wall != null && (wall == stone || wall == engraved)
                    && !has(wx + ox, sy + dy, wz + oz)
                    && (force || !inReach(beforeGap, wx + ox, sy + dy, wz + oz))) {
                put(wx + ox, sy + dy, wz + oz, class_2246.field_10363
                        .method_9564().method_11657(class_2401.field_11007, class_2738.field_12471)
                        .method_11657(class_2401.field_11177, out), SEAMS);
                lever = new class_2338(cx + wx + ox, gy + sy + dy, cz + wz + oz);
                return;
            }
        }
        // Fallback: a stone block beside the step with the lever standing on top of it.
        if (!has(x + ox, sy, z + oz) && (force || !inReach(beforeGap, x + ox, sy + 1, z + oz))) {
            put(x + ox, sy, z + oz, stone, Math.max(1, pieceAt(sy, bottoms, tops)));
            put(x + ox, sy + 1, z + oz, class_2246.field_10363
                            .method_9564().method_11657(class_2401.field_11007, class_2738.field_12475)
                    .method_11657(class_2401.field_11177, ox != 0 ? class_2350.field_11034 : class_2350.field_11035),
                    SEAMS);
            lever = new class_2338(cx + x + ox, gy + sy + 1, cz + z + oz);
            return;
        }
    }

    /** Whether a block is within 5.5 blocks of the eye of a player standing on {@code from}. */
    private static boolean inReach(int[] from, int x, int y, int z) {
        // With no step before the gap, nothing counts as within reach.
        if (from == null) return false;
        double dx = x - from[0];
        // Example: a step at y 14 and a block at y 17 give dy = 17.5 - 16.12 = 1.38.
        double dy = (y + 0.5) - (from[1] + 0.5 + 1.62);          // eye height above the step
        double dz = z - from[2];
        return Math.sqrt(dx * dx + dy * dy + dz * dz) < 5.5;
    }

    /** Whether a step at (x, z) just outside the crown leads onto a free rim block. */
    private boolean ontoRim(int x, int z) {
        int ix, iz;
        // Side steps at distance 4 map to the rim block at 3 beside them, and corners never
        // qualify. The rim needs two free blocks above it as headroom.
        if (Math.abs(x) == 4 && Math.abs(z) <= 3) { ix = Integer.signum(x) * 3; iz = z; }
        else if (Math.abs(z) == 4 && Math.abs(x) <= 3) { ix = x; iz = Integer.signum(z) * 3; }
        else return false;
        return has(ix, crownY, iz) && !has(ix, crownY + 1, iz) && !has(ix, crownY + 2, iz);
    }

    /** The crystal block of the given size (0 small, 1 large, 2 cluster) for this pylon's colour. */
    private class_2248 crystal(int size) {
        // Valid colours index the STOLEN_ arrays, which must be at least IDS.length long.
        if (colour < 0 || colour >= PylonColours.IDS.length) {
            return size == 2 ? ModBlocks.DUSK_CRYSTAL_CLUSTER
                    : size == 1 ? ModBlocks.LARGE_DUSK_CRYSTAL_BUD
                    : ModBlocks.SMALL_DUSK_CRYSTAL_BUD;
        }
        return size == 2 ? ModBlocks.STOLEN_CLUSTERS[colour]
                : size == 1 ? ModBlocks.STOLEN_LARGE_BUDS[colour]
                : ModBlocks.STOLEN_SMALL_BUDS[colour];
    }

    private static int widthAt(int y, int[] tops) {
        // y <= tops[s], so a seam level takes the width of the segment below it; above 34 the
        // width is 1.
        for (int s = 0; s < tops.length; s++) if (y < tops[s] + 1) return SEGMENTS[s][0];
        return 1;
    }

    /** The piece a Y level belongs to; levels above the last segment belong to the crown. */
    private static int pieceAt(int y, int[] bottoms, int[] tops) {
        // The first segment whose top is at or above y; a seam level counts toward the segment
        // below it.
        for (int s = 0; s < tops.length; s++) if (y <= tops[s])
            return (y < bottoms[s] && s > 0) ? s - 1 : s;
        return CROWN;
    }

    public class_2338 core() { return core; }

    /* ------------------------------------------------------------------------ placement */

    /**
     * Writes the part of the pylon inside {@code chunkBox}: fills the ground under the foot, places
     * the blocks, sets up the core, lens and cache, and spawns the patrol when the centre lies in
     * this chunk.
     */
    public void place(class_5281 level, class_3341 chunkBox, class_5819 random) {
        // -- Fill downward under the lowest segment until solid ground is reached.
        var pos = new class_2338.class_2339();
        // Only the 7x7 foot of segment 0, and only its columns inside chunkBox.
        int hw0 = SEGMENTS[0][0];
        for (int x = cx - hw0; x <= cx + hw0; x++) {
            for (int z = cz - hw0; z <= cz + hw0; z++) {
                if (x < chunkBox.method_35415() || x > chunkBox.method_35418()
                        || z < chunkBox.method_35417() || z > chunkBox.method_35420()) continue;
                // Starts at gy - 2 because gy - 1 is the lowest course; it fills at most 11
                // blocks.
                for (int y = gy - 2; y >= gy - 12; y--) {
                    class_2680 s = level.method_8320(pos.method_10103(x, y, z));
                    // Air, replaceable blocks and anything holding fluid are overwritten; the
                    // first other block stops the column.
                    if (!s.method_26215() && !s.method_45474()
                            && s.method_26227().method_15769()) break;
                    level.method_8652(pos, ModBlocks.PYLON_STONE.method_9564(), FLAGS);
                }
            }
        }

        // -- The pylon blocks. ----------------------------------------------------------------
        for (var e : blocks.long2ObjectEntrySet()) {
            pos.method_16363(e.getLongKey());
            // Each chunk writes only its own share; the other chunks' calls write the rest.
            if (!chunkBox.method_14662(pos)) continue;
            class_2680 state = e.getValue();
            level.method_8652(pos, state, FLAGS);
            // Block entities are configured right after their block is set, in the chunk that
            // holds it.
            if (state.method_27852(ModBlocks.SIPHON_CORE)
                    && level.method_8321(pos) instanceof SiphonCoreBlockEntity coreEntity) {
                coreEntity.setRadius(MelrovexConfig.get().pylonCoreRadius);
                coreEntity.setPylon(seed, cx, gy, cz, colour);
            } else if (state.method_27852(ModBlocks.RELAY_LENS)
                    && level.method_8321(pos) instanceof RelayLensBlockEntity lensEntity) {
                // Horn tips relative to the lens.
                int[] tips = new int[hornTips.size() * 3];
                for (int i = 0; i < hornTips.size(); i++) {
                    tips[i * 3] = hornTips.get(i).method_10263() - lens.method_10263();
                    tips[i * 3 + 1] = hornTips.get(i).method_10264() - lens.method_10264();
                    tips[i * 3 + 2] = hornTips.get(i).method_10260() - lens.method_10260();
                }
                // Currently the core is 8 below the lens (36 against 44), the ground is 44 below
                // it, and the tips are at (±1, 4, ±1).
                lensEntity.setup(colour, core.method_10264() - lens.method_10264(), gy - lens.method_10264(), tips);
            } else if (state.method_27852(ModBlocks.VESPERINE_CACHE)) {
                // Uses the chunk's random, so the loot is not tied to the layout seed.
                class_8934.method_54868(level, random, pos, CACHE_LOOT);
            }
        }

        // -- The patrol, spawned on the surface in a ring of radius 6 around the centre. -------
        class_2338 foot = new class_2338(cx, gy, cz);
        // Only the chunk holding the foot runs this, so the patrol spawns once per pylon.
        if (chunkBox.method_14662(foot)) {
            List<class_2338> spots = new ArrayList<>();
            for (int i = 0; i < 8; ++i) {
                double a = Math.PI * 2.0 * i / 8.0;
                int x = cx + (int) Math.round(Math.cos(a) * 6.0), z = cz + (int) Math.round(Math.sin(a) * 6.0);
                // Spots outside this chunk are dropped; with none left, no patrol spawns.
                if (x < chunkBox.method_35415() || x > chunkBox.method_35418()
                        || z < chunkBox.method_35417() || z > chunkBox.method_35420()) continue;
                spots.add(new class_2338(x, level.method_8624(class_2902.class_2903.field_13194, x, z), z));
            }
            var c = MelrovexConfig.get();
            // count lies in [min, max]; if max is below min the bound clamps to 1 and count is
            // min. With min 2 and max 4, nextInt(3) gives 2 to 4.
            int count = c.pylonPatrolMin + random.method_43048(
                    Math.max(1, c.pylonPatrolMax - c.pylonPatrolMin + 1));
            if (!spots.isEmpty()) PatrolSpawner.spawnAt(level, spots, count, random);
        }
    }
}
