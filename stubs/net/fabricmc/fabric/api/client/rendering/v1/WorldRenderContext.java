// Stand-in for Fabric API's WorldRenderContext (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;
import net.minecraft.class_9779;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/** What the world render events are given: the frame's camera, pose, timing, level and buffers. */
public interface WorldRenderContext {

    class_4184 camera();

    class_4587 matrixStack();

    class_9779 tickCounter();

    class_638 world();

    @Nullable
    class_4597 consumers();

    Matrix4f positionMatrix();

    Matrix4f projectionMatrix();

    /** A plain context (not Fabric's: for whoever renders the level to pass to the events). */
    static WorldRenderContext of(class_4184 camera, class_4587 matrixStack, class_9779 tickCounter, class_638 world,
            @Nullable class_4597 consumers, Matrix4f positionMatrix, Matrix4f projectionMatrix) {
        return new Plain(camera, matrixStack, tickCounter, world, consumers, positionMatrix, projectionMatrix);
    }

    /** The plain context's values. */
    record Plain(class_4184 camera, class_4587 matrixStack, class_9779 tickCounter, class_638 world,
            @Nullable class_4597 consumers, Matrix4f positionMatrix, Matrix4f projectionMatrix)
            implements WorldRenderContext {
    }
}
