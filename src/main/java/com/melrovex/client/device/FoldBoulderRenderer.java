/*
 * Renders the boulder entity's block as three lumps of different sizes, all scaled by size(). The
 * whole group spins about a tilted axis at the interpolated spin angle and is wrapped in a line
 * box whose colour and alpha pulse with the entity's age. After drawing, the pose stack is popped
 * and the base renderer runs with the caller's untouched pose.
 */
package com.melrovex.client.device;

import com.melrovex.device.FoldBoulder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1059;
import net.minecraft.class_1921;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_761;
import net.minecraft.class_765;
import net.minecraft.class_776;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import org.joml.Vector3f;

/**
 * 折岩的渲染：把托管方块画成三团大小不一的块，整颗绕斜轴缓转，
 * 外面套一层闪烁的线框。
 */
@Environment(EnvType.CLIENT)
public class FoldBoulderRenderer extends class_897<FoldBoulder> {
    /**
     * Normalised once, so the spin rotates about a unit axis.
     */
    private static final Vector3f AXIS = new Vector3f(0.3f, 1f, 0.2f).normalize();

    /** 每团：x、y、z 偏移（按 size 缩放）与边长比例。 */
    private static final float[][] LUMPS = {
            {0f, 0f, 0f, 1.00f},
            {0.32f, 0.30f, -0.22f, 0.62f},
            {-0.30f, -0.28f, 0.25f, 0.58f},
    };

    public FoldBoulderRenderer(class_5617.class_5618 ctx) {
        super(ctx);
        // 影子半径
        this.field_4673 = 0.6f;
    }

    @Override
    public void method_3936(FoldBoulder boulder, float yaw, float partialTick,
                            class_4587 poseStack, class_4597 buffers, int light) {
        float size = boulder.size();
        class_776 blocks = class_310.method_1551().method_1541();
        // Takes the larger of the entity's packed light and a packed value built from block level
        // 8 and sky 0, so the lumps are not drawn fully dark.
        int lit = Math.max(light, class_765.method_23687(8, 0));

        poseStack.method_22903();
        poseStack.method_46416(0f, size / 2f, 0f);   // 把中心抬到半个 size 高处
        // The spin angle is interpolated in degrees between spinO and spin.
        poseStack.method_22907(class_7833.method_46356(AXIS).rotationDegrees(
                class_3532.method_16439(partialTick, boulder.spinO, boulder.spin)));

        for (float[] lump : LUMPS) {
            float s = size * lump[3];
            poseStack.method_22903();
            poseStack.method_46416(lump[0] * size, lump[1] * size, lump[2] * size);
            // Each lump is turned about Y by its x offset times 120 degrees: the second lump by
            // 38.4, the third by -36 and the first not at all.
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(lump[0] * 120f));
            poseStack.method_22905(s, s, s);
            // After scaling, the shift by -0.5 centres the unit block model on the lump's offset.
            poseStack.method_22904(-0.5, -0.5, -0.5);
            blocks.method_3353(boulder.block(), poseStack, buffers, lit,
                    class_4608.field_21444);
            poseStack.method_22909();
        }

        // 外层线框，颜色与透明度随时间闪烁
        float shimmer = 0.55f + 0.45f * class_3532.method_15374((boulder.field_6012 + partialTick) * 0.3f);
        // Half a size plus 0.03 puts the box just outside the main lump, which has side length
        // size.
        double h = size / 2f + 0.03;
        class_761.method_22982(poseStack, buffers.getBuffer(class_1921.method_23594()),
                new class_238(-h, -h, -h, h, h, h),
                0.30f + 0.44f * shimmer, 0.94f, 0.86f, shimmer);

        poseStack.method_22909();
        super.method_3936(boulder, yaw, partialTick, poseStack, buffers, light);
    }

    /** 使用方块图集。 */
    @Override
    public class_2960 method_3931(FoldBoulder boulder) {
        return class_1059.field_5275;
    }
}
