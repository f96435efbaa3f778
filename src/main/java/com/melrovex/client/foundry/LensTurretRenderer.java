/*
 * Draws lens turret entities with GeckoLib, taking the model, animation and texture files the
 * default model finds under the "lens_turret" id, adding a glow layer and casting no shadow.
 */
package com.melrovex.client.foundry;

import com.melrovex.Melrovex;
import com.melrovex.foundry.LensTurret;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5617;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

@Environment(EnvType.CLIENT)
public class LensTurretRenderer extends GeoEntityRenderer<LensTurret> {
    public LensTurretRenderer(class_5617.class_5618 context) {
        super(context, new DefaultedEntityGeoModel(Melrovex.id("lens_turret")));
        // The glow layer needs a glowmask texture next to the base texture, and it lights the
        // marked parts whatever the world light is.
        addRenderLayer(new AutoGlowingGeoLayer(this));
        // No shadow.
        this.field_4673 = 0f;
    }

}
