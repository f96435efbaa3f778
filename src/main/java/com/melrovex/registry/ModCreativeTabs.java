/*
 * Registers the mod's single creative inventory tab when the class initializes and stores the
 * registered group in MELROVEX. The group gets a translated title, an icon built from the
 * vesperine stone item, and an entries callback that adds each listed item in the written order,
 * which is the order players see. Some items are added twice, once as a plain item and once as a
 * prepared stack (awakened, filled or charged to capacity), so both forms can be taken from the
 * tab. The empty init method lets startup code force this class to load so the registration runs.
 */
package com.melrovex.registry;

import com.melrovex.Melrovex;
import com.melrovex.clarion.ClarionItem;
import com.melrovex.grace.GraceStorage;
import com.melrovex.prism.PrismEdgeItem;
import com.melrovex.tithe.TitheItem;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_7923;

public final class ModCreativeTabs {

    /**
     * The registration runs in the static initializer, so it happens once, the first time the
     * class is touched. The group produced by the builder is both registered under the key
     * Melrovex.id builds from "melrovex" and kept in this field.
     */
    public static final class_1761 MELROVEX = class_2378.method_10230(class_7923.field_44687, Melrovex.id("melrovex"),
            FabricItemGroup.builder()
                    .method_47321(class_2561.method_43471("itemGroup.melrovex"))
                    .method_47320(() -> new class_1799(ModItems.VESPERINE_STONE))
                    .method_47317((parameters, output) -> {
                        // Adding an item this way puts its default stack, with no extra data, into
                        // the tab.
                        output.method_45421(ModItems.VESPERINE_STONE);
                        output.method_45421(ModItems.VESPERINE_BRICKS);
                        output.method_45421(ModItems.HEWN_VESPERINE_STONE);
                        output.method_45421(ModItems.LANDER_HULL);
                        output.method_45421(ModItems.CRACKED_LANDER_HULL);
                        output.method_45421(ModItems.LITANY_SEAM);
                        output.method_45421(ModItems.FLICKERING_LITANY_SEAM);
                        output.method_45421(ModItems.DUSK_CRYSTAL_CLUSTER);
                        output.method_45421(ModItems.LARGE_DUSK_CRYSTAL_BUD);
                        output.method_45421(ModItems.SMALL_DUSK_CRYSTAL_BUD);
                        output.method_45421(ModItems.GRACE_CLUSTER);
                        output.method_45421(ModItems.SCORCHED_EARTH);
                        output.method_45421(ModItems.IMPACT_GLASS);
                        output.method_45421(ModItems.VESPERINE_CACHE);
                        output.method_45421(ModItems.PYLON_STONE);
                        output.method_45421(ModItems.ENGRAVED_PYLON_STONE);
                        output.method_45421(ModItems.PYLON_STONE_SLAB);
                        output.method_45421(ModItems.PYLON_STONE_STAIRS);
                        output.method_45421(ModItems.PYLON_STONE_WALL);
                        output.method_45421(ModItems.SEAM_STRUT);
                        output.method_45421(ModItems.RELAY_LENS);
                        output.method_45421(ModItems.LIGHT_BRIDGE);
                        output.method_45421(ModItems.HALO_FRAGMENT);
                        output.method_45421(ModItems.FLOATING_STEP);
                        // Array-backed groups are added here in their array order. An empty array
                        // adds nothing, and a null array would throw a NullPointerException when
                        // the callback runs.
                        for (class_1792 light : ModItems.LIGHT_ITEMS) output.method_45421(light);
                        for (class_1792 crystal : ModItems.STOLEN_CRYSTALS) output.method_45421(crystal);
                        output.method_45421(ModItems.PYLON_SHARD);
                        output.method_45421(ModItems.ORB_CORE);
                        output.method_45421(ModItems.CREST_SHARD);
                        output.method_45421(ModItems.LAMP_LENS);
                        // Spawn eggs are kept together in this block. An egg that is not listed
                        // here does not appear in this tab, because the callback adds only what it
                        // names.
                        output.method_45421(ModItems.FOLD_SKIRMISHER_SPAWN_EGG);
                        output.method_45421(ModItems.LANTERN_HUNTER_SPAWN_EGG);
                        output.method_45421(ModItems.LAMPLANCER_SPAWN_EGG);
                        output.method_45421(ModItems.LANTERN_PATROL_EGG);
                        output.method_45421(ModItems.WAYWARD_PILGRIM_SPAWN_EGG);
                        output.method_45421(ModItems.CENSER_PRIEST_SPAWN_EGG);
                        output.method_45421(ModItems.HALO_SENTINEL_SPAWN_EGG);
                        output.method_45421(ModItems.BELL_WARDEN_SPAWN_EGG);
                        output.method_45421(ModItems.HERALD_SPAWN_EGG);
                        output.method_45421(ModItems.BORE_SHARD_SPAWN_EGG);
                        output.method_45421(ModItems.ECHO_WOLF_SPAWN_EGG);
                        output.method_45421(ModItems.ECHO_GRAZER_SPAWN_EGG);
                        output.method_45421(ModItems.VOWSWORN_SPAWN_EGG);
                        output.method_45421(ModItems.MOON_MARSHAL_SPAWN_EGG);
                        output.method_45421(ModItems.TITHE_ENGINE_SPAWN_EGG);
                        output.method_45421(ModItems.PRISM_SENTINEL_SPAWN_EGG);
                        output.method_45421(ModItems.MIRROR_MIMIC_SPAWN_EGG);
                        output.method_45421(ModItems.LENS_TURRET_SPAWN_EGG);
                        output.method_45421(ModItems.KILN_REJECT_SPAWN_EGG);
                        output.method_45421(ModItems.GLASSWRIGHT_SPAWN_EGG);
                        output.method_45421(ModItems.BONE_STONE);
                        output.method_45421(ModItems.BONE_FLAGSTONES);
                        output.method_45421(ModItems.ENGRAVED_BONE_STONE);
                        output.method_45421(ModItems.AMBER_SEAM);
                        output.method_45421(ModItems.PILGRIM_MURAL);
                        output.method_45421(ModItems.SEA_GLASS_CLUSTER);
                        output.method_45421(ModItems.OFFERING_NICHE);
                        output.method_45421(ModItems.LETTER_HOME);
                        output.method_45421(ModItems.CODEX);
                        output.method_45421(ModItems.VESPER_PLUM);
                        output.method_45421(ModItems.SPIRE_STONE);
                        output.method_45421(ModItems.SPIRE_STONE_THIN);
                        output.method_45421(ModItems.SPIRE_STONE_ASHLAR);
                        output.method_45421(ModItems.SPIRE_STONE_DARK);
                        output.method_45421(ModItems.SPIRE_STONE_WORN);
                        output.method_45421(ModItems.SPIRE_STONE_JOINT);
                        output.method_45421(ModItems.SPIRE_STONE_SLAB);
                        output.method_45421(ModItems.SPIRE_STONE_STAIRS);
                        output.method_45421(ModItems.SPIRE_STONE_WALL);
                        output.method_45421(ModItems.ENGRAVED_SPIRE_STONE);
                        output.method_45421(ModItems.SPIRE_TILES);
                        output.method_45421(ModItems.SPIRE_INLAY);
                        output.method_45421(ModItems.SPIRE_LIGHT_GAP);
                        // Three more array groups follow back to back, and each stays contiguous
                        // and in its own array order.
                        for (class_1792 chasm : ModItems.CHASM_BLOCKS) output.method_45421(chasm);
                        for (class_1792 foundry : ModItems.FOUNDRY_BLOCKS) output.method_45421(foundry);
                        for (class_1792 sigil : ModItems.SIGILS) output.method_45421(sigil);
                        output.method_45421(ModItems.GREAT_SEAL);
                        output.method_45421(ModItems.HERALD_CORE);
                        output.method_45421(ModItems.ENGINE_CORE);
                        output.method_45421(ModItems.PRISM_HEART);
                        output.method_45421(ModItems.MIRRORWARD);
                        output.method_45421(ModItems.DAWNLENS);
                        output.method_45421(ModItems.MIMICS_MIRROR);
                        output.method_45421(ModItems.KILN_CLEAVER);
                        output.method_45421(ModItems.REBUILDERS_CANTICLE);
                        output.method_45421(ModItems.SENTINEL_EYE);
                        output.method_45421(ModItems.SENTINEL_RING);
                        // Both plain items come before both awakened stacks, so the order is
                        // Clarion, Tithe, awakened Tithe, awakened Clarion.
                        output.method_45421(ModItems.CLARION);
                        output.method_45421(ModItems.TITHE);
                        // Adding a stack instead of an item keeps whatever the helper set on it.
                        // Each helper is handed a freshly built single stack, so these entries
                        // share no stack with the plain entries above.
                        output.method_45420(TitheItem.awakened(new class_1799(ModItems.TITHE)));
                        output.method_45420(ClarionItem.awakened(new class_1799(ModItems.CLARION)));
                        output.method_45421(ModItems.PRISM_EDGE);
                        // The filled Prism Edge sits directly after its plain form, unlike the
                        // Tithe and Clarion pairs.
                        output.method_45420(PrismEdgeItem.filled(new class_1799(ModItems.PRISM_EDGE)));
                        output.method_45421(ModItems.SIGIL_LOCK);
                        output.method_45421(ModItems.SPIRE_PILLAR);
                        output.method_45421(ModItems.SPIRE_SEAM);
                        output.method_45421(ModItems.ROSE_SPIRE_GLASS);
                        output.method_45421(ModItems.ROSE_SPIRE_GLASS_PANE);
                        // Furnishings, wells and fold stones are each added in full, in array
                        // order.
                        for (class_1792 piece : ModItems.FURNISHINGS) output.method_45421(piece);
                        for (class_1792 well : ModItems.LITANY_WELLS) output.method_45421(well);
                        for (class_1792 stone : ModItems.FOLD_STONES) output.method_45421(stone);
                        // Halo lifts are interleaved with their matching rail and stop by shared
                        // index, so with two lifts the order is lift 0, rail 0, stop 0, lift 1,
                        // rail 1, stop 1. The loop bound comes only from HALO_LIFTS, so LIFT_RAILS
                        // and LIFT_STOPS must be at least as long, or an
                        // ArrayIndexOutOfBoundsException is thrown when the tab is built. Any
                        // extra elements in those two arrays are not reached by this loop.
                        for (int i = 0; i < ModItems.HALO_LIFTS.length; i++) {
                            output.method_45421(ModItems.HALO_LIFTS[i]);
                            output.method_45421(ModItems.LIFT_RAILS[i]);
                            output.method_45421(ModItems.LIFT_STOPS[i]);
                        }
                        output.method_45421(ModItems.WAYFINDER_SPRITE);
                        output.method_45421(ModItems.WAYFINDER_BELL);
                        output.method_45421(ModItems.WAYFINDER_SPRITE_BROKEN);
                        output.method_45421(ModItems.SALVAGED_SENTINEL);
                        output.method_45421(ModItems.SALVAGED_SENTINEL_BROKEN);
                        output.method_45421(ModItems.CHOIR_BELL);
                        output.method_45421(ModItems.SALVAGED_SCRAP);
                        output.method_45421(ModItems.GILDED_FITTINGS);
                        output.method_45421(ModItems.VESPERINE_GLASS_SHARDS);
                        output.method_45421(ModItems.SALVAGE_BENCH);
                        output.method_45421(ModItems.MINER_MONITOR);
                        output.method_45421(ModItems.BORE_HAULER);
                        output.method_45421(ModItems.FORGE_STONE);
                        output.method_45421(ModItems.FORGE_PILLAR);
                        output.method_45421(ModItems.FORGE_HEART);
                        output.method_45421(ModItems.DUSK_CORE);
                        output.method_45421(ModItems.SUN_CORE);
                        output.method_45421(ModItems.MOON_CORE);
                        output.method_45421(ModItems.SALVAGERS_HOOD);
                        output.method_45421(ModItems.SALVAGERS_HARNESS);
                        output.method_45421(ModItems.SALVAGERS_GREAVES);
                        output.method_45421(ModItems.SALVAGERS_BOOTS);
                        output.method_45421(ModItems.SALVAGERS_PRY);
                        output.method_45421(ModItems.VESPERINE_ALLOY_SHARD);
                        output.method_45421(ModItems.KILNGLASS);
                        output.method_45421(ModItems.KILNGLASS_SHARD);
                        output.method_45421(ModItems.VESPERINE_ALLOY);
                        output.method_45421(ModItems.SPIREWARDEN_HELM);
                        output.method_45421(ModItems.SPIREWARDEN_CUIRASS);
                        output.method_45421(ModItems.SPIREWARDEN_GREAVES);
                        output.method_45421(ModItems.SPIREWARDEN_SABATONS);
                        output.method_45421(ModItems.KILNGLASS_HELM);
                        output.method_45421(ModItems.KILNGLASS_CUIRASS);
                        output.method_45421(ModItems.KILNGLASS_GREAVES);
                        output.method_45421(ModItems.KILNGLASS_SABATONS);
                        output.method_45421(ModItems.SURVEY_GLASS);
                        output.method_45421(ModItems.FOLD_GAUNTLET);
                        output.method_45421(ModItems.ANCHOR_SPIKES);
                        output.method_45421(ModItems.RAW_GRACE);
                        // The uncharged cell is listed first, and a copy charged to capacity
                        // follows.
                        output.method_45421(ModItems.GRACE_CELL);
                        // A separate stack is built so the charge written next does not touch the
                        // plain entry added just above.
                        class_1799 fullCell = new class_1799(ModItems.GRACE_CELL);
                        // Capacity is read from the same stack, so the charge matches whatever
                        // GraceStorage reports for this cell type, and the entry shows as
                        // completely full.
                        GraceStorage.setCharge(fullCell, GraceStorage.capacity(fullCell));
                        output.method_45420(fullCell);
                        // The two upgraded tiers repeat the same plain-then-full pattern, giving
                        // reinforced, full reinforced, fortified, full fortified. Because capacity
                        // is asked of each tier's own stack, each one is filled to its own limit
                        // rather than to the base cell's.
                        for (class_1792 up : new class_1792[] {ModItems.REINFORCED_GRACE_CELL, ModItems.FORTIFIED_GRACE_CELL}) {
                            output.method_45421(up);
                            class_1799 full = new class_1799(up);
                            GraceStorage.setCharge(full, GraceStorage.capacity(full));
                            output.method_45420(full);
                        }
                        // The rest are plain items in fixed order, and anything appended after the
                        // last statement appears at the end of the tab.
                        output.method_45421(ModItems.SIPHON_CORE);
                        output.method_45421(ModItems.SIPHONED_TURF);
                        output.method_45421(ModItems.ASHEN_SOIL);
                        output.method_45421(ModItems.ASHEN_LOG);
                        output.method_45421(ModItems.WITHERED_LEAVES);
                        output.method_45421(ModItems.PALE_STALKS);
                        output.method_45421(ModItems.TALL_PALE_STALKS);
                        output.method_45421(ModItems.GLASSED_SAND);
                        output.method_45421(ModItems.WITHERED_CACTUS);
                        output.method_45421(ModItems.ASHEN_TERRACOTTA);
                        output.method_45421(ModItems.ASHEN_SNOW);
                        output.method_45421(ModItems.ASHEN_SNOW_BLOCK);
                        output.method_45421(ModItems.MILKY_ICE);
                        output.method_45421(ModItems.WITHERED_KELP);
                        output.method_45421(ModItems.WITHERED_LILY_PAD);
                        output.method_45421(ModItems.DRY_REEDS);
                        output.method_45421(ModItems.WITHERED_MOSS);
                        output.method_45421(ModItems.WITHERED_MOSS_CARPET);
                        output.method_45421(ModItems.DRY_VINES);
                        output.method_45421(ModItems.WITHERED_MUSHROOM);
                        output.method_45421(ModItems.ASHEN_MUSHROOM_BLOCK);
                    })
                    .method_47324());

    /**
     * Calling this is enough: the first call initializes the class, which runs the registration in
     * the MELROVEX initializer, and later calls do nothing.
     */
    public static void init() {
    }

    /**
     * Private so the class is never instantiated, since all of its state is static.
     */
    private ModCreativeTabs() {
    }
}
