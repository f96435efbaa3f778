/*
 * Creates and registers the mod's blocks as static final fields, so the whole set is built once,
 * when the class is first initialized; calling the empty init() is enough to trigger that. Plain
 * one-off blocks are registered in field initializers. Families that come in several bands, looks
 * or colours are built in the static block, which Java runs after every initializer above it, in
 * text order. The private helpers each return a new settings builder per call, so settings chained
 * onto one result reach only that block. Grouping arrays collect registered blocks, and
 * lightLookOf maps a registered block back to its look index.
 */
package com.melrovex.registry;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.ally.MinerMonitorBlock;
import com.melrovex.ally.SpriteLightBlock;
import com.melrovex.block.AshenSnowLayerBlock;
import com.melrovex.block.DryVinesBlock;
import com.melrovex.block.MilkyIceBlock;
import com.melrovex.block.PaleStalksBlock;
import com.melrovex.block.TallPaleStalksBlock;
import com.melrovex.block.WitheredKelpBlock;
import com.melrovex.block.WitheredPlantBlock;
import com.melrovex.chasm.ChasmMoonBlock;
import com.melrovex.chasm.ChasmMoonPartBlock;
import com.melrovex.chasm.DriveBlock;
import com.melrovex.chasm.DriveBrakeBlock;
import com.melrovex.chasm.GaugeBlock;
import com.melrovex.chasm.MachineryBlock;
import com.melrovex.chasm.MoonGyreBlock;
import com.melrovex.chasm.MoonIrisBlock;
import com.melrovex.chasm.MoonLockBlock;
import com.melrovex.chasm.MoonPhaseBlock;
import com.melrovex.chasm.MoonWheelBlock;
import com.melrovex.chasm.OrreryBlock;
import com.melrovex.chasm.OrreryLeverBlock;
import com.melrovex.chasm.ReliquaryBlock;
import com.melrovex.chasm.TrophyBlock;
import com.melrovex.crashsite.VesperineCacheBlock;
import com.melrovex.device.AnchorPadBlock;
import com.melrovex.forge.ForgeHeartBlock;
import com.melrovex.forge.ForgePartBlock;
import com.melrovex.foundry.AssemblyBeltBlock;
import com.melrovex.foundry.AssemblyDriveBlock;
import com.melrovex.foundry.CaughtSunBlock;
import com.melrovex.foundry.CaughtSunPartBlock;
import com.melrovex.foundry.FoundryMechanismBlock;
import com.melrovex.foundry.FurnaceHeartBlock;
import com.melrovex.foundry.GlassFlowerBlock;
import com.melrovex.foundry.HintPlinthBlock;
import com.melrovex.foundry.MoltenGlassBlock;
import com.melrovex.foundry.PourBridgeBlock;
import com.melrovex.foundry.RelicStandBlock;
import com.melrovex.foundry.SunWardBlock;
import com.melrovex.foundry.SundialBlock;
import com.melrovex.furnish.BunkBlock;
import com.melrovex.furnish.CofferBlock;
import com.melrovex.furnish.FurnishingBlock;
import com.melrovex.furnish.TallFurnishingBlock;
import com.melrovex.lift.FoldStoneBlock;
import com.melrovex.lift.FoldedSpaceBlock;
import com.melrovex.lift.LiftRailBlock;
import com.melrovex.lift.LitanyColumnBlock;
import com.melrovex.lift.LitanyWellBlock;
import com.melrovex.light.BellstoneBlock;
import com.melrovex.light.FocusingLensBlock;
import com.melrovex.light.LightFontBlock;
import com.melrovex.light.MirrorBlock;
import com.melrovex.light.SanctumDoorBlock;
import com.melrovex.light.SkyLensBlock;
import com.melrovex.light.SplittingPrismBlock;
import com.melrovex.light.VotiveMirrorBlock;
import com.melrovex.light.WardGlintBlock;
import com.melrovex.prism.PrismGlintBlock;
import com.melrovex.pylon.FloatingStepBlock;
import com.melrovex.pylon.PylonBlocks;
import com.melrovex.pylon.PylonColours;
import com.melrovex.pylon.RelayLensBlock;
import com.melrovex.pylon.ShardNicheBlock;
import com.melrovex.salvage.SalvageBenchBlock;
import com.melrovex.siphon.SiphonCoreBlock;
import com.melrovex.spire.ChoralPaneBlock;
import com.melrovex.spire.HaloRingBlock;
import com.melrovex.spire.HaloSocketBlock;
import com.melrovex.spire.HeraldFenceBlock;
import com.melrovex.spire.SigilLockBlock;
import com.melrovex.spire.SpireBellBlock;
import com.melrovex.spire.SpireBellPartBlock;
import com.melrovex.spire.SpireLightGapBlock;
import com.melrovex.spire.SpireSealBlock;
import com.melrovex.spire.SpireStepBlock;
import com.melrovex.spire.SpireStepPartBlock;
import com.melrovex.wayshrine.OfferingNicheBlock;
import com.melrovex.wayshrine.PilgrimMuralBlock;

import java.util.Arrays;
import java.util.stream.Stream;

import net.minecraft.class_1922;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2389;
import net.minecraft.class_2465;
import net.minecraft.class_2482;
import net.minecraft.class_2498;
import net.minecraft.class_2510;
import net.minecraft.class_2544;
import net.minecraft.class_2577;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2766;
import net.minecraft.class_3417;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_3726;
import net.minecraft.class_3749;
import net.minecraft.class_4970;
import net.minecraft.class_5542;
import net.minecraft.class_7923;
import net.minecraft.class_8923;

/**
 * Registers all of the mod's blocks.
 */
public final class ModBlocks {

	/**
	 * The three vesperine stone variants use the same settings chain (colour, instrument,
	 * method_29292, strength 1.5/6.0, sound) and differ only in registry name, so a tuning change
	 * must be repeated in all three.
	 */
	public static final class_2248 VESPERINE_STONE = register("vesperine_stone",
			new class_2248(class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
					.method_51368(class_2766.field_12653).method_29292().method_9629(1.5F, 6.0F)
					.method_9626(class_2498.field_11544)));
	public static final class_2248 VESPERINE_BRICKS = register("vesperine_bricks",
			new class_2248(class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
					.method_51368(class_2766.field_12653).method_29292().method_9629(1.5F, 6.0F)
					.method_9626(class_2498.field_11544)));
	public static final class_2248 HEWN_VESPERINE_STONE = register("hewn_vesperine_stone",
			new class_2248(class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
					.method_51368(class_2766.field_12653).method_29292().method_9629(1.5F, 6.0F)
					.method_9626(class_2498.field_11544)));
	/**
	 * Same chain as the vesperine stones but tougher at 3.0/9.0; the cracked hull below sits
	 * between the two at 2.0/6.0.
	 */
	public static final class_2248 LANDER_HULL = register("lander_hull",
			new class_2248(class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
					.method_51368(class_2766.field_12653).method_29292().method_9629(3.0F, 9.0F)
					.method_9626(class_2498.field_11544)));
	public static final class_2248 CRACKED_LANDER_HULL = register("cracked_lander_hull",
			new class_2248(class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
					.method_51368(class_2766.field_12653).method_29292().method_9629(2.0F, 6.0F)
					.method_9626(class_2498.field_11544)));
	/**
	 * Both litany seams share seamProperties and class_5542 with the crystal blocks; the only
	 * difference is the constant light, 9 here and 7 for the flickering one.
	 */
	public static final class_2248 LITANY_SEAM = register("litany_seam",
			new class_5542(2.0F, 0.0F, seamProperties(9)));
	public static final class_2248 FLICKERING_LITANY_SEAM = register("flickering_litany_seam",
			new class_5542(2.0F, 0.0F, seamProperties(7)));
	/**
	 * The three dusk crystal stages shrink the first class_5542 argument (13, 8, 4), raise the
	 * second (3, 4, 5) and drop the light from 5 to 4 to 1, each with its own sound group.
	 */
	public static final class_2248 DUSK_CRYSTAL_CLUSTER = register("dusk_crystal_cluster",
			new class_5542(13.0F, 3.0F, crystalProperties(class_3620.field_16014, class_2498.field_27198, 5)));
	public static final class_2248 LARGE_DUSK_CRYSTAL_BUD = register("large_dusk_crystal_bud",
			new class_5542(8.0F, 4.0F, crystalProperties(class_3620.field_16014, class_2498.field_27201, 4)));
	public static final class_2248 SMALL_DUSK_CRYSTAL_BUD = register("small_dusk_crystal_bud",
			new class_5542(4.0F, 5.0F, crystalProperties(class_3620.field_16014, class_2498.field_27199, 1)));
	/**
	 * Same 7.0/3.0 arguments as the sea glass cluster, but built through crystalProperties with
	 * its own colour and light 7.
	 */
	public static final class_2248 GRACE_CLUSTER = register("grace_cluster",
			new class_5542(7.0F, 3.0F, crystalProperties(class_3620.field_15994, class_2498.field_27198, 7)));
	public static final class_2248 SCORCHED_EARTH = register("scorched_earth",
			new class_2248(class_4970.class_2251.method_9637().method_31710(class_3620.field_16007).method_9632(0.6F)
					.method_9626(class_2498.field_28700)));
	public static final class_2248 IMPACT_GLASS = register("impact_glass",
			new class_2248(class_4970.class_2251.method_9637().method_31710(class_3620.field_16009).method_29292()
					.method_9629(1.5F, 6.0F).method_9626(class_2498.field_11537)));
	/**
	 * The single-argument strength call method_9632 sets hardness and resistance to the same
	 * value, here 2.5 for both.
	 */
	public static final class_2248 VESPERINE_CACHE = register("vesperine_cache",
			new VesperineCacheBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
					.method_51368(class_2766.field_12653).method_9632(2.5F).method_9626(class_2498.field_11544)
					.method_22488()));
	/**
	 * The light function ignores its state argument, so every state of the monitor gives off 6.
	 */
	public static final class_2248 MINER_MONITOR = register("miner_monitor",
			new MinerMonitorBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
					.method_9629(3.0F, 6.0F).method_29292().method_9626(class_2498.field_29036).method_9631(s -> 6)));
	public static final class_2248 SALVAGE_BENCH = register("salvage_bench",
			new SalvageBenchBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_15996)
					.method_51368(class_2766.field_12651).method_9632(2.5F).method_9626(class_2498.field_11547)
					.method_22488().method_50012(class_3619.field_15972)));
	/**
	 * Light 10 for every state; unlike the seam strut below, which has the same light, it keeps
	 * method_29292 and strength 3.0/6.0.
	 */
	public static final class_2248 SIPHON_CORE = register("siphon_core",
			new SiphonCoreBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_16009).method_29292()
					.method_9629(3.0F, 6.0F).method_9626(class_2498.field_27197).method_9631(state -> 10)
					.method_22488()));
	public static final class_2248 SIPHONED_TURF = register("siphoned_turf",
			new class_2248(class_4970.class_2251.method_9637().method_31710(class_3620.field_15993).method_9632(0.6F)
					.method_9626(class_2498.field_11535)));
	public static final class_2248 ASHEN_SOIL = register("ashen_soil",
			new class_2248(class_4970.class_2251.method_9637().method_31710(class_3620.field_15978).method_9632(0.5F)
					.method_9626(class_2498.field_11529)));
	public static final class_2248 ASHEN_LOG = register("ashen_log",
			new class_2465(class_4970.class_2251.method_9637().method_31710(class_3620.field_15993)
					.method_51368(class_2766.field_12651).method_9632(2.0F).method_9626(class_2498.field_11547)));
	/**
	 * The four-argument predicate, the one that receives an entity type, returns false, so nothing
	 * spawns on these leaves; the two three-argument predicates return false for every position as
	 * well.
	 */
	public static final class_2248 WITHERED_LEAVES = register("withered_leaves",
			new class_2248(class_4970.class_2251.method_9637().method_31710(class_3620.field_15993).method_9632(0.2F)
					.method_9626(class_2498.field_11535).method_22488()
					.method_26235((state, level, pos, type) -> false)
					.method_26243((state, level, pos) -> false).method_26245((state, level, pos) -> false)
					.method_50012(class_3619.field_15971)));
	/**
	 * The short and tall pale stalks differ only in their block class and in the offset type
	 * passed to method_49229.
	 */
	public static final class_2248 PALE_STALKS = register("pale_stalks",
			new PaleStalksBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_15993)
					.method_51371().method_9634().method_9618().method_9626(class_2498.field_11535)
					.method_49229(class_4970.class_2250.field_10655).method_50012(class_3619.field_15971)));
	public static final class_2248 TALL_PALE_STALKS = register("tall_pale_stalks",
			new TallPaleStalksBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_15993)
					.method_51371().method_9634().method_9618().method_9626(class_2498.field_11535)
					.method_49229(class_4970.class_2250.field_10657).method_50012(class_3619.field_15971)));
	public static final class_2248 GLASSED_SAND = register("glassed_sand",
			new class_2248(class_4970.class_2251.method_9637().method_31710(class_3620.field_16025).method_9632(0.6F)
					.method_9626(class_2498.field_11537)));
	/**
	 * WitheredPlantBlock takes its shape first. The box runs from 1 to 15 pixels on x and z at
	 * full height 16, which leaves a one-pixel margin on each side.
	 */
	public static final class_2248 WITHERED_CACTUS = register("withered_cactus",
			new WitheredPlantBlock(class_2248.method_9541(1.0, 0.0, 1.0, 15.0, 16.0, 15.0),
					class_4970.class_2251.method_9637().method_31710(class_3620.field_15993).method_9632(0.4F)
							.method_9626(class_2498.field_11543).method_50012(class_3619.field_15971)));
	public static final class_2248 ASHEN_TERRACOTTA = register("ashen_terracotta",
			new class_2248(class_4970.class_2251.method_9637().method_31710(class_3620.field_15988)
					.method_51368(class_2766.field_12653).method_29292().method_9629(1.25F, 4.2F)));
	/**
	 * Starts from a copy of the settings of class_2246.field_10477 and overrides only the colour.
	 * The copy is taken when this field is initialized.
	 */
	public static final class_2248 ASHEN_SNOW = register("ashen_snow",
			new AshenSnowLayerBlock(class_4970.class_2251.method_9630(class_2246.field_10477)
					.method_31710(class_3620.field_15993)));
	public static final class_2248 ASHEN_SNOW_BLOCK = register("ashen_snow_block",
			new class_2248(class_4970.class_2251.method_9637().method_31710(class_3620.field_15993).method_9632(0.2F)
					.method_9626(class_2498.field_11548)));
	/**
	 * Besides the method_9628 factor of 0.98, spawning and the first three-argument predicate are
	 * both forced to false for every state.
	 */
	public static final class_2248 MILKY_ICE = register("milky_ice",
			new MilkyIceBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_16016)
					.method_9628(0.98F).method_9632(0.5F).method_9626(class_2498.field_11537).method_22488()
					.method_26235((state, level, pos, type) -> false)
					.method_26236((state, level, pos) -> false)));
	/**
	 * method_9634 and method_9618 are chained here as on the other loose plants, with a push
	 * reaction of field_15971.
	 */
	public static final class_2248 WITHERED_KELP = register("withered_kelp",
			new WitheredKelpBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_16019)
					.method_9634().method_9618().method_9626(class_2498.field_11534)
					.method_50012(class_3619.field_15971)));
	/**
	 * A flat pad 1.5 pixels tall, inset one pixel from each edge (1 to 15 on x and z).
	 */
	public static final class_2248 WITHERED_LILY_PAD = register("withered_lily_pad",
			new WitheredPlantBlock(class_2248.method_9541(1.0, 0.0, 1.0, 15.0, 1.5, 15.0),
					class_4970.class_2251.method_9637().method_31710(class_3620.field_15993).method_9618()
							.method_9626(class_2498.field_25183).method_22488().method_50012(class_3619.field_15971)));
	/**
	 * Reeds use a 2-to-14 footprint at full height, a two-pixel margin per side.
	 */
	public static final class_2248 DRY_REEDS = register("dry_reeds",
			new WitheredPlantBlock(class_2248.method_9541(2.0, 0.0, 2.0, 14.0, 16.0, 14.0),
					class_4970.class_2251.method_9637().method_31710(class_3620.field_15993).method_9634()
							.method_9618().method_9626(class_2498.field_11535).method_50012(class_3619.field_15971)));
	public static final class_2248 WITHERED_MOSS = register("withered_moss",
			new class_2248(class_4970.class_2251.method_9637().method_31710(class_3620.field_15993).method_9632(0.1F)
					.method_9626(class_2498.field_28697).method_50012(class_3619.field_15971)));
	/**
	 * Carpet form of the withered moss, with the same colour, strength and push reaction but a
	 * different sound group.
	 */
	public static final class_2248 WITHERED_MOSS_CARPET = register("withered_moss_carpet",
			new class_2577(class_4970.class_2251.method_9637().method_31710(class_3620.field_15993).method_9632(0.1F)
					.method_9626(class_2498.field_28696).method_50012(class_3619.field_15971)));
	/**
	 * Copies the settings of class_2246.field_10597 and then overrides the colour, as the ashen
	 * snow does.
	 */
	public static final class_2248 DRY_VINES = register("dry_vines",
			new DryVinesBlock(class_4970.class_2251.method_9630(class_2246.field_10597)
					.method_31710(class_3620.field_15993)));
	/**
	 * A small 6 by 6 pixel shape (5 to 11) that is 6 pixels tall, offset through method_49229 like
	 * the tall pale stalks.
	 */
	public static final class_2248 WITHERED_MUSHROOM = register("withered_mushroom",
			new WitheredPlantBlock(class_2248.method_9541(5.0, 0.0, 5.0, 11.0, 6.0, 11.0),
					class_4970.class_2251.method_9637().method_31710(class_3620.field_15993).method_9634()
							.method_9618().method_9626(class_2498.field_11535)
							.method_49229(class_4970.class_2250.field_10657).method_50012(class_3619.field_15971)));
	public static final class_2248 ASHEN_MUSHROOM_BLOCK = register("ashen_mushroom_block",
			new class_2248(class_4970.class_2251.method_9637().method_31710(class_3620.field_15993)
					.method_51368(class_2766.field_12651).method_9632(0.2F).method_9626(class_2498.field_11547)));
	/**
	 * Every pylon stone variant calls pylonStone() for a builder of its own, so the wall's extra
	 * method_51369 below changes only the wall.
	 */
	public static final class_2248 PYLON_STONE = register("pylon_stone", new class_2248(pylonStone()));
	public static final class_2248 ENGRAVED_PYLON_STONE = register("engraved_pylon_stone",
			new class_2248(pylonStone()));
	public static final class_2248 PYLON_STONE_SLAB = register("pylon_stone_slab", new class_2482(pylonStone()));
	/**
	 * Stairs need PYLON_STONE's default state, so this field must stay below PYLON_STONE: static
	 * initializers run in text order, and moving it up would read a still-null field and fail
	 * class initialization.
	 */
	public static final class_2248 PYLON_STONE_STAIRS = register("pylon_stone_stairs",
			new class_2510(PYLON_STONE.method_9564(), pylonStone()));
	public static final class_2248 PYLON_STONE_WALL = register("pylon_stone_wall",
			new class_2544(pylonStone().method_51369()));
	/**
	 * The seam strut, relay lens and light bridge are nested or pylon-package classes that take
	 * only settings here; their lights are 10, 15 and 7 for every state.
	 */
	public static final class_2248 SEAM_STRUT = register("seam_strut",
			new PylonBlocks.SeamStrut(class_4970.class_2251.method_9637().method_31710(class_3620.field_16026)
					.method_9632(1.0F).method_9626(class_2498.field_27197).method_9631(state -> 10).method_22488()));
	public static final class_2248 RELAY_LENS = register("relay_lens",
			new RelayLensBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_15994)
					.method_9632(2.0F).method_9626(class_2498.field_27197).method_9631(state -> 15).method_22488()));
	/**
	 * Hardness -1 with method_42327 is the unbreakable, drop-nothing pattern the sanctum door
	 * comment names; the same pair recurs on most puzzle and structure blocks below.
	 */
	public static final class_2248 HIDDEN_SEGMENT = register("hidden_segment",
			new class_2248(class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
					.method_9629(-1.0F, 3600000.0F).method_42327().method_9626(class_2498.field_11544)));
	/**
	 * Unbreakable like the hidden segment, and also lit at 6 and marked with method_22488.
	 */
	public static final class_2248 SHARD_NICHE = register("shard_niche",
			new ShardNicheBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
					.method_9629(-1.0F, 3600000.0F).method_42327().method_9626(class_2498.field_11544)
					.method_9631(state -> 6).method_22488()));
	public static final class_2248 LIGHT_BRIDGE = register("light_bridge",
			new PylonBlocks.LightBridge(class_4970.class_2251.method_9637().method_31710(class_3620.field_16026)
					.method_9632(0.5F).method_42327().method_9626(class_2498.field_27197).method_9631(state -> 7)
					.method_22488()));
	/**
	 * The bone stone family differs only in the light passed to boneStone: 0 for the plain stone,
	 * flagstones and mural, 4 for the engraved stone, 7 for the amber seam and 3 for the offering
	 * niche.
	 */
	public static final class_2248 BONE_STONE = register("bone_stone", new class_2248(boneStone(0)));
	public static final class_2248 BONE_FLAGSTONES = register("bone_flagstones", new class_2248(boneStone(0)));
	public static final class_2248 ENGRAVED_BONE_STONE = register("engraved_bone_stone",
			new class_2248(boneStone(4)));
	public static final class_2248 AMBER_SEAM = register("amber_seam", new class_2248(boneStone(7)));
	public static final class_2248 PILGRIM_MURAL = register("pilgrim_mural", new PilgrimMuralBlock(boneStone(0)));
	/**
	 * Built inline rather than through crystalProperties, so it has no method_51369 call, unlike
	 * the other crystal blocks, and sets light 5.
	 */
	public static final class_2248 SEA_GLASS_CLUSTER = register("sea_glass_cluster",
			new class_5542(7.0F, 3.0F,
					class_4970.class_2251.method_9637().method_31710(class_3620.field_15997).method_22488()
							.method_9626(class_2498.field_27198).method_9632(1.5F).method_9631(s -> 5)
							.method_50012(class_3619.field_15971)));
	public static final class_2248 OFFERING_NICHE = register("offering_niche", new OfferingNicheBlock(boneStone(3)));
	/**
	 * Most spire stone variants use spireStone(0); only the joint (3), inlay (5) and light gap (9)
	 * give off light, so all of them share strength 3.0/6.0.
	 */
	public static final class_2248 SPIRE_STONE = register("spire_stone", new class_2248(spireStone(0)));
	public static final class_2248 SPIRE_STONE_SLAB = register("spire_stone_slab", new class_2482(spireStone(0)));
	/**
	 * Reads SPIRE_STONE's default state, so, as with the pylon stairs, it has to stay below
	 * SPIRE_STONE.
	 */
	public static final class_2248 SPIRE_STONE_STAIRS = register("spire_stone_stairs",
			new class_2510(SPIRE_STONE.method_9564(), spireStone(0)));
	public static final class_2248 SPIRE_STONE_WALL = register("spire_stone_wall",
			new class_2544(spireStone(0).method_51369()));
	public static final class_2248 SPIRE_STONE_THIN = register("spire_stone_thin", new class_2248(spireStone(0)));
	public static final class_2248 SPIRE_STONE_ASHLAR = register("spire_stone_ashlar", new class_2248(spireStone(0)));
	public static final class_2248 SPIRE_STONE_DARK = register("spire_stone_dark", new class_2248(spireStone(0)));
	public static final class_2248 SPIRE_STONE_WORN = register("spire_stone_worn", new class_2248(spireStone(0)));
	public static final class_2248 SPIRE_STONE_JOINT = register("spire_stone_joint", new class_2248(spireStone(3)));
	public static final class_2248 ENGRAVED_SPIRE_STONE = register("engraved_spire_stone",
			new class_2248(spireStone(0)));
	public static final class_2248 SPIRE_TILES = register("spire_tiles", new class_2248(spireStone(0)));
	/**
	 * The inlay and pillar use class_2465 like the ashen log, but with spire stone settings.
	 */
	public static final class_2248 SPIRE_INLAY = register("spire_inlay", new class_2465(spireStone(5)));
	public static final class_2248 SPIRE_LIGHT_GAP = register("spire_light_gap",
			new SpireLightGapBlock(spireStone(9)));
	public static final class_2248 SPIRE_PILLAR = register("spire_pillar", new class_2465(spireStone(0)));
	/** A thin plate along the top of the block; neighbouring seams hide their shared faces. */
	public static final class_2248 SPIRE_SEAM = register("spire_seam",
			new class_2248(class_4970.class_2251.method_9637().method_31710(class_3620.field_16026)
					.method_9629(1.5F, 6.0F).method_29292().method_9626(class_2498.field_27197).method_9631(s -> 12)
					.method_22488()) {
				// The top quarter of the cell, y from 12 to 16 over the full 16 by 16 footprint;
				// it is built once and the same shape is returned for every state.
				private static final class_265 PLATE = class_2248.method_9541(0.0, 12.0, 0.0, 16.0, 16.0, 16.0);

				// Ignores state, position and context, so no placement or neighbour ever changes
				// the seam's shape.
				@Override
				protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos,
						class_3726 context) {
					return PLATE;
				}

				// True when the neighbour is another spire seam. For example, two seams side by
				// side hide their touching faces, while a seam beside spire stone falls through to
				// the inherited rule.
				@Override
				protected boolean method_9522(class_2680 state, class_2680 adjacent, class_2350 dir) {
					return adjacent.method_27852(this) || super.method_9522(state, adjacent, dir);
				}
			});
	/**
	 * The glass block and its pane each take a fresh spireGlass() builder with light 4 and all
	 * four predicates false.
	 */
	public static final class_2248 ROSE_SPIRE_GLASS = register("rose_spire_glass", new class_8923(spireGlass()));
	public static final class_2248 ROSE_SPIRE_GLASS_PANE = register("rose_spire_glass_pane",
			new class_2389(spireGlass()));
	/**
	 * FurnishingBlock takes settings, a shape, an effect, an optional lore key, an int and a flag.
	 * In every call in this class a null key comes with 0 and a key comes with a positive number;
	 * here the key is hymn with 16.
	 */
	public static final class_2248 HYMNAL_LATTICE = register("hymnal_lattice",
			new FurnishingBlock(furnish(3, class_2498.field_29036), px(0.0, 0.0, 4.0, 16.0, 16.0, 16.0),
					FurnishingBlock.Effect.LATTICE, "lore.melrovex.hymn", 16, false));
	public static final class_2248 VOTIVE_RACK = register("votive_rack",
			new FurnishingBlock(furnish(10, class_2498.field_29036), px(1.0, 0.0, 6.0, 15.0, 7.0, 15.0),
					FurnishingBlock.Effect.VOTIVE, null, 0, false));
	/**
	 * One of four furnishings that pass true as the last argument, with the litany lantern, the
	 * moonflower vines and the moon ring; each of their shapes reaches the top of the cell at y
	 * 16.
	 */
	public static final class_2248 HANGING_CENSER = register("hanging_censer",
			new FurnishingBlock(furnish(8, class_2498.field_24119), px(5.0, 1.0, 5.0, 11.0, 16.0, 11.0),
					FurnishingBlock.Effect.CENSER, null, 0, true));
	/**
	 * The same back-wall box as the hymnal lattice (z from 4 to 16), with no effect and the relic
	 * lore key paired with 8.
	 */
	public static final class_2248 RELIQUARY_NICHE = register("reliquary_niche",
			new FurnishingBlock(furnish(5, class_2498.field_29036), px(0.0, 0.0, 4.0, 16.0, 16.0, 16.0),
					FurnishingBlock.Effect.NONE, "lore.melrovex.relic", 8, false));
	public static final class_2248 STAR_CHART_TABLE = register("star_chart_table",
			new FurnishingBlock(furnish(7, class_2498.field_29036), px(1.0, 0.0, 1.0, 15.0, 10.0, 15.0),
					FurnishingBlock.Effect.STAR_CHART, "lore.melrovex.chart", 6, false));
	public static final class_2248 VESPERINE_BUNK = register("vesperine_bunk",
			new BunkBlock(furnish(3, class_2498.field_29036)));
	/**
	 * The shape is the union of two boxes: a low pad 4 pixels tall across x 2 to 14 at the back,
	 * and a narrow upright 14 pixels tall at z 2 to 4.
	 */
	public static final class_2248 KNEELER = register("kneeler",
			new FurnishingBlock(furnish(6, class_2498.field_29036),
					class_259.method_1084(px(2.0, 0.0, 8.0, 14.0, 4.0, 14.0), px(6.0, 0.0, 2.0, 10.0, 14.0, 4.0)),
					FurnishingBlock.Effect.KNEELER, null, 0, false));
	public static final class_2248 LANCE_RACK = register("lance_rack",
			new FurnishingBlock(furnish(4, class_2498.field_29036), px(0.0, 0.0, 11.0, 16.0, 16.0, 16.0),
					FurnishingBlock.Effect.NONE, null, 0, false));
	public static final class_2248 LITANY_LANTERN = register("litany_lantern",
			new FurnishingBlock(furnish(13, class_2498.field_24119), px(5.0, 1.0, 5.0, 11.0, 16.0, 11.0),
					FurnishingBlock.Effect.LANTERN, null, 0, true));
	/**
	 * TallFurnishingBlock takes two shapes; the tank passes the same box twice, while the herald
	 * banner's second box is one pixel shorter (15 instead of 16).
	 */
	public static final class_2248 COLOUR_TANK = register("colour_tank",
			new TallFurnishingBlock(furnish(9, class_2498.field_11537), px(1.0, 0.0, 1.0, 15.0, 16.0, 15.0),
					px(1.0, 0.0, 1.0, 15.0, 16.0, 15.0), FurnishingBlock.Effect.TANK));
	public static final class_2248 HERALD_BANNER = register("herald_banner",
			new TallFurnishingBlock(furnish(0, class_2498.field_11543), px(1.0, 0.0, 13.0, 15.0, 16.0, 16.0),
					px(1.0, 0.0, 13.0, 15.0, 15.0, 16.0), FurnishingBlock.Effect.NONE));
	public static final class_2248 VESPERINE_COFFER = register("vesperine_coffer",
			new CofferBlock(furnish(3, class_2498.field_29036)));
	/**
	 * Holds the twelve furnishings registered just above, in registration order; a new furnishing
	 * is not listed here unless it is added by hand.
	 */
	public static final class_2248[] FURNISHINGS = {HYMNAL_LATTICE, VOTIVE_RACK, HANGING_CENSER, RELIQUARY_NICHE,
			STAR_CHART_TABLE, VESPERINE_BUNK, KNEELER, LANCE_RACK, LITANY_LANTERN, COLOUR_TANK, HERALD_BANNER,
			VESPERINE_COFFER};

	/**
	 * Moon furnishings use moonFurnish, which matches furnish except for its colour, so strength,
	 * drops and method_22488 behave the same.
	 */
	public static final class_2248 MOON_BUNK = register("moon_bunk",
			new BunkBlock(moonFurnish(3, class_2498.field_29036)));
	public static final class_2248 PILGRIM_BEDROLL = register("pilgrim_bedroll",
			new FurnishingBlock(moonFurnish(0, class_2498.field_11543), px(2.0, 0.0, 2.0, 14.0, 4.0, 15.0),
					FurnishingBlock.Effect.NONE, null, 0, false));
	public static final class_2248 MOON_COFFER = register("moon_coffer",
			new CofferBlock(moonFurnish(2, class_2498.field_29036)));
	public static final class_2248 WRITING_DESK = register("writing_desk",
			new FurnishingBlock(moonFurnish(4, class_2498.field_29036), px(0.0, 0.0, 4.0, 16.0, 11.0, 14.0),
					FurnishingBlock.Effect.NONE, "lore.melrovex.chasm_letter", 8, false));
	/**
	 * Moon furnishings without lore all pass null, 0 and false; only the lore-bearing desk, shelf,
	 * orrery table and two lecterns carry a key.
	 */
	public static final class_2248 MOONFLOWER_PLANTER = register("moonflower_planter",
			new FurnishingBlock(moonFurnish(6, class_2498.field_29036), px(3.0, 0.0, 3.0, 13.0, 14.0, 13.0),
					FurnishingBlock.Effect.NONE, null, 0, false));
	public static final class_2248 PHASE_SHELF = register("phase_shelf",
			new FurnishingBlock(moonFurnish(2, class_2498.field_29036), px(0.0, 0.0, 4.0, 16.0, 16.0, 16.0),
					FurnishingBlock.Effect.NONE, "lore.melrovex.moon_hymn", 10, false));
	public static final class_2248 SILVER_MIRROR = register("silver_mirror",
			new FurnishingBlock(moonFurnish(0, class_2498.field_11537), px(3.0, 2.0, 14.0, 13.0, 15.0, 16.0),
					FurnishingBlock.Effect.NONE, null, 0, false));
	public static final class_2248 MOON_BANNER = register("moon_banner",
			new TallFurnishingBlock(moonFurnish(0, class_2498.field_11543), px(1.0, 0.0, 13.0, 15.0, 16.0, 16.0),
					px(1.0, 0.0, 13.0, 15.0, 15.0, 16.0), FurnishingBlock.Effect.NONE));
	public static final class_2248 MOON_BENCH = register("moon_bench",
			new FurnishingBlock(moonFurnish(0, class_2498.field_29036), px(1.0, 0.0, 5.0, 15.0, 7.0, 11.0),
					FurnishingBlock.Effect.NONE, null, 0, false));
	public static final class_2248 ORRERY_TABLE = register("orrery_table",
			new FurnishingBlock(moonFurnish(5, class_2498.field_29036), px(2.0, 0.0, 2.0, 14.0, 13.0, 14.0),
					FurnishingBlock.Effect.NONE, "lore.melrovex.moon_lore", 7, false));
	/**
	 * Plants take moonPlant instead of moonFurnish, trading strength and method_29292 for
	 * method_9618 and method_9634; the vines glow at 7 and the moonflower below at 5.
	 */
	public static final class_2248 MOONFLOWER_VINES = register("moonflower_vines",
			new FurnishingBlock(moonPlant(7), px(2.0, 0.0, 2.0, 14.0, 16.0, 14.0), FurnishingBlock.Effect.NONE,
					null, 0, true));
	public static final class_2248 PILGRIMS_PACK = register("pilgrims_pack",
			new FurnishingBlock(moonFurnish(0, class_2498.field_11543), px(2.0, 0.0, 5.0, 14.0, 16.0, 13.0),
					FurnishingBlock.Effect.NONE, null, 0, false));
	public static final class_2248 MOONFLOWER = register("moonflower",
			new FurnishingBlock(moonPlant(5), px(4.0, 0.0, 4.0, 12.0, 14.0, 12.0), FurnishingBlock.Effect.NONE,
					null, 0, false));
	public static final class_2248 MOON_RING = register("moon_ring",
			new FurnishingBlock(moonFurnish(5, class_2498.field_24119), px(2.0, 1.0, 6.0, 14.0, 16.0, 10.0),
					FurnishingBlock.Effect.NONE, null, 0, true));
	public static final class_2248 TETHER_POST = register("tether_post",
			new FurnishingBlock(moonFurnish(4, class_2498.field_29036), px(5.0, 0.0, 5.0, 11.0, 16.0, 11.0),
					FurnishingBlock.Effect.NONE, null, 0, false));
	/**
	 * Both lecterns share one box and light 3 and differ only in the lore key they pass.
	 */
	public static final class_2248 ARCHIVE_LECTERN = register("archive_lectern",
			new FurnishingBlock(moonFurnish(3, class_2498.field_29036), px(2.0, 0.0, 2.0, 14.0, 14.0, 14.0),
					FurnishingBlock.Effect.NONE, "lore.melrovex.archive_swing", 3, false));
	public static final class_2248 LINK_LECTERN = register("link_lectern",
			new FurnishingBlock(moonFurnish(3, class_2498.field_29036), px(2.0, 0.0, 2.0, 14.0, 14.0, 14.0),
					FurnishingBlock.Effect.NONE, "lore.melrovex.archive_link", 3, false));
	/**
	 * Lists the seventeen moon furnishings registered above, in the same order.
	 */
	public static final class_2248[] MOON_FURNISHINGS = {MOON_BUNK, PILGRIM_BEDROLL, MOON_COFFER, WRITING_DESK,
			MOONFLOWER_PLANTER, PHASE_SHELF, SILVER_MIRROR, MOON_BANNER, MOON_BENCH, ORRERY_TABLE, MOONFLOWER_VINES,
			PILGRIMS_PACK, MOONFLOWER, MOON_RING, TETHER_POST, ARCHIVE_LECTERN, LINK_LECTERN};

	/**
	 * The light function reads OPEN from the state it is given, so an open iris gives 13 and a
	 * shut one 2, with no code needed in MoonIrisBlock to change its glow.
	 */
	public static final class_2248 MOON_IRIS = register("moon_iris",
			new MoonIrisBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_16005)
					.method_9629(-1.0F, 3600000.0F).method_42327().method_9626(class_2498.field_11533)
					.method_9631(s -> s.method_11654(MoonIrisBlock.OPEN) ? 13 : 2)));
	/**
	 * Starts from moonFurnish and then overrides its strength to -1 and adds method_42327. That is
	 * only safe because moonFurnish hands out a fresh builder, so other moon furnishings stay
	 * breakable.
	 */
	public static final class_2248 MOON_WHEEL = register("moon_wheel",
			new MoonWheelBlock(moonFurnish(4, class_2498.field_11533).method_9629(-1.0F, 3600000.0F)
					.method_42327()));
	public static final class_2248 ORRERY_LEVER = register("orrery_lever",
			new OrreryLeverBlock(moonFurnish(4, class_2498.field_11533).method_9629(-1.0F, 3600000.0F)
					.method_42327()));
	/**
	 * The orrery, drive, machinery and later mechanism blocks share one chain: unbreakable, no
	 * drops, method_9634, method_22488, push reaction field_15972 and no spawning. They set no
	 * colour or sound.
	 */
	public static final class_2248 ORRERY = register("orrery",
			new OrreryBlock(class_4970.class_2251.method_9637().method_9629(-1.0F, 3600000.0F).method_42327()
					.method_9634().method_22488().method_50012(class_3619.field_15972)
					.method_26235((state, level, pos, type) -> false)));
	/**
	 * Transparent and unbreakable at light 4, with all four predicates returning false for every
	 * position.
	 */
	public static final class_2248 MOON_SEAL = register("moon_seal",
			new class_8923(class_4970.class_2251.method_9637().method_31710(class_3620.field_16016)
					.method_9629(-1.0F, 3600000.0F).method_42327().method_9626(class_2498.field_11537).method_22488()
					.method_9631(s -> 4)
					.method_26235((state, level, pos, type) -> false).method_26236((s, l, p) -> false)
					.method_26243((s, l, p) -> false).method_26245((s, l, p) -> false)));
	/**
	 * Lit at 10 while OPEN is true and 3 otherwise, read from each state.
	 */
	public static final class_2248 MOON_LOCK = register("moon_lock",
			new MoonLockBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_15993)
					.method_9629(-1.0F, 3600000.0F).method_42327().method_9626(class_2498.field_29036)
					.method_9631(s -> s.method_11654(MoonLockBlock.OPEN) ? 10 : 3)));
	/**
	 * Unbreakable with a constant light of 6, and method_22488 unlike the moon lock.
	 */
	public static final class_2248 RELIQUARY = register("reliquary",
			new ReliquaryBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_15993)
					.method_9629(-1.0F, 3600000.0F).method_42327().method_9626(class_2498.field_29036)
					.method_22488().method_9631(s -> 6)));
	public static final class_2248 DRIVE = register("drive",
			new DriveBlock(class_4970.class_2251.method_9637().method_9629(-1.0F, 3600000.0F).method_42327()
					.method_9634().method_22488().method_50012(class_3619.field_15972)
					.method_26235((state, level, pos, type) -> false)));
	/**
	 * Like the moon wheel and orrery lever, a moonFurnish builder turned unbreakable after the
	 * fact.
	 */
	public static final class_2248 DRIVE_BRAKE = register("drive_brake",
			new DriveBrakeBlock(moonFurnish(4, class_2498.field_11533).method_9629(-1.0F, 3600000.0F)
					.method_42327()));
	/**
	 * The machine metals share machineMetal and differ only in colour; blued steel, the gear
	 * casing and the gauge use the same colour.
	 */
	public static final class_2248 DRIVE_BRONZE = register("drive_bronze",
			new class_2248(machineMetal(class_3620.field_15981)));
	public static final class_2248 DRIVE_COPPER = register("drive_copper",
			new class_2248(machineMetal(class_3620.field_15987)));
	public static final class_2248 BLUED_STEEL = register("blued_steel",
			new class_2248(machineMetal(class_3620.field_15984)));
	public static final class_2248 GEAR_CASING = register("gear_casing",
			new class_2248(machineMetal(class_3620.field_15984)));
	public static final class_2248 PRESSURE_GAUGE = register("pressure_gauge",
			new GaugeBlock(machineMetal(class_3620.field_15984)));
	public static final class_2248 MACHINERY = register("machinery",
			new MachineryBlock(class_4970.class_2251.method_9637().method_9629(-1.0F, 3600000.0F).method_42327()
					.method_9634().method_22488().method_50012(class_3619.field_15972)
					.method_26235((state, level, pos, type) -> false)));
	/**
	 * The five plain machine-metal blocks registered just above; the drive, brake and machinery
	 * are not in it.
	 */
	public static final class_2248[] MACHINE_BLOCKS = {DRIVE_BRONZE, DRIVE_COPPER, BLUED_STEEL, GEAR_CASING,
			PRESSURE_GAUGE};

	/**
	 * Glass-like seal at light 8 that is also immovable through push reaction field_15972, unlike
	 * the moon seal.
	 */
	public static final class_2248 SPIRE_SEAL = register("spire_seal",
			new SpireSealBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_16030)
					.method_9629(-1.0F, 3600000.0F).method_42327().method_9626(class_2498.field_11537).method_22488()
					.method_9631(s -> 8).method_50012(class_3619.field_15972)
					.method_26235((state, level, pos, type) -> false).method_26236((s, l, p) -> false)
					.method_26243((s, l, p) -> false).method_26245((s, l, p) -> false)));
	public static final class_2248 HALO_RING = register("halo_ring",
			new HaloRingBlock(class_4970.class_2251.method_9637().method_9629(-1.0F, 3600000.0F).method_42327()
					.method_9634().method_22488().method_51371().method_50012(class_3619.field_15972)
					.method_26235((state, level, pos, type) -> false)));
	/**
	 * Lit at 9 while OPEN is true and 3 otherwise.
	 */
	public static final class_2248 SIGIL_LOCK = register("sigil_lock",
			new SigilLockBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
					.method_9629(-1.0F, 3600000.0F).method_42327().method_9626(class_2498.field_29036)
					.method_9631(s -> s.method_11654(SigilLockBlock.OPEN) ? 9 : 3)
					.method_50012(class_3619.field_15972)));
	public static final class_2248 HALO_SOCKET = register("halo_socket",
			new HaloSocketBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
					.method_9629(-1.0F, 3600000.0F).method_42327().method_9626(class_2498.field_29036)
					.method_9631(s -> 6).method_50012(class_3619.field_15972)));
	/**
	 * Same collisionless, unbreakable chain as the halo ring, including method_51371.
	 */
	public static final class_2248 SPIRE_BELL = register("spire_bell",
			new SpireBellBlock(class_4970.class_2251.method_9637().method_9629(-1.0F, 3600000.0F).method_42327()
					.method_9634().method_22488().method_51371().method_50012(class_3619.field_15972)
					.method_26235((state, level, pos, type) -> false)));
	/**
	 * Unbreakable fence at light 12 with every spawn and three-argument predicate returning false.
	 */
	public static final class_2248 HERALD_FENCE = register("herald_fence",
			new HeraldFenceBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_15994)
					.method_9629(-1.0F, 3600000.0F).method_42327().method_9626(class_2498.field_27197)
					.method_9631(state -> 12).method_22488().method_50012(class_3619.field_15972)
					.method_26235((state, level, pos, type) -> false).method_26236((state, level, pos) -> false)
					.method_26243((state, level, pos) -> false).method_26245((state, level, pos) -> false)));
	public static final class_2248 SUN_WARD = register("sun_ward",
			new SunWardBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_16008)
					.method_9629(-1.0F, 3600000.0F).method_42327().method_9626(class_2498.field_27197)
					.method_22488().method_50012(class_3619.field_15972)
					.method_26235((state, level, pos, type) -> false).method_26236((state, level, pos) -> false)
					.method_26243((state, level, pos) -> false).method_26245((state, level, pos) -> false)));
	/**
	 * Unlike the bell itself, the part has real strength 3.0/6.0 but still drops nothing through
	 * method_42327.
	 */
	public static final class_2248 SPIRE_BELL_PART = register("spire_bell_part",
			new SpireBellPartBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_16030)
					.method_9629(3.0F, 6.0F).method_42327().method_9626(class_2498.field_11537).method_9634()
					.method_22488().method_50012(class_3619.field_15972)
					.method_26235((state, level, pos, type) -> false)
					.method_26243((state, level, pos) -> false).method_26245((state, level, pos) -> false)));
	/**
	 * The step and its part share colour, strength 1.5/6.0 and method_42327; only the step gives
	 * off light, 6.
	 */
	public static final class_2248 SPIRE_STEP = register("spire_step",
			new SpireStepBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
					.method_9629(1.5F, 6.0F).method_42327().method_9626(class_2498.field_11544).method_9631(s -> 6)
					.method_22488().method_50012(class_3619.field_15972)));
	public static final class_2248 SPIRE_STEP_PART = register("spire_step_part",
			new SpireStepPartBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
					.method_9629(1.5F, 6.0F).method_42327().method_9626(class_2498.field_11544).method_22488()
					.method_50012(class_3619.field_15972)));
	/**
	 * Near-instant strength 0.2, no drops, light 7 and all predicates false, so it behaves like
	 * glass for spawning and vision.
	 */
	public static final class_2248 CHORAL_PANE = register("choral_pane",
			new ChoralPaneBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_16030)
					.method_9632(0.2F).method_42327().method_9626(class_2498.field_11537).method_22488()
					.method_9631(s -> 7).method_50012(class_3619.field_15972)
					.method_26235((state, level, pos, type) -> false).method_26236((s, l, p) -> false)
					.method_26243((s, l, p) -> false).method_26245((s, l, p) -> false)));
	public static final class_2248 ANCHOR_PAD = register("anchor_pad",
			new AnchorPadBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
					.method_9632(0.5F).method_42327().method_9626(class_2498.field_29036).method_9631(s -> 6)
					.method_22488().method_50012(class_3619.field_15972)));

	/** Colour bands of the chasm stone, from the lip down. */
	public static final String[] CHASM_BANDS = {"pale", "dusk", "deep"};
	/**
	 * Each chasm array is sized to 3 to match CHASM_BANDS; the static loop uses a literal 3, so
	 * adding a band means changing all five sizes and the loop bound together.
	 */
	public static final class_2248[] CHASM_PLATES = new class_2248[3];
	public static final class_2248[] CHASM_SEAMS = new class_2248[3];
	public static final class_2248[] CHASM_ENGRAVED = new class_2248[3];
	public static final class_2248[] CHASM_PILLARS = new class_2248[3];
	public static final class_2248[] CHASM_TRIMS = new class_2248[3];
	/**
	 * Blank finals from here down are assigned in the static block; the compiler rejects a path
	 * that leaves one unassigned or assigns it twice.
	 */
	public static final class_2248 FOUNDRY_STONE;
	public static final class_2248 FOUNDRY_STONE_BANDED;
	public static final class_2248 FOUNDRY_SEAM;
	public static final class_2248 ENGRAVED_SUN;
	public static final class_2248 FOUNDRY_PILLAR;
	public static final class_2248 SUN_TRIM;
	public static final class_2248 COPPER_PLATE;
	public static final class_2248 AMBER_CRYSTAL;
	public static final class_2248 AMBER_GLASS;
	public static final class_2248 MOLTEN_GLASS;
	public static final class_2248 POUR_BRIDGE;
	public static final class_2248 ASSEMBLY_BELT;
	public static final class_2248 WARD_GLINT;
	public static final class_2248 PRISM_GLINT;
	public static final class_2248 RELIC_STAND;
	public static final class_2248 FURNACE_HEART;
	public static final class_2248 ASSEMBLY_DRIVE;
	public static final class_2248 SUNDIAL;
	public static final class_2248 FOUNDRY_PLINTH;
	public static final class_2248 GLASS_FLOWER;
	public static final class_2248 CAUGHT_SUN;
	public static final class_2248 CAUGHT_SUN_PART;
	public static final class_2248 GREAT_LENS;
	public static final class_2248 COOLING_SHEETS;
	public static final class_2248 GRINDING_WHEEL;
	public static final class_2248 CAUGHT_SUN_TROPHY;
	public static final class_2248 MOON_CRYSTAL;
	public static final class_2248 MOON_GLASS;
	public static final class_2248 MOON_PHASE;
	public static final class_2248 MOON_GYRE;
	public static final class_2248 CHASM_MOON;
	public static final class_2248 CHASM_MOON_PART;
	public static final class_2248 MOON_LANTERN;
	public static final class_2248 SPIRE_BELL_TROPHY;
	public static final class_2248 CHASM_MOON_TROPHY;
	public static final class_2248 SPRITE_LIGHT;
	public static final class_2248 BRIDGE_ANCHOR;
	public static final class_2248 FLOATING_STEP;
	public static final class_2248 HALO_FRAGMENT;
	/** Registry-name prefixes of the light block looks; the index is the look passed to {@link #lightLook}. */
	public static final String[] LIGHT_LOOKS;
	/**
	 * Each per-look array holds one block per entry of LIGHT_LOOKS, at the same index.
	 */
	public static final class_2248[] LIGHT_FONTS;
	public static final class_2248[] SKY_LENSES;
	public static final class_2248[] MIRRORS;
	public static final class_2248[] VOTIVE_MIRRORS;
	public static final class_2248[] BELLSTONES;
	public static final class_2248[] SPLITTING_PRISMS;
	public static final class_2248[] FOCUSING_LENSES;
	public static final class_2248[] SANCTUM_DOORS;
	/**
	 * Aliases for index 0 of each per-look array, the default look with unprefixed names.
	 */
	public static final class_2248 LIGHT_FONT;
	public static final class_2248 SKY_LENS;
	public static final class_2248 MIRROR;
	public static final class_2248 VOTIVE_MIRROR;
	public static final class_2248 BELLSTONE;
	public static final class_2248 SPLITTING_PRISM;
	public static final class_2248 FOCUSING_LENS;
	public static final class_2248 SANCTUM_DOOR;
	/**
	 * Flat views over the per-look arrays, built in the static block after the arrays are filled.
	 */
	public static final class_2248[] LIGHT_SOURCES;
	public static final class_2248[] LIGHT_BLOCKS;
	/**
	 * Prefixes of the lift looks, indexed like LIGHT_LOOKS for its first three entries.
	 */
	public static final String[] LIFT_LOOKS;
	public static final class_2248[] LITANY_WELLS;
	public static final class_2248[] FOLD_STONES;
	public static final class_2248[] LIFT_RAILS;
	public static final class_2248[] LIFT_STOPS;
	public static final class_2248 FOLDED_SPACE;
	public static final class_2248 LITANY_COLUMN;
	/**
	 * One entry per PylonColours id, at the same index.
	 */
	public static final class_2248[] STOLEN_CLUSTERS;
	public static final class_2248[] STOLEN_LARGE_BUDS;
	public static final class_2248[] STOLEN_SMALL_BUDS;
	public static final class_2248 FORGE_STONE;
	public static final class_2248 FORGE_PILLAR;
	public static final class_2248 FORGE_HEART;

	static {
		// For example, i = 1 reads dusk and registers chasm_plate_dusk through chasm_trim_dusk,
		// each from chasmStone(1, light).
		for (int i = 0; i < 3; i++) {
			String band = CHASM_BANDS[i];
			// Within a band only the light varies: plate, pillar and trim 0, seam 10, engraved 3;
			// the pillar alone uses class_2465.
			CHASM_PLATES[i] = register("chasm_plate_" + band, new class_2248(chasmStone(i, 0)));
			CHASM_SEAMS[i] = register("chasm_seam_" + band, new class_2248(chasmStone(i, 10)));
			CHASM_ENGRAVED[i] = register("chasm_engraved_" + band, new class_2248(chasmStone(i, 3)));
			CHASM_PILLARS[i] = register("chasm_pillar_" + band, new class_2465(chasmStone(i, 0)));
			CHASM_TRIMS[i] = register("chasm_trim_" + band, new class_2248(chasmStone(i, 0)));
		}
		// Foundry stones reuse spireStone, so they match the spire stones in colour, strength and
		// sound; only the seam (10) and engraved sun (4) give off light.
		FOUNDRY_STONE = register("foundry_stone", new class_2248(spireStone(0)));
		FOUNDRY_STONE_BANDED = register("foundry_stone_banded", new class_2248(spireStone(0)));
		FOUNDRY_SEAM = register("foundry_seam", new class_2248(spireStone(10)));
		ENGRAVED_SUN = register("engraved_sun", new class_2248(spireStone(4)));
		FOUNDRY_PILLAR = register("foundry_pillar", new class_2465(spireStone(0)));
		SUN_TRIM = register("sun_trim", new class_2248(spireStone(0)));
		// Metal plate with strength 3.0/6.0 and method_29292, the same sound group as the
		// foundry's unbreakable machines.
		COPPER_PLATE = register("copper_plate",
				new class_2248(class_4970.class_2251.method_9637().method_31710(class_3620.field_15987).method_29292()
						.method_9629(3.0F, 6.0F).method_9626(class_2498.field_27204)));
		// A solid light source at 12 for every state, with method_29292 and strength 1.5/6.0.
		AMBER_CRYSTAL = register("amber_crystal",
				new class_2248(class_4970.class_2251.method_9637().method_31710(class_3620.field_15987)
						.method_9629(1.5F, 6.0F).method_29292().method_9626(class_2498.field_27197)
						.method_9631(s -> 12)));
		// Glass-like: light 3 and all four predicates false, the same chain as moon glass in
		// another colour.
		AMBER_GLASS = register("amber_glass",
				new class_8923(class_4970.class_2251.method_9637().method_31710(class_3620.field_15987)
						.method_51368(class_2766.field_12645).method_9632(0.3F).method_9626(class_2498.field_11537)
						.method_22488().method_9631(s -> 3)
						.method_26235((state, level, pos, type) -> false).method_26236((s, l, p) -> false)
						.method_26243((s, l, p) -> false).method_26245((s, l, p) -> false)));
		// Unbreakable and replaceable through method_51371, light 15; method_26249 is the one
		// predicate here returning true rather than false.
		MOLTEN_GLASS = register("molten_glass",
				new MoltenGlassBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_16002)
						.method_9629(-1.0F, 3600000.0F).method_42327().method_9631(s -> 15).method_51371()
						.method_50012(class_3619.field_15972)
						.method_26235((state, level, pos, type) -> false)
						.method_26249((s, l, p) -> true).method_22488()));
		// Receives the instance just registered. It must run after the assignment above, since
		// before that MOLTEN_GLASS is still null.
		MoltenGlassBlock.init(MOLTEN_GLASS);
		POUR_BRIDGE = register("pour_bridge",
				new PourBridgeBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_15987)
						.method_9629(-1.0F, 3600000.0F).method_42327().method_9626(class_2498.field_27204)
						.method_50012(class_3619.field_15972)));
		ASSEMBLY_BELT = register("assembly_belt",
				new AssemblyBeltBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_15987)
						.method_9629(-1.0F, 3600000.0F).method_42327().method_9626(class_2498.field_27204)
						.method_50012(class_3619.field_15972)));
		// The ward glint and prism glint have identical settings, including method_26250, and
		// differ only in their block class.
		WARD_GLINT = register("ward_glint",
				new WardGlintBlock(class_4970.class_2251.method_9637().method_9634().method_42327().method_51371()
						.method_9618().method_26250().method_50012(class_3619.field_15971)));
		PRISM_GLINT = register("prism_glint",
				new PrismGlintBlock(class_4970.class_2251.method_9637().method_9634().method_42327().method_51371()
						.method_9618().method_26250().method_50012(class_3619.field_15971)));
		// Unbreakable, like the other foundry fixtures, and also method_22488.
		RELIC_STAND = register("relic_stand",
				new RelicStandBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_15987)
						.method_9629(-1.0F, 3600000.0F).method_42327().method_9626(class_2498.field_27204)
						.method_22488().method_50012(class_3619.field_15972)));
		FURNACE_HEART = register("furnace_heart",
				new FurnaceHeartBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_15987)
						.method_9629(-1.0F, 3600000.0F).method_42327().method_9626(class_2498.field_27204)
						.method_50012(class_3619.field_15972)));
		ASSEMBLY_DRIVE = register("assembly_drive",
				new AssemblyDriveBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_15987)
						.method_9629(-1.0F, 3600000.0F).method_42327().method_9626(class_2498.field_27204)
						.method_50012(class_3619.field_15972)));
		SUNDIAL = register("sundial",
				new SundialBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_15987)
						.method_9629(-1.0F, 3600000.0F).method_42327().method_9626(class_2498.field_11544)
						.method_50012(class_3619.field_15972)));
		FOUNDRY_PLINTH = register("foundry_plinth",
				new HintPlinthBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_15987)
						.method_9629(-1.0F, 3600000.0F).method_42327().method_9626(class_2498.field_11544)
						.method_50012(class_3619.field_15972)));
		// Same plant-style chain as the withered mushroom, but lit at 7 with a glass sound.
		GLASS_FLOWER = register("glass_flower",
				new GlassFlowerBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_15987)
						.method_9634().method_9618().method_9626(class_2498.field_11537).method_9631(s -> 7)
						.method_49229(class_4970.class_2250.field_10657).method_50012(class_3619.field_15971)));
		// Same unbreakable, collisionless chain as the orrery and moon gyre.
		CAUGHT_SUN = register("caught_sun",
				new CaughtSunBlock(class_4970.class_2251.method_9637().method_9629(-1.0F, 3600000.0F)
						.method_42327().method_9634().method_22488().method_50012(class_3619.field_15972)
						.method_26235((state, level, pos, type) -> false)));
		// Lit at 15 while LIT is true and 4 otherwise. It has strength 3.0/6.0 but drops nothing,
		// like the spire bell and chasm moon parts.
		CAUGHT_SUN_PART = register("caught_sun_part",
				new CaughtSunPartBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_15987)
						.method_9629(3.0F, 6.0F).method_42327().method_9626(class_2498.field_27197).method_9634()
						.method_22488().method_50012(class_3619.field_15972)
						.method_9631(s -> s.method_11654(CaughtSunPartBlock.LIT) ? 15 : 4)
						.method_26235((state, level, pos, type) -> false)
						.method_26243((state, level, pos) -> false).method_26245((state, level, pos) -> false)));
		// Three FoundryMechanismBlock kinds; the lens and sheets are collisionless with no colour,
		// while the wheel drops method_9634 and adds colour and a metal sound.
		GREAT_LENS = register("great_lens",
				new FoundryMechanismBlock(FoundryMechanismBlock.Kind.LENS,
						class_4970.class_2251.method_9637().method_9629(-1.0F, 3600000.0F).method_42327()
								.method_9634().method_22488().method_50012(class_3619.field_15972)
								.method_26235((state, level, pos, type) -> false)));
		COOLING_SHEETS = register("cooling_sheets",
				new FoundryMechanismBlock(FoundryMechanismBlock.Kind.SHEETS,
						class_4970.class_2251.method_9637().method_9629(-1.0F, 3600000.0F).method_42327()
								.method_9634().method_22488().method_50012(class_3619.field_15972)
								.method_26235((state, level, pos, type) -> false)));
		GRINDING_WHEEL = register("grinding_wheel",
				new FoundryMechanismBlock(FoundryMechanismBlock.Kind.WHEEL,
						class_4970.class_2251.method_9637().method_31710(class_3620.field_15987)
								.method_9629(-1.0F, 3600000.0F).method_42327().method_9626(class_2498.field_27204)
								.method_22488().method_50012(class_3619.field_15972)));
		// Trophies are breakable at 1.5/6.0, unlike the unbreakable originals, and glow at 10, 4
		// and 6.
		CAUGHT_SUN_TROPHY = register("caught_sun_trophy",
				new TrophyBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_15987)
						.method_9629(1.5F, 6.0F).method_9626(class_2498.field_27204).method_22488()
						.method_9631(s -> 10)));
		MOON_CRYSTAL = register("moon_crystal",
				new class_2248(class_4970.class_2251.method_9637().method_31710(class_3620.field_16016)
						.method_9629(1.5F, 6.0F).method_29292().method_9626(class_2498.field_27197)
						.method_9631(s -> 12)));
		MOON_GLASS = register("moon_glass",
				new class_8923(class_4970.class_2251.method_9637().method_31710(class_3620.field_16016)
						.method_51368(class_2766.field_12645).method_9632(0.3F).method_9626(class_2498.field_11537)
						.method_22488().method_9631(s -> 3)
						.method_26235((state, level, pos, type) -> false).method_26236((s, l, p) -> false)
						.method_26243((s, l, p) -> false).method_26245((s, l, p) -> false)));
		// A band-1 chasm stone builder lit at 6, so it matches chasm_engraved_dusk apart from its
		// light.
		MOON_PHASE = register("moon_phase", new MoonPhaseBlock(chasmStone(1, 6)));
		MOON_GYRE = register("moon_gyre",
				new MoonGyreBlock(class_4970.class_2251.method_9637().method_9629(-1.0F, 3600000.0F).method_42327()
						.method_9634().method_22488().method_50012(class_3619.field_15972)
						.method_26235((state, level, pos, type) -> false)));
		CHASM_MOON = register("chasm_moon",
				new ChasmMoonBlock(class_4970.class_2251.method_9637().method_9629(-1.0F, 3600000.0F)
						.method_42327().method_9634().method_22488().method_50012(class_3619.field_15972)
						.method_26235((state, level, pos, type) -> false)));
		CHASM_MOON_PART = register("chasm_moon_part",
				new ChasmMoonPartBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_16016)
						.method_9629(3.0F, 6.0F).method_42327().method_9626(class_2498.field_27197).method_9634()
						.method_22488().method_50012(class_3619.field_15972)
						.method_26235((state, level, pos, type) -> false)
						.method_26243((state, level, pos) -> false).method_26245((state, level, pos) -> false)));
		// A class_3749 in its own colour, lit at 13, with strength 3.5 for both values.
		MOON_LANTERN = register("moon_lantern",
				new class_3749(class_4970.class_2251.method_9637().method_31710(class_3620.field_16005)
						.method_51369().method_9632(3.5F).method_9626(class_2498.field_17734).method_9631(s -> 13)
						.method_22488().method_50012(class_3619.field_15971)));
		SPIRE_BELL_TROPHY = register("spire_bell_trophy",
				new TrophyBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_16030)
						.method_9629(1.5F, 6.0F).method_9626(class_2498.field_11537).method_22488()
						.method_9631(s -> 4)));
		CHASM_MOON_TROPHY = register("chasm_moon_trophy",
				new TrophyBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_16016)
						.method_9629(1.5F, 6.0F).method_9626(class_2498.field_27197).method_22488()
						.method_9631(s -> 6)));
		// The light lambda calls MelrovexConfig.get() when it is evaluated, not when this line
		// runs, so the level comes from the config rather than a constant.
		SPRITE_LIGHT = register("sprite_light",
				new SpriteLightBlock(class_4970.class_2251.method_9637().method_9634().method_22488()
						.method_42327().method_9618().method_51371()
						.method_9631(s -> MelrovexConfig.get().spriteLight).method_50012(class_3619.field_15971)));
		// Unbreakable like the other anchors, but the only one of the three pylon blocks here
		// without a colour.
		BRIDGE_ANCHOR = register("bridge_anchor",
				new PylonBlocks.BridgeAnchor(class_4970.class_2251.method_9637().method_9634().method_22488()
						.method_42327().method_9629(-1.0F, 3600000.0F).method_51371()));
		FLOATING_STEP = register("floating_step",
				new FloatingStepBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
						.method_9629(1.5F, 6.0F).method_29292().method_9626(class_2498.field_11544)
						.method_9631(state -> 6).method_22488()));
		HALO_FRAGMENT = register("halo_fragment",
				new PylonBlocks.HaloFragment(class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
						.method_9629(1.5F, 6.0F).method_29292().method_9626(class_2498.field_11544)
						.method_9631(state -> 7).method_22488()));

		// The empty prefix comes first so look 0 keeps unprefixed names such as light_font, which
		// lightLookOf reads as 0; the order must match the cases in lightLook and lightLookOf.
		LIGHT_LOOKS = new String[]{"", "moonsilver_", "ember_", "pilgrim_"};
		// These sizes are literals while the loop runs to LIGHT_LOOKS.length; adding a look
		// without resizing all eight arrays throws an index error during class initialization.
		LIGHT_FONTS = new class_2248[4];
		SKY_LENSES = new class_2248[4];
		MIRRORS = new class_2248[4];
		VOTIVE_MIRRORS = new class_2248[4];
		BELLSTONES = new class_2248[4];
		SPLITTING_PRISMS = new class_2248[4];
		FOCUSING_LENSES = new class_2248[4];
		SANCTUM_DOORS = new class_2248[4];
		for (int i = 0; i < LIGHT_LOOKS.length; i++) {
			String look = LIGHT_LOOKS[i];
			// For example, i = 2 registers ember_light_font from lightLook(2, 12), and lightLookOf
			// gives 2 back for it.
			LIGHT_FONTS[i] = register(look + "light_font", new LightFontBlock(lightLook(i, 12)));
			SKY_LENSES[i] = register(look + "sky_lens", new SkyLensBlock(lightLook(i, 8)));
			MIRRORS[i] = register(look + "mirror", new MirrorBlock(lightLook(i, 0)));
			VOTIVE_MIRRORS[i] = register(look + "votive_mirror", new VotiveMirrorBlock(lightLook(i, 0)));
			// The second method_9631 call replaces the constant 0 from lightLook, so a bellstone
			// gives 12 while LIT is true and 3 otherwise.
			BELLSTONES[i] = register(look + "bellstone",
					new BellstoneBlock(lightLook(i, 0)
							.method_9631(s -> s.method_11654(BellstoneBlock.LIT) ? 12 : 3)));
			SPLITTING_PRISMS[i] = register(look + "splitting_prism", new SplittingPrismBlock(lightLook(i, 6)));
			FOCUSING_LENSES[i] = register(look + "focusing_lens", new FocusingLensBlock(lightLook(i, 4)));
			// Only the default-look door is unbreakable and drops nothing.
			SANCTUM_DOORS[i] = register(look + "sanctum_door",
					new SanctumDoorBlock(i == 0
							? lightLook(i, 0).method_9629(-1.0F, 3600000.0F).method_42327()
							: lightLook(i, 0)));
		}
		// Index 0 is the default look, so these aliases name the unprefixed blocks.
		LIGHT_FONT = LIGHT_FONTS[0];
		SKY_LENS = SKY_LENSES[0];
		MIRROR = MIRRORS[0];
		VOTIVE_MIRROR = VOTIVE_MIRRORS[0];
		BELLSTONE = BELLSTONES[0];
		SPLITTING_PRISM = SPLITTING_PRISMS[0];
		FOCUSING_LENS = FOCUSING_LENSES[0];
		SANCTUM_DOOR = SANCTUM_DOORS[0];
		// Eight entries: the four light fonts in look order, then the four sky lenses.
		LIGHT_SOURCES = Stream
				.of(LIGHT_FONTS, SKY_LENSES)
				.flatMap(Arrays::stream).toArray(class_2248[]::new);
		// Every per-look block, 8 kinds times 4 looks, 32 entries grouped by kind and then by
		// look.
		LIGHT_BLOCKS = Stream
				.of(LIGHT_FONTS, SKY_LENSES, MIRRORS, VOTIVE_MIRRORS,
						BELLSTONES, SPLITTING_PRISMS, FOCUSING_LENSES,
						SANCTUM_DOORS)
				.flatMap(Arrays::stream).toArray(class_2248[]::new);

		// Only three lift looks: there is no pilgrim_ lift block, so the lift arrays are sized 3.
		LIFT_LOOKS = new String[]{"", "moonsilver_", "ember_"};
		LITANY_WELLS = new class_2248[3];
		FOLD_STONES = new class_2248[3];
		LIFT_RAILS = new class_2248[3];
		LIFT_STOPS = new class_2248[3];
		// The lift loop reuses lightLook(i, ...) with the same index, so each lift block takes the
		// colour and sound of the matching light look.
		for (int i = 0; i < LIFT_LOOKS.length; i++) {
			// Lit at 10 while AWAKE is true and 2 otherwise, replacing the 0 from lightLook.
			LITANY_WELLS[i] = register(LIFT_LOOKS[i] + "litany_well",
					new LitanyWellBlock(lightLook(i, 0)
							.method_9631(s -> s.method_11654(LitanyWellBlock.AWAKE) ? 10 : 2)));
			// Overrides the strength from lightLook with 3.0/6.0, and the light is 0 only when
			// PART is PLAIN and 7 for every other part.
			FOLD_STONES[i] = register(LIFT_LOOKS[i] + "fold_stone",
					new FoldStoneBlock(lightLook(i, 0).method_9629(3.0F, 6.0F)
							.method_9631(s -> s.method_11654(FoldStoneBlock.PART) == FoldStoneBlock.Part.PLAIN ? 0 : 7)));
			// Rails and stops are the same class; the stop passes true and has light 7 against the
			// rail's 5.
			LIFT_RAILS[i] = register(LIFT_LOOKS[i] + "lift_rail",
					new LiftRailBlock(lightLook(i, 5).method_50012(class_3619.field_15971), false));
			LIFT_STOPS[i] = register(LIFT_LOOKS[i] + "lift_stop",
					new LiftRailBlock(lightLook(i, 7).method_50012(class_3619.field_15971), true));
		}
		// The single-value method_9632(-1.0F) gives the same unbreakable hardness as the -1 pairs
		// above; light is 11 while PAIRED is true and 6 otherwise.
		FOLDED_SPACE = register("folded_space",
				new FoldedSpaceBlock(class_4970.class_2251.method_9637().method_9634().method_22488()
						.method_42327().method_9632(-1.0F).method_9626(class_2498.field_11537)
						.method_50012(class_3619.field_15972)
						.method_9631(s -> s.method_11654(FoldedSpaceBlock.PAIRED) ? 11 : 6)
						.method_26235((state, level, pos, type) -> false)));
		// Builds its own sound group from five sound events, with 0.0 and 1.0 as the first two
		// arguments, and takes its light from the config the way the sprite light does.
		LITANY_COLUMN = register("litany_column",
				new LitanyColumnBlock(class_4970.class_2251.method_9637().method_9634().method_22488()
						.method_42327().method_9618().method_51371().method_50012(class_3619.field_15971)
						.method_9626(new class_2498(0.0F, 1.0F, class_3417.field_26979, class_3417.field_26941,
								class_3417.field_26940, class_3417.field_26982, class_3417.field_26981))
						.method_9631(s -> MelrovexConfig.get().litanyColumnLight)
						.method_26235((state, level, pos, type) -> false)));

		// Sized from PylonColours.IDS so every colour gets one block per stage; adding an id adds
		// three registrations with no change here.
		STOLEN_CLUSTERS = new class_2248[PylonColours.IDS.length];
		STOLEN_LARGE_BUDS = new class_2248[PylonColours.IDS.length];
		STOLEN_SMALL_BUDS = new class_2248[PylonColours.IDS.length];
		for (int i = 0; i < PylonColours.IDS.length; i++) {
			String colour = PylonColours.IDS[i];
			// For a colour id c the names are c_crystal_cluster, large_c_crystal_bud and
			// small_c_crystal_bud; the arguments and lights follow the dusk crystal pattern
			// (lights 5, 4, 1).
			STOLEN_CLUSTERS[i] = register(colour + "_crystal_cluster",
					new class_5542(14.0F, 2.0F, crystalProperties(class_3620.field_15993, class_2498.field_27198, 5)));
			STOLEN_LARGE_BUDS[i] = register("large_" + colour + "_crystal_bud",
					new class_5542(10.0F, 5.0F, crystalProperties(class_3620.field_15993, class_2498.field_27201, 4)));
			STOLEN_SMALL_BUDS[i] = register("small_" + colour + "_crystal_bud",
					new class_5542(5.0F, 6.0F, crystalProperties(class_3620.field_15993, class_2498.field_27199, 1)));
		}

		// Each forge part calls forgeProperties() again, so the pillar's extra method_22488
		// changes only the pillar; the boolean sets the stone and pillar apart.
		FORGE_STONE = register("forge_stone", new ForgePartBlock(forgeProperties(), false));
		FORGE_PILLAR = register("forge_pillar", new ForgePartBlock(forgeProperties().method_22488(), true));
		FORGE_HEART = register("forge_heart", new ForgeHeartBlock(forgeProperties()));
	}

	/**
	 * Shared by the machine metals: method_29292 and strength 4.0/6.0, with the colour as the only
	 * thing that varies.
	 */
	private static class_4970.class_2251 machineMetal(class_3620 colour) {
		return class_4970.class_2251.method_9637().method_31710(colour).method_9629(4.0F, 6.0F).method_29292()
				.method_9626(class_2498.field_27204);
	}

	/**
	 * Identical to furnish except for colour field_15993; the light is captured once per call into
	 * the lambda.
	 */
	private static class_4970.class_2251 moonFurnish(int light, class_2498 sound) {
		return class_4970.class_2251.method_9637().method_31710(class_3620.field_15993).method_9629(1.5F, 6.0F)
				.method_29292().method_9626(sound).method_22488().method_9631(s -> light);
	}

	/**
	 * The plant builder for moon furnishings: method_9618, method_9634 and method_22488, with a
	 * constant light.
	 */
	private static class_4970.class_2251 moonPlant(int light) {
		return class_4970.class_2251.method_9637().method_31710(class_3620.field_16016).method_9618().method_9634()
				.method_22488().method_9626(class_2498.field_27198).method_9631(s -> light)
				.method_50012(class_3619.field_15971);
	}

	/**
	 * Base for the first furnishing set: method_29292, strength 1.5/6.0, method_22488 and a light
	 * that ignores state.
	 */
	private static class_4970.class_2251 furnish(int light, class_2498 sound) {
		return class_4970.class_2251.method_9637().method_31710(class_3620.field_16009).method_9629(1.5F, 6.0F)
				.method_29292().method_9626(sound).method_22488().method_9631(s -> light);
	}

	/** A box shape in pixel coordinates (0 to 16). */
	private static class_265 px(double x0, double y0, double z0, double x1, double y1, double z1) {
		// Passes the six values through to class_2248.method_9541 unchanged.
		return class_2248.method_9541(x0, y0, z0, x1, y1, z1);
	}

	/**
	 * Band 0 and 1 get their own colours; 2, like any other value, falls to field_16009, so an
	 * out-of-range band still builds a block.
	 */
	private static class_4970.class_2251 chasmStone(int band, int light) {
		class_3620 colour = band == 0 ? class_3620.field_15993
				: band == 1 ? class_3620.field_15978 : class_3620.field_16009;
		return class_4970.class_2251.method_9637().method_31710(colour).method_51368(class_2766.field_12653)
				.method_29292().method_9629(3.0F, 6.0F).method_9626(class_2498.field_29036).method_9631(s -> light);
	}

	/**
	 * The stone base shared by the spire and foundry families; the light is the only parameter.
	 */
	private static class_4970.class_2251 spireStone(int light) {
		return class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
				.method_51368(class_2766.field_12653).method_29292().method_9629(3.0F, 6.0F)
				.method_9626(class_2498.field_29036).method_9631(s -> light);
	}

	/**
	 * Shared by the rose glass block and pane; all four predicates return false and the light is
	 * fixed at 4.
	 */
	private static class_4970.class_2251 spireGlass() {
		return class_4970.class_2251.method_9637().method_31710(class_3620.field_16030)
				.method_51368(class_2766.field_12645).method_9632(0.3F).method_9626(class_2498.field_11537)
				.method_22488().method_9631(s -> 4)
				.method_26235((state, level, pos, type) -> false).method_26236((s, l, p) -> false)
				.method_26243((s, l, p) -> false).method_26245((s, l, p) -> false);
	}

	/**
	 * Bone stone builder; only the light differs between callers.
	 */
	private static class_4970.class_2251 boneStone(int light) {
		return class_4970.class_2251.method_9637().method_31710(class_3620.field_16003).method_9629(1.5F, 6.0F)
				.method_29292().method_9626(class_2498.field_27203).method_9631(s -> light);
	}

	/** Light-family look of a block, read from the prefix of its registry path. */
	public static int lightLookOf(class_2248 block) {
		// Looks the block up in class_7923.field_41175 and takes only the path of its id, so the
		// namespace plays no part.
		String path = class_7923.field_41175.method_10221(block).method_12832();
		// The prefixes are tested in look order and anything else returns 0; for example
		// moonsilver_bellstone gives 1 and sanctum_door gives 0. The test looks at the prefix
		// alone, so it answers for any block.
		return path.startsWith("moonsilver_") ? 1 : path.startsWith("ember_") ? 2
				: path.startsWith("pilgrim_") ? 3 : 0;
	}

	/**
	 * Builds the settings for one look, index as in LIGHT_LOOKS, with a constant light.
	 */
	private static class_4970.class_2251 lightLook(int look, int light) {
		// Strength, method_29292, light and method_22488 are set once here, before the
		// look-specific colour and sound are added in the switch.
		class_4970.class_2251 props = class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F).method_29292()
				.method_9631(s -> light).method_22488();
		class_4970.class_2251 result;
		switch (look) {
			case 1: // moonsilver
				result = props.method_31710(class_3620.field_16005).method_9626(class_2498.field_11533);
				break;
			case 2: // ember
				result = props.method_31710(class_3620.field_33532).method_9626(class_2498.field_29035);
				break;
			case 3: // pilgrim
				result = props.method_31710(class_3620.field_16003).method_9626(class_2498.field_22149);
				break;
			// Covers look 0 and any index outside 1 to 3, so callers past the end still get the
			// default colour and sound.
			default:
				result = props.method_31710(class_3620.field_16009).method_9626(class_2498.field_11544);
				break;
		}
		return result;
	}

	/**
	 * Strength 2.0/6.0 sets pylon stone apart from the 1.5 vesperine stones it otherwise matches.
	 */
	private static class_4970.class_2251 pylonStone() {
		return class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
				.method_51368(class_2766.field_12653).method_29292().method_9629(2.0F, 6.0F)
				.method_9626(class_2498.field_11544);
	}

	/** Forge parts glow only while awake. */
	private static class_4970.class_2251 forgeProperties() {
		// Checking method_28498 first means a block whose states lack AWAKE gets 0 instead of
		// having the property read; a forge part glows at 10 when AWAKE is true.
		return class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
				.method_51368(class_2766.field_12653).method_29292().method_9629(3.0F, 9.0F)
				.method_9631(state -> state.method_28498(ForgePartBlock.AWAKE)
						&& state.method_11654(ForgePartBlock.AWAKE) ? 10 : 0);
	}

	/**
	 * Seam builder for the litany seams; the light is constant across states.
	 */
	private static class_4970.class_2251 seamProperties(int light) {
		return class_4970.class_2251.method_9637().method_31710(class_3620.field_16026).method_51369()
				.method_22488().method_9632(0.5F).method_9626(class_2498.field_11537).method_9631(state -> light)
				.method_50012(class_3619.field_15971);
	}

	/**
	 * Shared by the dusk, grace and colour crystals; every crystal built from it has strength 1.5
	 * and push reaction field_15971.
	 */
	private static class_4970.class_2251 crystalProperties(class_3620 colour, class_2498 sound, int light) {
		return class_4970.class_2251.method_9637().method_31710(colour).method_51369().method_22488()
				.method_9632(1.5F).method_9626(sound).method_9631(state -> light)
				.method_50012(class_3619.field_15971);
	}

	/**
	 * Registers the block under Melrovex.id(name) in class_7923.field_41175 and returns what
	 * class_2378.method_10230 returns, so each field holds the registered instance.
	 */
	private static class_2248 register(String name, class_2248 block) {
		return class_2378.method_10230(class_7923.field_41175, Melrovex.id(name), block);
	}

	/**
	 * Empty on purpose: calling it forces this class to initialize, which runs every registration
	 * above exactly once.
	 */
	public static void init() {}

	/**
	 * Private so the class is never instantiated; everything here is static.
	 */
	private ModBlocks() {}
}
