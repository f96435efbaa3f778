// Stand-in for GeckoLib's GeoEntityRenderer (not served here): only what Melrovex calls.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Draws a GeckoLib entity: turned to its body yaw (and tipped over while dying), scaled, animated, its bones
 * walked, then its render layers.
 */
public class GeoEntityRenderer<T extends class_1297 & GeoAnimatable> extends class_897<T> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    private final Matrix4f renderStartPose = new Matrix4f();
    protected T animatable;
    protected float scaleWidth = 1f;
    protected float scaleHeight = 1f;

    public GeoEntityRenderer(class_5617.class_5618 context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public T getAnimatable() {
        return animatable;
    }

    @Override
    public long getInstanceId(T animatable) {
        return animatable.method_5628();
    }

    @Override
    public List<GeoRenderLayer<T>> getRenderLayers() {
        return renderLayers;
    }

    @Override
    public Matrix4f renderStartPose() {
        return renderStartPose;
    }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        renderLayers.add(renderLayer);
        return this;
    }

    /** Draws the model at this scale. */
    public GeoEntityRenderer<T> withScale(float scale) {
        return withScale(scale, scale);
    }

    public GeoEntityRenderer<T> withScale(float scaleWidth, float scaleHeight) {
        this.scaleWidth = scaleWidth;
        this.scaleHeight = scaleHeight;
        return this;
    }

    @Override
    public class_2960 method_3931(T animatable) {
        return getTextureLocation(animatable);
    }

    @Override
    public void method_3936(T entity, float entityYaw, float partialTick, class_4587 poseStack, class_4597 bufferSource,
                            int packedLight) {
        this.animatable = entity;
        defaultRender(poseStack, entity, bufferSource, null, null, entityYaw, partialTick, packedLight);
        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public void actuallyRender(class_4587 poseStack, T animatable, BakedGeoModel model, @Nullable class_1921 renderType,
                               @Nullable class_4597 bufferSource, @Nullable class_4588 buffer, boolean isReRender,
                               float partialTick, int packedLight, int packedOverlay, int colour) {
        poseStack.method_22903();
        float yaw = animatable instanceof class_1309 living
                ? class_3532.method_17821(partialTick, living.field_6220, living.field_6283)
                : class_3532.method_17821(partialTick, animatable.field_5982, animatable.method_36454());
        float age = animatable.field_6012 + partialTick;
        applyRotations(animatable, poseStack, age, yaw, partialTick, 1f);
        poseStack.method_22905(scaleWidth, scaleHeight, scaleWidth);
        if (!isReRender) {
            double dx = animatable.method_23317() - animatable.field_6014;
            double dz = animatable.method_23321() - animatable.field_5969;
            // The entity counts as moving when its horizontal move since last tick is over 0.001
            // blocks (squared, 1e-6), and limb swing values go in as 0, whereas GeckoLib passes
            // the entity's limb swing and uses its own motion test.
            boolean moving = dx * dx + dz * dz > 1.0e-6;
            getGeoModel().handleAnimations(animatable, getInstanceId(animatable),
                    new AnimationState<>(animatable, 0f, 0f, partialTick, moving));
        }
        poseStack.method_46416(0f, 0.01f, 0f);
        renderBones(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick, packedLight,
                packedOverlay, colour);
        poseStack.method_22909();
    }

    /** Turns the model to the entity's yaw and tips it over while it dies. */
    protected void applyRotations(T animatable, class_4587 poseStack, float ageInTicks, float rotationYaw,
                                  float partialTick, float nativeScale) {
        // Only the yaw turn and the death tip are applied here; GeckoLib also handles sleeping,
        // spin attacks, freezing shakes and upside-down named entities.
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(180f - rotationYaw));
        if (animatable instanceof class_1309 living && living.field_6213 > 0) {
            float death = (float) Math.sqrt(Math.max(0f, (living.field_6213 + partialTick - 1f) / 20f * 1.6f));
            poseStack.method_22907(class_7833.field_40718.rotationDegrees(Math.min(1f, death)
                    * getDeathMaxRotation(animatable)));
        }
    }

    /** How far (degrees) the model tips over when it dies. */
    protected float getDeathMaxRotation(T animatable) {
        return 90f;
    }
}
