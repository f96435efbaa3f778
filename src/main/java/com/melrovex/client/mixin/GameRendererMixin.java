package com.melrovex.client.mixin;

import com.melrovex.client.FadingScreenEffect;
import com.melrovex.client.clarion.ClarionStance;
import com.melrovex.client.device.FoldClient;
import com.melrovex.client.device.ImpactFrame;
import com.melrovex.client.foundry.HighNoonClient;
import com.melrovex.client.fx.FxClient;
import com.melrovex.client.prism.PrismCrescendoClient;
import com.melrovex.client.prism.PrismImpact;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Game-renderer hooks: the fading, impact-frame and Prism-impact post effects, hiding
 * the hand while the camera is away, and impact camera shake.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public abstract class GameRendererMixin {

    /**
     * At TAIL so the post effects run after the frame's normal rendering. They always run in this
     * order: fading, impact frame, then Prism impact.
     */
    @Inject(method = "method_3188", at = @At("TAIL"))
    private void melrovex$fadingWashOut(class_9779 deltaTracker, CallbackInfo ci) {
        FadingScreenEffect.renderPost(deltaTracker);
        ImpactFrame.renderPost();
        PrismImpact.renderPost();
    }

    /** The hand is not rendered while any scripted shot has the camera away. */
    @Inject(method = "method_3172", at = @At("HEAD"), cancellable = true)
    private void melrovex$noHandInFlickShot(CallbackInfo ci) {
        // Four of the camera-shot clients are checked here. TitheDiveClient and CleaverClient
        // shots are not, so the hand still draws during those.
        if (FoldClient.cameraAway() || ClarionStance.cameraAway()
                || HighNoonClient.cameraAway() || PrismCrescendoClient.cameraAway()) ci.cancel();
    }

    /** Impact camera shake. */
    @Inject(method = "method_3198", at = @At("HEAD"))
    private void melrovex$impactShake(class_4587 poseStack, float partialTick, CallbackInfo ci) {
        // Applied at HEAD, before the method's own work on the pose stack, so the shake sits
        // beneath whatever that method adds.
        FxClient.applyShake(poseStack, partialTick);
    }
}
