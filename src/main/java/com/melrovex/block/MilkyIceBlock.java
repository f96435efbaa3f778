package com.melrovex.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_4970;

/**
 * Milky ice, the drained form of ice: clouded, still slippery, and it never melts back to water
 * (it has no melting tick at all). Neighbouring milky ice hides the faces between them.
 */
public class MilkyIceBlock extends class_2248 {
    /**
     * The codec needs only the properties; the block keeps no other state.
     */
    public static final MapCodec<MilkyIceBlock> CODEC = method_54094(MilkyIceBlock::new);

    public MilkyIceBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<MilkyIceBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected boolean method_9522(class_2680 state, class_2680 adjacent, class_2350 direction) {
        // Faces touching more milky ice are hidden; other neighbours fall back to the usual rule.
        return adjacent.method_27852(this) || super.method_9522(state, adjacent, direction);
    }
}
