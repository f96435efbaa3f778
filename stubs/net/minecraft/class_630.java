// Stand-in for Minecraft's class_630 (not served here): only what Melrovex calls.
package net.minecraft;

/**
 * A part of an entity model. Its rotation (radians) is real state: the mod poses parts and reads them back;
 * {@link #method_22703} applies the rotation to a pose stack. Parts have no geometry here.
 */
public class class_630 {
    /** Rotation about X (pitch), radians. */
    public float field_3654;
    /** Rotation about Y (yaw), radians. */
    public float field_3675;
    /** Rotation about Z (roll), radians. */
    public float field_3674;

    public class_630() {
    }

    /** Back to the rest pose (parts here are made unrotated). */
    public void method_41923() {
        field_3654 = 0f;
        field_3675 = 0f;
        field_3674 = 0f;
    }

    /** Takes the other part's rotation. */
    public void method_17138(class_630 other) {
        field_3654 = other.field_3654;
        field_3675 = other.field_3675;
        field_3674 = other.field_3674;
    }

    /** Applies the part's rotation (Z, then Y, then X) to the pose stack. */
    public void method_22703(class_4587 poseStack) {
        // Rotation only here; the game first moves by the part's offset, in sixteenths.
        if (field_3674 != 0f || field_3675 != 0f || field_3654 != 0f) {
            poseStack.method_22907(new org.joml.Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
        }
    }

}
