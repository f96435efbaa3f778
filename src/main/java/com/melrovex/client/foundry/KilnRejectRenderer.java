/*
 * Draws kiln reject entities with GeckoLib, taking the model, animation and texture files the
 * default model finds under the "kiln_reject" id, adding a glow layer on top and casting a shadow
 * of radius 0.6.
 */
package com.melrovex.client.foundry;

import com.melrovex.Melrovex;
import com.melrovex.foundry.KilnReject;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5617;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

@Environment(EnvType.CLIENT)
public class KilnRejectRenderer extends GeoEntityRenderer<KilnReject> {
    public KilnRejectRenderer(class_5617.class_5618 context) {
        super(context, new DefaultedEntityGeoModel(Melrovex.id("kiln_reject")));
        // The auto-glowing layer draws the parts marked in the entity's glowmask texture at full
        // brightness, over the base model.
        addRenderLayer(new AutoGlowingGeoLayer(this));
        // Shadow radius.
        this.field_4673 = 0.6f;
    }

}
