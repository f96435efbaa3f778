/*
 * Draws a client-only world effect: a horizontal sphere that eases out to its reach, holds with a
 * pulsing edge, then shrinks while turning warm. start() records the centre, reach and hold length
 * and stamps the world tick into startTick, and render() reads that shared static state each frame
 * after the world is drawn. A startTick of -1 means idle, and render() sets it back to -1 once the
 * last phase ends. Each frame, render() snapshots the main framebuffer, draws a full-screen quad
 * through the registered shader that samples the snapshot, then redraws nearby colour-keeping
 * entities over the result.
 */
package com.melrovex.client.clarion;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.melrovex.Melrovex;
import com.melrovex.ally.WayfinderSprite;
import com.melrovex.client.FadingScreenEffect;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5944;
import net.minecraft.class_6367;
import net.minecraft.class_898;

import org.joml.Matrix4f;

/** 瞬驻：水平球面缓展，静驻，收归时骤暖。 */
@Environment(EnvType.CLIENT)
public final class StillnessDrain {
    /**
     * Phase lengths in ticks (drain, hold, ret) plus the full reach; start() overwrites hold and
     * radius, while drain and ret keep these values.
     */
    private static float drain = 20f, hold = 100f, ret = 16f, radius = 14f;
    private static class_5944 shader;
    private static class_6367 copy;
    private static class_243 centre = class_243.field_1353;
    private static long startTick = -1;

    private StillnessDrain() {}

    /**
     * Must run once at client setup; until the registration callback fills shader, render()
     * returns before drawing anything.
     */
    public static void init() {
        CoreShaderRegistrationCallback.EVENT.register(context ->
                context.register(Melrovex.id("stillness_drain"),
                        class_290.field_1585, s -> shader = s));
        WorldRenderEvents.LAST.register(StillnessDrain::render);
    }

    /** 在 at 处以 reach 为半径启动；last 为总滴答数，扣去缓展即为静驻时长。 */
    public static void start(class_243 at, double reach, int last) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        centre = at;
        radius = (float) reach;
        hold = Math.max(1, last - drain);
        startTick = mc.field_1687.method_8510();
    }

    /** 提前结束：若仍在缓展或静驻，直接跳到收归阶段。 */
    public static void stop() {
        class_310 mc = class_310.method_1551();
        if (startTick < 0 || mc.field_1687 == null) return;
        long now = mc.field_1687.method_8510();
        // Only shortens the effect: started at tick 1000 and stopped at 1050, startTick becomes
        // 930, so t equals drain + hold and the return phase begins; a call during the return
        // phase changes nothing.
        if (now - startTick < drain + hold)
            startTick = now - (long) (drain + hold);
    }

    private static void render(WorldRenderContext context) {
        class_310 mc = class_310.method_1551();
        // Nothing to draw while idle, without a world, or before the shader has been registered.
        if (startTick < 0 || mc.field_1687 == null || shader == null) return;
        // The effect is skipped entirely whenever FadingScreenEffect.irisShaderPackInUse() returns
        // true.
        if (FadingScreenEffect.irisShaderPackInUse()) return;

        float delta = context.tickCounter().method_60637(false);
        // Adding the partial tick keeps the animation smooth between whole ticks.
        float t = mc.field_1687.method_8510() - startTick + delta;
        float reach, edge, warm;

        if (t < drain) {
            float k = t / drain;
            // Ease-out growth: at k = 0.5 the reach is already 0.75 of the radius.
            reach = radius * (1 - (1 - k) * (1 - k));   // 缓展
            edge = 1f;
            warm = 0f;
        } else if (t < drain + hold) {
            // 静驻 —— 边缘每 12 滴答轻漾一次
            float since = (t - 1f) % 12f;
            reach = radius;
            // The edge peaks at 0.68 each time t - 1 is a multiple of 12, falls to about 0.36
            // three ticks later and settles toward 0.18.
            edge = 0.18f + 0.5f * (float) Math.exp(-since / 3f);
            warm = 0f;
        } else if (t < drain + hold + ret) {
            // 收归 —— 收缩并转暖
            float k = (t - drain - hold) / ret;
            // Ease-in shrink: at k = 0.5 the reach is still 0.75 of the radius, and it reaches 0
            // as the phase ends.
            reach = radius * (1 - k * k);
            edge = 1.3f;
            warm = 1f;
        } else {
            // Once all three phases have passed the effect clears itself, and this frame draws
            // nothing.
            startTick = -1;
            return;
        }

        class_243 cam = context.camera().method_19326();

        class_276 main = mc.method_1522();
        int w = main.field_1482, h = main.field_1481;
        // The snapshot is rebuilt when it is missing or the window size has changed; the old one
        // is dropped with method_1238 first.
        if (copy == null || copy.field_1482 != w || copy.field_1481 != h) {
            if (copy != null) copy.method_1238();
            copy = new class_6367(w, h, true, class_310.field_1703);
        }
        // Colour is blitted from main into the snapshot and depth is copied next, then main is
        // bound again, so the shader reads the snapshot while writing into main and never samples
        // the target it draws to.
        GlStateManager._glBindFramebuffer(36008 /* GL_READ_FRAMEBUFFER */, main.field_1476);
        GlStateManager._glBindFramebuffer(36009 /* GL_DRAW_FRAMEBUFFER */, copy.field_1476);
        GlStateManager._glBlitFrameBuffer(0, 0, w, h, 0, 0, w, h,
                16384 /* GL_COLOR_BUFFER_BIT */, 9728 /* GL_NEAREST */);
        copy.method_29329(main);
        main.method_1235(true);

        // The inverse of projection times view lets the shader turn screen positions and sampled
        // depth back into positions relative to the camera.
        Matrix4f invProjView = new Matrix4f(context.projectionMatrix())
                .mul(context.positionMatrix()).invert();
        // rel：球心相对相机的位置；camDist 只计水平距离
        class_243 rel = centre.method_1020(cam);
        double camDist = Math.sqrt(rel.field_1352 * rel.field_1352
                + rel.field_1350 * rel.field_1350);

        // With depth testing, depth writes and blending all off, the quad replaces every pixel
        // with the shader output; depth state is restored right after the draw.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableBlend();
        RenderSystem.setShader(() -> shader);
        RenderSystem.setShaderTexture(0, copy.method_30277());
        RenderSystem.setShaderTexture(1, copy.method_30278());
        shader.method_35785("InvProjView").method_1250(invProjView);
        shader.method_35785("Centre").method_1249(
                (float) rel.field_1352, (float) rel.field_1351, (float) rel.field_1350);
        shader.method_35785("Reach").method_1251(reach);
        shader.method_35785("Edge").method_1251(edge);
        shader.method_35785("Warm").method_1251(warm);
        // CamInside compares the horizontal distance with the current reach, so the flag can flip
        // while the sphere grows or shrinks.
        shader.method_35785("CamInside").method_1251(camDist < reach ? 1f : 0f);

        class_287 builder = class_289.method_1348().method_60827(
                class_293.class_5596.field_27382, class_290.field_1585);
        // Corners span clip space from -1 to 1 with UVs from 0 to 1, so the quad covers the whole
        // screen.
        builder.method_22912(-1, -1, 0).method_22913(0, 0);
        builder.method_22912(1, -1, 0).method_22913(1, 0);
        builder.method_22912(1, 1, 0).method_22913(1, 1);
        builder.method_22912(-1, 1, 0).method_22913(0, 1);
        class_286.method_43433(builder.method_60800());
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();

        // —— 重新绘制保留颜色的实体，叠在着色结果之上 ——
        class_898 dispatcher = mc.method_1561();
        class_4597.class_4598 buffers = mc.method_22940().method_23000();
        class_4587 poses = new class_4587();
        if (context.matrixStack() != null)
            poses.method_34425(context.matrixStack().method_23760().method_23761());

        boolean shadows = mc.field_1690.method_42435().method_41753();
        // Shadows are off for the redraw, and the option value read just above is put back
        // afterwards.
        dispatcher.method_3948(false);
        // 取球体附近（水平外扩 2 格、上下 64 格）的实体
        class_238 box = new class_238(centre, centre)
                .method_1009(reach + 2, 64, reach + 2);
        for (class_1297 e : mc.field_1687.method_8333(null, box,
                StillnessDrain::keepsColour)) {
            // 第一人称时不画相机实体
            if (e == mc.method_1560() && !context.camera().method_19333()) continue;
            // Positions are interpolated between the previous and current tick and made relative
            // to the camera, matching the camera-relative pose stack.
            double x = class_3532.method_16436(delta, e.field_6038, e.method_23317()) - cam.field_1352;
            double y = class_3532.method_16436(delta, e.field_5971, e.method_23318()) - cam.field_1351;
            double z = class_3532.method_16436(delta, e.field_5989, e.method_23321()) - cam.field_1350;
            dispatcher.method_3954(e, x, y, z,
                    class_3532.method_16439(delta, e.field_5982, e.method_36454()),
                    delta, poses, buffers, dispatcher.method_23839(e, delta));
        }
        // Flushing here draws the batched entities now, on top of the shaded image.
        buffers.method_22993();
        dispatcher.method_3948(shadows);
    }

    /** 非旁观的玩家与 WayfinderSprite 保留原色。 */
    private static boolean keepsColour(class_1297 e) {
        return (e instanceof class_1657 p && !p.method_7325())
                || e instanceof WayfinderSprite;
    }
}
