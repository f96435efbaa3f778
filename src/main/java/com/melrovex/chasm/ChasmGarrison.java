package com.melrovex.chasm;

import com.melrovex.furnish.BunkBlock;
import com.melrovex.furnish.TallFurnishingBlock;
import com.melrovex.registry.ModBlocks;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_2756;
import net.minecraft.class_3749;

/**
 * The garrison ring: bunks with a coffer or lance rack in each lodge bay, the yard's
 * furnishings, the central seals, and the stair, balcony and roof cells.
 */
final class ChasmGarrison {
    static final int CEILING = 64;
    /** The balcony floor. */
    static final int BALCONY = 68;
    /** The lodge roof. */
    static final int UPPER = 74;
    /** The bottom of the lower lodge band; the yard sits just above it. */
    static final int YARD = 80;
    /** The stair's run of bearings, in degrees. */
    static final double STAIR_FROM = 200.0;
    static final double STAIR_TO = 262.0;

    /**
     * The stair runs from INNER out to just short of FRONT. The balcony floor starts at INNER and
     * the lodge fronts start at FRONT.
     */
    static final double INNER = 13.0;
    static final double FRONT = 15.5;

    private ChasmGarrison() {}

    static class_2680 plate() {
        return ModBlocks.CHASM_PLATES[1].method_9564();
    }

    /**
     * Bearing in degrees from the u axis towards v. It is folded into 0 to 360 because atan2 gives
     * -180 to 180.
     */
    static double bearing(ChasmCityLayout.Axis a, double cx, double cz) {
        double deg = Math.toDegrees(Math.atan2(a.v(cx, cz), a.u(cx, cz)));
        return deg < 0 ? deg + 360 : deg;
    }

    /** The tread for a bearing inside the stair's run: 69 at its start, 80 at its end. */
    static int step(double θ) {
        // Example: a bearing of 231 is halfway along the 62° run, which is 5.5 of the 11 steps;
        // that rounds to 6 and gives tread 75. Bearings outside the run give treads outside 69–80,
        // so callers clamp first.
        return 69 + (int) Math.round((θ - STAIR_FROM) / (STAIR_TO - STAIR_FROM) * (YARD - 69));
    }

    static boolean inStair(double θ) {
        // The run is widened by a degree at each end so cells on its edges still count. This means
        // step() needs the bearing clamped.
        return θ >= STAIR_FROM - 1 && θ <= STAIR_TO + 1;
    }

    static void build(ChasmCityLayout.Plan p, ChasmCityLayout.Axis a) {
        class_2680 lantern = ModBlocks.MOON_LANTERN.method_9564()
                .method_11657(class_3749.field_16545, true);

        // Lodge bays: twelve to a band, with the stair's bearings left out of the lower band.
        int n = 0;
        // Each band is {top, bottom} in depth. Furniture stands on the layer just above the
        // bottom, e.g. y -79 for the lower band.
        for (int[] band : new int[][]{{BALCONY, UPPER}, {UPPER, YARD}}) {
            int wall = -(band[1] - 1);
            for (int k = 0; k < 12; k++) {
                // Bay centres at 15°, 45°, … 345° sit midway between the 30° dividers drawn by
                // cell(). In the lower band the stair takes 225° and 255°.
                double θ = 15 + 30.0 * k;
                if (inStair(θ) && band[1] == YARD) continue;
                double ct = Math.toRadians(θ);
                double cu = Math.cos(ct);
                double cv = Math.sin(ct);
                // (bu, bv) is the tangent: the radial direction turned a quarter turn.
                double bu = -cv;
                double bv = cu;
                class_2350 in = ChasmQuarters.dir(a, -cu, -cv);
                long foot = ChasmQuarters.key(a, 17.2 * cu - 1.8 * bu, 17.2 * cv - 1.8 * bv, wall);
                class_2338 f = class_2338.method_10092(foot);
                class_2338 h = f.method_10093(ChasmQuarters.dir(a, bu, bv).method_10153());
                // This is the 345° bay.
                if (k == 11 && band[1] == YARD) {
                    // The last bay of the lower band holds a desk, an orrery table and the cache.
                    p.props.putIfAbsent(ChasmQuarters.key(a, 17.3 * cu, 17.3 * cv, wall),
                            ChasmQuarters.facing(ModBlocks.WRITING_DESK, in));
                    p.props.putIfAbsent(ChasmQuarters.key(a, 16.6 * cu + 1.6 * bu, 16.6 * cv + 1.6 * bv, wall),
                            ChasmQuarters.facing(ModBlocks.ORRERY_TABLE, in));
                    long cache = ChasmQuarters.key(a, 18.5 * cu, 18.5 * cv, wall);
                    // put, not putIfAbsent, so the cache replaces whatever is already there.
                    p.props.put(cache, ModBlocks.VESPERINE_CACHE.method_9564());
                    p.caches.add(cache);
                    continue;
                }
                if (band[1] == YARD)
                    p.vowAlcoves.add(ChasmQuarters.key(a, 17.0 * cu, 17.0 * cv, wall));
                // The bunk lies along the wall, head and foot both facing back along it.
                class_2350 along = ChasmQuarters.dir(a, bu, bv);
                p.props.putIfAbsent(foot, ModBlocks.MOON_BUNK.method_9564()
                        .method_11657(class_2383.field_11177, along.method_10153())
                        .method_11657(BunkBlock.PART, class_2742.field_12557));
                p.props.putIfAbsent(h.method_10063(), ModBlocks.MOON_BUNK.method_9564()
                        .method_11657(class_2383.field_11177, along.method_10153())
                        .method_11657(BunkBlock.PART, class_2742.field_12560));
                long cell = ChasmQuarters.key(a, 17.2 * cu + 2 * bu, 17.2 * cv + 2 * bv, wall);
                // n counts only bays that got a bunk, across both bands. Coffers and racks
                // therefore alternate in placement order, not by k.
                if (n % 2 == 0) {
                    p.props.putIfAbsent(cell, ChasmQuarters.facing(ModBlocks.MOON_COFFER, in));
                    p.coffers.add(cell);
                    p.loot.put(cell, "chasm_garrison");
                } else {
                    p.props.putIfAbsent(cell, ChasmQuarters.facing(ModBlocks.LANCE_RACK, in));
                }
                // One hanging lantern per bay, at the top of the band.
                p.props.putIfAbsent(ChasmQuarters.key(a, 16.6 * cu, 16.6 * cv, -band[0] - 1), lantern);
                n++;
            }
        }

        // The yard: a ring of paired blocks, left open towards 180°.
        int yard = -(YARD - 1);
        for (int k = 0; k < 8; k++) {
            double θ = 22.5 + 45 * k;
            // This skips 157.5° and 202.5°, leaving six pairs.
            if (Math.abs(θ - 180) < 30) continue;  // That one is open.
            double ct = Math.toRadians(θ);
            p.props.put(ChasmQuarters.key(a, 8 * Math.cos(ct), 8 * Math.sin(ct), yard), class_2246.field_10620.method_9564());
            p.props.put(ChasmQuarters.key(a, 8 * Math.cos(ct), 8 * Math.sin(ct), yard + 1), class_2246.field_22422.method_9564());
        }
        p.props.put(ChasmQuarters.key(a, 4.5, 0.5, yard),
                ChasmQuarters.facing(ModBlocks.STAR_CHART_TABLE, ChasmQuarters.dir(a, -1, 0)));
        // Each banner is two blocks, the lower half on the yard layer and the upper half above it.
        // Both halves are written together.
        for (double θ : new double[]{60, 120, 300}) {
            double ct = Math.toRadians(θ);
            class_2350 f = ChasmQuarters.dir(a, -Math.cos(ct), -Math.sin(ct));
            p.props.put(ChasmQuarters.key(a, 14.6 * Math.cos(ct), 14.6 * Math.sin(ct), yard),
                    ChasmQuarters.facing(ModBlocks.MOON_BANNER, f).method_11657(TallFurnishingBlock.HALF, class_2756.field_12607));
            p.props.put(ChasmQuarters.key(a, 14.6 * Math.cos(ct), 14.6 * Math.sin(ct), yard + 1),
                    ChasmQuarters.facing(ModBlocks.MOON_BANNER, f).method_11657(TallFurnishingBlock.HALF, class_2756.field_12609));
        }

        p.marshal = ChasmQuarters.key(a, -8.5, 0.5, yard);

        // The central column: seals at depth 80, with the spine wells below them.
        for (int lx = -1; lx <= 0; lx++) {
            for (int lz = -1; lz <= 0; lz++) {
                // Raw local positions, not passed through the axis, so this 2×2 column lines up
                // with the one cell() keeps open.
                long seal = class_2338.method_10064(lx, -80, lz);
                p.props.put(seal, ModBlocks.MOON_SEAL.method_9564());
                p.marshalSeals.add(seal);
                p.spineWells.add(class_2338.method_10064(lx, -94, lz));
            }
        }

        // Guard posts at 150° and 210°.
        for (double θ : new double[]{150, 210})
            p.vowGuards.add(ChasmQuarters.key(a, 11 * Math.cos(Math.toRadians(θ)), 11 * Math.sin(Math.toRadians(θ)), yard));

        // Six lanterns hung around the centre at depth 65.
        for (int k = 0; k < 6; k++) {
            double θ = 30 + 60 * k;
            double ct = Math.toRadians(θ);
            // putIfAbsent, so anything already placed at these cells keeps its spot.
            p.props.putIfAbsent(ChasmQuarters.key(a, 9 * Math.cos(ct), 9 * Math.sin(ct), -65), lantern);
        }
    }

    /** One cell of the ring: stair, plate, rail, trim or air; null leaves the cell as it is. */
    static class_2680 cell(ChasmCityLayout.Axis a, int lx, int lz, double cx, double cz, double r, int wy) {
        // The 2×2 central column is air at every depth.
        boolean marshal = lx >= -1 && lx <= 0 && lz >= -1 && lz <= 0;
        if (marshal) return class_2246.field_10124.method_9564();
        double θ = bearing(a, cx, cz);
        if (r >= INNER && r < FRONT && inStair(θ)) {
            // A tread at its step, cleared above it up to depth 66.
            int s = step(Math.max(STAIR_FROM, Math.min(STAIR_TO, θ)));
            if (wy == s) return plate();
            // Depths grow downward. With a tread at 75, depths 66 to 74 are cleared and cells
            // below the tread are left alone.
            return wy < s && wy > 65 ? class_2246.field_10124.method_9564() : null;
        }
        // Inside INNER the balcony layer is left open.
        if (wy == BALCONY)
            return r >= INNER ? plate() : class_2246.field_10124.method_9564();
        // The rail along the balcony's inner edge.
        if (wy == BALCONY - 1 && r >= INNER && r < INNER + 0.7) return ModBlocks.MOON_GLASS.method_9564();
        // The lodge roof.
        if (wy == UPPER && r >= INNER + 1.8) return plate();
        if (r >= FRONT && wy > BALCONY && wy < YARD) {
            // Distance from the nearest 30° dividing line, along the arc.
            double div = Math.abs(ChasmCityLayout.angleDiff(θ, Math.round(θ / 30) * 30)) * Math.PI / 180 * r;
            // Dividers start only 0.6 beyond the front, which leaves the front face for trim.
            if (div < 0.5 && r >= FRONT + 0.6) return plate();
            // Trim on the front just above and below the roof, between the dividers.
            if (r < FRONT + 0.6 && (wy == UPPER - 1 || wy == UPPER + 1) && div >= 0.5)
                return ModBlocks.CHASM_TRIMS[1].method_9564();
            return class_2246.field_10124.method_9564();
        }
        return class_2246.field_10124.method_9564();
    }
}
