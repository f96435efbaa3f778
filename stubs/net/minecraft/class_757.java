// Stand-in for Minecraft's class_757 (not served here): only what Melrovex calls.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;

import org.jetbrains.annotations.Nullable;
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
    private final Map<class_2960, class_5944> shaders = new LinkedHashMap<>();

    public class_757() {
    }

    /**
     * The resource reload's shader step (not Minecraft's name): the core shaders that mods register through
     * Fabric's callback are loaded from their files and handed to their consumers. A shader that fails to load
     * fails the reload, as in the game.
     */
    public void reloadShaders(class_3300 resources) {
        shaders.values().forEach(class_5944::close);
        shaders.clear();
        try {
            CoreShaderRegistrationCallback.EVENT.invoker().registerShaders((id, format, loaded) -> {
                class_5944 program = new class_5944(resources, id, format);
                shaders.put(id, program);
                loaded.accept(program);
            });
        } catch (IOException e) {
            throw new UncheckedIOException("Could not reload shaders", e);
        }
    }

    /** The core shader loaded for an id, or null (not Minecraft's). */
    @Nullable
    public class_5944 shader(class_2960 id) {
        return shaders.get(id);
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
