package com.melrovex.light;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

/**
 * A small votive mirror on a stand: it bends a beam 90° exactly as a {@link MirrorBlock} does, and is
 * turned and tilted the same way.
 */
public class VotiveMirrorBlock extends MirrorBlock {

    public static final MapCodec<VotiveMirrorBlock> CODEC = method_54094(VotiveMirrorBlock::new);
    /**
     * Only the outline differs from MirrorBlock: a 10 by 10 stand, 14 pixels tall, inset 3 pixels
     * on each side.
     */
    private static final class_265 SHAPE = class_2248.method_9541(3, 0, 3, 13, 14, 13);

    public VotiveMirrorBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPE;
    }
}
