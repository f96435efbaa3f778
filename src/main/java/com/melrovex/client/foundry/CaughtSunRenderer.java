/*
 * Draws the block's model each frame from a shared time value: a voxel ball built once from a
 * precomputed cell list, six rings above and six below, four moons, two glow shells and, in mode
 * 0, a downward beam, all through MechDraw helpers. The render method pushes one outer pose
 * centred on the block (scaled to 0.3 when small), and each part pushes and pops its own nested
 * pose inside it. Mode picks tint and sun size, and mode 2 swaps every time-driven angle for a
 * fixed one.
 */
package com.melrovex.client.foundry;

import com.melrovex.foundry.CaughtSunBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1921;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_765;
import net.minecraft.class_7833;
import net.minecraft.class_827;

/**
 * A small sun, caught, with its system for company.
 *
 * A voxel ball at the centre, six rings stacked above and six below, four moons, two glow
 * shells, and in mode 0 a beam pointing down. Modes 1 and 2 shrink and redden the sun;
 * mode 2 (ember) also stops the motion and tilts the parts.
 */
@Environment(EnvType.CLIENT)
public class CaughtSunRenderer implements class_827<CaughtSunBlockEntity> {

    public CaughtSunRenderer(class_5614.class_5615 ctx) {}

    @Override
    public void method_3569(CaughtSunBlockEntity be, float partialTick, class_4587 pose,
                            class_4597 buffers, int light, int overlay) {
        // With no world there is no game time to animate from, so nothing is drawn.
        if (be.method_10997() == null) return;
        // Wrapping game time at 72000 ticks keeps the float small enough to still hold the
        // fractional partial tick.
        float time = (be.method_10997().method_8510() % 72000L) + partialTick;
        int mode = be.mode();

        boolean ember = mode == 2;
        boolean small = be.small();
        // tint per mode
        float[] tint = mode == 0 ? new float[]{1.0f, 1.0f, 1.0f}
                : mode == 1 ? new float[]{1.0f, 0.7f, 0.38f}
                : new float[]{0.85f, 0.26f, 0.12f};
        // Size drives the ball scale, both glow shell radii and where the beam starts.
        float size = mode == 0 ? 4.0f : mode == 1 ? 3.4f : 2.2f;

        // unless it is an ember, block light is pinned to 15
        int lit = ember ? light : class_765.method_23687(15, class_765.method_24187(light));

        // Outer pose, popped only at the very end of the method; every nested push below must be
        // matched before then.
        pose.method_22903();
        // Moves the origin to the block's centre, so all parts are laid out around it.
        pose.method_22904(0.5, 0.5, 0.5);
        if (small) pose.method_22905(0.3f, 0.3f, 0.3f);

        // ---- the sun itself: a dense box cloud ----------------------------------------
        class_1058 sunSprite = MechDraw.sprite("caught_sun");
        pose.method_22903();
        // Spins the ball by 0.2 degrees per tick.
        pose.method_22907(class_7833.field_40716.rotationDegrees(time * 0.2f));
        // Ball cells span radius 4, so mode 0 keeps it at full size; mode 1 gives 3.4 / 4 = 0.85
        // and mode 2 gives 0.55.
        float scale = size / 4.0f;
        pose.method_22905(scale, scale, scale);
        // The ball always uses full light 0xF000F0, whatever the mode or the world light.
        ball(buffers.getBuffer(class_1921.method_23592(class_1059.field_5275, false)),
                pose.method_23760(), sunSprite, tint, 0xF000F0);
        pose.method_22909();

        // ---- the rings: six on each side of the sun -------------------------------------
        class_1058 stone = MechDraw.sprite("foundry_stone_banded");
        class_1058 metal = MechDraw.sprite("copper_plate");
        class_1058 seam = MechDraw.seam();
        // Ember freezes the rings at 23 degrees; otherwise they turn 0.3 degrees per tick, and
        // side * orbit makes the lower stack turn the opposite way.
        float orbit = ember ? 23.0f : time * 0.3f;

        // Side is -1 for the stack below the sun and +1 for the stack above.
        for (int side = -1; side <= 1; side += 2) {
            for (int band = 0; band < 6; band++) {
                // Radii run from 2.2 for band 0 to 6.95 for band 5.
                float radius = 2.2f + band * 0.95f;
                // each ring further out sits further from the sun
                float step = 4.6f + band * 0.9f;
                // Example, band 2 above: step 6.4, so dy 6.4; as ember, 6.4 + 0.64 - 0.6 = 6.44;
                // below as ember, -6.4 - 0.64 - 0.6 = -7.64.
                float dy = side * step + (ember ? side * band * 0.32f - 0.6f : 0.0f);
                pose.method_22903();
                pose.method_46416(0.0f, dy, 0.0f);
                if (ember) {
                    // ember: each ring tilted a little more than the one before
                    pose.method_22907(class_7833.field_40714.rotationDegrees(side * (band + 1) * 1.6f));
                }
                class_4588 solid = MechDraw.solid(buffers);
                // Band 5 alone takes the copper sprite, the rest banded stone; every band gets
                // band * 7 added to its angle, so the stacks are not aligned.
                MechDraw.ring(solid, pose, radius, 0.9f, -0.4f, 0.4f,
                        18 + band * 4, side * orbit + band * 7f,
                        band == 5 ? metal : stone, 1.0f, 1.0f, 1.0f, lit);
                // a glowing seam inside the innermost ring
                if (band == 0) {
                    // Ember dims the seam to 0.3, with green and blue slightly lower so it stays
                    // warm.
                    float g = ember ? 0.3f : 1.0f;
                    // The vertical range flips with side so the seam sits on the ring's sun-facing
                    // edge: 0.4 to 0.5 below, -0.5 to -0.4 above.
                    MechDraw.ring(MechDraw.glowing(buffers), pose, radius - 0.55f, 0.2f,
                            side < 0 ? 0.4f : -0.5f, side < 0 ? 0.5f : -0.4f, 18, side * orbit,
                            seam, g, g * 0.96f, g * 0.88f, 0xF000F0);
                }
                pose.method_22909();
            }
        }

        // ---- four moons -------------------------------------------------------------------
        float moon = ember ? 40.0f : time * 0.6f;
        // Each moon is offset by m * 90 degrees, spacing the four at quarter turns.
        for (int m = 0; m < 4; m++) {
            pose.method_22903();
            pose.method_22907(class_7833.field_40716.rotationDegrees(moon + m * 90));
            float off = 7.2f;
            // Phase shifts of 1.6 per moon keep them from bobbing together, with amplitude 0.15;
            // ember instead drops them to -1.4, -1.6, -1.8 and -2.0.
            float bob = ember ? -1.4f - m * 0.2f : class_3532.method_15374(time * 0.05f + m * 1.6f) * 0.15f;
            pose.method_46416(off, bob, 0.0f);
            if (ember) {
                // Ember tilts the moons by 8, 11, 14 and 17 degrees.
                pose.method_22907(class_7833.field_40718.rotationDegrees(8 + m * 3));
            }
            class_4588 solid = MechDraw.solid(buffers);
            // Moon body: 1 wide, 3.2 tall, 1.4 deep.
            MechDraw.box(solid, pose.method_23760(), -0.5f, -1.6f, -0.7f, 0.5f, 1.6f, 0.7f,
                    stone, 1.0f, 1.0f, 1.0f, lit);
            float g = ember ? 0.3f : 1.0f;
            // The glowing band is 0.02 wider on each side than the body, so it sits just outside
            // the body's faces.
            MechDraw.box(MechDraw.glowing(buffers), pose.method_23760(), -0.52f, -0.15f, -0.72f,
                    0.52f, 0.15f, 0.72f, seam, g, g * 0.96f, g * 0.88f, 0xF000F0);
            pose.method_22909();
        }

        // ---- the glow: two pulsing shells -------------------------------------------------
        float pulse = 0.9f + 0.1f * class_3532.method_15374(time * 0.13f);
        // Example, mode 0 at peak: bright 0.85, inner shell colour 0.85, 0.782, 0.68.
        float bright = (ember ? 0.35f : mode == 1 ? 0.6f : 0.85f) * pulse;
        MechDraw.glow(buffers, pose, size * 2.1f, tint[0] * bright, tint[1] * bright * 0.92f,
                tint[2] * bright * 0.8f);
        MechDraw.glow(buffers, pose, size * 3.6f, tint[0] * bright * 0.35f,
                tint[1] * bright * 0.25f, tint[2] * bright * 0.12f);

        // ---- the lighthouse beam ------------------------------------------------------
        if (mode == 0) {
            // The beam ends at y -14.5, or -17.67 when small, which the 0.3 scale brings to about
            // 5.3 blocks.
            float len = small ? 53.0f / 3.0f : 14.5f;
            // Both beams are drawn from the same pose entry, so they line up exactly.
            class_4587.class_4665 last = pose.method_23760();
            // a wide dim beam with a brighter narrow core, pointing down from the sun
            MechDraw.beam(buffers, last, new float[]{0, -size, 0}, new float[]{0, -len, 0},
                    2.4f, 0.35f * pulse, 0.26f * pulse, 0.12f * pulse);
            MechDraw.beam(buffers, last, new float[]{0, -size, 0}, new float[]{0, -len, 0},
                    0.9f, 0.9f * pulse, 0.85f * pulse, 0.7f * pulse);
        }

        // Pops the outer pose pushed at the start.
        pose.method_22909();
    }

    // ---- the sun as voxels --------------------------------------------------------------

    private static final float CELL = 0.5f;
    /**
     * N is 8, so cell indices run from -8 to 7 and, at 0.5 per cell, cover -4 to 4 on each axis.
     */
    private static final int N = (int) Math.ceil(4.0 / CELL);
    /**
     * Filled once when the class loads and only read afterwards.
     */
    private static final List<int[]> CELLS = new ArrayList<>();

    static {
        for (int x = -N; x < N; x++) {
            for (int y = -N; y < N; y++) {
                for (int z = -N; z < N; z++) {
                    if (inside(x, y, z)) {
                        CELLS.add(new int[]{x, y, z});
                    }
                }
            }
        }
    }

    /**
     * A cell counts as inside when its centre lies strictly within radius 4 (16 = 4²); e.g.
     * (7,0,0) has centre 3.75, 14.06 < 16, inside, while (7,3,0) gives 17.1, outside.
     */
    static boolean inside(int x, int y, int z) {
        float cx = (x + 0.5f) * CELL, cy = (y + 0.5f) * CELL, cz = (z + 0.5f) * CELL;
        return cx * cx + cy * cy + cz * cz < 16.0;
    }

    private static void ball(class_4588 buffer, class_4587.class_4665 pose, class_1058 sprite,
                             float[] tint, int lit) {
        // A face is emitted only where the neighbouring cell is outside, so only the outer shell
        // of the ball reaches the buffer.
        for (int[] c : CELLS) {
            float x0 = c[0] * CELL, y0 = c[1] * CELL, z0 = c[2] * CELL;
            float x1 = x0 + CELL, y1 = y0 + CELL, z1 = z0 + CELL;
            // Texture offsets alternate between 0 and 0.5 with each index's parity, so
            // neighbouring cells take alternate halves of the sprite's range.
            float tx = (c[0] & 1) * CELL, ty = (c[1] & 1) * CELL, tz = (c[2] & 1) * CELL;

            // Fixed shading per direction: top 1.0, bottom 0.85, z faces 0.95, x faces 0.9.
            if (!inside(c[0], c[1] + 1, c[2])) {
                face(buffer, pose, sprite, new float[][]{{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}},
                        tx, tz, 0, 1, 0, tint, 1.0f, lit);
            }
            if (!inside(c[0], c[1] - 1, c[2])) {
                face(buffer, pose, sprite, new float[][]{{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}},
                        tx, tz, 0, -1, 0, tint, 0.85f, lit);
            }
            if (!inside(c[0], c[1], c[2] - 1)) {
                face(buffer, pose, sprite, new float[][]{{x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}},
                        tx, ty, 0, 0, -1, tint, 0.95f, lit);
            }
            if (!inside(c[0], c[1], c[2] + 1)) {
                face(buffer, pose, sprite, new float[][]{{x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}},
                        tx, ty, 0, 0, 1, tint, 0.95f, lit);
            }
            if (!inside(c[0] - 1, c[1], c[2])) {
                face(buffer, pose, sprite, new float[][]{{x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}},
                        tz, ty, -1, 0, 0, tint, 0.9f, lit);
            }
            if (!inside(c[0] + 1, c[1], c[2])) {
                face(buffer, pose, sprite, new float[][]{{x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}},
                        tz, ty, 1, 0, 0, tint, 0.9f, lit);
            }
        }
    }

    /**
     * Writes one quad with colour clamped to 1, alpha 1, no overlay and the given light and
     * normal.
     */
    private static void face(class_4588 buffer, class_4587.class_4665 pose, class_1058 sprite,
                             float[][] quad, float u, float v, float nx, float ny, float nz,
                             float[] tint, float shade, int lit) {
        // Texture corners follow the same order as the quad's four vertices.
        float[][] t = {{u, v}, {u, v + CELL}, {u + CELL, v + CELL}, {u + CELL, v}};
        for (int i = 0; i < 4; i++) {
            buffer.method_56824(pose, quad[i][0], quad[i][1], quad[i][2])
                    .method_22915(Math.min(1.0f, tint[0] * shade), Math.min(1.0f, tint[1] * shade),
                            Math.min(1.0f, tint[2] * shade), 1.0f)
                    .method_22913(sprite.method_4580(t[i][0]), sprite.method_4570(t[i][1]))
                    .method_22922(class_4608.field_21444)
                    .method_60803(lit)
                    .method_60831(pose, nx, ny, nz);
        }
    }

    // The model reaches far beyond its block, so it is drawn outside its bounding box and up to 256 blocks away.
    @Override public boolean method_3563(CaughtSunBlockEntity be) { return true; }
    /**
     * Render distance in blocks, matching the model's reach.
     */
    @Override public int method_33893() { return 256; }
}
