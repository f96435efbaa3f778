/*
 * Renders the Wayfinder Sprite entity through GeckoLib with a model loaded under its id, choosing
 * each entity's texture from its variant() and drawing an auto-glowing layer on top.
 */
package com.melrovex.client;

import com.melrovex.Melrovex;
import com.melrovex.ally.WayfinderSprite;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_5617;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

@Environment(EnvType.CLIENT)
public class WayfinderSpriteRenderer extends GeoEntityRenderer<WayfinderSprite> {
    private static final class_2960 BONE = Melrovex.id("textures/entity/wayfinder_sprite.png");
    private static final class_2960 VESPERINE = Melrovex.id("textures/entity/wayfinder_sprite_vesperine.png");

    public WayfinderSpriteRenderer(class_5617.class_5618 context) {
        super(context, new DefaultedEntityGeoModel<WayfinderSprite>(Melrovex.id("wayfinder_sprite")) {
            @Override
            public class_2960 getTextureResource(WayfinderSprite sprite) {
                // Variant 1 gets the Vesperine texture; every other value, including 0 or any
                // unknown one, falls back to the bone texture.
                return sprite.variant() == 1 ? VESPERINE : BONE;
            }
        });
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
        // Draws the model at 60% of its authored size.
        withScale(0.6f);
        // A small shadow for the small body.
        field_4673 = 0.15f;
    }
}
