/*
 * Lets scripted camera shots override the camera after vanilla setup: at the tail of the setup
 * method it polls six client classes in fixed order, takes the first non-null array, rotates and
 * moves the camera to it, and sets the detached flag. The Fold client is the only one given the
 * camera's current position and both rotations, read through the shadowed getters, so its shot can
 * be computed from them.
 */
package com.melrovex.client.mixin;

import com.melrovex.client.clarion.ClarionStance;
import com.melrovex.client.device.FoldClient;
import com.melrovex.client.foundry.CleaverClient;
import com.melrovex.client.foundry.HighNoonClient;
import com.melrovex.client.prism.PrismCrescendoClient;
import com.melrovex.client.tithe.TitheDiveClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_243;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Scripted camera shots. After the camera is set up, the first client that offers a
 * shot (x, y, z, yaw, pitch) takes over the view, and the camera is marked detached.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public abstract class CameraMixin {

    @Shadow protected abstract void method_19322(class_243 pos);

    @Shadow protected abstract void method_19325(float yRot, float xRot);


    /**
     * Detached flag; writing it after vanilla setup overrides whatever vanilla chose for this
     * frame.
     */
    @Shadow private boolean field_18719;
    @Shadow public abstract class_243 method_19326();
    @Shadow public abstract float method_19330();
    @Shadow public abstract float method_19329();

    @Inject(method = "method_19321", at = @At("TAIL"))
    private void melrovex$flickShot(class_1922 level, class_1297 entity, boolean detached,
                                  boolean mirror, float partialTick, CallbackInfo ci) {
        // Priority runs Fold, Clarion, Tithe dive, Cleaver, High Noon, Prism; a later client is
        // asked only when every earlier one returned null.
        double[] shot = FoldClient.cameraShot(entity, partialTick, method_19326(), method_19330(), method_19329());
        if (shot == null) shot = ClarionStance.cameraShot(entity, partialTick);
        if (shot == null) shot = TitheDiveClient.cameraShot(entity, partialTick);
        if (shot == null) shot = CleaverClient.cameraShot(entity, partialTick);
        if (shot == null) shot = HighNoonClient.cameraShot(entity, partialTick);
        if (shot == null) shot = PrismCrescendoClient.cameraShot(entity, partialTick);
        // With no shot offered, the camera keeps exactly what vanilla set up.
        if (shot == null) return;
        // Array layout is indices 0 to 2 for x, y, z, index 3 for yaw and index 4 for pitch.
        method_19325((float) shot[3], (float) shot[4]);
        method_19322(new class_243(shot[0], shot[1], shot[2]));
        this.field_18719 = true;                         // render as a detached camera
    }
}
