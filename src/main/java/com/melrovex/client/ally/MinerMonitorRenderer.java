/*
 * Builds the Monitor's ring as raw quads in a block-atlas buffer. The render method derives a turn
 * angle and a bob offset from the level time and pushes one pose for the whole ring. It then
 * pushes a nested pose for each box and has cube emit that box's six faces. Lit boxes take the
 * seam sprite and full-bright light, and the rest take the foot sprite and the incoming light.
 */
package com.melrovex.client.ally;

import com.melrovex.Melrovex;
import com.melrovex.ally.MinerMonitorBlockEntity;

import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_827;

import org.joml.Matrix4f;

/**
 * A ring of small cubes spinning and bobbing above the Monitor. Every third
 * cube is a full-bright teal seam, the rest are iron. The motion follows the
 * level's clock, so every viewer sees the same rhythm.
 */
@Environment(EnvType.CLIENT)
public class MinerMonitorRenderer implements class_827<MinerMonitorBlockEntity> {

    /**
     * 24 boxes put 15 degrees between neighbours. With every third box lit, that gives 8 seams (i
     * = 0, 3, ..., 21) spaced 45 degrees apart.
     */
    private static final int SEGMENTS = 24;
    /**
     * Distance in blocks from the ring's centre to each box, applied along the box's already
     * rotated X axis.
     */
    private static final float RADIUS = 0.44f;
    private static final float HEIGHT = 1.28f;
    /**
     * Half-extent of each box on X and Y. The Z half-extent is fixed at 0.088 in cube, so each box
     * measures 0.11 by 0.11 by 0.176, with its long side lying along the ring.
     */
    private static final float SIZE = 0.055f;

    public MinerMonitorRenderer(class_5614.class_5615 context) {
    }

    @Override
    public void method_3569(MinerMonitorBlockEntity be, float partialTick, class_4587 ps,
                            class_4597 buffers, int light, int overlay) {
        // With no level there is no clock to animate from. The early return also comes before any
        // push, so the pose stack stays balanced.
        if (be.method_10997() == null) return;

        Function<class_2960, class_1058> atlas = class_310.method_1551().method_1549(class_1059.field_5275);
        class_1058 iron = atlas.apply(Melrovex.id("block/miner_monitor_foot"));
        class_1058 teal = atlas.apply(Melrovex.id("block/miner_monitor_seam"));
        class_4588 vc = buffers.getBuffer(
                class_1921.method_23576(class_1059.field_5275));

        // 0.8 degrees per tick, so one full turn every 450 ticks. Adding partialTick smooths the
        // motion between ticks.
        float turn = (be.method_10997().method_8510() + partialTick) * 0.8f;
        // The sine of time times 0.05 repeats about every 125.7 ticks, moving the ring up and down
        // by at most 0.02 blocks.
        float bob = (float) Math.sin((be.method_10997().method_8510() + partialTick) * 0.05) * 0.02f;
        ps.method_22903();
        // Moves to the block's horizontal centre, HEIGHT blocks up plus the bob, before the whole
        // ring is turned.
        ps.method_22904(0.5, HEIGHT + bob, 0.5);
        ps.method_22907(class_7833.field_40716.rotationDegrees(turn));

        for (int i = 0; i < SEGMENTS; i++) {
            boolean lit = (i % 3) == 0;
            ps.method_22903();
            // Box i is turned 15 times i degrees; for example, i = 3 gives 45 degrees.
            ps.method_22907(class_7833.field_40716.rotationDegrees(360f * i / SEGMENTS));
            ps.method_46416(RADIUS, 0.0f, 0.0f);
            // lit seams are drawn at full brightness
            cube(ps.method_23760().method_23761(), ps.method_23760(), vc, lit ? teal : iron,
                    lit ? 15728880 : light);
            // Popping after each box returns to the ring pose, so per-box rotations don't build up
            // across the loop.
            ps.method_22909();
        }
        // Matches the outer push above and leaves the stack as the caller gave it.
        ps.method_22909();
    }

    /** A small box, every face textured with the same quarter of the sprite. */
    private static void cube(Matrix4f m, class_4587.class_4665 pose, class_4588 vc, class_1058 s, int light) {
        float a = SIZE, b = 0.088f;
        // u1 and v1 are a quarter of the way across the sprite from its minimum U and V.
        float u0 = s.method_4594(), u1 = s.method_4580(0.25f);
        float v0 = s.method_4593(), v1 = s.method_4570(0.25f);
        // six faces as corner sets (outward order), each with its outward normal
        float[][][] faces = {
                {{-a, -a, -b}, {-a, a, -b}, {a, a, -b}, {a, -a, -b}, {0, 0, -1}}, // north
                {{a, -a, b}, {a, a, b}, {-a, a, b}, {-a, -a, b}, {0, 0, 1}},      // south
                {{-a, a, -b}, {-a, a, b}, {a, a, b}, {a, a, -b}, {0, 1, 0}},      // top
                {{-a, -a, b}, {-a, -a, -b}, {a, -a, -b}, {a, -a, b}, {0, -1, 0}}, // bottom
                {{a, -a, -b}, {a, a, -b}, {a, a, b}, {a, -a, b}, {1, 0, 0}},      // east
                {{-a, -a, b}, {-a, a, b}, {-a, a, -b}, {-a, -a, -b}, {-1, 0, 0}}  // west
        };
        // Corner k of every face takes uv[k]. The first corner gets (u0, v1), and the rest follow
        // in the same winding as the face's corners.
        float[][] uv = {{u0, v1}, {u0, v0}, {u1, v0}, {u1, v1}};
        for (float[][] f : faces) {
            for (int k = 0; k < 4; k++) {
                // Each vertex is transformed by the box's matrix in opaque white. Its normal,
                // taken from the face's fifth entry, is transformed by the same pose.
                vc.method_22918(m, f[k][0], f[k][1], f[k][2]).method_39415(0xFFFFFFFF)
                        .method_22913(uv[k][0], uv[k][1]).method_22922(class_4608.field_21444).method_60803(light)
                        .method_60831(pose, f[4][0], f[4][1], f[4][2]);
            }
        }
    }

    @Override
    public boolean method_3563(MinerMonitorBlockEntity be) {
        // Answers true for every monitor, with no per-entity check.
        return true;
    }
}
