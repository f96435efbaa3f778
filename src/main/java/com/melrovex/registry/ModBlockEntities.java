/*
 * Registers the mod's block entity types into class_7923.field_41181 through
 * class_2378.method_10230 and keeps each resulting class_2591 as a constant. Each entry pairs a
 * constructor reference with the block or blocks it is tied to, through
 * class_2591.class_2592.method_20528, and ends with method_11034(null); its id comes from
 * Melrovex.id. The ModBlocks fields are read eagerly during this class's static initialization, so
 * the JVM initializes ModBlocks first if it has not already done so. Registration runs in
 * declaration order when init() is called or any field is first read.
 */
package com.melrovex.registry;

import com.melrovex.Melrovex;
import com.melrovex.ally.MinerMonitorBlockEntity;
import com.melrovex.chasm.ChasmMoonBlockEntity;
import com.melrovex.chasm.DriveBlock;
import com.melrovex.chasm.DriveBrakeBlock;
import com.melrovex.chasm.MachineryBlock;
import com.melrovex.chasm.MoonGyreBlockEntity;
import com.melrovex.chasm.MoonWheelBlock;
import com.melrovex.chasm.OrreryBlock;
import com.melrovex.chasm.OrreryLeverBlock;
import com.melrovex.chasm.ReliquaryBlock;
import com.melrovex.crashsite.VesperineCacheBlockEntity;
import com.melrovex.forge.ForgeHeartBlockEntity;
import com.melrovex.foundry.AssemblyDriveBlock;
import com.melrovex.foundry.CaughtSunBlockEntity;
import com.melrovex.foundry.FoundryMechanismBlock;
import com.melrovex.foundry.FurnaceHeartBlock;
import com.melrovex.foundry.PourBridgeBlock;
import com.melrovex.foundry.RelicStandBlock;
import com.melrovex.foundry.SundialBlock;
import com.melrovex.furnish.CofferBlockEntity;
import com.melrovex.light.LightSourceBlockEntity;
import com.melrovex.light.SanctumDoorBlockEntity;
import com.melrovex.pylon.FloatingStepBlockEntity;
import com.melrovex.pylon.RelayLensBlockEntity;
import com.melrovex.pylon.ShardNicheBlockEntity;
import com.melrovex.siphon.SiphonCoreBlockEntity;
import com.melrovex.spire.HaloRingBlockEntity;
import com.melrovex.spire.HaloSocketBlockEntity;
import com.melrovex.spire.SpireBellBlockEntity;
import com.melrovex.spire.SpireStepBlockEntity;
import com.melrovex.wayshrine.OfferingNicheBlockEntity;

import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_7923;

/**
 * Each builder call lists the blocks its type is tied to; a new block meant to share a type has to
 * be added to that call, as FOUNDRY_MECHANISM and COFFER do with several blocks.
 */
public final class ModBlockEntities {

    /**
     * First registration. If any builder below throws, class initialization fails, later constants
     * are never registered, and any further access to this class raises NoClassDefFoundError.
     */
    public static final class_2591<SiphonCoreBlockEntity> SIPHON_CORE = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("siphon_core"),
            class_2591.class_2592.method_20528(SiphonCoreBlockEntity::new, ModBlocks.SIPHON_CORE).method_11034(null));

    /**
     * As with most entries, the id path is the lower-case field name; COFFER is the exception and
     * is registered as vesperine_coffer.
     */
    public static final class_2591<VesperineCacheBlockEntity> VESPERINE_CACHE = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("vesperine_cache"),
            class_2591.class_2592.method_20528(VesperineCacheBlockEntity::new, ModBlocks.VESPERINE_CACHE).method_11034(null));

    /**
     * The type parameter has to match what the constructor reference builds;
     * MinerMonitorBlockEntity::new fixes it here, and a mismatch fails to compile.
     */
    public static final class_2591<MinerMonitorBlockEntity> MINER_MONITOR = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("miner_monitor"),
            class_2591.class_2592.method_20528(MinerMonitorBlockEntity::new, ModBlocks.MINER_MONITOR).method_11034(null));

    /**
     * If ModBlocks.FORGE_HEART were null here, ModBlocks would have been reading this class during
     * its own initialization; keep that dependency one-way.
     */
    public static final class_2591<ForgeHeartBlockEntity> FORGE_HEART = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("forge_heart"),
            class_2591.class_2592.method_20528(ForgeHeartBlockEntity::new, ModBlocks.FORGE_HEART).method_11034(null));

    /**
     * RELAY_LENS, SHARD_NICHE and FLOATING_STEP all come from the pylon package, and each is tied
     * to a single block.
     */
    public static final class_2591<RelayLensBlockEntity> RELAY_LENS = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("relay_lens"),
            class_2591.class_2592.method_20528(RelayLensBlockEntity::new, ModBlocks.RELAY_LENS).method_11034(null));

    public static final class_2591<ShardNicheBlockEntity> SHARD_NICHE = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("shard_niche"),
            class_2591.class_2592.method_20528(ShardNicheBlockEntity::new, ModBlocks.SHARD_NICHE).method_11034(null));

    public static final class_2591<FloatingStepBlockEntity> FLOATING_STEP = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("floating_step"),
            class_2591.class_2592.method_20528(FloatingStepBlockEntity::new, ModBlocks.FLOATING_STEP).method_11034(null));

    /**
     * HALO_RING sits apart from HALO_SOCKET further down, although both come from the spire
     * package; moving either one changes only the registration order.
     */
    public static final class_2591<HaloRingBlockEntity> HALO_RING = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("halo_ring"),
            class_2591.class_2592.method_20528(HaloRingBlockEntity::new, ModBlocks.HALO_RING).method_11034(null));

    /**
     * CHASM_MOON is the first chasm-package type; the rest of them start at MOON_WHEEL.
     */
    public static final class_2591<ChasmMoonBlockEntity> CHASM_MOON = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("chasm_moon"),
            class_2591.class_2592.method_20528(ChasmMoonBlockEntity::new, ModBlocks.CHASM_MOON).method_11034(null));

    /**
     * From here on, most foundry and chasm types use an Entity class nested in their block class,
     * referenced as PourBridgeBlock.Entity::new.
     */
    public static final class_2591<PourBridgeBlock.Entity> POUR_BRIDGE = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("pour_bridge"),
            class_2591.class_2592.method_20528(PourBridgeBlock.Entity::new, ModBlocks.POUR_BRIDGE).method_11034(null));

    public static final class_2591<AssemblyDriveBlock.Entity> ASSEMBLY_DRIVE = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("assembly_drive"),
            class_2591.class_2592.method_20528(AssemblyDriveBlock.Entity::new, ModBlocks.ASSEMBLY_DRIVE).method_11034(null));

    public static final class_2591<FurnaceHeartBlock.Entity> FURNACE_HEART = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("furnace_heart"),
            class_2591.class_2592.method_20528(FurnaceHeartBlock.Entity::new, ModBlocks.FURNACE_HEART).method_11034(null));

    /**
     * CAUGHT_SUN breaks the nested pattern with a top-level CaughtSunBlockEntity from the foundry
     * package.
     */
    public static final class_2591<CaughtSunBlockEntity> CAUGHT_SUN = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("caught_sun"),
            class_2591.class_2592.method_20528(CaughtSunBlockEntity::new, ModBlocks.CAUGHT_SUN).method_11034(null));

    /** One type shared by the great lens, cooling sheets and grinding wheel. */
    public static final class_2591<FoundryMechanismBlock.Entity> FOUNDRY_MECHANISM = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("foundry_mechanism"),
            class_2591.class_2592.method_20528(FoundryMechanismBlock.Entity::new,
                    ModBlocks.GREAT_LENS, ModBlocks.COOLING_SHEETS, ModBlocks.GRINDING_WHEEL).method_11034(null));

    /**
     * SUNDIAL and RELIC_STAND come after the shared FOUNDRY_MECHANISM entry, but each keeps its
     * own type tied to one block.
     */
    public static final class_2591<SundialBlock.Entity> SUNDIAL = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("sundial"),
            class_2591.class_2592.method_20528(SundialBlock.Entity::new, ModBlocks.SUNDIAL).method_11034(null));

    public static final class_2591<RelicStandBlock.Entity> RELIC_STAND = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("relic_stand"),
            class_2591.class_2592.method_20528(RelicStandBlock.Entity::new, ModBlocks.RELIC_STAND).method_11034(null));

    /**
     * MOON_WHEEL through MACHINERY are the chasm package's nested Entity types, each tied to one
     * block.
     */
    public static final class_2591<MoonWheelBlock.Entity> MOON_WHEEL = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("moon_wheel"),
            class_2591.class_2592.method_20528(MoonWheelBlock.Entity::new, ModBlocks.MOON_WHEEL).method_11034(null));

    public static final class_2591<OrreryLeverBlock.Entity> ORRERY_LEVER = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("orrery_lever"),
            class_2591.class_2592.method_20528(OrreryLeverBlock.Entity::new, ModBlocks.ORRERY_LEVER).method_11034(null));

    public static final class_2591<OrreryBlock.Entity> ORRERY = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("orrery"),
            class_2591.class_2592.method_20528(OrreryBlock.Entity::new, ModBlocks.ORRERY).method_11034(null));

    public static final class_2591<ReliquaryBlock.Entity> RELIQUARY = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("reliquary"),
            class_2591.class_2592.method_20528(ReliquaryBlock.Entity::new, ModBlocks.RELIQUARY).method_11034(null));

    public static final class_2591<DriveBlock.Entity> DRIVE = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("drive"),
            class_2591.class_2592.method_20528(DriveBlock.Entity::new, ModBlocks.DRIVE).method_11034(null));

    public static final class_2591<DriveBrakeBlock.Entity> DRIVE_BRAKE = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("drive_brake"),
            class_2591.class_2592.method_20528(DriveBrakeBlock.Entity::new, ModBlocks.DRIVE_BRAKE).method_11034(null));

    public static final class_2591<MachineryBlock.Entity> MACHINERY = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("machinery"),
            class_2591.class_2592.method_20528(MachineryBlock.Entity::new, ModBlocks.MACHINERY).method_11034(null));

    /**
     * MOON_GYRE uses a top-level MoonGyreBlockEntity from the chasm package, unlike the nested
     * types just above it.
     */
    public static final class_2591<MoonGyreBlockEntity> MOON_GYRE = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("moon_gyre"),
            class_2591.class_2592.method_20528(MoonGyreBlockEntity::new, ModBlocks.MOON_GYRE).method_11034(null));

    /**
     * HALO_SOCKET, SPIRE_BELL and SPIRE_STEP complete the spire package types that HALO_RING
     * began.
     */
    public static final class_2591<HaloSocketBlockEntity> HALO_SOCKET = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("halo_socket"),
            class_2591.class_2592.method_20528(HaloSocketBlockEntity::new, ModBlocks.HALO_SOCKET).method_11034(null));

    public static final class_2591<SpireBellBlockEntity> SPIRE_BELL = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("spire_bell"),
            class_2591.class_2592.method_20528(SpireBellBlockEntity::new, ModBlocks.SPIRE_BELL).method_11034(null));

    public static final class_2591<SpireStepBlockEntity> SPIRE_STEP = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("spire_step"),
            class_2591.class_2592.method_20528(SpireStepBlockEntity::new, ModBlocks.SPIRE_STEP).method_11034(null));

    /** One type shared by all light source blocks. */
    public static final class_2591<LightSourceBlockEntity> LIGHT_SOURCE = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("light_source"),
            class_2591.class_2592.method_20528(LightSourceBlockEntity::new, ModBlocks.LIGHT_SOURCES).method_11034(null));

    /** One type shared by all sanctum doors. */
    public static final class_2591<SanctumDoorBlockEntity> SANCTUM_DOOR = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("sanctum_door"),
            class_2591.class_2592.method_20528(SanctumDoorBlockEntity::new, ModBlocks.SANCTUM_DOORS).method_11034(null));

    /**
     * OFFERING_NICHE, from the wayshrine package, is tied to one block, while the shared entries
     * around it pass ModBlocks.LIGHT_SOURCES, ModBlocks.SANCTUM_DOORS or both coffer blocks.
     */
    public static final class_2591<OfferingNicheBlockEntity> OFFERING_NICHE = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("offering_niche"),
            class_2591.class_2592.method_20528(OfferingNicheBlockEntity::new, ModBlocks.OFFERING_NICHE).method_11034(null));

    /** One type shared by both coffer blocks. */
    public static final class_2591<CofferBlockEntity> COFFER = class_2378.method_10230(
            class_7923.field_41181, Melrovex.id("vesperine_coffer"),
            class_2591.class_2592.method_20528(CofferBlockEntity::new,
                    ModBlocks.VESPERINE_COFFER, ModBlocks.MOON_COFFER).method_11034(null));

    /**
     * Has no body; a call only forces class initialization, which otherwise happens on first use
     * of any field, and runs every registration above in order.
     */
    public static void init() {}

    /**
     * The private constructor keeps this a holder of static members only.
     */
    private ModBlockEntities() {}
}
