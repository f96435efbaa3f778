/*
 * Anchor spikes item that routes server-side use to AnchorSpikes, with sneaking choosing snap over
 * throw. Each server inventory tick copies the live count of spikes out from AnchorSpike onto the
 * stack's SPIKES_OUT component. That mirrored count feeds the tooltip's ready figure, so the
 * client can show it from the stack alone. Attack stats are read from config once, at
 * construction, and GeckoLib rendering goes through GearRenderHooks with a looping idle animation.
 */
package com.melrovex.device;

import com.melrovex.MelrovexConfig;
import com.melrovex.gear.GearRenderHooks;
import com.melrovex.registry.ModComponents;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1322;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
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
 * The anchor spikes device. Use throws a spike; sneak-use snaps to the
 * placed anchor. Both abilities spend grace.
 */
public class AnchorSpikesItem extends class_1792 implements GeoItem, WornDevice {

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public AnchorSpikesItem(class_1792.class_1793 properties) {
        // Modifiers are built from config here, so config changes made after the item is
        // constructed do not reach its stats.
        super(properties.method_57348(jab()));
    }

    private static class_9285 jab() {
        MelrovexConfig c = MelrovexConfig.get();
        // Damage is stored as the configured value minus 1 and speed as the configured value minus
        // 4. Example: a jab damage of 6 becomes a modifier of 5.
        return class_9285.method_57480()
                .method_57487(class_5134.field_23721,
                        new class_1322(field_8006, c.anchorJabDamage - 1,
                                class_1322.class_1323.field_6328), class_9274.field_49217)
                .method_57487(class_5134.field_23723,
                        new class_1322(field_8001, c.anchorJabSpeed - 4,
                                class_1322.class_1323.field_6328), class_9274.field_49217)
                .method_57486();
    }

    /** Spikes currently out, as mirrored onto the stack. */
    public static int out(class_1799 stack) {
        // Returns 0 when the component is absent, for example on a fresh stack before its first
        // server inventory tick.
        return stack.method_57825(ModComponents.SPIKES_OUT, 0);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // Abilities run only for server players; on the client the call only builds the result.
        if (player instanceof class_3222 sp) {
            if (player.method_5715()) AnchorSpikes.snap(sp);
            else AnchorSpikes.throwSpike(sp);
        }
        return class_1271.method_29237(stack, level.field_9236);
    }

    @Override
    public void method_7888(class_1799 stack, class_1937 level, class_1297 entity, int slot, boolean selected) {
        // Only the server writes the mirrored count.
        if (level.field_9236) return;
        // The count is looked up by the UUID of whichever entity holds the stack.
        int out = AnchorSpike.out(entity.method_5667());
        // The component is written only when the count changes, so an unchanged count leaves the
        // stack alone each tick.
        if (out(stack) != out) stack.method_57379(ModComponents.SPIKES_OUT, out);
    }

    @Override
    public boolean method_7870(class_1799 stack) {
        return false;
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context,
                            List<class_2561> tooltip, class_1836 flag) {
        // Adds one translated line per ability, built from the key prefix plus throw or snap.
        for (String key : new String[]{"throw", "snap"}) {
            tooltip.add(class_2561.method_43471("item.melrovex.anchor_spikes." + key)
                    .method_27692(class_124.field_1080));
        }
        // Ready spikes are the configured count minus the mirrored out count. Example: a count of
        // 3 with 1 out shows 2.
        int ready = MelrovexConfig.get().anchorSpikeCount - out(stack);
        tooltip.add(class_2561.method_43469("item.melrovex.anchor_spikes.ready", ready)
                .method_27692(class_124.field_1062));
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        // The renderer comes from the shared gear hook, not from this class.
        GearRenderHooks.provide(this, consumer);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller with zero transition time that always continues the looping idle
        // animation.
        controllers.add(new AnimationController<>(this, "idle", 0,
                state -> state.setAndContinue(IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
