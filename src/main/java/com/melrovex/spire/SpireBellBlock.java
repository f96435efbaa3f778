/*
 * Block for the spire's great bell: it renders as a model, has an empty outline and owns a
 * SpireBellBlockEntity. A toll arrives as a block event, which this block hands to the entity as
 * the current world time. The block also gives the entity separate client and server tickers,
 * chosen by the level's side.
 */
package com.melrovex.spire;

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

/** The spire's great bell; its block entity tolls it and builds the bell's shell. */
public class SpireBellBlock extends class_2237 {
    public static final MapCodec<SpireBellBlock> CODEC = method_54094(SpireBellBlock::new);

    public SpireBellBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<SpireBellBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // The empty outline leaves nothing to target or highlight at the bell block itself.
        return class_259.method_1073();
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new SpireBellBlockEntity(pos, state);
    }

    /** Block event sent by a toll: remember when the bell rang. */
    @Override
    protected boolean method_9592(class_2680 state, class_1937 level, class_2338 pos, int id, int param) {
        // This runs on each side that handles the event, and the client uses tolledAt to time its
        // particle ring. Returning true for any id lets the event go on to clients.
        if (level.method_8321(pos) instanceof SpireBellBlockEntity bell) bell.tolled(level.method_8510());
        return true;
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // A ticker is attached only when type is the spire bell entity type.
        return method_31618(type, ModBlockEntities.SPIRE_BELL,
                level.field_9236 ? (lvl, pos, st, be) -> SpireBellBlockEntity.clientTick(lvl, pos, st, (SpireBellBlockEntity) be)
                        : (lvl, pos, st, be) -> SpireBellBlockEntity.serverTick(lvl, pos, st, (SpireBellBlockEntity) be));
    }
}
