/*
 * A block with an entity, drawn with its normal model and a 10-pixel-cube outline. Each placed
 * lens creates a RelayLensBlockEntity. A ticker is handed out only in a client level, where it
 * runs RelayLensBlockEntity.clientTick on that entity.
 */
package com.melrovex.pylon;

import com.mojang.serialization.MapCodec;
import com.melrovex.registry.ModBlockEntities;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

/**
 * The relay lens hanging above a pylon's crown. Its block entity keeps the crown's record; on the
 * client it shows the crown while the core above it is still in place.
 */
public class RelayLensBlock extends class_2237 {

    public static final MapCodec<RelayLensBlock> CODEC = method_54094(RelayLensBlock::new);
    /**
     * A 10-pixel cube, from 3 to 13 on every axis, centred in the block.
     */
    private static final class_265 SHAPE = class_2248.method_9541(3.0, 3.0, 3.0, 13.0, 13.0, 13.0);

    public RelayLensBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected MapCodec<RelayLensBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        // Asks for the normal model render type for this block rather than leaving it to the
        // parent class.
        return class_2464.field_11458;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPE;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new RelayLensBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // A server level gets no ticker, so the lens only ticks on clients.
        if (!level.field_9236) return null;
        // method_31618 yields the ticker only when the requested type is RELAY_LENS, so other
        // entity types get none.
        return method_31618(type, ModBlockEntities.RELAY_LENS, (l, p, s, be) -> RelayLensBlockEntity.clientTick.accept(be));
    }
}
