/*
 * Anchor block of the chasm moon. Each placement gets its own ChasmMoonBlockEntity, and on the
 * server that entity's serverTick is attached as the block's ticker, which later places the part
 * blocks around it.
 */
package com.melrovex.chasm;

import com.mojang.serialization.MapCodec;
import com.melrovex.registry.ModBlockEntities;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

/**
 * The chasm moon's anchor block. Its block entity fills the surrounding sphere with
 * part blocks on the server.
 */
public class ChasmMoonBlock extends class_2237 {
    /**
     * Rebuilds the block from its settings through the constructor; method_53969 hands this codec
     * out.
     */
    public static final MapCodec<ChasmMoonBlock> CODEC = ChasmMoonBlock.method_54094(ChasmMoonBlock::new);

    public ChasmMoonBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected MapCodec<ChasmMoonBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected class_2464 method_9604(class_2680 baseState) {
        return class_2464.field_11455;
    }

    /**
     * Same shape for every state and position; the context is ignored.
     */
    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_259.method_1073();
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // A fresh entity starts with both saved flags false until NBT is read.
        return new ChasmMoonBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state,
            class_2591<T> type) {
        // Client worlds get no ticker. The server's ticker is returned only when the requested
        // type is CHASM_MOON, so serverTick always receives a ChasmMoonBlockEntity.
        return world.field_9236 ? null
            : ChasmMoonBlock.method_31618(type, ModBlockEntities.CHASM_MOON,
                ChasmMoonBlockEntity::serverTick);
    }
}
