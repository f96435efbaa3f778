package com.melrovex.client;

import com.melrovex.Melrovex;
import com.melrovex.light.SanctumDoorBlock;
import com.melrovex.light.SanctumDoorBlockEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_827;

/**
 * Draws a sanctum door's 3x3 leaf from its anchor: two halves that part sideways into the frame
 * as the leaf opens, with a seam of light between them while it moves.
 */
@Environment(EnvType.CLIENT)
public class SanctumDoorRenderer implements class_827<SanctumDoorBlockEntity> {
    private static final class_2960 BAND = Melrovex.id("textures/fx/band.png");
    private static final float[] GOLD = {1.0f, 0.86f, 0.55f};

    public SanctumDoorRenderer(class_5614.class_5615 ctx) {}

    @Override
    public void method_3569(SanctumDoorBlockEntity door, float partial, class_4587 poses,
                            class_4597 buffers, int light, int overlay) {
        class_2680 state = door.method_11010();
        if (!(state.method_26204() instanceof SanctumDoorBlock)) return;
        float open = door.openness(partial);
        if (open >= 1f) return; // an open leaf has gone into the frame
        class_2350 facing = state.method_11654(SanctumDoorBlock.FACING);
        class_1058 face = class_310.method_1551().method_1554().method_24153(class_1059.field_5275)
                .method_4608(Melrovex.id("block/sanctum_door"));
        class_1058 edge = class_310.method_1551().method_1554().method_24153(class_1059.field_5275)
                .method_4608(Melrovex.id("block/sanctum_door_edge"));
        class_4588 vc = buffers.getBuffer(class_1921.method_23576(class_1059.field_5275));

        poses.method_22903();
        // Local frame: x runs along the leaf (facing turned clockwise), z across it.
        poses.method_22904(0.5, 0, 0.5);
        poses.method_22907(class_7833.field_40716.rotationDegrees(180f - facing.method_10144()));
        poses.method_22904(-0.5, 0, -0.5);
        float slide = open * 1.5f * 16f; // each half slides up to 1.5 blocks into the frame
        // Left half covers x -1..0.5, right half 0.5..2 (in blocks, anchor at x 0..1).
        VesperineCacheRenderer.box(vc, poses.method_23760(), -16f - slide, 0, 5, 8f - slide, 48, 11,
                face, edge, edge, light, class_4608.field_21444);
        VesperineCacheRenderer.box(vc, poses.method_23760(), 8f + slide, 0, 5, 32f + slide, 48, 11,
                face, edge, edge, light, class_4608.field_21444);
        if (open > 0f) {
            // The seam of light between the halves.
            float glow = Math.min(1f, open * 4f) * (1f - open);
            class_4588 g = buffers.getBuffer(class_1921.method_23026(BAND));
            float x0 = (8f - slide) / 16f, x1 = (8f + slide) / 16f;
            for (float z : new float[] {5f / 16f, 11f / 16f}) {
                seam(g, poses.method_23760(), x0, x1, z, 3f, GOLD, 0.8f * glow + 0.2f);
            }
        }
        poses.method_22909();
    }

    /** A vertical additive sheet between x0 and x1 at depth z, {@code height} blocks tall. */
    private static void seam(class_4588 vc, class_4587.class_4665 pose, float x0, float x1, float z,
                             float height, float[] col, float alpha) {
        float[][] q = {{x0, height, z}, {x0, 0, z}, {x1, 0, z}, {x1, height, z}};
        float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        int[] order = {0, 1, 2, 3, 3, 2, 1, 0};
        for (int i : order) {
            vc.method_56824(pose, q[i][0], q[i][1], q[i][2])
                    .method_22915(col[0] * alpha, col[1] * alpha, col[2] * alpha, 1f)
                    .method_22913(uv[i][0], uv[i][1])
                    .method_22922(class_4608.field_21444)
                    .method_60803(15728880)
                    .method_60831(pose, 0, 0, 1);
        }
    }

    @Override
    public boolean method_3563(SanctumDoorBlockEntity door) {
        return true; // the leaf spans nine blocks
    }
}
