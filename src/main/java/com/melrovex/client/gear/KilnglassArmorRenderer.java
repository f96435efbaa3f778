/*
 * Builds the client-side renderer for the kilnglass plate armour from the Geo model under the
 * armor/kilnglass_plate id, and adds an auto-glowing layer on top.
 */
package com.melrovex.client.gear;

import com.melrovex.Melrovex;
import com.melrovex.gear.MelrovexArmorItem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

@Environment(EnvType.CLIENT)
public class KilnglassArmorRenderer extends GeoArmorRenderer<MelrovexArmorItem> {
    public KilnglassArmorRenderer() {
        // The model id sets where the geometry and textures are looked up.
        super(new DefaultedItemGeoModel(Melrovex.id("armor/kilnglass_plate")));
        // Emissive parts are drawn from the glowmask texture.
        addRenderLayer(new AutoGlowingGeoLayer(this));
    }
}
