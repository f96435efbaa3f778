/*
 * Intercepts method_56071 on every class_1297 but acts only when the entity is a class_1657.
 * Mirrorwards.deflection is asked first, and SpirewardenHalo.deflection is asked only when that
 * gives null. A non-null answer replaces the method's result; when both give null, the original
 * method runs as normal.
 */
package com.melrovex.mixin;

import com.melrovex.gear.SpirewardenHalo;
import com.melrovex.light.Mirrorwards;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_9109;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Lets a mirrorward, or failing that the Spirewarden Halo, deflect projectiles hitting a player. */
@Mixin(class_1297.class)
public abstract class HaloDeflectionMixin {

    @Inject(method = "method_56071", at = @At("HEAD"), cancellable = true)
    private void melrovex$halo(class_1676 projectile, CallbackInfoReturnable<class_9109> cir) {
        if ((Object) this instanceof class_1657 p) {
            class_9109 d = Mirrorwards.deflection(p, projectile);
            // This order gives mirrorwards priority: the halo is never consulted when a mirrorward
            // already supplied a deflection.
            if (d == null) {
                d = SpirewardenHalo.deflection(p, projectile);
            }
            if (d != null) {
                cir.setReturnValue(d);
            }
            return;
        }
    }
}
