package com.melrovex.block;

import net.minecraft.class_2338;
import net.minecraft.class_2488;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

/**
 * Ash-grey snow layers, the drained form of snow. Same layers as snow (the siphon copies them
 * across), but ash does not melt in the light.
 */
public class AshenSnowLayerBlock extends class_2488 {
    public AshenSnowLayerBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    /**
     * Snow melts from its random tick; leaving the tick empty keeps ash at its layer count in any
     * light.
     */
    @Override
    protected void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        // Ash never melts.
    }
}
