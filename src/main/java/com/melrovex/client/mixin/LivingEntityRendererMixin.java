package com.melrovex.client.mixin;

import com.melrovex.lift.HaloPlatform;
import com.melrovex.spire.HeraldHold;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Entities riding a {@link HaloPlatform} or {@link HeraldHold} are posed standing:
 * right after the renderer writes the model's riding flag ({@code field_3449}),
 * it is cleared again for these vehicles.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_922.class)
public abstract class LivingEntityRendererMixin {

    /**
     * Opcode 181 is PUTFIELD, and shift AFTER runs this just after the renderer writes the flag.
     * Running before the write would let the renderer overwrite the cleared value.
     */
    @Inject(method = "method_4054(Lnet/minecraft/class_1309;FFLnet/minecraft/class_4587;"
                   + "Lnet/minecraft/class_4597;I)V",
            at = @At(value = "FIELD", target = "Lnet/minecraft/class_583;field_3449:Z",
                     opcode = 181, shift = At.Shift.AFTER))
    private void melrovex$standOnPlatform(class_1309 entity, float yawOffset, float partialTick,
                                        class_4587 poseStack, class_4597 bufferSource,
                                        int packedLight, CallbackInfo ci) {
        // Only the entity returned by method_5854() is tested against the two vehicle types. Any
        // other vehicle leaves the flag as the renderer wrote it.
        if (entity.method_5854() instanceof HaloPlatform
                || entity.method_5854() instanceof HeraldHold)
            ((class_922<?, ?>) (Object) this).method_4038().field_3449 = false;
    }
}
