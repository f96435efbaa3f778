// Stand-in for Minecraft's class_4606 (not served here): only what Melrovex calls.
package net.minecraft;

/** A layer drawing the parent model again, full-bright, with the layer's own render type (glowing eyes). */
public abstract class class_4606<T extends class_1297, M extends class_583<T>> extends class_3887<T, M> {

    protected class_4606(class_3883<T, M> parent) {
        super(parent);
    }

    /** The render type of the glowing texture. */
    public abstract class_1921 method_23193();

    @Override
    public void method_4199(class_4587 poseStack, class_4597 buffers, int packedLight, T entity,
                            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                            float netHeadYaw, float headPitch) {
        method_17165().method_2828(poseStack, buffers.getBuffer(method_23193()), 0xF00000, class_4608.field_21444, -1);
    }
}
