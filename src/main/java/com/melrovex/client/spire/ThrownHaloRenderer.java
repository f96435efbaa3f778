/*
 * Renders a thrown halo with the halo sentinel model, showing only its frame bone and spinning it.
 * Every animation frame the custom model hook shows the frame and hides the shell bones.
 * applyRotations then lifts the model, spins it about the vertical axis, scales it, tips it flat
 * and re-centres it.
 */
package com.melrovex.client.spire;

import com.melrovex.Melrovex;
import com.melrovex.spire.ThrownHalo;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_5617;
import net.minecraft.class_7833;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/** Draws a thrown halo as a flat ring spinning about the vertical axis. */
@Environment(EnvType.CLIENT)
public class ThrownHaloRenderer extends GeoEntityRenderer<ThrownHalo> {

    public ThrownHaloRenderer(class_5617.class_5618 ctx) {
        super(ctx, new DefaultedEntityGeoModel<ThrownHalo>(Melrovex.id("halo_sentinel")) {
            @Override
            public void setCustomAnimations(ThrownHalo animatable, long instanceId, AnimationState<ThrownHalo> state) {
                super.setCustomAnimations(animatable, instanceId, state);
                // Only the frame of the sentinel model is shown in flight.
                HaloSentinelRenderer.show(getAnimationProcessor().getBone("frame"), true);
                // The three shell bones are passed false on every animation frame, so they stay
                // hidden for the whole flight.
                for (String shell : new String[]{"head", "lid_top", "lid_bottom"})
                    HaloSentinelRenderer.show(getAnimationProcessor().getBone(shell), false);
            }
        });
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
        // Fixed shadow radius of 0.4; unlike the model, it does not follow the halo's scale.
        this.field_4673 = 0.4f;
    }

    @Override
    protected void applyRotations(ThrownHalo entity, class_4587 poseStack, float ageInTicks,
                float rotationYaw, float partialTick, float nativeScale) {
        float s = entity.scale();
        // This lift is applied before scaling, so it stays 0.2 blocks whatever the halo's scale.
        poseStack.method_22904(0.0, 0.2, 0.0);
        // The spin rate is 38 degrees per tick divided by the scale, so larger halos turn more
        // slowly: at scale 2 it is 19 degrees per tick.
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(
                (entity.field_6012 + partialTick) * 38f / s));
        // Scaling comes after the spin and before the flattening turn, so the -1.125 centring
        // offset below is multiplied by the scale as well.
        poseStack.method_22905(s, s, s);
        // lay the ring flat
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(90f));
        // centre the frame on the entity
        poseStack.method_22904(0.0, -1.125, 0.0);
    }

}
