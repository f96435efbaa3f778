/*
 * Exercises the siphon and light systems in the running game: which player-placed blocks
 * PlacedBlocks records and forgets, how crops behave in biome cells rewritten to the siphoned
 * fields biome, how a siphon core's ticks drain grass into siphoned turf and let it bloom back
 * once removed, and how a placed block cuts a light font's beam to a bellstone. The helpers all
 * act on one static LEVEL: place lays a stone under the target and has the player click its top
 * face, set writes a block state, clear writes air, and fill and grown sweep a 16 x 16 square.
 * Each test restores the blocks or biomes it changed in a finally block.
 */
package com.melrovex.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.TestGame;
import com.melrovex.light.BellstoneBlock;
import com.melrovex.light.LightFontBlock;
import com.melrovex.registry.ModBiomes;
import com.melrovex.registry.ModBlocks;
import com.melrovex.siphon.PlacedBlocks;
import com.melrovex.siphon.SiphonBiomes;
import com.melrovex.siphon.SiphonCoreBlockEntity;
import com.melrovex.siphon.SiphonData;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.class_1268;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2302;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_6880;
import net.minecraft.class_7924;

import org.junit.jupiter.api.Test;

/** Placed-block records, siphoned crops, the siphon tick and the light network's block changes, at x = 1900..1999, z = 5000+. */
class SiphonMixinsTest {

    /**
     * One level shared by every test and helper.
     */
    private static final class_3218 LEVEL = TestGame.level();
    /** Block items a player holds (the stand-in item list has none for these blocks). */
    private static final class_1747 DIRT = new class_1747(class_2246.field_10566, new class_1792.class_1793());
    /**
     * DIRT and STONE wrap the vanilla dirt and stone blocks in block items with default
     * properties, so place can hand them to the player.
     */
    private static final class_1747 STONE = new class_1747(class_2246.field_10340, new class_1792.class_1793());
    /** A plain crop (the stand-in block list has none). */
    private static final class_2302 CROP = new class_2302(class_4970.class_2251.method_9637().method_9640());

    /**
     * Dirt the player places must be recorded; stone the player places must not, nor dirt written
     * straight into the level with set.
     */
    @Test
    void aSiphonableBlockAPlayerPlacesIsRecordedButNotStoneOrABlockTheLevelSets() {
        class_2338 dirt = new class_2338(1900, 100, 5000);
        class_2338 stone = new class_2338(1902, 100, 5000);
        class_2338 set = new class_2338(1904, 100, 5000);
        // The player stands three and a half blocks south of the row of three spots.
        class_3222 player = TestGame.player(1902.5, 100, 5003.5);
        try {
            place(player, DIRT, dirt);
            place(player, STONE, stone);
            set(set, class_2246.field_10566.method_9564());

            assertTrue(LEVEL.method_8320(dirt).method_27852(class_2246.field_10566));
            assertTrue(PlacedBlocks.isPlaced(LEVEL, dirt));
            assertTrue(LEVEL.method_8320(stone).method_27852(class_2246.field_10340));
            assertFalse(PlacedBlocks.isPlaced(LEVEL, stone));
            assertFalse(PlacedBlocks.isPlaced(LEVEL, set));
        } finally {
            TestGame.leave(player);
            // Clears the placed blocks, the stones place laid under them, and the set block.
            clear(dirt, dirt.method_10074(), stone, stone.method_10074(), set);
        }
    }

    @Test
    void breakingAPlacedBlockForgetsIt() {
        class_2338 dirt = new class_2338(1910, 100, 5000);
        class_3222 player = TestGame.player(1910.5, 100, 5003.5);
        player.setGameMode(true, false);
        try {
            place(player, DIRT, dirt);
            assertTrue(PlacedBlocks.isPlaced(LEVEL, dirt));

            // Breaking through the player's game mode, not with set, is what must clear the
            // record; afterwards the spot must be air and unrecorded.
            assertTrue(player.gameMode.destroyBlock(dirt));

            assertTrue(LEVEL.method_8320(dirt).method_26215());
            assertFalse(PlacedBlocks.isPlaced(LEVEL, dirt));
        } finally {
            TestGame.leave(player);
            clear(dirt, dirt.method_10074());
        }
    }

    @Test
    void cropsInASiphonedBiomeNeitherGrowNorTakeBoneMeal() {
        // Chunk x 1904..1919 is made siphoned at crop height; chunk x 1920..1935 is left as it was.
        int y = 100;
        // Corner x 1904 starts chunk 119 (1904 / 16) and corner x 1920 starts chunk 120, so each
        // 16 x 16 fill stays inside one chunk.
        class_2338 siphoned = new class_2338(1904, y, 5008);
        class_2338 plain = new class_2338(1920, y, 5008);
        Long2ObjectOpenHashMap<class_6880<class_1959>> drained = new Long2ObjectOpenHashMap<>();
        Long2ObjectOpenHashMap<class_6880<class_1959>> original = new Long2ObjectOpenHashMap<>();
        class_6880<class_1959> fields = LEVEL.method_30349().method_30530(class_7924.field_41236)
                .method_40290(ModBiomes.SIPHONED_FIELDS);
        var chunk = LEVEL.method_8500(siphoned);
        // Biomes are kept per 4 x 4 x 4 cell, so block coordinates shift right by 2: x 1904..1919
        // becomes cells 476..479, z 5008..5023 becomes 1252..1255, all at y cell 25, sixteen cells
        // in all.
        for (int qx = 1904 >> 2; qx < 1920 >> 2; qx++) {
            for (int qz = 5008 >> 2; qz < 5024 >> 2; qz++) {
                long key = SiphonBiomes.packCell(qx, y >> 2, qz);
                // Each cell's current biome is saved under the same packed key, so the finally
                // block can put it back with the same apply call.
                original.put(key, chunk.method_16359(qx, y >> 2, qz));
                drained.put(key, fields);
            }
        }
        try {
            // Only the crop-height cells of this one chunk are rewritten, so plain, one chunk
            // east, keeps its biome, as the two checks confirm.
            SiphonBiomes.apply(LEVEL, chunk, drained);
            assertTrue(SiphonBiomes.isSiphoned(LEVEL, siphoned));
            assertFalse(SiphonBiomes.isSiphoned(LEVEL, plain));
            fill(siphoned, CROP.method_9564());
            fill(plain, CROP.method_9564());

            // 400 ticks give crops on plain ground time to age; the siphoned square must have none
            // grown while the plain one needs at least one.
            TestGame.server().tick(400);

            assertEquals(0, grown(siphoned));
            assertTrue(grown(plain) > 0);

            class_3222 player = TestGame.player(1918.5, y, 5030.5);
            // a and b sit three blocks into each square, at x 1907 and 1923, z 5011.
            class_2338 a = siphoned.method_10069(3, 0, 3);
            // b is reset to a fresh crop because the plain crop there may already have aged during
            // the 400 ticks.
            class_2338 b = plain.method_10069(3, 0, 3);
            set(b, CROP.method_9564());
            // Bone meal must be refused on the siphoned crop and accepted on the plain one; the
            // age checks below confirm a stayed at 0 and b rose.
            assertFalse(player.gameMode.useBoneMeal(a));
            assertTrue(player.gameMode.useBoneMeal(b));
            TestGame.leave(player);
            assertEquals(0, LEVEL.method_8320(a).method_11654(class_2302.AGE));
            assertTrue(LEVEL.method_8320(b).method_11654(class_2302.AGE) > 0);
        } finally {
            // Restores the saved biomes and clears both crop squares even when an assertion
            // failed.
            SiphonBiomes.apply(LEVEL, chunk, original);
            fill(siphoned, class_2246.field_10124.method_9564());
            fill(plain, class_2246.field_10124.method_9564());
        }
    }

    @Test
    void worldTicksCarryADrainOutAndItsBloomBack() {
        class_2338 core = new class_2338(1960, 100, 5000);
        // near is two east and one south of the core, on the grass layer one below it, inside the
        // radius of 3 set below.
        class_2338 near = core.method_10069(2, -1, 1);
        try {
            // Lays an 11 x 11 grass floor, five blocks each way, under the core, wider than the
            // drain radius.
            for (int dx = -5; dx <= 5; dx++) {
                for (int dz = -5; dz <= 5; dz++) {
                    set(core.method_10069(dx, -1, dz), class_2246.field_10219.method_9564());
                }
            }
            set(core, ModBlocks.SIPHON_CORE.method_9564());
            ((SiphonCoreBlockEntity) LEVEL.method_8321(core)).setRadius(3);
            // Before any tick near is still grass, so the turf seen later comes from the ticks.
            assertTrue(LEVEL.method_8320(near).method_27852(class_2246.field_10219));

            // After 200 ticks SiphonData must count the core as active at its own position, near
            // must have turned to siphoned turf, and the biome above near must read as siphoned.
            TestGame.server().tick(200);
            assertTrue(SiphonData.get(LEVEL).isNearActiveCore(core, 1));
            assertTrue(LEVEL.method_8320(near).method_27852(ModBlocks.SIPHONED_TURF));
            assertTrue(SiphonBiomes.isSiphoned(LEVEL, near.method_10084()));

            set(core, class_2246.field_10124.method_9564());
            // With the core set to air, 300 more ticks must bring the area back: no active core,
            // grass at near, and the biome no longer siphoned.
            TestGame.server().tick(300);
            assertFalse(SiphonData.get(LEVEL).isNearActiveCore(core, 1));
            assertTrue(LEVEL.method_8320(near).method_27852(class_2246.field_10219));
            assertFalse(SiphonBiomes.isSiphoned(LEVEL, near.method_10084()));
        } finally {
            set(core, class_2246.field_10124.method_9564());
            // Clears the whole grass floor as well as the core.
            for (int dx = -5; dx <= 5; dx++) {
                for (int dz = -5; dz <= 5; dz++) {
                    set(core.method_10069(dx, -1, dz), class_2246.field_10124.method_9564());
                }
            }
        }
    }

    @Test
    void aBlockAPlayerSetsInABeamCutsItAndBreakingItLetsTheLightBack() {
        // The font at x 1980 faces east toward a bellstone five blocks away at 1985; gap lies in
        // the beam between them at 1983.
        class_2338 font = new class_2338(1980, 100, 5000);
        class_2338 bell = font.method_10069(5, 0, 0);
        class_2338 gap = font.method_10069(3, 0, 0);
        // The player stands three and a half blocks straight south of gap.
        class_3222 player = TestGame.player(1983.5, 100, 5003.5);
        player.setGameMode(true, false);
        try {
            set(font, ModBlocks.LIGHT_FONTS[0].method_9564().method_11657(LightFontBlock.FACING, class_2350.field_11034));
            set(bell, ModBlocks.BELLSTONES[0].method_9564());
            // Three ticks must be enough for the beam to light the bell before anything blocks it.
            TestGame.server().tick(3);
            assertTrue(lit(bell));

            place(player, DIRT, gap);
            // The bell must go dark within 90 ticks of dirt filling gap, and relight within 3
            // ticks of it being broken.
            TestGame.server().tick(90);
            assertFalse(lit(bell));

            assertTrue(player.gameMode.destroyBlock(gap));
            TestGame.server().tick(3);
            assertTrue(lit(bell));
        } finally {
            TestGame.leave(player);
            // gap's lower neighbour is the stone place laid under the dirt.
            clear(font, bell, gap, gap.method_10074());
        }
    }

    /** The player sets the held block item on a stone laid under {@code pos}, clicking its top face. */
    private static void place(class_3222 player, class_1747 item, class_2338 pos) {
        // The stone is written first so there is a face to click; the hit names below with its top
        // face.
        class_2338 below = pos.method_10074();
        set(below, class_2246.field_10340.method_9564());
        player.setItemInHand(class_1268.field_5808, new class_1799(item));
        player.gameMode.useItemOn(LEVEL, class_1268.field_5808,
                new class_3965(class_243.method_24953(below), class_2350.field_11036, below, false));
    }

    private static void set(class_2338 pos, class_2680 state) {
        // Every block write in this class goes through here with flags 3.
        LEVEL.method_8652(pos, state, 3);
    }

    private static void clear(class_2338... positions) {
        for (class_2338 pos : positions) {
            set(pos, class_2246.field_10124.method_9564());
        }
    }

    /** Fills the 16 x 16 square whose corner is {@code corner}. */
    private static void fill(class_2338 corner, class_2680 state) {
        // dx and dz run 0..15 from the corner toward +x and +z, so the square spans
        // corner.x..corner.x + 15.
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                set(corner.method_10069(dx, 0, dz), state);
            }
        }
    }

    /** How many crops of the square have grown. */
    private static int grown(class_2338 corner) {
        int count = 0;
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                class_2680 state = LEVEL.method_8320(corner.method_10069(dx, 0, dz));
                // Counts only positions still holding CROP with an age above 0; air or any other
                // block counts as not grown.
                if (state.method_27852(CROP) && state.method_11654(class_2302.AGE) > 0) count++;
            }
        }
        return count;
    }

    private static boolean lit(class_2338 bell) {
        // True when the block at bell has its LIT property set.
        return LEVEL.method_8320(bell).method_11654(BellstoneBlock.LIT);
    }
}
