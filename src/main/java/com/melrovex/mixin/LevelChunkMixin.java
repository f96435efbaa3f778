/*
 * Hooks the end of class_2818.method_12010 and, for calls that report a change in a class_3218
 * level, passes the position to LightNetwork.blockChanged. The shadowed field_12858 gives the
 * mixin the chunk's own level, since the hooked method takes no level argument.
 */
package com.melrovex.mixin;

import com.melrovex.light.LightNetwork;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The light network learns of every changed block on the server. */
@Mixin(class_2818.class)
public abstract class LevelChunkMixin {

    @Shadow
    @Final
    class_1937 field_12858;

    @Inject(method = "method_12010", at = @At("RETURN"))
    private void melrovex$lightBlockChanged(class_2338 pos, class_2680 state, boolean movedByPiston,
            CallbackInfoReturnable<class_2680> cir) {
        // A null result means nothing was changed.
        if (cir.getReturnValue() != null && field_12858 instanceof class_3218 server) {
            LightNetwork.blockChanged(server, pos);
        }
    }
}
