package com.melrovex.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1922;
import net.minecraft.class_2320;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_4970;

/**
 * Tall pale stalks, the drained form of tall grass: a double plant with the same halves (the
 * siphon copies HALF across), standing on any solid ground.
 */
public class TallPaleStalksBlock extends class_2320 {
    public static final MapCodec<TallPaleStalksBlock> CODEC = method_54094(TallPaleStalksBlock::new);

    public TallPaleStalksBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    public MapCodec<TallPaleStalksBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected boolean method_9695(class_2680 floor, class_1922 level, class_2338 pos) {
        // Same floor rule as the short stalks: any block with a full, solid top face holds it, in
        // place of the double plant's own test.
        return floor.method_26206(level, pos, class_2350.field_11036);
    }
}
