/*
 * Defines the placed monitor block, while a MinerMonitorBlockEntity does the trip work. The block
 * turns to face the player who places it and has a slightly short outline. Using a Bore Hauler
 * item on it hands the bot to the entity and uses up one item unless the player is in creative.
 * Using it with anything else either gives the bot back as an item or opens the entity's console.
 * When the block is replaced by a different block, the entity's slots, bot and haul are scattered
 * first. A ticker is made only on the server, so the trip state machine runs there alone.
 */
package com.melrovex.ally;

import com.mojang.serialization.MapCodec;
import com.melrovex.registry.ModBlockEntities;
import com.melrovex.registry.ModItems;

import net.minecraft.class_1264;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2753;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_9062;

import org.jetbrains.annotations.Nullable;

/**
 * A monitor block that houses a Bore Hauler bot. Use a Bore Hauler item on it
 * to install the bot; sneak-use it empty-handed to take the bot back, or use it
 * plainly to open the console.
 */
public class MinerMonitorBlock extends class_2237 {
    /**
     * Rebuilds the block from its settings through the settings constructor; the codec override
     * below returns it.
     */
    public static final MapCodec<MinerMonitorBlock> CODEC = method_54094(MinerMonitorBlock::new);
    public static final class_2753 FACING = class_2383.field_11177;

    // Slightly shorter than a full block.
    private static final class_265 SHAPE = class_2248.method_9541(0, 0, 0, 16, 15, 16);

    public MinerMonitorBlock(class_4970.class_2251 properties) {
        super(properties);
        // The default state faces north until placement picks a facing.
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
    }

    @Override protected MapCodec<MinerMonitorBlock> method_53969() { return CODEC; }

    @Override protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // FACING has to be registered here, or neither the default state nor placement could set
        // it.
        builder.method_11667(FACING);
    }

    @Override public class_2680 method_9605(class_1750 context) {
        // Takes the opposite of the placer's horizontal look direction, so the front faces the
        // player: a player looking east gets a block facing west.
        return method_9564().method_11657(FACING, context.method_8042().method_10153());
    }

    @Override protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // Every state and facing uses the same 16×15×16 pixel box, one pixel short of a full block
        // at the top.
        return SHAPE;
    }

    @Override protected class_2464 method_9604(class_2680 state) { return class_2464.field_11458; }

    /** Using a Bore Hauler item on the monitor installs the bot. */
    @Override
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos,
                                      class_1657 player, class_1268 hand, class_3965 hit) {
        // Any item other than a Bore Hauler, or no monitor entity here, passes on to the
        // empty-hand handling below, so holding another item still opens the console or takes the
        // bot.
        if (!(stack.method_31574(ModItems.BORE_HAULER) && level.method_8321(pos) instanceof MinerMonitorBlockEntity be)) {
            return class_9062.field_47731;
        }
        if (be.hasBot()) return class_9062.field_47731; // already holds a bot
        // Installing the bot, using up the item and playing the sounds happen only on the server;
        // the client only reports success.
        if (!level.field_9236) {
            be.giveBot(player);
            // Creative players keep the item.
            if (!player.method_31549().field_7477) stack.method_7934(1);
            level.method_8396(null, pos, class_3417.field_14891, class_3419.field_15245, 1.0F, 1.4F);
            level.method_8396(null, pos, class_3417.field_26980, class_3419.field_15245, 1.0F, 0.8F);
        }
        return class_9062.method_55644(level.field_9236);
    }

    /** Sneak-use empty-handed to take the bot back; a plain use opens the console. */
    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
                                      class_3965 hit) {
        // The client returns success at once; the server decides what the use does.
        if (level.field_9236) return class_1269.field_5812;
        if (!(level.method_8321(pos) instanceof MinerMonitorBlockEntity be)) {
            return class_1269.field_5811;
        }
        // Sneak-use takes the bot; a plain use opens the console.
        if (player.method_5715() && be.hasBot() && be.mayTakeBot(player)) {
            // takeBot clears the monitor and removes the bot entity but hands out nothing; the
            // item is created here.
            be.takeBot();
            // Drop the item if the inventory is full.
            if (!player.method_31548().method_7394(new class_1799(ModItems.BORE_HAULER))) {
                player.method_7328(new class_1799(ModItems.BORE_HAULER), false);
            }
            level.method_8396(null, pos, class_3417.field_19344, class_3419.field_15245, 0.8F, 1.6F);
            return class_1269.field_21466;
        }
        // Opens the menu that the block entity supplies as its own screen factory.
        player.method_17355(be);
        return class_1269.field_21466;
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean moved) {
        // Runs only when the block becomes a different block, not when this block merely changes
        // state. The slots are scattered first, then brokenUp drops the bot item and any haul.
        if (!state.method_27852(newState.method_26204()) && level.method_8321(pos) instanceof MinerMonitorBlockEntity be) {
            class_1264.method_5451(level, pos, be);
            be.brokenUp();
        }
        // The super call removes the block entity, so the drops above have to happen before it.
        super.method_9536(state, level, pos, newState, moved);
    }

    @Override @Nullable public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new MinerMonitorBlockEntity(pos, state);
    }

    @Override @Nullable
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // No ticker on the client, so trips, bot spawning and loot rolls happen only on the
        // server.
        if (level.field_9236) return null;
        // Returns the ticker only when the requested type is the monitor's entity type; otherwise
        // it returns null.
        return method_31618(type, ModBlockEntities.MINER_MONITOR, MinerMonitorBlockEntity::serverTick);
    }
}
