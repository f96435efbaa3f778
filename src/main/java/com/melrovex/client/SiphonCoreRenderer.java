/*
 * Each frame, draws a siphon core's halo from the entity's spin and the block's DRAINING flag: two
 * counter-turning ring quads in teal and violet over a pulsing teal glow, all at full brightness
 * and dimmed to 0.45 when not draining.
 */
package com.melrovex.client;

import com.melrovex.Melrovex;
import com.melrovex.siphon.SiphonCoreBlock;
import com.melrovex.siphon.SiphonCoreBlockEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_827;

/** Draws the siphon core's halo: two tilted rings of light turning at the core's spin, brighter
 *  while it drains, over a soft glow. */
@Environment(EnvType.CLIENT)
public class SiphonCoreRenderer implements class_827<SiphonCoreBlockEntity> {
    private static final class_2960 RING = Melrovex.id("textures/fx/ring.png");
    private static final class_2960 GLOW = Melrovex.id("textures/fx/glow.png");
    private static final float[] TEAL = {0.44f, 0.94f, 0.86f};
    private static final float[] VIOLET = {0.72f, 0.40f, 0.79f};

    public SiphonCoreRenderer(class_5614.class_5615 ctx) {}

    @Override
    public void method_3569(SiphonCoreBlockEntity core, float partial, class_4587 poses,
                            class_4597 buffers, int light, int overlay) {
        // Spin is lerped from the last tick's value by partial, so the rings turn smoothly between
        // ticks.
        float spin = class_3532.method_16439(partial, core.prevSpin, core.spin);
        // A state without DRAINING reads as not draining instead of failing the property read.
        boolean draining = core.method_11010().method_28498(SiphonCoreBlock.DRAINING)
                && core.method_11010().method_11654(SiphonCoreBlock.DRAINING);
        float bright = draining ? 1f : 0.45f;
        class_4588 glow = buffers.getBuffer(class_1921.method_23026(RING));
        // Ring 0 turns at spin, tipped 70 degrees, half-size 1.1, teal; ring 1 turns the other way
        // at 0.7 of that speed, tipped 110 degrees, half-size 0.85, violet.
        for (int k = 0; k < 2; k++) {
            poses.method_22903();
            poses.method_22904(0.5, 0.5, 0.5);
            poses.method_22907(class_7833.field_40716.rotationDegrees(k == 0 ? spin : -spin * 0.7f));
            poses.method_22907(class_7833.field_40714.rotationDegrees(k == 0 ? 70f : 110f));
            ring(glow, poses.method_23760(), k == 0 ? 1.1f : 0.85f, k == 0 ? TEAL : VIOLET, bright);
            poses.method_22909();
        }
        poses.method_22903();
        poses.method_22904(0.5, 0.5, 0.5);
        // The sine term keeps pulse between 0.7 and 1.0, so glow alpha runs from 0.35 at full
        // pulse while draining down to about 0.11 at the idle low point.
        float pulse = 0.85f + 0.15f * class_3532.method_15374(spin * 0.05f);
        VesperineCacheRenderer.flat(buffers.getBuffer(class_1921.method_23026(GLOW)), poses.method_23760(),
                0, 0, 0, 1.3f, TEAL, 0.35f * bright * pulse);
        poses.method_22909();
    }

    /** A double-sided ring quad of half-size {@code half} in the local XZ plane, colour scaled by alpha. */
    private static void ring(class_4588 vc, class_4587.class_4665 pose, float half, float[] col, float alpha) {
        float[][] q = {{-half, 0, -half}, {-half, 0, half}, {half, 0, half}, {half, 0, -half}};
        float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        // Corners are sent forward then reversed, giving both windings so the ring shows from
        // above and below.
        int[] order = {0, 1, 2, 3, 3, 2, 1, 0};
        for (int i : order) {
            // Light is always full brightness regardless of the light passed in, with the normal
            // pointing up the local Y.
            vc.method_56824(pose, q[i][0], q[i][1], q[i][2])
                    .method_22915(col[0] * alpha, col[1] * alpha, col[2] * alpha, 1f)
                    .method_22913(uv[i][0], uv[i][1])
                    .method_22922(class_4608.field_21444)
                    .method_60803(15728880)
                    .method_60831(pose, 0, 1, 0);
        }
    }

    @Override
    public boolean method_3563(SiphonCoreBlockEntity core) {
        return true; // the halo reaches outside the block
    }
}
