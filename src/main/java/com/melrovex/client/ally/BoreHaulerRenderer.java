/*
 * Draws the bore hauler entity through GeckoLib, using the default entity model resources under
 * the mod id path "bore_hauler" with an auto-glowing layer on top. Before each pass it sets the
 * cargo bone's visibility from the entity's laden state, then hands over to the normal GeckoLib
 * pre-render.
 */
package com.melrovex.client.ally;

import com.melrovex.Melrovex;
import com.melrovex.ally.BoreHauler;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

@Environment(EnvType.CLIENT)
public class BoreHaulerRenderer extends GeoEntityRenderer<BoreHauler> {
    public BoreHaulerRenderer(class_5617.class_5618 context) {
        super(context, new DefaultedEntityGeoModel<>(Melrovex.id("bore_hauler")));
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
        this.field_4673 = 0.3f;
        this.field_4672 = 0.4f;
    }

    @Override
    public void preRender(class_4587 poseStack, BoreHauler animatable, BakedGeoModel model,
                          class_4597 bufferSource, class_4588 buffer, boolean isReRender,
                          float partialTick, int packedLight, int packedOverlay, int colour) {
        // show the "cargo" bone only while the hauler is laden
        model.getBone("cargo").ifPresent(bone -> bone.setHidden(!animatable.laden()));
        // Visibility is set before calling super, so the rest of the pass sees the new hidden
        // flag. It is set on every pass, re-renders included, so the bone follows laden as it
        // changes between frames.
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick,
                packedLight, packedOverlay, colour);
    }
}
