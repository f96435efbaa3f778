/*
 * A plain block whose only state is an integer phase from 0 to 7, defaulting to 0; it has no
 * behaviour of its own, so the phase it shows is whatever state it is placed with.
 */
package com.melrovex.chasm;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2758;
import net.minecraft.class_4970;

/**
 * An engraved stone showing one of the moon's eight phases, from new (0)
 * round to the waning crescent (7).
 */
public class MoonPhaseBlock extends class_2248 {

    public static final MapCodec<MoonPhaseBlock> CODEC = method_54094(MoonPhaseBlock::new);
    /**
     * Allows eight values, 0 to 7 inclusive; asking a state for a value outside this range is
     * rejected by the property.
     */
    public static final class_2758 PHASE = class_2758.method_11867("phase", 0, 7);

    public MoonPhaseBlock(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664().method_11657(PHASE, 0));
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(PHASE);
    }
}
