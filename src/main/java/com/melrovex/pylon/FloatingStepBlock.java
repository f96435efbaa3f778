/*
 * Defines the floating step as a thin plate to stand on, with a plain block entity on every step
 * so its renderer can draw it; the block sets up no ticker.
 */
package com.melrovex.pylon;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1922;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/**
 * A stone step floating beside a pylon. Its block entity's renderer draws it bobbing; the block
 * itself is only the plate a climber stands on.
 */
public class FloatingStepBlock extends class_2237 {

    public static final MapCodec<FloatingStepBlock> CODEC = method_54094(FloatingStepBlock::new);
    private static final class_265 SHAPE = class_2248.method_9541(0.0, 4.0, 0.0, 16.0, 8.0, 16.0);

    public FloatingStepBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected MapCodec<FloatingStepBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        // Not drawn as a block model, unlike the lens and door, which return the model type; what
        // shows comes from the block entity's renderer.
        return class_2464.field_11455;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // A full-width plate from four to eight sixteenths up; with no collision override, a
        // climber stands on this same shape.
        return SHAPE;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new FloatingStepBlockEntity(pos, state);
    }
}
