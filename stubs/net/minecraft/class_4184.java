// Stand-in for Minecraft's class_4184 (not served here): only what Melrovex calls.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The camera: placed at an entity's eyes (interpolated by the partial tick), facing its view,
 * or pulled back four blocks when detached. Its rotation and view vectors are computed for real.
 */
public class class_4184 {
    private boolean initialized;
    private class_1922 level;
    private class_1297 entity;
    private class_243 position = class_243.field_1353;
    private float yRot;
    private float xRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);
    private boolean field_18719;

    public class_4184() {
    }

    /** Sets the camera up for a frame. */
    public void method_19321(class_1922 level, class_1297 entity, boolean detached, boolean mirror,
            float partialTick) {
        this.initialized = true;
        this.level = level;
        this.entity = entity;
        this.field_18719 = detached;
        method_19325(entity.method_5705(partialTick), entity.method_5695(partialTick));
        method_19322(entity.method_5836(partialTick));
        if (detached) {
            if (mirror) method_19325(yRot + 180.0F, -xRot);
            // Always four blocks here; Minecraft shortens the pull-back where blocks lie between
            // the eyes and the camera.
            float back = 4.0F;
            method_19322(position.method_1031(-forwards.x() * back, -forwards.y() * back, -forwards.z() * back));
        }
    }

    /** Sets the position. */
    protected void method_19322(class_243 position) {
        this.position = position;
    }

    /** Sets the rotation (degrees) and the view vectors with it. */
    protected void method_19325(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yRot), (float) -Math.toRadians(xRot), 0.0F);
        rotation.transform(0.0F, 0.0F, -1.0F, forwards);
        rotation.transform(0.0F, 1.0F, 0.0F, up);
        rotation.transform(-1.0F, 0.0F, 0.0F, left);
    }

    /** The position. */
    public class_243 method_19326() {
        return position;
    }

    /** The yaw, degrees. */
    public float method_19330() {
        return yRot;
    }

    /** The pitch, degrees. */
    public float method_19329() {
        return xRot;
    }

    /** The rotation. */
    public Quaternionf method_23767() {
        return rotation;
    }

    /** The forward vector. */
    public Vector3f method_19335() {
        return forwards;
    }

    /** The up vector. */
    public Vector3f method_19336() {
        return up;
    }

    /** The left vector. */
    public Vector3f method_35689() {
        return left;
    }

    /** The entity the camera follows. */
    public class_1297 method_19331() {
        return entity;
    }

    /** Whether the camera was ever set up. */
    public boolean method_19332() {
        return initialized;
    }

    /** Whether the camera is detached (third person, or a scripted shot). */
    public boolean method_19333() {
        return field_18719;
    }
}
