package com.melrovex.codex;

import com.melrovex.registry.ModItems;
import com.melrovex.registry.ModTags;
import com.melrovex.wayshrine.LetterHomeItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3449;

/**
 * Fills in Codex entries as players go about the world:
 *
 *  - carry an item              -> its entries
 *  - stand in a structure       -> its entries
 *  - see a mob nearby           -> its entries
 *  - know a recipe or be Fading -> the page that explains it
 *  - stand in a siphoned biome  -> siphoned land and siphon cores
 *  - be near a Champion's death -> its "beaten" entry
 */
public final class CodexDiscovery {

    /** Items carried in the inventory that reveal entries. */
    static final Map<String, List<String>> BY_ITEM = new HashMap<>();
    /** Mobs seen nearby that reveal entries. */
    static final Map<String, List<String>> BY_ENTITY = new HashMap<>();
    /** Structures the player stands in that reveal entries. */
    static final Map<String, List<String>> BY_STRUCTURE = new HashMap<>();

    /** Letter number -> the entry unlocked by carrying that letter. Keyed by LetterHomeItem.letter(). */
    static final Map<Integer, String> LETTERS = Map.of(
            6, "landing_spires.undercroft",
            7, "landing_spires.deserters_corner",
            8, "landing_spires.drifted_lander",
            9, "foundries.apprentices_kiln");

    /** Bosses whose deaths unlock a "beaten" entry for players nearby. */
    static final List<String> CHAMPIONS = List.of("herald", "tithe_engine", "glasswright");

    /** Radius in which nearby mobs are noticed. */
    static final double SIGHT = 20.0;
    /** Radius around a Champion's death site within which their codex entry unlocks. */
    static final double BEATEN_NEAR = 64.0;

    static {
        // ---- The everyday loop ----
        item("salvaged_scrap", "salvage", "salvage_bench");
        item("vesperine_glass_shards", "salvage");
        item("gilded_fittings", "salvage", "litany_forge");

        item("salvage_bench", "salvage_bench", "grace_cells", "own_light", "has.salvage_bench");
        item("raw_grace", "grace");
        item("vesper_plum", "vesper_plum");
        item("grace_cell", "grace_cells", "has.grace_cell");

        item("rebuilders_canticle", "rebuilding");
        item("bore_hauler", "delving", "miner_monitor");
        item("miner_monitor", "delving", "miner_monitor");

        // ---- Forge line and materials ----
        // Any forge core reveals the cores page; the sun core also reveals sunforging.
        for (String core : List.of("dusk_core", "moon_core", "sun_core")) {
            item(core, "forge_cores");
        }
        // This appends to the list the loop above gave sun_core, so it reveals both forge_cores
        // and sunforging.
        item("sun_core", "sunforging");
        item("forge_heart", "litany_forge", "forge_cores", "has.forge_heart");
        item("forge_stone", "litany_forge");
        item("forge_pillar", "litany_forge");
        item("vesperine_alloy", "materials", "spirewarden_mail");
        item("vesperine_alloy_shard", "materials");
        item("kilnglass", "materials", "kilnglass_plate");
        item("kilnglass_shard", "materials");

        // Light pieces in every finish; moonsilver and ember ones also reveal own_light.
        for (String look : List.of("", "pilgrim_", "moonsilver_", "ember_")) {
            // The empty finish gives the plain names, such as "light_font". Only moonsilver and
            // ember pieces add own_light.
            boolean own = look.equals("moonsilver_") || look.equals("ember_");
            for (String piece : List.of("light_font", "bellstone")) {
                // The arrays are written out because a conditional cannot choose between two
                // varargs lists.
                item(look + piece, own ? new String[]{"light_basics", "own_light"} : new String[]{"light_basics"});
            }
            for (String piece : List.of("mirror", "votive_mirror")) {
                item(look + piece, own ? new String[]{"mirrors", "own_light"} : new String[]{"mirrors"});
            }
            for (String piece : List.of("splitting_prism", "focusing_lens", "sky_lens")) {
                item(look + piece, own ? new String[]{"prisms_lenses", "own_light"} : new String[]{"prisms_lenses"});
            }
            item(look + "sanctum_door", own ? new String[]{"sanctum_doors", "own_light"} : new String[]{"sanctum_doors"});
        }

        // The loot entries, for when you hold (or wear) the find.
        item("fold_gauntlet", "fold_gauntlet");
        item("orb_core", "fold_gauntlet");
        item("anchor_spikes", "anchor_spikes");
        item("rift_tether", "rift_tether");
        item("mirrorward", "mirrorward");
        item("dawnlens", "dawnlens");
        item("survey_glass", "survey_glass");
        item("salvagers_pry", "salvagers_pry");
        for (String look : List.of("", "moonsilver_", "ember_")) {
            item(look + "litany_well", "litany_wells");
            item(look + "fold_stone", "fold_gates");
            item(look + "halo_lift", "halo_platforms");
        }
        for (String s : List.of("wayfinder_bell", "wayfinder_sprite", "wayfinder_sprite_broken")) {
            item(s, "wayfinder_sprite");
        }
        for (String s : List.of("sentinel_eye", "salvaged_sentinel", "salvaged_sentinel_broken")) {
            item(s, "salvaged_sentinel");
        }
        item("choir_bell", "choir_bell");
        for (String s : List.of("hood", "harness", "greaves", "boots")) {
            item("salvagers_" + s, "salvagers_garb");
        }
        for (String s : List.of("helm", "cuirass", "greaves", "sabatons")) {
            item("spirewarden_" + s, "spirewarden_mail");
            item("kilnglass_" + s, "kilnglass_plate");
        }

        // The exclusive gear: each piece also reveals the place it comes from.
        item("sentinel_ring", "sentinel_ring", "landing_spires.sentinels_rest");
        item("pylon_shard", "pylon_shard", "siphon_pylons.hidden_segment");
        item("kiln_cleaver", "kiln_cleaver", "foundries.sundial");
        item("mimics_mirror", "mimics_mirror", "foundries.looking_glass");

        // Champion drops and the gear made from them.
        item("herald_core", "clarion", "has.herald_core");
        item("clarion", "clarion");
        // The engine core also reveals delving, which otherwise comes from the bore hauler, the
        // miner monitor or a known Delving recipe.
        item("engine_core", "tithe", "delving", "has.engine_core");
        item("tithe", "tithe");
        item("prism_heart", "prism_edge", "has.prism_heart");
        item("prism_edge", "prism_edge");

        // ---- Mobs you meet ----
        entity("fold_skirmisher", "lantern_patrol");
        entity("lantern_hunter", "lantern_patrol");
        entity("lamplancer", "lantern_patrol");
        entity("censer_priest", "censer_priest");
        entity("halo_sentinel", "halo_sentinel");
        entity("bell_warden", "bell_warden");
        entity("bore_shard", "bore_shard");
        entity("vowsworn", "vowsworn");
        entity("moon_marshal", "moon_marshal");
        entity("echo_wolf", "pale_echoes");
        entity("echo_grazer", "pale_echoes");
        entity("prism_sentinel", "prism_sentinel");
        entity("mirror_mimic", "mirror_mimic");
        entity("lens_turret", "iris_lens");
        entity("herald", "herald");
        entity("tithe_engine", "tithe_engine");
        entity("glasswright", "glasswright");
        entity("wayfinder_sprite", "wayfinder_sprite");
        entity("salvaged_sentinel", "salvaged_sentinel");
        // bore_hauler is both an item and a mob, and either one reveals miner_monitor.
        entity("bore_hauler", "miner_monitor");
        entity("wayward_pilgrim", "wayward_pilgrims");
        entity("kiln_reject", "foundries.reject_garden");

        // ---- Structures ----
        String[] light = {"light_basics", "mirrors", "prisms_lenses", "sanctum_doors"};
        structure("crash_site", "crash_sites", "salvage", "siphon_cores");
        structure("wayshrine", "wayshrines", "light_basics", "mirrors");
        structure("siphon_pylon", "siphon_pylons", "siphon_cores");
        structure("landing_spire", "landing_spires", "litany_wells", "fold_gates", "halo_platforms");
        // This is a second call for the same structure, so landing spires reveal their own entries
        // plus every light page.
        structure("landing_spire", light);
        structure("chasm_city", "chasm_cities", "litany_wells");
        structure("chasm_city", light);
        structure("foundry", "foundries");
        structure("foundry", light);
    }

    static void item(String item, String... ids) {
        // computeIfAbsent keeps one list per key, so a later call for the same key appends to it
        // instead of replacing it. Duplicate ids are kept and simply discovered twice. List.of
        // throws if any id is null.
        BY_ITEM.computeIfAbsent(item, k -> new java.util.ArrayList<>()).addAll(List.of(ids));
    }

    static void entity(String type, String... ids) {
        BY_ENTITY.computeIfAbsent(type, k -> new java.util.ArrayList<>()).addAll(List.of(ids));
    }

    static void structure(String type, String... ids) {
        BY_STRUCTURE.computeIfAbsent(type, k -> new java.util.ArrayList<>()).addAll(List.of(ids));
    }

    /**
     * This registers both listeners, so calling it more than once would run every check several
     * times per pass.
     */
    public static void init() {
        // Each non-spectator player is checked once a second, staggered by entity id.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            int t = server.method_3780();
            for (class_3222 player : server.method_3760().method_14571()) {
                // A player is checked only when the tick count plus their entity id is a multiple
                // of 20, which spreads players across ticks. A player with id 7 is checked on
                // ticks 13, 33, 53 and so on. Spectators are always skipped.
                if ((t + player.method_5628()) % 20 != 0 || player.method_7325()) continue;
                look(player);
            }
        });
        // Players near a Champion when it dies get its "beaten" entry.
        ServerLivingEntityEvents.AFTER_DEATH.register((killed, source) -> {
            class_2960 id = net.minecraft.class_7923.field_41177.method_10221(killed.method_5864());
            // Only this mod's Champions count, so a mob from another namespace with the same path
            // is ignored.
            if (!id.method_12836().equals("melrovex") || !CHAMPIONS.contains(id.method_12832())) return;
            class_1937 world = killed.method_37908();
            if (!(world instanceof class_3218 level)) return;
            // Only players in the same level as the dead Champion are considered.
            for (class_3222 player : level.method_18456()) {
                // Squared distance is compared with 64 squared (4096), which avoids a square root.
                // A player exactly 64 blocks away does not qualify.
                if (player.method_5858(killed) < BEATEN_NEAR * BEATEN_NEAR)
                    Codex.discover(player, "beaten." + id.method_12832());
            }
        });
    }

    static void look(class_3222 player) {
        class_3218 level = player.method_51469();

        class_1661 inv = player.method_31548(); // main, armor and offhand slots
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_7960()) continue;
            class_2960 id = net.minecraft.class_7923.field_41178.method_10221(stack.method_7909());
            // Items from this mod are looked up by their bare path, and any other item by its full
            // "namespace:path" id. A key for another mod's item must therefore include its
            // namespace.
            List<String> ids = BY_ITEM.get(id.method_12836().equals("melrovex") ? id.method_12832() : id.toString());
            // Codex.discover is called again on every pass for as long as the item stays in the
            // inventory.
            if (ids != null) for (String discovered : ids) Codex.discover(player, discovered);

            // A numbered letter unlocks the entry tied to its number.
            if (stack.method_31574(ModItems.LETTER_HOME)) {
                // A letter number with no entry gives null and unlocks nothing.
                String letter = LETTERS.get(LetterHomeItem.letter(stack));
                if (letter != null) Codex.discover(player, letter);
            }
        }

        // Known recipes reveal their pages.
        if (com.melrovex.ally.Rebuilding.knows(player))
            Codex.discover(player, "rebuilding");

        if (com.melrovex.ally.Delving.knows(player)) {
            Codex.discover(player, "delving");
            Codex.discover(player, "miner_monitor");
        }

        if (com.melrovex.foundry.Sunforging.knows(player))
            Codex.discover(player, "sunforging");

        if (player.method_6059(com.melrovex.registry.ModEffects.FADING))
            Codex.discover(player, "fading");

        // ---- Standing in a siphoned biome or inside a structure ----
        if (level.method_23753(player.method_24515()).method_40220(ModTags.SIPHONED_BIOMES)) {
            Codex.discover(player, "siphoned_land");
            Codex.discover(player, "siphon_cores");
        }

        class_3449 start = level
                .method_27056()
                .method_41413(player.method_24515(),
                        e -> BY_STRUCTURE.containsKey(structureType(e.comp_349())));
        // The search predicate only accepts structures that are keys of BY_STRUCTURE, so a valid
        // start always has a list here.
        if (start.method_16657()) {
            for (String id : BY_STRUCTURE.get(structureType(start.method_16656())))
                Codex.discover(player, id);
        }

        // ---- Mobs within sight range ----
        // Skipped once all of a mob's entries are found.
        for (class_1297 nearby : level.method_8333(
                player, player.method_5829().method_1014(SIGHT),
                e -> {
                    // The box is the player's bounds grown by SIGHT on every side, so mobs near
                    // its corners can be farther than 20 blocks away.
                    class_2960 id = net.minecraft.class_7923.field_41177.method_10221(e.method_5864());
                    return id.method_12836().equals("melrovex") && BY_ENTITY.containsKey(id.method_12832());
                })) {
            // This is never null, because the search filter above only passes mobs whose path is a
            // key.
            List<String> ids =
                    BY_ENTITY.get(net.minecraft.class_7923.field_41177.method_10221(nearby.method_5864()).method_12832());
            // Checking found entries first skips the line-of-sight test for mobs that have nothing
            // left to reveal.
            if (ids.stream().allMatch((String id) -> Codex.found(player, id))) continue;

            // Only mobs in line of sight count.
            if (player.method_6057(nearby)) for (String id : ids) Codex.discover(player, id);
        }
    }

    static String structureType(class_3195 s) {
        class_2960 key = net.minecraft.class_7923.field_41147.method_10221(s.method_41618());
        // Structures from other namespaces map to an empty name, which no structure() call
        // registers, so they never match.
        return key != null && key.method_12836().equals("melrovex") ? key.method_12832() : "";
    }

    private CodexDiscovery() {}
}
