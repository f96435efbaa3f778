// Stand-in for GeckoLib's GeoRenderer (not served here): only what Melrovex calls.
package software.bernie.geckolib.renderer;

import java.util.List;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.Color;

/**
 * The render pipeline shared by GeckoLib's renderers: bake the model, {@code preRender}, animate (bones to rest,
 * controllers, custom animations), walk the bones ({@code renderRecursively}: each bone's transform applied to
 * the pose stack, tracked bones keeping their matrices, hidden bones skipped), then the render layers. No
 * vertex is written: what is real is the bone state and the matrices the walk leaves on tracked bones.
 */
public interface GeoRenderer<T extends GeoAnimatable> {

    GeoModel<T> getGeoModel();

    /** The animatable being drawn. */
    T getAnimatable();

    /** Which instance of the animatable is drawn (its own animation state). */
    long getInstanceId(T animatable);

    List<GeoRenderLayer<T>> getRenderLayers();

    /** The pose at the start of the current render: tracked bone matrices are taken relative to it. */
    Matrix4f renderStartPose();

    default class_2960 getTextureLocation(T animatable) {
        return getGeoModel().getTextureResource(animatable);
    }

    default class_1921 getRenderType(T animatable, class_2960 texture, @Nullable class_4597 bufferSource,
                                     float partialTick) {
        return getGeoModel().getRenderType(animatable, texture);
    }

    default Color getRenderColor(T animatable, float partialTick, int packedLight) {
        return Color.WHITE;
    }

    default int getPackedOverlay(T animatable, float u, float partialTick) {
        return class_4608.field_21444;
    }

    /** A whole render of the animatable. */
    default void defaultRender(class_4587 poseStack, T animatable, @Nullable class_4597 bufferSource,
                               @Nullable class_1921 renderType, @Nullable class_4588 buffer, float yaw,
                               float partialTick, int packedLight) {
        // GeckoLib fires its pre- and post-render events around these steps; this stub fires none,
        // so no listener ever runs.
        poseStack.method_22903();
        renderStartPose().set(poseStack.method_23760().method_23761());
        int colour = getRenderColor(animatable, partialTick, packedLight).argbInt();
        int overlay = getPackedOverlay(animatable, 0f, partialTick);
        BakedGeoModel model = getGeoModel().getBakedModel(getGeoModel().getModelResource(animatable));
        if (renderType == null) {
            renderType = getRenderType(animatable, getTextureLocation(animatable), bufferSource, partialTick);
        }
        if (buffer == null && renderType != null && bufferSource != null) {
            buffer = bufferSource.getBuffer(renderType);
        }
        preRender(poseStack, animatable, model, bufferSource, buffer, false, partialTick, packedLight, overlay, colour);
        actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, false, partialTick, packedLight,
                overlay, colour);
        applyRenderLayers(poseStack, animatable, model, renderType, bufferSource, buffer, partialTick, packedLight,
                overlay);
        postRender(poseStack, animatable, model, bufferSource, buffer, false, partialTick, packedLight, overlay, colour);
        poseStack.method_22909();
    }

    /** Before the model is drawn (nothing by default). */
    default void preRender(class_4587 poseStack, T animatable, BakedGeoModel model, @Nullable class_4597 bufferSource,
                           @Nullable class_4588 buffer, boolean isReRender, float partialTick, int packedLight,
                           int packedOverlay, int colour) {
    }

    /** Animates (unless re-rendering) and walks the bones. */
    default void actuallyRender(class_4587 poseStack, T animatable, BakedGeoModel model, @Nullable class_1921 renderType,
                                @Nullable class_4597 bufferSource, @Nullable class_4588 buffer, boolean isReRender,
                                float partialTick, int packedLight, int packedOverlay, int colour) {
        if (!isReRender) {
            getGeoModel().handleAnimations(animatable, getInstanceId(animatable),
                    new AnimationState<>(animatable, 0f, 0f, partialTick, false));
        }
        renderBones(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick,
                packedLight, packedOverlay, colour);
    }

    /** Walks the top-level bones. */
    default void renderBones(class_4587 poseStack, T animatable, BakedGeoModel model, @Nullable class_1921 renderType,
                             @Nullable class_4597 bufferSource, @Nullable class_4588 buffer, boolean isReRender,
                             float partialTick, int packedLight, int packedOverlay, int colour) {
        for (GeoBone bone : List.copyOf(model.topLevelBones())) {
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick,
                    packedLight, packedOverlay, colour);
        }
    }

    /** Applies the bone's transform, keeps its matrices if tracked, then walks its children unless they are hidden. */
    default void renderRecursively(class_4587 poseStack, T animatable, GeoBone bone, @Nullable class_1921 renderType,
                                   @Nullable class_4597 bufferSource, @Nullable class_4588 buffer, boolean isReRender,
                                   float partialTick, int packedLight, int packedOverlay, int colour) {
        // GeckoLib also checks isHidden to skip a bone's own cubes; this stub draws no cubes, so
        // only isHidingChildren matters here.
        poseStack.method_22903();
        poseStack.method_46416(bone.getPosX() / 16f, bone.getPosY() / 16f, bone.getPosZ() / 16f);
        poseStack.method_46416(bone.getPivotX() / 16f, bone.getPivotY() / 16f, bone.getPivotZ() / 16f);
        if (bone.getRotZ() != 0f || bone.getRotY() != 0f || bone.getRotX() != 0f) {
            poseStack.method_22907(new Quaternionf().rotationZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX()));
        }
        poseStack.method_22905(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        if (bone.isTrackingMatrices()) {
            Matrix4f pose = new Matrix4f(poseStack.method_23760().method_23761());
            bone.setModelSpaceMatrix(pose);
            bone.setLocalSpaceMatrix(new Matrix4f(renderStartPose()).invert().mul(pose));
        }
        poseStack.method_46416(-bone.getPivotX() / 16f, -bone.getPivotY() / 16f, -bone.getPivotZ() / 16f);
        if (!bone.isHidingChildren()) {
            for (GeoBone child : List.copyOf(bone.getChildBones())) {
                renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, isReRender,
                        partialTick, packedLight, packedOverlay, colour);
            }
        }
        poseStack.method_22909();
    }

    /** Draws each render layer. */
    default void applyRenderLayers(class_4587 poseStack, T animatable, BakedGeoModel model,
                                   @Nullable class_1921 renderType, @Nullable class_4597 bufferSource,
                                   @Nullable class_4588 buffer, float partialTick, int packedLight, int packedOverlay) {
        for (GeoRenderLayer<T> layer : List.copyOf(getRenderLayers())) {
            layer.render(poseStack, animatable, model, renderType, bufferSource, buffer, partialTick, packedLight,
                    packedOverlay);
        }
    }

    /** After the model is drawn (nothing by default). */
    default void postRender(class_4587 poseStack, T animatable, BakedGeoModel model, @Nullable class_4597 bufferSource,
                            @Nullable class_4588 buffer, boolean isReRender, float partialTick, int packedLight,
                            int packedOverlay, int colour) {
    }

    /** Draws the already animated model again with another render type (for layers). */
    default void reRender(BakedGeoModel model, class_4587 poseStack, @Nullable class_4597 bufferSource, T animatable,
                          @Nullable class_1921 renderType, @Nullable class_4588 buffer, float partialTick,
                          int packedLight, int packedOverlay, int colour) {
        poseStack.method_22903();
        preRender(poseStack, animatable, model, bufferSource, buffer, true, partialTick, packedLight, packedOverlay,
                colour);
        actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, true, partialTick, packedLight,
                packedOverlay, colour);
        postRender(poseStack, animatable, model, bufferSource, buffer, true, partialTick, packedLight, packedOverlay,
                colour);
        poseStack.method_22909();
    }
}
