package com.melrovex.block;

import net.minecraft.class_2338;
import net.minecraft.class_2541;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

/**
 * Withered vines, the drained form of vines. They keep the vine's faces (the siphon copies them
 * across) but no longer grow or spread.
 */
public class DryVinesBlock extends class_2541 {
    public DryVinesBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    /**
     * Vines spread from their random tick; with it empty the faces stay exactly as the siphon
     * copied them.
     */
    @Override
    protected void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        // Dead vines do not spread.
    }
}
