/*
 * Adjusts the boolean result of class_1657.method_31550 as it returns: a false answer becomes true
 * when method_6115 holds and the item of the method_6030 stack is a SurveyGlassItem.
 */
package com.melrovex.mixin;

import com.melrovex.gear.SurveyGlassItem;

import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** A survey glass in use counts as scoping, like a raised spyglass. */
@Mixin(class_1657.class)
public abstract class PlayerScopingMixin {

    @Inject(method = "method_31550", at = @At("RETURN"), cancellable = true)
    private void melrovex$surveyGlass(CallbackInfoReturnable<Boolean> cir) {
        class_1657 self = (class_1657) (Object) this;
        // A true result is left alone, so this only adds cases and never turns scoping off.
        if (!cir.getReturnValueZ() && self.method_6115()
                && self.method_6030().method_7909() instanceof SurveyGlassItem) {
            cir.setReturnValue(true);
        }
    }
}
