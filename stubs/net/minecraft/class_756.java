// Stand-in for Minecraft's class_756 (not served here): only what Melrovex calls.
package net.minecraft;

/** Draws items whose model is built in (drawn in code rather than from a baked model). */
public class class_756 {

    public class_756() {
    }

    /** Draws the item (the base draws nothing). */
    public void method_3166(class_1799 stack, class_811 context, class_4587 poseStack, class_4597 buffers,
                            int packedLight, int packedOverlay) {
    }
}
