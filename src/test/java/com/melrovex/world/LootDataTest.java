/*
 * Checks that the mod's loot really reaches players. The structures are generated, or placed chunk
 * by chunk, on fresh ground far from the other tests; every container tied to a melrovex chest
 * table is then found and opened through a player's item use, and its contents are checked. The
 * same class checks the mining block's haul, the drops of the turret, a scout and broken blocks,
 * and that every loot table file loads on the server. Each area built is recorded in BUILT, so
 * that after all tests the non-player entities there can be removed.
 */
package com.melrovex.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.TestGame;
import com.melrovex.ally.MinerMonitorBlockEntity;
import com.melrovex.chasm.ChasmCityLayout;
import com.melrovex.foundry.FoundryLayout;
import com.melrovex.foundry.LensTurret;
import com.melrovex.furnish.TallFurnishingBlock;
import com.melrovex.grace.GraceStorage;
import com.melrovex.mob.FoldSkirmisher;
import com.melrovex.pylon.PylonStructure;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModDamageTypes;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;
import com.melrovex.spire.LandingSpireLayout;
import com.melrovex.spire.LandingSpirePiece;
import com.melrovex.spire.LandingSpireStructure;
import com.melrovex.wayshrine.LetterHomeItem;
import com.melrovex.wayshrine.WayshrineStructure;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1923;
import net.minecraft.class_1966;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2470;
import net.minecraft.class_2586;
import net.minecraft.class_2621;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_2794;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3233;
import net.minecraft.class_3341;
import net.minecraft.class_3449;
import net.minecraft.class_3708;
import net.minecraft.class_3965;
import net.minecraft.class_5321;
import net.minecraft.class_5539;
import net.minecraft.class_5819;
import net.minecraft.class_7138;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9334;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The loot the code names, at x = 77000..82999, z = 30000+: the structures' coffers and caches as a player opens
 * them, the Bore Hauler's haul, the turret's and a scout's drops, and mod blocks a survival player breaks.
 */
class LootDataTest {

    /**
     * The level is shared with the other test classes, so every area here sits at z 30000 and
     * beyond.
     */
    private static final class_3218 LEVEL = TestGame.level();
    /**
     * The list is synchronized because the tests append to it and the AfterAll method reads it.
     */
    private static final List<class_238> BUILT = Collections.synchronizedList(new ArrayList<>());

    @AfterAll
    static void removeWhatTheStructuresSpawned() {
        for (class_238 box : BUILT) {
            // Only non-player entities are removed; players leave through TestGame.leave in each
            // test.
            for (class_1297 e : LEVEL.method_8390(class_1297.class, box, e -> !(e instanceof class_1657))) {
                e.method_31472();
            }
        }
    }

    // ---- Generating and opening ----

    /** The structure generated into the chunk at (x, z) over flat stone topped at y 63, placed by the level. */
    private static class_3341 generate(class_3195 structure, int x, int z) {
        // The 128 stone layers run from y -64 to y 63, so the ground's top is at y 63.
        List<class_2680> layers = new ArrayList<>();
        for (int y = -64; y < 64; y++) {
            layers.add(class_2246.field_10340.method_9564());
        }
        // The flat generator's biome source is fixed to the level's biome at (x, 64, z), so every
        // chunk reports that same biome.
        class_2794 generator = new class_2794(new class_1966(LEVEL.method_23753(new class_2338(x, 64, z))), -64, layers);
        // The structure is generated with seed 1 in the chunk holding (x, z). For example, x 77000
        // gives chunk x 4812, because 77000 >> 4 is 4812.
        class_3449 start = structure.generate(class_3195.class_7149.of(generator, new class_7138(1L), 1L,
                new class_1923(x >> 4, z >> 4), class_5539.of(LEVEL.method_31607(), LEVEL.method_31600())));
        // The structure start must be valid before it is placed.
        assertTrue(start.method_16657());
        LEVEL.method_27056().place(LEVEL, start, generator, class_5819.method_43049(1L));
        class_3341 box = start.method_14969();
        if (start.method_14963().get(0) instanceof LandingSpirePiece spire) {
            // For a landing spire, the layout's own bounds replace the start's box, using the
            // first piece's origin and rotation.
            box = LandingSpireLayout.bounds(spire.origin(), spire.rotation());
        }
        // The area is recorded grown by 24 blocks on every side, so spawned entities that wander a
        // little are still removed later.
        BUILT.add(class_238.method_19316(box).method_1014(24));
        return box;
    }

    private static class_3195.class_7302 settings() {
        return new class_3195.class_7302(List.of("minecraft:plains"));
    }

    /** Every container in the box that holds a melrovex chest loot table, by the table's name. */
    private static Map<String, List<class_2338>> lootContainers(class_3341 box) {
        // A TreeMap keeps the table names in sorted order, so openAll visits them in the same
        // order on every run.
        Map<String, List<class_2338>> out = new TreeMap<>();
        for (class_2338 p : class_2338.method_10097(new class_2338(box.method_35415(), box.method_35416(), box.method_35417()),
                new class_2338(box.method_35418(), box.method_35419(), box.method_35420()))) {
            class_2586 be = LEVEL.method_8321(p);
            if (be instanceof class_2621 container && container.getLootTable() != null) {
                class_2960 id = container.getLootTable().method_29177();
                // Only melrovex tables whose path starts with "chests/" are kept. substring(7)
                // strips that seven-character prefix, so "chests/pylon_cache" becomes
                // "pylon_cache".
                if (id.method_12836().equals("melrovex") && id.method_12832().startsWith("chests/")) {
                    // Positions are stored as fixed copies, because the box iteration hands out
                    // one reused position.
                    out.computeIfAbsent(id.method_12832().substring(7), k -> new ArrayList<>()).add(p.method_10062());
                }
            }
        }
        return out;
    }

    /** A player opens the container at pos as the game has it (a use on the block); what it then holds. */
    private static List<class_1799> open(class_3222 player, class_2338 pos) {
        new class_3225(player).useItemOn(LEVEL, class_1268.field_5808,
                new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false));
        // A menu must open, which proves the use reached the container. It is closed again before
        // the slots are read.
        assertNotNull(player.openMenu(), "nothing opened at " + pos);
        player.method_7346();
        class_1263 container = (class_1263) LEVEL.method_8321(pos);
        List<class_1799> items = new ArrayList<>();
        // The slots are read after the open, so they show what the opening left in the container;
        // empty slots are skipped.
        for (int i = 0; i < container.method_5439(); i++) {
            if (!container.method_5438(i).method_7960()) {
                items.add(container.method_5438(i));
            }
        }
        return items;
    }

    /** Opens every container of the given tables (each must be there) and answers all they held. */
    private static List<class_1799> openAll(class_3222 player, Map<String, List<class_2338>> containers,
            String... tables) {
        // The set of table names must match the given names exactly: a missing table fails, and so
        // does an unexpected one.
        assertEquals(new HashSet<>(List.of(tables)), containers.keySet());
        List<class_1799> all = new ArrayList<>();
        containers.forEach((table, at) -> {
            for (class_2338 p : at) {
                List<class_1799> items = open(player, p);
                // Every container of every table must hold at least one item.
                assertFalse(items.isEmpty(), table + " at " + p + " opened empty");
                all.addAll(items);
            }
        });
        return all;
    }

    private static boolean holds(List<class_1799> items, class_1792 item) {
        return items.stream().anyMatch(s -> s.method_31574(item));
    }

    private static Set<Integer> letters(List<class_1799> items) {
        Set<Integer> out = new HashSet<>();
        for (class_1799 s : items) {
            if (s.method_31574(ModItems.LETTER_HOME)) {
                // The result is a set of letter numbers, so duplicates collapse to one.
                out.add(LetterHomeItem.letter(s));
            }
        }
        return out;
    }

    private static void placeChunkByChunk(class_3341 bounds, BiConsumer<class_3233, class_3341> place) {
        // The loop covers every chunk the bounds touch. For example, x 79508 lies in chunk 4969,
        // whose columns run from x 79504 to 79519.
        for (int cx = bounds.method_35415() >> 4; cx <= bounds.method_35418() >> 4; cx++) {
            for (int cz = bounds.method_35417() >> 4; cz <= bounds.method_35420() >> 4; cz++) {
                // Each call gets a region centred on one chunk with radius 1, and a clip box
                // limited to that chunk's 16 by 16 columns over the bounds' full height.
                place.accept(new class_3233(LEVEL, new class_1923(cx, cz), 1), new class_3341(cx << 4,
                        bounds.method_35416(), cz << 4, (cx << 4) + 15, bounds.method_35419(), (cz << 4) + 15));
            }
        }
        // Only the unexpanded bounds are recorded here, unlike generate, which adds 24 blocks.
        BUILT.add(class_238.method_19316(bounds));
    }

    // ---- The structures' loot ----

    @Test
    void aPylonsCacheAndAWayshrinesNicheOpenWithItemsAndTheWayshrinesBarrelHoldsLetters() {
        class_3222 player = TestGame.player(77000.5, 80, 30000.5);
        try {
            // The pylon must hold exactly one kind of table, pylon_cache.
            openAll(player, lootContainers(generate(new PylonStructure(settings()), 77000, 30000)), "pylon_cache");

            class_3341 grotto = generate(new WayshrineStructure(settings(), WayshrineStructure.Variant.GROTTO), 77300, 30000);
            Map<String, List<class_2338>> shrine = lootContainers(grotto);
            // The niche stays sealed until its bellstone rings, so its offerings are looked at, not opened.
            class_1263 niche = (class_1263) LEVEL.method_8321(shrine.remove("wayshrine_offering").get(0));
            // The niche already holds items without being opened.
            assertFalse(niche.method_5442());
            class_2338 barrel = shrine.get("wayshrine_letters").get(0);
            // The letters container must be a barrel block.
            assertTrue(LEVEL.method_8320(barrel).method_26204() instanceof class_3708);
            List<class_1799> letters = openAll(player, shrine, "wayshrine_letters");
            assertTrue(letters.stream().allMatch(s -> s.method_31574(ModItems.LETTER_HOME)));
            // Each letter carries custom data with a "Letter" key.
            assertTrue(letters.stream().allMatch(s -> s.method_57824(class_9334.field_49628) != null
                    && s.method_57824(class_9334.field_49628).method_57450("Letter")));
        } finally {
            TestGame.leave(player);
        }
    }

    @Test
    void aLandingSpiresCoffersAndCachesOpenWithItemsAmongThemTheThreeLootOnlySigilsAndItsLetters() {
        class_3222 player = TestGame.player(78000.5, 80, 30000.5);
        try {
            List<class_1799> all = openAll(player,
                    lootContainers(generate(new LandingSpireStructure(settings()), 78000, 30000)),
                    "spire_store", "spire_vault", "spire_footlocker", "spire_undercroft", "spire_dock_sigil",
                    "spire_barracks", "spire_machine_sigil", "spire_lander_log", "spire_lander_salvage",
                    "spire_deserter");
            for (String floor : List.of("barracks", "dock_hall", "machine_rooms")) {
                // Each floor's sigil is looked up in the item registry by its id; at least one of
                // each must appear among the opened items.
                assertTrue(holds(all, class_7923.field_41178.method_10223(Melrovex.id(floor + "_sigil"))), floor);
            }
            // The spire's letters must include numbers 6, 7 and 8; others may appear too.
            assertTrue(letters(all).containsAll(List.of(6, 7, 8)), "letters " + letters(all));
        } finally {
            TestGame.leave(player);
        }
    }

    @Test
    void aChasmCitysCoffersVaultsAndCachesOpenWithItemsAndTheArchiveHoldsTheTether() {
        class_2338 origin = new class_2338(79508, 64, 30008);
        class_3341 bounds = ChasmCityLayout.bounds(origin);
        // The city is placed with rotation 0, chunk by chunk, over its layout bounds.
        placeChunkByChunk(bounds, (region, chunkBox) -> ChasmCityLayout.place(region, chunkBox, origin, 0));
        class_3222 player = TestGame.player(origin.method_10263() + 0.5, 80, origin.method_10260() + 0.5);
        try {
            Map<String, List<class_2338>> containers = lootContainers(bounds);
            // The archive list is taken before openAll, so the first archive container can be
            // opened a second time below.
            List<class_2338> archive = containers.get("chasm_archive");
            List<class_1799> all = openAll(player, containers, "chasm_quarters", "chasm_shrine", "chasm_cache",
                    "chasm_archive", "chasm_garrison", "chasm_mirror", "chasm_tithe");
            // The second open reads what the archive still holds after the first open, and that
            // must include the tether.
            assertTrue(holds(open(player, archive.get(0)), ModItems.RIFT_TETHER));
            assertTrue(holds(all, ModBlocks.MIRRORS[1].method_8389()));
        } finally {
            TestGame.leave(player);
        }
    }

    @Test
    void aFoundrysStoreCachesAndTheApprenticesCacheOpenWithItems() {
        class_2338 origin = new class_2338(82008, 64, 30008);
        class_3341 bounds = FoundryLayout.bounds(origin, class_2470.field_11467);
        placeChunkByChunk(bounds, (region, chunkBox) -> FoundryLayout.place(region, chunkBox, origin,
                class_2470.field_11467, FoundryLayout.Land.BADLANDS));
        class_3222 player = TestGame.player(origin.method_10263() + 0.5, 80, origin.method_10260() + 0.5);
        try {
            List<class_1799> all = openAll(player, lootContainers(bounds), "foundry_store", "foundry_apprentice");
            // The foundry's letters must include letter 9.
            assertTrue(letters(all).contains(9));
        } finally {
            TestGame.leave(player);
        }
    }

    // ---- The Bore Hauler's haul ----

    @Test
    void aMinerMonitorTripUnloadsOreOfItsHeightBandHighAndDeep() {
        MelrovexConfig config = MelrovexConfig.get();
        int rest = config.minerRestTicks;
        int trip = config.minerTripTicks;
        // Shorter rest and trip times keep the test fast; the finally block restores the config
        // values, which are shared state.
        config.minerRestTicks = 5;
        config.minerTripTicks = 20;
        class_3222 owner = TestGame.player(77600.5, 65, 30000.5);
        // One monitor sits near the surface at y 64 and one deep at y -20, so each height band is
        // tested.
        class_2338 high = new class_2338(77600, 64, 30003);
        class_2338 deep = new class_2338(77600, -20, 30003);
        try {
            for (class_2338 pos : List.of(high, deep)) {
                LEVEL.method_8652(pos, ModBlocks.MINER_MONITOR.method_9564(), 3);
                // The Bore Hauler item is used on each monitor as it stands.
                owner.setItemInHand(class_1268.field_5808, new class_1799(ModItems.BORE_HAULER));
                new class_3225(owner).useItemOn(LEVEL, class_1268.field_5808,
                        new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false));
                class_1799 cell = new class_1799(ModItems.GRACE_CELL);
                // Each monitor's CELL slot gets a cell charged with the configured amount of grace
                // for the miner.
                GraceStorage.setCharge(cell, config.minerGrace);
                ((MinerMonitorBlockEntity) LEVEL.method_8321(pos)).method_5447(MinerMonitorBlockEntity.CELL, cell);
            }
            // The wait adds config.minerUnloadTicks to fixed terms, so it follows the configured
            // unload time.
            TestGame.server().tick(12 + 40 + 20 + 40 + config.minerUnloadTicks + 5);
            assertOres(high, Set.of("coal", "raw_copper", "raw_iron"));
            assertOres(deep, Set.of("raw_iron", "raw_gold", "redstone", "lapis_lazuli", "diamond"));
        } finally {
            config.minerRestTicks = rest;
            config.minerTripTicks = trip;
            for (class_2338 pos : List.of(high, deep)) {
                // Both monitors are removed even when an assertion fails.
                LEVEL.method_8650(pos, false);
            }
            TestGame.leave(owner);
        }
    }

    /** The monitor's ore slots hold a haul, all of it vanilla ore of the band. */
    private static void assertOres(class_2338 pos, Set<String> band) {
        MinerMonitorBlockEntity monitor = (MinerMonitorBlockEntity) LEVEL.method_8321(pos);
        Set<String> got = new HashSet<>();
        // Only the slots from ORES up to, but not including, SIZE are read as the haul.
        for (int i = MinerMonitorBlockEntity.ORES; i < MinerMonitorBlockEntity.SIZE; i++) {
            class_1799 s = monitor.method_5438(i);
            if (!s.method_7960()) {
                // Ids are compared without the "minecraft:" prefix, so "minecraft:coal" is checked
                // as "coal".
                got.add(class_7923.field_41178.method_10221(s.method_7909()).toString().replace("minecraft:", ""));
            }
        }
        assertFalse(got.isEmpty(), "no haul at y " + pos.method_10264());
        // The haul only has to be a subset of the band; it need not contain every ore in it.
        assertTrue(band.containsAll(got), got + " at y " + pos.method_10264());
    }

    // ---- Mob drops ----

    @Test
    void aBrokenLensTurretDropsItsLootAndAScoutKilledByAPlayerDropsItsOwn() {
        int x = 77800;
        // A 13 by 13 stone floor at y 99 spans x 77794 to 77806 and z 29994 to 30006.
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                LEVEL.method_8652(new class_2338(x + dx, 99, 30000 + dz), class_2246.field_10340.method_9564(), 3);
            }
        }
        // The player stands 7 blocks from the turret along z, close enough to wake it.
        class_3222 player = TestGame.player(x + 0.5, 100, 30002.5);
        LensTurret turret = ModEntities.LENS_TURRET.method_5883(LEVEL);
        turret.method_5814(x + 0.5, 100, 29995.5);
        LEVEL.method_8649(turret);
        // The turret is not created by generate, so its area is recorded here by hand.
        BUILT.add(new class_238(x - 8, 90, 29990, x + 8, 110, 30010));
        try {
            // A player who comes near wakes the turret; each beam that lands cracks it, until it breaks.
            TestGame.server().tick(40);
            // After 40 ticks the turret must be past the dormant and waking states.
            assertTrue(turret.state() != LensTurret.DORMANT && turret.state() != LensTurret.WAKE, "state " + turret.state());
            // One 5-point beam is applied for each configured crack, with 25 ticks between them;
            // after the last one the turret must be broken.
            for (int i = 0; i < MelrovexConfig.get().turretCracks; i++) {
                turret.method_5643(ModDamageTypes.source(LEVEL, ModDamageTypes.BEAM, player), 5.0f);
                TestGame.server().tick(25);
            }
            assertEquals(LensTurret.BROKEN, turret.state());
            assertFalse(drops(turret.method_19538(), ModItems.KILNGLASS_SHARD).isEmpty());

            FoldSkirmisher scout = ModEntities.FOLD_SKIRMISHER.method_5883(LEVEL);
            scout.method_5814(x + 4.5, 100, 30004.5);
            LEVEL.method_8649(scout);
            // Player-attack damage of 10000 kills the scout. Its drop is then sought around the
            // spawn point rather than the scout's last position.
            scout.method_5643(LEVEL.method_48963().method_48802(player), 10000f);
            assertFalse(drops(new class_243(x + 4.5, 100, 30004.5), ModItems.ORB_CORE).isEmpty());
        } finally {
            TestGame.leave(player);
        }
    }

    private static List<class_1542> drops(class_243 near, class_1792 item) {
        // A zero-size box at the point, grown by 3, searches a 6-block cube centred on it for item
        // entities of the given item.
        return LEVEL.method_8390(class_1542.class, new class_238(near, near).method_1014(3),
                e -> e.item().method_31574(item));
    }

    // ---- Block drops ----

    @Test
    void aSurvivalPlayerWhoBreaksTwoDifferentModBlocksGetsEachBackAndATwoPartBlockOnce() {
        class_3222 player = TestGame.player(77900.5, 65, 30000.5);
        try {
            for (class_2248 block : List.of(ModBlocks.VESPERINE_BRICKS, ModBlocks.MINER_MONITOR)) {
                // Both blocks use the same position. The single drop found each time is discarded,
                // so the next block's count is not disturbed.
                class_2338 pos = new class_2338(77900, 64, 30002);
                LEVEL.method_8652(pos, block.method_9564(), 3);
                // The survival break must succeed, leave air, and drop exactly one of the block's
                // item.
                assertTrue(player.gameMode.destroyBlock(pos));
                assertTrue(LEVEL.method_8320(pos).method_26215());
                List<class_1542> drops = drops(class_243.method_24953(pos), block.method_8389());
                assertEquals(1, drops.size(), "drops of " + block);
                drops.get(0).method_31472();
            }
            // A two-part block whose upper half is broken drops once, from the lower half that goes with it.
            class_2338 lower = new class_2338(77900, 64, 30004);
            // The lower half takes the block's default state; the upper half is set explicitly.
            LEVEL.method_8652(lower, ModBlocks.HERALD_BANNER.method_9564(), 3);
            LEVEL.method_8652(lower.method_10084(), ModBlocks.HERALD_BANNER.method_9564()
                    .method_11657(TallFurnishingBlock.HALF, class_2756.field_12609), 3);
            // Breaking the upper half must also remove the lower half.
            assertTrue(player.gameMode.destroyBlock(lower.method_10084()));
            assertTrue(LEVEL.method_8320(lower).method_26215());
            List<class_1542> banners = drops(class_243.method_24953(lower), ModBlocks.HERALD_BANNER.method_8389());
            // The banner is counted near the lower half, and exactly one must be there.
            assertEquals(1, banners.size());
            banners.forEach(class_1542::method_31472);
        } finally {
            TestGame.leave(player);
        }
    }

    // ---- The tables themselves ----

    @Test
    void everyLootTableTheModShipsParsesIntoTheServersTables() throws IOException {
        Path root = Path.of("src/main/resources/data/melrovex/loot_table");
        // The server's loaded table keys are copied into a list for the lookups below.
        List<class_5321<?>> loaded = new ArrayList<>(TestGame.server().method_58576().lootTableKeys());
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                // The table id is the file's path relative to the root, with backslashes turned
                // into slashes and ".json" removed. For example, chests/pylon_cache.json becomes
                // chests/pylon_cache.
                String path = root.relativize(file).toString().replace('\\', '/').replace(".json", "");
                // Each shipped file must match a loaded key; keys with no file behind them are not
                // checked.
                assertTrue(loaded.contains(class_5321.method_29179(class_7924.field_50079, Melrovex.id(path))),
                        "left out: " + path);
            }
        }
    }
}
