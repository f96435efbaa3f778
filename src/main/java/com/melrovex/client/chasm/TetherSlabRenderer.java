/*
 * Renders a tether slab as nine cubes in a 3×3 grid around the entity. Under each cube is a seam
 * box drawn with the fixed light 0xF000F0, and all of them bob together. When the slab reports a
 * mirror facing, a mirror block state with that facing is drawn one block above. A pulsing violet
 * glow sits just under the slab. Both sprites are looked up from the block atlas each frame and
 * written into one buffer bound to that atlas.
 */
package com.melrovex.client.chasm;

import com.melrovex.Melrovex;
import com.melrovex.chasm.TetherSlab;
import com.melrovex.client.VesperineCacheRenderer;
import com.melrovex.light.MirrorBlock;
import com.melrovex.light.MirrorFacing;
import com.melrovex.registry.ModBlocks;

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

/** A floating 3x3 slab of chasm plate on a glowing seam, bobbing gently; it carries a mirror on top
 *  when it has one. */
@Environment(EnvType.CLIENT)
public class TetherSlabRenderer extends class_897<TetherSlab> {
    private static final class_2960 GLOW = Melrovex.id("textures/fx/glow.png");
    private static final float[] VIOLET = {0.72f, 0.40f, 0.79f};

    public TetherSlabRenderer(class_5617.class_5618 ctx) {
        super(ctx);
        this.field_4673 = 0.9f;
    }

    @Override
    public class_2960 method_3931(TetherSlab slab) {
        return class_1059.field_5275;
    }

    @Override
    public void method_3936(TetherSlab slab, float yaw, float partial, class_4587 m, class_4597 vcs, int light) {
        class_1058 body = class_310.method_1551().method_1554().method_24153(class_1059.field_5275)
                .method_4608(Melrovex.id("block/chasm_plate_pale"));
        class_1058 seam = class_310.method_1551().method_1554().method_24153(class_1059.field_5275)
                .method_4608(Melrovex.id("block/chasm_seam_pale"));
        class_4588 vc = vcs.getBuffer(class_1921.method_23576(class_1059.field_5275));
        float time = slab.field_6012 + partial;
        // The slab bobs 0.04 blocks either way, with the same period of about 63 ticks as the
        // reliquary key.
        float bob = 0.04f * class_3532.method_15374(time * 0.1f);

        // a 3x3 plate on a full-bright seam
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                m.method_22903();
                // The −0.5 offsets centre the middle cube on the entity, with the other cubes one
                // block away along x and z.
                m.method_22904(dx - 0.5, bob, dz - 0.5);
                // The plate body uses the light passed in, unlike the seam below.
                VesperineCacheRenderer.box(vc, m.method_23760(), 0, 6f, 0, 16, 16, 16, body, body, body,
                        light, class_4608.field_21444);
                // Only edge cubes change their seam: dx = −1 moves the low x value to 1.5, and dx
                // = 1 drops the high x value to 14.5. The same happens along z, which trims the
                // seam on the grid's outer sides.
                VesperineCacheRenderer.box(vc, m.method_23760(), dx < 0 ? 1.5f : 0, 3f, dz < 0 ? 1.5f : 0,
                        dx > 0 ? 14.5f : 16f, 6f, dz > 0 ? 14.5f : 16f, seam, seam, seam,
                        0xF000F0, class_4608.field_21444);
                m.method_22909();
            }
        }
        m.method_22903();
        // The mirror is placed one block above the plate and follows the same bob.
        m.method_22904(-0.5, bob + 1.0, -0.5);
        MirrorFacing mirror = slab.ridingMirror();
        if (mirror != null) {
            class_310.method_1551().method_1541().method_3353(
                    ModBlocks.MIRROR.method_9564().method_11657(MirrorBlock.MIRROR, mirror), m, vcs, light,
                    class_4608.field_21444);
        }
        m.method_22909();

        // p runs from 0.6 to 1.0, so the glow alpha ranges from 0.24 to 0.4.
        float p = 0.8f + 0.2f * class_3532.method_15374(time * 0.15f);
        // The glow sits 0.1 below the entity origin and follows the bob. It is drawn after the
        // mirror's matching pair has closed, so it uses the untranslated pose.
        VesperineCacheRenderer.flat(vcs.getBuffer(class_1921.method_23026(GLOW)), m.method_23760(), 0, -0.1f + bob, 0,
                1.8f, VIOLET, 0.4f * p);
        // The base renderer runs last so its own drawing still happens on top of the slab.
        super.method_3936(slab, yaw, partial, m, vcs, light);
    }
}
