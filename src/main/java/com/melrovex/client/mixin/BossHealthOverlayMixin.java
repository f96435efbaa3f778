/*
 * Intercepts the boss-bar overlay in two places: a head injection on the per-bar draw method hands
 * the bar to the first of three custom HUDs that claims its event and cancels the vanilla draw,
 * while a wrap around the name text call returns 0 instead of drawing when the name belongs to one
 * of those HUDs. The two hooks are independent, so each HUD class must recognise both its event
 * and its name for the vanilla bar and its label to disappear together.
 */
package com.melrovex.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.melrovex.client.chasm.TitheHud;
import com.melrovex.client.foundry.GlasswrightHud;
import com.melrovex.client.spire.HeraldBossBar;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1259;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_337;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Bosses with their own HUD (Herald, Tithe, Glasswright) draw it in place
 *  of the vanilla boss bar. */
@Environment(EnvType.CLIENT)
@Mixin(class_337.class)
public class BossHealthOverlayMixin {

    @Inject(method = "method_1799(Lnet/minecraft/class_332;IILnet/minecraft/class_1259;)V",
            at = @At("HEAD"), cancellable = true)
    private void melrovex$heraldBar(class_332 g, int guiWidth, int y, class_1259 event,
                                  CallbackInfo ci) {
        // Checks run in the order Herald, Tithe, Glasswright, so an event claimed by more than one
        // is drawn only by the first.
        if (HeraldBossBar.is(event))           { HeraldBossBar.draw(g, guiWidth, y, event); }
        else if (TitheHud.is(event))           { TitheHud.draw(g, guiWidth, y, event); }
        else if (GlasswrightHud.is(event))     { GlasswrightHud.draw(g, guiWidth, y, event); }
        else                                    return;
        // Reached only after one of the custom draws; the bare return above leaves vanilla drawing
        // untouched for every other event.
        ci.cancel();
    }

    /** The name line: skipped (0) for the custom bars, passed through otherwise. */
    @WrapOperation(method = "method_1796",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/class_332;method_27535(Lnet/minecraft/class_327;Lnet/minecraft/class_2561;III)I"))
    private int melrovex$heraldName(class_332 g, class_327 font, class_2561 name, int x, int y, int color,
                                  Operation<Integer> original) {
        // A claimed name yields 0 as the call's int result without drawing; any other name is
        // forwarded with its original arguments.
        return HeraldBossBar.isName(name) || TitheHud.isName(name) || GlasswrightHud.isName(name)
                ? 0 : original.call(g, font, name, x, y, color);
    }
}
