/*
 * Renders the spike entity with its GeckoLib model and a glow layer, and turns the model so that
 * its -Z tip follows the entity's point() direction instead of the usual yaw-based rotation.
 */
package com.melrovex.client.device;

import com.melrovex.Melrovex;
import com.melrovex.device.AnchorSpike;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_5617;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/** 锚刺实体：按 point() 方向旋转模型，使刺尖（模型 -Z）朝向该方向。 */
@Environment(EnvType.CLIENT)
public class AnchorSpikeRenderer extends GeoEntityRenderer<AnchorSpike> {
    private static final Vector3f MODEL_POINT = new Vector3f(0f, 0f, -1f);

    public AnchorSpikeRenderer(class_5617.class_5618 context) {
        super(context, new DefaultedEntityGeoModel<>(Melrovex.id("anchor_spike")));
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
        // A shadow radius of 0 means no shadow is drawn under the spike.
        this.field_4673 = 0f;
    }

    @Override
    protected void applyRotations(AnchorSpike spike, class_4587 poseStack, float ageInTicks,
                                  float rotationYaw, float partialTick, float nativeScale) {
        Vector3f to = new Vector3f(spike.point());
        // A near-zero direction cannot be normalised, so the model is left unrotated.
        if (to.lengthSquared() < 1.0e-6f) return;
        // The x component is negated before normalising; rotationTo then gives the shortest
        // rotation from -Z to that direction.
        to.set(-to.x, to.y, to.z).normalize();
        poseStack.method_22907(new Quaternionf().rotationTo(MODEL_POINT, to));
    }
}
