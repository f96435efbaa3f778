package com.melrovex.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1922;
import net.minecraft.class_2261;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

/**
 * A dead plant of a given shape: the drained form of cactus, lily pads, sugar cane and small
 * mushrooms. It stands on any solid ground, or on water (the lily pad).
 */
public class WitheredPlantBlock extends class_2261 {
    /**
     * The codec has no shape to read, so a block it builds is a full cube.
     */
    public static final MapCodec<WitheredPlantBlock> CODEC = method_54094(
            p -> new WitheredPlantBlock(class_259.method_1077(), p));

    private final class_265 shape;

    public WitheredPlantBlock(class_265 shape, class_4970.class_2251 properties) {
        super(properties);
        this.shape = shape;
    }

    @Override
    protected MapCodec<WitheredPlantBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return shape;
    }

    @Override
    protected boolean method_9695(class_2680 floor, class_1922 level, class_2338 pos) {
        // Any fluid in the floor block counts, which keeps the dead lily pad on water; lava or a
        // waterlogged floor pass too.
        return floor.method_26206(level, pos, class_2350.field_11036) || !level.method_8316(pos).method_15769();
    }
}
