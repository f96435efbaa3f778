package com.melrovex.wayshrine;

import com.melrovex.light.BellstoneBlock;
import com.melrovex.light.LightFontBlock;
import com.melrovex.light.MirrorBlock;
import com.melrovex.light.MirrorFacing;
import com.melrovex.light.SkyLensBlock;
import com.melrovex.registry.ModBlocks;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1767;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2397;
import net.minecraft.class_2470;
import net.minecraft.class_2510;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3341;
import net.minecraft.class_3481;
import net.minecraft.class_3708;
import net.minecraft.class_3922;
import net.minecraft.class_5281;
import net.minecraft.class_5542;
import net.minecraft.class_5544;
import net.minecraft.class_5819;
import net.minecraft.class_8934;

/**
 * The block plan of one wayshrine, laid out around its centre and turned by a
 * rotation chosen from the seed.
 */
public class WayshrineLayout {

    /** The pad is a 13 wide disc; the structure box is this plus one block. */
    public static final int RADIUS = 6;

    private static final int FLAGS = 2;
    private static final int PILGRIM = 3;

    private final WayshrineStructure.Variant variant;
    private final int cx, gy, cz;
    private final class_2470 rotation;
    /**
     * Keys are packed unrotated pad offsets. Insertion order is kept, and a later put at the same
     * offset replaces the state without moving the entry, so each build step overwrites whatever
     * earlier steps planned there.
     */
    private final Map<Long, class_2680> plan = new LinkedHashMap<>();
    /**
     * These use the same packed unrotated keys as plan, so place() can match them while walking
     * the plan.
     */
    private final Set<Long> niches = new HashSet<>();
    private final Set<Long> letterBoxes = new HashSet<>();

    /**
     * Builds the plan in unrotated pad offsets, and rotation is applied only when placing. The
     * rotation index mixes both halves of the seed, and floorMod keeps it in 0..3 even when the
     * folded int is negative. For example, seed 5 gives 5 ^ 0 = 5, which is index 1.
     */
    public WayshrineLayout(WayshrineStructure.Variant variant, long seed, int cx, int gy, int cz) {
        this.variant = variant;
        this.cx = cx;
        this.gy = gy;
        this.cz = cz;
        // Fold the seed into one of the four rotations.
        this.rotation = class_2470.values()[Math.floorMod((int) (seed ^ (seed >>> 32)), 4)];

        switch (variant) {
            case ARCH -> arch();
            case STELAE -> stelae();
            case GROTTO -> grotto();
        }
    }

    /** The block just above the pad centre. */
    public class_2338 centre() {
        return world(0, 1, 0);
    }

    /** Where the pilgrim keeping this shrine stands. */
    public class_2338 keeperSpot() {
        // Goes through world(), so the spot turns with the pad.
        return switch (variant) {
            case ARCH -> world(-3, 1, -1);
            case STELAE -> world(-2, 1, 2);
            case GROTTO -> world(0, 1, -3);
        };
    }

    /**
     * Square and symmetric about the centre, so the footprint stays inside under any of the four
     * rotations. The bottom, gy - 5, is the deepest block the fill under the pad reaches, and the
     * top is above the nine cleared rows.
     */
    public static class_3341 bounds(int cx, int gy, int cz) {
        return new class_3341(cx - RADIUS - 1, gy - 5, cz - RADIUS - 1,
                cx + RADIUS + 1, gy + 11, cz + RADIUS + 1);
    }

    private void arch() {
        // A 5x5 floor.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                put(x, 0, z, ModBlocks.BONE_FLAGSTONES);
            }
        }

        // Two pillars and the lintel over them, with the keystone at the crown.
        for (int s = -2; s <= 2; s += 4) {
            put(s, 1, 0, ModBlocks.BONE_STONE);
            put(s, 2, 0, ModBlocks.AMBER_SEAM);
            put(s, 3, 0, ModBlocks.BONE_STONE);
        }
        for (int x = -2; x <= 2; x++) {
            put(x, 4, 0, x == 0 ? ModBlocks.ENGRAVED_BONE_STONE : ModBlocks.BONE_STONE);
        }

        // A single candle on top of the crown.
        candle(0, 5, 0, 1);

        // The bellstone, the niche above it and the mural wall behind.
        bellstone(0, 1, 0, 0);
        niche(0, 2, 0, class_2350.field_11043);
        muralWall(2);

        // Candles in front of the arch.
        candle(-1, 1, -1, 3);
        candle(1, 1, -1, 2);

        // A light font walled in by leaves, facing back toward the arch.
        put(4, 1, -3, ModBlocks.LIGHT_FONTS[3].method_9564()
                .method_11657(LightFontBlock.FACING, class_2350.field_11039));
        // A flat mirror in front of the arch.
        put(0, 1, -3, mirror(ModBlocks.MIRRORS[3], MirrorFacing.FLAT_SOUTH));
        for (int[] l : new int[][]{{5, 1, -3}, {4, 1, -2}, {4, 1, -4}, {5, 1, -2}, {5, 1, -4},
                {4, 2, -3}, {5, 2, -3}, {4, 2, -2}, {4, 2, -4}}) {
            put(l[0], l[1], l[2], class_2246.field_10503.method_9564()
                    .method_11657(class_2397.field_11200, true));
        }

        // A lit campfire and two blocks near the keeper's spot.
        put(-4, 1, -3, class_2246.field_17350.method_9564()
                        .method_11657(class_3922.field_17352, true));
        put(-5, 1, -1, class_2246.field_10536);
        put(-5, 1, 0, class_2246.field_10466);
    }

    private void stelae() {
        // A round floor.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                // x*x + z*z <= 10 keeps (3,1), since 9 + 1 = 10, but drops (3,2), which gives 13.
                // The result is a rounded floor seven wide.
                if (x * x + z * z <= 10) {
                    put(x, 0, z, ModBlocks.BONE_FLAGSTONES);
                }
            }
        }

        // The niche, with the bellstone on top of it.
        niche(0, 1, 0, class_2350.field_11043);
        bellstone(0, 2, 0, 0);

        // Lit candles at the four corners around the niche.
        for (int[] c : new int[][]{{-1, -1}, {1, -1}, {-1, 1}, {1, 1}}) {
            // The count is 2 plus half of |x + z|, so corners (-1,-1) and (1,1) get 3 candles and
            // the other two get 2.
            candle(c[0], 1, c[1], 2 + Math.abs(c[0] + c[1]) / 2);
        }

        // A sky lens raised on a post to the west.
        put(-4, 0, -3, ModBlocks.BONE_FLAGSTONES);
        put(-4, 1, -3, ModBlocks.BONE_STONE);
        put(-4, 2, -3, ModBlocks.SKY_LENSES[3].method_9564()
                .method_11657(SkyLensBlock.FACING, class_2350.field_11034));

        // Two votive mirrors raised on posts to the east.
        put(3, 1, -3, ModBlocks.BONE_STONE);
        put(3, 2, -3, mirror(ModBlocks.VOTIVE_MIRRORS[3], MirrorFacing.FLAT_NORTH));
        put(3, 1, 0, ModBlocks.BONE_STONE);
        put(3, 2, 0, mirror(ModBlocks.VOTIVE_MIRRORS[3], MirrorFacing.FLAT_EAST));

        // Posts around the rim, each carrying a mural that faces the centre.
        for (int[] s : new int[][]{{0, 5}, {-4, 3}, {4, 3}, {-5, 0}, {5, -1}, {-2, -5}, {2, -5}}) {
            // The larger offset picks the axis and its sign turns the mural back toward the
            // centre. On equal offsets the z axis wins.
            class_2350 in = Math.abs(s[0]) > Math.abs(s[1])
                    ? (s[0] > 0 ? class_2350.field_11039 : class_2350.field_11034)
                    : (s[1] > 0 ? class_2350.field_11043 : class_2350.field_11035);
            put(s[0], 0, s[1], ModBlocks.BONE_FLAGSTONES);
            put(s[0], 1, s[1], ModBlocks.BONE_STONE);
            // s[0] * 3 is a multiple of 3, so the design depends on z alone. For example, (0,5)
            // gives 2 and (-2,-5) gives floorMod(-11, 3) = 1.
            put(s[0], 2, s[1], mural(in, Math.floorMod(s[0] * 3 + s[1], 3)));
            put(s[0], 3, s[1], ModBlocks.ENGRAVED_BONE_STONE);
        }
    }

    private void grotto() {
        // A mound behind the pad, lower towards its sides and back.
        for (int x = -3; x <= 3; x++) {
            for (int z = 0; z <= 3; z++) {
                // Height is 4 for |x| <= 1, one less for each column beyond that, and one less
                // again on the back row. At x = 3, z = 3 that is 4 - 2 - 1 = 1.
                int h = 4 - Math.max(0, Math.abs(x) - 1) - (z == 3 ? 1 : 0);
                for (int y = 1; y <= h; y++) {
                    // These two states act as markers, and place() swaps them for the top and body
                    // chosen from the surrounding ground.
                    put(x, y, z, y == h ? class_2246.field_10219 : class_2246.field_10566);
                }
            }
        }

        // Floor.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 2; z++) {
                put(x, 0, z, ModBlocks.BONE_FLAGSTONES);
            }
        }

        // Roof.
        for (int x = -2; x <= 2; x++) {
            // Runs after the mound, so the roof replaces the mound's y = 4 cells under it.
            for (int z = 0; z <= 2; z++) {
                put(x, 4, z,
                        x == 0 && z == 2 ? class_2246.field_10227 : ModBlocks.BONE_STONE);
            }
        }

        // Hollow out the inside of the mound.
        for (int x = -1; x <= 1; x++) {
            // Must come after the mound and roof and before anything set inside, because each
            // later put overwrites these air entries.
            for (int z = 0; z <= 2; z++) {
                for (int y = 1; y <= 3; y++) {
                    put(x, y, z, class_2246.field_10124);
                }
            }
        }

        // Pillars and lintel at the entrance.
        for (int s = -2; s <= 2; s += 4) {
            put(s, 1, -1, ModBlocks.BONE_STONE);
            put(s, 2, -1, ModBlocks.AMBER_SEAM);
            put(s, 3, -1, ModBlocks.BONE_STONE);
        }
        for (int x = -2; x <= 2; x++) {
            put(x, 4, -1, x == 0 ? ModBlocks.ENGRAVED_BONE_STONE : ModBlocks.BONE_STONE);
        }

        // Sea glass hanging down under the lintel.
        for (int s = -1; s <= 1; s += 2) {
            put(s, 3, -1, ModBlocks.SEA_GLASS_CLUSTER.method_9564()
                    .method_11657(class_5542.field_27087, class_2350.field_11033));
        }

        // Bellstone, niche and mural along the back.
        bellstone(0, 1, 2, class_1767.field_7946.method_7789() + 1);
        niche(1, 1, 2, class_2350.field_11043);
        put(-1, 2, 2, mural(class_2350.field_11043, 2));

        // A sky lens and a mirror on the roof.
        put(-2, 5, 2, ModBlocks.SKY_LENSES[3].method_9564().method_11657(SkyLensBlock.FACING, class_2350.field_11034));
        put(0, 5, 2, mirror(ModBlocks.MIRRORS[3], MirrorFacing.FLAT_WEST));

        // The letter container, filled from the letter loot table, and two stairs.
        put(3, 1, -3, class_2246.field_16328.method_9564().method_11657(class_3708.field_16320, class_2350.field_11036));
        // Keyed by the same unrotated offset as the put above, so place() rolls LETTER_LOOT into
        // it.
        letterBoxes.add(class_2338.method_10064(3, 1, -3));
        put(-3, 1, -3, class_2246.field_10569.method_9564()
                .method_11657(class_2510.field_11571, class_2350.field_11035));
        put(-2, 1, -3, class_2246.field_10569.method_9564()
                .method_11657(class_2510.field_11571, class_2350.field_11035));

        // Candles flanking the entrance.
        candle(-1, 1, -2, 3);
        candle(1, 1, -2, 2);
    }

    /** A 3x2 wall of murals capped with bone stone, with a candle on each end. */
    private void muralWall(int z) {
        for (int x = -1; x <= 1; x++) {
            put(x, 0, z, ModBlocks.BONE_FLAGSTONES);
            for (int y = 1; y <= 2; y++) {
                // The design is floorMod(x + y, 3), so x = -1, y = 1 gives 0 and x = 0, y = 2
                // gives 2.
                put(x, y, z, mural(class_2350.field_11043, Math.floorMod(x + y, 3)));
            }
            put(x, 3, z, x == 0 ? ModBlocks.ENGRAVED_BONE_STONE : ModBlocks.BONE_STONE);
        }
        candle(-1, 4, z, 1);
        candle(1, 4, z, 1);
    }

    private static class_2680 mural(class_2350 facing, int design) {
        return ModBlocks.PILGRIM_MURAL.method_9564()
                .method_11657(PilgrimMuralBlock.field_11177, facing)
                .method_11657(PilgrimMuralBlock.DESIGN, design);
    }

    private static class_2680 mirror(class_2248 block, MirrorFacing facing) {
        return block.method_9564().method_11657(MirrorBlock.MIRROR, facing);
    }

    private void bellstone(int x, int y, int z, int attune) {
        put(x, y, z, ModBlocks.BELLSTONES[3].method_9564()
                .method_11657(BellstoneBlock.ATTUNE, attune));
    }

    private void niche(int x, int y, int z, class_2350 facing) {
        put(x, y, z, ModBlocks.OFFERING_NICHE.method_9564()
                .method_11657(OfferingNicheBlock.FACING, facing));
        // Recorded so that place() rolls OFFERING_LOOT into this offset once the block is set.
        niches.add(class_2338.method_10064(x, y, z));
    }

    private void candle(int x, int y, int z, int count) {
        put(x, y, z, class_2246.field_27099.method_9564()
                .method_11657(class_5544.field_27174, count)
                .method_11657(class_5544.field_27175, true));
    }

    private void put(int x, int y, int z, class_2248 block) {
        put(x, y, z, block.method_9564());
    }

    private void put(int x, int y, int z, class_2680 state) {
        plan.put(class_2338.method_10064(x, y, z), state);
    }

    /**
     * field_11467 keeps the offsets as they are, and the other rotations turn them about the
     * centre. For example, offset (1,0,2) under field_11463 lands at (cx - 2, gy, cz + 1).
     */
    private class_2338 world(int x, int y, int z) {
        // Plan coordinates are relative to the pad centre.
        // Rotate about the pad centre, then translate.
        return switch (rotation) {
            case field_11467 -> new class_2338(cx + x, gy + y, cz + z);
            case field_11463 -> new class_2338(cx - z, gy + y, cz + x);
            case field_11464 -> new class_2338(cx - x, gy + y, cz - z);
            case field_11465 -> new class_2338(cx + z, gy + y, cz - x);
        };
    }

    /** Turns a planned state to match the pad's rotation. */
    private class_2680 turned(class_2680 state) {
        // This is the same rotation world() maps without turning.
        if (rotation == class_2470.field_11467) {
            return state;
        }
        // A mirror's facing pairs a tilt with a heading; turn the heading and keep
        // the tilt.
        if (state.method_28498(MirrorBlock.MIRROR)) {
            MirrorFacing f = state.method_11654(MirrorBlock.MIRROR);
            class_2350 h = rotation.method_10503(f.heading);
            for (MirrorFacing m : MirrorFacing.values()) {
                if (m.tilt == f.tilt && m.heading == h) {
                    return state.method_11657(MirrorBlock.MIRROR, m);
                }
            }
            // If no facing pairs the old tilt with the turned heading, the state is kept as
            // planned.
            return state;
        }
        // Only the first of these properties found is turned. States with none of them fall
        // through to the block's own rotation at the end.
        if (state.method_28498(SkyLensBlock.FACING)) {
            return state.method_11657(SkyLensBlock.FACING, rotation.method_10503(state.method_11654(SkyLensBlock.FACING)));
        }
        if (state.method_28498(class_2741.field_12525)) {
            return state.method_11657(class_2741.field_12525,
                    rotation.method_10503(state.method_11654(class_2741.field_12525)));
        }
        if (state.method_28498(class_2741.field_12481)) {
            return state.method_11657(class_2741.field_12481,
                    rotation.method_10503(state.method_11654(class_2741.field_12481)));
        }
        return state.method_26186(rotation);
    }

    public void place(class_5281 level, class_3341 chunkBox, class_5819 random) {
        // Count sand against other ground on the pad to pick the surface blocks.
        int sand = 0;
        int other = 0;
        class_2680 sandTop = class_2246.field_10102.method_9564();
        for (int x = -RADIUS; x <= RADIUS; x++) {
            for (int z = -RADIUS; z <= RADIUS; z++) {
                class_2338 surface = world(x, 0, z);
                if (x * x + z * z <= RADIUS * RADIUS && chunkBox.method_14662(surface)) {
                    class_2680 s = level.method_8320(surface);
                    if (s.method_26164(class_3481.field_15466)) {
                        sand++;
                        sandTop = s;
                    } else if (!s.method_26215()) {
                        other++;
                    }
                }
            }
        }
        boolean sandy = sand > other;
        class_2680 top = sandy ? sandTop : class_2246.field_10219.method_9564();
        // When the ground is not sandy, the body is the same state the grotto mound uses for its
        // inner blocks, so the swap in the plan loop matches.
        class_2680 body = sandy
                ? (sandTop.method_27852(class_2246.field_10534) ? class_2246.field_10344 : class_2246.field_9979).method_9564()
                : class_2246.field_10566.method_9564();

        // Over the whole pad: fill below, cover the surface and clear above.
        for (int x = -RADIUS; x <= RADIUS; x++) {
            for (int z = -RADIUS; z <= RADIUS; z++) {
                if (x * x + z * z > RADIUS * RADIUS) {
                    continue;
                }
                class_2338 surface = world(x, 0, z);
                if (!chunkBox.method_14662(surface)) {
                    continue;
                }

                // Fill air, replaceable or wet blocks under the surface, up to five
                // deep, stopping at the first solid dry block.
                for (int d = 1; d <= 5; d++) {
                    // Runs for every pad cell, planned floor or not, and reaches at most five
                    // blocks down.
                    class_2338 below = surface.method_10087(d);
                    class_2680 b = level.method_8320(below);
                    if (b.method_26215() || b.method_45474() || !b.method_26227().method_15769()) {
                        level.method_8652(below, body, 2);
                    } else {
                        break;
                    }
                }

                // Cells with a planned y = 0 block are left for the plan loop. Surfaces in any of
                // the three checked tags are kept as they are.
                if (!plan.containsKey(class_2338.method_10064(x, 0, z))) {
                    class_2680 s = level.method_8320(surface);
                    if (!s.method_26164(class_3481.field_29822) && !s.method_26164(class_3481.field_15466)
                            && !s.method_26164(class_3481.field_25806)) {
                        level.method_8652(surface, top, 2);
                    }
                }

                // Clear anything the plan doesn't place, up to nine blocks above.
                for (int y = 1; y <= 9; y++) {
                    // Planned cells are skipped because the plan loop writes them next. Nothing
                    // above y = 9 is cleared, and no planned block sits above y = 5.
                    if (plan.containsKey(class_2338.method_10064(x, y, z))) {
                        continue;
                    }
                    class_2338 p = world(x, y, z);
                    if (!level.method_8320(p).method_26215()) {
                        level.method_8652(p, class_2246.field_10124.method_9564(), 2);
                    }
                }
            }
        }

        // Runs after all terrain work, so planned blocks overwrite the cover and the clearing.
        // Cells outside this chunk are left to the chunk that holds them.
        for (Map.Entry<Long, class_2680> e : plan.entrySet()) {
            long pos = e.getKey();
            class_2338 world = world(class_2338.method_10061(pos), class_2338.method_10071(pos), class_2338.method_10083(pos));
            if (!chunkBox.method_14662(world)) {
                continue;
            }
            // The two marker states become top and body so that the mound matches the pad's
            // surface. All other states are turned.
            class_2680 state = e.getValue().method_27852(class_2246.field_10219) ? top
                    : e.getValue().method_27852(class_2246.field_10566) ? body
                    : turned(e.getValue());
            level.method_8652(world, state, 2);
            // Loot is rolled only after the block is set, so the container is already in place.
            if (niches.contains(pos)) {
                class_8934.method_54868(level, random, world, Wayshrines.OFFERING_LOOT);
            }
            if (letterBoxes.contains(pos)) {
                class_8934.method_54868(level, random, world, Wayshrines.LETTER_LOOT);
            }
        }
    }
}
