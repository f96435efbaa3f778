// Stand-in for Minecraft's class_827 (not served here): only what Melrovex calls.
package net.minecraft;

/** Draws one kind of block entity. */
public interface class_827<T extends class_2586> {

    void method_3569(T blockEntity, float partialTick, class_4587 poseStack, class_4597 buffers, int packedLight,
                     int packedOverlay);

    /** Whether it is drawn even when its block is out of view. */
    default boolean method_3563(T blockEntity) {
        return false;
    }

    /** How far away (blocks) it is still drawn. */
    default int method_33893() {
        return 64;
    }
}
