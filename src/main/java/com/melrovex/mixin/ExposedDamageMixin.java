/*
 * Rewrites the float damage argument of class_1309.method_5643 at its head, so the amount the rest
 * of that method sees is whatever ExposedEffect.exposedDamage returns.
 */
package com.melrovex.mixin;

import com.melrovex.device.ExposedEffect;

import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Lets the exposed effect adjust incoming damage on the server. */
@Mixin(class_1309.class)
public abstract class ExposedDamageMixin {

    @ModifyVariable(method = "method_5643", at = @At("HEAD"), argsOnly = true)
    private float melrovex$exposed(float amount) {
        class_1309 self = (class_1309) (Object) this;
        // When the level's field_9236 flag is set, the amount passes through untouched.
        return self.method_37908().field_9236 ? amount : ExposedEffect.exposedDamage(self, amount);
    }
}
