/*
 * For class_3222 entities, rewrites the damage float of class_1309.method_5643 at its head by
 * handing it, with the damage source, to PrismLight.caught and using the value that comes back.
 */
package com.melrovex.mixin;

import com.llamalad7.mixinextras.sugar.Local;
import com.melrovex.prism.PrismLight;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Lets the prism's caught light adjust damage taken by server players. */
@Mixin(class_1309.class)
public abstract class PrismCaughtLightMixin {

    @ModifyVariable(method = "method_5643", at = @At("HEAD"), argsOnly = true)
    private float melrovex$caughtLight(float amount, @Local(argsOnly = true) class_1282 source) {
        // Every other living entity keeps the original amount.
        return (Object) this instanceof class_3222 p ? PrismLight.caught(p, source, amount) : amount;
    }
}
