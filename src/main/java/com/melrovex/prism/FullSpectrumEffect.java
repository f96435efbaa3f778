/*
 * Defines a status effect that, while active, adds a flat attack damage modifier whose amount
 * comes from the config.
 */
package com.melrovex.prism;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;

import net.minecraft.class_1291;
import net.minecraft.class_1322;
import net.minecraft.class_4081;
import net.minecraft.class_5134;

/**
 * Beneficial effect that adds the configured flat attack damage.
 */
public class FullSpectrumEffect extends class_1291 {

	public FullSpectrumEffect() {
		super(class_4081.field_18271, 0xE8D8FF);
		// The amount is read from the config only when this constructor runs.
		method_5566(class_5134.field_23721, Melrovex.id("full_spectrum_damage"),
				MelrovexConfig.get().prismSpectrumDamage,
				class_1322.class_1323.field_6328);
	}
}
