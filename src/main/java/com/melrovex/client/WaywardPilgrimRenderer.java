/*
 * Renders the Wayward Pilgrim entity through GeckoLib from its defaulted model, with an
 * auto-glowing layer and a 0.45 shadow radius.
 */
package com.melrovex.client;

import com.melrovex.Melrovex;
import com.melrovex.pilgrim.WaywardPilgrim;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5617;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

@Environment(EnvType.CLIENT)
public class WaywardPilgrimRenderer extends GeoEntityRenderer<WaywardPilgrim> {
    public WaywardPilgrimRenderer(class_5617.class_5618 context) {
        // With the true flag, GeckoLib's defaulted model turns the head bone to follow where the
        // entity looks.
        super(context, new DefaultedEntityGeoModel<WaywardPilgrim>(Melrovex.id("wayward_pilgrim"), true));
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
        field_4673 = 0.45f;
    }
}
