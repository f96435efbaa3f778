package com.melrovex.client.chasm;

import com.melrovex.Melrovex;
import com.melrovex.chasm.ChasmMoonBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_827;

/**
 * A crescent moon built from small cells: a disc with an offset disc cut out
 * of it, extruded into a slab. One sprite is mapped across the whole shape by
 * position. It turns slowly about the Y axis on the level's clock and is drawn
 * at full brightness.
 */
@Environment(EnvType.CLIENT)
public class ChasmMoonRenderer implements class_827<ChasmMoonBlockEntity> {

    /** radius of the moon disc, in blocks */
    private static final float R = 3.5f;
    /** the disc cut out of it to leave a crescent: radius and centre offset */
    private static final float BITE = 2.8f, BITE_X = 1.6f, BITE_Y = 0.8f;
    /** half the slab's thickness */
    private static final float HALF = 0.7f;
    /**
     * Smaller cells make a smoother crescent edge but cost more quads.
     */
    private static final float CELL = 0.25f;

    /**
     * N = ceil(3.5 / 0.25) = 14, so the grid runs −14..13 on each axis. That covers the whole disc
     * of radius 3.5.
     */
    private static final int N = (int) Math.ceil(R / CELL);
    /** the cells the face is cut from, computed once */
    private static final List<int[]> CELLS = new ArrayList<>();
    static {
        // Built once at class load. A cell is kept when its centre lies inside the disc and
        // outside the bite.
        for (int j = -N; j < N; j++)
            for (int i = -N; i < N; i++)
                if (inside(i, j)) CELLS.add(new int[]{i, j});
    }

    /**
     * Only the cell's centre is tested, so the crescent's edge is stepped at cell size. Neighbours
     * past the grid fall outside R and read as empty, so the rim always gets walls.
     */
    static boolean inside(int i, int j) {
        float x = (i + 0.5f) * CELL, y = (j + 0.5f) * CELL;
        return Math.hypot(x, y) < R
                && Math.hypot(x - BITE_X, y - BITE_Y) > BITE;
    }

    public ChasmMoonRenderer(class_5614.class_5615 context) {
    }

    @Override
    public void method_3569(ChasmMoonBlockEntity moon, float partialTick, class_4587 poses,
                            class_4597 buffers, int light, int overlay) {
        if (moon.method_10997() == null) return;
        class_1059 atlas = class_310.method_1551()
                .method_1554().method_24153(class_1059.field_5275);
        class_1058 face = atlas.method_4608(Melrovex.id("block/moon_face"));

        // one full turn every 1200 ticks
        long time = moon.method_10997().method_8510() % 1200L;
        // Time is reduced modulo 1200 before the float maths, so precision holds as the world
        // clock grows. For example, time 600 gives 180 degrees.
        float turn = (time + partialTick) / 1200f * 360f;

        poses.method_22903();
        // The moon is lifted 0.6 blocks before turning, so it spins about a raised Y axis.
        poses.method_22904(0.0, 0.6, 0.0);
        poses.method_22907(class_7833.field_40716.rotationDegrees(turn));

        class_4587.class_4665 pose = poses.method_23760();
        class_4588 vc = buffers.getBuffer(
                class_1921.method_23578(class_1059.field_5275));
        int full = 15728880;

        for (int[] c : CELLS) {
            float x0 = c[0] * CELL, y0 = c[1] * CELL;
            float x1 = x0 + CELL, y1 = y0 + CELL;
            // Front corners are wound counter-clockwise seen from +Z, matching the +Z normal.
            face(vc, pose, face, new float[][]{{x0, y0, HALF}, {x1, y0, HALF}, {x1, y1, HALF}, {x0, y1, HALF}}, 0, 0, 1, full, 1f);
            // the back face is wound the other way so it faces outward
            face(vc, pose, face, new float[][]{{x1, y0, -HALF}, {x0, y0, -HALF}, {x0, y1, -HALF}, {x1, y1, -HALF}}, 0, 0, -1, full, 1f);

            // side walls only where the neighbouring cell is empty, shaded per direction
            if (!inside(c[0] + 1, c[1]))
                face(vc, pose, face, new float[][]{{x1, y0, HALF}, {x1, y0, -HALF}, {x1, y1, -HALF}, {x1, y1, HALF}}, 1, 0, 0, full, .8f);
            if (!inside(c[0] - 1, c[1]))
                face(vc, pose, face, new float[][]{{x0, y0, -HALF}, {x0, y0, HALF}, {x0, y1, HALF}, {x0, y1, -HALF}}, -1, 0, 0, full, .8f);
            if (!inside(c[0], c[1] + 1))
                face(vc, pose, face, new float[][]{{x0, y1, HALF}, {x1, y1, HALF}, {x1, y1, -HALF}, {x0, y1, -HALF}}, 0, 1, 0, full, .9f);
            if (!inside(c[0], c[1] - 1))
                face(vc, pose, face, new float[][]{{x0, y0, -HALF}, {x1, y0, -HALF}, {x1, y0, HALF}, {x0, y0, HALF}}, 0, -1, 0, full, .7f);
        }

        poses.method_22909();
    }

    /**
     * One quad whose UVs come from its position, so the whole moon maps a
     * single sprite across every cell.
     */
    private static void face(class_4588 vc, class_4587.class_4665 pose, class_1058 s, float[][] q,
                             float nx, float ny, float nz, int light, float shade) {
        for (int i = 0; i < 4; i++) {
            // u runs from 0 at x = −R to 1 at x = R, and v is flipped so y = R maps to the
            // sprite's top; x = 0 gives u = 0.5. Side walls reuse their x and y, so each samples a
            // thin strip of the sprite.
            float u = (q[i][0] + R) / (2f * R), v = (R - q[i][1]) / (2f * R);
            vc.method_56824(pose, q[i][0], q[i][1], q[i][2]).method_22915(shade, shade, shade, 1f)
                    .method_22913(s.method_4580(u), s.method_4570(v)).method_22922(class_4608.field_21444)
                    .method_60803(light).method_60831(pose, nx, ny, nz);
        }
    }

    /**
     * Always true: the moon spans 7 blocks, far beyond its own block.
     */
    @Override
    public boolean method_3563(ChasmMoonBlockEntity moon) {
        return true;
    }

    @Override
    public int method_33893() {
        return 256;
    }
}
