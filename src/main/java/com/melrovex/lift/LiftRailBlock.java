package com.melrovex.lift;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

/**
 * A lift rail, or a stop on one: a column of these guides a {@link HaloPlatform} up and down, and
 * the platform comes to rest at stops. The rail faces the side the platform rides on; its back
 * leans on the mast.
 */
public class LiftRailBlock extends class_2383 {
    /**
     * Plain rails and stops share this codec, and the stop flag is part of it, so each variant
     * round-trips.
     */
    public static final MapCodec<LiftRailBlock> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            method_54096(),
            Codec.BOOL.fieldOf("stop").forGetter(LiftRailBlock::stop)
    ).apply(i, LiftRailBlock::new));

    /**
     * Only the four horizontal faces are listed; FACING is horizontal, so the lookup never misses.
     */
    private static final Map<class_2350, class_265> SHAPES = new EnumMap<>(class_2350.class);

    static {
        // Each shape is a 10-wide, 6-deep plate on the side opposite its facing, where the mast
        // is; north-facing covers z 10 to 16.
        SHAPES.put(class_2350.field_11043, class_2248.method_9541(3, 0, 10, 13, 16, 16));
        SHAPES.put(class_2350.field_11035, class_2248.method_9541(3, 0, 0, 13, 16, 6));
        SHAPES.put(class_2350.field_11034, class_2248.method_9541(0, 0, 3, 6, 16, 13));
        SHAPES.put(class_2350.field_11039, class_2248.method_9541(10, 0, 3, 16, 16, 13));
    }

    private final boolean stop;

    public LiftRailBlock(class_4970.class_2251 properties, boolean stop) {
        super(properties);
        this.stop = stop;
        method_9590(field_10647.method_11664().method_11657(field_11177, class_2350.field_11043));
    }

    /** Whether platforms come to rest here. */
    public boolean stop() {
        return stop;
    }

    @Override
    protected MapCodec<LiftRailBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // The rail is placed facing back toward the placing player, which is the side the platform
        // then rides on.
        return method_9564().method_11657(field_11177, context.method_8042().method_10153());
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPES.get(state.method_11654(field_11177));
    }
}
