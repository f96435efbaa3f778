package com.melrovex.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_2248;
import net.minecraft.class_2261;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2402;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3610;
import net.minecraft.class_3611;
import net.minecraft.class_3612;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/**
 * Withered kelp, the drained form of kelp and seagrass. Like kelp it always holds water (so the
 * siphon may put it where water plants were) and takes no other liquid. It stands on solid ground
 * or on more withered kelp.
 */
public class WitheredKelpBlock extends class_2261 implements class_2402 {
    public static final MapCodec<WitheredKelpBlock> CODEC = method_54094(WitheredKelpBlock::new);

    /**
     * 12 sixteenths wide and 12 tall, centred.
     */
    private static final class_265 SHAPE = class_2248.method_9541(2, 0, 2, 14, 12, 14);

    public WitheredKelpBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<WitheredKelpBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPE;
    }

    @Override
    protected boolean method_9695(class_2680 floor, class_1922 level, class_2338 pos) {
        // Stacks on itself like a kelp column; otherwise it needs a full, solid top face below.
        return floor.method_27852(this) || floor.method_26206(level, pos, class_2350.field_11036);
    }

    @Override
    protected class_3610 method_9545(class_2680 state) {
        // Always reports a still water source; there is no property to make it dry.
        return class_3612.field_15910.method_15729(false);
    }

    @Override
    public boolean method_10310(@Nullable class_1657 player, class_1922 level, class_2338 pos, class_2680 state,
                                class_3611 fluid) {
        // Already full of water, so no fluid may be poured in.
        return false;
    }

    @Override
    public boolean method_10311(class_1936 level, class_2338 pos, class_2680 state, class_3610 fluid) {
        // Refuses every fluid, keeping its water state the same.
        return false;
    }
}
