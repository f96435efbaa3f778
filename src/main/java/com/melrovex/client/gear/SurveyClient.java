/*
 * Receives survey marks from the server and draws them in the world for a short time. The network
 * receiver replaces the static mark list and stamps the arrival game time. On every frame, after
 * world rendering, render uses that stamp to fade the marks. At each mark's position it draws a
 * tinted sigil quad plus two text lines, scaled with the distance from the camera.
 */
package com.melrovex.client.gear;

import com.melrovex.Melrovex;
import com.melrovex.gear.SurveyScanner;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.joml.Matrix4f;

/**
 * Renders survey markers received from the server — a camera-facing sigil per
 * mark with a name line and a danger status line, fading out shortly after
 * the marks arrive (spectators keep them at full opacity).
 */
@Environment(EnvType.CLIENT)
public final class SurveyClient {
    private static final class_2960 MARKER = Melrovex.id("textures/gui/survey_marker.png");
    private static final int[] COLOURS = {0x8FE39A, 0xF5B341, 0xF29AC0}; // per danger level
    private static final String[] STATUS = {"survey.melrovex.cleared", "survey.melrovex.core", "survey.melrovex.patrolled"};

    /**
     * The receiver writes this list and render reads it; each payload replaces the whole list
     * rather than adding to it.
     */
    private static List<SurveyScanner.Mark> marks = List.of();
    private static long receivedAt = -1_000L;

    public static void init() {
        ClientPlayNetworking.registerGlobalReceiver(SurveyScanner.Payload.TYPE, (payload, context) -> {
            marks = payload.marks();
            // Without a loaded world the stamp is 0, so age equals the full game time and
            // non-spectators see nothing.
            receivedAt = context.client().field_1687 != null ? context.client().field_1687.method_8510() : 0;
        });
        WorldRenderEvents.LAST.register(SurveyClient::render);
    }

    private static void render(final WorldRenderContext context) {
        final class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null || marks.isEmpty()) return;
        final float age = mc.field_1687.method_8510() - receivedAt;
        // Non-spectators fade linearly over 10 ticks; for example, age 5 gives alpha 0.5 and an
        // alpha byte of 127.
        float alpha = mc.field_1724.method_31550() ? 1f : 1f - (age / 10f);
        // Drawing stops once alpha reaches 0.02; spectators stay at full alpha, but their marks
        // still vanish once age passes 30 ticks.
        if (age > 30 || alpha <= 0.02f) return;

        final class_4184 camera = context.camera();
        final class_243 cam = camera.method_19326();
        final class_4587 pose = new class_4587();
        // When the context provides a matrix stack, its current position matrix is applied first;
        // otherwise the new stack starts from identity.
        if (context.matrixStack() != null) pose.method_34425(context.matrixStack().method_23760().method_23761());
        final class_4597.class_4598 buffers = mc.method_22940().method_23000();
        final class_327 font = mc.field_1772;

        for (var mark : marks) {
            final class_243 at = class_243.method_24953(mark.pos());
            final double dist = at.method_1022(cam);
            // The scale grows with distance so the marker keeps a similar on-screen size, with a
            // floor of 0.03. At 10 blocks, 0.022 is raised to 0.03; above about 13.6 blocks the
            // floor no longer applies, and at 50 blocks the scale is 0.11.
            final float scale = (float) Math.max(0.03, dist * 0.0022);
            // Danger is clamped to 0..2 so out-of-range values reuse the end entries: 5 uses index
            // 2 and -1 uses index 0; the status key is picked with the same clamp.
            final int colour = COLOURS[Math.max(0, Math.min(2, mark.danger()))];

            pose.method_22903();
            // Translating by the mark position minus the camera position places the mark relative
            // to the camera before the camera rotation turns it to face the viewer.
            pose.method_22904(at.field_1352 - cam.field_1352, at.field_1351 - cam.field_1351, at.field_1350 - cam.field_1350);
            pose.method_22907(camera.method_23767());
            // Negating x and y flips the quad and the text so they read the right way up once
            // rotated toward the camera.
            pose.method_22905(-scale, -scale, scale);
            final Matrix4f m = pose.method_23760().method_23761();

            // The sigil — a fullbright quad.
            final class_4588 vc = buffers.getBuffer(class_1921.method_23030(MARKER));
            final int a = (int) (alpha * 255), r = (colour >> 16) & 0xFF, g = (colour >> 8) & 0xFF, b = colour & 0xFF;
            // A half-size of 7 gives a 14-unit quad, which is 0.42 blocks wide at the minimum
            // scale.
            final float h = 7f;
            vc.method_22918(m, -h, -h, 0).method_1336(r, g, b, a).method_22913(0, 0).method_60803(0xF000F0);
            vc.method_22918(m, -h, h, 0).method_1336(r, g, b, a).method_22913(0, 1).method_60803(0xF000F0);
            vc.method_22918(m, h, h, 0).method_1336(r, g, b, a).method_22913(1, 1).method_60803(0xF000F0);
            vc.method_22918(m, h, -h, 0).method_1336(r, g, b, a).method_22913(1, 0).method_60803(0xF000F0);

            // Labels above the sigil — name, then status, drawn see-through on a faint background.
            final class_2561 name = class_2561.method_43471("survey.melrovex.crash_site");
            final class_2561 status = class_2561.method_43471(STATUS[Math.max(0, Math.min(2, mark.danger()))]);
            // The fade alpha goes in the top byte, so at alpha byte 127 the name is
            // half-transparent white and the status line uses the danger colour.
            final int white = (a << 24) | 0xFFFFFF;
            final int tint = (a << 24) | colour;
            // Subtracting half the text width centres each line; y offsets of -30 and -19 stack
            // both lines clear of the quad, which spans -7 to 7.
            font.method_30882(name, -font.method_27525(name) / 2f, -30, white, false,
                m, buffers, class_327.class_6415.field_33994, 0x55000000, 0xF000F0);
            font.method_30882(status, -font.method_27525(status) / 2f, -19, tint, false,
                m, buffers, class_327.class_6415.field_33994, 0x55000000, 0xF000F0);

            pose.method_22909();
        }
        // Flushes the immediate buffers so every queued quad and text line is drawn at the end of
        // this event.
        buffers.method_22993();
    }

    private SurveyClient() {}
}
