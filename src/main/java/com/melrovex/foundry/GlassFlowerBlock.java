package com.melrovex.foundry;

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
 * A glass flower, grown by the kiln reject in its garden: a faintly glowing
 * plant that stands on any solid ground, the foundry's stone included.
 */
public class GlassFlowerBlock extends class_2261 {
    public static final MapCodec<GlassFlowerBlock> CODEC = method_54094(GlassFlowerBlock::new);

    /**
     * An 8 by 8 pixel stem centred in the block, 11 pixels high; the numbers are sixteenths of a
     * block.
     */
    private static final class_265 SHAPE = class_2248.method_9541(4, 0, 4, 12, 11, 12);

    public GlassFlowerBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<GlassFlowerBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPE;
    }

    /**
     * Stands on any block whose top face is a full solid square, so stone serves as well as soil.
     */
    @Override
    protected boolean method_9695(class_2680 floor, class_1922 level, class_2338 pos) {
        return floor.method_26206(level, pos, class_2350.field_11036);
    }
}
