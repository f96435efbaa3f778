package com.melrovex.light;

import com.mojang.serialization.MapCodec;
import com.melrovex.registry.ModBlockEntities;

import net.minecraft.class_1750;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2470;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

/**
 * Light font: casts a beam of its own light out of its {@link #FACING} face. A font held by a
 * {@link #SIGNAL} stays dark until the signal is cleared.
 */
public class LightFontBlock extends class_2237 {

    public static final MapCodec<LightFontBlock> CODEC = method_54094(LightFontBlock::new);

    /** The face the beam leaves by. */
    public static final class_2753 FACING = class_2741.field_12525;

    /** Set while a signal holds the font dark. */
    public static final class_2746 SIGNAL = class_2746.method_11825("signal");

    public LightFontBlock(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11036).method_11657(SIGNAL, false));
    }

    /** Whether a font in this state casts its beam. */
    public static boolean shining(class_2680 state) {
        // The font shines exactly when SIGNAL is clear; facing plays no part.
        return !state.method_11654(SIGNAL);
    }

    @Override
    protected MapCodec<LightFontBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING, SIGNAL);
    }

    /** Placed shining the way the player looks. */
    @Override
    public class_2680 method_9605(class_1750 context) {
        return method_9564().method_11657(FACING, context.method_7715());
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        // Rotation turns the facing; up and down stay as they are.
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        // It renders as a normal model; a block with an entity would otherwise draw nothing.
        return class_2464.field_11458;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new LightSourceBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // A ticker is returned only for the light source type. The client ticks the entity alone,
        // the server with level, position and state.
        return level.field_9236
                ? method_31618(type, ModBlockEntities.LIGHT_SOURCE, (l, p, s, be) -> LightSourceBlockEntity.clientTick.accept(be))
                : method_31618(type, ModBlockEntities.LIGHT_SOURCE, LightSourceBlockEntity::serverTick);
    }
}
