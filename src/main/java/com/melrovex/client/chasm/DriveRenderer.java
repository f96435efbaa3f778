package com.melrovex.client.chasm;

import com.melrovex.chasm.DriveBlock;
import com.melrovex.registry.ModBlocks;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_765;
import net.minecraft.class_776;
import net.minecraft.class_7833;
import net.minecraft.class_827;

/**
 * The Drive: three rings of small spire-seam blocks orbiting the drive's
 * centre, each at its own height and speed. Drawn full-bright while running;
 * once stopped the rings slow to a halt and dim.
 */
@Environment(EnvType.CLIENT)
public class DriveRenderer implements class_827<DriveBlock.Entity> {

    /** Three rings: {ring radius, height, speed in turns per second}. */
    static final float[][] RINGS = {{6.5f, 9f, .12f}, {6.5f, 5f, -.18f}, {6.5f, 1f, .25f}};

    public DriveRenderer(class_5614.class_5615 context) {
    }

    @Override
    public void method_3569(DriveBlock.Entity drive, float partialTick, class_4587 poses,
                            class_4597 buffers, int light, int overlay) {
        if (drive.method_10997() == null) return;
        float now = drive.method_10997().method_8510() + partialTick;
        // This is game time while running. After a stop it is replaced by an eased time that stops
        // advancing.
        float t = now; // animation time in ticks
        float bright = 1f;
        if (drive.stopped) {
            // after stopping, the rings decelerate and dim over 80 ticks
            float since = Math.min(80f, now - drive.stoppedAt);
            // t advances as since − since²/160, whose rate 1 − since/80 falls to zero at since =
            // 80. The rings therefore coast to a stop 40 ticks' worth of motion past stoppedAt.
            t = drive.stoppedAt + since - since * since / 160f;
            // Brightness falls linearly from 1 to 0.3 over the same 80 ticks and crosses 0.5 at
            // about 57 ticks.
            bright = 1f - 0.7f * since / 80f;
        }

        class_776 blocks = class_310.method_1551().method_1541();
        class_2680 seam = ModBlocks.SPIRE_SEAM.method_9564();
        // a stopped drive drops to low light once it has faded past half
        int lit = drive.stopped && bright < 0.5f
                ? class_765.method_23687(6, 6)
                : 15728880;
        for (float[] ring : RINGS) {
            int n = 28;
            for (int k = 0; k < n; k++) {
                // t/20 turns ticks into seconds, so ring[2] is turns per second; 0.12 is one turn
                // about every 8.3 seconds. The negative speed spins the middle ring the other way.
                float a = (k / (float) n + t / 20f * ring[2]) * 6.2831855f;
                // Each block pulses at 0.28 ± 0.08, phase-shifted by k. The pulse is scaled by
                // bright, so a fully stopped drive keeps 0.3 of its amplitude.
                float size = 0.28f + 0.08f * class_3532.method_15374(t * 0.3f + k) * bright;
                poses.method_22903();
                poses.method_22904(drive.cx + class_3532.method_15362(a) * ring[0], ring[1],
                        drive.cz + class_3532.method_15374(a) * ring[0]);
                // Turning by −a keeps each block facing the same way relative to its orbit.
                poses.method_22907(class_7833.field_40716.rotation(-a));
                poses.method_22905(size, size, size);
                // The unit block is shifted by half after scaling, so it is centred on its orbit
                // point.
                poses.method_22904(-.5, -.5, -.5);
                blocks.method_3353(seam, poses, buffers, lit, class_4608.field_21444);
                poses.method_22909();
            }
        }
    }

    @Override
    public boolean method_3563(DriveBlock.Entity drive) {
        return true;
    }

    @Override
    public int method_33893() {
        return 96;
    }
}
