/*
 * The fold gauntlet turns a held use into tap, hold and release calls on FoldAbilities, all on the
 * server. Use starts only when the item is off cooldown, the player is not busy, and the player
 * has grace or the ability flag. The use lasts 72,000 ticks, and each tick the elapsed count is
 * compared with config foldTapTicks. At exactly that count beginHold fires and holdTick runs every
 * tick after it; letting go earlier is a tap and later is a release, with the sneak state passed
 * to each. clientCharge, zero by default, speeds the idle animation.
 */
package com.melrovex.device;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.gear.GearRenderHooks;
import com.melrovex.grace.GraceStorage;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoubleSupplier;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_9274;
import net.minecraft.class_9285;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The fold gauntlet. GeckoLib renders it through the gear pipeline, and the
 * client charge drives the idle animation's speed. The fold logic lives in
 * {@link FoldAbilities}; this class only routes input and presents.
 */
public class FoldGauntletItem extends class_1792 implements GeoItem, WornDevice {

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");

    /** Client mirror of the local charge. */
    public static DoubleSupplier clientCharge = () -> 0.0;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public FoldGauntletItem(class_1792.class_1793 properties) {
        // Punch attack stats.
        super(properties.method_57348(punch()));
    }

    /**
     * Uses the same offset scheme as the anchor spikes: damage minus 1 and speed minus 4, while
     * knockback is added as configured under its own mod id. Example: a punch speed of 1.6 gives a
     * modifier of -2.4.
     */
    private static class_9285 punch() {
        MelrovexConfig c = MelrovexConfig.get();
        return class_9285.method_57480()
                .method_57487(class_5134.field_23721,
                        new class_1322(field_8006, c.foldPunchDamage - 1,
                                class_1322.class_1323.field_6328), class_9274.field_49217)
                .method_57487(class_5134.field_23723,
                        new class_1322(field_8001, c.foldPunchSpeed - 4,
                                class_1322.class_1323.field_6328), class_9274.field_49217)
                .method_57487(class_5134.field_23722,
                        new class_1322(Melrovex.id("fold_punch_knockback"), c.foldPunchKnockback,
                                class_1322.class_1323.field_6328), class_9274.field_49217)
                .method_57486();
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // Refused while on cooldown or mid-ability.
        if (player.method_7357().method_7904(this) || FoldAbilities.busy(player))
            return class_1271.method_22431(stack);
        // Only the server checks grace. A total of zero or less fails here unless the player's
        // ability flag is set.
        if (!level.field_9236 && GraceStorage.total(player) <= 0
                && !player.method_31549().field_7477) {
            FoldAbilities.noGrace((class_3222) player, this);
            return class_1271.method_22431(stack);
        }
        // Starting the use is what lets the per-tick and release callbacks below run.
        player.method_6019(hand);
        return class_1271.method_22428(stack);
    }

    @Override
    public void method_7852(class_1937 level, class_1309 living, class_1799 stack, int remaining) {
        if (level.field_9236 || !(living instanceof class_3222 player)) return;
        // Elapsed ticks are the fixed maximum duration minus what remains. Example: with 72,000
        // and 71,990 remaining, held is 10.
        int held = method_7881(stack, living) - remaining;
        MelrovexConfig c = MelrovexConfig.get();
        // beginHold fires once, on the exact tick held reaches the threshold; earlier ticks do
        // nothing, so a short press only ever reaches tap.
        if (held == c.foldTapTicks) FoldAbilities.beginHold(player, player.method_5715());
        else if (held > c.foldTapTicks) FoldAbilities.holdTick(player, held, player.method_5715());
    }

    @Override
    public void method_7840(class_1799 stack, class_1937 level, class_1309 living, int remaining) {
        if (level.field_9236 || !(living instanceof class_3222 player)) return;
        int held = method_7881(stack, living) - remaining;
        // Below the threshold beginHold never ran, so this is a tap; at or above it, release ends
        // the hold that was begun. Example: with a threshold of 5, letting go at held 3 is a tap.
        if (held < MelrovexConfig.get().foldTapTicks)
            FoldAbilities.tap(player, player.method_5715(), this);
        else
            FoldAbilities.release(player, player.method_5715(), this);
    }

    /** Effectively infinite: the use ends on release, not by timer. */
    @Override
    public int method_7881(class_1799 stack, class_1309 entity) {
        // The callbacks above use only the difference from this value, so its size just needs to
        // outlast any real hold.
        return 72_000;
    }

    @Override
    public class_1839 method_7853(class_1799 stack) {
        return class_1839.field_8952;
    }

    @Override
    public boolean method_7870(class_1799 stack) {
        return false;
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context,
                            List<class_2561> tooltip, class_1836 flag) {
        // Adds one translated line per listed ability key.
        for (String key : new String[]{"pull", "push", "crush", "sense"}) {
            tooltip.add(class_2561.method_43471("item.melrovex.fold_gauntlet." + key)
                    .method_27692(class_124.field_1080));
        }
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        GearRenderHooks.provide(this, consumer);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Animation speed runs from 1 at zero charge to 5 at charge 1.0; for example, a charge of
        // 0.5 gives 3.
        controllers.add(new AnimationController<>(this, "idle", 0, state -> {
            // The idle animation speeds up with the client charge.
            state.getController().setAnimationSpeed(1.0 + 4.0 * clientCharge.getAsDouble());
            return state.setAndContinue(IDLE);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
