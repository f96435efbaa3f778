/*
 * Scales every value returned by class_1140's method_4853 by FadingSound.volumeMultiplier(), which
 * lowers sound volume as the local player fades.
 */
package com.melrovex.client.mixin;

import com.melrovex.client.FadingSound;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1113;
import net.minecraft.class_1140;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Sounds play quieter as the local player fades, by the stage's configured volume. */
@Environment(EnvType.CLIENT)
@Mixin(class_1140.class)
public abstract class SoundEngineMixin {

    @Inject(method = "method_4853(Lnet/minecraft/class_1113;)F", at = @At("RETURN"), cancellable = true)
    private void melrovex$fadingVolume(class_1113 sound, CallbackInfoReturnable<Float> cir) {
        // Mixin only lets setReturnValue replace the result when the injection is cancellable. The
        // multiplier acts on the value already computed, so 0.8 with a multiplier of 0.5 becomes
        // 0.4, and a multiplier of 1 leaves it as it was.
        cir.setReturnValue(cir.getReturnValueF() * FadingSound.volumeMultiplier());
    }
}
