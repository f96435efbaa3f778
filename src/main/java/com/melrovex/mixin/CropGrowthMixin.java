/*
 * Adds two head-of-method cancellations to four plant block classes, and both are gated by
 * SiphonBiomes.isSiphoned at the plant's position. The method_9514 hook cancels the whole call.
 * The method_9651 hook forces its boolean answer to false before the original logic runs. Outside
 * siphoned positions both calls run unchanged.
 */
package com.melrovex.mixin;

import com.melrovex.siphon.SiphonBiomes;

import net.minecraft.class_2282;
import net.minecraft.class_2302;
import net.minecraft.class_2338;
import net.minecraft.class_2513;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3830;
import net.minecraft.class_4538;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While a position is siphoned, these plants skip their random growth ticks and
 * refuse bonemeal.
 */
@Mixin({class_2302.class, class_2513.class, class_3830.class, class_2282.class})
public abstract class CropGrowthMixin {

    @Inject(method = "method_9514", at = @At("HEAD"), cancellable = true)
    private void melrovex$noGrowthWhenSiphoned(class_2680 state, class_3218 level, class_2338 pos,
            class_5819 random, CallbackInfo ci) {
        // Cancelling at HEAD skips the original body entirely, so nothing in that tick, growth or
        // otherwise, happens at a siphoned position.
        if (SiphonBiomes.isSiphoned(level, pos)) {
            ci.cancel();
        }
    }

    @Inject(method = "method_9651", at = @At("HEAD"), cancellable = true)
    private void melrovex$noBonemealWhenSiphoned(class_4538 level, class_2338 pos, class_2680 state,
            CallbackInfoReturnable<Boolean> cir) {
        if (SiphonBiomes.isSiphoned(level, pos)) {
            // Setting a return value on a cancellable callback ends the call with false, so the
            // original check never runs there.
            cir.setReturnValue(false);
        }
    }
}
