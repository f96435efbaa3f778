/*
 * Draws the bore shard entity with GeckoLib, using the default model resources under "bore_shard"
 * plus an auto-glowing layer. It sets the same two renderer fields to 0.3 and 0.4 as the bore
 * hauler renderer.
 */
package com.melrovex.client.chasm;

import com.melrovex.Melrovex;
import com.melrovex.chasm.BoreShard;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5617;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

@Environment(EnvType.CLIENT)
public class BoreShardRenderer extends GeoEntityRenderer<BoreShard> {
    public BoreShardRenderer(class_5617.class_5618 context) {
        super(context, new DefaultedEntityGeoModel<>(Melrovex.id("bore_shard")));
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
        this.field_4673 = 0.3f;
        this.field_4672 = 0.4f;
    }
}
