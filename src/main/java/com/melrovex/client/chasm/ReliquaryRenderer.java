/*
 * Renders a reliquary's contents each frame from world time plus the partial tick, so every motion
 * stays smooth between ticks. While the key is not taken, the key item floats at the block centre
 * over a glow quad near its base, both dimmer and slower while sealed. Once the reliquary is open,
 * a ring grows and fades for 30 ticks after its recorded unseal time.
 */
package com.melrovex.client.chasm;

import com.melrovex.Melrovex;
import com.melrovex.chasm.ReliquaryBlock;
import com.melrovex.client.VesperineCacheRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_827;

/**
 * Draws the moon key floating and turning inside its reliquary until it is taken: held still under
 * a faint seal glow while sealed, bobbing freely once open, with a ring of light when the seal breaks.
 */
@Environment(EnvType.CLIENT)
public class ReliquaryRenderer implements class_827<ReliquaryBlock.Entity> {
    private static final class_2960 GLOW = Melrovex.id("textures/fx/glow.png");
    private static final class_2960 RING = Melrovex.id("textures/fx/ring.png");
    private static final float[] MOON = {0.66f, 0.78f, 0.96f};

    public ReliquaryRenderer(class_5614.class_5615 ctx) {}

    @Override
    public void method_3569(ReliquaryBlock.Entity reliquary, float partial, class_4587 poses,
                            class_4597 buffers, int light, int overlay) {
        // With no world there is no clock to animate from, so nothing is drawn.
        if (reliquary.method_10997() == null) return;
        float time = reliquary.method_10997().method_8510() + partial;
        boolean sealed = reliquary.sealed();
        if (!reliquary.taken()) {
            class_1799 key = reliquary.key();
            if (!key.method_7960()) {
                poses.method_22903();
                // A sealed key holds still, and an open one bobs 0.06 blocks either way. The sine
                // of time × 0.1 repeats about every 63 ticks.
                float bob = sealed ? 0f : 0.06f * class_3532.method_15374(time * 0.1f);
                poses.method_22904(0.5, 0.5 + bob, 0.5);
                // The key turns 0.5 degrees per tick while sealed and 2 degrees per tick once
                // open, so an open key turns once every 180 ticks.
                poses.method_22907(class_7833.field_40716.rotationDegrees(time * (sealed ? 0.5f : 2f)));
                poses.method_22905(0.6f, 0.6f, 0.6f);
                // The key is drawn with the fixed light value 0xF000F0 instead of the light passed
                // in, so its brightness does not depend on the block's surroundings.
                class_310.method_1551().method_1480().method_23178(key, class_811.field_4319, 0xF000F0,
                        class_4608.field_21444, poses, buffers, reliquary.method_10997(), 0);
                poses.method_22909();
            }
            poses.method_22903();
            poses.method_22904(0.5, 0.1, 0.5);
            VesperineCacheRenderer.flat(buffers.getBuffer(class_1921.method_23026(GLOW)), poses.method_23760(),
                    0, 0, 0, 0.6f, MOON, sealed ? 0.2f : 0.45f);
            poses.method_22909();
        }
        if (!sealed) {
            // The seal breaking: a ring of light spreading out for 30 ticks.
            float since = time - reliquary.unsealedAt();
            // since is negative while unsealedAt is still ahead of the clock, so the ring appears
            // only when since is in [0, 30).
            if (since >= 0 && since < 30) {
                float k = since / 30f;
                poses.method_22903();
                poses.method_22904(0.5, 0.5, 0.5);
                VesperineCacheRenderer.flat(buffers.getBuffer(class_1921.method_23026(RING)), poses.method_23760(),
                        0, 0, 0, 0.4f + 2.2f * (1 - (1 - k) * (1 - k)), MOON, 1f - k);
                poses.method_22909();
            }
        }
    }
}
