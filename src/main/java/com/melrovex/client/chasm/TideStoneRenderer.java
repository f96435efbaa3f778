/*
 * Draws the tide stone as a 3x3 grid of block-sized boxes, each an upper block set on a thin seam
 * plinth, followed by a pulsing flat glow just below. The three block sprites are looked up in the
 * block atlas on every frame. All eighteen boxes go into one buffer, and each cell gets its own
 * pushed transform. The base renderer runs last.
 */
package com.melrovex.client.chasm;

import com.melrovex.Melrovex;
import com.melrovex.chasm.TideStone;
import com.melrovex.client.VesperineCacheRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_897;

/** A 3x3 slab of pale chasm blocks on a seam plinth, with a pulsing glow beneath. */
@Environment(EnvType.CLIENT)
public class TideStoneRenderer extends class_897<TideStone> {
    /**
     * Glow texture for the soft disc drawn under the slab.
     */
    private static final class_2960 GLOW = Melrovex.id("textures/fx/glow.png");
    /**
     * RGB tint for the glow, a pale blue-white.
     */
    private static final float[] MOON = {0.66f, 0.78f, 0.96f};

    public TideStoneRenderer(class_5617.class_5618 ctx) {
        super(ctx);
        // Shadow radius of 1.2 blocks, enough to cover the wide slab.
        this.field_4673 = 1.2f;
    }

    @Override
    public class_2960 method_3931(TideStone e) {
        // The block atlas is returned because every box is textured from atlas sprites, not from a
        // texture of its own.
        return class_1059.field_5275;
    }

    @Override
    public void method_3936(TideStone e, float yaw, float tick, class_4587 m, class_4597 vcs, int light) {
        class_1058 body = class_310.method_1551().method_1554()
                .method_24153(class_1059.field_5275)
                .method_4608(Melrovex.id("block/chasm_plate_pale"));
        class_1058 steel = class_310.method_1551().method_1554()
                .method_24153(class_1059.field_5275)
                .method_4608(Melrovex.id("block/chasm_plate_pale_studded"));
        class_1058 seam = class_310.method_1551().method_1554()
                .method_24153(class_1059.field_5275)
                .method_4608(Melrovex.id("block/chasm_seam_pale"));
        // All nine cells share this one buffer, which works because all three sprites live on the
        // same atlas.
        class_4588 vc = vcs.getBuffer(class_1921.method_23576(class_1059.field_5275));

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // The push is paired with the pop below, so each cell's translation starts fresh
                // instead of adding onto the previous cell's.
                m.method_22903();
                // Moves each cell by whole blocks, and the -0.5 makes the middle cell start at
                // -0.5 on x and z so the grid sits centred on the entity.
                m.method_22904(dx - 0.5, 0.0, dz - 0.5);
                // upper block; the centre one gets the studded top
                VesperineCacheRenderer.box(vc, m.method_23760(),
                        0, 3f, 0, 16, 16, 16, body, dx == 0 && dz == 0 ? steel : body, body, light, class_4608.field_21444);
                // full-bright seam plinth, inset 1.5 on the outer sides of the slab
                VesperineCacheRenderer.box(vc, m.method_23760(),
                        dx < 0 ? 1.5f : 0, 0, dz < 0 ? 1.5f : 0,
                        dx > 0 ? 14.5f : 16f, 3f, dz > 0 ? 14.5f : 16f,
                        seam, seam, seam, 0xF000F0, class_4608.field_21444);
                m.method_22909();
            }
        }

        // The pulse factor swings between 0.7 and 1.0 over about 52 ticks, since 2π/0.12 ≈ 52, so
        // the glow alpha 0.40*p runs from 0.28 to 0.40.
        float p = 0.85f + 0.15f * class_3532.method_15374(((float) e.field_6012 + tick) * 0.12f);
        // The flat glow sits 0.3 below the entity origin with size 1.7 and is drawn with the moon
        // tint.
        VesperineCacheRenderer.flat(vcs.getBuffer(class_1921.method_23026(GLOW)),
                m.method_23760(), 0, -0.3f, 0, 1.7f, MOON, 0.40f * p);

        super.method_3936(e, yaw, tick, m, vcs, light);
    }
}
