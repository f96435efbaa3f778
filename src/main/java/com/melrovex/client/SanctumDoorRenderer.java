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
 * Draws a sanctum door's 3x3 leaf from its anchor: a stone slab hinged on its left edge that swings
 * a quarter turn back, away from its front, as {@link SanctumDoorBlockEntity#openness} runs from shut
 * to clear, with a seam of light along the hinge while it moves.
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
        // FACING is read below, so nothing is drawn unless the state belongs to a sanctum door.
        if (!(state.method_26204() instanceof SanctumDoorBlock)) return;
        float open = door.openness(partial);
        // Smoothstep eases both ends of the swing: open 0.25 gives about 0.156, and 0.5 gives 0.5.
        float eased = open * open * (3 - 2 * open);
        class_2350 facing = state.method_11654(SanctumDoorBlock.FACING);
        class_1058 face = class_310.method_1551().method_1554().method_24153(class_1059.field_5275)
                .method_4608(Melrovex.id("block/sanctum_door"));
        class_1058 edge = class_310.method_1551().method_1554().method_24153(class_1059.field_5275)
                .method_4608(Melrovex.id("block/sanctum_door_edge"));
        class_4588 vc = buffers.getBuffer(class_1921.method_23576(class_1059.field_5275));

        poses.method_22903();
        // Local frame: x runs along the leaf (the facing turned clockwise), +z is the leaf's back.
        poses.method_22904(0.5, 0, 0.5);
        poses.method_22907(class_7833.field_40716.rotationDegrees(180f - facing.method_10144()));
        // The hinge: the leaf's left edge, one block left of the anchor, through the leaf's middle.
        poses.method_22904(-1.5, 0, 0);
        // At eased 1 the leaf has turned a full -90 degrees about the hinge, swinging away from
        // its front.
        poses.method_22907(class_7833.field_40716.rotationDegrees(-90f * eased));
        VesperineCacheRenderer.box(vc, poses.method_23760(), 0, 0, -3, 48, 48, 3, face, edge, edge,
                light, class_4608.field_21444);
        // The seam shows only while the door moves; a door fully shut or fully clear has none.
        if (open > 0f && open < 1f) {
            // Light through the opening gap along the hinge.
            float glow = Math.min(1f, open * 4f) * Math.min(1f, (1f - open) * 4f);
            seam(buffers.getBuffer(class_1921.method_23026(BAND)), poses.method_23760(), 3f, GOLD, 0.8f * glow);
        }
        poses.method_22909();
    }

    /** A vertical additive sheet along the hinge, {@code height} blocks tall. */
    private static void seam(class_4588 vc, class_4587.class_4665 pose, float height, float[] col, float alpha) {
        // Passes too faint to see are skipped.
        if (alpha <= 0.01f) return;
        // The sheet stands just left of the hinge line and reaches a quarter block either side of
        // it.
        float[][] q = {{-0.05f, height, -0.25f}, {-0.05f, 0, -0.25f}, {-0.05f, 0, 0.25f}, {-0.05f, height, 0.25f}};
        float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        // Each vertex is emitted twice, in reverse order the second time, so the sheet shows from
        // both sides.
        int[] order = {0, 1, 2, 3, 3, 2, 1, 0};
        for (int i : order) {
            // The colour is multiplied by alpha while the alpha channel stays 1, so under additive
            // blending the sheet fades by darkening.
            vc.method_56824(pose, q[i][0], q[i][1], q[i][2])
                    .method_22915(col[0] * alpha, col[1] * alpha, col[2] * alpha, 1f)
                    .method_22913(uv[i][0], uv[i][1])
                    .method_22922(class_4608.field_21444)
                    .method_60803(15728880)
                    .method_60831(pose, 1, 0, 0);
        }
    }

    @Override
    public boolean method_3563(SanctumDoorBlockEntity door) {
        // The leaf is far larger than its anchor block, so it must still draw when the anchor is
        // off screen.
        return true; // the leaf spans nine blocks
    }
}
