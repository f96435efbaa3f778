package com.melrovex.foundry;

import com.mojang.serialization.MapCodec;
import com.melrovex.MelrovexConfig;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_243;
import net.minecraft.class_2470;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_4970;

/**
 * A cell of the assembly line's belt. While it runs it carries whatever
 * stands on it along its facing at {@code foundryBeltPush} blocks a tick;
 * the assembly drive stops it.
 */
public class AssemblyBeltBlock extends class_2248 {
    public static final MapCodec<AssemblyBeltBlock> CODEC = method_54094(AssemblyBeltBlock::new);
    /** The way the belt runs. */
    public static final class_2753 FACING = class_2383.field_11177;
    /** Whether the belt is running. */
    public static final class_2746 RUNNING = class_2746.method_11825("running");

    public AssemblyBeltBlock(class_4970.class_2251 properties) {
        super(properties);
        // A new belt faces east and runs.
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11034).method_11657(RUNNING, true));
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING, RUNNING);
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
    }

    /** A running belt brings anything standing on it up to its speed along its facing. */
    @Override
    public void method_9591(class_1937 level, class_2338 pos, class_2680 state, class_1297 entity) {
        if (state.method_11654(RUNNING)) {
            class_2350 f = state.method_11654(FACING);
            double push = MelrovexConfig.get().foundryBeltPush;
            class_243 v = entity.method_18798();
            // The speed already along the facing. Horizontal facings step −1, 0 or 1 on x and z.
            double along = v.field_1352 * f.method_10148() + v.field_1350 * f.method_10165();
            // Only tops up to push, so faster entities keep their speed. For example, push 0.2
            // against along −0.1 adds 0.3.
            if (along < push) {
                double add = push - along;
                entity.method_18799(v.method_1031(f.method_10148() * add, 0, f.method_10165() * add));
            }
        }
        // Keeps the default behaviour of stepping on the block.
        super.method_9591(level, pos, state, entity);
    }
}
