// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem (not served here): only what Melrovex calls.
package com.mojang.blaze3d.systems;

import java.util.Arrays;
import java.util.function.Supplier;

import net.minecraft.class_5944;
import net.minecraft.class_8251;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;

/**
 * The render state. No GPU here: the state the code sets is kept (blend, depth test and mask,
 * shader, shader textures and lights, projection and model-view matrices) and can be read back.
 */
public final class RenderSystem {
    private static boolean blend;
    private static boolean depthTest = true;
    private static boolean depthMask = true;
    private static Supplier<class_5944> shader = () -> null;
    private static final int[] shaderTextures = new int[12];
    private static final Vector3f[] shaderLights = {new Vector3f(), new Vector3f()};
    private static Matrix4f projection = new Matrix4f();
    private static class_8251 sorting = class_8251.field_43360;
    private static Matrix4f savedProjection = new Matrix4f();
    private static class_8251 savedSorting = class_8251.field_43360;
    private static final Matrix4fStack modelView = new Matrix4fStack(16);
    private static final Matrix4f appliedModelView = new Matrix4f();
    private static final Matrix4f textureMatrix = new Matrix4f();
    private static int clears;

    private RenderSystem() {
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    public static void depthMask(boolean write) {
        depthMask = write;
    }

    /** Clears buffers (a mask of GL bits). */
    public static void clear(int mask, boolean checkError) {
        // Only counted here: the mask and checkError are ignored, where Minecraft clears the
        // buffers through GL.
        clears++;
    }

    public static void setShader(Supplier<class_5944> supplier) {
        shader = supplier;
    }

    public static class_5944 getShader() {
        return shader.get();
    }

    public static void setShaderTexture(int unit, int textureId) {
        // A unit outside 0 to 11 throws here, unlike Minecraft, which skips units outside its
        // array.
        shaderTextures[unit] = textureId;
    }

    public static int getShaderTexture(int unit) {
        return shaderTextures[unit];
    }

    public static void setShaderLights(Vector3f light0, Vector3f light1) {
        shaderLights[0].set(light0);
        shaderLights[1].set(light1);
    }

    public static void resetTextureMatrix() {
        textureMatrix.identity();
    }

    public static void setProjectionMatrix(Matrix4f matrix, class_8251 vertexSorting) {
        projection = new Matrix4f(matrix);
        sorting = vertexSorting;
    }

    public static Matrix4f getProjectionMatrix() {
        return projection;
    }

    public static void backupProjectionMatrix() {
        savedProjection = projection;
        savedSorting = sorting;
    }

    public static void restoreProjectionMatrix() {
        projection = savedProjection;
        sorting = savedSorting;
    }

    public static Matrix4fStack getModelViewStack() {
        return modelView;
    }

    /** Takes the model-view stack's top as the matrix shaders use. */
    public static void applyModelViewMatrix() {
        appliedModelView.set(modelView);
    }

    public static Matrix4f getModelViewMatrix() {
        return appliedModelView;
    }

    /** Runs drawing with the fancy graphics setting on: just runs it here. */
    public static void runAsFancy(Runnable drawing) {
        drawing.run();
    }

    /** Whether blending is on, the depth test is on and depth writes are on (for reading back). */
    public static String state() {
        return "blend=" + blend + " depthTest=" + depthTest + " depthMask=" + depthMask + " clears=" + clears
                + " textures=" + Arrays.toString(shaderTextures);
    }
}
