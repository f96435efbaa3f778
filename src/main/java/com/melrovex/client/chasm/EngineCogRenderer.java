package com.melrovex.client.chasm;

import com.melrovex.Melrovex;
import com.melrovex.chasm.EngineCog;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_765;
import net.minecraft.class_7833;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * The engine cog: its wheel bone turns with the entity's angle, the hub bone
 * shows while it runs and the lock bone once it stops. It rises out of the
 * ground over its first ticks and never renders darker than block light 13.
 */
@Environment(EnvType.CLIENT)
public class EngineCogRenderer extends GeoEntityRenderer<EngineCog> {

    /** ticks taken to rise into place */
    static final float RISE = 15f;
    /** how far below its resting place it starts */
    static final float DEPTH = 3.8f;

    public EngineCogRenderer(class_5617.class_5618 context) {
        super(context, new DefaultedEntityGeoModel<EngineCog>(Melrovex.id("engine_cog")) {
            /**
             * Turns the wheel to the cog's angle and shows either the hub or
             * the lock, depending on whether the cog has stopped.
             */
            @Override
            public void setCustomAnimations(EngineCog cog, long instanceId,
                                            AnimationState<EngineCog> state) {
                // Super runs first, so the wheel angle and hub/lock visibility set below override
                // any animation values.
                super.setCustomAnimations(cog, instanceId, state);
                GeoBone wheel = getAnimationProcessor().getBone("wheel");
                GeoBone hub = getAnimationProcessor().getBone("hub");
                GeoBone lock = getAnimationProcessor().getBone("lock");
                // A missing bone is skipped, so a model without wheel, hub or lock still renders.
                if (wheel != null) wheel.setRotZ(cog.angle(state.getPartialTick()));
                boolean stopped = cog.stopped();
                // the hub while it runs, the lock once it stops
                if (hub != null) hub.setHidden(stopped);
                if (lock != null) lock.setHidden(!stopped);
            }
        });
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
        this.field_4673 = 1.2f;
    }

    /** Keeps block light at 13 or above so the cog never renders dark. */
    @Override
    public void method_3936(EngineCog cog, float entityYaw, float partialTick, class_4587 poseStack,
                            class_4597 bufferSource, int packedLight) {
        // Only the block-light half is raised and sky light passes through unchanged. For example,
        // block 5 with sky 10 renders as block 13 with sky 10.
        super.method_3936(cog, entityYaw, partialTick, poseStack, bufferSource,
                class_765.method_23687(Math.max(13, class_765.method_24186(packedLight)),
                        class_765.method_24187(packedLight)));
    }

    @Override
    protected void applyRotations(EngineCog cog, class_4587 poseStack, float ageInTicks,
                                   float rotationYaw, float partialTick, float nativeScale) {
        // face the entity's yaw
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(180f - cog.method_36454()));
        // rise from below with a cubic ease-out
        float t = Math.min(1f, (cog.field_6012 + partialTick) / RISE);
        // Cubic ease-out with t clamped to 1. At t = 0.5, up = 0.875 and the cog sits 0.475 below
        // rest. From tick 15 on it rests at 0.
        float up = 1f - (1f - t) * (1f - t) * (1f - t);
        // The offset is along Y, so the yaw rotation above does not change its direction.
        poseStack.method_46416(0f, -(1f - up) * DEPTH, 0f);
    }
}
