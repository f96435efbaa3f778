package com.melrovex.chasm;

import com.melrovex.light.LightFontBlock;
import com.melrovex.registry.ModBlocks;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3749;
import net.minecraft.class_8922;

/**
 * The abyss stratum below the city: the private moon, the machinery around the
 * central column, the gantry and the spiral stair down to the floor, and the
 * tithe vault sealed into the floor's wall.
 */
final class ChasmAbyss {

    private ChasmAbyss() {}

    /** The abyss roof, as a depth below the origin. */
    static final int CEILING = 100;

    /** The gantry deck's depth. */
    static final int GANTRY = 104;

    /** The abyss floor's depth. */
    static final int FLOOR = 116;

    /** The gantry's sector in degrees and its inner radius. */
    static final double GANTRY_FROM = 55, GANTRY_TO = 125, GANTRY_IN = 14.5;

    /** How far the spiral walk goes, and its inner radius. */
    static final double STAIR_TO = 190, STAIR_IN = 15;

    /** The private moon's centre height and radius. */
    static final double MOON_Y = -107.5, MOON_R = 3.5;

    /** The bearing of the tithe vault. */
    static final double VAULT = 225;

    /** The grate laid under the gantry and stair edges. */
    static class_2680 grate() {
        // The same grate is used under both the gantry's inner edge and the stair's inner edge, so
        // changing it changes both.
        return class_2246.field_47069.method_9564();
    }

    /** The stair's rise: GANTRY plus 12 steps over the walk from the gantry's
     * end to STAIR_TO. */
    static int step(double th) {
        // The stair falls 12 depths between the gantry's end and STAIR_TO. At th=125 it gives 104,
        // at th=157.5 it gives 110, and at th=190 it gives 116, which is FLOOR, so the walk ends
        // on the floor.
        return GANTRY + (int) Math.round((th - GANTRY_TO) / (STAIR_TO - GANTRY_TO) * 12);
    }

    static void build(ChasmCityLayout.Plan plan, ChasmCityLayout.Axis e) {
        // The machinery block beside the central column.
        long machinery = class_2338.method_10064(1, -117, 1);
        plan.props.put(machinery, ModBlocks.MACHINERY.method_9564());
        plan.machinery = machinery;

        // Pressure gauges on the outer wall, facing inward: {bearing, depth}.
        for (double[] g : new double[][]{{30, 108}, {235, 106}, {285, 110}, {345, 104}}) {
            double t = Math.toRadians(g[0]);
            // Depths are stored positive and negated here into local Y. Negating the bearing's
            // vector turns the gauge toward the column.
            plan.props.put(ChasmShrine.key(e, 18.5, g[0], -(int) g[1]),
                    ChasmQuarters.facing(ModBlocks.PRESSURE_GAUGE, ChasmQuarters.dir(e, -Math.cos(t), -Math.sin(t))));
        }

        // Two staggered rings of lit bulbs on the outer wall.
        for (int k = 0; k < 12; k++) {
            // The two rings are offset by 15° and five depths, which staggers them. putIfAbsent
            // leaves any prop already placed on a bulb's cell untouched.
            plan.props.putIfAbsent(ChasmShrine.key(e, 18.5, 15 + 30 * k, -111),
                    class_2246.field_47076.method_9564().method_11657(class_8922.field_47082, true));
            plan.props.putIfAbsent(ChasmShrine.key(e, 18.5, 30 * k, -106),
                    class_2246.field_47076.method_9564().method_11657(class_8922.field_47082, true));
        }

        // Moon crystals set into the roof.
        for (int k = 0; k < 12; k++) {
            // These use put, so crystals replace anything earlier at the same roof cell.
            plan.props.put(ChasmShrine.key(e, 13.5, 15 + 30 * k, -CEILING), ModBlocks.MOON_CRYSTAL.method_9564());
        }
        for (int k = 0; k < 6; k++) {
            plan.props.put(ChasmShrine.key(e, 7.8, 60 * k, -CEILING), ModBlocks.MOON_CRYSTAL.method_9564());
        }
        class_2680 hanging = ModBlocks.MOON_LANTERN.method_9564().method_11657(class_3749.field_16545, true);
        for (int k = 0; k < 8; k++) {
            // At CEILING + 1 the lanterns hang one block below the roof.
            plan.props.putIfAbsent(ChasmShrine.key(e, 14.0, 22.5 + 45 * k, -(CEILING + 1)), hanging);
        }

        // The tithe on the abyss floor.
        int floorTop = -FLOOR + 1;
        plan.tithe = ChasmQuarters.key(e, 0.0, -10.0, floorTop);
        plan.titheFloor = floorTop;
        // Like the machinery, this key is not rotated by the axis.
        plan.titheMoon = class_2338.method_10064(0, 18, 0);

        // Four pillars with tilted tops, each under a light font and crystal in the roof.
        for (int k = 0; k < 4; k++) {
            // The pillars stand at bearings 65, 155, 245 and 335.
            double th = 65 + 90 * k;
            double t = Math.toRadians(th);
            plan.props.put(ChasmShrine.key(e, 9.0, th, floorTop), ModBlocks.CHASM_PILLARS[2].method_9564());
            class_2350 in = ChasmQuarters.dir(e, -Math.cos(t), -Math.sin(t));
            plan.props.put(ChasmShrine.key(e, 9.0, th, floorTop + 1),
                    ChasmQuarters.mirror(ChasmQuarters.tilted(1, in.method_10153())));
            plan.props.put(ChasmShrine.key(e, 9.0, th, -CEILING),
                    ModBlocks.LIGHT_FONTS[0].method_9564()
                            .method_11657(LightFontBlock.FACING, class_2350.field_11033));
            // Each crystal sits one block above its downward-facing font.
            plan.props.put(ChasmShrine.key(e, 9.0, th, -CEILING + 1), ModBlocks.MOON_CRYSTAL.method_9564());
        }

        // The tithe vault: a three-wide, three-high niche behind a wall of seals.
        double t = Math.toRadians(VAULT);
        double nu = Math.cos(t);
        double nv = Math.sin(t);
        double tu = -nv;
        // (tu, tv) is the radial (nu, nv) turned 90°, so s = -1..1 steps sideways along the wall
        // to make the niche three wide.
        double tv = nu;
        for (int up = 0; up < 3; up++) {
            for (int s = -1; s <= 1; s++) {
                long niche = ChasmQuarters.key(e, 18.5 * nu + s * tu, 18.5 * nv + s * tv, floorTop + up);
                long seal = ChasmQuarters.key(e, 17.5 * nu + s * tu, 17.5 * nv + s * tv, floorTop + up);
                // The niche at 18.5 is cleared, and the seal one block inward at 17.5 closes it.
                // Every seal is recorded in titheSeals.
                plan.props.put(niche, class_2246.field_10124.method_9564());
                plan.props.put(seal, ModBlocks.MOON_SEAL.method_9564());
                plan.titheSeals.add(seal);
            }
        }
        long vault = ChasmQuarters.key(e, 18.5 * nu, 18.5 * nv, floorTop);
        // The coffer overwrites the cleared centre cell on the bottom row and faces the column.
        plan.props.put(vault, ChasmQuarters.facing(ModBlocks.MOON_COFFER, ChasmQuarters.dir(e, -nu, -nv)));
        plan.loot.put(vault, "chasm_tithe");

        // The cache among gear casings.
        long cache = ChasmShrine.key(e, 17.0, 100.0, floorTop);
        plan.props.put(cache, ModBlocks.VESPERINE_CACHE.method_9564());
        plan.caches.add(cache);
        for (double[] c : new double[][]{{17.0, 94.0, 0.0}, {17.0, 106.0, 0.0}, {17.0, 106.0, 1.0}, {15.8, 100.0, 0.0},
                {15.8, 96.0, 0.0}}) {
            // putIfAbsent keeps the cache from being replaced by a casing.
            plan.props.putIfAbsent(ChasmShrine.key(e, c[0], c[1], floorTop + (int) c[2]),
                    ModBlocks.GEAR_CASING.method_9564());
        }

        // The writing desk, with a lantern on the block beside it.
        double dt = Math.toRadians(75.0);
        plan.props.putIfAbsent(ChasmShrine.key(e, 16.6, 75.0, floorTop),
                ChasmQuarters.facing(ModBlocks.WRITING_DESK, ChasmQuarters.dir(e, -Math.cos(dt), -Math.sin(dt))));
        // The lantern stands on this block, one layer up.
        plan.props.putIfAbsent(ChasmShrine.key(e, 16.6, 82.0, floorTop), class_2246.field_16328.method_9564());
        plan.props.putIfAbsent(ChasmShrine.key(e, 16.6, 82.0, floorTop + 1), ModBlocks.MOON_LANTERN.method_9564());
    }

    static class_2680 cell(ChasmCityLayout.Axis e, int lx, int lz, double cx, double cz, double r, int d) {
        // Cells with lx and lz in -1..0 form the 2x2 central column, which stays open at every
        // depth.
        boolean column = lx >= -1 && lx <= 0 && lz >= -1 && lz <= 0;
        if (column) {
            return class_2246.field_10124.method_9564();
        }
        double u = e.u(cx, cz);
        double v = e.v(cx, cz);
        double th = ChasmGarrison.bearing(e, cx, cz);
        // y is the centre of the cell's block in local Y.
        double y = -d + 0.5;

        // The moon's glass shell, hung from four posts above its equator.
        double moon = Math.sqrt(cx * cx + cz * cz + (y - MOON_Y) * (y - MOON_Y));
        // Cells within half a block of MOON_R form a shell one block thick.
        if (Math.abs(moon - MOON_R) < 0.5) {
            return ModBlocks.MOON_GLASS.method_9564();
        }
        // The posts rise only above the equator and outside the shell.
        if (Math.abs(cx) == 1.5 && Math.abs(cz) == 1.5 && y > MOON_Y && moon > MOON_R) {
            return class_2246.field_23985.method_9564();
        }

        for (double[] g : AbyssMachinery.GEARBOXES) {
            // A gearbox covers a 2x2 footprint, and only below depth 112.
            if (Math.abs(u - g[0]) < 1.0 && Math.abs(v - g[1]) < 1.0 && d > 112) {
                return ModBlocks.GEAR_CASING.method_9564();
            }
        }
        for (double[] c : AbyssMachinery.CYLINDERS) {
            if (u == c[0] && v == c[1] && d > 113) {
                return ModBlocks.BLUED_STEEL.method_9564();
            }
        }
        for (double[] p : AbyssMachinery.PIPES) {
            if (u == p[0] && v == p[1]) {
                // Every third depth uses a seam block instead of a pillar block.
                return (d % 3 == 0 ? ModBlocks.CHASM_SEAMS : ModBlocks.CHASM_PILLARS)[2].method_9564();
            }
        }

        // The spiral stair past the gantry's end.
        if (r >= STAIR_IN && th > GANTRY_TO && th <= 192.0) {
            // Bearings from 190 to 192 are clamped to STAIR_TO, so that stretch stays at floor
            // depth.
            int s = step(Math.min(STAIR_TO, th));
            if (d == s) {
                return ModBlocks.BLUED_STEEL.method_9564();
            }
            // The grate edges only the inner side, one depth above each step.
            if (d == s - 1 && r < 15.7) {
                return grate();
            }
            // The rest of the stair annulus is open at every depth. It is checked before the
            // gantry, so it is never decked.
            return class_2246.field_10124.method_9564();
        }

        // The gantry deck and its railing.
        boolean onGantry = r >= GANTRY_IN && th >= GANTRY_FROM && th <= GANTRY_TO;
        if (d == GANTRY) {
            return onGantry ? ModBlocks.BLUED_STEEL.method_9564() : class_2246.field_10124.method_9564();
        }
        // The railing runs along the inner edge and across the deck's start below 57.5°.
        if (d == GANTRY - 1 && onGantry && (r < 15.2 || th < 57.5)) {
            return grate();
        }
        return class_2246.field_10124.method_9564();
    }
}
