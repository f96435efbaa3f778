package com.melrovex.client.device;

import com.mojang.blaze3d.platform.GlStateManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Impact frames: at the impact the screen is snapshotted and held as a
 * frozen pane, which then shatters outward from the impact point. Drawn by
 * the {@code stained_glass} core shader over copies of the main framebuffer.
 * When the shader is missing or an Iris shader pack is in use, a flat screen
 * flash stands in.
 */
@Environment(EnvType.CLIENT)
public final class ImpactFrame {
    private ImpactFrame() {}

    /**
     * Stays null until the core shader loads. Until then renderPost skips and renderFallback draws
     * instead.
     */
    private static net.minecraft.class_5944 shader;

    // Fade-in and shatter lengths, in ms.
    private static final long APPEAR = 50L;
    private static final long SHATTER = 340L;

    static void init() {
        net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback.EVENT
                .register(context -> context.register(com.melrovex.Melrovex.id("stained_glass"),
                        net.minecraft.class_290.field_1585,
                        loaded -> shader = loaded));
    }

    /** The frame's two layers: the pane frozen at the impact instant, and a
     *  live copy re-taken every frame. */
    private static net.minecraft.class_6367 frozen, live;
    private static boolean frozenReady;
    private static long startedAt = -1;
    private static long holdFor;
    private static net.minecraft.class_243 hit = net.minecraft.class_243.field_1353;
    private static float seed;

    /** Start the frame: pane holds for {@code holdMs}, then the shatter. */
    static void start(net.minecraft.class_243 at, long holdMs) {
        com.melrovex.client.MelrovexClientConfig config =
                com.melrovex.client.MelrovexClientConfig.get();
        // Both config switches must be on, otherwise no frame starts and neither pass draws.
        if (!config.impactFrames || !config.impactFlash) return;
        startedAt = net.minecraft.class_156.method_658();
        // The hold is at least APPEAR, so the 50 ms fade-in always finishes before the shatter. A
        // 200 ms hold ends the whole effect after 540 ms.
        holdFor = Math.max(APPEAR, holdMs);
        hit = at;
        seed = (float) (Math.random() * 100.0);
        // Clearing this makes a new impact re-snapshot, even while an earlier one is still
        // running.
        frozenReady = false; // snapshot lands on the next render-post
        com.melrovex.client.fx.FxClient.kick(0.7F);
    }

    /**
     * Returns ms since start, or -1 when idle. Once past hold plus shatter it clears startedAt, so
     * both render paths stop on their own.
     */
    private static long elapsed() {
        if (startedAt < 0) return -1;
        long elapsedMs = net.minecraft.class_156.method_658() - startedAt;
        if (elapsedMs > holdFor + SHATTER) {
            startedAt = -1;
            return -1;
        }
        return elapsedMs;
    }

    public static void renderPost() {
        long elapsedMs = elapsed();
        if (elapsedMs < 0 || shader == null
                || com.melrovex.client.FadingScreenEffect.irisShaderPackInUse()) return;
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.minecraft.class_276 main = mc.method_1522();
        int w = main.field_1482, h = main.field_1481;
        // Both copies are made at the main framebuffer's size on first use and remade on resize. A
        // resize also forces the snapshot to be taken again.
        if (frozen == null || frozen.field_1482 != w || frozen.field_1481 != h) {
            if (frozen != null) { frozen.method_1238(); live.method_1238(); }
            frozen = new net.minecraft.class_6367(w, h, false, net.minecraft.class_310.field_1703);
            live = new net.minecraft.class_6367(w, h, false, net.minecraft.class_310.field_1703);
            frozenReady = false;
        }
        // The frozen layer captures the world AS IT FROZE; the live layer
        // re-blits every frame.
        if (!frozenReady) {
            // Both copies must be taken before the pass draws into main, or they would contain the
            // pane itself.
            blit(main, frozen, w, h);
            frozenReady = true;
        }
        blit(main, live, w, h);
        // Draw the fullscreen pass into the main framebuffer with depth
        // test, depth writes and blending off.
        main.method_1235(true);
        float[] centre = screenPos(mc);
        com.mojang.blaze3d.systems.RenderSystem.disableDepthTest();
        com.mojang.blaze3d.systems.RenderSystem.depthMask(false);
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
        com.mojang.blaze3d.systems.RenderSystem.setShader(() -> shader);
        // Unit 0 is the frozen pane, unit 1 the live copy.
        com.mojang.blaze3d.systems.RenderSystem.setShaderTexture(0, frozen.method_30277());
        com.mojang.blaze3d.systems.RenderSystem.setShaderTexture(1, live.method_30277());
        shader.method_35785("Center").method_1255(centre[0], centre[1]);
        shader.method_35785("ScreenSize").method_1255(w, h);
        // Appear climbs from 0 to 1 over the first 50 ms.
        shader.method_35785("Appear").method_1251(
                Math.min(1.0F, (float) elapsedMs / APPEAR));
        // Shatter stays 0 for the hold, then climbs over 340 ms. With a 200 ms hold, 370 ms
        // elapsed gives 0.5.
        shader.method_35785("Shatter").method_1251(
                elapsedMs < holdFor ? 0F
                        : Math.min(1.0F, (float) (elapsedMs - holdFor) / SHATTER));
        shader.method_35785("Seed").method_1251(seed);
        net.minecraft.class_287 buf = net.minecraft.class_289.method_1348()
                .method_60827(net.minecraft.class_293.class_5596.field_27382,
                        net.minecraft.class_290.field_1585);
        // A clip-space quad from -1 to 1 with UVs 0..1 covers the whole screen. Its vertex format
        // matches the one the shader was registered with.
        buf.method_22912(-1, -1, 0).method_22913(0, 0);
        buf.method_22912(1, -1, 0).method_22913(1, 0);
        buf.method_22912(1, 1, 0).method_22913(1, 1);
        buf.method_22912(-1, 1, 0).method_22913(0, 1);
        net.minecraft.class_286.method_43433(buf.method_60800());
        // Restores depth writes and testing; blending stays off as the pass left it.
        com.mojang.blaze3d.systems.RenderSystem.depthMask(true);
        com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();
    }

    /** Framebuffer→framebuffer colour blit. */
    private static void blit(net.minecraft.class_276 from, net.minecraft.class_276 to,
            int w, int h) {
        GlStateManager._glBindFramebuffer(
                org.lwjgl.opengl.GL30.GL_READ_FRAMEBUFFER, from.field_1476);
        GlStateManager._glBindFramebuffer(
                org.lwjgl.opengl.GL30.GL_DRAW_FRAMEBUFFER, to.field_1476);
        // Both ends have the same size, so nearest filtering copies pixels unchanged; only colour
        // is copied.
        GlStateManager._glBlitFrameBuffer(0, 0, w, h,
                0, 0, w, h, org.lwjgl.opengl.GL11.GL_COLOR_BUFFER_BIT,
                org.lwjgl.opengl.GL11.GL_NEAREST);
    }

    /** Flat overlay used when the shader is missing or a shader pack is
     *  active: a pale flash during the hold, then a fading white. */
    public static void renderFallback(net.minecraft.class_332 graphics) {
        long elapsedMs = elapsed();
        if (elapsedMs < 0) return;
        boolean shatter = shader != null
                && !com.melrovex.client.FadingScreenEffect.irisShaderPackInUse();
        if (shatter) return; // the shader pass draws instead
        // During the hold the pale flash ramps to 0.45 over 50 ms; after it, white falls from 0.75
        // to 0 over 340 ms. At 25 ms alpha is 0.225, i.e. 57 of 255.
        float alpha = elapsedMs < holdFor
                ? 0.45F * Math.min(1.0F, (float) elapsedMs / APPEAR)
                : 0.75F * (1.0F - Math.min(1.0F, (float) (elapsedMs - holdFor) / SHATTER));
        graphics.method_25294(0, 0, graphics.method_51421(),
                graphics.method_51443(), ((int) (alpha * 255) << 24)
                        | (elapsedMs < holdFor ? 0xCFF5EE : 0xFFFFFF));
    }

    /** The impact point in screen space — vanilla perspective projection. */
    private static float[] screenPos(net.minecraft.class_310 mc) {
        net.minecraft.class_4184 cam = mc.field_1773.method_19418();
        // The impact point is taken relative to the camera, then turned by the inverse camera
        // rotation into view space, where ahead is negative z.
        net.minecraft.class_243 rel = hit.method_1020(cam.method_19326());
        org.joml.Vector3f local = new org.joml.Vector3f(
                (float) rel.field_1352, (float) rel.field_1351, (float) rel.field_1350)
                .rotate(new org.joml.Quaternionf(cam.method_23767()).conjugate());
        double depth = -local.z;
        // Points behind the camera, or almost at it, have no usable projection, so the screen
        // centre is used.
        if (depth <= 0.05) return new float[]{0.5F, 0.5F};
        // Tangent of half the angle read here, in radians. The max(1) in the aspect guards a
        // zero-height window.
        double tan = Math.tan(Math.toRadians(
                mc.field_1690.method_41808().method_41753()) / 2.0);
        double aspect = (double) mc.method_22683().method_4489()
                / Math.max(1, mc.method_22683().method_4506());
        double x = local.x / depth / (tan * aspect);
        double y = local.y / depth / tan;
        // Result in 0..1 with 0.5 at the centre and y growing upward, matching the quad's UVs. A
        // point at the edge of view gives 0 or 1; anything beyond is clamped there.
        return new float[]{
                (float) Math.max(0, Math.min(1, 0.5 + x / 2)),
                (float) Math.max(0, Math.min(1, 0.5 + y / 2))};
    }
}
