package com.melrovex.client.fx;

import com.melrovex.Melrovex;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4588;

/**
 * Overdrive effect around a player: a moon disc and phase face behind the head with six
 * orbiting spikes (not shown to the player themselves in first person), and a swept ribbon
 * arc while the player swings.
 */
@Environment(EnvType.CLIENT)
public final class TitheOverdriveFx extends FxEffects.Effect {
    private static final float[] MOON_W = {0.91f, 0.95f, 1f};
    private static final float[] MOON = {0.66f, 0.78f, 0.96f};
    private static final class_2960 PHASES =
            Melrovex.id("textures/fx/tithe_planets.png");
    private static final class_2960 MOON_SPIKE =
            Melrovex.id("textures/fx/moon_spike_face.png");
    final int player;
    private boolean ending;

    TitheOverdriveFx(int player, int ticks) {
        // Twelve extra ticks beyond the overdrive length leave room for the fade-out.
        super(ticks + 12);
        this.player = player;
    }

    @Override
    void onTick() {
        // Once the overdrive is no longer active, fade out over 12 ticks.
        if (!ending && age > 2 && !TitheHeldFx.overdriven(player)) {
            ending = true;
            life = Math.min(life, age + 12);
        }
    }

    @Override
    void render(FxDraw d) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || !(mc.field_1687.method_8469(player) instanceof class_1657 p)
                || p.method_5767()) return;
        float t = age + d.partial;
        // Fades in over the first 10 ticks and out over the last 12 of life; with life 112, t =
        // 106 gives an out factor of 0.5.
        float fade = class_3532.method_15363(t / 10f, 0, 1)
                * class_3532.method_15363((life - t) / 12f, 0, 1);
        if (fade <= 0) return;
        class_243 pos = p.method_30950(d.partial);
        class_243 up = new class_243(0, 1, 0);
        // Interpolates body yaw, not head yaw, so the rig follows the body.
        float yaw = class_3532.method_17821(d.partial, p.field_6220, p.field_6283);
        class_243 fwd = class_243.method_1030(0, yaw);
        class_243 right = class_243.method_1030(0, yaw + 90);
        // The local player in first person doesn't see the rig around their own head.
        boolean self = p == mc.field_1724 && mc.field_1690.method_31044().method_31034();

        if (!self) {
            clock(d, t, fade, pos, fwd, right, up);
        }
        float swing = p.method_6055(d.partial);
        if (swing > 0.02f && swing < 0.98f) {
            // Swing arc: a ribbon sweeping around the right-up diagonal toward the front.
            class_243 diag = right.method_1019(up).method_1029();
            class_243 c = pos.method_1031(0, 1.1, 0);
            class_243 normal = diag.method_1036(fwd); // ribbon facing
            final double R = 1.3;
            // The head eases out; swing 0.5 puts it at 0.75π, which is 135°.
            double head = Math.PI * (1 - (1 - swing) * (1 - swing)); // 0→180°, decelerating
            double tail = 1.1;
            final int n = 18;
            class_243[] path = new class_243[n];
            float[] w = new float[n];
            float[] a = new float[n];
            float[] core = new float[n];
            float[] cw = new float[n];
            for (int i = 0; i < n; i++) {
                double f = i / (n - 1.0); // 0 tail → 1 head
                // The trail covers 1.1 rad behind the head. The clamp at 0 bunches the tail points
                // at the start angle early in the swing.
                double ang = Math.max(0, head - tail * (1 - f));
                path[i] = c.method_1019(diag.method_1021(Math.cos(ang) * R))
                        .method_1019(fwd.method_1021(Math.sin(ang) * R * 0.9));
                w[i] = (float) (0.06 + 0.3 * f);
                // Opacity also drops as the swing finishes: at swing 0.98 the factor is 0.412.
                a[i] = fade * (float) f * (1 - swing * 0.6f);
                cw[i] = w[i] * 0.35f;
                core[i] = a[i];
            }
            // Teal body with a thinner moon-white core.
            d.ribbon(path, w, a, FxDraw.TEAL, normal, d.glow(FxDraw.BAND), true);
            d.ribbon(path, cw, core, MOON_W, normal, d.glow(FxDraw.BAND), true);
        }
    }

    /** Moon disc, phase face and orbiting spikes around the player's head and body. */
    private void clock(FxDraw d, float t, float fade,
            class_243 pos, class_243 fwd, class_243 right, class_243 up) {
            // Centered 1.7 up and 0.5 behind the player's position, against the facing direction.
            class_243 c = pos.method_1031(0, 1.7, 0).method_1020(fwd.method_1021(0.5));
            d.disc(c, fwd, 0.6, 0, 0.12f * fade, MOON, FxDraw.GLOW); // head backdrop plate
            double h = 0.6 + 0.02 * Math.sin(t * 0.1);
            // Moon face cell of the PHASES atlas
            class_4588 vc = d.glow(PHASES);
            // A single 1/16-by-1/16 cell in the second column and the thirteenth row of the atlas.
            float u0 = 0.0625f, u1 = 0.125f;
            float v0 = 0.75f, v1 = 0.8125f;
            // The quad is 2h wide, about 1.2 blocks. Its corner order matches the UV order below.
            class_243[] q = {
                    c.method_1019(up.method_1021(h)).method_1019(right.method_1021(h)),
                    c.method_1020(up.method_1021(h)).method_1019(right.method_1021(h)),
                    c.method_1020(up.method_1021(h)).method_1020(right.method_1021(h)),
                    c.method_1019(up.method_1021(h)).method_1020(right.method_1021(h))};
            d.quadUV(vc, q, new float[][] {{u0, v0}, {u0, v1}, {u1, v1}, {u1, v0}},
                    MOON_W, 0.7f * fade, true);
            // Six spikes orbiting the player's body.
            for (int k = 0; k < 6; k++) {
                // Spikes sit 60° apart on a circle of radius 0.85, and each bobs at its own phase.
                double a = t * 0.09 + k * Math.PI / 3;
                class_243 at = pos.method_1031(Math.cos(a) * 0.85,
                        0.95 + 0.12 * Math.sin(t * 0.15 + k), Math.sin(a) * 0.85);
                d.spike3d(at.method_1031(0, -0.22, 0), at.method_1031(0, 0.22, 0),
                        0.13, (float) (t * 0.2 + k), fade, null, MOON_SPIKE);
                d.glowBall(at, 0.2, 0.4f * fade, MOON);
            }
    }
}
