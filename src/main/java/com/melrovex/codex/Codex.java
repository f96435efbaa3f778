/*
 * Holds the fixed codex tables (chapters, entries, Path steps) and each player's discovery level
 * per id, stored as one attached map, plus the packets that carry changes. Server code calls
 * discover, which writes FOUND into a fresh copy of the map and re-attaches it. It also sends a
 * Found packet when the id is an entry or one of its hidden pages. The client answers with Mark
 * packets that raise a found id to seen or read, and the receiver checks them before writing. init
 * must run first to register both packet types. The readers treat any id missing from the map as
 * NOT.
 */
package com.melrovex.codex;

import com.melrovex.Melrovex;
import com.melrovex.registry.ModAttachments;
import com.melrovex.registry.ModItems;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** The codex: its chapters and entries, the Path checklist, and each player's discovery state.
    All discovery state lives in one attachment map — `id -> 0 none / 1 found / 2 seen / 3 read`. */
public final class Codex {

    // --- State levels ---
    public static final int NOT = 0, FOUND = 1, SEEN = 2, READ = 3;
    /**
     * Index of the "path" chapter in CHAPTERS. Entry chapter numbers index the same list, and no
     * entry uses 0, so chapter(PATH) is empty.
     */
    public static final int PATH = 0;

    // --- Tables -------------------------------------------------------------------------------

    /** A chapter, with the id of its icon. */
    public record Chapter(String id, String icon) {}

    /**
     * chapter is a position in CHAPTERS. plate is null for every entry built with e().
     */
    public record Entry(String id, int chapter, String icon, String plate,
                        /* hidden pages, discovered as "<entry id>.<secret>" */ List<String> secrets) {}

    /**
     * Shorthand for an entry with no plate and no hidden pages.
     */
    private static Entry e(String id, int chapter, String icon) { return new Entry(id, chapter, icon, null, List.of()); }

    /** A Path step: done when ANY listed id has been discovered. */
    public record Step(String id, List<String> doneBy) {}

    /**
     * Order is load-bearing: each entry's chapter number and PATH refer to positions in this list,
     * so reordering or inserting shifts every chapter after the change.
     */
    public static final List<Chapter> CHAPTERS = List.of(
            new Chapter("path", "minecraft:compass"),
            new Chapter("grace", "melrovex:raw_grace"),
            new Chapter("siphoned", "melrovex:siphon_core"),
            new Chapter("forge", "melrovex:forge_heart"),
            new Chapter("places", "melrovex:survey_glass"),
            new Chapter("light", "melrovex:dawnlens"),
            new Chapter("devices", "melrovex:fold_gauntlet"),
            new Chapter("allies", "melrovex:wayfinder_sprite"),
            new Chapter("foes", "melrovex:sentinel_eye"),
            new Chapter("champions", "melrovex:herald_core"),
            new Chapter("arms", "melrovex:spirewarden_helm"),
            new Chapter("hymnbreakers", "melrovex:clarion"));

    /** Every entry, in chapter order. */
    public static final List<Entry> ENTRIES = List.of(
            // --- Grace ---
            e("salvage", 1, "melrovex:salvaged_scrap"), e("salvage_bench", 1, "melrovex:salvage_bench"),
            e("grace", 1, "melrovex:raw_grace"), e("grace_cells", 1, "melrovex:grace_cell"),
            e("rebuilding", 1, "melrovex:rebuilders_canticle"), e("delving", 1, "melrovex:bore_hauler"),
            e("sunforging", 1, "melrovex:sun_core"),
            // --- Siphoned ---
            e("siphoned_land", 2, "melrovex:siphoned_turf"), e("siphon_cores", 2, "melrovex:siphon_core"),
            e("fading", 2, "tex:textures/mob_effect/fading.png"), e("vesper_plum", 2, "melrovex:vesper_plum"),
            // --- Forge ---
            e("litany_forge", 3, "melrovex:forge_heart"), e("forge_cores", 3, "melrovex:dusk_core"),
            e("materials", 3, "melrovex:vesperine_alloy"),
            // --- Places ---
            new Entry("crash_sites", 4, "melrovex:salvaged_scrap", "crash_site", List.of()),
            new Entry("wayshrines", 4, "melrovex:letter_home", "wayshrine", List.of()),
            new Entry("siphon_pylons", 4, "melrovex:pylon_shard", "siphon_pylon", List.of("hidden_segment")),
            new Entry("landing_spires", 4, "melrovex:great_seal", "landing_spire",
                    List.of("undercroft", "deserters_corner", "drifted_lander", "sentinels_rest")),
            new Entry("chasm_cities", 4, "melrovex:moon_core", "chasm_city", List.of()),
            new Entry("foundries", 4, "melrovex:sun_core", "foundry",
                    List.of("apprentices_kiln", "reject_garden", "looking_glass", "sundial")),
            // --- Light ---
            e("light_basics", 5, "melrovex:bellstone"), e("mirrors", 5, "melrovex:mirror"),
            e("prisms_lenses", 5, "melrovex:splitting_prism"), e("sanctum_doors", 5, "melrovex:sanctum_door"),
            e("own_light", 5, "melrovex:moonsilver_light_font"),
            // --- Devices ---
            e("fold_gauntlet", 6, "melrovex:fold_gauntlet"), e("anchor_spikes", 6, "melrovex:anchor_spikes"),
            e("rift_tether", 6, "melrovex:rift_tether"), e("mirrorward", 6, "melrovex:mirrorward"),
            e("dawnlens", 6, "melrovex:dawnlens"), e("survey_glass", 6, "melrovex:survey_glass"),
            e("salvagers_pry", 6, "melrovex:salvagers_pry"), e("litany_wells", 6, "melrovex:litany_well"),
            e("fold_gates", 6, "melrovex:fold_stone"), e("halo_platforms", 6, "melrovex:halo_lift"),
            // --- Allies ---
            e("wayfinder_sprite", 7, "melrovex:wayfinder_sprite"),
            e("salvaged_sentinel", 7, "melrovex:salvaged_sentinel"),
            e("choir_bell", 7, "melrovex:choir_bell"), e("miner_monitor", 7, "melrovex:miner_monitor"),
            e("wayward_pilgrims", 7, "melrovex:wayward_pilgrim_spawn_egg"),
            // --- Foes ---
            e("lantern_patrol", 8, "melrovex:lantern_patrol_egg"), e("censer_priest", 8, "melrovex:censer_priest_spawn_egg"),
            e("halo_sentinel", 8, "melrovex:halo_sentinel_spawn_egg"), e("bell_warden", 8, "melrovex:bell_warden_spawn_egg"),
            e("bore_shard", 8, "melrovex:bore_shard_spawn_egg"), e("vowsworn", 8, "melrovex:vowsworn_spawn_egg"),
            e("moon_marshal", 8, "melrovex:moon_marshal_spawn_egg"), e("pale_echoes", 8, "melrovex:echo_wolf_spawn_egg"),
            e("prism_sentinel", 8, "melrovex:prism_sentinel_spawn_egg"), e("mirror_mimic", 8, "melrovex:mirror_mimic_spawn_egg"),
            e("iris_lens", 8, "melrovex:lens_turret_spawn_egg"),
            // --- Champions ---
            new Entry("herald", 9, "melrovex:herald_spawn_egg", "herald", List.of()),
            new Entry("tithe_engine", 9, "melrovex:tithe_engine_spawn_egg", "tithe_engine", List.of()),
            new Entry("glasswright", 9, "melrovex:glasswright_spawn_egg", "glasswright", List.of()),
            // --- Arms ---
            e("salvagers_garb", 10, "melrovex:salvagers_harness"), e("spirewarden_mail", 10, "melrovex:spirewarden_helm"),
            e("kilnglass_plate", 10, "melrovex:kilnglass_cuirass"), e("sentinel_ring", 10, "melrovex:sentinel_ring"),
            e("pylon_shard", 10, "melrovex:pylon_shard"), e("kiln_cleaver", 10, "melrovex:kiln_cleaver"),
            e("mimics_mirror", 10, "melrovex:mimics_mirror"),
            // --- Hymnbreakers ---
            new Entry("clarion", 11, "melrovex:clarion", "clarion", List.of()),
            new Entry("tithe", 11, "melrovex:tithe", "tithe", List.of()),
            new Entry("prism_edge", 11, "melrovex:prism_edge", "prism_edge", List.of("prism_in_beam", "caught_light"))
    );

    // --- The Path: journey as a checklist --------------------------------------------------

    public static final List<Step> PATH_STEPS = List.of(
            new Step("salvage", List.of("salvage")),
            new Step("bench", List.of("has.salvage_bench")),
            new Step("cell", List.of("has.grace_cell")),
            new Step("forge", List.of("has.forge_heart")),
            new Step("gauntlet", List.of("fold_gauntlet")),
            new Step("spire", List.of("landing_spires")),
            new Step("herald", List.of("beaten.herald", "has.herald_core")),
            new Step("chasm", List.of("chasm_cities")),
            new Step("tithe_engine", List.of("beaten.tithe_engine", "has.engine_core")),
            new Step("foundry", List.of("foundries")),
            new Step("glasswright", List.of("beaten.glasswright", "has.prism_heart")));

    // --- Discovery -----------------------------------------------------------------------------

    public static Entry entry(String id) { return BY_ID.get(id); }

    /**
     * Keeps ENTRIES order and builds a new unmodifiable list on each call. It is empty for PATH or
     * an out-of-range number.
     */
    public static List<Entry> chapter(int chapter) {
        return ENTRIES.stream().filter(en -> en.chapter() == chapter).toList();
    }

    /** Hidden pages carry their own ids ("landing_spires.undercroft"): the host entry's id, a dot,
        and one of its secrets. */
    public static boolean isSecret(String id) {
        // Splits at the first dot. An id with no dot has no host and so is never secret.
        int dot = id.indexOf('.');
        // "has.salvage_bench" finds no entry named "has", so progress markers like this one count
        // as not secret.
        var host = dot < 0 ? null : BY_ID.get(id.substring(0, dot));
        // "landing_spires.undercroft": host landing_spires lists "undercroft", so true. "herald.x"
        // is false because herald lists no secrets.
        return host != null && host.secrets().contains(id.substring(dot + 1));
    }

    /**
     * Falls back to an immutable empty map, so callers must only read the result. Writes go
     * through set, which copies.
     */
    public static Map<String, Integer> states(class_1657 player) {
        return player.getAttachedOrElse(ModAttachments.CODEX, Map.of());
    }

    public static int state(class_1657 player, String id) {
        return states(player).getOrDefault(id, NOT);
    }

    public static boolean found(class_1657 player, String id) {
        return state(player, id) >= FOUND;
    }

    /**
     * Counts only ids of real entries. Hidden pages and markers such as "has.*", "beaten.*" or
     * "given" never add to the total.
     */
    public static int foundCount(class_1657 player) {
        var s = states(player);
        int n = 0;
        for (Entry en : ENTRIES) if (s.getOrDefault(en.id(), NOT) >= FOUND) n++;
        return n;
    }

    /** A step is done once ANY of its listed ids has been found. */
    public static boolean stepDone(Map<String, Integer> s, Step step) {
        // Takes the map rather than the player so a caller can fetch it once and test every step
        // against it.
        for (String id : step.doneBy()) {
            if (s.getOrDefault(id, NOT) >= FOUND) return true;
        }
        // A step with an empty doneBy list is never done.
        return false;
    }

    /**
     * Must stay declared after ENTRIES. Static initializers run in source order, so placing it
     * earlier would make the loop below read a null ENTRIES.
     */
    private static final Map<String, Entry> BY_ID = new HashMap<>();
    static { for (Entry en : ENTRIES) BY_ID.put(en.id(), en); }

    /**
     * Copying avoids writing into the map states returned, which can be the immutable Map.of()
     * fallback. Attaching the copy replaces the old map whole.
     */
    private static void set(class_1657 player, String id, int state) {
        var copy = new HashMap<>(states(player));
        copy.put(id, state);
        player.setAttached(ModAttachments.CODEX, copy);
    }

    /** Server: marks an id found; false if it already was. Only entry ids and their hidden pages
        are sent to the client. */
    public static boolean discover(class_3222 player, String id) {
        // A seen or read id also counts as found. Returning here keeps a discovery from lowering
        // its level back to FOUND and from sending a second Found packet.
        if (found(player, id)) return false;
        set(player, id, FOUND);
        // Markers such as "has.grace_cell", "beaten.herald" or "given" are stored but not sent,
        // because they are neither entries nor hidden pages.
        if (BY_ID.containsKey(id) || isSecret(id)) ServerPlayNetworking.send(player, new Found(id));
        // True tells the caller this call made the discovery.
        return true;
    }

    // --- Networking ----------------------------------------------------------------------------

    public record Found(String id) implements class_8710 {
        /**
         * Packet id under which Found is registered in init.
         */
        public static final class_8710.class_9154<Found> TYPE =
                new class_8710.class_9154<>(Melrovex.id("codex_found"));
        /**
         * Builds the codec from Found::new and Found::id, so the packet carries only the id.
         */
        public static final class_9139<ByteBuf, Found> CODEC =
                class_9135.field_48554.method_56432(Found::new, Found::id);

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    /** Client → server promotion (found → seen → read). The server only raises an id that is
        already found, and never past read. */
    public record Mark(String id, int state) implements class_8710 {
        /**
         * Packet id under which Mark is registered in init.
         */
        public static final class_8710.class_9154<Mark> TYPE =
                new class_8710.class_9154<>(Melrovex.id("codex_mark"));
        /**
         * Writes the id and then the state, and reads them back in that order into Mark::new.
         */
        public static final class_9139<ByteBuf, Mark> CODEC = class_9139.method_56435(
                class_9135.field_48554, Mark::id,
                class_9135.field_48550, Mark::state, Mark::new);

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    public static void init() {
        // Found goes only server to client, and Mark only client to server. Sending either before
        // this registration has no codec to use.
        PayloadTypeRegistry.playS2C().register(Found.TYPE, Found.CODEC);
        PayloadTypeRegistry.playC2S().register(Mark.TYPE, Mark.CODEC);

        // Trace: with the id at FOUND (1), a Mark of 3 sets READ directly, since skipping seen is
        // allowed. With the id at NOT, any Mark is ignored. At READ, a Mark of 2 is ignored
        // because it is not higher.
        ServerPlayNetworking.registerGlobalReceiver(Mark.TYPE, (payload, context) -> {
            var player = context.player();
            int now = state(player, payload.id());
            // This check also rejects state values above 3, so the map never holds a level past
            // READ.
            if (now >= FOUND && payload.state() > now && payload.state() <= READ) {
                set(player, payload.id(), payload.state());
            }
        });

        // Once per player, on first join, the Codex goes into the inventory, or is dropped if it
        // doesn't fit.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // The joining server player.
            var player = handler.field_14140;
            // "given" is a flag kept in the same map. It is not an entry, so it is neither counted
            // nor sent to the client.
            if (found(player, "given")) return;
            set(player, "given", FOUND);
            var book = new class_1799(ModItems.CODEX);
            // If the inventory insert returns false, the book is dropped instead, so it is never
            // lost.
            if (!player.method_31548().method_7394(book)) player.method_7328(book, false);
        });

        // Hands off to the discovery hooks once the packets and join handler are registered.
        CodexDiscovery.init();
    }

    /**
     * Static members only, so the class is never instantiated.
     */
    private Codex() {}
}
