package com.melrovex.prism;

import com.melrovex.MelrovexConfig;
import com.melrovex.registry.ModDamageTypes;
import com.melrovex.registry.ModItems;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_6025;

/**
 * Dispersion of the Prism Edge: a charged melee hit fans rays out from the
 * wielder that damage other foes, bank colour and charge resonance.
 */
public final class PrismDispersion {

	/** Wires the dispersing hit. */
	public static void init() {
		AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
			// Only server players disperse. Every path returns the same pass result, so the normal
			// attack always proceeds.
			if (level.field_9236 || !(player instanceof class_3222 sp)) {
				return class_1269.field_5811;
			}
			if (!(entity instanceof class_1309 target)) {
				return class_1269.field_5811;
			}
			/* Only a charged swing with the Edge in hand, and not while casting. */
			if (!sp.method_7325() && sp.method_6047().method_31574(ModItems.PRISM_EDGE)
					&& sp.method_7261(0.5f) >= 0.9f
					&& !com.melrovex.prism.PrismSegments.casting(sp)) {
				disperse(sp, target, sp.method_6047());
			}
			// Always pass so the vanilla attack still happens.
			return class_1269.field_5811;
		});
	}

	/**
	 * Fans rays from in front of the player (three, or nine in the spectrum,
	 * plus one straight ray after a catch), damages every foe they cross other
	 * than the struck target, and sends the effect packet.
	 */
	static void disperse(class_3222 player, class_1309 target, class_1799 sword) {
		MelrovexConfig config = MelrovexConfig.get();
		class_3218 level = player.method_51469();
		class_243 look = player.method_5720();
		// Rays start 0.9 blocks ahead of the eyes along the look and 0.3 lower, so they leave from
		// in front of the wielder.
		class_243 origin = player.method_33571()
				.method_1019(look.method_1021(0.9)).method_1031(0, -0.3, 0);

		/* Cast each ray, stopping at walls, and note the foes it crosses. */
		java.util.Map<class_1309, Integer> struck = new java.util.LinkedHashMap<>();
		java.util.Map<class_1309, class_243> where = new java.util.LinkedHashMap<>();
		int fan = com.melrovex.prism.PrismCrescendo.spectrum(player) ? 9 : 3;
		/* A spent catch adds one extra ray straight ahead. */
		boolean caught = com.melrovex.prism.PrismLight.spendCaught(player);
		int rays = fan + (caught ? 1 : 0);
		double spread = fan == 9
				? config.prismSpectrumRayAngle : config.prismRayAngle;
		class_243[] ends = new class_243[rays];
		for (int r = 0; r < rays; r++) {
			boolean flare = r == fan; // the caught ray: index after the fan
			class_243 dir = class_243.method_1030(player.method_36455(),
					player.method_36454() + (flare ? 0f : (float) ((r - (fan - 1) / 2.0)
					* spread * 2 / (fan - 1))));
			class_243 end = origin.method_1019(dir.method_1021(
					config.prismRayRange
							* (flare ? config.prismCaughtRayRange : 1)));
			class_3965 wall = level.method_17742(new class_3959(origin, end,
					class_3959.class_3960.field_17558,
					class_3959.class_242.field_1348, player));
			// A block hit cuts the ray short at that point, so foes behind walls are not reached.
			if (wall.method_17783() == class_239.class_240.field_1332) {
				end = wall.method_17784();
			}
			ends[r] = end;
			// The box widened by 1.5 only gathers candidates. The exact test below uses each
			// hitbox widened by 0.3.
			for (class_1309 e : level.method_8390(class_1309.class,
					new class_238(origin, end).method_1014(1.5),
					e -> e != target && foe(player, e))) {
				// The first ray to cross a foe claims it, so each foe is damaged once. The caught
				// ray is cast last, so a foe also crossed by the fan takes fan damage.
				if (struck.containsKey(e)) {
					continue;
				}
				java.util.Optional<class_243> at = e.method_5829().method_1014(0.3)
						.method_992(origin, end);
				// A foe whose widened box already contains the origin still counts. Its hit point
				// falls back to its box centre.
				if (at.isEmpty() && !e.method_5829().method_1014(0.3).method_1006(origin)) {
					continue;
				}
				struck.put(e, r);
				where.put(e, at.orElse(e.method_5829().method_1005()));
			}
		}

		/* Damage each struck foe and bank colour for the blow and every hit. */
		int before = PrismEdgeItem.stage(sword);
		// The struck target is filtered out of the rays, so it only adds blow colour, and only
		// when it is a foe.
		int colour = foe(player, target) ? config.prismColourBlow : 0;
		class_1282 beam = ModDamageTypes.source(level, ModDamageTypes.BEAM, player);
		java.util.List<double[]> hits = new java.util.ArrayList<>();
		for (java.util.Map.Entry<class_1309, Integer> e : struck.entrySet()) {
			// Only damage that lands banks colour and is listed. Each entry holds x, y, z and the
			// ray index.
			if (e.getKey().method_5643(beam, (float) (config.prismRayDamage
					* (e.getValue() == fan ? config.prismCaughtRayDamage : 1.0)))) {
				colour += config.prismColourRay;
				class_243 at = where.get(e.getKey());
				hits.add(new double[] { at.field_1352, at.field_1351, at.field_1350, e.getValue() });
			}
		}
		PrismEdgeItem.addColour(sword, colour);

		/* Counting these hits may awaken the Edge. */
		if (PrismEdgeItem.countStrikes(sword, hits.size())) {
			com.melrovex.prism.PrismLight.awaken(player);
		}

		/* The same blow charges resonance. */
		PrismEdgeItem.resonate(sword, (foe(player, target)
				? config.prismResonanceBlow : 0)
				+ hits.size() * config.prismResonanceRay);

		/* The struck point on the target leads the hit list as a -1 entry. */
		class_243 struckAt = target.method_5829().method_1005()
				.method_1020(look.method_1021(target.method_17681() * 0.5));
		// The -1 entry is added after hits.size() has been used for strikes and resonance, so it
		// is never counted.
		hits.add(0, new double[] { struckAt.field_1352,
				struckAt.field_1351, struckAt.field_1350, -1 });

		/* One packet: origin, ray count and ray ends, then the hits. */
		int at = 4 + rays * 3;
		double[] d = new double[at + hits.size() * 4];
		d[0] = origin.field_1352;
		d[1] = origin.field_1351;
		d[2] = origin.field_1350;
		d[3] = rays;
		for (int r = 0; r < rays; r++) {
			d[4 + r * 3] = ends[r].field_1352;
			d[5 + r * 3] = ends[r].field_1351;
			d[6 + r * 3] = ends[r].field_1350;
		}
		for (int i = 0; i < hits.size(); i++) {
			System.arraycopy(hits.get(i), 0, d, at + i * 4, 4);
		}
		com.melrovex.fx.Fx.send(level, origin, 115,
				player.method_5628(), d);
		/* One rising chime per ray, at most five. */
		for (int r = 0; r < Math.min(rays, 5); r++) {
			level.method_43128(null, origin.field_1352, origin.field_1351, origin.field_1350,
					class_3417.field_26980, class_3419.field_15248, 0.9f, 1f + r * 0.2f);
		}
		if (!hits.isEmpty()) {
			level.method_43128(null, origin.field_1352, origin.field_1351, origin.field_1350,
					class_3417.field_26944, class_3419.field_15248, 0.7f, 1.6f);
		}

		/* Chime when the colour stage rises. */
		if (PrismEdgeItem.stage(sword) > before) {
			level.method_43128(null, player.method_23317(), player.method_23318() + 1.0,
					player.method_23321(), class_3417.field_43154, class_3419.field_15248,
					1f, 0.9f + PrismEdgeItem.stage(sword) * 0.08f);
		}
	}

	/** A living thing we may scatter rays at. */
	static boolean foe(class_3222 player, class_1309 entity) {
		// These are the rejected kinds: the wielder itself, entities failing these checks, and
		// entities of class_1531.
		if (entity == player || !entity.method_5805() || entity.method_7325()
				|| entity.method_5722(player)
				|| entity instanceof class_1531) {
			return false;
		}
		// Creatures owned by the wielder's UUID are never targeted.
		if (entity instanceof class_6025 owned && player.method_5667().equals(owned.method_6139())) {
			return false;
		}
		// Other players are foes only when method_7256 allows it.
		return !(entity instanceof class_1657 other && !player.method_7256(other));
	}

	private PrismDispersion() {
	}
}
