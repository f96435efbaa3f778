// Stand-in for Minecraft's class_583 (not served here): only what Melrovex calls.
package net.minecraft;

/** An entity model: pose flags the renderer writes each frame (read back by the mod), drawing does nothing. */
public abstract class class_583<T extends class_1297> {
    /** How far the attack swing is (0..1). */
    public float field_3447;
    /** Whether the entity rides something (written by the living-entity renderer before drawing). */
    public boolean field_3449;
    /** Whether the entity is a baby. */
    public boolean field_3448;

    protected class_583() {
    }

    /** The render type the model's texture is drawn with. */
    public class_1921 method_23500(class_2960 texture) {
        return class_1921.method_23576(texture);
    }

    /** Draws the model (nothing is drawn here). */
    public void method_2828(class_4587 poseStack, class_4588 buffer, int packedLight, int packedOverlay, int colour) {
    }
}
