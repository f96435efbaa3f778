/*
 * Spyglass-based item that drives SurveyScanner: while the glass is in use, the per-tick use
 * callback runs a scan on the server every tenth remaining tick, and each scan sends the player a
 * fresh list of crash-site marks. GeckoLib rendering is delegated to GearRenderHooks, and
 * animation is a single looping idle controller.
 */
package com.melrovex.gear;

import java.util.function.Consumer;

import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;
import net.minecraft.class_5538;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Survey glass: a spyglass that scans for crash sites every ten ticks while in use.
 */
public class SurveyGlassItem extends class_5538 implements GeoItem {

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public SurveyGlassItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public void method_7852(class_1937 level, class_1309 entity, class_1799 stack, int remainingUseDuration) {
        // remainingUseDuration counts down, so scans fall on values such as 70, 60 and 50, once
        // every ten ticks; the field_9236 and class_3222 checks keep the scan, which needs a
        // server level and a network send, off the client.
        if (!level.field_9236 && entity instanceof class_3222 player
                && remainingUseDuration % 10 == 0) {
            SurveyScanner.scan(player);
        }
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        GearRenderHooks.provide(this, consumer);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "idle", 0,
                state -> state.setAndContinue(IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
