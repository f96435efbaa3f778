/*
 * Sets up the sentinel's GeckoLib entity renderer: a model found by GeckoLib's default naming from
 * the salvaged_sentinel id, an auto-glowing layer on top, a 0.6 scale and a 0.25 shadow radius.
 */
package com.melrovex.client;

import com.melrovex.Melrovex;
import com.melrovex.ally.SalvagedSentinel;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5617;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/** Draws the salvaged sentinel from its GeckoLib model, with an auto-glowing layer. */
@Environment(EnvType.CLIENT)
public class SalvagedSentinelRenderer extends GeoEntityRenderer<SalvagedSentinel> {
    public SalvagedSentinelRenderer(class_5617.class_5618 context) {
        super(context, new DefaultedEntityGeoModel<>(Melrovex.id("salvaged_sentinel")));
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
        withScale(0.6f);
        this.field_4673 = 0.25f;
    }
}
