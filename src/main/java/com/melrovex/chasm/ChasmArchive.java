package com.melrovex.chasm;

import com.melrovex.light.LightFontBlock;
import com.melrovex.light.SanctumDoorBlock;
import com.melrovex.registry.ModBlocks;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2399;
import net.minecraft.class_2680;
import net.minecraft.class_3749;

/**
 * The chasm's central archive: a round hall with a shelved ring, an engraved
 * frieze of moon phases, the tether works and the sanctum door, and a folded
 * pit below its floor reached by a ladder.
 *
 * <p>The fold opens below {@link #FLOOR} over 6 ≤ r < 15.5 past the ±125°
 * bearings.
 */
public final class ChasmArchive {

    private ChasmArchive() {}

    /** The archive's depths: roof, floor, pit bottom, and the beam level (as a local Y). */
    static final int ROOF = 44, FLOOR = 56, PIT = 62, BEAM = -52;

    /** The folded wedge's mask. */
    static boolean fold(double u, double v, double r) {
        // The wedge is the 110° behind ±125°. The shelf test at ±112.5° keeps shelves out of it.
        return r >= 6.0 && r < 15.5
                && Math.abs(Math.toDegrees(Math.atan2(v, u))) > 125.0;
    }

    /** The hall's deck fabric. */
    static class_2680 plate() {
        return ModBlocks.CHASM_PLATES[1].method_9564();
    }

    /** The archive's features, anchored to the hall's floor. */
    static void build(ChasmCityLayout.Plan plan, ChasmCityLayout.Axis e) {
        int stand = -FLOOR + 1;                 // local Y of the archive floor.
        // pu and pv are the world directions of local +u and +v. nu and nv are their opposites.
        class_2350 pu = ChasmQuarters.dir(e, 1, 0),
                nu = pu.method_10153();
        class_2350 pv = ChasmQuarters.dir(e, 0, 1),
                nv = pv.method_10153();

        // The mouth — a coffer under moon glass.
        long tether = ChasmQuarters.key(e, 2.5, 0.5, stand);
        plan.props.put(tether, ChasmQuarters.facing(ModBlocks.MOON_COFFER, pu));
        plan.loot.put(tether, "chasm_archive");
        plan.props.put(ChasmQuarters.key(e, 2.5, 0.5, stand + 1), ModBlocks.MOON_GLASS.method_9564());

        // The tether: the orrery, the lectern, the hanging rings, the post,
        // its link lectern and the reliquary.
        plan.props.put(ChasmQuarters.key(e, 3.5, 0.5, stand), ChasmQuarters.facing(ModBlocks.ORRERY_TABLE, nu));
        plan.props.put(ChasmQuarters.key(e, -4.5, -1.5, stand), ChasmQuarters.facing(ModBlocks.ARCHIVE_LECTERN, pu));
        for (double[] ring : new double[][]{{-8.5, 0.5}, {-12.5, 2.5}, {-10.5, -3.5}}) {
            // The rings hang one block below the roof.
            plan.props.put(ChasmQuarters.key(e, ring[0], ring[1], -ROOF - 1),
                    ChasmQuarters.facing(ModBlocks.MOON_RING, pu));
        }
        long post = ChasmQuarters.key(e, -16.5, 3.5, stand);
        plan.props.put(post, ChasmQuarters.facing(ModBlocks.TETHER_POST, pu));
        plan.props.put(ChasmQuarters.key(e, -16.5, 5.5, stand), ChasmQuarters.facing(ModBlocks.LINK_LECTERN, pu));
        plan.props.put(ChasmQuarters.key(e, -16.5, -3.5, stand),
                ModBlocks.RELIQUARY.method_9564()
                        .method_11657(ReliquaryBlock.KEY, 1));
        // A pillar topped by a light font at the beam level.
        for (int up = 0; up < 3; up++) {
            plan.props.put(ChasmQuarters.key(e, -9.5, 13.5, stand + up),
                    ModBlocks.CHASM_PILLARS[1].method_9564());
        }
        // The font faces nv, toward -v.
        plan.props.put(ChasmQuarters.key(e, -9.5, 13.5, BEAM),
                ModBlocks.LIGHT_FONTS[0].method_9564()
                        .method_11657(LightFontBlock.FACING, nv));
        // The tether slab: two corners just below the beam, then the post's position.
        plan.tetherSlabs.add(new double[]{-12.5, BEAM - 1, -6.5, -9.5, BEAM - 1, 0.5,
                class_2338.method_10092(post).method_10263(), class_2338.method_10092(post).method_10264(),
                class_2338.method_10092(post).method_10260()});
        plan.slabMirror = ChasmQuarters.flat(pv, nu);

        // The sanctum door, with a bellstone above it and plates either side.
        class_2338 leaf = class_2338.method_10092(ChasmQuarters.key(e, -18.5, 0.5, stand));
        for (int part = 0; part < 9; part++) {
            // The door fills the nine cells partPos lays out around the leaf.
            plan.props.put(SanctumDoorBlock.partPos(leaf, pu, part).method_10063(),
                    ModBlocks.SANCTUM_DOORS[0].method_9564()
                            .method_11657(SanctumDoorBlock.FACING, pu)
                            .method_11657(SanctumDoorBlock.PART, part));
        }
        plan.props.put(ChasmQuarters.key(e, -18.5, 0.5, BEAM), ModBlocks.BELLSTONES[0].method_9564());
        for (double v : new double[]{-1.5, 2.5}) {
            for (int up = 0; up < 3; up++) {
                long k = ChasmQuarters.key(e, -18.5, v, stand + up);
                // The plates fill only cells the door parts did not take.
                if (!plan.props.containsKey(k)) plan.props.put(k, plate());
            }
        }

        // The ladder down into the pit.
        for (int d = FLOOR; d < PIT; d++) {
            // Rungs cover depths 56 to 61 and stop just above the pit's plate bottom at 62.
            plan.props.put(ChasmQuarters.key(e, -6.5, 0.5, -d),
                    class_2246.field_9983.method_9564()
                            .method_11657(class_2399.field_11253, nu));
        }

        long cache = ChasmShrine.key(e, 15.5, 67.5, stand);
        plan.props.put(cache, ModBlocks.VESPERINE_CACHE.method_9564());
        plan.caches.add(cache);

        // A ring of hanging moon lanterns under the roof.
        class_2680 lit = ModBlocks.MOON_LANTERN.method_9564()
                .method_11657(class_3749.field_16545, true);
        // putIfAbsent lets earlier props keep their cells.
        for (int k = 0; k < 8; k++) plan.props.putIfAbsent(ChasmShrine.key(e, 11, 22.5 + 45 * k, -ROOF - 1), lit);
    }

    /**
     * The hall cell's contribution to the fill: air within the folded pit and
     * plate at its bottom, null below the floor elsewhere, then the frieze and
     * the shelves above the floor.
     */
    static class_2680 cell(ChasmCityLayout.Axis e,
                           int lx, int lz,
                           double cx, double cz, double r, int d) {
        boolean column = lx >= -1 && lx <= 0 && lz >= -1 && lz <= 0;
        double u = e.u(cx, cz);
        double v = e.v(cx, cz);
        double th = Math.toDegrees(Math.atan2(v, u));
        // The fold is tested before the null return so the pit still gets fill below FLOOR. Depths
        // from 56 to 61 are open, and PIT and below are plate.
        if (fold(u, v, r) && d >= FLOOR) {
            return d < PIT
                    ? class_2246.field_10124.method_9564()
                    : plate();
        }
        // Outside the fold, the hall leaves everything from the floor down to other fill.
        if (d >= FLOOR) return null;
        if (column) {
            return class_2246.field_10124.method_9564();
        }

        // The frieze on the outer wall: a trim band, engraved stone, and a
        // moon phase in every other niche of its middle row.
        int up = FLOOR - 1 - d;
        if (r >= 16.5 && up >= 4 && up <= 7) {
            if (up == 4) return ModBlocks.CHASM_TRIMS[1].method_9564();
            // k counts 7.5° slots from -180°, giving 48 in all. The 24 even slots on row 6 cycle
            // the 8 phases three times.
            int k = (int) Math.floor((th + 180) / 7.5);
            if (up == 6 && k % 2 == 0) {
                return ModBlocks.MOON_PHASE.method_9564()
                        .method_11657(MoonPhaseBlock.PHASE, (k / 2) % 8);
            }
            return ModBlocks.CHASM_ENGRAVED[1].method_9564();
        }

        // The shelves: radial spokes every 22.5° outside the fold.
        double spoke = Math.round(th / 22.5) * 22.5;
        // off is the arc distance in blocks from the nearest 22.5° spoke. Under 0.6 gives a spoke
        // about one block wide.
        double off = Math.abs(ChasmCityLayout.angleDiff(th, spoke)) * Math.PI / 180 * r;
        if (r >= 7 && r < 15.0 && off < 0.6 && Math.abs(th) <= 112.5
                && up <= 2) {
            // Each shelf faces along the tangent, across its spoke.
            return ChasmQuarters.facing(ModBlocks.PHASE_SHELF,
                    ChasmQuarters.dir(e, -Math.sin(Math.toRadians(spoke)),
                            Math.cos(Math.toRadians(spoke))));
        }
        return class_2246.field_10124.method_9564();
    }
}
