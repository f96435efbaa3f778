package com.melrovex.clarion;

import com.melrovex.Melrovex;

import net.minecraft.class_1291;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_4081;
import net.minecraft.class_5134;

/**
 * Lulled: removes movement, flying speed and jump strength, and holds affected mobs still.
 */
public class LulledEffect extends class_1291 {
	
	public LulledEffect() {
		super(class_4081.field_18272, 0xB8C8E8);
		// Each modifier is -1.0 under its own id, meant to cancel speed, flying speed and jump
		// strength while the effect lasts.
		method_5566(class_5134.field_23719, Melrovex.id("lulled_speed"),
			-1.0, class_1322.class_1323.field_6331);
		method_5566(class_5134.field_23720, Melrovex.id("lulled_flying"),
			-1.0, class_1322.class_1323.field_6331);
		method_5566(class_5134.field_23728, Melrovex.id("lulled_jump"),
			-1.0, class_1322.class_1323.field_6331);
	}
	
	/** Applies the effect every tick. */
	@Override
	public boolean method_5552(int duration, int amplifier) {
		// Returning true every tick re-applies the hold below, because a mob's AI would otherwise
		// pick a new target or path.
		return true;
	}
	
	@Override
	public boolean method_5572(class_1309 entity, int amplifier) {
		if (entity instanceof class_1308 mob) {
			// No target, no path, and no upward or sideways motion.
			mob.method_5980(null);
			mob.method_5942().method_6340();
			var velocity = mob.method_18798();
			// Downward velocity is kept so lulled mobs still fall.
			mob.method_18800(0.0, Math.min(velocity.field_1351, 0.0), 0.0);
		}
		return true;
	}
}
