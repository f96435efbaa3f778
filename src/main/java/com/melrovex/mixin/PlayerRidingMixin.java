package com.melrovex.mixin;

import com.melrovex.lift.HaloPlatform;
import com.melrovex.spire.HeraldHold;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A player riding a halo platform or a herald hold does not dismount on their own;
 * the dismount check answers "keep riding."
 */
@Mixin(class_1657.class)
public abstract class PlayerRidingMixin {

    /**
     * Only these two vehicle types force false; riding anything else leaves the normal dismount
     * answer.
     */
    @Inject(method = "method_21824", at = @At("HEAD"), cancellable = true)
    private void melrovex$stayOnPlatform(CallbackInfoReturnable<Boolean> cir) {
        class_1297 vehicle = ((class_1657) (Object) this).method_5854();
        if (vehicle instanceof HaloPlatform || vehicle instanceof HeraldHold) {
            cir.setReturnValue(false);
        }
    }
}
