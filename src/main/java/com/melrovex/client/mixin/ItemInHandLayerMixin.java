/*
 * Wraps the third-person held-item call so each item on a player passes up to three checks before
 * vanilla draws it: a body-hiding suit drops it, the Clarion matching the method_6047 stack is
 * dropped while playing or drawn by its client while wielded, and a worn device is drawn on the
 * arm inside its own pushed pose. Only items that pass every check reach the vanilla call and then
 * the Tithe held effect; every early return skips that effect too.
 */
package com.melrovex.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.melrovex.client.clarion.ClarionClient;
import com.melrovex.client.device.GauntletOnArm;
import com.melrovex.client.fx.TitheHeldFx;
import com.melrovex.client.tithe.TitheSuitClient;
import com.melrovex.device.WornDevice;
import com.melrovex.registry.ModItems;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_759;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_989;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Third-person twin of {@link ItemInHandRendererMixin}: held items are skipped for
 * players whose suit hides the body, the Clarion is drawn by its own client, and
 * worn devices are drawn on the arm by {@link GauntletOnArm} instead of as an item.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_989.class)
public abstract class ItemInHandLayerMixin {

    @WrapOperation(method = "method_4192",
                   at = @At(value = "INVOKE",
                            target = "Lnet/minecraft/class_759;method_3233"
                                   + "(Lnet/minecraft/class_1309;Lnet/minecraft/class_1799;"
                                   + "Lnet/minecraft/class_811;ZLnet/minecraft/class_4587;"
                                   + "Lnet/minecraft/class_4597;I)V"))
    private void melrovex$wornGauntlet(class_759 renderer,
                                     class_1309 entity, class_1799 stack,
                                     class_811 context, boolean leftHand,
                                     class_4587 poseStack,
                                     class_4597 buffers, int packedLight,
                                     Operation<Void> original) {
        // A hidden body carries no held items.
        if (entity instanceof class_1657 tithe && TitheSuitClient.hidesBody(tithe)) return;
        // The == test is an identity check against the stack method_6047 returns, so an equal but
        // different stack instance does not qualify and falls through to the later checks.
        if (entity instanceof class_1657 player
                && stack.method_31574(ModItems.CLARION) && stack == player.method_6047()) {
            // Playing is tested before wielding, so a playing Clarion is never drawn even if also
            // wielded.
            if (ClarionClient.playing(player)) return;
            // A Clarion neither playing nor wielded falls through and may be drawn by vanilla.
            if (ClarionClient.wielding(player)) {
                ClarionClient.drawHeld(entity, stack, context, leftHand, poseStack, buffers, packedLight);
                return;
            }
        }
        if (entity instanceof class_1657 wearer
                && stack.method_7909() instanceof WornDevice) {
            // Push so the translation and rotations below touch only the gauntlet; matched by the
            // pop before returning.
            poseStack.method_22903();
            // Move from the item's hand position onto the arm.
            poseStack.method_46416(-(leftHand ? -1 : 1) / 16.0F, -0.125F, 0.625F);
            // Rotations compose in order, so swapping this one and the next would give a different
            // arm orientation.
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(-180.0F));
            poseStack.method_22907(class_7833.field_40714.rotationDegrees(90.0F));
            // The side sign is +1 for the left hand and -1 for the right, opposite to the
            // translation's x term: left gives -(-1)/16 = +0.0625.
            GauntletOnArm.render(poseStack, buffers, packedLight, stack, wearer,
                    leftHand ? +1.0F : -1.0F, 0.0F, GauntletOnArm.ownFirstPerson(entity));
            poseStack.method_22909();
            return;
        }
        // Reached only when no branch above returned.
        original.call(renderer, entity, stack, context, leftHand, poseStack, buffers, packedLight);
        // Runs after the vanilla draw with the same pose and buffers, so the effect is layered
        // over the item.
        TitheHeldFx.afterItem(entity, stack, context, leftHand, poseStack, buffers);
    }
}
