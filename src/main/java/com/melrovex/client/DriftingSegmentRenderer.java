package com.melrovex.client;

import com.melrovex.Melrovex;
import com.melrovex.light.MirrorBlock;
import com.melrovex.light.MirrorFacing;
import com.melrovex.registry.ModBlocks;
import com.melrovex.spire.DriftingSegment;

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

/**
 * Draws a {@link DriftingSegment}: a three-by-three slab of spire stone over a
 * full-bright seam layer, the mirror it carries if any, and a teal glow that
 * brightens and gains a halo while it is pinned.
 */
@Environment(EnvType.CLIENT)
public class DriftingSegmentRenderer extends class_897<DriftingSegment> {

    private static final class_2960 GLOW = Melrovex.id("textures/fx/glow.png");
    private static final float[] TEAL = {0.44f, 0.94f, 0.86f};

    public DriftingSegmentRenderer(class_5617.class_5618 context) {
        super(context);
        this.field_4673 = 1.2f;
    }

    @Override
    public class_2960 method_3931(DriftingSegment entity) {
        return class_1059.field_5275;
    }

    @Override
    public void method_3936(DriftingSegment seg, float yaw, float partial, class_4587 poses,
                       class_4597 buffers, int light) {
        class_1059 atlas = class_310.method_1551().method_1554()
                .method_24153(class_1059.field_5275);
        class_1058 stone = atlas.method_4608(Melrovex.id("block/spire/spire_stone"));
        class_1058 tiles = atlas.method_4608(Melrovex.id("block/spire/spire_tiles"));
        class_1058 seam = atlas.method_4608(Melrovex.id("block/spire/spire_seam"));
        class_4588 solid = buffers.getBuffer(class_1921.method_23576(class_1059.field_5275));

        // The stone slab, three blocks by three, tiles on top.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                poses.method_22903();
                // Shifting each tile by x - 0.5 centres the three-by-three grid on the entity. The
                // x = -1 tile spans -1.5 to -0.5 blocks and the x = 1 tile spans 0.5 to 1.5.
                poses.method_22904(x - 0.5, 0.0, z - 0.5);
                // Box coordinates are in sixteenths of a block, so the slab runs from 2/16 to
                // 8/16, sitting on top of the two-pixel seam layer.
                VesperineCacheRenderer.box(solid, poses.method_23760(), 0, 2, 0, 16, 8, 16, stone, tiles, stone, light,
                        class_4608.field_21444);
                poses.method_22909();
            }
        }
        // A full-bright seam layer beneath, inset by two pixels along the outer edges.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                poses.method_22903();
                poses.method_22904(x - 0.5, 0.0, z - 0.5);
                // Only outward faces are inset: the x = -1 tile starts at 2 and the x = 1 tile
                // ends at 14. Inner edges stay at 0 and 16, so neighbouring seams meet without a
                // gap.
                float xn = x < 0 ? 2 : 0, zn = z < 0 ? 2 : 0;
                float xp = x > 0 ? 14 : 16, zp = z > 0 ? 14 : 16;
                VesperineCacheRenderer.box(solid, poses.method_23760(), xn, 0, zn, xp, 2, zp, seam, seam, seam, 0xF000F0,
                        class_4608.field_21444);
                poses.method_22909();
            }
        }

        // The mirror riding on the segment, if any.
        MirrorFacing mirror = seg.ridingMirror();
        if (mirror != null) {
            poses.method_22903();
            // Raising by half a block sets the mirror on the slab top at 8/16. The -0.5 offsets
            // line the block's corner up with the centred grid.
            poses.method_22904(-0.5, 0.5, -0.5);
            // The model always comes from the first entry of MIRRORS, with its MIRROR property set
            // to the riding facing.
            class_310.method_1551().method_1541().method_3353(
                    ModBlocks.MIRRORS[0].method_9564().method_11657(MirrorBlock.MIRROR, mirror),
                    poses, buffers, light, class_4608.field_21444);
            poses.method_22909();
        }

        // A pulsing teal glow below, brighter while pinned, with a halo over
        // the body while pinned.
        float time = seg.field_6012 + partial;
        // The pinned strength fades over the last 40 ticks of the pin: pinLeft 20 gives 0.5, and
        // 40 or more gives 1.
        float pinned = seg.pinned() ? Math.min(1.0f, seg.pinLeft() / 40.0f) : 0.0f;
        // pulse swings between 0.7 and 1.0, about once every 42 ticks.
        float pulse = 0.85f + 0.15f * class_3532.method_15374(time * 0.15f);
        class_4588 glow = buffers.getBuffer(class_1921.method_23026(GLOW));
        // Unpinned, this alpha stays between about 0.25 and 0.35. Fully pinned, it reaches 0.56 to
        // 0.8.
        VesperineCacheRenderer.flat(glow, poses.method_23760(), 0, -0.30f, 0, 1.6f, TEAL,
                (0.35f + 0.45f * pinned) * pulse);
        if (pinned > 0.0f) {
            // The halo sits at 0.52, just above the slab top, and fades with the same pinned
            // strength.
            VesperineCacheRenderer.flat(glow, poses.method_23760(), 0, 0.52f, 0, 2.0f, TEAL, 0.30f * pinned * pulse);
        }

        super.method_3936(seg, yaw, partial, poses, buffers, light);
    }
}
