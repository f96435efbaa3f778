/*
 * Creates the mod's items and registers each one into class_7923.field_41178 while ModItems is
 * being statically initialised, keeping what each registration returns in public static fields,
 * arrays and lists. Field initialisers and static blocks run top to bottom, so items are
 * registered in the order they are written, and a later block can only use fields declared above
 * it. The two helpers at the bottom do the registering: register builds the id from a name through
 * Melrovex.id, and registerBlockItem reuses the id of an existing block from ModBlocks. Several
 * arrays are only sized where they are declared and are filled by a static block further down.
 * CHASM_BLOCKS and FOUNDRY_BLOCKS collect items that are already registered into ordered groups,
 * and VESPER_PLUM reads MelrovexConfig.get() during this same initialisation, so the config must
 * be readable by the time init() or any field here is first touched.
 */
package com.melrovex.registry;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.ally.ChoirBellItem;
import com.melrovex.ally.RebuildersCanticleItem;
import com.melrovex.ally.SalvagedSentinelItem;
import com.melrovex.ally.WayfinderSpriteItem;
import com.melrovex.chasm.MoonKeyItem;
import com.melrovex.chasm.RiftTetherItem;
import com.melrovex.clarion.ClarionItem;
import com.melrovex.codex.CodexItem;
import com.melrovex.device.AnchorSpikesItem;
import com.melrovex.device.FoldGauntletItem;
import com.melrovex.fading.VesperPlumItem;
import com.melrovex.forge.ForgeCoreItem;
import com.melrovex.forge.ForgeDesign;
import com.melrovex.foundry.KilnCleaverItem;
import com.melrovex.foundry.MimicsMirrorItem;
import com.melrovex.gear.ArmourSet;
import com.melrovex.gear.SalvagersPryItem;
import com.melrovex.gear.SurveyGlassItem;
import com.melrovex.gear.MelrovexArmorItem;
import com.melrovex.grace.GraceCellItem;
import com.melrovex.halo.SentinelRingItem;
import com.melrovex.lift.HaloLiftItem;
import com.melrovex.light.DawnlensItem;
import com.melrovex.light.MirrorwardItem;
import com.melrovex.mob.LanternPatrolEggItem;
import com.melrovex.prism.PrismEdgeItem;
import com.melrovex.pylon.PylonColours;
import com.melrovex.pylon.PylonShardItem;
import com.melrovex.spire.SpireSigilItem;
import com.melrovex.tithe.TitheItem;
import com.melrovex.wayshrine.LetterHomeItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1322;
import net.minecraft.class_1738;
import net.minecraft.class_1747;
import net.minecraft.class_1765;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_1826;
import net.minecraft.class_1836;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_4174;
import net.minecraft.class_5134;
import net.minecraft.class_7923;
import net.minecraft.class_9274;
import net.minecraft.class_9285;
import net.minecraft.class_9300;
import net.minecraft.class_9334;

/**
 * The mod's items are registered here.
 */
public final class ModItems {

    /**
     * Each registerBlockItem call reads its id from the block's registry entry, so these item ids
     * match their blocks. The first read of a ModBlocks field also makes the JVM initialise
     * ModBlocks, if it has not already, before this line continues.
     */
    public static final class_1792 VESPERINE_STONE = registerBlockItem(ModBlocks.VESPERINE_STONE);
    public static final class_1792 VESPERINE_BRICKS = registerBlockItem(ModBlocks.VESPERINE_BRICKS);
    public static final class_1792 HEWN_VESPERINE_STONE = registerBlockItem(ModBlocks.HEWN_VESPERINE_STONE);
    public static final class_1792 LANDER_HULL = registerBlockItem(ModBlocks.LANDER_HULL);
    public static final class_1792 CRACKED_LANDER_HULL = registerBlockItem(ModBlocks.CRACKED_LANDER_HULL);
    public static final class_1792 LITANY_SEAM = registerBlockItem(ModBlocks.LITANY_SEAM);
    public static final class_1792 FLICKERING_LITANY_SEAM = registerBlockItem(ModBlocks.FLICKERING_LITANY_SEAM);
    public static final class_1792 DUSK_CRYSTAL_CLUSTER = registerBlockItem(ModBlocks.DUSK_CRYSTAL_CLUSTER);
    public static final class_1792 LARGE_DUSK_CRYSTAL_BUD = registerBlockItem(ModBlocks.LARGE_DUSK_CRYSTAL_BUD);
    public static final class_1792 SMALL_DUSK_CRYSTAL_BUD = registerBlockItem(ModBlocks.SMALL_DUSK_CRYSTAL_BUD);
    public static final class_1792 GRACE_CLUSTER = registerBlockItem(ModBlocks.GRACE_CLUSTER);

    public static final class_1792 SCORCHED_EARTH = registerBlockItem(ModBlocks.SCORCHED_EARTH);
    public static final class_1792 IMPACT_GLASS = registerBlockItem(ModBlocks.IMPACT_GLASS);

    public static final class_1792 VESPERINE_CACHE = registerBlockItem(ModBlocks.VESPERINE_CACHE);

    public static final class_1792 SIPHON_CORE = registerBlockItem(ModBlocks.SIPHON_CORE);

    public static final class_1792 SIPHONED_TURF = registerBlockItem(ModBlocks.SIPHONED_TURF);

    public static final class_1792 ASHEN_SOIL = registerBlockItem(ModBlocks.ASHEN_SOIL);
    public static final class_1792 ASHEN_LOG = registerBlockItem(ModBlocks.ASHEN_LOG);
    public static final class_1792 WITHERED_LEAVES = registerBlockItem(ModBlocks.WITHERED_LEAVES);
    public static final class_1792 PALE_STALKS = registerBlockItem(ModBlocks.PALE_STALKS);
    /**
     * Built inline instead of through registerBlockItem because the block is wrapped in class_1765
     * rather than class_1747. The id is still looked up from the block in class_7923.field_41175,
     * exactly as registerBlockItem does it.
     */
    public static final class_1792 TALL_PALE_STALKS = class_2378.method_10230(class_7923.field_41178, class_7923.field_41175.method_10221(ModBlocks.TALL_PALE_STALKS),
            new class_1765(ModBlocks.TALL_PALE_STALKS, new class_1792.class_1793()));
    public static final class_1792 GLASSED_SAND = registerBlockItem(ModBlocks.GLASSED_SAND);
    public static final class_1792 WITHERED_CACTUS = registerBlockItem(ModBlocks.WITHERED_CACTUS);
    public static final class_1792 ASHEN_TERRACOTTA = registerBlockItem(ModBlocks.ASHEN_TERRACOTTA);
    public static final class_1792 ASHEN_SNOW = registerBlockItem(ModBlocks.ASHEN_SNOW);
    public static final class_1792 ASHEN_SNOW_BLOCK = registerBlockItem(ModBlocks.ASHEN_SNOW_BLOCK);
    public static final class_1792 MILKY_ICE = registerBlockItem(ModBlocks.MILKY_ICE);
    public static final class_1792 WITHERED_KELP = registerBlockItem(ModBlocks.WITHERED_KELP);
    public static final class_1792 WITHERED_LILY_PAD = registerBlockItem(ModBlocks.WITHERED_LILY_PAD);
    public static final class_1792 DRY_REEDS = registerBlockItem(ModBlocks.DRY_REEDS);
    public static final class_1792 WITHERED_MOSS = registerBlockItem(ModBlocks.WITHERED_MOSS);
    public static final class_1792 WITHERED_MOSS_CARPET = registerBlockItem(ModBlocks.WITHERED_MOSS_CARPET);
    public static final class_1792 DRY_VINES = registerBlockItem(ModBlocks.DRY_VINES);
    public static final class_1792 WITHERED_MUSHROOM = registerBlockItem(ModBlocks.WITHERED_MUSHROOM);
    public static final class_1792 ASHEN_MUSHROOM_BLOCK = registerBlockItem(ModBlocks.ASHEN_MUSHROOM_BLOCK);

    public static final class_1792 SALVAGE_BENCH = registerBlockItem(ModBlocks.SALVAGE_BENCH);
    public static final class_1792 MINER_MONITOR = registerBlockItem(ModBlocks.MINER_MONITOR);

    /**
     * An anonymous subclass of class_1792 whose only change is its tooltip. It is registered by
     * name, not from a block, and built with method_7889(1) rather than the 16 the forge cores
     * use.
     */
    public static final class_1792 BORE_HAULER = register("bore_hauler", new class_1792(new class_1792.class_1793().method_7889(1)) {
        @Override
        public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flag) {
            // Appends one translatable line, found by key in the language files and styled with
            // class_124.field_1080, after whatever lines the caller has already put in the list.
            tooltip.add(class_2561.method_43471("item.melrovex.bore_hauler.desc").method_27692(class_124.field_1080));
        }
    });

    /**
     * Forge structure blocks, registered in the same way as the other block items above.
     */
    public static final class_1792 FORGE_STONE = registerBlockItem(ModBlocks.FORGE_STONE);
    public static final class_1792 FORGE_PILLAR = registerBlockItem(ModBlocks.FORGE_PILLAR);
    public static final class_1792 FORGE_HEART = registerBlockItem(ModBlocks.FORGE_HEART);

    // The forge cores, one per design, stacking to sixteen.
    public static final class_1792 DUSK_CORE = register("dusk_core", new ForgeCoreItem(ForgeDesign.DUSK, new class_1792.class_1793().method_7889(16)));
    /**
     * Built the same way as DUSK_CORE; only the ForgeDesign constant differs, so a new design
     * needs one more line of this shape.
     */
    public static final class_1792 SUN_CORE = register("sun_core", new ForgeCoreItem(ForgeDesign.SUN, new class_1792.class_1793().method_7889(16)));
    public static final class_1792 MOON_CORE = register("moon_core", new ForgeCoreItem(ForgeDesign.MOON, new class_1792.class_1793().method_7889(16)));

    /**
     * Plain class_1792 instances with a default builder and no subclass. They are registered here
     * and nothing else happens to them in this class.
     */
    public static final class_1792 SALVAGED_SCRAP = register("salvaged_scrap", new class_1792(new class_1792.class_1793()));
    public static final class_1792 GILDED_FITTINGS = register("gilded_fittings", new class_1792(new class_1792.class_1793()));
    public static final class_1792 VESPERINE_GLASS_SHARDS = register("vesperine_glass_shards", new class_1792(new class_1792.class_1793()));

    // Grace cells in three tiers, each starting out empty.
    public static final class_1792 RAW_GRACE = register("raw_grace", new class_1792(new class_1792.class_1793()));
    /**
     * The int argument is the cell's tier, 1, 2 and 3 across the three cells, and
     * ModComponents.GRACE is set to 0 as each stack's starting value. method_7889(1) limits each
     * cell to one per stack, where the cores allow 16.
     */
    public static final class_1792 GRACE_CELL = register("grace_cell", new GraceCellItem(1, new class_1792.class_1793().method_7889(1).method_57349(ModComponents.GRACE, 0)));
    public static final class_1792 REINFORCED_GRACE_CELL = register("reinforced_grace_cell",
            new GraceCellItem(2, new class_1792.class_1793().method_7889(1).method_57349(ModComponents.GRACE, 0)));
    public static final class_1792 FORTIFIED_GRACE_CELL = register("fortified_grace_cell",
            new GraceCellItem(3, new class_1792.class_1793().method_7889(1).method_57349(ModComponents.GRACE, 0)));

    public static final class_1792 ORB_CORE = register("orb_core", new class_1792(new class_1792.class_1793()));
    public static final class_1792 CREST_SHARD = register("crest_shard", new class_1792(new class_1792.class_1793()));
    public static final class_1792 LAMP_LENS = register("lamp_lens", new class_1792(new class_1792.class_1793()));

    /**
     * Each spawn egg is given an entity type from ModEntities and two int arguments written in
     * hex, in a fixed order. Reading ModEntities here initialises that class first, so its fields
     * are set by the time they are passed in.
     */
    public static final class_1792 FOLD_SKIRMISHER_SPAWN_EGG = register("fold_skirmisher_spawn_egg",
            new class_1826(ModEntities.FOLD_SKIRMISHER, 0x2A2833, 0xB866C9, new class_1792.class_1793()));

    public static final class_1792 LANTERN_HUNTER_SPAWN_EGG = register("lantern_hunter_spawn_egg",
            new class_1826(ModEntities.LANTERN_HUNTER, 0x2A2833, 0xF29AC0, new class_1792.class_1793()));
    public static final class_1792 LAMPLANCER_SPAWN_EGG = register("lamplancer_spawn_egg",
            new class_1826(ModEntities.LAMPLANCER, 0x2A2833, 0xC9787F, new class_1792.class_1793()));
    public static final class_1792 CENSER_PRIEST_SPAWN_EGG = register("censer_priest_spawn_egg",
            new class_1826(ModEntities.CENSER_PRIEST, 0x8E2347, 0x3E3A4A, new class_1792.class_1793()));
    public static final class_1792 HALO_SENTINEL_SPAWN_EGG = register("halo_sentinel_spawn_egg",
            new class_1826(ModEntities.HALO_SENTINEL, 0x3E3A4A, 0xE87FA8, new class_1792.class_1793()));

    public static final class_1792 BELL_WARDEN_SPAWN_EGG = register("bell_warden_spawn_egg",
            new class_1826(ModEntities.BELL_WARDEN, 0x2C2936, 0xB866C9, new class_1792.class_1793()));
    public static final class_1792 HERALD_SPAWN_EGG = register("herald_spawn_egg",
            new class_1826(ModEntities.HERALD, 0x2C2936, 0xE8A63A, new class_1792.class_1793()));
    public static final class_1792 WAYWARD_PILGRIM_SPAWN_EGG = register("wayward_pilgrim_spawn_egg",
            new class_1826(ModEntities.WAYWARD_PILGRIM, 0x8A3B2E, 0x8A9A7E, new class_1792.class_1793()));

    /**
     * Unlike the eggs around it, LanternPatrolEggItem is given neither an entity type nor the two
     * ints here; anything else it needs comes from inside that class.
     */
    public static final class_1792 LANTERN_PATROL_EGG = register("lantern_patrol_egg",
            new LanternPatrolEggItem(new class_1792.class_1793()));

    public static final class_1792 BORE_SHARD_SPAWN_EGG = register("bore_shard_spawn_egg",
            new class_1826(ModEntities.BORE_SHARD, 0x1E1C26, 0x4FCFC0, new class_1792.class_1793()));

    public static final class_1792 ECHO_WOLF_SPAWN_EGG = register("echo_wolf_spawn_egg",
            new class_1826(ModEntities.ECHO_WOLF, 0x545E6A, 0xA8CCF2, new class_1792.class_1793()));
    public static final class_1792 ECHO_GRAZER_SPAWN_EGG = register("echo_grazer_spawn_egg",
            new class_1826(ModEntities.ECHO_GRAZER, 0x949EAA, 0xA8CCF2, new class_1792.class_1793()));

    public static final class_1792 VOWSWORN_SPAWN_EGG = register("vowsworn_spawn_egg",
            new class_1826(ModEntities.VOWSWORN, 0x1E1C26, 0xDCEEFF, new class_1792.class_1793()));
    public static final class_1792 MOON_MARSHAL_SPAWN_EGG = register("moon_marshal_spawn_egg",
            new class_1826(ModEntities.MOON_MARSHAL, 0x1E1C26, 0x433C90, new class_1792.class_1793()));

    public static final class_1792 TITHE_ENGINE_SPAWN_EGG = register("tithe_engine_spawn_egg",
            new class_1826(ModEntities.TITHE_ENGINE, 0x2A2833, 0xA47034, new class_1792.class_1793()));
    public static final class_1792 PRISM_SENTINEL_SPAWN_EGG = register("prism_sentinel_spawn_egg",
            new class_1826(ModEntities.PRISM_SENTINEL, 0xD07A1E, 0xB4AE98, new class_1792.class_1793()));

    public static final class_1792 MIRROR_MIMIC_SPAWN_EGG = register("mirror_mimic_spawn_egg",
            new class_1826(ModEntities.MIRROR_MIMIC, 0xB0B8C2, 0xB0623A, new class_1792.class_1793()));
    public static final class_1792 LENS_TURRET_SPAWN_EGG = register("lens_turret_spawn_egg",
            new class_1826(ModEntities.LENS_TURRET, 0x2A2833, 0xF2A93A, new class_1792.class_1793()));
    public static final class_1792 KILN_REJECT_SPAWN_EGG = register("kiln_reject_spawn_egg",
            new class_1826(ModEntities.KILN_REJECT, 0xB0623A, 0xF2A93A, new class_1792.class_1793()));
    public static final class_1792 GLASSWRIGHT_SPAWN_EGG = register("glasswright_spawn_egg",
            new class_1826(ModEntities.GLASSWRIGHT, 0xD6D0BA, 0xD69C36, new class_1792.class_1793()));

    /**
     * garb, spirewarden and kilnglass each build one armour piece per class_1738.class_8051 value.
     * Every group of four passes field_41934, field_41935, field_41936 and field_41937 in that
     * same order.
     */
    public static final class_1792 SALVAGERS_HOOD = register("salvagers_hood", garb(class_1738.class_8051.field_41934));
    public static final class_1792 SALVAGERS_HARNESS = register("salvagers_harness", garb(class_1738.class_8051.field_41935));
    public static final class_1792 SALVAGERS_GREAVES = register("salvagers_greaves", garb(class_1738.class_8051.field_41936));
    public static final class_1792 SALVAGERS_BOOTS = register("salvagers_boots", garb(class_1738.class_8051.field_41937));

    /**
     * More plain items with default builders, placed between the salvager and spirewarden armour.
     */
    public static final class_1792 VESPERINE_ALLOY_SHARD = register("vesperine_alloy_shard", new class_1792(new class_1792.class_1793()));
    public static final class_1792 KILNGLASS_SHARD = register("kilnglass_shard", new class_1792(new class_1792.class_1793()));
    public static final class_1792 KILNGLASS = register("kilnglass", new class_1792(new class_1792.class_1793()));
    public static final class_1792 VESPERINE_ALLOY = register("vesperine_alloy", new class_1792(new class_1792.class_1793()));

    public static final class_1792 SPIREWARDEN_HELM = register("spirewarden_helm", spirewarden(class_1738.class_8051.field_41934));
    public static final class_1792 SPIREWARDEN_CUIRASS = register("spirewarden_cuirass", spirewarden(class_1738.class_8051.field_41935));
    public static final class_1792 SPIREWARDEN_GREAVES = register("spirewarden_greaves", spirewarden(class_1738.class_8051.field_41936));
    public static final class_1792 SPIREWARDEN_SABATONS = register("spirewarden_sabatons", spirewarden(class_1738.class_8051.field_41937));

    public static final class_1792 KILNGLASS_HELM = register("kilnglass_helm", kilnglass(class_1738.class_8051.field_41934));
    public static final class_1792 KILNGLASS_CUIRASS = register("kilnglass_cuirass", kilnglass(class_1738.class_8051.field_41935));
    public static final class_1792 KILNGLASS_GREAVES = register("kilnglass_greaves", kilnglass(class_1738.class_8051.field_41936));
    public static final class_1792 KILNGLASS_SABATONS = register("kilnglass_sabatons", kilnglass(class_1738.class_8051.field_41937));

    /**
     * SALVAGERS_PRY keeps a default builder, while the survey glass and fold gauntlet below are
     * limited to one per stack.
     */
    public static final class_1792 SALVAGERS_PRY = register("salvagers_pry", new SalvagersPryItem(new class_1792.class_1793()));

    public static final class_1792 SURVEY_GLASS = register("survey_glass", new SurveyGlassItem(new class_1792.class_1793().method_7889(1)));

    public static final class_1792 FOLD_GAUNTLET = register("fold_gauntlet", new FoldGauntletItem(new class_1792.class_1793().method_7889(1)));

    /**
     * The pylon stone family: stone, engraved stone, slab, stairs and wall, followed by two more
     * pylon blocks and LIGHT_BRIDGE.
     */
    public static final class_1792 PYLON_STONE = registerBlockItem(ModBlocks.PYLON_STONE);
    public static final class_1792 ENGRAVED_PYLON_STONE = registerBlockItem(ModBlocks.ENGRAVED_PYLON_STONE);
    public static final class_1792 PYLON_STONE_SLAB = registerBlockItem(ModBlocks.PYLON_STONE_SLAB);
    public static final class_1792 PYLON_STONE_STAIRS = registerBlockItem(ModBlocks.PYLON_STONE_STAIRS);
    public static final class_1792 PYLON_STONE_WALL = registerBlockItem(ModBlocks.PYLON_STONE_WALL);
    public static final class_1792 SEAM_STRUT = registerBlockItem(ModBlocks.SEAM_STRUT);
    public static final class_1792 RELAY_LENS = registerBlockItem(ModBlocks.RELAY_LENS);
    public static final class_1792 LIGHT_BRIDGE = registerBlockItem(ModBlocks.LIGHT_BRIDGE);

    public static final class_1792 HALO_FRAGMENT = registerBlockItem(ModBlocks.HALO_FRAGMENT);
    public static final class_1792 FLOATING_STEP = registerBlockItem(ModBlocks.FLOATING_STEP);

    /**
     * Sized from ModBlocks.LIGHT_BLOCKS so the two arrays stay index-aligned: LIGHT_ITEMS[i] is
     * the item for LIGHT_BLOCKS[i].
     */
    public static final class_1792[] LIGHT_ITEMS = new class_1792[ModBlocks.LIGHT_BLOCKS.length];

    static {
        // Static initialisers run in textual order, so the array above already exists when this
        // loop fills it. A LIGHT_BLOCKS array of length 0 leaves LIGHT_ITEMS empty without error.
        for (int i = 0; i < ModBlocks.LIGHT_BLOCKS.length; i++) {
            LIGHT_ITEMS[i] = registerBlockItem(ModBlocks.LIGHT_BLOCKS[i]);
        }
    }

    /**
     * These six arrays are only sized here and are filled in the large static block below. Until
     * that block has run, every slot in them is null.
     */
    public static final class_1792[] LITANY_WELLS = new class_1792[ModBlocks.LITANY_WELLS.length];
    public static final class_1792[] FOLD_STONES = new class_1792[ModBlocks.FOLD_STONES.length];
    public static final class_1792[] LIFT_RAILS = new class_1792[ModBlocks.LIFT_RAILS.length];
    public static final class_1792[] LIFT_STOPS = new class_1792[ModBlocks.LIFT_STOPS.length];
    /**
     * Sized from ModBlocks.LIFT_LOOKS rather than from a block array. Its entries are HaloLiftItem
     * instances built by index, not block items.
     */
    public static final class_1792[] HALO_LIFTS = new class_1792[ModBlocks.LIFT_LOOKS.length];
    public static final class_1792[] FURNISHINGS = new class_1792[ModBlocks.FURNISHINGS.length];
    // The Chasm: the Tether and the three moon keys.
    public static final class_1792 RIFT_TETHER = register("rift_tether", new RiftTetherItem(new class_1792.class_1793().method_7889(1)));

    /**
     * The int given to each MoonKeyItem equals the key's position in the array, so MOON_KEYS[n]
     * holds the key built with n. Java allows the trailing comma in an array initialiser.
     */
    public static final class_1792[] MOON_KEYS = new class_1792[] {
            register("key_last_quarter", new MoonKeyItem(0, new class_1792.class_1793().method_7889(1))),
            register("key_new_moon", new MoonKeyItem(1, new class_1792.class_1793().method_7889(1))),
            register("key_first_quarter", new MoonKeyItem(2, new class_1792.class_1793().method_7889(1))),
    };
    /**
     * The trophies are declared before the static block below because that block adds them to the
     * lists. If they were declared after it, they would still be null at the moment they were
     * added.
     */
    public static final class_1792 SPIRE_BELL_TROPHY = registerBlockItem(ModBlocks.SPIRE_BELL_TROPHY);
    public static final class_1792 CHASM_MOON_TROPHY = registerBlockItem(ModBlocks.CHASM_MOON_TROPHY);
    public static final class_1792 CAUGHT_SUN_TROPHY = registerBlockItem(ModBlocks.CAUGHT_SUN_TROPHY);
    /**
     * Public mutable ArrayList instances. In this class they are appended to only in the static
     * block below, so their order is exactly the order of the add calls there.
     */
    public static final List<class_1792> CHASM_BLOCKS = new ArrayList<>();
    public static final List<class_1792> FOUNDRY_BLOCKS = new ArrayList<>();

    static {
        // Foundry items are appended as the ten listed blocks, then CAUGHT_SUN_TROPHY, then
        // GLASS_FLOWER. That puts the trophy at index 10 and the flower at index 11.
        for (class_2248 block : new class_2248[] {ModBlocks.FOUNDRY_STONE, ModBlocks.FOUNDRY_STONE_BANDED,
                ModBlocks.FOUNDRY_SEAM, ModBlocks.ENGRAVED_SUN, ModBlocks.FOUNDRY_PILLAR, ModBlocks.SUN_TRIM,
                ModBlocks.COPPER_PLATE, ModBlocks.AMBER_CRYSTAL, ModBlocks.AMBER_GLASS, ModBlocks.MOLTEN_GLASS}) {
            // Each block is registered and its item stored in one step, so these block items have
            // no field of their own and are reached through FOUNDRY_BLOCKS.
            FOUNDRY_BLOCKS.add(registerBlockItem(block));
        }
        // Already registered above, so it is only added to the list here and is not registered a
        // second time.
        FOUNDRY_BLOCKS.add(CAUGHT_SUN_TROPHY);
        FOUNDRY_BLOCKS.add(registerBlockItem(ModBlocks.GLASS_FLOWER));
        // Goes through the five chasm arrays one kind at a time. All plates come first, then
        // seams, engraved blocks, pillars and trims, each in its own array order.
        for (class_2248[] kind : new class_2248[][] {ModBlocks.CHASM_PLATES, ModBlocks.CHASM_SEAMS,
                ModBlocks.CHASM_ENGRAVED, ModBlocks.CHASM_PILLARS, ModBlocks.CHASM_TRIMS}) {
            for (class_2248 block : kind) {
                CHASM_BLOCKS.add(registerBlockItem(block));
            }
        }
        CHASM_BLOCKS.add(registerBlockItem(ModBlocks.MOON_CRYSTAL));
        CHASM_BLOCKS.add(registerBlockItem(ModBlocks.MOON_GLASS));
        CHASM_BLOCKS.add(registerBlockItem(ModBlocks.MOON_PHASE));
        // RIFT_TETHER and MOON_KEYS are declared above this block, so both are already set here.
        // They are only listed here, not registered again.
        CHASM_BLOCKS.add(RIFT_TETHER);
        // Adds the keys in array order, so their built-with values 0, 1 and 2 follow one another
        // in CHASM_BLOCKS.
        for (class_1792 key : MOON_KEYS) {
            CHASM_BLOCKS.add(key);
        }
        // After the keys come the lock, seal, reliquary and lantern, then the machine blocks and
        // moon furnishings, and last the two trophies.
        CHASM_BLOCKS.add(registerBlockItem(ModBlocks.MOON_LOCK));
        CHASM_BLOCKS.add(registerBlockItem(ModBlocks.MOON_SEAL));
        CHASM_BLOCKS.add(registerBlockItem(ModBlocks.RELIQUARY));
        CHASM_BLOCKS.add(registerBlockItem(ModBlocks.MOON_LANTERN));
        for (class_2248 block : ModBlocks.MACHINE_BLOCKS) {
            CHASM_BLOCKS.add(registerBlockItem(block));
        }
        for (class_2248 block : ModBlocks.MOON_FURNISHINGS) {
            CHASM_BLOCKS.add(registerBlockItem(block));
        }
        CHASM_BLOCKS.add(SPIRE_BELL_TROPHY);
        CHASM_BLOCKS.add(CHASM_MOON_TROPHY);
        // These loops fill each array slot from the ModBlocks slot with the same index, keeping
        // items and blocks aligned in the same way as LIGHT_ITEMS.
        for (int i = 0; i < ModBlocks.LITANY_WELLS.length; i++) {
            LITANY_WELLS[i] = registerBlockItem(ModBlocks.LITANY_WELLS[i]);
        }
        for (int i = 0; i < ModBlocks.FOLD_STONES.length; i++) {
            FOLD_STONES[i] = registerBlockItem(ModBlocks.FOLD_STONES[i]);
        }
        for (int i = 0; i < ModBlocks.LIFT_RAILS.length; i++) {
            LIFT_RAILS[i] = registerBlockItem(ModBlocks.LIFT_RAILS[i]);
        }
        for (int i = 0; i < ModBlocks.LIFT_STOPS.length; i++) {
            LIFT_STOPS[i] = registerBlockItem(ModBlocks.LIFT_STOPS[i]);
        }
        for (int i = 0; i < ModBlocks.FURNISHINGS.length; i++) {
            FURNISHINGS[i] = registerBlockItem(ModBlocks.FURNISHINGS[i]);
        }
        registerBlockItem(ModBlocks.SPIRE_SEAL);
        // Runs HALO_LIFTS.length times, which equals ModBlocks.LIFT_LOOKS.length, so each look
        // gets one lift item. The id is the look string followed directly by "halo_lift" with
        // nothing added between them, so any separator has to be part of the LIFT_LOOKS entry. The
        // same i is then passed to HaloLiftItem.
        for (int i = 0; i < HALO_LIFTS.length; i++) {
            HALO_LIFTS[i] = register(ModBlocks.LIFT_LOOKS[i] + "halo_lift",
                    new HaloLiftItem(new class_1792.class_1793().method_7889(1), i));
        }
    }

    // Three entries per pylon colour: cluster, large bud, small bud.
    public static final class_1792[] STOLEN_CRYSTALS = new class_1792[PylonColours.IDS.length * 3];

    static {
        // For colour i the three items go to slots 3i, 3i+1 and 3i+2; for i = 2 that is slots 6, 7
        // and 8. Each of the three ModBlocks arrays needs at least PylonColours.IDS.length
        // entries, or this loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < PylonColours.IDS.length; i++) {
            STOLEN_CRYSTALS[i * 3] = registerBlockItem(ModBlocks.STOLEN_CLUSTERS[i]);
            STOLEN_CRYSTALS[i * 3 + 1] = registerBlockItem(ModBlocks.STOLEN_LARGE_BUDS[i]);
            STOLEN_CRYSTALS[i * 3 + 2] = registerBlockItem(ModBlocks.STOLEN_SMALL_BUDS[i]);
        }
    }

    /**
     * method_7894 is given different class_1814 constants across this class: field_8903 here, on
     * GREAT_SEAL, MIRRORWARD and DAWNLENS; field_8907 on the floor sigils, REBUILDERS_CANTICLE and
     * SALVAGED_SENTINEL; and field_8904 on the remaining single items below.
     */
    public static final class_1792 PYLON_SHARD = register("pylon_shard", new PylonShardItem(new class_1792.class_1793().method_7894(class_1814.field_8903)));
    public static final class_1792 GLASS_SLIVER = register("glass_sliver", new class_1792(new class_1792.class_1793()));
    public static final class_1792 BONE_STONE = registerBlockItem(ModBlocks.BONE_STONE);
    public static final class_1792 BONE_FLAGSTONES = registerBlockItem(ModBlocks.BONE_FLAGSTONES);
    public static final class_1792 ENGRAVED_BONE_STONE = registerBlockItem(ModBlocks.ENGRAVED_BONE_STONE);
    public static final class_1792 AMBER_SEAM = registerBlockItem(ModBlocks.AMBER_SEAM);
    public static final class_1792 PILGRIM_MURAL = registerBlockItem(ModBlocks.PILGRIM_MURAL);
    public static final class_1792 SEA_GLASS_CLUSTER = registerBlockItem(ModBlocks.SEA_GLASS_CLUSTER);
    public static final class_1792 OFFERING_NICHE = registerBlockItem(ModBlocks.OFFERING_NICHE);
    /**
     * One per stack, and without the method_7894 call that the pylon shard above has.
     */
    public static final class_1792 ANCHOR_SPIKES = register("anchor_spikes", new AnchorSpikesItem(new class_1792.class_1793().method_7889(1)));

    /**
     * The spire stone family, registered one block per field in the order the spire blocks are
     * listed.
     */
    public static final class_1792 SPIRE_STONE = registerBlockItem(ModBlocks.SPIRE_STONE);
    public static final class_1792 SPIRE_STONE_THIN = registerBlockItem(ModBlocks.SPIRE_STONE_THIN);
    public static final class_1792 SPIRE_STONE_ASHLAR = registerBlockItem(ModBlocks.SPIRE_STONE_ASHLAR);
    public static final class_1792 SPIRE_STONE_DARK = registerBlockItem(ModBlocks.SPIRE_STONE_DARK);
    public static final class_1792 SPIRE_STONE_WORN = registerBlockItem(ModBlocks.SPIRE_STONE_WORN);
    public static final class_1792 SPIRE_STONE_JOINT = registerBlockItem(ModBlocks.SPIRE_STONE_JOINT);
    public static final class_1792 SPIRE_STONE_SLAB = registerBlockItem(ModBlocks.SPIRE_STONE_SLAB);
    public static final class_1792 SPIRE_STONE_STAIRS = registerBlockItem(ModBlocks.SPIRE_STONE_STAIRS);
    public static final class_1792 SPIRE_STONE_WALL = registerBlockItem(ModBlocks.SPIRE_STONE_WALL);
    public static final class_1792 ENGRAVED_SPIRE_STONE = registerBlockItem(ModBlocks.ENGRAVED_SPIRE_STONE);
    public static final class_1792 SPIRE_TILES = registerBlockItem(ModBlocks.SPIRE_TILES);
    public static final class_1792 SPIRE_INLAY = registerBlockItem(ModBlocks.SPIRE_INLAY);
    public static final class_1792 SPIRE_LIGHT_GAP = registerBlockItem(ModBlocks.SPIRE_LIGHT_GAP);
    /**
     * The array size 5 and the loop bound 5 below have to change together. SpireSigilItem.FLOORS
     * must also have at least five entries, because the loop indexes it by floor.
     */
    public static final class_1792[] SIGILS = new class_1792[5];

    // One sigil per spire floor.
    static {
        // Each id is FLOORS[floor] followed by "_sigil", and the same floor value is passed to the
        // item, so SIGILS[n] holds the sigil built with n.
        for (int floor = 0; floor < 5; floor++) {
            SIGILS[floor] = register(SpireSigilItem.FLOORS[floor] + "_sigil", new SpireSigilItem(floor,
                    new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8907)));
        }
    }

    /**
     * Same item class as the floor sigils, but built with -1, which is outside the 0 to 4 range
     * the loop uses. Its id comes from a fixed name rather than from a FLOORS entry.
     */
    public static final class_1792 GREAT_SEAL = register("great_seal", new SpireSigilItem(-1,
            new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8903)));

    /**
     * After method_7889(1), method_24359() and method_7894, method_57348 is given a class_9285
     * holding one entry. That entry combines class_5134.field_23724, a class_1322 with id
     * Melrovex.id("sentinel_ring_armour"), amount 2.0 and operation field_6328, and the slot group
     * class_9274.field_49217. The modifier's id goes through Melrovex.id in the same way the item
     * ids do.
     */
    public static final class_1792 SENTINEL_RING = register("sentinel_ring", new SentinelRingItem(
            new class_1792.class_1793().method_7889(1).method_24359()
                .method_7894(class_1814.field_8904).method_57348(class_9285.method_57480()
                    .method_57487(class_5134.field_23724, new class_1322(Melrovex.id("sentinel_ring_armour"),
                            2.0, class_1322.class_1323.field_6328), class_9274.field_49217)
                    .method_57486())));
    /**
     * CLARION, TITHE, PRISM_EDGE, MIRRORWARD, MIMICS_MIRROR and DAWNLENS share one builder chain
     * and differ only in their item class and class_1814 constant.
     */
    public static final class_1792 CLARION = register("clarion", new ClarionItem(
            new class_1792.class_1793().method_7889(1).method_24359().method_7894(class_1814.field_8904)));
    public static final class_1792 TITHE = register("tithe", new TitheItem(
            new class_1792.class_1793().method_7889(1).method_24359().method_7894(class_1814.field_8904)));
    public static final class_1792 PRISM_EDGE = register("prism_edge", new PrismEdgeItem(
            new class_1792.class_1793().method_7889(1).method_24359().method_7894(class_1814.field_8904)));
    public static final class_1792 MIRRORWARD = register("mirrorward", new MirrorwardItem(
            new class_1792.class_1793().method_7889(1).method_24359().method_7894(class_1814.field_8903)));
    public static final class_1792 MIMICS_MIRROR = register("mimics_mirror", new MimicsMirrorItem(
            new class_1792.class_1793().method_7889(1).method_24359().method_7894(class_1814.field_8904)));
    /**
     * Adds a method_57349 call that sets class_9334.field_49630 to new class_9300(false), in the
     * same way the grace cells set ModComponents.GRACE to 0.
     */
    public static final class_1792 KILN_CLEAVER = register("kiln_cleaver", new KilnCleaverItem(
            new class_1792.class_1793().method_7889(1).method_24359().method_7894(class_1814.field_8904)
                .method_57349(class_9334.field_49630, new class_9300(false))));
    public static final class_1792 DAWNLENS = register("dawnlens", new DawnlensItem(
            new class_1792.class_1793().method_7889(1).method_24359().method_7894(class_1814.field_8903)));
    /**
     * ENGINE_CORE, PRISM_HEART and HERALD_CORE are anonymous subclasses that are identical apart
     * from their tooltip key. Each key follows the item.melrovex.<name>.desc pattern used by
     * BORE_HAULER.
     */
    public static final class_1792 ENGINE_CORE = register("engine_core", new class_1792(
            new class_1792.class_1793().method_7889(1).method_24359().method_7894(class_1814.field_8904)) {
        @Override
        public void method_7851(class_1799 stack, class_1792.class_9635 ctx, List<class_2561> tooltip, class_1836 flag) {
            tooltip.add(class_2561.method_43471("item.melrovex.engine_core.desc").method_27692(class_124.field_1080));
        }
    });
    public static final class_1792 PRISM_HEART = register("prism_heart", new class_1792(
            new class_1792.class_1793().method_7889(1).method_24359().method_7894(class_1814.field_8904)) {
        @Override
        public void method_7851(class_1799 stack, class_1792.class_9635 ctx, List<class_2561> tooltip, class_1836 flag) {
            tooltip.add(class_2561.method_43471("item.melrovex.prism_heart.desc").method_27692(class_124.field_1080));
        }
    });
    public static final class_1792 HERALD_CORE = register("herald_core", new class_1792(
            new class_1792.class_1793().method_7889(1).method_24359().method_7894(class_1814.field_8904)) {
        @Override
        public void method_7851(class_1799 stack, class_1792.class_9635 ctx, List<class_2561> tooltip, class_1836 flag) {
            tooltip.add(class_2561.method_43471("item.melrovex.herald_core.desc").method_27692(class_124.field_1080));
        }
    });
    /**
     * Unlike the items above, this builder has no method_24359() call.
     */
    public static final class_1792 REBUILDERS_CANTICLE = register("rebuilders_canticle",
            new RebuildersCanticleItem(
                    new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8907)));
    /**
     * Allows 16 per stack, matching the forge cores, and has no subclass.
     */
    public static final class_1792 SENTINEL_EYE = register("sentinel_eye", new class_1792(
            new class_1792.class_1793().method_7889(16)));
    /**
     * More spire blocks, registered as block items after the sigils and the relic items.
     */
    public static final class_1792 SIGIL_LOCK = registerBlockItem(ModBlocks.SIGIL_LOCK);
    public static final class_1792 HALO_SOCKET = registerBlockItem(ModBlocks.HALO_SOCKET);
    public static final class_1792 SPIRE_PILLAR = registerBlockItem(ModBlocks.SPIRE_PILLAR);
    public static final class_1792 SPIRE_SEAM = registerBlockItem(ModBlocks.SPIRE_SEAM);
    public static final class_1792 ROSE_SPIRE_GLASS = registerBlockItem(ModBlocks.ROSE_SPIRE_GLASS);
    public static final class_1792 ROSE_SPIRE_GLASS_PANE = registerBlockItem(ModBlocks.ROSE_SPIRE_GLASS_PANE);

    /**
     * LETTER_HOME allows 16 per stack, while CODEX below is limited to one.
     */
    public static final class_1792 LETTER_HOME = register("letter_home", new LetterHomeItem(
            new class_1792.class_1793().method_7889(16)));
    public static final class_1792 CODEX = register("codex", new CodexItem(
            new class_1792.class_1793().method_7889(1)));

    // Nutrition and saturation come from the config.
    public static final class_1792 VESPER_PLUM = register("vesper_plum", new VesperPlumItem(
            new class_1792.class_1793().method_19265(new class_4174.class_4175()
                    .method_19238(MelrovexConfig.get().vesperPlumNutrition)
                    .method_19237(MelrovexConfig.get().vesperPlumSaturation)
                    .method_19240()
                    .method_19241()
                    .method_19242())));

    /**
     * A plain item with a default builder, unlike the sprite, sentinel and choir bell items after
     * it, which each have their own class and a limit of one per stack.
     */
    public static final class_1792 WAYFINDER_BELL = register("wayfinder_bell", new class_1792(new class_1792.class_1793()));
    public static final class_1792 WAYFINDER_SPRITE = register("wayfinder_sprite",
            new WayfinderSpriteItem(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 SALVAGED_SENTINEL = register("salvaged_sentinel",
            new SalvagedSentinelItem(
                    new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8907)));
    public static final class_1792 CHOIR_BELL = register("choir_bell",
            new ChoirBellItem(new class_1792.class_1793().method_7889(1)));
    /**
     * The two broken variants are anonymous subclasses that add one tooltip line. Both read the
     * same key, item.melrovex.wayfinder_sprite_broken.tooltip, so editing that translation changes
     * the text shown on both items.
     */
    public static final class_1792 SALVAGED_SENTINEL_BROKEN = register("salvaged_sentinel_broken",
            new class_1792(new class_1792.class_1793().method_7889(1)) {
        @Override
        public void method_7851(class_1799 stack, class_1792.class_9635 ctx, List<class_2561> tooltip, class_1836 flag) {
            tooltip.add(class_2561.method_43471("item.melrovex.wayfinder_sprite_broken.tooltip").method_27692(class_124.field_1080));
        }
    });
    public static final class_1792 WAYFINDER_SPRITE_BROKEN = register("wayfinder_sprite_broken",
            new class_1792(new class_1792.class_1793().method_7889(1)) {
        @Override
        public void method_7851(class_1799 stack, class_1792.class_9635 ctx, List<class_2561> tooltip, class_1836 flag) {
            tooltip.add(class_2561.method_43471("item.melrovex.wayfinder_sprite_broken.tooltip").method_27692(class_124.field_1080));
        }
    });

    /**
     * All three armour helpers pass a ModArmorMaterials value, the slot type, an ArmourSet and a
     * builder whose method_7895 receives type.method_56690(n), with n = 30 here, 37 for
     * spirewarden and 40 for kilnglass. spirewarden and kilnglass also call method_24359(); garb
     * does not. Each call creates a new item, so every slot field holds its own instance.
     */
    private static class_1792 garb(class_1738.class_8051 type) {
        return new MelrovexArmorItem(ModArmorMaterials.SALVAGED, type, ArmourSet.SALVAGERS_GARB,
                new class_1792.class_1793().method_7895(type.method_56690(30)));
    }

    private static class_1792 spirewarden(class_1738.class_8051 type) {
        return new MelrovexArmorItem(ModArmorMaterials.VESPERINE_ALLOY, type, ArmourSet.SPIREWARDEN_MAIL,
                new class_1792.class_1793().method_7895(type.method_56690(37)).method_24359());
    }

    private static class_1792 kilnglass(class_1738.class_8051 type) {
        return new MelrovexArmorItem(ModArmorMaterials.KILNGLASS, type, ArmourSet.KILNGLASS_PLATE,
                new class_1792.class_1793().method_7895(type.method_56690(40)).method_24359());
    }

    /**
     * The id always comes from Melrovex.id(name), and the field is set to whatever method_10230
     * returns. Callers pass fresh instances, so nothing registered here is shared between fields.
     */
    private static class_1792 register(String name, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, Melrovex.id(name), item);
    }

    /**
     * The block must already be registered, because its id is read from class_7923.field_41175.
     * The class_1747 always gets a default builder, so any item that needs settings is built
     * inline instead, as TALL_PALE_STALKS is.
     */
    private static class_1792 registerBlockItem(class_2248 block) {
        return class_2378.method_10230(class_7923.field_41178, class_7923.field_41175.method_10221(block),
                new class_1747(block, new class_1792.class_1793()));
    }

    /**
     * Calling a static method makes the JVM initialise the class if it has not been initialised
     * yet, which runs every field initialiser and static block above, in order. A class is
     * initialised only once, so later calls do nothing more.
     */
    public static void init() {
        // Items are registered statically above; this method exists to ensure
        // the class is loaded during mod initialisation.
    }

    /**
     * Every member is static, so the private constructor stops any instance from being created.
     */
    private ModItems() {
    }
}
