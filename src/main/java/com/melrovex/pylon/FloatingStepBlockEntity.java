package com.melrovex.pylon;

import com.melrovex.registry.ModBlockEntities;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

/** A floating step; it holds nothing, and is there so the step can be drawn bobbing in the air. */
public class FloatingStepBlockEntity extends class_2586 {

    public FloatingStepBlockEntity(class_2338 pos, class_2680 state) {
        // It stores and ticks nothing; it exists only so a renderer can be bound to the step.
        super(ModBlockEntities.FLOATING_STEP, pos, state);
    }
}
