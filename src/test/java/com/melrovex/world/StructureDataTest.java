/*
 * Checks that each structure and structure set read from the mod's world generation data loads
 * with the expected type, biome tag, set and placement. It then generates each one into the test
 * level on flat stone and looks for a marker block, or an exact count of one. The second test
 * traces where a trail crash puts its two caches. The third feeds malformed JSON to
 * MinecraftServer.loadStructures and expects it to refuse each entry. The helpers generate, found,
 * clear and in are shared by all three tests, and each site gets its own x so that no two boxes
 * overlap.
 */
package com.melrovex.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrovex.Melrovex;
import com.melrovex.TestGame;
import com.melrovex.crashsite.CrashSiteStructure;
import com.melrovex.crashsite.VesperineCacheBlockEntity;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModItems;
import com.melrovex.registry.ModStructures;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import net.minecraft.class_1263;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3449;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_5539;
import net.minecraft.class_5819;
import net.minecraft.class_6862;
import net.minecraft.class_7138;
import net.minecraft.class_7151;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** The structures as the server loads them from the mod's world generation data, generated at x = 60000+. */
class StructureDataTest {

    /**
     * Each of the six main types is checked in turn: registry entry, type, biome tag, set,
     * placement, then a generated site that must contain that type's marker block. The four
     * variants then go through the same checks with an exact marker count.
     */
    @Test
    void eachStructureLoadsWithItsSetAndBuildsItsSiteFromTheRegistry() {
        // The returned server is not used here; the call comes before the level and registries are
        // read.
        TestGame.server();
        class_3218 level = TestGame.level();
        class_5455 access = new class_5455();
        class_2378<class_3195> structures = access.method_30530(MinecraftServer.STRUCTURES);
        class_2378<MinecraftServer.StructureSet> sets = access.method_30530(MinecraftServer.STRUCTURE_SETS);
        // A LinkedHashMap keeps insertion order, so the i-th entry pairs with marks.get(i) below.
        // Reordering one list without the other would check the wrong marker block.
        Map<String, class_7151<?>> types = new LinkedHashMap<>();
        types.put("crash_site", ModStructures.CRASH_SITE);
        types.put("siphon_pylon", ModStructures.SIPHON_PYLON);
        types.put("wayshrine", ModStructures.WAYSHRINE);
        types.put("landing_spire", ModStructures.LANDING_SPIRE);
        types.put("chasm_city", ModStructures.CHASM_CITY);
        types.put("foundry", ModStructures.FOUNDRY);
        // The marker blocks, in the same order as the six type entries above.
        List<class_2248> marks = List.of(ModBlocks.SIPHON_CORE, ModBlocks.RELAY_LENS, ModBlocks.OFFERING_NICHE,
                ModBlocks.SPIRE_BELL, ModBlocks.DRIVE, ModBlocks.FURNACE_HEART);

        // Each site moves 1000 blocks along x at z -60000. The six main sites take x 60000 to
        // 65000 and the four variants 66000 to 69000, below the trail test's 70000.
        int x = 60000;
        int i = 0;
        for (Map.Entry<String, class_7151<?>> type : types.entrySet()) {
            String name = type.getKey();
            class_3195 structure = structures.method_10223(Melrovex.id(name));
            assertSame(type.getValue(), structure.method_41618(), name);
            // The biomes setting must be exactly one entry: the mod tag named after the structure.
            assertEquals(List.of("#melrovex:has_structure/" + name), structure.settings().biomes());
            // It is enough for either plains or badlands to be in that tag.
            assertTrue(in("plains", "has_structure/" + name) || in("badlands", "has_structure/" + name), name);

            MinecraftServer.StructureSet set = sets.method_10223(Melrovex.id(name));
            // The set's first entry must resolve to the very instance held in the structure
            // registry, not just an equal one.
            assertSame(structure, set.structures().get(0).structure().comp_349());
            // Spacing must be strictly greater than separation. The load test below rejects a set
            // with spacing 4 and separation 4.
            assertTrue(set.placement().spacing() > set.placement().separation());

            class_3449 start = generate(level, structure, x, -60000);
            class_3341 box = start.method_14969();
            // Two starts of the set stand at least its separation apart: never closer than the site is wide.
            int span = Math.max(box.method_35418() - box.method_35415(), box.method_35420() - box.method_35417()) + 1;
            // Separation is counted in chunks of 16 blocks. A site 40 blocks wide in a set with
            // separation 4 passes, since 40 < 64.
            assertTrue(span < set.placement().separation() * 16, name + " spans " + span);
            // The post-increment reads the marker for this entry and then moves to the next one.
            class_2248 mark = marks.get(i++);
            // One block of the marker anywhere in the box is enough for the main types.
            assertFalse(found(level, box, mark).isEmpty(), name + " built no " + mark);
            // Only non-player entities near the box are removed; the built blocks stay where they
            // are.
            clear(level, box);
            x += 1000;
        }
        // The other variants, each a file of its own that its type's set places: a small crash leaves one cache and a
        // trail crash two, the stelae raise two votive mirrors, the grotto keeps a barrel of letters.
        record Variant(String name, String type, class_2248 mark, int count) {}
        // Unlike the main loop, each variant must show its marker exactly count times.
        for (Variant v : List.of(new Variant("crash_site_small", "crash_site", ModBlocks.VESPERINE_CACHE, 1),
                new Variant("crash_site_trail", "crash_site", ModBlocks.VESPERINE_CACHE, 2),
                new Variant("wayshrine_stelae", "wayshrine", ModBlocks.VOTIVE_MIRRORS[3], 2),
                new Variant("wayshrine_grotto", "wayshrine", class_2246.field_16328, 1))) {
            class_3195 structure = structures.method_10223(Melrovex.id(v.name()));
            // A variant's type must be the same type object as the base structure it belongs to,
            // looked up through the types map.
            assertSame(types.get(v.type()), structure.method_41618(), v.name());
            assertEquals(List.of("#melrovex:has_structure/" + v.type()), structure.settings().biomes());
            // The variant may sit anywhere in its base type's set, not only first.
            assertTrue(sets.method_10223(Melrovex.id(v.type())).structures().stream()
                    .anyMatch(entry -> entry.structure().comp_349() == structure), v.name());
            // x continues from the main loop, so the first variant lands at 66000.
            class_3341 box = generate(level, structure, x, -60000).method_14969();
            List<class_2338> marked = found(level, box, v.mark());
            assertEquals(v.count(), marked.size(), v.name());
            // Only the grotto's barrel is opened; the match is by identity with the barrel block.
            if (v.mark() == class_2246.field_16328) {
                // The block entity at the one marked position is cast to a container, so that
                // block must carry an inventory.
                class_1263 barrel = (class_1263) level.method_8321(marked.get(0));
                List<class_1799> letters = new ArrayList<>();
                // Empty slots are skipped, so the check below only looks at stacks that are
                // present.
                for (int slot = 0; slot < barrel.method_5439(); slot++) {
                    if (!barrel.method_5438(slot).method_7960()) {
                        letters.add(barrel.method_5438(slot));
                    }
                }
                assertFalse(letters.isEmpty());
                // Every stack that is present must be a letter; any other item fails the test.
                assertTrue(letters.stream().allMatch(s -> s.method_31574(ModItems.LETTER_HOME)));
            }
            clear(level, box);
            x += 1000;
        }
        // The Foundry's land follows its two land tags, and both lands may hold a foundry.
        assertTrue(in("badlands", "foundry/badlands") && in("badlands", "has_structure/foundry"));
        assertTrue(in("snowy_slopes", "foundry/snowy") && in("snowy_slopes", "has_structure/foundry"));
    }

    /**
     * A trail crash has two caches, sorted by their distance from the box centre. The nearer one
     * must lie inside the crater radius and the farther one beyond two and a half radii, on
     * scorched earth.
     */
    @Test
    void aTrailCrashOverStoneEndsItsFurrowInACacheOfTheCrashSiteLoot() {
        TestGame.server();
        class_3218 level = TestGame.level();
        // Built from the crash_site_trail data entry at x 70000, clear of the 60000 to 69000 sites
        // above.
        class_3195 trail = new class_5455().method_30530(MinecraftServer.STRUCTURES).method_10223(Melrovex.id("crash_site_trail"));
        class_3449 start = generate(level, trail, 70000, -60000);
        class_3341 box = start.method_14969();
        // How far out from the site's centre, about which its box is laid out.
        int cx = (box.method_35415() + box.method_35418()) / 2;
        int cz = (box.method_35417() + box.method_35420()) / 2;
        // The distance is horizontal only: the y of a cache plays no part in it.
        ToDoubleFunction<class_2338> out = p -> Math.hypot(p.method_10263() - cx, p.method_10260() - cz);
        List<class_2338> caches = found(level, box, ModBlocks.VESPERINE_CACHE);
        assertEquals(2, caches.size());
        // One cache lies by the core in the crater, the other out past the scorched belt, on the furrow's scorched end.
        caches.sort(Comparator.comparingDouble(out));
        // With a crater radius of 10, the near cache must lie under 10 blocks out and the far one
        // beyond 25.
        int crater = CrashSiteStructure.Variant.TRAIL.craterRadius;
        assertTrue(out.applyAsDouble(caches.get(0)) < crater);
        assertTrue(out.applyAsDouble(caches.get(1)) > crater * 2.5);
        // The block directly below the far cache must be scorched earth.
        assertTrue(level.method_8320(caches.get(1).method_10074()).method_27852(ModBlocks.SCORCHED_EARTH));
        for (class_2338 p : caches) {
            // Both caches, near and far, point at the same crash_site_cache loot table.
            assertEquals(Melrovex.id("chests/crash_site_cache"),
                    ((VesperineCacheBlockEntity) level.method_8321(p)).getLootTable().method_29177());
        }
        clear(level, box);
    }

    /** Every position in the box that holds the block. */
    private static List<class_2338> found(class_3218 level, class_3341 box, class_2248 block) {
        // The loop covers both corners of the box inclusively, so blocks on the box's faces count
        // too.
        List<class_2338> out = new ArrayList<>();
        for (class_2338 p : class_2338.method_10097(new class_2338(box.method_35415(), box.method_35416(), box.method_35417()),
                new class_2338(box.method_35418(), box.method_35419(), box.method_35420()))) {
            if (level.method_8320(p).method_27852(block)) {
                out.add(p.method_10062());
            }
        }
        return out;
    }

    /** Takes out what the structure in the box spawned. */
    private static void clear(class_3218 level, class_3341 box) {
        // The search box is the site's box grown by 24 on every side, to catch mobs that step past
        // its edge. Players are excluded, so a test player is never removed.
        for (class_1297 e : level.method_8390(class_1297.class, class_238.method_19316(box).method_1014(24),
                e -> !(e instanceof class_1657))) {
            e.method_31472();
        }
    }

    /** Whether the vanilla biome is in the mod's biome tag, as the server loaded them. */
    private static boolean in(String biome, String tag) {
        // The biome is named bare, as "plains", while the tag is resolved under the mod's
        // namespace through Melrovex.id.
        class_2378<class_1959> biomes = new class_5455().method_30530(class_7924.field_41236);
        return biomes.method_40290(class_5321.method_29179(class_7924.field_41236, class_2960.method_60656(biome)))
                .method_40220(class_6862.method_40092(class_7924.field_41236, Melrovex.id(tag)));
    }

    /**
     * Each broken structure or set must fail with an IllegalStateException whose message starts
     * with its kind and id. Nothing under that id may be left in the registry afterwards.
     */
    @Test
    void aStructureOrSetThatDoesNotReadFailsTheLoad() {
        TestGame.server();
        class_5455 access = new class_5455();
        String biomes = "\"biomes\": \"#melrovex:has_structure/crash_site\"";
        // Each string breaks one rule of a crash_site entry: no variant, no biomes, an unknown
        // type, a numeric variant, or an unknown variant name.
        String[] structures = {
                "{\"type\": \"melrovex:crash_site\", " + biomes + "}",
                "{\"type\": \"melrovex:crash_site\", \"variant\": \"lander\"}",
                "{\"type\": \"melrovex:no_such\", " + biomes + "}",
                "{\"type\": \"melrovex:crash_site\", " + biomes + ", \"variant\": 3}",
                "{\"type\": \"melrovex:crash_site\", " + biomes + ", \"variant\": \"huge\"}"};
        // The same id is reused in every round, so the registry check also proves that no earlier
        // failed load left an entry behind.
        for (String json : structures) {
            class_2960 id = Melrovex.id("broken");
            IllegalStateException e = assertThrows(IllegalStateException.class, () -> MinecraftServer.loadStructures(access,
                    Map.of(id, parse(json)), Map.of()), json);
            assertTrue(e.getMessage().startsWith("Structure melrovex:broken"), e.getMessage());
            assertFalse(access.method_30530(MinecraftServer.STRUCTURES).method_10250(id));
        }
        // A valid placement to start from: spacing 8 and separation 4. Three of the four broken
        // sets differ from a good one only by the change shown.
        String placement = "\"placement\": {\"type\": \"minecraft:random_spread\", \"spacing\": 8, \"separation\": 4, \"salt\": 1}";
        // The four sets have, in turn, an unknown structure, no placement, an unknown placement
        // type, and a spacing equal to the separation.
        String[] sets = {
                "{\"structures\": [{\"structure\": \"melrovex:no_such\", \"weight\": 1}], " + placement + "}",
                "{\"structures\": [{\"structure\": \"melrovex:crash_site\", \"weight\": 1}]}",
                "{\"structures\": [{\"structure\": \"melrovex:crash_site\", \"weight\": 1}], "
                        + placement.replace("random_spread", "no_such") + "}",
                "{\"structures\": [{\"structure\": \"melrovex:crash_site\", \"weight\": 1}], "
                        + placement.replace("\"spacing\": 8", "\"spacing\": 4") + "}"};
        for (String json : sets) {
            class_2960 id = Melrovex.id("broken_set");
            // No structures are passed in, so each set refers to the crash_site already loaded
            // from the mod's data.
            IllegalStateException e = assertThrows(IllegalStateException.class, () -> MinecraftServer.loadStructures(access,
                    Map.of(), Map.of(id, parse(json))), json);
            assertTrue(e.getMessage().startsWith("Structure set melrovex:broken_set"), e.getMessage());
            assertFalse(access.method_30530(MinecraftServer.STRUCTURE_SETS).method_10250(id));
        }
    }

    /**
     * Gson's getAsJsonObject throws if the parsed top level is not a JSON object.
     */
    private static JsonObject parse(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /** The structure generated into the chunk at (x, z) over flat stone topped at y 63, placed by the level. */
    private static class_3449 generate(class_3218 level, class_3195 structure, int x, int z) {
        // Stone fills y -64 to 63, which gives 128 layers, with the bottom set to -64 in the
        // generator below.
        List<class_2680> layers = new ArrayList<>();
        for (int y = -64; y < 64; y++) {
            layers.add(class_2246.field_10340.method_9564());
        }
        // The generator's biomes come from the single biome the level has at the target column, at
        // y 64.
        class_2794 generator = new class_2794(new class_1966(level.method_23753(new class_2338(x, 64, z))), -64, layers);
        // The seed is fixed at 1 so that each run generates the same site. The chunk is x and z
        // shifted right by 4: x 60000, z -60000 gives chunk 3750, -3750.
        class_3449 start = structure.generate(class_3195.class_7149.of(generator, new class_7138(1L), 1L,
                new class_1923(x >> 4, z >> 4), class_5539.of(level.method_31607(), level.method_31600())));
        // Fails the test when the structure finds no valid start in that chunk.
        assertTrue(start.method_16657(), structure + " found no place");
        class_3341 box = start.method_14969();
        // The generator's stone exists only for generation, so the level gets matching stone at y
        // 56 to 63, 8 blocks beyond the box on every side. Placement then builds onto the same
        // ground.
        for (class_2338 p : class_2338.method_10097(new class_2338(box.method_35415() - 8, 56, box.method_35417() - 8),
                new class_2338(box.method_35418() + 8, 63, box.method_35420() + 8))) {
            level.method_8652(p, class_2246.field_10340.method_9564(), 2);
        }
        // Placing with a random seeded at 1 keeps the built blocks and spawns the same from run to
        // run.
        level.method_27056().place(level, start, generator, class_5819.method_43049(1L));
        return start;
    }
}
