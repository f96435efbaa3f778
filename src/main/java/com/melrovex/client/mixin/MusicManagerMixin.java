/*
 * Cancels the music manager's method_18669 at its head while any of three boss music clients
 * reports active or the Prism score is playing, so that method does nothing until all four report
 * false.
 */
package com.melrovex.client.mixin;

import com.melrovex.client.chasm.TitheMusicClient;
import com.melrovex.client.foundry.GlasswrightMusicClient;
import com.melrovex.client.prism.PrismCrescendoClient;
import com.melrovex.client.spire.HeraldMusicClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1142;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Vanilla music is held while a boss theme or the Prism score is playing. */
@Environment(EnvType.CLIENT)
@Mixin(class_1142.class)
public abstract class MusicManagerMixin {

    @Inject(method = "method_18669", at = @At("HEAD"), cancellable = true)
    private void melrovex$holdForHerald(CallbackInfo ci) {
        // Any single true condition cancels; the order only affects which checks run.
        if (HeraldMusicClient.active() || TitheMusicClient.active() || GlasswrightMusicClient.active()
                || PrismCrescendoClient.scorePlaying()) ci.cancel();
    }
}
