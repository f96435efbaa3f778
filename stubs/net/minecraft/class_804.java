// Stand-in for Minecraft's class_804 (not served here): only what Melrovex calls.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** One display transform of an item model: rotation (degrees), translation (blocks), scale. */
public class class_804 {
    /** Leaves the pose as it is. */
    public static final class_804 IDENTITY = new class_804(new Vector3f(), new Vector3f(), new Vector3f(1, 1, 1));

    private final Vector3f rotation;
    private final Vector3f translation;
    private final Vector3f scale;

    public class_804(Vector3f rotation, Vector3f translation, Vector3f scale) {
        this.rotation = new Vector3f(rotation);
        this.translation = new Vector3f(translation);
        this.scale = new Vector3f(scale);
    }

    /** Applies the transform to the pose stack, mirrored for the left hand. */
    public void method_23075(boolean leftHand, class_4587 poseStack) {
        if (this == IDENTITY) return;
        float side = leftHand ? -1f : 1f;
        poseStack.method_46416(side * translation.x, translation.y, translation.z);
        float x = (float) Math.toRadians(rotation.x);
        float y = (float) Math.toRadians(rotation.y) * side;
        float z = (float) Math.toRadians(rotation.z) * side;
        poseStack.method_22907(new Quaternionf().rotationXYZ(x, y, z));
        poseStack.method_22905(scale.x, scale.y, scale.z);
    }
}
