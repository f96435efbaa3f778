/*
 * Wraps the call to the player's method_6025(float) inside method_7588, so that call happens only
 * when Fading.blocksRegeneration returns false for that player.
 */
package com.melrovex.mixin;

import com.llamalad7.mixinextras.injector.WrapWithCondition;
import com.melrovex.fading.Fading;

import net.minecraft.class_1657;
import net.minecraft.class_1702;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Skips food-driven healing while Fading blocks regeneration. */
@Mixin(class_1702.class)
public abstract class FoodDataMixin {

    @WrapWithCondition(method = "method_7588", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_1657;method_6025(F)V"))
    private boolean melrovex$noRegenerationWhileFading(class_1657 player, float amount) {
        // Returning false skips just this one call; the rest of method_7588 runs as usual.
        return !Fading.blocksRegeneration(player);
    }
}
