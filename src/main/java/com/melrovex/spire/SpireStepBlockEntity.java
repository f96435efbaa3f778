package com.melrovex.spire;

import com.melrovex.registry.ModBlockEntities;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

/** A spire step's block entity: it holds nothing; the renderer animates from its position and time. */
public class SpireStepBlockEntity extends class_2586 {
    /**
     * Saves and loads nothing. It only gives the renderer a position.
     */
    public SpireStepBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.SPIRE_STEP, pos, state);
    }
}
