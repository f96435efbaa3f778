/*
 * Greys the rendered world inside a sphere around a nearby crescendo run's rift, and keeps the
 * run's two entities in colour. init registers the core shader, whose instance lands in the static
 * shader field, along with a last-stage world render hook. render returns early until that shader
 * exists. It then picks the run near the camera and turns the run's age into a radius fraction and
 * a grey strength through shape. Next it copies the main target into the static copy and draws a
 * full-screen quad through the shader, which samples that copy. Finally it draws the run's player
 * and foe again on top.
 */
package com.melrovex.client.prism;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.melrovex.Melrovex;
import com.melrovex.client.FadingScreenEffect;
import com.melrovex.prism.PrismCrescendo;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1297;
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

/**
 * The crescendo's colour drain: from the drain beat the world greys out in a sphere around the
 * rift, spreading to the run's radius, holds while the passes run (the caster and the foe keep
 * their colour), and flows back in once the sun breaks. Drawn after the world through the
 * {@code melrovex:prism_drain} core shader; nothing without it or under an Iris shader pack.
 */
@Environment(EnvType.CLIENT)
public final class PrismDrain {
    /** Ticks the grey takes to spread, and to flow back. */
    private static final float SPREAD = 12f, BACK = 16f;
    /** How far from the camera a run's rift may be and still be drawn. */
    private static final double REACH = 96.0;

    /**
     * Set by the registration callback once the core shader loads; render draws nothing while it
     * is null.
     */
    private static class_5944 shader;
    /**
     * Offscreen copy of the main target. It is kept between frames and recreated only when the
     * target's size changes.
     */
    private static class_6367 copy;

    private PrismDrain() {}

    public static void init() {
        // Registers the shader with vertex format class_290.field_1585. render builds its
        // full-screen quad in the same format.
        CoreShaderRegistrationCallback.EVENT.register(context ->
                context.register(Melrovex.id("prism_drain"), class_290.field_1585, s -> shader = s));
        WorldRenderEvents.LAST.register(PrismDrain::render);
    }

    /** Radius (0..1 of the run's) and grey strength at run age {@code age}; null outside the drain. */
    static float[] shape(float age) {
        float from = PrismCrescendo.DRAIN, to = PrismCrescendo.BREAK;
        // Outside the range from DRAIN up to BREAK + BACK there is nothing to draw, and render
        // returns early when this gives null.
        if (age < from || age >= to + BACK) return null;
        if (age < from + SPREAD) {
            float k = (age - from) / SPREAD;
            // The spread eases out. For example, 6 ticks after DRAIN k = 0.5, so the radius is 1 -
            // 0.25 = 0.75 at full grey.
            return new float[] {1 - (1 - k) * (1 - k), 1f};
        }
        // Between the end of the spread and BREAK, the grey holds at full radius and full
        // strength.
        if (age < to) return new float[] {1f, 1f};
        float k = (age - to) / BACK;
        // The flow-back eases in. For example, 8 ticks after BREAK k = 0.5, so grey = 0.75. At 16
        // ticks grey reaches 0, and from then on the range check above returns null.
        return new float[] {1f, 1 - k * k};
    }

    private static void render(WorldRenderContext context) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || shader == null) return;
        if (FadingScreenEffect.irisShaderPackInUse()) return;
        class_243 cam = context.camera().method_19326();
        PrismCrescendoClient.Run run = PrismCrescendoClient.near(cam, REACH);
        if (run == null) return;
        // delta is used both for the run's age and for the entity interpolation below, so the
        // sphere and the redrawn entities follow the same frame.
        float delta = context.tickCounter().method_60637(false);
        float[] s = shape(PrismCrescendoClient.age(run, delta));
        if (s == null) return;
        // For example, a run radius of 20 at a spread of 0.75 gives a reach of 15.
        float reach = run.radius() * s[0];
        float grey = s[1];
        // Skips frames where either the radius or the grey is too small to show.
        if (reach <= 0.01f || grey <= 0.01f) return;

        class_276 main = mc.method_1522();
        int w = main.field_1482, h = main.field_1481;
        // The copy must match the main target in size for the 1:1 blit. On a resize, the old copy
        // goes through method_1238 before a new one replaces it.
        if (copy == null || copy.field_1482 != w || copy.field_1481 != h) {
            if (copy != null) copy.method_1238();
            copy = new class_6367(w, h, true, class_310.field_1703);
        }
        // Colour is blitted from main to copy at 1:1 with GL_NEAREST, so no filtering is applied.
        // The shader samples this copy because OpenGL gives no defined result when a draw samples
        // the target it is writing to.
        GlStateManager._glBindFramebuffer(36008 /* GL_READ_FRAMEBUFFER */, main.field_1476);
        GlStateManager._glBindFramebuffer(36009 /* GL_DRAW_FRAMEBUFFER */, copy.field_1476);
        GlStateManager._glBlitFrameBuffer(0, 0, w, h, 0, 0, w, h,
                16384 /* GL_COLOR_BUFFER_BIT */, 9728 /* GL_NEAREST */);
        // method_29329, with main as its source, follows the colour-only blit. The shader then
        // reads copy.method_30277() and copy.method_30278() as textures 0 and 1.
        copy.method_29329(main);
        // The blit left copy bound as the draw framebuffer, so main is bound again before the quad
        // is drawn onto it.
        main.method_1235(true);

        // Inverse of projection times position matrix, handed to the shader as InvProjView. The
        // rift is given relative to the camera in Centre.
        Matrix4f invProjView = new Matrix4f(context.projectionMatrix())
                .mul(context.positionMatrix()).invert();
        class_243 centre = run.rift();
        class_243 rel = centre.method_1020(cam);
        double camDist = rel.method_1033();

        // The quad must cover every pixel and leave depth alone, so depth testing and depth writes
        // are off. Blend is off so that the shader's output replaces the colour. Depth is restored
        // after the draw because the entity pass below uses it.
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
        shader.method_35785("Grey").method_1251(grey);
        // 1 when the camera is inside the grey sphere; for example, a camDist of 10 against a
        // reach of 15 gives 1.
        shader.method_35785("CamInside").method_1251(camDist < reach ? 1f : 0f);

        class_287 builder = class_289.method_1348().method_60827(
                class_293.class_5596.field_27382, class_290.field_1585);
        // The corners run from -1 to 1 with texture coordinates 0 to 1 across them, drawn as one
        // class_293.class_5596.field_27382 quad.
        builder.method_22912(-1, -1, 0).method_22913(0, 0);
        builder.method_22912(1, -1, 0).method_22913(1, 0);
        builder.method_22912(1, 1, 0).method_22913(1, 1);
        builder.method_22912(-1, 1, 0).method_22913(0, 1);
        class_286.method_43433(builder.method_60800());
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();

        // The caster and the foe keep their colour: drawn again over the grey.
        class_898 dispatcher = mc.method_1561();
        class_4597.class_4598 buffers = mc.method_22940().method_23000();
        class_4587 poses = new class_4587();
        // poses starts as a fresh stack and takes the context's top pose when there is one.
        if (context.matrixStack() != null)
            poses.method_34425(context.matrixStack().method_23760().method_23761());
        // Saves the shadow setting so it can be restored after this pass turns it off with
        // method_3948(false).
        boolean shadows = mc.field_1690.method_42435().method_41753();
        dispatcher.method_3948(false);
        // The box reaches reach + 2 horizontally around the rift and 64 up and down. With a reach
        // of 15 it spans 17 on each side.
        class_238 box = new class_238(centre, centre).method_1009(reach + 2, 64, reach + 2);
        for (class_1297 e : mc.field_1687.method_8333(null, box,
                e -> e.method_5628() == run.player() || e.method_5628() == run.foe())) {
            // Skips the entity that method_1560() returns unless context.camera().method_19333()
            // is true.
            if (e == mc.method_1560() && !context.camera().method_19333()) continue;
            // Interpolates each coordinate with delta between the previous and current values,
            // then subtracts the camera to get the same camera-relative frame that the Centre
            // uniform uses.
            double x = class_3532.method_16436(delta, e.field_6038, e.method_23317()) - cam.field_1352;
            double y = class_3532.method_16436(delta, e.field_5971, e.method_23318()) - cam.field_1351;
            double z = class_3532.method_16436(delta, e.field_5989, e.method_23321()) - cam.field_1350;
            dispatcher.method_3954(e, x, y, z,
                    class_3532.method_16439(delta, e.field_5982, e.method_36454()),
                    delta, poses, buffers, dispatcher.method_23839(e, delta));
        }
        // Called once after the loop, so every entity queued into buffers is sent together.
        buffers.method_22993();
        // Restores the shadow setting saved before the pass.
        dispatcher.method_3948(shadows);
    }
}
