package com.melrovex.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.melrovex.client.foundry.HighNoonClient;
import com.melrovex.client.lift.FoldGateClient;
import com.melrovex.client.prism.PrismCrescendoClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_897;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hides entities that are folding or hidden by High Noon, and applies the Prism
 * crescendo's recoil offset and white flash to struck entities.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_898.class)
public abstract class EntityRenderDispatcherMixin {

    /** Entities in pieces or hidden are never rendered. */
    @Inject(method = "method_3950", at = @At("HEAD"), cancellable = true)
    private <E extends class_1297> void melrovex$hideFolding(E entity, class_4604 frustum,
                                                           double x, double y, double z,
                                                           CallbackInfoReturnable<Boolean> cir) {
        // Returning false at HEAD skips the rest of the visibility test, so these entities are
        // dropped even when inside the frustum.
        if (FoldGateClient.inPieces(entity) || HighNoonClient.hidden(entity))
            cir.setReturnValue(Boolean.FALSE);
    }

    /**
     * Offsets the entity by its recoil and, while it is flashing, swaps the buffer
     * source for the white-flash one.
     */
    @WrapOperation(method = "method_3954",
                   at = @At(value = "INVOKE",
                            target = "Lnet/minecraft/class_897;method_3936"
                                   + "(Lnet/minecraft/class_1297;FFLnet/minecraft/class_4587;"
                                   + "Lnet/minecraft/class_4597;I)V"))
    private void melrovex$struck(class_897<class_1297> renderer, class_1297 entity, float yaw, float partial, class_4587 pose, class_4597 buffers, int packedLight, Operation<Void> original) {
        // A null recoil means no offset. The translation goes on the pose before the draw call, so
        // the whole model moves by the recoil vector.
        class_243 recoil = PrismCrescendoClient.recoil(entity, partial);
        if (recoil != null) pose.method_22904(recoil.field_1352, recoil.field_1351, recoil.field_1350);
        // The original draw always runs. While flashing, only the buffer source is swapped, and
        // renderer, pose, yaw, partial tick and light pass through unchanged.
        original.call(renderer, entity, yaw, partial, pose,
                PrismCrescendoClient.flashing(entity, partial)
                        ? PrismCrescendoClient.whiteFlash(buffers) : buffers, packedLight);
    }
}
