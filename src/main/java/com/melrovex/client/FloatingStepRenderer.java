package com.melrovex.client;

import com.melrovex.Melrovex;
import com.melrovex.pylon.FloatingStepBlockEntity;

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

/**
 * Renders a {@link FloatingStepBlockEntity}: a stone plate, an engraved band
 * and a base cap held apart by full-bright seam struts, each part bobbing on
 * its own phase-offset sine, with a pulsing teal glow under the base and
 * between band and plate.
 */
@Environment(EnvType.CLIENT)
public class FloatingStepRenderer implements class_827<FloatingStepBlockEntity> {

    private static final class_2960 GLOW = Melrovex.id("textures/fx/glow.png");
    private static final float[] TEAL = {0.44f, 0.94f, 0.86f};

    public FloatingStepRenderer(class_5614.class_5615 context) { }

    @Override
    public void method_3569(FloatingStepBlockEntity step, float partialTick, class_4587 poses,
                       class_4597 buffers, int light, int overlay) {
        // Phase from the block position, so neighbouring steps don't bob in unison.
        long seed = step.method_11016().method_10063() * 0x9E3779B97F4A7C15L;
        // The top 24 bits of the scrambled position, divided by 2^24, give a fraction in [0, 1),
        // which is then scaled to a full turn in radians.
        float phase = (seed >>> 40) / 16_777_216f * (float) (Math.PI * 2);
        // With no world, age is only partialTick, and the animation stays near its starting pose.
        float age = (step.method_10997() != null ? step.method_10997().method_8510() : 0) + partialTick;
        // At 0.07 radians per tick, one bob takes about 90 ticks.
        float t = age * 0.07f + phase;

        // Heights in sixteenths of a block: each part lags the one above it and
        // swings further, and the lower parts sink as the breath rises.
        float upper = class_3532.method_15374(t) * 0.7f;
        float lower = class_3532.method_15374(t - 0.7f) * 0.9f;
        float deep = class_3532.method_15374(t - 1.4f) * 1.1f;
        // breath runs from 0 to 0.5 sixteenths. The band drops by it and the base cap by twice it,
        // so both lower struts lengthen as it rises.
        float breath = 0.25f + 0.25f * class_3532.method_15374(t * 0.6f);

        class_310 client = class_310.method_1551();
        class_1059 atlas = client.method_1554().method_24153(class_1059.field_5275);
        class_1058 side = atlas.method_4608(Melrovex.id("block/pylon_stone"));
        class_1058 top = atlas.method_4608(Melrovex.id("block/pylon_stone_top"));
        class_1058 engraved = atlas.method_4608(Melrovex.id("block/engraved_pylon_stone"));
        class_1058 seam = atlas.method_4608(Melrovex.id("block/seam_strut"));
        class_4587.class_4665 matrix = poses.method_23760();
        class_4588 solid = buffers.getBuffer(class_1921.method_23576(class_1059.field_5275));

        // The top plate.
        float plateBottom = 4.5f + upper;
        VesperineCacheRenderer.box(solid, matrix, 0, plateBottom, 0, 16, 8.0f + upper, 16, side, top, top, light, overlay);
        // Full-bright seam strut between the band and the plate.
        float bandLower = 1.6f + lower - breath;
        float bandHeight = 3.2f + lower - breath;
        // This strut spans from the band's top to the plate's underside, so it stretches and
        // shrinks with their gap.
        VesperineCacheRenderer.box(solid, matrix, 2.5f, bandHeight, 2.5f, 13.5f, plateBottom, 13.5f, seam, seam, seam, 0xF000F0, overlay);
        // The engraved band.
        VesperineCacheRenderer.box(solid, matrix, 3, bandLower, 3, 13, bandHeight, 13, engraved, top, top, light, overlay);
        // Full-bright seam strut between the base cap and the band.
        float baseCap = -0.6f + deep - 2 * breath;
        float baseTop = 0.8f + deep - 2 * breath;
        VesperineCacheRenderer.box(solid, matrix, 4.5f, baseTop, 4.5f, 11.5f, bandLower, 11.5f, seam, seam, seam, 0xF000F0, overlay);
        // The base cap.
        VesperineCacheRenderer.box(solid, matrix, 5, baseCap, 5, 11, baseTop, 11, side, top, top, light, overlay);

        // A pulsing glow just under the base cap, and a fainter one between
        // the band and the plate.
        float pulse = 0.85f + 0.15f * class_3532.method_15374(t * 1.3f);
        class_4588 glow = buffers.getBuffer(class_1921.method_23026(GLOW));
        // box takes sixteenths but flat takes whole blocks, hence the division by 16. This glow
        // sits 0.4 sixteenths under the base cap.
        VesperineCacheRenderer.flat(glow, matrix, 0.5f, (baseCap - 0.4f) / 16, 0.5f, 0.42f, TEAL, 0.38f * pulse);
        // Dividing the sum by 32 averages the two heights and converts to blocks: heights 4 and 5
        // give 0.28125.
        VesperineCacheRenderer.flat(glow, matrix, 0.5f, (bandHeight + plateBottom) / 32, 0.5f, 0.62f, TEAL, 0.22f * pulse);
    }

    @Override
    public int method_33893() {
        return 160;
    }
}
