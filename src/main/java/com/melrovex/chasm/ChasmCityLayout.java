package com.melrovex.chasm;

import com.melrovex.Melrovex;
import com.melrovex.echo.EchoWolf;
import com.melrovex.light.MirrorFacing;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModEntities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3730;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8934;

/**
 * The chasm city's layout: a round shaft sunk below the origin, cut into
 * stacked bands (quarters, shrine, archive, garrison, spine, abyss) whose cells
 * come from the quarter builders, three works shafts beside it, and the props,
 * mobs and mechanisms, linked once their chunk is placed.
 *
 * <p>Layout coordinates are world offsets from the origin, which is the corner
 * shared by the four cells of the centre column; a cell at depth d sits at
 * layout y -d. The city's turn does not rotate the grid: each quarter gets an
 * {@link Axis} instead. The underground axes are cardinal (the quarter turn
 * nearest to the city's turn), the ground promenade turns freely.
 */
public final class ChasmCityLayout {

    private ChasmCityLayout() {}

    /** The shaft's radius in every band. */
    static final double R = 18.0;
    /** Radius of the plaza cleared above the ground. */
    static final double CLEAR = 22.0;
    /** How high above the ground the plaza is cleared. */
    static final int SKY = 40;
    /** The deepest layer the layout touches. */
    static final int DEEPEST = 119;
    /** Half the width of the city's bounds, enough for every turn. */
    static final int REACH = 44;

    /** The bands of the shaft: {first open depth, last open depth, floor depth}. */
    static final int[][] BANDS = {
        {1, ChasmQuarters.GROUND - 1, ChasmQuarters.GROUND},
        {ChasmShrine.ROOF + 1, ChasmShrine.FLOOR - 1, ChasmShrine.FLOOR},
        {ChasmArchive.ROOF + 1, ChasmArchive.FLOOR - 1, ChasmArchive.FLOOR},
        {ChasmGarrison.CEILING + 1, ChasmGarrison.YARD - 1, ChasmGarrison.YARD},
        {ChasmSpine.ROOF + 1, ChasmSpine.FLOOR - 1, ChasmSpine.FLOOR},
        {ChasmAbyss.CEILING + 1, ChasmAbyss.FLOOR - 1, ChasmAbyss.FLOOR},
    };
    /** The plate band of each band's floor. */
    static final int[] FLOOR_PLATE = {0, 0, 1, 1, 2, 2};

    private static final class_2680 AIR = class_2246.field_10124.method_9564();

    /** One plan per turn: the layout only depends on it. */
    private static final Map<Integer, Plan> PLANS = new ConcurrentHashMap<>();
    /** Cities placed since start, by level, then by origin: their turn. */
    private static final Map<class_3218, Map<Long, Integer>> CITIES = Collections.synchronizedMap(new WeakHashMap<>());
    /** The chunks each city has been placed into, by level, then by origin. */
    private static final Map<class_3218, Map<Long, Set<Long>>> PLACED = Collections.synchronizedMap(new WeakHashMap<>());
    /** Set while the layout writes its own blocks, so the guard lets them through. */
    private static final ThreadLocal<Boolean> PLACING = ThreadLocal.withInitial(() -> false);

    // ---- Small helpers the quarter builders share ----

    /** Signed difference a - b in degrees, wrapped to [-180, 180). */
    static double angleDiff(double a, double b) {
        return ((a - b) % 360 + 540) % 360 - 180;
    }

    /** Hash noise in 0..99 for a pair of cell numbers and a salt. */
    static int fleck(int a, int b, int salt) {
        int h = a * 73856093 ^ b * 19349663 ^ salt * 83492791;
        h ^= h >>> 13;
        h *= 0x5bd1e995;
        h ^= h >>> 15;
        return Math.floorMod(h, 100);
    }

    /**
     * A quarter's frame: u and v measured from the city centre along a heading,
     * v a quarter turn to the left of u.
     */
    public static final class Axis {
        final double cos, sin;

        Axis(int degrees) {
            int d = Math.floorMod(degrees, 360);
            switch (d) {
                case 0 -> { cos = 1; sin = 0; }
                case 90 -> { cos = 0; sin = 1; }
                case 180 -> { cos = -1; sin = 0; }
                case 270 -> { cos = 0; sin = -1; }
                default -> { cos = Math.cos(Math.toRadians(d)); sin = Math.sin(Math.toRadians(d)); }
            }
        }

        /** Layout point to the frame's u. */
        public double u(double cx, double cz) { return cx * cos + cz * sin; }

        /** Layout point to the frame's v. */
        public double v(double cx, double cz) { return -cx * sin + cz * cos; }

        /** Frame point to the layout's x. */
        public double cx(double u, double v) { return u * cos - v * sin; }

        /** Frame point to the layout's z. */
        public double cz(double u, double v) { return u * sin + v * cos; }

        /** The world axis nearest to the frame's v. */
        public class_2350.class_2351 across() {
            return Math.abs(sin) > Math.abs(cos) ? class_2350.class_2351.field_11048 : class_2350.class_2351.field_11051;
        }
    }

    /**
     * One works leg: its top and bottom depth, the box cut for it (u from near
     * to the works' back, v from vFrom to vTo, depths carveFrom..carveTo) and
     * its bridges {floor depth, u from, u to}: a floor with three open layers
     * over it, running out of the shaft at |v| < 2.
     */
    public record Leg(int top, int bottom, double near, double vFrom, double vTo,
                      int carveFrom, int carveTo, double[][] bridges) {}

    /** The switchback stairs from the grove down to the shrine balcony. */
    static final Leg SWITCHBACK = new Leg(16, 30, 20, -9, 15, 13, 29,
        new double[][] {{16, 15, 22.5}, {30, 15, 20.5}});
    /** The gallery from the archive door down to the garrison balcony. */
    static final Leg GALLERY = new Leg(56, 68, 23.5, -4, 4, 50, 67,
        new double[][] {{56, 15, 24.5}, {68, 15, 28.5}});
    /** The lower works from the spine floor down to the abyss gantry. */
    static final Leg LOWER = new Leg(86, 112, 18, -9, 17, 86, 111,
        new double[][] {{94, 15, 20.5}, {104, 14, 20.5}});

    /** A works shaft beside the city: its frame, the u of its back wall, and its leg. */
    public record Works(Axis axis, double back, Leg leg) {

        /** Whether the shaft's box or one of its passages is open at a frame point. */
        boolean open(double u, double v, int d) {
            if (u >= leg.near() && u < back + 0.5 && v >= leg.vFrom() && v < leg.vTo()
                && d >= leg.carveFrom() && d <= leg.carveTo()) return true;
            for (double[] b : leg.bridges()) {
                if (Math.abs(v) < 2 && u >= b[1] && u < b[2] && d >= b[0] - 3 && d < b[0]) return true;
            }
            return false;
        }

        /** Whether a frame point is a bridge's floor. */
        boolean bridge(double u, double v, int d) {
            for (double[] b : leg.bridges()) {
                if (Math.abs(v) < 2 && u >= b[1] && u < b[2] && d == (int) b[0]) return true;
            }
            return false;
        }

        /** Whether the shaft's cells may place anything at a frame point. */
        boolean near(double u, double v, int d) {
            return u >= leg.near() - 3 && u < back + 10 && v >= leg.vFrom() - 2 && v < leg.vTo() + 2
                && d >= leg.carveFrom() - 8 && d <= leg.carveTo() + 3;
        }
    }

    /**
     * Everything the quarter builders lay out for one turn: props by layout
     * key, and the places the layout links or spawns.
     */
    public static final class Plan {
        public int turn;
        public final Map<Long, class_2680> props = new HashMap<>();
        public final Map<Long, String> loot = new HashMap<>();
        public final List<Long> brakes = new ArrayList<>();
        public final List<Long> caches = new ArrayList<>();
        public final List<Long> vowAlcoves = new ArrayList<>();
        public final List<Long> coffers = new ArrayList<>();
        public final List<Long> marshalSeals = new ArrayList<>();
        public final List<Long> spineWells = new ArrayList<>();
        public final List<Long> vowGuards = new ArrayList<>();
        public final List<Long> vaults = new ArrayList<>();
        public final List<Long> seals = new ArrayList<>();
        public final List<Long> wells = new ArrayList<>();
        public final List<Long> titheSeals = new ArrayList<>();
        public final List<double[]> driftSegments = new ArrayList<>();
        public final List<double[]> tetherSlabs = new ArrayList<>();
        public final List<double[]> tideStones = new ArrayList<>();
        public final List<double[]> boreShards = new ArrayList<>();
        public final List<double[]> echoes = new ArrayList<>();
        public final Map<Long, long[]> wheels = new HashMap<>();
        public final Map<Long, Integer> levers = new HashMap<>();
        public long drive, marshal, orrery, machinery, tithe, titheMoon;
        public int titheFloor;
        public MirrorFacing slabMirror;
        public MirrorFacing[] solution;
        public long[] puzzleMirrors;

        /** The seals round the spine's reliquary, cleared when the drive stops. */
        final List<Long> driveSeals = new ArrayList<>();
        Axis quarters, ground, shrine, archive, garrison, spine, abyss;
        final List<Works> works = new ArrayList<>();

        /** Whether the layout leaves rock at a frame point of the given axis. */
        public boolean rock(Axis a, double u, double v, int depth) {
            return !open(a.cx(u, v), a.cz(u, v), depth);
        }

        /** Whether the layout opens a layout point: a band of the shaft or a works shaft. */
        boolean open(double cx, double cz, int d) {
            if (Math.hypot(cx, cz) < R && band(d) >= 0 && d < BANDS[band(d)][2]) return true;
            for (Works w : works) {
                if (w.open(w.axis().u(cx, cz), w.axis().v(cx, cz), d)) return true;
            }
            return false;
        }
    }

    /** The band whose open layers or floor hold a depth, or -1 in the rock between. */
    static int band(int d) {
        for (int i = 0; i < BANDS.length; i++) {
            if (d >= BANDS[i][0] && d <= BANDS[i][2]) return i;
        }
        return -1;
    }

    /** The plan for a turn, built once. */
    static Plan plan(int turn) {
        return PLANS.computeIfAbsent(Math.floorMod(turn, 360), ChasmCityLayout::build);
    }

    private static Plan build(int turn) {
        Plan p = new Plan();
        p.turn = turn;
        int base = Math.floorMod(Math.round(turn / 90f), 4) * 90;
        p.ground = new Axis(turn);
        p.quarters = new Axis(base);
        p.shrine = new Axis(base);
        p.archive = new Axis(base + 90);
        p.garrison = new Axis(base + 90);
        p.spine = new Axis(base);
        p.abyss = new Axis(base + 90);
        // The switchback behind the grove door, the gallery behind the archive
        // door, and the lower works off the spine floor onto the gantry.
        p.works.add(new Works(new Axis(base), 26, SWITCHBACK));
        p.works.add(new Works(new Axis(base + 270), 32, GALLERY));
        p.works.add(new Works(new Axis(base + 180), 24, LOWER));

        ChasmQuarters.build(p, p.quarters, p.ground);
        ChasmShrine.build(p, p.shrine);
        ChasmArchive.build(p, p.archive);
        ChasmGarrison.build(p, p.garrison);
        ChasmSpine.build(p, p.spine);
        ChasmAbyss.build(p, p.abyss);
        for (Works w : p.works) ChasmWorks.bores(p, w);

        // The spine wells, awake but unticked: the marshal's fall makes them grow.
        for (long w : p.spineWells) p.props.put(w, ModBlocks.LITANY_WELLS[0].method_9564());
        // The private moon above the opening.
        p.props.put(p.titheMoon, ModBlocks.CHASM_MOON.method_9564());
        // The spine's reliquary sits in a cage of seals that the drive clears.
        List<Long> cages = new ArrayList<>();
        for (Map.Entry<Long, class_2680> e : p.props.entrySet()) {
            if (e.getValue().method_27852(ModBlocks.RELIQUARY) && e.getValue().method_11654(ReliquaryBlock.KEY) == 2) {
                cages.add(e.getKey());
            }
        }
        for (long at : cages) {
            class_2338 c = class_2338.method_10092(at);
            for (class_2350 side : new class_2350[] {class_2350.field_11043, class_2350.field_11035,
                    class_2350.field_11039, class_2350.field_11034, class_2350.field_11036}) {
                long s = c.method_10093(side).method_10063();
                if (p.props.containsKey(s)) continue;
                p.props.put(s, ModBlocks.MOON_SEAL.method_9564());
                p.driveSeals.add(s);
            }
        }
        return p;
    }

    /** The piece's box: the shaft, the works and the cleared plaza for any turn. */
    public static class_3341 bounds(class_2338 origin) {
        int x = origin.method_10263(), y = origin.method_10264(), z = origin.method_10260();
        return new class_3341(x - REACH, y - DEEPEST, z - REACH, x + REACH - 1, y + SKY, z + REACH - 1);
    }

    /**
     * During world generation, whether a write at pos would touch the city:
     * its shaft and walls, the cleared plaza, or a works shaft, in a chunk the
     * city has already been placed into.
     */
    public static boolean guarded(class_3218 level, class_2791 chunk, class_2338 pos) {
        Map<Long, Integer> cities = CITIES.get(level);
        if (PLACING.get() || cities == null) return false;
        for (Map.Entry<Long, Integer> city : cities.entrySet()) {
            class_2338 o = class_2338.method_10092(city.getKey());
            int lx = pos.method_10263() - o.method_10263();
            int ly = pos.method_10264() - o.method_10264();
            int lz = pos.method_10260() - o.method_10260();
            if (lx < -REACH || lx >= REACH || lz < -REACH || lz >= REACH || ly < -DEEPEST || ly > SKY) continue;
            Set<Long> placed = PLACED.getOrDefault(level, Map.of()).get(city.getKey());
            if (placed == null || !placed.contains(chunk.method_12004().method_8324())) continue;
            Plan plan = plan(city.getValue());
            double cx = lx + 0.5, cz = lz + 0.5, r = Math.hypot(cx, cz);
            int d = -ly;
            if (d < 0 && r < CLEAR) return true;
            if (d >= -1 && r < R + 2) return true;
            for (Works w : plan.works) {
                double u = w.axis().u(cx, cz), v = w.axis().v(cx, cz);
                if (w.open(u, v, d) || w.near(u, v, d) && ChasmWorks.cell(w, plan, u, v, d) != null) return true;
            }
        }
        return false;
    }

    /** The block for a cell, or null to leave the world's block as it is. */
    private static class_2680 cell(Plan plan, int lx, int lz, int d) {
        class_2680 prop = plan.props.get(class_2338.method_10064(lx, -d, lz));
        if (prop != null) return prop;
        double cx = lx + 0.5, cz = lz + 0.5, r = Math.hypot(cx, cz);
        if (d < -1) return r < CLEAR ? AIR : null;
        if (r < R) {
            class_2680 s = quarter(plan, lx, lz, cx, cz, r, d);
            if (s != null) return s;
            if (d < 0) return r < CLEAR ? AIR : null;
            int b = band(d);
            if (b >= 0) {
                return d == BANDS[b][2] ? ModBlocks.CHASM_PLATES[FLOOR_PLATE[b]].method_9564() : AIR;
            }
            return null;
        }
        for (Works w : plan.works) {
            double u = w.axis().u(cx, cz), v = w.axis().v(cx, cz);
            if (w.bridge(u, v, d)) return ModBlocks.CHASM_PLATES[d > 80 ? 2 : d > 40 ? 1 : 0].method_9564();
            if (w.near(u, v, d)) {
                class_2680 s = ChasmWorks.cell(w, plan, u, v, d);
                if (s != null) return s;
            }
            if (w.open(u, v, d)) return AIR;
        }
        if (d == -1) return r < CLEAR ? AIR : null;
        return null;
    }

    /** The quarter builder whose depths hold d, inside the shaft. */
    private static class_2680 quarter(Plan p, int lx, int lz, double cx, double cz, double r, int d) {
        if (d >= -1 && d < ChasmQuarters.GROUND) return ChasmQuarters.cell(p, p.quarters, p.ground, lx, lz, cx, cz, r, d);
        if (d > ChasmShrine.ROOF && d < ChasmShrine.FLOOR) return ChasmShrine.cell(p.shrine, lx, lz, cx, cz, r, d);
        if (d > ChasmArchive.ROOF && d <= ChasmArchive.PIT) return ChasmArchive.cell(p.archive, lx, lz, cx, cz, r, d);
        if (d > ChasmGarrison.CEILING && d < ChasmGarrison.YARD) return ChasmGarrison.cell(p.garrison, lx, lz, cx, cz, r, d);
        if (d > ChasmSpine.ROOF && d < ChasmSpine.FLOOR) return ChasmSpine.cell(p.spine, lx, lz, cx, cz, r, d);
        if (d > ChasmAbyss.CEILING && d < ChasmAbyss.FLOOR) return ChasmAbyss.cell(p.abyss, lx, lz, cx, cz, r, d);
        return null;
    }

    /** What fills a hole in the rock round the shaft. */
    private static class_2680 rock(int d) {
        if (d <= 0) return class_2246.field_10219.method_9564();
        if (d < 4) return class_2246.field_10566.method_9564();
        return (d < 24 ? class_2246.field_10340 : class_2246.field_28888).method_9564();
    }

    /**
     * Places the part of the city inside chunkBox: the shaft and its bands,
     * the works, the plaza and the props, then links the mechanisms and spawns
     * the mobs standing in this chunk.
     */
    public static void place(class_5281 level, class_3341 chunkBox, class_2338 origin, int turn) {
        Plan plan = plan(turn);
        long city = origin.method_10063();
        CITIES.computeIfAbsent(level.method_8410(), k -> new ConcurrentHashMap<>()).put(city, Math.floorMod(turn, 360));
        PLACED.computeIfAbsent(level.method_8410(), k -> new ConcurrentHashMap<>())
            .computeIfAbsent(city, k -> ConcurrentHashMap.newKeySet())
            .add(new class_1923(chunkBox.method_35415() >> 4, chunkBox.method_35417() >> 4).method_8324());
        PLACING.set(true);
        try {
            blocks(level, chunkBox, origin, plan);
            link(level, chunkBox, origin, plan);
        } finally {
            PLACING.set(false);
        }
    }

    private static void blocks(class_5281 level, class_3341 chunkBox, class_2338 origin, Plan plan) {
        class_3341 box = bounds(origin);
        if (!box.method_14657(chunkBox)) return;
        int ox = origin.method_10263(), oy = origin.method_10264(), oz = origin.method_10260();
        int ax = Math.max(box.method_35415(), chunkBox.method_35415());
        int bx = Math.min(box.method_35418(), chunkBox.method_35418());
        int az = Math.max(box.method_35417(), chunkBox.method_35417());
        int bz = Math.min(box.method_35420(), chunkBox.method_35420());
        int ay = Math.max(box.method_35416(), chunkBox.method_35416());
        int by = Math.min(box.method_35419(), chunkBox.method_35419());
        class_2338.class_2339 p = new class_2338.class_2339();
        for (int wx = ax; wx <= bx; wx++)
        for (int wz = az; wz <= bz; wz++) {
            int lx = wx - ox, lz = wz - oz;
            double r = Math.hypot(lx + 0.5, lz + 0.5);
            for (int wy = by; wy >= ay; wy--) {
                int d = oy - wy;
                class_2680 s = cell(plan, lx, lz, d);
                p.method_10103(wx, wy, wz);
                class_2680 here = level.method_8320(p);
                if (s == null) {
                    // Holes in the rock round the shaft are filled, so caves
                    // and their water stay out of the city.
                    boolean hole = here.method_26215() || !here.method_26227().method_15769();
                    if (hole && d >= 0 && d <= DEEPEST && r < R + 2 && r < CLEAR
                            && !plan.open(lx + 0.5, lz + 0.5, d)) {
                        level.method_8652(p, rock(d), 2);
                    }
                    continue;
                }
                // Air over air is skipped.
                if (s.method_26215() && here.method_26215()) continue;
                level.method_8652(p, s, 2);
            }
        }
    }

    private static class_2338 at(class_2338 origin, long key) {
        return origin.method_10081(class_2338.method_10092(key));
    }

    /** Links the mechanisms, fills the containers and spawns the mobs standing in chunkBox. */
    private static void link(class_5281 level, class_3341 chunkBox, class_2338 origin, Plan plan) {
        Function<Long, class_2338> wo = k -> at(origin, k);
        int ox = origin.method_10263(), oy = origin.method_10264(), oz = origin.method_10260();

        // Loot: coffers by their table, the shrine vault and the caches.
        for (long c : plan.coffers) {
            loot(level, chunkBox, wo.apply(c), plan.loot.getOrDefault(c, "chasm_quarters"));
        }
        for (Map.Entry<Long, String> e : plan.loot.entrySet()) {
            if (!plan.coffers.contains(e.getKey())) loot(level, chunkBox, wo.apply(e.getKey()), e.getValue());
        }
        for (long v : plan.vaults) loot(level, chunkBox, wo.apply(v), plan.loot.getOrDefault(v, "chasm_shrine"));
        for (long c : plan.caches) loot(level, chunkBox, wo.apply(c), "chasm_cache");

        // The moon wheels turn their irises.
        for (Map.Entry<Long, long[]> e : plan.wheels.entrySet()) {
            class_2338 w = wo.apply(e.getKey());
            if (!chunkBox.method_14662(w) || !(level.method_8321(w) instanceof MoonWheelBlock.Entity wheel)) continue;
            List<class_2338> irises = new ArrayList<>();
            for (long i : e.getValue()) irises.add(wo.apply(i));
            wheel.link(irises);
        }
        // The orrery levers, and the orrery with what it opens.
        class_2338 orrery = wo.apply(plan.orrery);
        for (Map.Entry<Long, Integer> e : plan.levers.entrySet()) {
            class_2338 l = wo.apply(e.getKey());
            if (chunkBox.method_14662(l) && level.method_8321(l) instanceof OrreryLeverBlock.Entity lever) {
                lever.link(orrery, e.getValue());
            }
        }
        if (chunkBox.method_14662(orrery) && level.method_8321(orrery) instanceof OrreryBlock.Entity o) {
            o.link(plan.seals.stream().map(wo).toList(), plan.vaults.stream().map(wo).toList(),
                plan.wells.stream().map(wo).toList());
        }

        // The drive, its brakes and the seals it clears.
        class_2338 drive = wo.apply(plan.drive);
        if (chunkBox.method_14662(drive) && level.method_8321(drive) instanceof DriveBlock.Entity d) {
            d.set(ox - drive.method_10263(), oz - drive.method_10260(),
                plan.brakes.stream().map(wo).toList(), plan.driveSeals.stream().map(wo).toList());
        }
        for (long b : plan.brakes) {
            class_2338 at = wo.apply(b);
            if (chunkBox.method_14662(at) && level.method_8321(at) instanceof DriveBrakeBlock.Entity brake) brake.link(drive);
        }

        // The machinery's frame: the abyss axis, and the way back to the origin.
        class_2338 machinery = wo.apply(plan.machinery);
        if (chunkBox.method_14662(machinery) && level.method_8321(machinery) instanceof MachineryBlock.Entity m) {
            class_2338 off = class_2338.method_10092(plan.machinery);
            m.set((int) Math.round(plan.abyss.cos), (int) Math.round(plan.abyss.sin),
                off.method_10263(), off.method_10264(), off.method_10260());
        }

        // The tide stones, each under its iris.
        for (double[] t : plan.tideStones) {
            class_2338 foot = class_2338.method_49637(ox + t[0], oy + t[1], oz + t[3]);
            if (!chunkBox.method_14662(foot)) continue;
            class_2338 iris = wo.apply(iris(plan, t));
            level.method_30771(TideStone.place(level.method_8410(), ox + t[0], oy + t[1], oy + t[2], oz + t[3], iris));
        }
        // The tether slabs: home and berth in the archive's frame, the post in layout cells.
        for (double[] t : plan.tetherSlabs) {
            class_243 home = new class_243(ox + plan.archive.cx(t[0], t[2]), oy + t[1], oz + plan.archive.cz(t[0], t[2]));
            if (!chunkBox.method_14662(class_2338.method_49637(home.field_1352, home.field_1351, home.field_1350))) continue;
            class_243 berth = new class_243(ox + plan.archive.cx(t[3], t[5]), oy + t[4], oz + plan.archive.cz(t[3], t[5]));
            class_2338 post = origin.method_10069((int) t[6], (int) t[7], (int) t[8]);
            level.method_30771(TetherSlab.place(level.method_8410(), home, berth, post, plan.slabMirror));
        }

        // The tithe engine in the abyss, under the moon.
        class_2338 tithe = wo.apply(plan.tithe);
        if (chunkBox.method_14662(tithe)) {
            TitheEngine engine = ModEntities.TITHE_ENGINE.method_5883(level.method_8410());
            if (engine != null) {
                engine.method_5808(tithe.method_10263() + 0.5, tithe.method_10264(), tithe.method_10260() + 0.5,
                    facing(tithe, ox, oz), 0);
                engine.method_5943(level, level.method_8404(tithe), class_3730.field_16474, null);
                engine.guard(new class_243(ox, oy + plan.titheFloor, oz), tithe,
                    plan.titheSeals.stream().map(wo).toList(), wo.apply(plan.titheMoon));
                level.method_30771(engine);
            }
        }
        // The marshal in the garrison yard.
        class_2338 marshal = wo.apply(plan.marshal);
        if (chunkBox.method_14662(marshal)) {
            MoonMarshal m = ModEntities.MOON_MARSHAL.method_5883(level.method_8410());
            if (m != null) {
                m.method_5808(marshal.method_10263() + 0.5, marshal.method_10264(), marshal.method_10260() + 0.5,
                    facing(marshal, ox, oz), 0);
                m.method_5943(level, level.method_8404(marshal), class_3730.field_16474, null);
                m.guard(marshal, plan.marshalSeals.stream().map(wo).toList(),
                    plan.spineWells.stream().map(wo).toList(), plan.vowAlcoves.stream().map(wo).toList());
                level.method_30771(m);
            }
        }
        // The vowsworn posted in the yard.
        for (long g : plan.vowGuards) {
            class_2338 post = wo.apply(g);
            if (!chunkBox.method_14662(post)) continue;
            Vowsworn v = ModEntities.VOWSWORN.method_5883(level.method_8410());
            if (v == null) continue;
            v.method_5808(post.method_10263() + 0.5, post.method_10264(), post.method_10260() + 0.5, facing(post, ox, oz), 0);
            v.method_5943(level, level.method_8404(post), class_3730.field_16474, null);
            v.post(post);
            level.method_30771(v);
        }
        // Bore shards at the works' mouths.
        for (double[] b : plan.boreShards) {
            class_2338 at = class_2338.method_49637(ox + b[0], oy + b[1], oz + b[2]);
            if (!chunkBox.method_14662(at)) continue;
            BoreShard shard = ModEntities.BORE_SHARD.method_5883(level.method_8410());
            if (shard == null) continue;
            shard.method_5808(ox + b[0], oy + b[1], oz + b[2], level.method_8409().method_43057() * 360f, 0);
            shard.method_5943(level, level.method_8404(at), class_3730.field_16474, null);
            shard.home(at);
            level.method_30771(shard);
        }
        // Echoes wandering the lower works.
        for (double[] e : plan.echoes) {
            class_2338 at = class_2338.method_49637(ox + e[0], oy + e[1], oz + e[2]);
            if (!chunkBox.method_14662(at)) continue;
            EchoWolf wolf = ModEntities.ECHO_WOLF.method_5883(level.method_8410());
            if (wolf == null) continue;
            wolf.method_5808(ox + e[0], oy + e[1], oz + e[2], level.method_8409().method_43057() * 360f, 0);
            wolf.method_5943(level, level.method_8404(at), class_3730.field_16474, null);
            wolf.method_5971();
            level.method_30771(wolf);
        }
    }

    /** The iris over a tide stone: the wheels' iris in the stone's column, else its packed key. */
    private static long iris(Plan plan, double[] stone) {
        int x = (int) Math.floor(stone[0]), z = (int) Math.floor(stone[3]);
        for (long[] irises : plan.wheels.values()) {
            for (long i : irises) {
                class_2338 c = class_2338.method_10092(i);
                if (c.method_10263() == x && c.method_10260() == z) return i;
            }
        }
        return (long) stone[4];
    }

    /** Yaw facing the shaft's centre from a cell. */
    private static float facing(class_2338 from, int ox, int oz) {
        double dx = ox - (from.method_10263() + 0.5), dz = oz - (from.method_10260() + 0.5);
        return (float) Math.toDegrees(Math.atan2(-dx, dz));
    }

    private static void loot(class_5281 level, class_3341 chunkBox, class_2338 at, String table) {
        if (!chunkBox.method_14662(at) || level.method_8321(at) == null) return;
        class_8934.method_54868(level, level.method_8409(), at,
            class_5321.method_29179(class_7924.field_50079, Melrovex.id("chests/" + table)));
    }
}
