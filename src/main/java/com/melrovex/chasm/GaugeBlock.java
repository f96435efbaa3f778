/*
 * A block with a horizontal facing property that defaults to north and, when placed, turns to face
 * back toward the player who placed it; its codec rebuilds it from its properties alone.
 */
package com.melrovex.chasm;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1750;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_4970;

/**
 * A horizontally facing gauge block, placed facing the player who sets it down.
 */
public class GaugeBlock extends class_2383 {

    public static final MapCodec<GaugeBlock> CODEC = method_54094(GaugeBlock::new);

    public GaugeBlock(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664()
            .method_11657(field_11177, class_2350.field_11043));
    }

    @Override
    protected MapCodec<GaugeBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177);
    }

    /**
     * Takes the opposite of the placer's horizontal look direction, so a player looking east gets
     * a gauge facing west, with its front toward them.
     */
    @Override
    public class_2680 method_9605(class_1750 context) {
        return method_9564()
            .method_11657(field_11177, context.method_8042().method_10153());
    }
}
