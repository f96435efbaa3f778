// Stand-in for Minecraft's class_776 (not served here): only what Melrovex calls.
package net.minecraft;

/** Draws single block states (nothing is drawn here) and knows their models. */
public class class_776 {
    private final class_773 models;

    public class_776(class_773 models) {
        this.models = models;
    }

    /** The block models. */
    public class_773 method_3351() {
        return models;
    }

    /** Draws one block state at the pose stack's origin. */
    public void method_3353(class_2680 state, class_4587 poseStack, class_4597 buffers, int packedLight,
                            int packedOverlay) {
    }
}
