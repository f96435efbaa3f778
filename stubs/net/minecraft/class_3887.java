// Stand-in for Minecraft's class_3887 (not served here): only what Melrovex calls.
package net.minecraft;

/** An extra layer drawn over an entity's model by its renderer. */
public abstract class class_3887<T extends class_1297, M extends class_583<T>> {
    private final class_3883<T, M> parent;

    protected class_3887(class_3883<T, M> parent) {
        this.parent = parent;
    }

    /** The model of the renderer this layer belongs to. */
    public M method_17165() {
        return parent.method_4038();
    }

    public abstract void method_4199(class_4587 poseStack, class_4597 buffers, int packedLight, T entity,
                                     float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                                     float netHeadYaw, float headPitch);
}
