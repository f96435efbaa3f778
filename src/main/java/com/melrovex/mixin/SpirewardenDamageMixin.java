/*
 * Adjusts the damage argument of class_1309.method_5643 at its head by chaining two reductions:
 * SpirewardenHalo.lessen runs first, and its result feeds KilnglassWard.lessen.
 */
package com.melrovex.mixin;

import com.llamalad7.mixinextras.sugar.Local;
import com.melrovex.gear.KilnglassWard;
import com.melrovex.gear.SpirewardenHalo;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** On the server, the Spirewarden Halo and then the kilnglass ward lessen incoming damage. */
@Mixin(class_1309.class)
public abstract class SpirewardenDamageMixin {

    @ModifyVariable(method = "method_5643", at = @At("HEAD"), argsOnly = true)
    private float melrovex$spirewarden(float amount, @Local(argsOnly = true) class_1282 source) {
        class_1309 self = (class_1309) (Object) this;
        // When the level's field_9236 flag is set, neither reduction runs.
        if (self.method_37908().field_9236) {
            return amount;
        }
        // The nesting fixes the order: the ward receives the halo's output, not the raw amount.
        return KilnglassWard.lessen(self, source, SpirewardenHalo.lessen(self, source, amount));
    }
}
