/*
 * Registers every entity type the mod adds in the game's entity-type registry, each as a public
 * static final field whose initializer builds the type and passes it to register. Living types go
 * through Fabric's createMob builder, which also attaches default attributes and, for five of
 * them, a spawn-placement check; the rest use the plain builder with no attributes. Class
 * initialization runs the initializers top to bottom exactly once, so callers only need to call
 * init() to make all the registrations happen.
 */
package com.melrovex.registry;

import com.melrovex.Melrovex;
import com.melrovex.ally.BoreHauler;
import com.melrovex.ally.SalvagedSentinel;
import com.melrovex.ally.WayfinderSprite;
import com.melrovex.chasm.BoreShard;
import com.melrovex.chasm.EngineCog;
import com.melrovex.chasm.MarshalMoon;
import com.melrovex.chasm.MoonMarshal;
import com.melrovex.chasm.RiftLine;
import com.melrovex.chasm.TetherSlab;
import com.melrovex.chasm.TideStone;
import com.melrovex.chasm.TitheEngine;
import com.melrovex.chasm.Vowsworn;
import com.melrovex.device.AnchorSpike;
import com.melrovex.device.FoldBoulder;
import com.melrovex.echo.EchoGrazer;
import com.melrovex.echo.EchoWolf;
import com.melrovex.foundry.Glasswright;
import com.melrovex.foundry.KilnReject;
import com.melrovex.foundry.LensTurret;
import com.melrovex.foundry.MirrorMimic;
import com.melrovex.foundry.PrismSentinel;
import com.melrovex.halo.ThrownRing;
import com.melrovex.lift.HaloPlatform;
import com.melrovex.mob.FoldSkirmisher;
import com.melrovex.mob.Lamplancer;
import com.melrovex.mob.LanternHunter;
import com.melrovex.mob.LightLance;
import com.melrovex.mob.VesperineScout;
import com.melrovex.pilgrim.WaywardPilgrim;
import com.melrovex.pylon.GlassSliver;
import com.melrovex.spire.BellCage;
import com.melrovex.spire.BellWarden;
import com.melrovex.spire.CenserPriest;
import com.melrovex.spire.DriftingSegment;
import com.melrovex.spire.HaloSentinel;
import com.melrovex.spire.Herald;
import com.melrovex.spire.HeraldHalo;
import com.melrovex.spire.HeraldHold;
import com.melrovex.spire.ThrownHalo;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityType;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_2902;
import net.minecraft.class_7923;
import net.minecraft.class_9169;

/**
 * Entity type registration.
 */
public final class ModEntities {
	/**
	 * First of three hostile types that share VesperineScout's spawn check, with ground placement
	 * and height read from the motion-blocking-no-leaves heightmap. The size call takes width then
	 * height, here a 0.6 by 1.95 box with eyes at 1.6, and a tracking range of 10 chunks, which
	 * the server multiplies by 16 to get 160 blocks.
	 */
	public static final class_1299<FoldSkirmisher> FOLD_SKIRMISHER = register("fold_skirmisher",
			FabricEntityType.Builder.createMob(FoldSkirmisher::new, class_1311.field_6302,
					builder -> builder.spawnRestriction(class_9169.field_48745,
									class_2902.class_2903.field_13203, VesperineScout::checkScoutSpawnRules)
							.defaultAttributes(FoldSkirmisher::createAttributes))
			.method_17687(0.6F, 1.95F)
			.method_55687(1.6F)
			.method_27299(10));

	/**
	 * Uses the same scout spawn check as above; the eye height of 1.9 sits 0.3 below the top of
	 * the 2.2-tall box.
	 */
	public static final class_1299<LanternHunter> LANTERN_HUNTER = register("lantern_hunter",
			FabricEntityType.Builder.createMob(LanternHunter::new, class_1311.field_6302,
					builder -> builder.spawnRestriction(class_9169.field_48745,
									class_2902.class_2903.field_13203, VesperineScout::checkScoutSpawnRules)
							.defaultAttributes(LanternHunter::createAttributes))
			.method_17687(0.65F, 2.2F)
			.method_55687(1.9F)
			.method_27299(10));

	/**
	 * Also uses the scout spawn check, although its box is shorter and wider than the other two.
	 */
	public static final class_1299<Lamplancer> LAMPLANCER = register("lamplancer",
			FabricEntityType.Builder.createMob(Lamplancer::new, class_1311.field_6302,
					builder -> builder.spawnRestriction(class_9169.field_48745,
									class_2902.class_2903.field_13203, VesperineScout::checkScoutSpawnRules)
							.defaultAttributes(Lamplancer::createAttributes))
			.method_17687(0.7F, 1.6F)
			.method_55687(1.3F)
			.method_27299(10));

	/**
	 * Plain builder in the misc category with no attributes; an update interval of 1 has the
	 * server send its position every tick instead of at the builder default.
	 */
	public static final class_1299<LightLance> LIGHT_LANCE = register("light_lance",
			class_1299.class_1300.<LightLance>method_5903(LightLance::new, class_1311.field_17715)
					.method_17687(0.3F, 0.3F)
					.method_27299(8)
					.method_27300(1));

	public static final class_1299<FoldBoulder> FOLD_BOULDER = register("fold_boulder",
			class_1299.class_1300.<FoldBoulder>method_5903(FoldBoulder::new, class_1311.field_17715)
					.method_17687(1.0F, 1.0F)
					.method_27299(10)
					.method_27300(1));

	/**
	 * Tracked over only 6 chunks, which is 96 blocks, and updated every 10 ticks, the second
	 * slowest interval set in this class after DRIFTING_SEGMENT.
	 */
	public static final class_1299<GlassSliver> GLASS_SLIVER = register("glass_sliver",
			class_1299.class_1300.<GlassSliver>method_5903(GlassSliver::new, class_1311.field_17715)
					.method_17687(0.25F, 0.25F)
					.method_27299(6)
					.method_27300(10));

	/**
	 * This and the next two are built with createMob and attributes but placed in the misc
	 * category and given no spawn restriction, unlike the hostile types above.
	 */
	public static final class_1299<WayfinderSprite> WAYFINDER_SPRITE = register("wayfinder_sprite",
			FabricEntityType.Builder.createMob(WayfinderSprite::new, class_1311.field_17715,
					builder -> builder.defaultAttributes(WayfinderSprite::createAttributes))
			.method_17687(0.5F, 0.7F)
			.method_55687(0.4F)
			.method_27299(8));

	public static final class_1299<SalvagedSentinel> SALVAGED_SENTINEL = register("salvaged_sentinel",
			FabricEntityType.Builder.createMob(SalvagedSentinel::new, class_1311.field_17715,
					builder -> builder.defaultAttributes(SalvagedSentinel::createAttributes))
			.method_17687(0.8F, 1.2F)
			.method_55687(0.56F)
			.method_27299(8));

	public static final class_1299<BoreHauler> BORE_HAULER = register("bore_hauler",
			FabricEntityType.Builder.createMob(BoreHauler::new, class_1311.field_17715,
					builder -> builder.defaultAttributes(BoreHauler::createAttributes))
			.method_17687(0.6F, 0.8F)
			.method_55687(0.6F)
			.method_27299(10));

	/**
	 * From here to LENS_TURRET, mobs get attributes but no spawn restriction, even those in the
	 * hostile category.
	 */
	public static final class_1299<CenserPriest> CENSER_PRIEST = register("censer_priest",
			FabricEntityType.Builder.createMob(CenserPriest::new, class_1311.field_6302,
					builder -> builder.defaultAttributes(CenserPriest::createAttributes))
			.method_17687(0.7F, 2.3F)
			.method_55687(2.0F)
			.method_27299(10));

	public static final class_1299<MoonMarshal> MOON_MARSHAL = register("moon_marshal",
			FabricEntityType.Builder.createMob(MoonMarshal::new, class_1311.field_6302,
					builder -> builder.defaultAttributes(MoonMarshal::createAttributes))
			.method_17687(1.0F, 4.6F)
			.method_55687(3.9F)
			.method_27299(12));

	/**
	 * method_5904 keeps instances of this type out of saved chunk data, so any that exist are gone
	 * after an unload or restart; ENGINE_COG, HERALD_HALO, HERALD_HOLD, BELL_CAGE, RIFT_LINE,
	 * THROWN_HALO and THROWN_RING make the same call.
	 */
	public static final class_1299<MarshalMoon> MARSHAL_MOON = register("marshal_moon",
			class_1299.class_1300.<MarshalMoon>method_5903(MarshalMoon::new, class_1311.field_17715)
					.method_17687(1.0F, 1.0F)
					.method_5904()
					.method_27299(10)
					.method_27300(1));

	public static final class_1299<BoreShard> BORE_SHARD = register("bore_shard",
			FabricEntityType.Builder.createMob(BoreShard::new, class_1311.field_6302,
					builder -> builder.defaultAttributes(BoreShard::createAttributes))
			.method_17687(0.7F, 1.1F)
			.method_55687(0.85F)
			.method_27299(10));

	public static final class_1299<Vowsworn> VOWSWORN = register("vowsworn",
			FabricEntityType.Builder.createMob(Vowsworn::new, class_1311.field_6302,
					builder -> builder.defaultAttributes(Vowsworn::createAttributes))
			.method_17687(0.8F, 2.2F)
			.method_55687(1.8F)
			.method_27299(10));

	/**
	 * Shares the longest tracking range here, 16 chunks, with TITHE_ENGINE and HERALD;
	 * method_19947 makes it immune to fire, and an interval of 1 sends its updates every tick.
	 */
	public static final class_1299<Glasswright> GLASSWRIGHT = register("glasswright",
			FabricEntityType.Builder.createMob(Glasswright::new, class_1311.field_6302,
					builder -> builder.defaultAttributes(Glasswright::createAttributes))
			.method_17687(2.2F, 4.6F)
			.method_55687(4.0F)
			.method_27299(16)
			.method_27300(1)
			.method_19947());

	public static final class_1299<PrismSentinel> PRISM_SENTINEL = register("prism_sentinel",
			FabricEntityType.Builder.createMob(PrismSentinel::new, class_1311.field_6302,
					builder -> builder.defaultAttributes(PrismSentinel::createAttributes))
			.method_17687(1.0F, 3.0F)
			.method_55687(2.6F)
			.method_27299(10));

	public static final class_1299<MirrorMimic> MIRROR_MIMIC = register("mirror_mimic",
			FabricEntityType.Builder.createMob(MirrorMimic::new, class_1311.field_6302,
					builder -> builder.defaultAttributes(MirrorMimic::createAttributes))
			.method_17687(0.6F, 1.8F)
			.method_55687(1.62F)
			.method_27299(10));

	/**
	 * Uses the creature category instead of hostile, as ECHO_GRAZER does, which decides which mob
	 * cap it counts against when it spawns naturally.
	 */
	public static final class_1299<KilnReject> KILN_REJECT = register("kiln_reject",
			FabricEntityType.Builder.createMob(KilnReject::new, class_1311.field_6294,
					builder -> builder.defaultAttributes(KilnReject::createAttributes))
			.method_17687(1.0F, 2.2F)
			.method_55687(1.75F)
			.method_27299(10)
			.method_19947());

	public static final class_1299<LensTurret> LENS_TURRET = register("lens_turret",
			FabricEntityType.Builder.createMob(LensTurret::new, class_1311.field_6302,
					builder -> builder.defaultAttributes(LensTurret::createAttributes))
			.method_17687(0.9F, 0.9F)
			.method_55687(0.5F)
			.method_27299(10)
			.method_19947());

	/**
	 * Has its own spawn check, EchoWolf::checkEchoSpawnRules, with the same ground placement and
	 * heightmap as the scout types.
	 */
	public static final class_1299<EchoWolf> ECHO_WOLF = register("echo_wolf",
			FabricEntityType.Builder.createMob(EchoWolf::new, class_1311.field_6302,
					builder -> builder.spawnRestriction(class_9169.field_48745,
									class_2902.class_2903.field_13203, EchoWolf::checkEchoSpawnRules)
							.defaultAttributes(EchoWolf::createAttributes))
			.method_17687(0.6F, 0.85F)
			.method_55687(0.68F)
			.method_27299(10));

	public static final class_1299<EchoGrazer> ECHO_GRAZER = register("echo_grazer",
			FabricEntityType.Builder.createMob(EchoGrazer::new, class_1311.field_6294,
					builder -> builder.spawnRestriction(class_9169.field_48745,
									class_2902.class_2903.field_13203, EchoGrazer::checkGrazerSpawnRules)
							.defaultAttributes(EchoGrazer::createAttributes))
			.method_17687(0.9F, 1.3F)
			.method_55687(1.1F)
			.method_27299(10));

	/**
	 * At 4 by 9 with eyes at 8 this is the largest box registered here; unlike GLASSWRIGHT it sets
	 * no update interval, so it keeps the builder default.
	 */
	public static final class_1299<TitheEngine> TITHE_ENGINE = register("tithe_engine",
			FabricEntityType.Builder.createMob(TitheEngine::new, class_1311.field_6302,
					builder -> builder.defaultAttributes(TitheEngine::createAttributes))
			.method_17687(4.0F, 9.0F)
			.method_55687(8.0F)
			.method_27299(16)
			.method_19947());

	/**
	 * Neither an update interval nor fire immunity is set, so both stay at the builder defaults,
	 * while saving is turned off.
	 */
	public static final class_1299<EngineCog> ENGINE_COG = register("engine_cog",
			class_1299.class_1300.<EngineCog>method_5903(EngineCog::new, class_1311.field_17715)
					.method_17687(2.4F, 3.6F)
					.method_5904()
					.method_27299(10));

	public static final class_1299<HaloSentinel> HALO_SENTINEL = register("halo_sentinel",
			FabricEntityType.Builder.createMob(HaloSentinel::new, class_1311.field_6302,
					builder -> builder.defaultAttributes(HaloSentinel::createAttributes))
			.method_17687(1.4F, 2.0F)
			.method_55687(1.125F)
			.method_27299(10));

	public static final class_1299<BellWarden> BELL_WARDEN = register("bell_warden",
			FabricEntityType.Builder.createMob(BellWarden::new, class_1311.field_6302,
					builder -> builder.defaultAttributes(BellWarden::createAttributes))
			.method_17687(1.6F, 3.4F)
			.method_55687(2.3F)
			.method_27299(12));

	public static final class_1299<Herald> HERALD = register("herald",
			FabricEntityType.Builder.createMob(Herald::new, class_1311.field_6302,
					builder -> builder.defaultAttributes(Herald::createAttributes))
			.method_17687(1.8F, 4.8F)
			.method_55687(4.1F)
			.method_27299(16)
			.method_19947());

	public static final class_1299<HeraldHalo> HERALD_HALO = register("herald_halo",
			class_1299.class_1300.<HeraldHalo>method_5903(HeraldHalo::new, class_1311.field_17715)
					.method_17687(0.8F, 0.8F)
					.method_27299(10)
					.method_27300(1)
					.method_5904());

	public static final class_1299<HeraldHold> HERALD_HOLD = register("herald_hold",
			class_1299.class_1300.<HeraldHold>method_5903(HeraldHold::new, class_1311.field_17715)
					.method_17687(0.5F, 0.5F)
					.method_27299(10)
					.method_27300(1)
					.method_5904());

	public static final class_1299<BellCage> BELL_CAGE = register("bell_cage",
			class_1299.class_1300.<BellCage>method_5903(BellCage::new, class_1311.field_17715)
					.method_17687(2.1F, 3.0F)
					.method_27299(10)
					.method_27300(1)
					.method_5904());

	/**
	 * A flat 3 by 0.5 box with the slowest update interval in this class, 20 ticks, so clients get
	 * a fresh position about once a second.
	 */
	public static final class_1299<DriftingSegment> DRIFTING_SEGMENT = register("drifting_segment",
			class_1299.class_1300.<DriftingSegment>method_5903(DriftingSegment::new, class_1311.field_17715)
					.method_17687(3.0F, 0.5F)
					.method_27299(10)
					.method_27300(20)
					.method_19947());

	public static final class_1299<TideStone> TIDE_STONE = register("tide_stone",
			class_1299.class_1300.<TideStone>method_5903(TideStone::new, class_1311.field_17715)
					.method_17687(3.0F, 1.0F)
					.method_27299(10)
					.method_27300(2)
					.method_19947());

	/**
	 * The only type here that is both fire immune and left out of saved chunk data.
	 */
	public static final class_1299<RiftLine> RIFT_LINE = register("rift_line",
			class_1299.class_1300.<RiftLine>method_5903(RiftLine::new, class_1311.field_17715)
					.method_17687(0.25F, 0.25F)
					.method_27299(8)
					.method_27300(1)
					.method_19947()
					.method_5904());

	public static final class_1299<TetherSlab> TETHER_SLAB = register("tether_slab",
			class_1299.class_1300.<TetherSlab>method_5903(TetherSlab::new, class_1311.field_17715)
					.method_17687(3.0F, 1.0F)
					.method_27299(10)
					.method_27300(1)
					.method_19947());

	public static final class_1299<HaloPlatform> HALO_PLATFORM = register("halo_platform",
			class_1299.class_1300.<HaloPlatform>method_5903(HaloPlatform::new, class_1311.field_17715)
					.method_17687(3.0F, 0.375F)
					.method_27299(10)
					.method_27300(1)
					.method_19947());

	public static final class_1299<ThrownHalo> THROWN_HALO = register("thrown_halo",
			class_1299.class_1300.<ThrownHalo>method_5903(ThrownHalo::new, class_1311.field_17715)
					.method_17687(1.8F, 0.4F)
					.method_27299(10)
					.method_27300(1)
					.method_5904());

	/**
	 * The registry id is thrown_sentinel_ring, which differs from the field and class names, so
	 * anything that looks this type up by id must use that string.
	 */
	public static final class_1299<ThrownRing> THROWN_RING = register("thrown_sentinel_ring",
			class_1299.class_1300.<ThrownRing>method_5903(ThrownRing::new, class_1311.field_17715)
					.method_17687(0.6F, 0.25F)
					.method_27299(8)
					.method_27300(1)
					.method_5904());

	public static final class_1299<AnchorSpike> ANCHOR_SPIKE = register("anchor_spike",
			class_1299.class_1300.<AnchorSpike>method_5903(AnchorSpike::new, class_1311.field_17715)
					.method_17687(0.3F, 0.3F)
					.method_27299(8)
					.method_27300(1));

	/**
	 * Placed in the misc category even though it is built with createMob and given attributes.
	 */
	public static final class_1299<WaywardPilgrim> WAYWARD_PILGRIM = register("wayward_pilgrim",
			FabricEntityType.Builder.createMob(WaywardPilgrim::new, class_1311.field_17715,
					builder -> builder.defaultAttributes(WaywardPilgrim::createAttributes))
			.method_17687(0.6F, 2.3F)
			.method_55687(1.85F)
			.method_27299(10));

	/**
	 * Builds the type from the bare id string, then registers it under the mod-namespaced id from
	 * Melrovex.id, so both names come from the same argument; the registered instance is returned
	 * and stored in the calling field.
	 */
	private static <T extends class_1297> class_1299<T> register(String id, class_1299.class_1300<T> builder) {
		return class_2378.method_10230(class_7923.field_41177, Melrovex.id(id), builder.method_5905(id));
	}

	/**
	 * Has no body: calling it forces class initialization, which runs every field initializer
	 * above once, in declaration order.
	 */
	public static void init() {
	}

	/**
	 * Private so the class is never instantiated; it only holds static fields.
	 */
	private ModEntities() {
	}
}
