/*
 * Changes the first-person hand render through two hooks on the same method. A head injection
 * cancels the method for players in a body-hiding suit, drawing an arm through the shadowed arm
 * renderer for only one hand, and for a held worn device, drawing the arm on a side derived from
 * method_6068; when method_5767 is true both are skipped. If the method runs on, a wrap around its
 * item call hands a wielded Clarion on the matching side to its client, and otherwise draws
 * vanilla followed by the Tithe held effect.
 */
package com.melrovex.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.melrovex.client.clarion.ClarionClient;
import com.melrovex.client.fx.TitheHeldFx;
import com.melrovex.client.tithe.TitheSuitClient;
import com.melrovex.device.WornDevice;
import com.melrovex.registry.ModItems;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_759;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * First-person held items: the wielded Clarion is drawn by its own client, and
 * players in a body-hiding suit or holding a worn device get the bare arm instead
 * of the item.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_759.class)
public abstract class ItemInHandRendererMixin {

    /**
     * Shadowed arm draw; it takes the side directly, so each caller chooses which arm appears.
     */
    @Shadow private void method_3219(class_4587 poseStack, class_4597 buffer, int combinedLight,
                                     float equippedProg, float swingProg, class_1306 side) {}

    /** The Clarion in the main hand is drawn by {@link ClarionClient} while wielded. */
    @WrapOperation(method = "method_3228",
                   at = @At(value = "INVOKE",
                            target = "Lnet/minecraft/class_759;method_3233"
                                   + "(Lnet/minecraft/class_1309;Lnet/minecraft/class_1799;"
                                   + "Lnet/minecraft/class_811;ZLnet/minecraft/class_4587;"
                                   + "Lnet/minecraft/class_4597;I)V"))
    private void melrovex$clarionInHand(class_759 renderer, class_1309 entity, class_1799 stack, class_811 context, boolean leftHand, class_4587 poseStack, class_4597 buffers, int packedLight, Operation<Void> original) {
        // The side test is true when leftHand equals whether method_6068 is field_6182, so only
        // the Clarion on that side goes to the client; on the other side it is drawn by vanilla.
        if (entity instanceof class_1657 player && (stack.method_31574(ModItems.CLARION)
                && leftHand == (player.method_6068() == class_1306.field_6182)
                && ClarionClient.wielding(player))) {
            ClarionClient.drawHeld(entity, stack, context, leftHand, poseStack, buffers, packedLight);
        }
        else {
            original.call(renderer, entity, stack, context, leftHand, poseStack, buffers, packedLight);
            // Not run in the Clarion branch, so a client-drawn Clarion gets no Tithe effect.
            TitheHeldFx.afterItem(entity, stack, context, leftHand, poseStack, buffers);
        }
    }

    /** Suit or worn device: the bare arm is drawn instead of the held item. */
    @Inject(method = "method_3228", at = @At("HEAD"), cancellable = true)
    private void melrovex$gauntletArm(class_742 player, float partialTicks, float pitch,
                                    class_1268 hand, float swingProgress, class_1799 stack,
                                    float equippedProgress, class_4587 poseStack,
                                    class_4597 buffers, int packedLight, CallbackInfo ci) {
        // A body-hiding suit shows only the main-hand arm; the off hand draws nothing.
        if (TitheSuitClient.hidesBody(player) && !player.method_5767()) {
            // Only the field_5808 hand draws an arm; the other hand still cancels below, so
            // nothing at all is drawn for it.
            if (hand == class_1268.field_5808) {
                poseStack.method_22903();
                method_3219(poseStack, buffers, packedLight, equippedProgress, swingProgress,
                        player.method_6068());
                poseStack.method_22909();
            }
            // Cancelling for both hands means vanilla never draws the held item under the suit.
            ci.cancel();
            return;
        }
        // The suit branch has already returned, so this applies only to players without the suit.
        if (stack.method_7909() instanceof WornDevice && !player.method_5767()) {
            // The field_5808 hand uses the method_6068 side as is; the other hand uses method_5928
            // of that side.
            class_1306 side = hand == class_1268.field_5808
                    ? player.method_6068()
                    : player.method_6068().method_5928();
            // Push and pop keep the arm renderer's transforms from leaking into the rest of the
            // hand pass.
            poseStack.method_22903();
            method_3219(poseStack, buffers, packedLight, equippedProgress, swingProgress,
                    side);
            poseStack.method_22909();
            ci.cancel();
        }
    }
}
