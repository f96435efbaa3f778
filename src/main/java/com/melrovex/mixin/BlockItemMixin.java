/*
 * Hooks the end of the item's method_7708 call and, when that call returned true inside a
 * class_3218 level, hands the level, the context's position and the given state to
 * PlacedBlocks.markPlaced.
 */
package com.melrovex.mixin;

import com.melrovex.siphon.PlacedBlocks;

import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Records every block an item successfully places on the server, for the siphon. */
@Mixin(class_1747.class)
public abstract class BlockItemMixin {

    @Inject(method = "method_7708", at = @At("RETURN"))
    private void melrovex$rememberPlacedBlock(class_1750 context, class_2680 state,
            CallbackInfoReturnable<Boolean> cir) {
        // Running at RETURN lets the result be read: a false result, or a level of another type,
        // records nothing, so failed attempts never reach PlacedBlocks.
        if (cir.getReturnValueZ() && context.method_8045() instanceof class_3218 level) {
            PlacedBlocks.markPlaced(level, context.method_8037(), state);
        }
    }
}
