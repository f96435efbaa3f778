/*
 * Draws rings of moon-phase block models circling above the gyre block, all at full brightness.
 * Each frame, world time in minutes sets how far each ring has turned, and each ring's row in
 * RINGS gives its offset, tilt, plane angle, turning rate and count.
 */
package com.melrovex.client.chasm;

import com.melrovex.chasm.MoonGyreBlockEntity;
import com.melrovex.chasm.MoonPhaseBlock;
import com.melrovex.registry.ModBlocks;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_776;
import net.minecraft.class_7833;
import net.minecraft.class_827;

/** Draws rings of moon-phase blocks orbiting above the gyre; each ring has
 *  its own radius, tilt, plane, speed and count. */
@Environment(EnvType.CLIENT)
public class MoonGyreRenderer implements class_827<MoonGyreBlockEntity> {

    /**
     * Scale of each block model.
     */
    private static final float SIZE = 1.3f;

    public MoonGyreRenderer(class_5614.class_5615 ctx) {
    }

    @Override
    public void method_3569(MoonGyreBlockEntity gyre, float partial, class_4587 pose,
                            class_4597 buffers, int light, int overlay) {
        if (gyre.method_10997() == null) return;
        // 1200 ticks per minute.
        double minutes = (gyre.method_10997().method_8510() + partial) / 1200.0;

        class_776 dispatcher = class_310.method_1551().method_1541();
        // Fields: 0 outward offset, 1 tilt degrees, 2 plane degrees, 3 turns per minute, 4 count.
        for (double[] ring : MoonGyreBlockEntity.RINGS) {
            int count = (int) ring[4];
            for (int k = 0; k < count; k++) {
                // For count 4, k = 1, 0.5 minutes and rate 2: (0.25 + 1) × 360 = 450.
                float a = (float) (((double) k / count + minutes * ring[3]) * 360.0);
                // Integer division spreads phases over 0 to 7; count 6 gives 0, 1, 2, 4, 5, 6.
                class_2680 moon = ModBlocks.MOON_PHASE.method_9564()
                        .method_11657(MoonPhaseBlock.PHASE, k * 8 / count);

                pose.method_22903();
                // Centres the ring eight blocks above the block's centre.
                pose.method_22904(0.5, 8.5, 0.5);
                pose.method_22907(class_7833.field_40716.rotationDegrees((float) ring[2]));   // plane
                pose.method_22907(class_7833.field_40714.rotationDegrees((float) ring[1]));   // tilt
                pose.method_22907(class_7833.field_40716.rotationDegrees(-a));                // spin
                pose.method_22904(ring[0], 0, 0);
                pose.method_22907(class_7833.field_40716.rotationDegrees(90));                // face inward
                pose.method_22905(SIZE, SIZE, SIZE);
                // Centres the unit block model on the orbit point before drawing.
                pose.method_22904(-0.5, -0.5, -0.5);
                // Always full-bright.
                dispatcher.method_3353(moon, pose, buffers,
                        15728880, class_4608.field_21444);
                pose.method_22909();
            }
        }
    }

    @Override
    public boolean method_3563(MoonGyreBlockEntity gyre) {
        return true;   // the rings reach well outside the block
    }

    public int method_33893() {
        // Range in blocks within which the rings are drawn.
        return 256;
    }
}
