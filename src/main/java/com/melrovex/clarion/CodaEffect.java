/*
 * Defines a status effect that only sets its category and display colour.
 */
package com.melrovex.clarion;

import net.minecraft.class_1291;
import net.minecraft.class_4081;

/**
 * The Coda status effect.
 */
public class CodaEffect extends class_1291 {
	
	public CodaEffect() {
		super(class_4081.field_18271, 0xF2C04A);
	}
}
