/*
 * Renders a BellCage entity as the bell alone, using the shared bell_warden model. After each
 * animation pass, every bone except the bell is hidden and all bones are reset to rest pose. The
 * only motion left comes from applyRotations. That method stacks yaw, then tilt, then scale, then
 * a shift of the hang point to the origin. Vertices take these in reverse order, so the tilt
 * swings the scaled bell about its hang point.
 */
package com.melrovex.client.spire;

import com.melrovex.Melrovex;
import com.melrovex.spire.BellCage;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_5617;
import net.minecraft.class_7833;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

@Environment(EnvType.CLIENT)
public class BellCageRenderer extends GeoEntityRenderer<BellCage> {
    // Render scale of the bell-only model.
    static final float SCALE = 1.9f;
    // Hang point height in model pixels.
    static final float LIP_Y = 30f;
    // Hang point depth in model pixels.
    static final float BELL_Z = 14f;

    public BellCageRenderer(class_5617.class_5618 context) {
        super(context, new DefaultedEntityGeoModel<BellCage>(Melrovex.id("bell_warden")) {
            @Override
            public void setCustomAnimations(BellCage animatable, long instanceId,
                                            AnimationState<BellCage> animationState) {
                super.setCustomAnimations(animatable, instanceId, animationState);
                // Only the bell is shown; every bone is reset to its rest pose so all motion
                // comes from applyRotations.
                for (String name : BellWardenRenderer.BONES) {
                    GeoBone bone = getAnimationProcessor().getBone(name);
                    if (bone == null) {
                        continue;
                    }
                    // Only "body", "bell_frame" and the bell itself leave their children shown.
                    // These two are hidden themselves, but a bell placed under them still draws.
                    // Every other bone also hides its children.
                    boolean parent = name.equals("body") || name.equals("bell_frame");
                    bone.setHidden(!name.equals("bell"));
                    bone.setChildrenHidden(!parent && !name.equals("bell"));
                    bone.setRotX(0f);
                    bone.setRotY(0f);
                    bone.setRotZ(0f);
                    bone.setPosX(0f);
                    bone.setPosY(0f);
                    bone.setPosZ(0f);
                    bone.setScaleX(1f);
                    bone.setScaleY(1f);
                    bone.setScaleZ(1f);
                }
            }
        });
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
        this.field_4673 = 1.0f;
    }

    @Override
    protected void applyRotations(BellCage entity, class_4587 poseStack, float ageInTicks,
                                  float rotationYaw, float partialTick, float nativeScale) {
        // Turn the model to the entity's yaw.
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(180f - entity.method_36454()));
        // A zero tilt skips the extra rotation, because rotating by 0 degrees would change
        // nothing.
        if (entity.tilt() != 0f) {
            poseStack.method_22907(class_7833.field_40714.rotationDegrees(entity.tilt()));
        }
        // The scale is pushed before the translate, so the translate below is in scaled units.
        poseStack.method_22905(SCALE, SCALE, SCALE);
        // Hang point to origin, so tilt pivots about it.
        poseStack.method_46416(0f, -LIP_Y / 16f, -(BELL_Z / 16f));
    }
}
