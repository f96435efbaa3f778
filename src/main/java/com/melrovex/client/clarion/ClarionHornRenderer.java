/*
 * Draws the Clarion horn model through GeckoLib with an auto-glowing layer on top, using one
 * shared Horn instance as the animatable for every draw. Each draw walks the bone tree through
 * renderRecursively, where the bone named "sunburst" is turned about its own pivot by an angle
 * taken from world game time plus the partial tick.
 */
package com.melrovex.client.clarion;

import com.melrovex.Melrovex;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_7833;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Clarion's GeckoLib horn, shared by the first-person render, the third-person held render
 * and the player layer. A bone named "sunburst" spins with the game tick; everything else
 * renders plain.
 */
@Environment(EnvType.CLIENT)
public class ClarionHornRenderer extends GeoObjectRenderer<ClarionHornRenderer.Horn> {

    /** A stateless animatable handed to the renderer. */
    @Environment(EnvType.CLIENT)
    public static final class Horn implements GeoAnimatable {

        /**
         * GeckoLib keeps this animatable's animation state here; since HORN is a single instance,
         * every draw reads the same cache.
         */
        private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

        /**
         * No controllers are registered; the only motion in this file is the sunburst spin.
         */
        @Override
        public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        }

        @Override
        public AnimatableInstanceCache getAnimatableInstanceCache() {
            return cache;
        }

        /**
         * Game time in ticks, or 0 with no world loaded, so the spin rests at 0° then; the
         * argument is ignored, and renderRecursively passes null.
         */
        @Override
        public double getTick(Object object) {
            return class_310.method_1551().field_1687 != null
                ? class_310.method_1551().field_1687.method_8510() : 0;
        }
    }

    // the sunburst's spin rate (degrees per tick)
    private static final float SPIN = 3f;

    public static final Horn HORN = new Horn();

    /**
     * Model, texture and animation all resolve to fixed paths in the mod's namespace, whatever
     * animatable is passed.
     */
    public ClarionHornRenderer() {
        super(new GeoModel<>() {
            @Override
            public class_2960 getModelResource(Horn animatable) {
                return Melrovex.id("geo/item/clarion_horn.geo.json");
            }

            @Override
            public class_2960 getTextureResource(Horn animatable) {
                return Melrovex.id("textures/item/clarion_horn.png");
            }

            @Override
            public class_2960 getAnimationResource(Horn animatable) {
                return Melrovex.id("animations/item/clarion_horn.animation.json");
            }
        });
        // Glowmask layer.
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    public void preRender(class_4587 poseStack, Horn animatable, BakedGeoModel model,
                          class_4597 bufferSource, class_4588 buffer,
                          boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                          int colour) {
        // Only the first pass runs the base setup; re-render passes skip it, so it is not applied
        // to the pose a second time within one draw.
        if (!isReRender) super.preRender(poseStack, animatable, model, bufferSource, buffer, false,
            partialTick, packedLight, packedOverlay, colour);
    }

    @Override
    public void renderRecursively(class_4587 poseStack, Horn animatable, GeoBone bone,
                                  class_1921 renderType, class_4597 bufferSource,
                                  class_4588 buffer, boolean isReRender, float partialTick,
                                  int packedLight, int packedOverlay, int colour) {
        // Other bones take the default path, which still recurses into their children, so a
        // "sunburst" bone anywhere in the tree is reached.
        if (!bone.getName().equals("sunburst")) {
            super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer,
                isReRender, partialTick, packedLight, packedOverlay, colour);
            return;
        }

        poseStack.method_22903();
        // Pivots are in model pixels; dividing by 16 gives block units for the pose stack, e.g. 8
        // becomes 0.5.
        float px = bone.getPivotX() / 16f;
        float py = bone.getPivotY() / 16f;
        float pz = bone.getPivotZ() / 16f;
        // For tick 130 with partial 0, 130 × 3 = 390, and 390 % 360 gives 30°; the modulo is taken
        // in double before the float cast, so precision holds as game time grows.
        float spin = (float) ((animatable.getTick(null) + partialTick) * SPIN % 360);
        // Moving to the pivot, rotating about Z and moving back spins the bone in place rather
        // than about the model origin.
        poseStack.method_46416(px, py, pz);
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(spin));
        poseStack.method_46416(-px, -py, -pz);

        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer,
            isReRender, partialTick, packedLight, packedOverlay, colour);
        // Popping here keeps the spin from carrying over to bones rendered after this one.
        poseStack.method_22909();
    }
}
