/*
 * Renders the Prism Sentinel through GeckoLib: the defaulted model resolves its geometry, texture
 * and animation paths from the single id prism_sentinel. An auto-glowing layer is added over the
 * base model, and the constructor sets the shadow to radius 0.6 at half strength.
 */
package com.melrovex.client.foundry;

import com.melrovex.Melrovex;
import com.melrovex.foundry.PrismSentinel;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5617;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/** GeckoLib renderer for the Prism Sentinel, with an auto-glowing layer. */
@Environment(EnvType.CLIENT)
public class PrismSentinelRenderer extends GeoEntityRenderer<PrismSentinel> {

    public PrismSentinelRenderer(class_5617.class_5618 context) {
        super(context, new DefaultedEntityGeoModel<>(Melrovex.id("prism_sentinel")));
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
        // Shadow size and strength.
        this.field_4673 = 0.6f;
        this.field_4672 = 0.5f;
    }
}
