/*
 * Defines a niche block that gives each player one Pylon Shard. On the server, using the block
 * asks its ShardNicheBlockEntity to record the player's UUID. Only a first claim hands out a
 * shard, plays sounds and spawns particles, while a repeat claim only shows the claimed message.
 * The client returns early, so the server alone decides claims.
 */
package com.melrovex.pylon;

import com.mojang.serialization.MapCodec;
import com.melrovex.registry.ModItems;

import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2464;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/**
 * A shard niche.
 *
 * Each player may claim one Pylon Shard from a given niche: the block entity
 * records which players have already taken theirs.
 */
public class ShardNicheBlock extends class_2237 {

    public static final MapCodec<ShardNicheBlock> CODEC = method_54094(ShardNicheBlock::new);
    /**
     * Pixel units from 0 to 16: x and z run from 2 to 14 and y runs the full 0 to 16, so the
     * outline is 12/16 wide and a whole block tall.
     */
    private static final class_265 SHAPE = class_2248.method_9541(2.0, 0.0, 2.0, 14.0, 16.0, 14.0);

    public ShardNicheBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected MapCodec<ShardNicheBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPE;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new ShardNicheBlockEntity(pos, state);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        // The client never touches the claim set, which is kept on the server's block entity.
        if (level.field_9236) return class_1269.field_5812;

        // If the block entity is missing or of another type, the use passes and no shard is given.
        if (!(level.method_8321(pos) instanceof ShardNicheBlockEntity niche)) return class_1269.field_5811;

        // claim returns false when the UUID was already recorded, so the same player gets nothing
        // on a second use.
        if (!niche.claim(player.method_5667())) {
            player.method_7353(class_2561.method_43471("message.melrovex.pylon_shard.claimed").method_27692(class_124.field_1080), true);
            return class_1269.field_21466;
        }

        class_1799 shard = new class_1799(ModItems.PYLON_SHARD);
        // A shard that does not fit in the inventory is dropped rather than lost.
        if (!player.method_31548().method_7394(shard)) player.method_7328(shard, false);
        player.method_7353(class_2561.method_43471("message.melrovex.pylon_shard.taken"), true);

        level.method_8396(null, pos, class_3417.field_26942, class_3419.field_15245, 1.0f, 1.4f);
        level.method_8396(null, pos, class_3417.field_43154, class_3419.field_15245, 1.0f, 1.2f);
        // Sending particles needs the server level type, which this check narrows to.
        if (level instanceof class_3218 s) {
            s.method_14199(class_2398.field_11207, pos.method_10263() + 0.5, pos.method_10264() + 0.7, pos.method_10260() + 0.5, 12, 0.2, 0.3, 0.2, 0.02);
        }
        return class_1269.field_21466;
    }
}
