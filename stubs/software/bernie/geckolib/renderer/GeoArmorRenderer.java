// Stand-in for GeckoLib's GeoArmorRenderer (not served here): only what Melrovex calls.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_572;
import net.minecraft.class_630;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Draws GeckoLib armour in place of the humanoid armour model. {@link #prepForRender} gives it the wearer,
 * stack, slot and the wearer's model; drawing it ({@link #method_2828}) shows the slot's bones
 * ("armorHead", "armorBody", "armorRightArm", ...), animates, then copies the wearer's pose onto the bones.
 */
public class GeoArmorRenderer<T extends class_1792 & GeoAnimatable> extends class_572<class_1309>
        implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    private final Matrix4f renderStartPose = new Matrix4f();
    protected T animatable;
    protected class_572<?> baseModel;
    protected class_4597 bufferSource;
    protected float partialTick;
    protected class_1297 currentEntity;
    protected class_1799 currentStack;
    protected class_1304 currentSlot;

    protected GeoBone head;
    protected GeoBone body;
    protected GeoBone rightArm;
    protected GeoBone leftArm;
    protected GeoBone rightLeg;
    protected GeoBone leftLeg;
    protected GeoBone rightBoot;
    protected GeoBone leftBoot;

    public GeoArmorRenderer(GeoModel<T> model) {
        super(new class_630());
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
        // Here the id comes only from the wearer's entity id, or 0 without a wearer; GeckoLib also
        // adds the worn stack's own id.
        return currentEntity == null ? 0L : currentEntity.method_5628();
    }

    @Override
    public List<GeoRenderLayer<T>> getRenderLayers() {
        return renderLayers;
    }

    @Override
    public Matrix4f renderStartPose() {
        return renderStartPose;
    }

    public GeoArmorRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        renderLayers.add(renderLayer);
        return this;
    }

    public class_1297 getCurrentEntity() {
        return currentEntity;
    }

    public class_1799 getCurrentStack() {
        return currentStack;
    }

    public class_1304 getCurrentSlot() {
        return currentSlot;
    }

    /** Takes what the next draw is of: the wearer, the worn stack and slot, and the wearer's model and pose. */
    @SuppressWarnings("unchecked")
    public void prepForRender(@Nullable class_1297 entity, class_1799 stack, @Nullable class_1304 slot,
                              @Nullable class_572<?> baseModel, @Nullable class_4597 bufferSource, float partialTick,
                              float limbSwing, float limbSwingAmount, float netHeadYaw, float headPitch) {
        // limbSwing, limbSwingAmount, netHeadYaw and headPitch are accepted but not kept in this
        // stub.
        this.currentEntity = entity;
        this.currentStack = stack;
        this.currentSlot = slot;
        this.animatable = (T) stack.method_7909();
        this.baseModel = baseModel;
        this.bufferSource = bufferSource;
        this.partialTick = partialTick;
    }

    @Override
    public void method_2828(class_4587 poseStack, class_4588 buffer, int packedLight, int packedOverlay, int colour) {
        // The given buffer is used as is; GeckoLib instead builds its own buffer from the model's
        // render type, with the enchantment glint for a foiled stack.
        if (animatable == null) return;
        defaultRender(poseStack, animatable, bufferSource, null, buffer, 0f, partialTick, packedLight);
    }

    @Override
    public void actuallyRender(class_4587 poseStack, T animatable, BakedGeoModel model, @Nullable class_1921 renderType,
                               @Nullable class_4597 bufferSource, @Nullable class_4588 buffer, boolean isReRender,
                               float partialTick, int packedLight, int packedOverlay, int colour) {
        if (!isReRender) {
            grabRelevantBones(model);
            applyBoneVisibilityBySlot(currentSlot);
            getGeoModel().handleAnimations(animatable, getInstanceId(animatable),
                    new AnimationState<>(animatable, 0f, 0f, partialTick, false));
            if (baseModel != null) applyBaseTransformations(baseModel);
        }
        // No pose-stack push, 24/16 shift or upside-down flip happens before the bones are drawn,
        // unlike GeckoLib's armour renderer, which does all three.
        renderBones(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick, packedLight,
                packedOverlay, colour);
    }

    /** Finds the armour bones of the model. */
    protected void grabRelevantBones(BakedGeoModel bakedModel) {
        head = bakedModel.getBone("armorHead").orElse(null);
        body = bakedModel.getBone("armorBody").orElse(null);
        rightArm = bakedModel.getBone("armorRightArm").orElse(null);
        leftArm = bakedModel.getBone("armorLeftArm").orElse(null);
        rightLeg = bakedModel.getBone("armorRightLeg").orElse(null);
        leftLeg = bakedModel.getBone("armorLeftLeg").orElse(null);
        rightBoot = bakedModel.getBone("armorRightBoot").orElse(null);
        leftBoot = bakedModel.getBone("armorLeftBoot").orElse(null);
    }

    /** Shows only the bones of the slot being drawn. */
    protected void applyBoneVisibilityBySlot(class_1304 currentSlot) {
        setAllBonesVisible(false);
        if (currentSlot == null) return;
        switch (currentSlot) {
            case field_6169 -> setBoneVisible(head, true);
            case field_6174 -> {
                setBoneVisible(body, true);
                setBoneVisible(rightArm, true);
                setBoneVisible(leftArm, true);
            }
            case field_6172 -> {
                setBoneVisible(rightLeg, true);
                setBoneVisible(leftLeg, true);
            }
            case field_6166 -> {
                setBoneVisible(rightBoot, true);
                setBoneVisible(leftBoot, true);
            }
            default -> {
            }
        }
    }

    /** Copies the wearer's part rotations onto the armour bones. */
    protected void applyBaseTransformations(class_572<?> baseModel) {
        // Only rotations are copied; GeckoLib's version also moves each armour bone to the
        // position of the matching body part.
        copyRotation(baseModel.field_3398, head);
        copyRotation(baseModel.field_3391, body);
        copyRotation(baseModel.field_3401, rightArm);
        copyRotation(baseModel.field_27433, leftArm);
        copyRotation(baseModel.field_3392, rightLeg);
        copyRotation(baseModel.field_3397, leftLeg);
        copyRotation(baseModel.field_3392, rightBoot);
        copyRotation(baseModel.field_3397, leftBoot);
    }

    /** Shows or hides every armour bone. */
    protected void setAllBonesVisible(boolean visible) {
        setBoneVisible(head, visible);
        setBoneVisible(body, visible);
        setBoneVisible(rightArm, visible);
        setBoneVisible(leftArm, visible);
        setBoneVisible(rightLeg, visible);
        setBoneVisible(leftLeg, visible);
        setBoneVisible(rightBoot, visible);
        setBoneVisible(leftBoot, visible);
    }

    /** Shows or hides one bone (no-op for a missing bone). */
    protected void setBoneVisible(@Nullable GeoBone bone, boolean visible) {
        if (bone != null) bone.setHidden(!visible);
    }

    private static void copyRotation(class_630 part, @Nullable GeoBone bone) {
        if (bone == null) return;
        bone.setRotX(-part.field_3654);
        bone.setRotY(-part.field_3675);
        bone.setRotZ(part.field_3674);
    }
}
