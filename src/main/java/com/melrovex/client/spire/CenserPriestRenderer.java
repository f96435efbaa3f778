/*
 * Renders CenserPriest entities with the censer_priest GeckoLib model. An AutoGlowingGeoLayer
 * draws the model's glowmask texture on top. Animation comes entirely from the model, with no bone
 * overrides.
 */
package com.melrovex.client.spire;

import com.melrovex.Melrovex;
import com.melrovex.spire.CenserPriest;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5617;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

@Environment(EnvType.CLIENT)
public class CenserPriestRenderer extends GeoEntityRenderer<CenserPriest> {
    public CenserPriestRenderer(class_5617.class_5618 context) {
        super(context, new DefaultedEntityGeoModel<>(Melrovex.id("censer_priest"), true));
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
        this.field_4673 = 0.5f;
    }
}
