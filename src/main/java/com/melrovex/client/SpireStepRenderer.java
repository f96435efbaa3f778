/*
 * Draws an animated floating stair built from stacked boxes: a 3×3 grid of top slabs, then
 * narrowing layers below split by full-bright seam boxes, with two teal glows. A phase taken from
 * the block position desynchronises neighbouring steps. The lower layers lag the upper ones and
 * swing further, and a breathing term pulls them down to widen the gaps.
 */
package com.melrovex.client;

import com.melrovex.Melrovex;
import com.melrovex.spire.SpireStepBlockEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_827;

@Environment(EnvType.CLIENT)
public class SpireStepRenderer implements class_827<SpireStepBlockEntity> {
    private static final class_2960 GLOW = Melrovex.id("textures/fx/glow.png");

    private static final float[] TEAL = { 0.44f, 0.94f, 0.86f };

    public SpireStepRenderer(class_5614.class_5615 ctx) {
    }

    @Override
    public void method_3569(SpireStepBlockEntity be, float tick, class_4587 matrices,
                       class_4597 vertices, int light, int overlay) {
        long pos = be.method_11016().method_10063();
        // per-position phase offset so neighbouring steps bob out of sync
        float seed = ((pos * 0x9E3779B97F4A7C15L) >>> 40) / 16777216f * 6.2831855f;
        // Without a world, only the partial tick drives the animation.
        float age = (be.method_10997() != null ? be.method_10997().method_8510() : 0) + tick;

        float phase = age * 0.06f + seed;
        // Each layer lags the one above by 0.7 rad and swings further: 0.6, 0.9 and 1.2.
        float a = class_3532.method_15374(phase) * 0.6f;
        float b = class_3532.method_15374(phase - 0.7f) * 0.9f;
        float c = class_3532.method_15374(phase - 1.4f) * 1.2f;

        // Breathe ranges from 0 to 0.6; the lowest layers take it twice. With every sine at 0, the
        // layer heights are 16, 9, 6.2, 0.7, −2.1 and −5.6.
        float breathe = 0.3f + 0.3f * class_3532.method_15374(phase * 0.6f);
        float y1 = 16f + a, y2 = 9f + a, y3 = 6.5f + b - breathe, y4 = 1f + b - breathe;
        float y5 = -1.5f + c - breathe * 2.0f, y6 = -5f + c - breathe * 2.0f;

        class_1059 atlas = class_310.method_1551().method_1554()
                .method_24153(class_1059.field_5275);
        class_1058 stone  = atlas.method_4608(Melrovex.id("block/spire/spire_stone"));
        class_1058 tiles  = atlas.method_4608(Melrovex.id("block/spire/spire_tiles"));
        class_1058 glyphs = atlas.method_4608(Melrovex.id("block/spire/engraved_spire_stone"));
        class_1058 seams  = atlas.method_4608(Melrovex.id("block/spire/spire_seam"));

        class_4588 v = vertices.getBuffer(class_1921.method_23576(class_1059.field_5275));
        var pose = matrices.method_23760();
        // The top slab repeats across the 3×3 neighbourhood, shifted by whole units.
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                matrices.method_22903();
                matrices.method_46416(dx, 0, dz);
                VesperineCacheRenderer.box(v, matrices.method_23760(), 0, y2, 0, 16, y1, 16,
                        stone, tiles, stone, light, overlay);
                matrices.method_22909();
            }

        // Seams use full packed light, so they glow whatever the world light.
        VesperineCacheRenderer.box(v, pose, 1.5f, y3, 1.5f, 14.5f, y2, 14.5f,
                seams, seams, seams, 0xF000F0, overlay);
        VesperineCacheRenderer.box(v, pose, 0, y4, 0, 16, y3, 16,
                glyphs, tiles, tiles, light, overlay);

        VesperineCacheRenderer.box(v, pose, 3.5f, y5, 3.5f, 12.5f, y4, 12.5f,
                seams, seams, seams, 0xF000F0, overlay);

        VesperineCacheRenderer.box(v, pose, 4, y6, 4, 12, y5, 12,
                stone, tiles, tiles, light, overlay);

        var glow = vertices.getBuffer(class_1921.method_23026(GLOW));
        float halo = 0.85f + 0.15f * class_3532.method_15374(phase * 1.3f);
        // Heights are divided by 16 here, unlike the box calls; this glow sits 0.4 below the
        // bottom layer and pulses between 0.7 and 1.0 of full strength.
        VesperineCacheRenderer.flat(glow, pose, 0.5f, (y6 - 0.4f) / 16f, 0.5f,
                0.55f, TEAL, 0.40f * halo);
        // Centred in the seam gap between y3 and y2.
        VesperineCacheRenderer.flat(glow, pose, 0.5f, (y3 + y2) / 32f, 0.5f,
                1.10f, TEAL, 0.22f * halo);
    }

    @Override
    public boolean method_3563(SpireStepBlockEntity be) {
        // Always true, so the whole neighbourhood and the layers hanging below still draw.
        return true;
    }

    public int method_33893() {
        return 160;
    }
}
