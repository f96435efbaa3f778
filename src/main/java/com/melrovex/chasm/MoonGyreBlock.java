/*
 * An invisible block whose only job is to hold a MoonGyreBlockEntity: each placed block gets a new
 * one from createBlockEntity. Its render type and empty outline leave nothing to draw or target,
 * and by default nothing to collide with.
 */
package com.melrovex.chasm;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1922;
import net.minecraft.class_2237;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/**
 * The moon gyre: an invisible, shapeless block carrying a {@link MoonGyreBlockEntity}.
 *
 * <p>The block draws nothing itself.
 */
public class MoonGyreBlock extends class_2237 {

    public static final MapCodec<MoonGyreBlock> CODEC = method_54094(MoonGyreBlock::new);

    public MoonGyreBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<MoonGyreBlock> method_53969() {
        return CODEC;
    }

    /**
     * This is the invisible render type, so no block model is drawn; only the block entity side
     * can show anything.
     */
    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    /**
     * With an empty outline, the cursor never selects or highlights the block.
     */
    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return class_259.method_1073();
    }

    @Override
    public @Nullable class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new MoonGyreBlockEntity(pos, state);
    }
}
