/*
 * Registers three menu types under mod ids, each pairing a menu constructor reference with the
 * same feature-flag set; the registrations run when the class initializes.
 */
package com.melrovex.registry;

import com.melrovex.Melrovex;
import com.melrovex.ally.MinerMonitorMenu;
import com.melrovex.forge.ForgeMenu;
import com.melrovex.salvage.SalvageBenchMenu;

import net.minecraft.class_2378;
import net.minecraft.class_3917;
import net.minecraft.class_7701;
import net.minecraft.class_7923;

/**
 * Menu-type registration for our container screens.
 */
public final class ModMenus {
	/**
	 * The constructor reference is how the client builds the matching menu when the server opens
	 * one, so the registered id has to line up on both sides.
	 */
	public static final class_3917<SalvageBenchMenu> SALVAGE_BENCH = class_2378.method_10230(
			class_7923.field_41187,
			Melrovex.id("salvage_bench"),
			new class_3917<>(SalvageBenchMenu::new, class_7701.field_40182));

	public static final class_3917<ForgeMenu> LITANY_FORGE = class_2378.method_10230(
			class_7923.field_41187,
			Melrovex.id("litany_forge"),
			new class_3917<>(ForgeMenu::new, class_7701.field_40182));

	public static final class_3917<MinerMonitorMenu> MINER_MONITOR = class_2378.method_10230(
			class_7923.field_41187,
			Melrovex.id("miner_monitor"),
			new class_3917<>(MinerMonitorMenu::new, class_7701.field_40182));

	private ModMenus() {
	}

	public static void init() {
		// Triggers static initialization and registration.
	}
}
