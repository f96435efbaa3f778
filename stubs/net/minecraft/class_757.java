// Stand-in for Minecraft's class_757 (not served here): only what Melrovex calls.
package net.minecraft;

import org.joml.Matrix4f;

/**
 * The game renderer: owns the main camera. A frame ({@link #method_3188}) sets the camera up
 * at the camera entity, applies the hurt tilt to the view pose and draws the hand; nothing is
 * drawn here, but each step is a real call so the hooks on them run.
 */
public class class_757 {
    private final class_4184 camera = new class_4184();
    private class_1922 level;
    private class_1297 cameraEntity;
    private boolean detached;
    private int frames;

    public class_757() {
    }

    /** What the next frames look at (set by the client start, not Minecraft's). */
    public void setView(class_1922 level, class_1297 cameraEntity, boolean detached) {
        this.level = level;
        this.cameraEntity = cameraEntity;
        this.detached = detached;
    }

    /** The main camera. */
    public class_4184 method_19418() {
        return camera;
    }

    /** Renders the level for a frame. */
    public void method_3188(class_9779 deltaTracker) {
        float partialTick = deltaTracker.method_60637(true);
        if (level != null && cameraEntity != null) {
            camera.method_19321(level, cameraEntity, detached, false, partialTick);
        }
        class_4587 view = new class_4587();
        method_3198(view, partialTick);
        Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(70.0), 16.0F / 9.0F, 0.05F, 512.0F);
        method_3172(camera, partialTick, projection);
        frames++;
    }

    /** Draws the hand in first person. */
    private void method_3172(class_4184 camera, float partialTick, Matrix4f projection) {
    }

    /** Tilts the view when the camera entity was hurt. */
    private void method_3198(class_4587 poseStack, float partialTick) {
    }

    /** How many frames were rendered. */
    public int frames() {
        return frames;
    }
}
