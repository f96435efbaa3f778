/*
 * Each frame it moves the pose from the halo entity's interpolated render position to the point
 * halo.at() gives for its flown() value, then raises it 0.4 blocks. drawRing() then builds the
 * ring bands and glow in the camera's orientation. All of this sits inside its own push/pop, so
 * the base renderer call at the end sees the untouched pose.
 */
package com.melrovex.client.spire;

import com.melrovex.Melrovex;
import com.melrovex.spire.HeraldHalo;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import org.joml.Quaternionf;

// The Herald's halo: three camera-facing gold ring bands plus a warm glow, drawn at the
// HeraldHalo carrier's position.
@Environment(EnvType.CLIENT)
public class HeraldHaloRenderer extends class_897<HeraldHalo> {
    private static final class_2960 PIXEL = Melrovex.id("textures/fx/pixel.png");
    private static final class_2960 GLOW = Melrovex.id("textures/fx/glow.png");

    // Ring bands as {outer radius, inner radius, red, green, blue}.
    private static final float[][] BANDS = {
            {0.46f, 0.40f, 0.55f, 0.35f, 0.08f},
            {0.40f, 0.32f, 0.91f, 0.65f, 0.25f},
            {0.32f, 0.27f, 1.00f, 0.86f, 0.56f},
    };

    public HeraldHaloRenderer(class_5617.class_5618 context) {
        super(context);
        this.field_4673 = 0f;
    }

    @Override
    public void method_3936(HeraldHalo halo, float yaw, float partialTick, class_4587 poses,
                       class_4597 buffers, int light) {
        poses.method_22903();
        // Draw at the carrier's flight position rather than its interpolated render position.
        class_243 at = halo.at(halo.flown(partialTick), partialTick);
        // With a null flight point, no offset is applied and the halo draws at the interpolated
        // render position.
        if (at != null) {
            // Offset from the interpolated render position to the flight position.
            class_243 drawn = halo.method_30950(partialTick);
            poses.method_22904(at.field_1352 - drawn.field_1352, at.field_1351 - drawn.field_1351,
                    at.field_1350 - drawn.field_1350);
        }
        poses.method_22904(0.0, 0.4, 0.0);
        // Spin with the carrier's age.
        drawRing(poses, buffers, field_4676.method_24197(), (halo.field_6012 + partialTick) * 38f);
        // Popped before the base call, so anything the base renderer draws uses the unshifted
        // pose.
        poses.method_22909();
        super.method_3936(halo, yaw, partialTick, poses, buffers, light);
    }

    /**
     * Builds the halo in the plane facing the camera, spun by the given angle in degrees. Each
     * band becomes 24 quads, followed by one glow square, and the pose stack is left as it was
     * found.
     */
    static void drawRing(class_4587 poses, class_4597 buffers, Quaternionf camera, float spin) {
        poses.method_22903();
        poses.method_22907(camera);                               // always face the player
        poses.method_22907(class_7833.field_40718.rotationDegrees(spin));

        class_4587.class_4665 pose = poses.method_23760();
        class_4588 vc = buffers.getBuffer(class_1921.method_42600(PIXEL));
        // 24 segments of 2π/24, which is 15 degrees each.
        int n = 24;
        for (float[] b : BANDS) {
            for (int i = 0; i < n; i++) {
                float a0 = i * 6.2831855f / n, a1 = (i + 1) * 6.2831855f / n;
                // Only the middle band has segments 0, 6, 12 and 18 drawn in pale highlight,
                // giving four bright marks 90 degrees apart. The check compares array identity,
                // which works because b comes from BANDS itself.
                float[] c = (i % 6 == 0 && b == BANDS[1])
                        ? new float[]{1f, 0.95f, 0.80f} : new float[]{b[2], b[3], b[4]};
                // One quad per ring segment.
                vertex(vc, pose, class_3532.method_15362(a0) * b[0], class_3532.method_15374(a0) * b[0], c);
                vertex(vc, pose, class_3532.method_15362(a0) * b[1], class_3532.method_15374(a0) * b[1], c);
                vertex(vc, pose, class_3532.method_15362(a1) * b[1], class_3532.method_15374(a1) * b[1], c);
                vertex(vc, pose, class_3532.method_15362(a1) * b[0], class_3532.method_15374(a1) * b[0], c);
            }
        }

        // Warm glow quad behind the ring, also facing the camera.
        class_4588 glow = buffers.getBuffer(class_1921.method_23026(GLOW));
        // g dims the glow colour to 45%. st = 0.6 makes a 1.2-block square, wider than the 0.46
        // outer radius, so it shows around the rings.
        float g = 0.45f, st = 0.6f;
        for (float[] q : new float[][]{{-st, -st, 0, 1}, {-st, st, 0, 0}, {st, st, 1, 0}, {st, -st, 1, 1}}) {
            // Light is fixed at 0xF000F0, so the passed-in light value is ignored and the glow
            // does not darken in the dark.
            glow.method_56824(pose, q[0], q[1], 0f).method_22915(0.96f * g, 0.64f * g, 0.20f * g, 1f)
                    .method_22913(q[2], q[3]).method_22922(class_4608.field_21444)
                    .method_60803(0xF000F0).method_60831(pose, 0, 0, 1);
        }

        poses.method_22909();
    }

    private static void vertex(class_4588 vc, class_4587.class_4665 pose, float x, float y, float[] c) {
        // Every vertex samples the same texture point (0.5, 0.5) of the pixel texture, so the band
        // colour comes from c. It uses the same fixed light as the glow.
        vc.method_56824(pose, x, y, 0f).method_22915(c[0], c[1], c[2], 1f)
                .method_22913(0.5f, 0.5f).method_22922(class_4608.field_21444)
                .method_60803(0xF000F0).method_60831(pose, 0, 0, 1);
    }

    @Override
    public class_2960 method_3931(HeraldHalo halo) {
        return PIXEL; // not used by this renderer, required override
    }
}
