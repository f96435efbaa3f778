// Stand-in for Minecraft's MinecraftServer (not served here): only what Melrovex calls.
package net.minecraft.server;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1863;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7151;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8109;
import net.minecraft.class_8110;

import org.jetbrains.annotations.Nullable;

/**
 * The game server: its levels by dimension key, its players, its tick count, the data its data packs loaded
 * ({@link #loadDataPacks}: tags, recipes, loot tables). {@link #tick()} runs one server tick: the count goes up,
 * each level ticks and then gets END_WORLD_TICK, then END_SERVER_TICK runs.
 */
public class MinecraftServer {
    /** The registry folders whose tags the data packs may carry (data/<ns>/tags/<folder>/**.json). */
    private static final List<String> TAGGED = List.of("block", "item", "entity_type", "worldgen/biome",
            "damage_type", "fluid");

    private final Map<class_5321<class_1937>, class_3218> levels = new LinkedHashMap<>();
    private final class_3324 playerList = new class_3324(this);
    private final ReloadableRegistries reloadableRegistries = new ReloadableRegistries();
    private final class_1863 recipeManager = new class_1863();
    private int tickCount;

    public MinecraftServer() {
    }

    /** Adds a level under its dimension key (the overworld is the one under class_1937.field_25179). */
    public void addLevel(class_3218 level) {
        levels.put(level.method_27983(), level);
        level.setRecipeManager(recipeManager);
    }

    /** The recipes loaded with the data packs; every level of this server shares them. */
    public class_1863 recipeManager() {
        return recipeManager;
    }

    /** overworld */
    public class_3218 method_30002() {
        return levels.get(class_1937.field_25179);
    }

    /** getLevel: the level of the dimension, or null. */
    @Nullable
    public class_3218 method_3847(class_5321<class_1937> key) {
        return levels.get(key);
    }

    /** getAllLevels */
    public Iterable<class_3218> method_3738() {
        return new ArrayList<>(levels.values());
    }

    /** getPlayerList */
    public class_3324 method_3760() {
        return playerList;
    }

    /** getTickCount */
    public int method_3780() {
        return tickCount;
    }

    /** reloadableRegistries: the data loaded with the data packs (loot tables). */
    public ReloadableRegistries method_58576() {
        return reloadableRegistries;
    }

    /**
     * Loads the data packs of the given namespaces from the class path, as the server does when it starts:
     * damage types and biomes into their registries, then tags, recipes and loot tables (LootTableEvents.MODIFY
     * runs on each table's builder). A recipe or loot table that does not parse is reported and left out.
     */
    public void loadDataPacks(List<String> namespaces) {
        class_5455 access = new class_5455();
        new class_8109(access); // the vanilla damage types are in their registry before data names them
        class_2378<class_8110> damageTypes = access.method_30530(class_7924.field_42534);
        class_2378<class_1959> biomes = access.method_30530(class_7924.field_41236);
        for (String ns : namespaces) {
            // Only message_id and exhaustion are read; Minecraft also requires scaling and reads
            // effects and the death message type.
            readData(ns, "damage_type").forEach((id, json) -> damageTypes.add(id,
                    new class_8110(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat())));
            readData(ns, "worldgen/biome").forEach((id, json) -> {
                try {
                    biomes.add(id, readBiome(json));
                } catch (IllegalArgumentException e) {
                    System.err.println("Biome " + id + " left out: " + e.getMessage());
                }
            });
        }
        // The structures, through their types' codecs, then the structure sets that place them.
        Map<class_2960, JsonObject> structures = new LinkedHashMap<>();
        Map<class_2960, JsonObject> structureSets = new LinkedHashMap<>();
        for (String ns : namespaces) {
            structures.putAll(readData(ns, "worldgen/structure"));
            structureSets.putAll(readData(ns, "worldgen/structure_set"));
        }
        loadStructures(access, structures, structureSets);
        for (String folder : TAGGED) {
            Map<class_2960, JsonObject> files = new LinkedHashMap<>();
            for (String ns : namespaces) {
                files.putAll(readData(ns, "tags/" + folder));
            }
            loadTags(access, folder, files);
        }
        for (String ns : namespaces) {
            readData(ns, "recipe").forEach((id, json) -> recipeManager.load(id, json).error()
                    .ifPresent(error -> System.err.println("Recipe " + id + " left out: " + error.message())));
            // Chosen by namespace here; Fabric goes by the pack the table came from.
            LootTableSource source = ns.equals("minecraft") ? LootTableSource.VANILLA : LootTableSource.MOD;
            readData(ns, "loot_table").forEach((id, json) -> {
                try {
                    reloadableRegistries.loadLootTable(class_5321.method_29179(class_7924.field_50079, id),
                            class_52.parse(json), source, access);
                } catch (IllegalArgumentException e) {
                    System.err.println("Loot table " + id + " left out: " + e.getMessage());
                }
            });
        }
    }

    /** The spawn categories a biome's spawners may name. */
    private static final Set<String> SPAWN_CATEGORIES = Set.of("monster", "creature", "ambient", "axolotls",
            "underground_water_creature", "water_creature", "water_ambient", "misc");

    /**
     * A biome from its file in the game's form: the climate (has_precipitation, temperature, downfall) and the
     * spawners, each category a list of {type, weight, minCount, maxCount}. Its effects, carvers, features and
     * spawn costs are not read; a file with the climate alone is a biome where nothing spawns. A spawner of an
     * unknown category or entity type fails the biome.
     */
    private static class_1959 readBiome(JsonObject json) {
        Map<String, List<class_1959.Spawner>> spawners = new HashMap<>();
        if (json.has("spawners")) {
            for (Map.Entry<String, JsonElement> category : json.getAsJsonObject("spawners").entrySet()) {
                if (!SPAWN_CATEGORIES.contains(category.getKey())) {
                    throw new IllegalArgumentException("unknown spawn category " + category.getKey());
                }
                List<class_1959.Spawner> list = new ArrayList<>();
                for (JsonElement element : category.getValue().getAsJsonArray()) {
                    JsonObject spawner = element.getAsJsonObject();
                    class_2960 type = class_2960.method_60654(spawner.get("type").getAsString());
                    if (!class_7923.field_41177.method_10250(type)) {
                        throw new IllegalArgumentException("unknown entity type " + type);
                    }
                    list.add(new class_1959.Spawner(class_7923.field_41177.method_10223(type),
                            spawner.get("weight").getAsInt(), spawner.get("minCount").getAsInt(),
                            spawner.get("maxCount").getAsInt()));
                }
                spawners.put(category.getKey(), list);
            }
        }
        // A file without has_precipitation counts as raining here; Minecraft requires the field.
        return new class_1959(!json.has("has_precipitation") || json.get("has_precipitation").getAsBoolean(),
                json.get("temperature").getAsFloat(), json.get("downfall").getAsFloat(), spawners);
    }

    /** Fills each tag from its file: ids of registered values, and "#tag" for every value of another tag. */
    private static <T> void loadTags(class_5455 access, String folder, Map<class_2960, JsonObject> files) {
        class_5321<class_2378<T>> key = class_5321.method_29180(class_2960.method_60656(folder));
        class_2378<T> registry = access.method_30530(key);
        for (class_2960 tagId : files.keySet()) {
            class_6862<T> tag = class_6862.method_40092(key, tagId);
            for (class_2960 id : tagValues(tagId, files, new LinkedHashSet<>())) {
                // An id that names nothing is skipped; Minecraft fails the whole tag unless the
                // entry says required false.
                if (registry.method_10250(id)) {
                    registry.addToTag(tag, registry.method_10223(id));
                }
            }
        }
    }

    /** The value ids of a tag file, with the tags it names unfolded (a missing or repeated tag adds nothing). */
    private static Set<class_2960> tagValues(class_2960 tagId, Map<class_2960, JsonObject> files, Set<class_2960> seen) {
        Set<class_2960> ids = new LinkedHashSet<>();
        JsonObject file = files.get(tagId);
        if (file == null || !seen.add(tagId)) {
            return ids;
        }
        for (JsonElement value : file.getAsJsonArray("values")) {
            String name = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            if (name.startsWith("#")) {
                ids.addAll(tagValues(class_2960.method_60654(name.substring(1)), files, seen));
            } else {
                ids.add(class_2960.method_60654(name));
            }
        }
        return ids;
    }

    /**
     * Every JSON file under data/<ns>/<folder> in the class path's folders (sub-folders too), by id
     * (ns:relative path); of two files with one id, the one earlier on the class path wins.
     */
    private static Map<class_2960, JsonObject> readData(String ns, String folder) {
        Map<class_2960, JsonObject> files = new TreeMap<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources("data/" + ns + "/" + folder))) {
                Path root = Path.of(url.toURI());
                try (Stream<Path> walk = Files.walk(root)) {
                    for (Path path : walk.filter(p -> p.toString().endsWith(".json")).toList()) {
                        String name = root.relativize(path).toString().replace('\\', '/');
                        try (Reader reader = Files.newBufferedReader(path)) {
                            // Minecraft merges a tag's files from every pack and lets a later pack
                            // override other files; here the first file found wins and the rest
                            // are dropped.
                            files.putIfAbsent(class_2960.method_60655(ns, name.substring(0, name.length() - 5)),
                                    JsonParser.parseReader(reader).getAsJsonObject());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return files;
    }

    /** One server tick. */
    public void tick() {
        // Fabric's START_SERVER_TICK and START_WORLD_TICK events never fire in this stub, unlike
        // on a real server.
        tickCount++;
        for (class_3218 level : method_3738()) {
            level.method_18765(() -> true);
            ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(level);
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Runs the given number of ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    /**
     * A player joins: it gets a connection, goes on the player list, and JOIN runs. Adding the player to its
     * level is the caller's part.
     */
    public class_3244 join(class_3222 player) {
        class_3244 connection = playerList.place(player);
        // Fabric's INIT event, which fires before JOIN, is not run here.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(connection,
                payload -> ServerPlayNetworking.send(player, payload), this);
        return connection;
    }

    /** A player leaves: DISCONNECT runs, then it leaves the player list. */
    public void disconnect(class_3222 player) {
        class_3244 connection = playerList.connectionOf(player);
        if (connection == null) {
            return;
        }
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        playerList.drop(player);
    }

    /** The registry of the structures the data packs define (data/<ns>/worldgen/structure). */
    public static final class_5321<class_2378<class_3195>> STRUCTURES =
            class_5321.method_29180(class_2960.method_60656("worldgen/structure"));
    /** The registry of the structure sets the data packs define (data/<ns>/worldgen/structure_set). */
    public static final class_5321<class_2378<StructureSet>> STRUCTURE_SETS =
            class_5321.method_29180(class_2960.method_60656("worldgen/structure_set"));

    /** A structure: its "type" names a registered structure type, whose codec reads the rest of the file. */
    private static final Codec<class_3195> STRUCTURE = Codec.STRING.<class_7151<?>>comapFlatMap(name -> {
        class_2960 id = class_2960.method_12829(name);
        class_7151<?> type = id == null ? null : class_7923.field_41147.method_10223(id);
        return type != null ? DataResult.success(type) : DataResult.error(() -> "Unknown structure type: " + name);
    }, type -> class_7923.field_41147.method_10221(type).toString()).dispatch(class_3195::method_41618, class_7151::codec);

    /**
     * Loads structures and then structure sets, as the game loads its worldgen data: each structure is read
     * through its type's codec into the structure registry, each set names registered structures and places
     * them by a random spread. A file that does not read (a missing field, a wrong type, a set naming an unknown
     * structure) fails the load: a failing structure file leaves the structure registry as it was, a failing
     * set file the set registry.
     */
    public static void loadStructures(class_5455 access, Map<class_2960, JsonObject> structureFiles,
            Map<class_2960, JsonObject> setFiles) {
        class_2378<class_3195> structures = access.method_30530(STRUCTURES);
        Map<class_2960, class_3195> read = new LinkedHashMap<>();
        structureFiles.forEach((id, json) -> read.put(id, STRUCTURE.parse(JsonOps.INSTANCE, json)
                .getOrThrow(error -> new IllegalStateException("Structure " + id + ": " + error))));
        read.forEach(structures::add);
        Codec<StructureSet> setCodec = StructureSet.codec(structures);
        Map<class_2960, StructureSet> sets = new LinkedHashMap<>();
        setFiles.forEach((id, json) -> sets.put(id, setCodec.parse(JsonOps.INSTANCE, json)
                .getOrThrow(error -> new IllegalStateException("Structure set " + id + ": " + error))));
        class_2378<StructureSet> setRegistry = access.method_30530(STRUCTURE_SETS);
        sets.forEach(setRegistry::add);
    }

    /** A structure set: the structures it may start (by weight) and where (its placement). */
    public record StructureSet(List<Entry> structures, RandomSpread placement) {

        /** One structure of a set and its weight among the others. */
        public record Entry(class_6880<class_3195> structure, int weight) {
        }

        /**
         * A random spread placement: the world in square cells of spacing chunks, one start at a random chunk of
         * each cell, at least separation chunks from the next cell's; the salt tells sets apart.
         */
        public record RandomSpread(int spacing, int separation, int salt) {
            private static final class_2960 TYPE = class_2960.method_60656("random_spread");

            /**
             * Only random_spread is known here; Minecraft also has concentric_rings and reads
             * frequency, spread_type, locate_offset and exclusion_zone, which this codec ignores.
             */
            static final Codec<RandomSpread> CODEC = Codec.STRING.<class_2960>comapFlatMap(name -> {
                class_2960 id = class_2960.method_12829(name);
                return TYPE.equals(id) ? DataResult.success(id) : DataResult.error(() -> "Unknown placement type: " + name);
            }, class_2960::toString).dispatch(placement -> TYPE, type -> RecordCodecBuilder.<RandomSpread>mapCodec(i -> i.group(
                    Codec.intRange(0, 4096).fieldOf("spacing").forGetter(RandomSpread::spacing),
                    Codec.intRange(0, 4096).fieldOf("separation").forGetter(RandomSpread::separation),
                    Codec.intRange(0, Integer.MAX_VALUE).fieldOf("salt").forGetter(RandomSpread::salt)
            ).apply(i, RandomSpread::new)).validate(p -> p.spacing() > p.separation() ? DataResult.success(p)
                    : DataResult.error(() -> "Spacing " + p.spacing() + " is not larger than separation " + p.separation())));
        }

        /** The set's codec: each structure it names must be in the given structure registry. */
        static Codec<StructureSet> codec(class_2378<class_3195> structures) {
            Codec<class_6880<class_3195>> structure = Codec.STRING.comapFlatMap(name -> {
                class_2960 id = class_2960.method_12829(name);
                return id != null && structures.method_10250(id)
                        ? DataResult.success(structures.method_40290(class_5321.method_29179(STRUCTURES, id)))
                        : DataResult.error(() -> "Unknown structure: " + name);
            }, holder -> holder.method_40230().orElseThrow().method_29177().toString());
            Codec<Entry> entry = RecordCodecBuilder.create(i -> i.group(
                    structure.fieldOf("structure").forGetter(Entry::structure),
                    Codec.intRange(1, Integer.MAX_VALUE).fieldOf("weight").forGetter(Entry::weight)
            ).apply(i, Entry::new));
            return RecordCodecBuilder.create(i -> i.group(
                    entry.listOf().fieldOf("structures").forGetter(StructureSet::structures),
                    RandomSpread.CODEC.fieldOf("placement").forGetter(StructureSet::placement)
            ).apply(i, StructureSet::new));
        }
    }

    /** Data loaded with the data packs. */
    public static final class ReloadableRegistries {
        private final Map<class_5321<class_52>, class_52> lootTables = new HashMap<>();

        /** getLootTable: the table under the key, or the empty table. */
        public class_52 method_58295(class_5321<class_52> key) {
            synchronized (lootTables) {
                return lootTables.getOrDefault(key, class_52.field_948);
            }
        }

        /**
         * Loads a table as data loading does: LootTableEvents.MODIFY runs on the builder, then the built table
         * is kept under the key.
         */
        public class_52 loadLootTable(class_5321<class_52> key, class_52.class_53 builder, LootTableSource source,
                @Nullable class_7225.class_7874 registries) {
            LootTableEvents.MODIFY.invoker().modifyLootTable(key, builder, source, registries);
            class_52 table = builder.build();
            putLootTable(key, table);
            return table;
        }

        public void putLootTable(class_5321<class_52> key, class_52 table) {
            synchronized (lootTables) {
                lootTables.put(key, table);
            }
        }

        public List<class_5321<class_52>> lootTableKeys() {
            synchronized (lootTables) {
                return new ArrayList<>(lootTables.keySet());
            }
        }
    }
}
