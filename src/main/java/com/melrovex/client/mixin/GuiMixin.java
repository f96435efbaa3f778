/*
 * Takes over HUD drawing at two entry points: at the head of the main HUD render it checks four
 * scene or overlay classes in priority order and lets the first that is playing draw in place of
 * the whole HUD, and at the head of the crosshair render it cancels while the Clarion stance or
 * High Noon reports the camera away.
 */
package com.melrovex.client.mixin;

import com.melrovex.client.clarion.ClarionStance;
import com.melrovex.client.foundry.HighNoonClient;
import com.melrovex.client.foundry.HighNoonScene;
import com.melrovex.client.foundry.ReflectedScene;
import com.melrovex.client.prism.PrismCrescendoClient;
import com.melrovex.client.tithe.TitheUltimateClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** HUD hooks: cutscenes replace the whole HUD, and the crosshair is hidden while
 *  the Clarion stance or High Noon has the camera away. */
@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public abstract class GuiMixin {

    /**
     * While a cutscene or overlay is playing, it is drawn instead of the HUD.
     */
    @Inject(method = "method_1753", at = @At("HEAD"), cancellable = true)
    private void melrovex$cutsceneInstead(class_332 graphics, class_9779 delta,
                                        CallbackInfo ci) {
        // High Noon wins over every other scene; each branch returns after cancelling, so at most
        // one scene draws per frame.
        if (HighNoonScene.playing()) {
            HighNoonScene.render(graphics, delta);
            ci.cancel();
            return;
        }
        if (ReflectedScene.playing()) {
            ReflectedScene.render(graphics, delta);
            ci.cancel();
            return;
        }
        if (PrismCrescendoClient.playing()) {
            PrismCrescendoClient.renderOverlay(graphics, delta);
            ci.cancel();
            return;
        }
        // Last in line, so it draws only when none of the three above is playing; nothing follows,
        // so no return is needed.
        if (TitheUltimateClient.playing()) {
            TitheUltimateClient.render(graphics, delta);
            ci.cancel();
        }
    }

    @Inject(method = "method_1736", at = @At("HEAD"), cancellable = true)
    private void melrovex$noCrosshairInSong(class_332 graphics, class_9779 delta,
                                          CallbackInfo ci) {
        // Only these two camera-away sources are checked here, unlike the hand hook in the game
        // renderer, which also checks Fold and Prism.
        if (ClarionStance.cameraAway() || HighNoonClient.cameraAway()) ci.cancel();
    }
}
