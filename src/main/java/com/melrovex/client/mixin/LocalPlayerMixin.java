/*
 * Makes the local player's method_46743 return false whenever Fading.stage reports 3 or more for
 * this player; at lower stages vanilla's answer stands.
 */
package com.melrovex.client.mixin;

import com.melrovex.fading.Fading;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Deeply faded players cannot start sprinting.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_746.class)
public abstract class LocalPlayerMixin {
    /**
     * The cast through Object is needed because the mixin class is not a class_746 at compile
     * time.
     */
    @Inject(method = "method_46743", at = @At("HEAD"), cancellable = true)
    private void melrovex$noSprintWhenDeeplyFaded(CallbackInfoReturnable<Boolean> cir) {
        // Fading stage 3 and beyond blocks sprinting.
        if (Fading.stage((class_746) (Object) this) >= 3) cir.setReturnValue(false);
    }
}
