/*
 * Lays out the chasm quarters in two ways. build fills a plan's prop map, plus its coffer, loot,
 * cache and puzzle fields, with furniture keyed by packed block positions. cell answers one block
 * at a time for the carved volume, given a depth d below the top layer. Both work in local u/v
 * frames from ChasmCityLayout.Axis and share the depth constants, so a key's y of -(floor - 1) is
 * the layer just above the plate that cell puts at depth floor. Inside build, order matters: put
 * overwrites earlier entries, while putIfAbsent keeps whatever an earlier step placed.
 */
package com.melrovex.chasm;

import com.melrovex.furnish.BunkBlock;
import com.melrovex.furnish.TallFurnishingBlock;
import com.melrovex.light.LightFontBlock;
import com.melrovex.light.MirrorBlock;
import com.melrovex.light.MirrorFacing;
import com.melrovex.light.SanctumDoorBlock;
import com.melrovex.registry.ModBlocks;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_2756;
import net.minecraft.class_3749;

/**
 * Layout of the chasm quarters: three rings of homes around the central opening, the ground
 * promenade, and the mirror grove with its sanctum door.
 */
public final class ChasmQuarters {
    /**
     * Depths below the top layer (d in cell, the negated y in keys) of the upper and lower walkway
     * plates and of the ground floor; each ring of homes spans from the previous level down to its
     * own floor.
     */
    static final int UPPER = 6, LOWER = 11, GROUND = 16;
    /**
     * Radii in blocks: homes fill [HOME_IN, HOME_OUT), walkway plates start at WALK_IN, RING
     * bounds the central platform and OPENING bounds the open shaft.
     */
    static final double HOME_IN = 14.0, HOME_OUT = 18.0, WALK_IN = 12.0, RING = 3.0, OPENING = 5.0;
    static final int HOMES = 12;

    private ChasmQuarters() {}

    static class_2680 plate() {
        return ModBlocks.CHASM_PLATES[0].method_9564();
    }

    /**
     * Maps the local (du, dv) vector to world x and z through the axis and takes the class_2350
     * for it, with y fixed at zero.
     */
    static class_2350 dir(ChasmCityLayout.Axis a, double du, double dv) {
        return class_2350.method_10142(a.cx(du, dv), 0, a.cz(du, dv));
    }

    /**
     * Flooring puts a fractional point in the block that contains it, so 15.6 becomes 15 and -0.5
     * becomes -1; ly goes in unchanged as the y and is usually a negated depth.
     */
    static long key(ChasmCityLayout.Axis a, double u, double v, int ly) {
        return class_2338.method_10064((int) Math.floor(a.cx(u, v)), ly, (int) Math.floor(a.cz(u, v)));
    }

    /**
     * Polar placement with theta in degrees; put replaces anything already at that key.
     */
    static void at(ChasmCityLayout.Plan plan, ChasmCityLayout.Axis a, double r, double theta, int ly, class_2680 s) {
        double t = Math.toRadians(theta);
        plan.props.put(key(a, r * Math.cos(t), r * Math.sin(t), ly), s);
    }

    static class_2680 facing(class_2248 b, class_2350 d) {
        return b.method_9564().method_11657(class_2383.field_11177, d);
    }

    static void build(ChasmCityLayout.Plan plan, ChasmCityLayout.Axis e, ChasmCityLayout.Axis g) {
        class_2680 hanging = ModBlocks.MOON_LANTERN.method_9564().method_11657(class_3749.field_16545, true);
        // ---- Three ring floors ----
        int n = 0;
        // Each pair is a ring's ceiling and floor depth; stand is the layer just above the floor,
        // so the UPPER ring gives stand = -5.
        for (int[] lv : new int[][] {{0, UPPER}, {UPPER, LOWER}, {LOWER, GROUND}}) {
            int ceiling = lv[0], floor = lv[1], stand = -(floor - 1);
            for (int k = 0; k < HOMES; k++) {
                // Home centres sit at 15, 45, ..., 345 degrees, midway between the dividing walls
                // that cell draws on multiples of 30.
                double theta = 15.0 + 30.0 * k;
                if (floor == GROUND && !groundHome(theta)) continue; // no ground homes near the axis
                double t = Math.toRadians(theta);
                double cu = Math.cos(t), cv = Math.sin(t);        // u = outward
                double tu = -cv, tv = cu;                         // v = tangential
                class_2350 in = dir(e, -cu, -cv);                 // faces the centre
                class_2350 out = in.method_10153();
                // The bunk foot sits 15.6 outward and 2.4 back along the tangent, inside the 14 to
                // 18 home band, so its head block one step outward still lands before the outer
                // edge.
                long foot = key(e, 15.6 * cu - 2.4 * tu, 15.6 * cv - 2.4 * tv, stand);
                class_2338 footPos = class_2338.method_10092(foot);
                class_2338 headPos = footPos.method_10093(out);
                // Foot and head halves of the bunk, head toward the outer wall.
                plan.props.put(foot,
                    ModBlocks.MOON_BUNK.method_9564()
                        .method_11657(class_2383.field_11177, out)
                        .method_11657(BunkBlock.PART, class_2742.field_12557));
                plan.props.put(headPos.method_10063(),
                    ModBlocks.MOON_BUNK.method_9564()
                        .method_11657(class_2383.field_11177, out)
                        .method_11657(BunkBlock.PART, class_2742.field_12560));
                // The bunk halves use put, so they always win; the rest of the furniture uses
                // putIfAbsent and never displaces the bunk or anything placed earlier.
                plan.props.putIfAbsent(key(e, 17.3 * cu + 0.8 * tu, 17.3 * cv + 0.8 * tv, stand),
                    facing(ModBlocks.WRITING_DESK, in));
                // n counts only the homes actually placed and carries across rings, so the coffer
                // parity and the five-way cycle continue from one ring into the next instead of
                // restarting.
                if (n % 2 == 0) {
                    long c = key(e, 17.3 * cu + 2.6 * tu, 17.3 * cv + 2.6 * tv, stand);
                    plan.props.putIfAbsent(c, facing(ModBlocks.MOON_COFFER, in));
                    // The upper ring is built first and skips no homes, so at k = 6 n is also 6,
                    // which is even; the coffer therefore always exists when the loot tag below is
                    // added.
                    plan.coffers.add(c);
                    // One upper coffer holds the mirror loot.
                    if (floor == UPPER && k == 6) plan.loot.put(c, "chasm_mirror");
                }
                // Five furnishings rotate by n; case 2 hangs the mirror one block above the stand
                // layer.
                switch (n % 5) {
                    case 0 -> plan.props.putIfAbsent(key(e, 15.4 * cu + 2.6 * tu, 15.4 * cv + 2.6 * tv, stand),
                        facing(ModBlocks.MOONFLOWER_PLANTER, in));
                    case 1 -> plan.props.putIfAbsent(key(e, 17.3 * cu - 1.0 * tu, 17.3 * cv - 1.0 * tv, stand),
                        facing(ModBlocks.PHASE_SHELF, in));
                    case 2 -> plan.props.putIfAbsent(key(e, 17.3 * cu - 1.0 * tu, 17.3 * cv - 1.0 * tv, stand + 1),
                        facing(ModBlocks.SILVER_MIRROR, in));
                    case 3 -> {
                        plan.props.putIfAbsent(key(e, 15.4 * cu + 2.4 * tu, 15.4 * cv + 2.4 * tv, stand),
                            facing(ModBlocks.PILGRIM_BEDROLL, in));
                        plan.props.putIfAbsent(key(e, 16.4 * cu + 3.4 * tu, 16.4 * cv + 3.4 * tv, stand),
                            facing(ModBlocks.PILGRIMS_PACK, in));
                    }
                    default -> plan.props.putIfAbsent(key(e, 15.4 * cu + 2.4 * tu, 15.4 * cv + 2.4 * tv, stand),
                        facing(ModBlocks.ORRERY_TABLE, in));
                }
                // Lanterns hang at depth ceiling + 1, just under the ring's ceiling: one at radius
                // 16 inside the home and one at 13 over the walkway, between WALK_IN and HOME_IN.
                plan.props.putIfAbsent(key(e, 16.0 * cu, 16.0 * cv, -(ceiling + 1)), hanging);
                plan.props.putIfAbsent(key(e, 13.0 * cu, 13.0 * cv, -(ceiling + 1)), hanging);
                n++;
            }
        }
        // ---- Ground promenade ----
        // Benches around the ground ring, facing inward, except near the axis.
        for (int k = 0; k < HOMES; k++) {
            // The promenade uses axis g at heights 1 and 2, above the top layer that cell treats
            // as depth 0.
            double theta = 30.0 * k;
            if (Math.abs(ChasmCityLayout.angleDiff(theta, 0)) < 25) continue;
            double t = Math.toRadians(theta);
            class_2350 in = dir(g, -Math.cos(t), -Math.sin(t));
            at(plan, g, 15.5, theta, 1, facing(ModBlocks.MOON_BENCH, in));
        }
        // Two-block banners on the diagonals.
        for (int k = 0; k < 4; k++) {
            double theta = 45.0 + 90.0 * k;
            double t = Math.toRadians(theta);
            class_2350 in = dir(g, -Math.cos(t), -Math.sin(t));
            // The lower and upper halves are stacked at heights 1 and 2 with the same inward
            // facing.
            at(plan, g, 16.4, theta, 1,
                facing(ModBlocks.MOON_BANNER, in).method_11657(TallFurnishingBlock.HALF, class_2756.field_12607));
            at(plan, g, 16.4, theta, 2,
                facing(ModBlocks.MOON_BANNER, in).method_11657(TallFurnishingBlock.HALF, class_2756.field_12609));
        }
        // The orrery and both planters sit on the -u side and face +u, toward the opening.
        plan.props.put(key(g, -9.5, 0.5, 1), facing(ModBlocks.ORRERY_TABLE, dir(g, 1, 0)));
        for (int s : new int[] {-1, 1})
            plan.props.put(key(g, -6.5, s * 6.5, 1), facing(ModBlocks.MOONFLOWER_PLANTER, dir(g, 1, 0)));
        // k starts at 1, so no lantern is placed at heading 0; the other seven ring the opening at
        // radius 5.5, just inside the glass rim.
        for (int k = 1; k < 8; k++) at(plan, g, 5.5, 45.0 * k, 2, ModBlocks.MOON_LANTERN.method_9564());
        // Moonflower beds in four arcs around the opening.
        for (int x = -12; x < 12; x++)
            for (int z = -12; z < 12; z++) {
                // Sampling cell centres makes the test symmetric: x = 0, z = 6 gives u = 0.5, v =
                // 6.5, r ≈ 6.52 and theta ≈ 85.6, which is within 13 degrees of the 90 bed, so a
                // moonflower goes there.
                double u = x + 0.5, v = z + 0.5, r = Math.hypot(u, v);
                double theta = Math.toDegrees(Math.atan2(v, u));
                // Beds stay between the opening and radius 8; their y of -15 is the layer just
                // above the ground floor at depth 16.
                if (r < OPENING || r >= 8.0) continue;
                for (double bed : new double[] {90, 160, 200, 270})
                    if (Math.abs(ChasmCityLayout.angleDiff(theta, bed)) < 13)
                        plan.props.put(key(e, u, v, -15), ModBlocks.MOONFLOWER.method_9564());
            }
        // ---- Reflection grove ----
        // Three benches facing inward.
        for (double theta : new double[] {125, 180, 235}) {
            double t = Math.toRadians(theta);
            // Grove benches sit at radius 9.5 on the same ground stand layer and face the centre.
            at(plan, e, 9.5, theta, -15, facing(ModBlocks.MOON_BENCH, dir(e, -Math.cos(t), -Math.sin(t))));
        }
        // ---- The grove solution ----
        // A light font and the puzzle mirrors; the placed mirrors start with the wrong heading.
        class_2350 pu = dir(e, 1, 0), nu = pu.method_10153();
        class_2350 pv = dir(e, 0, 1), nv = pv.method_10153();
        // The font at v = 10.5 faces -v and lines up in u with the first puzzle position at (8.5,
        // 1.5). The second position shares v = 1.5 at u = 4.5 and depth 10. The third sits
        // directly below the second at depth 15, with glass at depth 11 between them.
        plan.props.put(key(e, 8.5, 10.5, -10),
            ModBlocks.LIGHT_FONTS[0].method_9564().method_11657(LightFontBlock.FACING, nv));
        plan.props.put(key(e, 8.5, 1.5, -11), ModBlocks.CHASM_ENGRAVED[0].method_9564());
        // Placed mirrors start at wrong() of their target facing, meaning the same tilt with the
        // opposite heading, so the grove is unsolved at first.
        plan.props.put(key(e, 4.5, 1.5, -10), mirror(wrong(tilted(2, pu))));
        plan.props.put(key(e, 4.5, 1.5, -11), ModBlocks.MOON_GLASS.method_9564());
        plan.props.put(key(e, 4.5, 1.5, -15), mirror(wrong(tilted(1, pu))));
        // solution[i] is the target facing for puzzleMirrors[i], so both arrays must keep the same
        // length and order.
        plan.solution = new MirrorFacing[] {flat(pv, nu), tilted(2, pu), tilted(1, pu)};
        plan.puzzleMirrors = new long[] {key(e, 8.5, 1.5, -10), key(e, 4.5, 1.5, -10), key(e, 4.5, 1.5, -15)};
        // The sanctum door: nine parts in a 3x3 leaf, with a bellstone beside it.
        class_2338 leaf = class_2338.method_10092(key(e, 18.5, -0.5, -15));
        class_2350 face = dir(e, -1, 0);
        for (int part = 0; part < 9; part++)
            plan.props.put(SanctumDoorBlock.partPos(leaf, face, part).method_10063(),
                ModBlocks.SANCTUM_DOORS[0]
                    .method_9564()
                    .method_11657(SanctumDoorBlock.FACING, face)
                    .method_11657(SanctumDoorBlock.PART, part));
        // The bellstone sits two blocks along v from the leaf anchor, and the plates stacked above
        // it fill depths 14 and 13.
        plan.props.put(key(e, 18.5, 1.5, -15), ModBlocks.BELLSTONES[0].method_9564());
        plan.props.put(key(e, 12.5, -4.5, -15),
            ModBlocks.RELIQUARY.method_9564().method_11657(ReliquaryBlock.KEY, 0));
        for (int up = 2; up <= 3; up++) plan.props.put(key(e, 18.5, 1.5, -(GROUND - up)), plate());
        double t = Math.toRadians(165);
        // On heading 165, an engraved block at radius 18.5 sits just inside the cache at 19.5, one
        // layer above the ground stand layer; the cache key is also recorded in plan.caches.
        plan.props.put(key(e, 18.5 * Math.cos(t), 18.5 * Math.sin(t), -14), ModBlocks.CHASM_ENGRAVED[0].method_9564());
        long cache = key(e, 19.5 * Math.cos(t), 19.5 * Math.sin(t), -14);
        plan.props.put(cache, ModBlocks.VESPERINE_CACHE.method_9564());
        plan.caches.add(cache);
    }

    static boolean groundHome(double theta) {
        double a = Math.abs(ChasmCityLayout.angleDiff(theta, 0));
        // Theta 45 is 45 degrees from heading 0, so it gets no ground home; theta 75 does. The
        // cell method uses the same test, so walls and furniture agree.
        return a > 50;
    }

    static class_2680 mirror(MirrorFacing f) {
        return ModBlocks.MIRRORS[0].method_9564().method_11657(MirrorBlock.MIRROR, f);
    }

    static MirrorFacing flat(class_2350 a, class_2350 b) {
        // Only tilt-0 facings qualify, and the pair matches in either order, so flat(a, b) equals
        // flat(b, a); a pair that the enum lacks throws.
        for (MirrorFacing f : MirrorFacing.values())
            if (f.tilt == 0 && ((f.primary() == a && f.secondary() == b) || (f.primary() == b && f.secondary() == a)))
                return f;
        throw new IllegalStateException("no flat mirror " + a + " " + b);
    }

    static MirrorFacing tilted(int tilt, class_2350 heading) {
        for (MirrorFacing f : MirrorFacing.values())
            if (f.tilt == tilt && f.heading == heading) return f;
        throw new IllegalStateException("no tilted mirror " + tilt + " " + heading);
    }

    /**
     * The facing with the same tilt and the opposite heading, or the given facing if there is none.
     */
    static MirrorFacing wrong(MirrorFacing f) {
        for (MirrorFacing g : MirrorFacing.values())
            if (g.tilt == f.tilt && g.heading == f.heading.method_10153()) return g;
        return f;
    }

    /** Whether a point lies on the bridge span of the given floor. */
    static boolean bridge(int floor, double u, double v) {
        // The upper span runs along -u, from -12.5 to -2.5, and is under 2 wide; the lower span
        // runs along +u, from 2.5 to 12.5, and is under 4 wide; every other floor has no bridge.
        return floor == UPPER
            ? (u < -2.5 && u > -12.5 && Math.abs(v) < 1.0)
            : (floor == LOWER && u > 2.5 && u < 12.5 && Math.abs(v) < 2.0);
    }

    /**
     * Block for one cell of the quarters volume (radius measured from the centre).
     * @return the block for the cell, or {@code null} where this volume places nothing
     */
    static class_2680 cell(ChasmCityLayout.Plan plan, ChasmCityLayout.Axis e, ChasmCityLayout.Axis g, int lx, int lz, double cx, double cz, double r, int d) {
        // lx and lz in {-1, 0} mark the 2x2 central column, which is kept free of the opening
        // plates.
        boolean column = lx >= -1 && lx <= 0 && lz >= -1 && lz <= 0;
        double gu = g.u(cx, cz), gv = g.v(cx, cz);
        // Bridge over the opening at the top level.
        boolean crownBridge = Math.abs(gv) < 1.0 && gu >= 1 && gu < 6;
        // Above the top layer only a glass rim at radius 5 to 6 is placed, broken where the crown
        // bridge crosses; every higher layer gets null.
        if (d == -1)
            return r >= OPENING && r < OPENING + 1 && !crownBridge ? ModBlocks.MOON_GLASS.method_9564() : null;
        if (d < 0) return null;
        // At depth 0 the opening is air except for the crown-bridge plates, the next unit of
        // radius is a plate rim, and anything further out is left unplaced.
        if (d == 0)
            return r < OPENING
                ? (crownBridge && !column ? plate() : class_2246.field_10124.method_9564())
                : (r < OPENING + 1 ? plate() : null);
        // From the ground depth down this volume places nothing.
        if (d >= GROUND) return null;
        double u = e.u(cx, cz), v = e.v(cx, cz);
        double theta = Math.toDegrees(Math.atan2(v, u));
        for (int floor : new int[] {UPPER, LOWER}) {
            if (d == floor) {
                // A walkway floor is plate from WALK_IN outward, on the central platform and on
                // the bridge. For example, d = 6 at u = -8, v = 0 is plate via the upper bridge,
                // while u = 8 there is air.
                boolean floored = r >= WALK_IN || r < RING && !column || bridge(floor, u, v);
                return floored ? plate() : class_2246.field_10124.method_9564();
            }
            // A single layer of glass railing stands on the walkway edge, from radius 12 to 12.7,
            // except where the bridge leaves.
            if (d == floor - 1 && r >= WALK_IN && r < WALK_IN + 0.7 && !bridge(floor, u, v))
                return ModBlocks.MOON_GLASS.method_9564();
        }
        if (r >= HOME_IN && r < HOME_OUT) {
            // Floor depths already returned above, so this band only sees depths 1-5, 7-10 and
            // 12-15, each mapped to its ring.
            int ceiling = d < UPPER ? 0 : (d < LOWER ? UPPER : LOWER);
            int floor = d < UPPER ? UPPER : (d < LOWER ? LOWER : GROUND);
            if (floor == GROUND && !groundHome(theta)) return class_2246.field_10124.method_9564();
            // sector rounds to the nearest home centre 15 + 30k, along is the arc distance from
            // it, and divide is the arc distance from the nearest 30-degree wall. For r = 14.5 and
            // theta = 17: along ≈ 0.51, so doorway; divide from 30 ≈ 3.3, so no wall.
            double sector = Math.round((theta - 15) / 30) * 30.0 + 15;
            double along = Math.abs(ChasmCityLayout.angleDiff(theta, sector)) * Math.PI / 180 * r;
            double divide = Math.abs(ChasmCityLayout.angleDiff(theta, Math.round(theta / 30) * 30.0)) * Math.PI / 180 * r;
            if (divide < 0.5) return plate(); // the dividing wall between homes
            if (r < HOME_IN + 1) {
                // Inner wall with a door opening and a window.
                int up = floor - d;
                // up = floor - d, so the doorway is the two layers just above the floor, while the
                // window spans up 2 and 3, beside the doorway.
                if (along < 0.6 && up <= 2) return class_2246.field_10124.method_9564();
                if (along > 1.2 && along < 2.2 && (up == 2 || up == 3)) return ModBlocks.MOON_GLASS.method_9564();
                return plate();
            }
            return class_2246.field_10124.method_9564();
        }
        // Vines around the rim of the opening, on the sector lines.
        if (d == 1 && r >= OPENING && r < OPENING + 1
            && Math.abs(ChasmCityLayout.angleDiff(theta, Math.round(theta / 30) * 30.0)) * Math.PI / 180 * r < 0.5)
            return ModBlocks.MOONFLOWER_VINES.method_9564();
        for (int floor : new int[] {UPPER, LOWER}) {
            // Vines hanging below the edge of each walkway floor.
            if (d == floor + 1 && r >= WALK_IN && r < WALK_IN + 1
                && !bridge(floor, u, v)
                && Math.abs(ChasmCityLayout.angleDiff(theta, Math.round(theta / 20) * 20.0)) * Math.PI / 180 * r < 0.5)
                return ModBlocks.MOONFLOWER_VINES.method_9564();
        }
        // Inside the carved depths every other cell becomes air rather than null, so it is cleared
        // rather than left to other terrain.
        return class_2246.field_10124.method_9564();
    }
}
