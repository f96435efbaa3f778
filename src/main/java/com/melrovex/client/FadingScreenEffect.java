package com.melrovex.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.fading.Fading;

import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_279;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_9779;

/**
 * Desaturates the screen as the player's {@linkplain Fading fading} deepens,
 * and briefly for events via {@link #howl}. The wash is rendered through a
 * fullscreen saturation post-shader. Where the shader cannot be used — it
 * failed to load, or an Iris shader pack is in use — a light-grey veil is
 * drawn over the HUD instead.
 */
@Environment(EnvType.CLIENT)
public final class FadingScreenEffect {

    private static final class_2960 POST_CHAIN = Melrovex.id("shaders/post/fading.json");
    /**
     * The alpha byte is left zero so renderVeil can OR its own alpha into the top eight bits.
     */
    private static final int VEIL_COLOUR = 0x00E4E9EC;

    private static class_279 chain;
    private static boolean chainFailed;
    private static int chainWidth, chainHeight;

    private static float wash;     // how desaturated the world currently is, 0..1
    private static float howl;     // an event's wash strength, held while howlTicks lasts
    private static int howlTicks;

    private static Method irisGetInstance, irisShaderPackInUse;
    private static boolean irisLookedUp;

    private FadingScreenEffect() {}

    /**
     * Flashes the wash for an event lasting {@code ticks} ticks.
     * {@code strength} is how fully the colour drains at peak.
     */
    public static void howl(float strength, int ticks) {
        // Overlapping events merge: the stronger strength and the longer duration both win, so a
        // weak event never cuts a strong one short.
        howl = Math.max(howl, strength);
        howlTicks = Math.max(howlTicks, ticks);
    }

    /** Client tick: ease the wash toward the current stage's target strength. */
    public static void tick(class_310 client) {
        float target = 0f;
        if (client.field_1724 != null) {
            var cfg = MelrovexConfig.get();
            target = switch (Fading.stage(client.field_1724)) {
                case 1 -> cfg.fadingWashLight;
                case 2 -> cfg.fadingWashDeeper;
                case 3 -> cfg.fadingWashDeep;
                default -> 0f;
            };
            // A live howl can only raise the stage's target, never lower it.
            if (howlTicks > 0) target = Math.max(target, howl);
            // Scaled by the client strength setting and a vanilla options slider.
            target *= (float) (MelrovexClientConfig.get().fadingScreenStrength
                    * client.field_1690.method_42453().method_41753());
        }
        // The count runs down even with no player, and howl is cleared on the tick it reaches
        // zero.
        if (howlTicks > 0 && --howlTicks == 0) howl = 0f;
        // Eases faster while a howl is active.
        wash += (class_3532.method_15363(target, 0f, 1f) - wash) * (howlTicks > 0 || howl > 0 ? 0.15f : 0.05f);
        // Without this snap the approach never quite reaches zero, and the wash would keep being
        // drawn at a negligible strength.
        if (wash < 0.002f && target == 0f) wash = 0f;
    }

    /** Runs the saturation post-shader. No-op while the veil is in use. */
    public static void renderPost(class_9779 tickCounter) {
        // renderPost and renderVeil test useVeil in opposite ways, so only one of them draws the
        // wash.
        if (wash <= 0f || useVeil()) return;
        var client = class_310.method_1551();
        class_279 post = chain(client);
        if (post == null) return;
        // Saturation is the complement of wash: a wash of 0.3 sets it to 0.7.
        post.method_57799("Saturation", 1f - wash);
        RenderSystem.disableBlend();
        RenderSystem.disableDepthTest();
        RenderSystem.resetTextureMatrix();
        post.method_1258(tickCounter.method_60636());
        client.method_1522().method_1235(true);
    }

    /** The flat veil, only where the shader cannot be used. */
    public static void renderVeil(class_332 drawContext, class_9779 tickCounter) {
        if (wash <= 0f || !useVeil()) return;
        // At full wash the alpha is 114 of 255, so the veil never fully covers the HUD.
        int alpha = (int) (wash * 0.45f * 255);
        drawContext.method_25294(0, 0, drawContext.method_51421(), drawContext.method_51443(),
                (alpha << 24) | VEIL_COLOUR);
    }

    /** Frees the shader chain and clears its failure flag. */
    public static void reset() {
        if (chain != null) chain.close();
        chain = null;
        // Clearing the flag lets the next chain call try loading again.
        chainFailed = false;
    }

    /** The post-chain, loaded lazily and resized to the window. */
    private static class_279 chain(class_310 client) {
        // After a load failure no retry is made until reset.
        if (chainFailed) return null;
        int width = client.method_22683().method_4489();
        int height = client.method_22683().method_4506();
        if (chain == null) {
            try {
                chain = new class_279(client.method_1531(), client.method_1478(),
                        client.method_1522(), POST_CHAIN);
                chainWidth = -1; // force the first resize
            } catch (Exception e) {
                Melrovex.LOGGER.warn("Fading shader failed to load; using the veil overlay instead.", e);
                // From here useVeil returns true, so the veil takes over.
                chainFailed = true;
                return null;
            }
        }
        if (width != chainWidth || height != chainHeight) {
            chain.method_1259(width, height);
            chainWidth = width;
            chainHeight = height;
        }
        return chain;
    }

    private static boolean useVeil() {
        return chainFailed || irisShaderPackInUse();
    }

    /**
     * Whether an Iris shader pack is in use. Iris is reached by reflection,
     * never imported; if it is installed but its API can't be called, a shader
     * pack is assumed.
     */
    public static boolean irisShaderPackInUse() {
        // The reflective lookup runs only once, but the installed-mod check below runs on every
        // call.
        if (!irisLookedUp) {
            irisLookedUp = true;
            if (FabricLoader.getInstance().isModLoaded("iris")) {
                try {
                    var api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                    irisGetInstance = api.getMethod("getInstance");
                    irisShaderPackInUse = api.getMethod("isShaderPackInUse");
                } catch (ReflectiveOperationException e) {
                    Melrovex.LOGGER.warn("Iris is installed but its API wasn't found; Fading will use the veil overlay.");
                }
            }
        }
        // Without Iris loaded the answer is always false, whatever the lookup found.
        if (!FabricLoader.getInstance().isModLoaded("iris")) return false;
        if (irisShaderPackInUse == null) return true; // API missing: assume the worst
        try {
            return (Boolean) irisShaderPackInUse.invoke(irisGetInstance.invoke(null));
        } catch (ReflectiveOperationException e) {
            // A failing call counts as a shader pack in use, so the veil is drawn.
            return true;
        }
    }
}
