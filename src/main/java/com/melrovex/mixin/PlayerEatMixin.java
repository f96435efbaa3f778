/*
 * At the head of the player's method_18866, a stack tagged ModTags.VIVID_FOODS triggers
 * Fading.eatVividFood for that player.
 */
package com.melrovex.mixin;

import com.melrovex.fading.Fading;
import com.melrovex.registry.ModTags;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_4174;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Eating vivid food eases the fading. */
@Mixin(class_1657.class)
public abstract class PlayerEatMixin {

    @Inject(method = "method_18866", at = @At("HEAD"))
    private void melrovex$vividFoodEasesFading(class_1937 level, class_1799 eaten, class_4174 food,
            CallbackInfoReturnable<class_1799> cir) {
        // Checking at HEAD sees the stack exactly as it was passed in; when the level's field_9236
        // flag is set, nothing happens.
        if (!level.field_9236 && eaten.method_31573(ModTags.VIVID_FOODS)) {
            Fading.eatVividFood((class_1657) (Object) this);
        }
    }
}
