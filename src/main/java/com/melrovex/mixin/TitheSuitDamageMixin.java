/*
 * Multiplies the damage argument of class_1309.method_5643 at its head by the configured
 * titheSuitDamageTaken factor. This applies only to class_3222 entities for which TitheSuit.worn
 * is true, and only for sources that Ultimates.unstoppable does not accept.
 */
package com.melrovex.mixin;

import com.llamalad7.mixinextras.sugar.Local;
import com.melrovex.Ultimates;
import com.melrovex.MelrovexConfig;
import com.melrovex.tithe.TitheSuit;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Scales damage taken by a player wearing the tithe suit, unless the source is unstoppable. */
@Mixin(class_1309.class)
public abstract class TitheSuitDamageMixin {

    @ModifyVariable(method = "method_5643", at = @At("HEAD"), argsOnly = true)
    private float melrovex$titheSuit(float amount, @Local(argsOnly = true) class_1282 source) {
        if ((Object) this instanceof class_3222 p && TitheSuit.worn(p)
                && !Ultimates.unstoppable(source)) {
            // MelrovexConfig.get() is called on every hit, not cached here; a factor of 0.5 turns
            // 8 damage into 4, and a factor of 1.0 leaves it unchanged.
            return amount * (float) MelrovexConfig.get().titheSuitDamageTaken;
        }
        return amount;
    }
}
