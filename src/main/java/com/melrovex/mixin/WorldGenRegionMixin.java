package com.melrovex.mixin;

import com.melrovex.chasm.ChasmCityLayout;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3233;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * During world generation, refuses to set blocks at positions the chasm city layout
 * guards, as long as the chunk is present in the region.
 */
@Mixin(class_3233.class)
public abstract class WorldGenRegionMixin {

    @Inject(method = "method_30092(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;II)Z",
            at = @At("HEAD"), cancellable = true)
    private void melrovex$guardDrill(class_2338 pos, class_2680 state, int flags, int recursionLeft,
            CallbackInfoReturnable<Boolean> cir) {
        class_3233 self = (class_3233) (Object) this;
        if (self.method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4)
                && ChasmCityLayout.guarded(self.method_8410(), self.method_22350(pos), pos)) {
            cir.setReturnValue(false);
        }
    }
}
