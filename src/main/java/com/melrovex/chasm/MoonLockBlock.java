/*
 * A block that unlocks only once. Using it with a moon key in hand sets its boolean open state to
 * true on the server, plays two sounds and shows a ring of particles. The held stack is never
 * touched. Once the lock is open, every later use falls through with nothing changed.
 */
package com.melrovex.chasm;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_9062;

/**
 * A moon lock: shut until a moon key is turned in it, then open for good
 * (it glows brighter once open). The key is kept.
 */
public class MoonLockBlock extends class_2248 {

    public static final MapCodec<MoonLockBlock> CODEC = method_54094(MoonLockBlock::new);
    /**
     * Held in the block state itself, so an opened lock stays open across saves without any block
     * entity; the constructor makes false the default.
     */
    public static final class_2746 OPEN = class_2746.method_11825("open");

    public MoonLockBlock(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664().method_11657(OPEN, false));
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(OPEN);
    }

    @Override
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos,
                                      class_1657 player, class_1268 hand, class_3965 hit) {
        // If the lock is already open, or the held item is not a moon key, it returns the
        // pass-style item result and changes nothing.
        if (state.method_11654(OPEN) || !(stack.method_7909() instanceof MoonKeyItem))
            return class_9062.field_47731;
        // The state change, sounds and particles run only on the server; flag 3 on the state
        // change pushes it out to clients.
        if (level instanceof class_3218 server) {
            server.method_8652(pos, state.method_11657(OPEN, true), 3);
            server.method_8396(null, pos, class_3417.field_43154, class_3419.field_15245, 1.2f, 0.7f);
            server.method_8396(null, pos, class_3417.field_14785, class_3419.field_15245, 0.8f, 1.4f);
            // Twelve particles are centred on the block, each spread up to 0.4 on every axis.
            server.method_14199(class_2398.field_11207, pos.method_10263() + 0.5, pos.method_10264() + 0.5,
                pos.method_10260() + 0.5, 12, 0.4, 0.4, 0.4, 0.02);
        }
        // The result depends on whether this call runs on the client side.
        return class_9062.method_55644(level.field_9236);
    }
}
