package com.melrovex.crashsite;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.mob.PatrolSpawner;
import com.melrovex.registry.ModBlocks;
import com.melrovex.siphon.SiphonCoreBlockEntity;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3341;
import net.minecraft.class_3481;
import net.minecraft.class_52;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5542;
import net.minecraft.class_5819;
import net.minecraft.class_7924;
import net.minecraft.class_8934;

/**
 * The geometry of one crash site, planned once from its seed and placed chunk by chunk.
 *
 * <p>Inside the scar radius {@code edge()} the ground falls off as {@code 1 - t²} down to
 * {@code craterDepth}; a raised scorched rim follows out to {@code RIM_END}, and scattered scorch
 * fades out to {@code SCORCH_END}. The scar radius is perturbed by low-frequency angular noise so
 * the rim is never circular. Column scatter is keyed to the block position, so it does not depend
 * on which chunk paints a column.
 */
final class CrashSiteLayout {

    /** Loot table for the site's caches. */
    private static final class_5321<class_52> CACHE_LOOT = class_5321.method_29179(
            class_7924.field_50079, Melrovex.id("chests/crash_site_cache"));

    private static final double RIM_END = 1.35;
    private static final double SCORCH_END = 1.9;
    /** Block update flags: notify clients, no neighbour updates. */
    private static final int FLAGS = 2;

    private record Ground(int x, int z, int dy, class_2680 state) {}

    private final CrashSiteStructure.Variant variant;
    private final long seed;
    private final int cx, gy, cz;
    private final double phase1, phase2;
    private final double ux, uz;
    private final int baseY;

    private final Long2ObjectLinkedOpenHashMap<class_2680> blocks = new Long2ObjectLinkedOpenHashMap<>();
    private final List<Ground> ground = new ArrayList<>();
    private class_2338 core;
    private final List<class_2338> patrolSpots = new ArrayList<>();

    CrashSiteLayout(CrashSiteStructure.Variant variant, long seed, int cx, int generationY, int cz) {
        this.variant = variant;
        this.seed = seed;
        this.cx = cx;
        this.gy = generationY;
        this.cz = cz;
        // Draw order from this generator is part of the layout. Phases, heading, then every draw
        // in buildWreck and buildTrail come from one stream, so adding, removing or reordering any
        // draw changes every site built from the same seed.
        class_5819 rand = class_5819.method_43049(seed);
        this.phase1 = rand.method_43058() * Math.PI * 2.0;
        this.phase2 = rand.method_43058() * Math.PI * 2.0;
        double angle = rand.method_43058() * Math.PI * 2.0;
        this.ux = Math.cos(angle);
        this.uz = Math.sin(angle);
        // Hull offsets are laid from this height, the crater's full depth below generationY.
        this.baseY = generationY - variant.craterDepth;
        buildWreck(rand);
        if (variant.trailLength > 0) {
            buildTrail(rand);
        }
    }

    /**
     * The site's outermost reach around its anchor: the scorch belt, the wreck and, if the variant
     * has one, the trail.
     */
    static class_3341 bounds(CrashSiteStructure.Variant variant, int cx, int generationY, int cz) {
        // The 1.25 factor covers the scar warp, which reaches at most 1 + 0.12 + 0.07 = 1.19 of
        // craterRadius. With craterRadius 10 this gives ceil(23.75) + 2 = 26.
        int half = Math.max((int) Math.ceil(variant.craterRadius * 1.25 * SCORCH_END) + 2, variant.length + 4);
        if (variant.trailLength > 0) {
            half = Math.max(half, (int) Math.ceil(variant.craterRadius * 1.3) + variant.trailLength + 8);
        }
        return new class_3341(cx - half, generationY - variant.craterDepth - 6, cz - half,
                cx + half, generationY + variant.height + 16, cz + half);
    }

    // ------------------------------------------------------------------- geometry

    /** The scar radius along {@code angle} — base radius warped by two low-frequency sines. */
    private double edge(double angle) {
        // The scar radius stays within 0.81 to 1.19 of craterRadius.
        return variant.craterRadius
                * (1.0 + 0.12 * Math.sin(3.0 * angle + phase1) + 0.07 * Math.sin(5.0 * angle + phase2));
    }

    /** Normalized distance from the anchor in units of the local scar radius: 0 at centre, 1 at lip. */
    private double t(int x, int z) {
        double dx = x - cx;
        double dz = z - cz;
        return Math.hypot(dx, dz) / edge(Math.atan2(dz, dx));
    }

    /** The crater floor: nearly flat across the middle, curving up to the lip. */
    private int floorY(int x, int z) {
        double t = Math.min(1.0, t(x, z));
        // Math.round rounds half up. With craterDepth 6 and t 0.5 the drop is round(4.5) = 5,
        // giving a floor at gy - 5. At t ≥ 1 the floor equals gy.
        return gy - (int) Math.round(variant.craterDepth * (1.0 - t * t));
    }

    /**
     * True where a position lies above the ground there — the crater floor inside the scar, the
     * surface ({@code gy}) outside it.
     */
    private boolean aboveGround(long packed) {
        int x = class_2338.method_10061(packed);
        int y = class_2338.method_10071(packed);
        int z = class_2338.method_10083(packed);
        return y > (t(x, z) < 1.0 ? floorY(x, z) : gy);
    }

    /**
     * Per-column randomness keyed to the block position — never the chunk — so a column's rim
     * height and scorch gaps are the same no matter which chunk paints it, or in what order.
     */
    private class_5819 columnRandom(int x, int z) {
        // Each column gets its own generator from the seed and its x, z. Rim bumps and scorch gaps
        // therefore come out the same whichever chunk paints the column and in whatever order the
        // chunks run.
        return class_5819.method_43049(seed ^ ((long) x * 341873128712L + (long) z * 132897987541L));
    }

    // ----------------------------------------------------------------- wreck plan

    /** Coordinate along the wreck axis; {@code w} is the offset across it. */
    private double u(long pos) {
        return class_2338.method_10061(pos) * ux + class_2338.method_10083(pos) * uz;
    }

    private double w(long pos) {
        return -class_2338.method_10061(pos) * uz + class_2338.method_10083(pos) * ux;
    }

    /** An ellipsoid hull in (u, y, w), narrowing toward the bow. */
    private boolean insideHull(double u, double y, double w) {
        // Positive u is the bow. At nu = 1 the half-width shrinks to 55% of width / 2.
        double nu = u / (variant.length / 2.0);
        if (Math.abs(nu) > 1.0 || y < 0) {
            return false;
        }
        double nose = Math.max(0.0, nu);
        double halfW = (variant.width / 2.0) * (1.0 - 0.45 * nose * nose);
        // The ellipsoid centre sits at 35% of the height, so y = 0 cuts it (ny ≈ -0.54) and leaves
        // a flat bottom.
        double ny = (y - variant.height * 0.35) / (variant.height * 0.65);
        return (nu * nu) + (w / halfW) * (w / halfW) + ny * ny <= 1.0;
    }

    /** A section's offset along the wreck axis, upward, and across it. */
    private int[] drift(double along, int up, double side) {
        // This rotates (along, side) from the wreck frame into world x and z, rounded to whole
        // blocks.
        return new int[] {
                (int) Math.round(along * ux - side * uz), up, (int) Math.round(along * uz + side * ux)};
    }

    /**
     * Plans the hull, splits it into sections pushed apart by the crash, and lays seams, the
     * clearing around the core, crystals and caches into {@code blocks}.
     */
    private void buildWreck(class_5819 rand) {
        LongOpenHashSet hull = new LongOpenHashSet();
        int reach = variant.length / 2 + 2;
        for (int ox = -reach; ox <= reach; ox++) {
            for (int oz = -reach; oz <= reach; oz++) {
                for (int oy = 0; oy <= variant.height + 1; oy++) {
                    double u = ox * ux + oz * uz;
                    double w = -ox * uz + oz * ux;
                    if (insideHull(u, oy, w)) {
                        hull.add(class_2338.method_10064(ox, oy, oz));
                    }
                }
            }
        }

        Long2IntOpenHashMap pieceOf = new Long2IntOpenHashMap();
        List<int[]> offsets = new ArrayList<>();
        double coreU;
        switch (variant) {
            case SMALL -> {
                double cut = (rand.method_43058() - 0.5) * 2.0;
                // Hull keys are offsets from the anchor, not world positions, so u(p) and w(p)
                // measure the wreck's own frame. The cut plane leans with height: u + 0.3 * (y -
                // height / 2) above cut goes to piece 1.
                for (long p : hull) {
                    pieceOf.put(p, u(p) + 0.3 * (class_2338.method_10071(p) - variant.height / 2.0) > cut ? 1 : 0);
                }
                offsets.add(new int[] {0, 0, 0});
                offsets.add(drift(3.0, 2 + rand.method_43048(2), 0.0));
                coreU = cut + 1.5;
            }
            case TRAIL -> {
                double cut1 = -variant.length / 6.0 + (rand.method_43058() - 0.5);
                double cut2 = variant.length / 6.0 + (rand.method_43058() - 0.5);
                for (long p : hull) {
                    pieceOf.put(p, u(p) < cut1 ? 0 : u(p) < cut2 ? 1 : 2);
                }
                offsets.add(drift(-2.0, 1, 0.0));
                offsets.add(new int[] {0, 0, 0});
                offsets.add(drift(3.0, 3, 0.0));
                coreU = cut2 + 1.5;
            }
            default -> { // five sections around random seeds; the first stays in place
                int count = 5;
                double[][] seeds = new double[count][];
                seeds[0] = new double[] {-variant.length * 0.10, 1.0, 0.0};
                for (int i = 1; i < count; i++) {
                    seeds[i] = new double[] {
                            (rand.method_43058() - 0.5) * (variant.length - 2),
                            1.0 + rand.method_43058() * (variant.height - 2),
                            (rand.method_43058() - 0.5) * (variant.width - 2)};
                }
                // Each hull cell joins its nearest seed by squared distance in (u, y, w), which
                // splits the hull into five irregular chunks.
                for (long p : hull) {
                    double u = u(p);
                    double w = w(p);
                    double y = class_2338.method_10071(p);
                    int best = 0;
                    double bestD = Double.MAX_VALUE;
                    for (int i = 0; i < count; i++) {
                        double d = sq(u - seeds[i][0]) + sq(y - seeds[i][1]) + sq(w - seeds[i][2]);
                        if (d < bestD) {
                            bestD = d;
                            best = i;
                        }
                    }
                    pieceOf.put(p, best);
                }
                offsets.add(new int[] {0, 0, 0});
                for (int i = 1; i < count; i++) {
                    // Pieces are pushed outward from the axis centre by 2 to 3.5 blocks along
                    // their seed's (u, w) direction. The 0.5 floor keeps a seed near the centre
                    // from dividing by almost zero.
                    double len = Math.max(0.5, Math.hypot(seeds[i][0], seeds[i][2]));
                    double out = 2.0 + rand.method_43058() * 1.5;
                    // Lift is 2 to 4 blocks, plus one for seeds in the upper half of the hull.
                    int up = 2 + rand.method_43048(3) + (seeds[i][1] > variant.height / 2.0 ? 1 : 0);
                    offsets.add(drift(seeds[i][0] / len * out, up, seeds[i][2] / len * out));
                }
                coreU = 0.0;
            }
        }

        Long2ObjectLinkedOpenHashMap<class_2680> hullBlocks = new Long2ObjectLinkedOpenHashMap<>();
        Long2ObjectLinkedOpenHashMap<class_2680> seams = new Long2ObjectLinkedOpenHashMap<>();
        // The rand draws here follow the hull's iteration order. Changing how the hull set is
        // filled reorders every later draw.
        for (long p : hull) {
            if (!isShell(hull, p)) {
                continue; // interior cells are never seen
            }
            int piece = pieceOf.get(p);
            int[] off = offsets.get(piece);
            long target = class_2338.method_10064(
                    cx + class_2338.method_10061(p) + off[0],
                    baseY + class_2338.method_10071(p) + off[1],
                    cz + class_2338.method_10083(p) + off[2]);
            boolean broken = false;
            for (class_2350 d : class_2350.values()) {
                long n = class_2338.method_10060(p, d);
                // A face against another piece marks a break. A seam may go one step past the
                // moved cell, with 75% odds, and the break raises the crack chance by 0.25.
                if (hull.contains(n) && pieceOf.get(n) != piece) {
                    broken = true;
                    long seamPos = class_2338.method_10060(target, d);
                    if (rand.method_43058() < 0.75) {
                        seams.put(seamPos, seam(rand, d));
                    }
                }
            }
            boolean cracked = rand.method_43058() < variant.crackedChance + (broken ? 0.25 : 0.0);
            hullBlocks.put(target,
                    (cracked ? ModBlocks.CRACKED_LANDER_HULL : ModBlocks.LANDER_HULL).method_9564());
        }

        // The core sits on the crater floor along the wreck axis.
        int coreX = cx + (int) Math.round(coreU * ux);
        int coreZ = cz + (int) Math.round(coreU * uz);
        core = new class_2338(coreX, floorY(coreX, coreZ) + 1, coreZ);

        // Clearing: a 3x3 column over the core, kept free of hull and seams.
        LongOpenHashSet reserved = new LongOpenHashSet();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int fy = floorY(coreX + dx, coreZ + dz);
                // Starting at the lower of the local floor + 1 and the core's height keeps the
                // reserved columns touching a floor that dips below the core.
                for (int y = Math.min(fy + 1, core.method_10264()); y <= core.method_10264() + 2; y++) {
                    reserved.add(class_2338.method_10064(coreX + dx, y, coreZ + dz));
                }
            }
        }
        reserved.forEach(r -> {
            hullBlocks.remove(r);
            seams.remove(r);
        });

        // Drop seams that land inside the hull or underground.
        LongArrayList badSeams = new LongArrayList();
        for (long s : seams.keySet()) {
            // Seams are checked against the final hull targets, after drift, since moved pieces
            // can land on a seam's cell.
            if (hullBlocks.containsKey(s) || !aboveGround(s)) {
                badSeams.add(s);
            }
        }
        for (long s : badSeams) {
            seams.remove(s);
        }

        blocks.putAll(hullBlocks);
        blocks.putAll(seams);
        // Air over the floor inside the clearing, so the core stays open.
        reserved.forEach(r -> {
            if (class_2338.method_10071(r) > floorY(class_2338.method_10061(r), class_2338.method_10083(r))) {
                blocks.put(r, class_2246.field_10124.method_9564());
            }
        });
        // The core, grace cluster and cache are put after the clearing's air. Both side blocks sit
        // inside the reserved 3x3, and putting them first would let the air overwrite them.
        blocks.put(core.method_10063(), ModBlocks.SIPHON_CORE.method_9564());

        // A grace cluster beside the core, and a cache facing back along the wreck.
        class_2338 grace = new class_2338(coreX + 1, floorY(coreX + 1, coreZ + 1) + 1, coreZ + 1);
        blocks.put(grace.method_10063(), ModBlocks.GRACE_CLUSTER.method_9564()
                .method_11657(class_5542.field_27087, class_2350.field_11036));
        class_2338 cache = new class_2338(coreX - 1, floorY(coreX - 1, coreZ - 1) + 1, coreZ - 1);
        blocks.put(cache.method_10063(), cacheFacing(class_2350.method_10147((float) -ux, 0.0F, (float) -uz)));

        // Six cells around the core. The diagonals (1, 1) and (-1, -1) are left out because the
        // grace cluster and the cache occupy them.
        for (int[] d : new int[][] {{1, -1}, {-1, 1}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            int x = coreX + d[0], z = coreZ + d[1];
            patrolSpots.add(new class_2338(x, floorY(x, z) + 1, z));
        }

        // Hull crystals: grown on free, above-ground faces of the hull, outside the clearing.
        LongArrayList candidates = new LongArrayList();
        List<class_2350> faces = new ArrayList<>();
        // Candidate faces exclude down. candidates and faces are parallel lists, so index i must
        // stay aligned in both.
        for (long p : hullBlocks.keySet()) {
            for (class_2350 d : new class_2350[] {
                    class_2350.field_11036, class_2350.field_11043, class_2350.field_11035,
                    class_2350.field_11034, class_2350.field_11039}) {
                long q = class_2338.method_10060(p, d);
                if (!blocks.containsKey(q) && !reserved.contains(q) && aboveGround(q)) {
                    candidates.add(q);
                    faces.add(d);
                }
            }
        }
        int placed = 0;
        // A cell can be listed once per neighbouring hull block and is never removed, hence the
        // containsKey recheck and the cap of 200 tries.
        for (int tries = 0; placed < variant.hullCrystals && !candidates.isEmpty() && tries < 200; tries++) {
            int i = rand.method_43048(candidates.size());
            long q = candidates.getLong(i);
            if (!blocks.containsKey(q)) {
                blocks.put(q, crystal(rand, faces.get(i)));
                placed++;
            }
        }

        // Floor crystals scattered across the basin.
        int placedFloor = 0;
        for (int tries = 0; placedFloor < variant.floorCrystals && tries < 60; tries++) {
            double a = rand.method_43058() * Math.PI * 2.0;
            // The radius is 0.20 to 0.85 of the local scar radius, so floor crystals always land
            // inside the scar.
            double r = (0.20 + rand.method_43058() * 0.65) * edge(a);
            int x = cx + (int) Math.round(Math.cos(a) * r);
            int z = cz + (int) Math.round(Math.sin(a) * r);
            long q = class_2338.method_10064(x, floorY(x, z) + 1, z);
            if (!blocks.containsKey(q) && !reserved.contains(q)) {
                blocks.put(q, crystal(rand, class_2350.field_11036));
                placedFloor++;
            }
        }

        // An extra cache on the crater floor, off to one side of the wreck.
        if (variant.caches > 1 && variant.trailLength == 0) {
            for (int tries = 0; tries < 12; tries++) {
                // Aims roughly perpendicular to the wreck axis with ±0.5 rad of jitter. The side
                // alternates with each try because (tries % 2) * π flips it.
                double a = Math.atan2(uz, ux) + Math.PI / 2.0 + (rand.method_43058() - 0.5)
                        + (tries % 2) * Math.PI;
                double r = 0.7 * edge(a);
                int x = cx + (int) Math.round(Math.cos(a) * r);
                int z = cz + (int) Math.round(Math.sin(a) * r);
                long q = class_2338.method_10064(x, floorY(x, z) + 1, z);
                // The cell above must also be free of planned blocks.
                if (!blocks.containsKey(q) && !blocks.containsKey(class_2338.method_10060(q, class_2350.field_11036))) {
                    blocks.put(q, cacheFacing(class_2350.method_10147(cx - x, 0.0F, cz - z)));
                    // This return ends buildWreck, so it works only while this step stays last.
                    // Anything added after it would be skipped whenever the cache is placed.
                    return;
                }
            }
        }
    }

    /**
     * A furrow of scorch and wreck debris leading out past the rim behind the wreck, ending in a
     * cache. Ground features only.
     */
    private void buildTrail(class_5819 rand) {
        double bx = -ux, bz = -uz;          // bearing: away from the bow, out past the rim
        double px = -bz, pz = bx;           // perpendicular
        // The furrow starts 15% past the scar edge directly behind the wreck.
        double start = edge(Math.atan2(bz, bx)) * 1.15;
        // Its length is trailLength plus or minus up to 5.
        double length = variant.trailLength + rand.method_43048(11) - 5;
        int lastX = cx, lastZ = cz, lastDebris = 0;
        // Steps are 2 to 4 blocks apart, each with up to ±2 of sideways wander.
        for (double s = start; s < start + length; s += 2 + rand.method_43048(3)) {
            double lateral = (rand.method_43058() - 0.5) * 4.0;
            int x = cx + (int) Math.round(bx * s + px * lateral);
            int z = cz + (int) Math.round(bz * s + pz * lateral);
            lastX = x;
            lastZ = z;
            for (int dx = -1; dx <= 1; dx++) {          // the dragged scour
                for (int dz = -1; dz <= 1; dz++) {
                    if (rand.method_43058() < 0.55) {
                        ground.add(new Ground(x + dx, z + dz, 0, ModBlocks.SCORCHED_EARTH.method_9564()));
                    }
                }
            }
            // This marks the end of this step's scour and the start of its debris. After the loop
            // only the last step's debris is cut, and its scour stays.
            lastDebris = ground.size();
            // The skip chance rises linearly from 0 at the start to 0.5 at the far end.
            if (rand.method_43058() < (s - start) / length * 0.5) {
                continue;                               // debris thins out along the furrow
            }
            // A roll of 0–3 gives a hull block, sometimes stacked. A roll of 4–5 gives a two-block
            // drag one step along the bearing. A roll of 6–7 gives a crystal on scorch. A roll of
            // 8–9 gives a downward seam at dy 2 under a hull block at dy 3.
            int roll = rand.method_43048(10);
            if (roll < 4) {
                ground.add(new Ground(x, z, 0, hullBlock(rand)));
                if (rand.method_43056()) {
                    ground.add(new Ground(x, z, 1, hullBlock(rand)));
                }
            } else if (roll < 6) {
                int sx = (int) Math.round(bx), sz = (int) Math.round(bz);
                ground.add(new Ground(x, z, 0, hullBlock(rand)));
                ground.add(new Ground(x + sx, z + sz, 0, hullBlock(rand)));
                ground.add(new Ground(x + sx, z + sz, 1, hullBlock(rand)));
            } else if (roll < 8) {
                ground.add(new Ground(x, z, 0, ModBlocks.SCORCHED_EARTH.method_9564()));
                ground.add(new Ground(x, z, 1, crystal(rand, class_2350.field_11036)));
            } else {
                ground.add(new Ground(x, z, 0, ModBlocks.SCORCHED_EARTH.method_9564()));
                ground.add(new Ground(x, z, 2, seam(rand, class_2350.field_11033)));
                ground.add(new Ground(x, z, 3, hullBlock(rand)));
            }
        }
        ground.subList(lastDebris, ground.size()).clear(); // the furrow's end holds the cache, not debris
        ground.add(new Ground(lastX, lastZ, 0, ModBlocks.SCORCHED_EARTH.method_9564()));
        ground.add(new Ground(lastX, lastZ, 1, cacheFacing(class_2350.method_10147((float) ux, 0.0F, (float) uz))));
    }

    // ---------------------------------------------------------- per-chunk painting

    /** Writes this site's blocks that fall inside {@code chunkBox}. */
    void place(class_5281 level, class_3341 chunkBox, class_5819 random) {
        class_2338.class_2339 pos = new class_2338.class_2339();

        for (int x = chunkBox.method_35415(); x <= chunkBox.method_35418(); x++) {
            for (int z = chunkBox.method_35417(); z <= chunkBox.method_35420(); z++) {
                double t = t(x, z);
                // Past SCORCH_END a column is left untouched and draws nothing from its generator.
                if (t >= SCORCH_END) {
                    continue;
                }
                int h = level.method_8624(class_2902.class_2903.field_13194, x, z) - 1;
                class_5819 r = columnRandom(x, z);
                if (t < 1.0) {
                    carve(level, pos, x, z, h, t);
                } else if (t < RIM_END) {
                    rim(level, pos, x, z, h, t, r);
                } else if (r.method_43058() < (SCORCH_END - t) / (SCORCH_END - RIM_END) * 0.6) {
                    scorch(level, pos, x, z, h);
                }
            }
        }

        Long2IntOpenHashMap surface = new Long2IntOpenHashMap();
        for (Ground g : ground) {
            if (g.x < chunkBox.method_35415() || g.x > chunkBox.method_35418()
                    || g.z < chunkBox.method_35417() || g.z > chunkBox.method_35420()) {
                continue;
            }
            // The column height is read once per column, before any Ground entry here is written.
            // Stacked entries at dy 0, 1, 2 and 3 all measure from the original top block, not
            // from the rubble just placed.
            int h = surface.computeIfAbsent(class_2338.method_10064(g.x, 0, g.z),
                    column -> level.method_8624(class_2902.class_2903.field_13194, g.x, g.z) - 1);
            class_2680 top = level.method_8320(pos.method_10103(g.x, h, g.z));
            // Only place on dry natural ground or on ground already scorched.
            if (!top.method_26227().method_15769() || (!isGround(top)
                    && !top.method_27852(ModBlocks.SCORCHED_EARTH))) {
                continue;
            }
            pos.method_10103(g.x, h + g.dy, g.z);
            if (g.dy > 0 && !level.method_8320(pos).method_45474()) {
                continue; // never put rubble through a roof
            }
            set(level, pos, g.state, random);
        }

        // Planned blocks go down after the carve and the ground pass, so the crater clearing
        // cannot erase the wreck, the core or its caches.
        for (var e : blocks.long2ObjectEntrySet()) {
            pos.method_16363(e.getLongKey());
            if (chunkBox.method_14662(pos)) {
                set(level, pos, e.getValue(), random);
            }
        }

        // Patrol rolls once, in the chunk that holds the core.
        if (chunkBox.method_14662(core)) {
            PatrolSpawner.spawnAt(level, patrolSpots, PatrolSpawner.patrolSize(random), random);
        }
    }

    /** The crater itself: clear above the floor, fill beneath it, line it. */
    private void carve(class_5281 level, class_2338.class_2339 pos, int x, int z, int h, double t) {
        int floor = floorY(x, z);
        // Clear everything above the floor, up past the original surface.
        for (int y = floor + 1; y <= Math.max(h, gy) + 3; y++) {
            if (!level.method_8320(pos.method_10103(x, y, z)).method_26215()) {
                level.method_8652(pos, class_2246.field_10124.method_9564(), FLAGS);
            }
        }
        // Fill any gap between the surface and the floor.
        for (int y = h + 1; y < floor; y++) {
            level.method_8652(pos.method_10103(x, y, z), ModBlocks.SCORCHED_EARTH.method_9564(), FLAGS);
        }
        // Glass at the centre of the impact, scorched earth toward the lip.
        level.method_8652(pos.method_10103(x, floor, z),
                t < 0.45 ? ModBlocks.IMPACT_GLASS.method_9564() : ModBlocks.SCORCHED_EARTH.method_9564(), FLAGS);
        level.method_8652(pos.method_10103(x, floor - 1, z), ModBlocks.SCORCHED_EARTH.method_9564(), FLAGS);
    }

    /** The rim: scorched surface raised into a low ridge that falls off outward. */
    private void rim(class_5281 level, class_2338.class_2339 pos, int x, int z, int h, double t, class_5819 r) {
        class_2680 top = level.method_8320(pos.method_10103(x, h, z));
        if (!top.method_26227().method_15769() || !isGround(top)) {
            return;
        }
        level.method_8652(pos, ModBlocks.SCORCHED_EARTH.method_9564(), FLAGS);      // melted crust
        // The ridge height is round(1.6 ± 0.3) at the lip, giving 1 or 2. It is round(0 ± 0.3),
        // giving 0, at RIM_END.
        int bump = (int) Math.round((1.0 - (t - 1.0) / (RIM_END - 1.0)) * 1.6
                + r.method_43058() * 0.6 - 0.3);                                   // hummock topology
        // Raising stops at the first block that is not replaceable.
        for (int k = 1; k <= bump && level.method_8320(pos.method_10103(x, h + k, z)).method_45474(); k++) {
            level.method_8652(pos, ModBlocks.SCORCHED_EARTH.method_9564(), FLAGS);
        }
        clearPlant(level, pos.method_10103(x, h + Math.max(bump, 0) + 1, z));
    }

    /** Fallout past the rim: burnt patches that fade and break up toward the untouched ground. */
    private void scorch(class_5281 level, class_2338.class_2339 pos, int x, int z, int h) {
        class_2680 top = level.method_8320(pos.method_10103(x, h, z));
        if (!top.method_26227().method_15769() || !isGround(top)) {
            return;
        }
        level.method_8652(pos, ModBlocks.SCORCHED_EARTH.method_9564(), FLAGS);
        clearPlant(level, pos.method_10103(x, h + 1, z));
    }

    private static void clearPlant(class_5281 level, class_2338 pos) {
        class_2680 above = level.method_8320(pos);
        // Blocks holding fluid are kept, so this clears only dry replaceable growth.
        if (!above.method_26215() && above.method_45474() && above.method_26227().method_15769()) {
            level.method_8652(pos, class_2246.field_10124.method_9564(), FLAGS);
        }
    }

    /** Natural terrain the crash may scorch and raise. */
    private static boolean isGround(class_2680 state) {
        return state.method_26164(class_3481.field_29822) || state.method_26164(class_3481.field_15466)
                || state.method_26164(class_3481.field_25806) || state.method_26164(class_3481.field_36265)
                || state.method_27852(class_2246.field_10255) || state.method_27852(class_2246.field_10491)
                || state.method_27852(class_2246.field_10460) || state.method_27852(class_2246.field_37556);
    }

    /** Places a block, then sets up the core's radius or the cache's loot table. */
    private void set(class_5281 level, class_2338 pos, class_2680 state, class_5819 random) {
        level.method_8652(pos, state, FLAGS);
        if (state.method_27852(ModBlocks.SIPHON_CORE)
                && level.method_8321(pos) instanceof SiphonCoreBlockEntity core) {
            // The radius is read from config each time a core is placed, not when the site is
            // planned.
            core.setRadius(MelrovexConfig.get().crashSiteCoreRadius);
        } else if (state.method_27852(ModBlocks.VESPERINE_CACHE)) {
            class_8934.method_54868(level, random, pos, CACHE_LOOT);
        }
    }

    // ----------------------------------------------------------------- materials

    /** True for hull cells with at least one neighbour outside the hull. */
    private static boolean isShell(LongOpenHashSet hull, long p) {
        for (class_2350 d : class_2350.values()) {
            if (!hull.contains(class_2338.method_10060(p, d))) {
                return true;
            }
        }
        return false;
    }

    private static double sq(double d) {
        return d * d;
    }

    private class_2680 seam(class_5819 rand, class_2350 facing) {
        class_2248 block = rand.method_43058() < variant.flickerChance
                ? ModBlocks.FLICKERING_LITANY_SEAM : ModBlocks.LITANY_SEAM;
        return block.method_9564().method_11657(class_5542.field_27087, facing);
    }

    private static class_2680 crystal(class_5819 rand, class_2350 facing) {
        int roll = rand.method_43048(20);
        // Draws 0–7 give a cluster (40%), 8–14 a large bud (35%) and 15–19 a small bud (25%).
        class_2248 block = roll < 8 ? ModBlocks.DUSK_CRYSTAL_CLUSTER
                : (roll < 15 ? ModBlocks.LARGE_DUSK_CRYSTAL_BUD : ModBlocks.SMALL_DUSK_CRYSTAL_BUD);
        return block.method_9564().method_11657(class_5542.field_27087, facing);
    }

    private class_2680 hullBlock(class_5819 rand) {
        return (rand.method_43058() < 0.4 ? ModBlocks.CRACKED_LANDER_HULL : ModBlocks.LANDER_HULL)
                .method_9564();
    }

    private static class_2680 cacheFacing(class_2350 facing) {
        return ModBlocks.VESPERINE_CACHE.method_9564().method_11657(VesperineCacheBlock.FACING, facing);
    }
}
