package com.melrovex.client.chasm;

import com.melrovex.Melrovex;
import com.melrovex.chasm.MoonPhaseBlock;
import com.melrovex.chasm.OrreryBlock;
import com.melrovex.client.VesperineCacheRenderer;
import com.melrovex.registry.ModBlocks;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_776;
import net.minecraft.class_7833;
import net.minecraft.class_827;

/**
 * Draws the shrine's orrery: three nested rings of the eight moon phases, each turned to its
 * phase by {@link OrreryBlock.Entity#angle}. The phase standing at the top of a ring is the one it
 * shows, marked by a glow. Once solved the rings lie together in one plane, glow and turn as one.
 */
@Environment(EnvType.CLIENT)
public class OrreryRenderer implements class_827<OrreryBlock.Entity> {
    private static final class_2960 GLOW = Melrovex.id("textures/fx/glow.png");
    private static final float[] MOON = {0.66f, 0.78f, 0.96f};
    /** Ring radius, tilt about X and heading, per ring. */
    private static final float[][] RINGS = {{1.4f, 90f, 0f}, {2.2f, 90f, 60f}, {3.0f, 90f, 120f}};
    private static final double CENTRE_Y = 4.0;
    private static final float SIZE = 0.7f;

    public OrreryRenderer(class_5614.class_5615 ctx) {}

    @Override
    public void method_3569(OrreryBlock.Entity orrery, float partial, class_4587 poses,
                            class_4597 buffers, int light, int overlay) {
        // With no level there is no game time to pose the rings by.
        if (orrery.method_10997() == null) return;
        // Partial ticks keep the motion continuous between ticks.
        float time = orrery.method_10997().method_8510() + partial;
        // Solved: the rings swing into one plane over 40 ticks, then turn together.
        float join = orrery.solved()
                ? class_3532.method_15363((time - orrery.solvedAt()) / 40f, 0f, 1f) : 0f;
        // Smoothstep eases the join at both ends.
        join = join * join * (3 - 2 * join);
        // After the 40-tick join the rings turn together at half a degree per tick. 60 ticks after
        // solving, they have turned 10 degrees.
        float together = orrery.solved() ? Math.max(0f, time - orrery.solvedAt() - 40f) * 0.5f : 0f;

        class_776 blocks = class_310.method_1551().method_1541();
        for (int i = 0; i < RINGS.length; i++) {
            float[] r = RINGS[i];
            // angle() is in whole turns, so it is scaled to degrees.
            float turn = orrery.angle(i, time) * 360f + together;
            // Heading blends from the ring's own heading to 0, so at join 1 all three rings share
            // a plane.
            float heading = class_3532.method_16439(join, r[2], 0f);
            for (int k = 0; k < OrreryBlock.PHASES; k++) {
                // Each disc is the moon phase block at PHASE k.
                class_2680 moon = ModBlocks.MOON_PHASE.method_9564().method_11657(MoonPhaseBlock.PHASE, k);
                poses.method_22903();
                poses.method_22904(0.5, CENTRE_Y, 0.5);
                poses.method_22907(class_7833.field_40716.rotationDegrees(heading));   // the ring's heading
                poses.method_22907(class_7833.field_40714.rotationDegrees(r[1]));      // stood upright
                // phase k sits k eighths round; the ring's turn brings its phase to the top
                poses.method_22907(class_7833.field_40716.rotationDegrees(turn - k * 360f / OrreryBlock.PHASES));
                // The disc is pushed out to the ring's radius.
                poses.method_22904(0, 0, -r[0]);
                poses.method_22905(SIZE, SIZE, SIZE);
                // Block models span 0 to 1, so the scaled model is shifted to centre it on the
                // ring.
                poses.method_22904(-0.5, -0.5, -0.5);
                // Discs are drawn at full brightness.
                blocks.method_3353(moon, poses, buffers, 15728880, class_4608.field_21444);
                poses.method_22909();
            }
            // The marker at the top of the ring.
            poses.method_22903();
            // The marker sits 0.6 above the top of each ring.
            poses.method_22904(0.5, CENTRE_Y + r[0] + 0.6, 0.5);
            float pulse = 0.7f + 0.3f * class_3532.method_15374(time * 0.15f + i);
            VesperineCacheRenderer.flat(buffers.getBuffer(class_1921.method_23026(GLOW)), poses.method_23760(),
                    0, 0, 0, 0.35f, MOON, 0.5f * pulse);
            poses.method_22909();
        }
        if (orrery.solved()) {
            poses.method_22903();
            poses.method_22904(0.5, CENTRE_Y, 0.5);
            VesperineCacheRenderer.flat(buffers.getBuffer(class_1921.method_23026(GLOW)), poses.method_23760(),
                    0, 0, 0, 3.5f * join, MOON, 0.5f * join);
            poses.method_22909();
        }
    }

    @Override
    public boolean method_3563(OrreryBlock.Entity orrery) {
        // The outer ring reaches 3 blocks from the centre, well outside the block.
        return true; // the rings reach well outside the block
    }

    /**
     * Lets the rings be drawn from up to 128 blocks away.
     */
    public int method_33893() {
        return 128;
    }
}
