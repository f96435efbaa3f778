/*
 * Defines a beneficial status effect that adds one modifier to movement speed and one to attack
 * speed while it is active, each under its own id.
 */
package com.melrovex.tithe;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;

import net.minecraft.class_1291;
import net.minecraft.class_1322;
import net.minecraft.class_4081;
import net.minecraft.class_5134;

/** Beneficial effect that raises movement speed and attack speed. */
public class OverdriveEffect extends class_1291 {
    public OverdriveEffect() {
        super(class_4081.field_18271, 0xA8CCF2);
        // Config is read once here, so both amounts are fixed when the effect is constructed.
        var c = MelrovexConfig.get();
        method_5566(class_5134.field_23719, Melrovex.id("overdrive_speed"), c.titheOverdriveSpeed, class_1322.class_1323.field_6331);
        method_5566(class_5134.field_23723, Melrovex.id("overdrive_attack_speed"), c.titheOverdriveAttackSpeed, class_1322.class_1323.field_6331);
    }
}
