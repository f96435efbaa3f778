/*
 * Armour piece item whose set decides its load class, default luster, tooltip lines and GeckoLib
 * animation. The constructor stores the ArmourSet and stamps its luster as the default LUSTER
 * component on the item properties. method_7844 copies the inherited attribute modifiers and, for
 * LIGHT or HEAVY sets, appends per-piece movement speed modifiers, plus knockback for HEAVY, read
 * from MelrovexConfig on each call. method_7851 builds the tooltip from translation keys derived
 * from the weight and set id, then reads the stack's luster. Rendering goes through
 * GearRenderHooks and one looping idle controller backed by the per-instance cache.
 */
package com.melrovex.gear;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.registry.ModComponents;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1322;
import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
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
 * The house armour: a load class per piece and tooltips that speak the set. Light and heavy armour
 * adjust movement speed per piece away from the medium baseline; heavy also adds knockback
 * resistance.
 */
public class MelrovexArmorItem extends class_1738 implements GeoItem {

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    /**
     * One cache per item instance, handed to GeckoLib through getAnimatableInstanceCache to hold
     * animation state.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private final ArmourSet set;

    public MelrovexArmorItem(class_6880<class_1741> material, class_1738.class_8051 type, ArmourSet set,
            class_1792.class_1793 properties) {
        // The set's luster becomes the default LUSTER value before the superclass receives the
        // properties, so stacks of this item start with it.
        super(material, type, properties.method_57349(ModComponents.LUSTER, set.luster));
        this.set = set;
    }

    public ArmourSet set() {
        return set;
    }

    @Override
    public class_9285 method_7844() {
        class_9285 base = super.method_7844();
        // MEDIUM is the baseline, so the inherited modifiers come back untouched.
        if (set.weight == Weight.MEDIUM) {
            return base;
        }
        class_9285.class_9286 builder = class_9285.method_57480();
        // Every inherited entry is copied with its own slot, so the weight modifiers are added on
        // top of the armour values rather than replacing them.
        for (class_9285.class_9287 entry : base.comp_2393()) {
            builder.method_57487(entry.comp_2395(), entry.comp_2396(), entry.comp_2397());
        }
        // Config values are read on every call, so a changed config applies the next time
        // modifiers are requested.
        MelrovexConfig c = MelrovexConfig.get();
        class_9274 slot = class_9274.method_59524(method_7685());
        // The identifier comes from this piece's type name, so a helmet and boots of the same
        // heavy set get different ids and both slow the wearer.
        String name = "weight_" + method_48398().method_48400();
        if (set.weight == Weight.LIGHT) {
            builder.method_57487(class_5134.field_23719,
                    new class_1322(Melrovex.id(name), c.lightSpeedPerPiece, class_1322.class_1323.field_6330),
                    slot);
        } else {
            // Heavy negates the configured slow: with heavySlowPerPiece at 0.05 each piece adds
            // -0.05 speed through the same operation as light, while knockback uses a different
            // operation.
            builder.method_57487(class_5134.field_23719,
                    new class_1322(Melrovex.id(name), -c.heavySlowPerPiece, class_1322.class_1323.field_6330),
                    slot);
            builder.method_57487(class_5134.field_23718,
                    new class_1322(Melrovex.id(name + "_knockback"), c.heavyKnockbackPerPiece,
                            class_1322.class_1323.field_6328), slot);
        }
        return builder.method_57486();
    }

    @Override
    public boolean method_7870(class_1799 stack) {
        return false;
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flag) {
        // Locale.ROOT keeps the key fixed, so LIGHT always becomes light, even under a Turkish
        // locale.
        tooltip.add(class_2561.method_43471("tooltip.melrovex.weight." + set.weight.name().toLowerCase(Locale.ROOT))
                .method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43471("tooltip.melrovex.set." + set.id)
                .method_27692(class_124.field_1065));
        tooltip.add(class_2561.method_43471("tooltip.melrovex.set." + set.id + ".two")
                .method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43471("tooltip.melrovex.set." + set.id + ".four")
                .method_27692(class_124.field_1080));
        // A stack without its own LUSTER falls back to the set's default; tier and ceiling index
        // Luster.NAMES, so both must stay within that array.
        Luster luster = stack.method_57825(ModComponents.LUSTER, set.luster);
        tooltip.add(class_2561.method_43469("tooltip.melrovex.luster",
                        class_2561.method_43471("luster.melrovex." + Luster.NAMES[luster.tier()]),
                        class_2561.method_43471("luster.melrovex." + Luster.NAMES[luster.ceiling()]))
                .method_27692(class_124.field_1063));
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        // Renderer setup is delegated to GearRenderHooks.
        GearRenderHooks.provide(this, consumer);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller with zero transition ticks that keeps looping the idle animation.
        controllers.add(new AnimationController<>(this, "idle", 0,
                state -> state.setAndContinue(IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
