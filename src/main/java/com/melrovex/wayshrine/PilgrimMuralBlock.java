/*
 * Makes a facing mural block with three designs, numbered 0 to 2 in the DESIGN property. Placing
 * it sets only the facing, so a placed mural always shows design 0.
 */
package com.melrovex.wayshrine;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1750;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2758;
import net.minecraft.class_4970;

/** A carved bone-stone mural of the pilgrims' road, in one of three designs, facing its viewer. */
public class PilgrimMuralBlock extends class_2383 {

    public static final MapCodec<PilgrimMuralBlock> CODEC = method_54094(PilgrimMuralBlock::new);
    /**
     * Integer property from 0 to 2, both ends included, giving three designs.
     */
    public static final class_2758 DESIGN = class_2758.method_11867("design", 0, 2);

    public PilgrimMuralBlock(class_4970.class_2251 properties) {
        super(properties);
        // Default is north-facing design 0. This is also what placement keeps for the design.
        method_9590(field_10647.method_11664().method_11657(field_11177, class_2350.field_11043).method_11657(DESIGN, 0));
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Both the inherited facing and DESIGN must be listed, or neither can be set on a state.
        builder.method_11667(field_11177, DESIGN);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // Turns the mural's face toward the placer, opposite their horizontal facing.
        return method_9564().method_11657(field_11177, context.method_8042().method_10153());
    }
}
