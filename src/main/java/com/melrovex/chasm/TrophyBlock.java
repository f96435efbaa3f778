/*
 * Defines a block whose only state is a horizontal facing, with field_11043 as the default. At
 * placement the facing is set to the opposite of the context's method_8042(). Every state uses the
 * same fixed box shape.
 */
package com.melrovex.chasm;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

/**
 * A decorative trophy block that faces the player who placed it.
 */
public class TrophyBlock extends class_2383 {
    public static final MapCodec<TrophyBlock> CODEC = method_54094(TrophyBlock::new);

    /**
     * Fixed box spanning 3 to 13 on x and z and the full height, the same for every facing.
     */
    private static final class_265 SHAPE = class_2248.method_9541(3, 0, 3, 13, 16, 13);

    public TrophyBlock(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664().method_11657(field_11177, class_2350.field_11043));
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // Taking the opposite of method_8042() turns the front back toward the placer.
        return this.method_9564().method_11657(field_11177, context.method_8042().method_10153());
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPE;
    }
}
