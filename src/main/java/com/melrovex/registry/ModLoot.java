/*
 * Registers a loot-condition type for WearingSetCondition and, once init runs, adds extra pools to
 * a few of this mod's loot tables. Each added pool is gated by one shared set-wearing condition.
 * The modify-event callback filters tables by namespace, picks them by path and appends pools
 * without changing the existing ones.
 */
package com.melrovex.registry;

import com.melrovex.Melrovex;
import com.melrovex.gear.WearingSetCondition;

import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.minecraft.class_141;
import net.minecraft.class_1792;
import net.minecraft.class_219;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_44;
import net.minecraft.class_5342;
import net.minecraft.class_55;
import net.minecraft.class_5658;
import net.minecraft.class_5662;
import net.minecraft.class_77;
import net.minecraft.class_7923;
import net.minecraft.class_85;

/**
 * Loot table additions that only pay out while the full Salvager's Garb set is worn.
 */
public final class ModLoot {
	/**
	 * As a static field, the condition type is registered as soon as the class loads, before init
	 * adds any pool that uses the condition.
	 */
	public static final class_5342 WEARING_SET = class_2378.method_10230(class_7923.field_41135,
			Melrovex.id("wearing_set"), new class_5342(WearingSetCondition.CODEC));

	public static void init() {
		// One condition instance is reused by every pool below through the () -> fullGarb lambdas.
		WearingSetCondition fullGarb = new WearingSetCondition("salvagers_garb", 4);
		LootTableEvents.MODIFY.register((key, table, source, registries) -> {
			class_2960 id = key.method_29177();
			// Tables from any other namespace return early and are left unchanged.
			if (!id.method_12836().equals("melrovex")) {
				return;
			}
			switch (id.method_12832()) {
				case "chests/crash_site_cache" -> {
					// Each pool rolls once, and a pool whose conditions fail yields nothing, so
					// the scrap and the shards are decided independently.
					table.method_336(class_55.method_347().method_352(class_44.method_32448(1.0F))
							.method_356(() -> fullGarb)
							.method_351(item(ModItems.SALVAGED_SCRAP, 1, 2)));
					// Half the time, some glass shards on top.
					table.method_336(class_55.method_347().method_352(class_44.method_32448(1.0F))
							.method_356(() -> fullGarb)
							.method_356(class_219.method_932(0.5F))
							.method_351(item(ModItems.VESPERINE_GLASS_SHARDS, 1, 2)));
				}
				case "entities/fold_skirmisher", "entities/lantern_hunter", "entities/lamplancer" -> {
					// One scrap per kill while the set is worn.
					table.method_336(class_55.method_347().method_352(class_44.method_32448(1.0F))
							.method_356(() -> fullGarb)
							.method_351(item(ModItems.SALVAGED_SCRAP, 1, 1)));
				}
				// Both the random chance and the set condition must pass, so 0.25 means about one
				// break in four while the set is worn.
				case "blocks/lander_hull", "blocks/cracked_lander_hull" -> {
					// A quarter of the hulls broken give one scrap.
					table.method_336(class_55.method_347().method_352(class_44.method_32448(1.0F))
							.method_356(() -> fullGarb)
							.method_356(class_219.method_932(0.25F))
							.method_351(item(ModItems.SALVAGED_SCRAP, 1, 1)));
				}
				default -> {
				}
			}
		});
	}

	/**
	 * Uses a constant count when min equals max, so (1, 1) gives exactly one, and otherwise a
	 * uniform range, so (1, 2) gives one or two; the cast gives both branches of the conditional a
	 * common provider type.
	 */
	private static class_85.class_86<?> item(class_1792 item, int min, int max) {
		return class_77.method_411(item)
				.method_438(class_141.method_621(
						min == max ? class_44.method_32448(min)
								: (class_5658) class_5662.method_32462(min, max)));
	}

	private ModLoot() {
	}
}
