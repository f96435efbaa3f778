/*
 * Checks that the data the mod ships drives its world jobs. It covers which blocks a siphon core
 * drains and into what, and how light-font beams pass or stop at glass, stained glass and stone.
 * It also checks how fading exposure grows by biome and shrinks with a ward or vivid food, which
 * forge recipes each tier lists, and which scouts spawn in the siphoned biomes. Tests that change
 * shared config fields or biomes save the old value first and restore it in a finally block;
 * setBiome returns the Runnable that puts an edited chunk's biomes back. Small helpers look blocks
 * and items up by id, place blocks with one fixed flag, and fire player clicks.
 */
package com.melrovex.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.MelrovexConfig;
import com.melrovex.TestGame;
import com.melrovex.forge.ForgeHeartBlockEntity;
import com.melrovex.forge.ForgeMenu;
import com.melrovex.forge.ForgeStructure;
import com.melrovex.light.BellstoneBlock;
import com.melrovex.light.LightFontBlock;
import com.melrovex.registry.ModAttachments;
import com.melrovex.registry.ModBiomes;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;
import com.melrovex.siphon.SiphonBiomes;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1317;
import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2397;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3730;
import net.minecraft.class_3965;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.junit.jupiter.api.Test;

/** The tags, siphoned biomes and forge recipes the mod ships, read by its jobs at x = -16000..-16999. */
class SiphonDataTest {

    /**
     * Shared by every test here; each builds at its own z (0, 40, 200 to 300, 400, 600 to 900) so
     * their areas stay apart.
     */
    private static final class_3218 LEVEL = TestGame.level();

    @Test
    void aCoreDrainsLeavesSnowAndPlantsAsWellAsGrassAndTheGroundUnderLeaves() {
        MelrovexConfig config = MelrovexConfig.get();
        // The old radius is saved before 16 is forced, which covers the whole 12-block field; the
        // finally block writes it back even when an assert fails.
        int radius = config.siphonCoreRadius;
        config.siphonCoreRadius = 16;
        class_2338 core = new class_2338(-16000, 100, 0);
        // Layout: a 3-high trunk at core+(3,0,0) with leaves on top at core+(3,3,0). An overhang
        // leaf sits at core+(4,3,0), and four below it, core+(4,-1,0), is the grass floor under
        // the leaves. Snow sits at core+(-3,0,0), a plant at core+(0,0,-3), and player-style
        // leaves at core+(-3,3,-3).
        class_2338 log = core.method_10069(3, 0, 0);
        class_2338 leaves = log.method_10086(3);
        class_2338 overhang = leaves.method_10069(1, 0, 0);
        class_2338 underLeaves = overhang.method_10087(4);
        class_2338 snow = core.method_10069(-3, 0, 0);
        class_2338 grass = core.method_10069(0, 0, -3);
        class_2338 persistent = core.method_10069(-3, 3, -3);
        try {
            // Grass floor one below the core, 25 by 25 = 625 blocks.
            for (int dx = -12; dx <= 12; dx++) {
                for (int dz = -12; dz <= 12; dz++) {
                    set(core.method_10069(dx, -1, dz), class_2246.field_10219.method_9564());
                }
            }
            // The trunk fills y 0..2 at the log position, so the leaves at y 3 rest on its top.
            for (int y = 0; y < 3; y++) {
                set(log.method_10086(y), class_2246.field_10431.method_9564());
            }
            // DISTANCE 1 is for the leaf touching the trunk top and 2 for the overhang one step
            // farther; the persistent copy is set with field_11200 true.
            class_2680 birch = block("birch_leaves").method_9564().method_11657(class_2397.DISTANCE, 1);
            set(leaves, birch);
            set(overhang, birch.method_11657(class_2397.DISTANCE, 2));
            set(persistent, birch.method_11657(class_2397.field_11200, true));
            set(snow, class_2246.field_10477.method_9564());
            set(grass, block("short_grass").method_9564());

            set(core, ModBlocks.SIPHON_CORE.method_9564());
            // 300 ticks give the drain time to reach every test block; SiphonTest waits the same
            // amount.
            TestGame.server().tick(300);

            assertTrue(LEVEL.method_8320(leaves).method_27852(ModBlocks.WITHERED_LEAVES));
            assertTrue(LEVEL.method_8320(overhang).method_27852(ModBlocks.WITHERED_LEAVES));
            assertTrue(LEVEL.method_8320(underLeaves).method_27852(ModBlocks.SIPHONED_TURF));
            assertTrue(LEVEL.method_8320(log).method_27852(ModBlocks.ASHEN_LOG));
            assertTrue(LEVEL.method_8320(snow).method_27852(ModBlocks.ASHEN_SNOW));
            // The snow becomes ashen snow and the grass under it siphoned turf, so the drain must
            // change both blocks of that column.
            assertTrue(LEVEL.method_8320(snow.method_10074()).method_27852(ModBlocks.SIPHONED_TURF));
            assertTrue(LEVEL.method_8320(grass).method_27852(ModBlocks.PALE_STALKS));
            // Leaves a player placed are left as they were.
            assertTrue(LEVEL.method_8320(persistent).method_27852(block("birch_leaves")));
        } finally {
            // The radius is restored first. The core is then removed and 300 more ticks run, so
            // the drained area can revert before the blocks are cleared.
            config.siphonCoreRadius = radius;
            set(core, class_2246.field_10124.method_9564());
            TestGame.server().tick(300);
            // Air is set over dy -1..3 across 25 by 25 columns, 3125 positions, covering floor,
            // trunk and leaves.
            for (int dx = -12; dx <= 12; dx++) {
                for (int dz = -12; dz <= 12; dz++) {
                    for (int dy = -1; dy <= 3; dy++) {
                        set(core.method_10069(dx, dy, dz), class_2246.field_10124.method_9564());
                    }
                }
            }
        }
    }

    @Test
    void aBeamPassesGlassIsRecolouredByStainedGlassAndStoppedByStone() {
        // Beam path along x from the font: +2 field_10033, +3 red stained glass, +4 glass pane, +5
        // the open gap, and +7 the bellstone.
        class_2338 font = new class_2338(-16000, 100, 40);
        class_2338 bell = font.method_10069(7, 0, 0);
        class_2338 gap = font.method_10069(5, 0, 0);
        set(font.method_10069(2, 0, 0), class_2246.field_10033.method_9564());
        set(font.method_10069(3, 0, 0), block("red_stained_glass").method_9564());
        set(font.method_10069(4, 0, 0), block("glass_pane").method_9564());
        // Attuned to red: only light that went through the red glass rings it.
        set(bell, ModBlocks.BELLSTONES[0].method_9564().method_11657(BellstoneBlock.ATTUNE,
                class_1767.RED.method_7789() + 1));
        set(font, ModBlocks.LIGHT_FONTS[0].method_9564().method_11657(LightFontBlock.FACING, class_2350.field_11034));
        // Three ticks must be enough for the beam to cross to +7 and light the bellstone.
        TestGame.server().tick(3);
        assertTrue(LEVEL.method_8320(bell).method_11654(BellstoneBlock.LIT));

        set(gap, class_2246.field_10340.method_9564());
        // Stone at +5 breaks the path, and 90 ticks are allowed for the bellstone's lit state to
        // drop.
        TestGame.server().tick(90);
        assertFalse(LEVEL.method_8320(bell).method_11654(BellstoneBlock.LIT));
        // Clears +0..+7 along x, which removes the font, glass, stone and bellstone in one loop.
        for (int dx = 0; dx <= 7; dx++) {
            set(font.method_10069(dx, 0, 0), class_2246.field_10124.method_9564());
        }
    }

    @Test
    void fadingBuildsFasterInASevereBiomeAndSlowerWithAWardHeld() {
        // Both spots lie at x -16000, whose chunk spans x -16000..-15985. severe's chunk spans z
        // 192..207 and mild's z 240..255. So players at x -15991.5 or -15989.5 and z 207.5 or
        // 247.5 stand inside the biome cells setBiome changes.
        class_2338 severe = new class_2338(-16000, 100, 200);
        class_2338 mild = new class_2338(-16000, 100, 240);
        // Undo actions and players are collected as each is made, so finally unwinds only what
        // exists if a step throws.
        List<Runnable> undo = new ArrayList<>();
        List<class_3222> players = new ArrayList<>();
        try {
            undo.add(setBiome(severe, ModBiomes.SIPHONED_WATERS));
            undo.add(setBiome(mild, ModBiomes.SIPHONED_FIELDS));
            class_3222 inSevere = TestGame.player(-15991.5, 100, 207.5);
            class_3222 inMild = TestGame.player(-15991.5, 100, 247.5);
            class_3222 warded = TestGame.player(-15989.5, 100, 247.5);
            // The warded player holds a torch in the mild biome, so its exposure is compared only
            // with the unwarded mild player.
            warded.setItemInHand(class_1268.field_5808, new class_1799(item("torch")));
            players.addAll(List.of(inSevere, inMild, warded));
            // All three players build exposure over the same 40 ticks.
            TestGame.server().tick(40);

            float severeExposure = exposure(inSevere);
            float mildExposure = exposure(inMild);
            float wardedExposure = exposure(warded);
            assertTrue(severeExposure > mildExposure, severeExposure + " <= " + mildExposure);
            // The warded player must still gain some exposure, just less than the unwarded player
            // in the same biome.
            assertTrue(wardedExposure > 0.0f && wardedExposure < mildExposure, wardedExposure + " vs " + mildExposure);
        } finally {
            players.forEach(TestGame::leave);
            undo.forEach(Runnable::run);
        }
    }

    @Test
    void eatingAVividFoodLowersExposureAndPlainFoodDoesNot() {
        class_3222 player = TestGame.player(-16000.5, 100, 300.5);
        // Starting at 50 leaves room for a drop to be measured.
        player.setAttached(ModAttachments.FADING_EXPOSURE, 50.0f);
        eat(player, class_1802.field_8229);
        float afterBread = exposure(player);
        // The first food must leave exposure above 45, that is, lower it by less than 5 from 50.
        assertTrue(afterBread > 45.0f, "bread: " + afterBread);

        eat(player, item("apple"));
        float afterApple = exposure(player);
        // The apple must take at least fadingVividFoodReduction off the value after the first
        // food. With a reduction of 10 and 50.0 after the first food, it must end at 40.0 or
        // below.
        assertTrue(afterApple <= afterBread - MelrovexConfig.get().fadingVividFoodReduction, "apple: " + afterApple);
        TestGame.leave(player);
    }

    @Test
    void theForgeListsTheRecipesOfItsDesignAndAssemblesOne() {
        class_2338 heart = new class_2338(-16000, 100, 400);
        // Every placed position goes into built so the cleanup loop can clear the whole structure.
        List<class_2338> built = new ArrayList<>(List.of(heart));
        set(heart, ModBlocks.FORGE_HEART.method_9564());
        for (class_2338 stone : ForgeStructure.stones(heart)) {
            set(stone, ModBlocks.FORGE_STONE.method_9564());
            built.add(stone);
        }
        for (class_2338 pillar : ForgeStructure.pillars(heart)) {
            set(pillar, ModBlocks.FORGE_PILLAR.method_9564());
            built.add(pillar);
        }
        class_3222 player = TestGame.player(-15997.5, 100, 400.5);
        player.setItemInHand(class_1268.field_5808, new class_1799(ModItems.DUSK_CORE));
        // The first click, with a dusk core in hand, sets the forge's tier. After 20 ticks, a
        // click with an empty hand opens the menu that openMenu returns.
        use(player, heart);
        TestGame.server().tick(20);
        player.setItemInHand(class_1268.field_5808, class_1799.field_8037);
        use(player, heart);
        ForgeMenu menu = (ForgeMenu) player.openMenu();

        // A dusk forge makes the first tier only: the Salvager's Garb.
        List<class_1792> made = menu.recipes().stream().map(h -> h.comp_1933().result().method_7909()).toList();
        // Order matters here: list equality compares element by element.
        assertEquals(List.of(ModItems.SALVAGERS_BOOTS, ModItems.SALVAGERS_GREAVES, ModItems.SALVAGERS_HARNESS,
                ModItems.SALVAGERS_HOOD), made);
        // The hood's index in the recipe list is the id passed to method_7604 for that recipe.
        int hood = made.indexOf(ModItems.SALVAGERS_HOOD);
        assertFalse(menu.method_7604(player, hood)); // no parts in

        // Five scrap in slot 0 and one fitting in slot 1 must be enough for the hood. Slot 0 must
        // be empty after assembly, so all five scrap are used.
        menu.method_7611(0).method_53512(new class_1799(ModItems.SALVAGED_SCRAP, 5));
        menu.method_7611(1).method_53512(new class_1799(ModItems.GILDED_FITTINGS, 1));
        assertTrue(menu.method_7604(player, hood));
        // Five ticks beyond forgeAssembleTicks serve as a margin before OUTPUT is read.
        TestGame.server().tick(MelrovexConfig.get().forgeAssembleTicks + 5);
        assertTrue(menu.method_7611(ForgeHeartBlockEntity.OUTPUT).method_7677().method_31574(ModItems.SALVAGERS_HOOD));
        assertTrue(menu.method_7611(0).method_7677().method_7960());

        // A moon core turns the forge to the last tier, which lists every recipe.
        player.setItemInHand(class_1268.field_5808, new class_1799(ModItems.MOON_CORE));
        // The menu is still open, so recipes() must show the new tier without reopening; 12 is the
        // full list.
        use(player, heart);
        assertEquals(12, menu.recipes().size());
        // The menu is closed before the player leaves, and then the structure is cleared.
        player.method_7346();
        TestGame.leave(player);
        for (class_2338 pos : built) {
            set(pos, class_2246.field_10124.method_9564());
        }
    }

    @Test
    void eachScoutIsASpawnerOfTheSiphonedBiomesAndPassesItsSpawnRulesThereOnly() {
        MelrovexConfig config = MelrovexConfig.get();
        // The spawn chance is forced to 1 while the rules are checked, and restored in finally.
        int chance = config.scoutSpawnChance;
        config.scoutSpawnChance = 1;
        // z 600 lies in a chunk (z 592..607) that setBiome never edits, so it keeps its own biome
        // and is the place where every scout must fail.
        class_2338 plain = new class_2338(-16000, 100, 600);
        List<Runnable> undo = new ArrayList<>();
        Set<class_1299<?>> found = new HashSet<>();
        try {
            // The biomes go at z 700, 800 and 900, in chunks z 688..703, 800..815 and 896..911,
            // apart from each other and from the plain spot.
            int z = 700;
            for (class_5321<class_1959> key : List.of(ModBiomes.SIPHONED_FIELDS, ModBiomes.SIPHONED_WOODLAND,
                    ModBiomes.SIPHONED_WATERS)) {
                class_2338 pos = new class_2338(-16000, 100, z);
                z += 100;
                undo.add(setBiome(pos, key));
                // Every monster spawner the biome lists must pass its rules here and fail at the
                // plain spot. found is a set, so a type listed by several biomes counts once.
                for (class_1959.Spawner spawner : biomes().method_40290(key).comp_349().spawners("monster")) {
                    found.add(spawner.type());
                    assertTrue(spawns(spawner.type(), pos), spawner.type() + " in " + key);
                    assertFalse(spawns(spawner.type(), plain), spawner.type() + " in plains");
                }
            }
            // Exactly these three types, and no others, across all three biomes.
            assertEquals(Set.of(ModEntities.FOLD_SKIRMISHER, ModEntities.LANTERN_HUNTER, ModEntities.LAMPLANCER), found);
        } finally {
            config.scoutSpawnChance = chance;
            undo.forEach(Runnable::run);
        }
    }

    /**
     * The raw cast lets a wildcard-typed entity type reach the generic checkSpawnRules; the
     * level's own random source is passed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean spawns(class_1299<?> type, class_2338 pos) {
        return class_1317.checkSpawnRules((class_1299) type, LEVEL, class_3730.field_16459, pos, LEVEL.method_8409());
    }

    /**
     * The biome registry taken from the level's registry access.
     */
    private static net.minecraft.class_2378<class_1959> biomes() {
        return LEVEL.method_30349().method_30530(class_7924.field_41236);
    }

    /** Makes the chunk column around pos that biome near pos's height; answers how to put it back. */
    private static Runnable setBiome(class_2338 pos, class_5321<class_1959> key) {
        class_6880<class_1959> biome = biomes().method_40290(key);
        class_2818 chunk = LEVEL.method_8500(pos);
        Long2ObjectOpenHashMap<class_6880<class_1959>> changed = new Long2ObjectOpenHashMap<>();
        Long2ObjectOpenHashMap<class_6880<class_1959>> original = new Long2ObjectOpenHashMap<>();
        // cx and cz are the first 4-block biome cell of pos's chunk. For x -16000: -16000 >> 4 =
        // -1000, then << 2 = -4000, so qx runs -4000..-3997 and covers all 16 blocks of the chunk.
        int cx = (pos.method_10263() >> 4) << 2;
        int cz = (pos.method_10260() >> 4) << 2;
        for (int qx = cx; qx < cx + 4; qx++) {
            for (int qz = cz; qz < cz + 4; qz++) {
                // Three cell layers around pos's own: 100 >> 2 = 25, so qy is 24..26, blocks
                // 96..107; 4 x 4 x 3 = 48 cells change.
                for (int qy = (pos.method_10264() >> 2) - 1; qy <= (pos.method_10264() >> 2) + 1; qy++) {
                    long cell = SiphonBiomes.packCell(qx, qy, qz);
                    // Each cell's old holder is read before apply runs, so the undo map keeps the
                    // biomes from before the change.
                    original.put(cell, chunk.method_16359(qx, qy, qz));
                    changed.put(cell, biome);
                }
            }
        }
        SiphonBiomes.apply(LEVEL, chunk, changed);
        // Applying the saved map puts the same 48 cells back; callers run this in finally.
        return () -> SiphonBiomes.apply(LEVEL, chunk, original);
    }

    /**
     * One use followed by 40 ticks gives the eating time to finish before exposure is read.
     */
    private static void eat(class_3222 player, class_1792 food) {
        player.setItemInHand(class_1268.field_5808, new class_1799(food));
        new class_3225(player).useItem(LEVEL, class_1268.field_5808);
        TestGame.server().tick(40);
    }

    private static float exposure(class_3222 player) {
        // A player with no attachment reads as 0.
        return player.getAttachedOrElse(ModAttachments.FADING_EXPOSURE, 0.0f);
    }

    /**
     * Aims at the centre of the block, as a click on it would.
     */
    private static void use(class_3222 player, class_2338 pos) {
        new class_3225(player).useItemOn(LEVEL, class_1268.field_5808,
                new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false));
    }

    private static class_2248 block(String id) {
        return class_7923.field_41175.method_10223(class_2960.method_60656(id));
    }

    private static class_1792 item(String id) {
        return class_7923.field_41178.method_10223(class_2960.method_60656(id));
    }

    /**
     * Every block change in these tests goes through here with the same flag.
     */
    private static void set(class_2338 pos, class_2680 state) {
        LEVEL.method_8652(pos, state, 3);
    }
}
