/*
 * Makes a placed pane remove itself after a configured delay, and reports player breaks to the
 * waltz. Placing it on the server schedules a block tick, and that tick swaps the pane for air. A
 * break on the server first notifies ChoralWaltz, then runs the usual break handling.
 */
package com.melrovex.spire;

import com.mojang.serialization.MapCodec;
import com.melrovex.MelrovexConfig;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4970;
import net.minecraft.class_5819;
import net.minecraft.class_8923;

/**
 * Choral glass: a temporary pane that turns to air {@code priestWaltzPaneTicks} after it is
 * placed. Breaking one on the server notifies the waltz.
 */
public class ChoralPaneBlock extends class_8923 {

    public static final MapCodec<ChoralPaneBlock> CODEC = method_54094(ChoralPaneBlock::new);

    public ChoralPaneBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected MapCodec<? extends class_8923> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9615(class_2680 state, class_1937 world, class_2338 pos, class_2680 oldState, boolean notify) {
        // Placement on the client schedules nothing, so each pane has one timer, kept by the
        // server.
        if (!world.field_9236) {
            world.method_39279(pos, this, MelrovexConfig.get().priestWaltzPaneTicks);
        }
    }

    @Override
    protected void method_9588(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {
        // Flag 3 both notifies neighbouring blocks and sends the change to clients.
        world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    @Override
    public class_2680 method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
        // Expiry through the scheduled tick never passes here, so panes that time out never reach
        // paneBroken.
        if (world instanceof class_3218 server) ChoralWaltz.paneBroken(server, pos);
        return super.method_9576(world, pos, state, player);
    }
}
