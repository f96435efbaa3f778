/*
 * A short grass-like plant with a fixed centred outline that can stand on any block whose upward
 * face counts as solid.
 */
package com.melrovex.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2261;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

/**
 * Pale stalks, the drained form of grass. They stand on any solid ground, drained soil and
 * coarse dirt included.
 */
public class PaleStalksBlock extends class_2261 {
    public static final MapCodec<PaleStalksBlock> CODEC = method_54094(PaleStalksBlock::new);

    /**
     * Pixel bounds 2 to 14 across and 13 high: a 12 by 12 footprint with a 2-pixel margin on each
     * side.
     */
    private static final class_265 SHAPE = class_2248.method_9541(2, 0, 2, 14, 13, 14);

    public PaleStalksBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<PaleStalksBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPE;
    }

    @Override
    protected boolean method_9695(class_2680 floor, class_1922 level, class_2338 pos) {
        // Support depends only on the floor's upward face, not on its block type.
        return floor.method_26206(level, pos, class_2350.field_11036);
    }
}
