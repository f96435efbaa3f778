/*
 * Keeps a two-block bunk together as two states that share one facing and differ only in PART.
 * Placement first checks that the head's square can be replaced and returns the foot state. The
 * after-placement hook then writes the head one block along the facing. toOther turns the facing
 * into the way to the partner for either half. The neighbour-update hook turns a half to air once
 * the block toward its partner is no longer the opposite half of this block, and the
 * creative-break hook clears the foot before the head's own break runs.
 */
package com.melrovex.furnish;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2742;
import net.minecraft.class_2754;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/**
 * A bunk, two blocks long like a bed: the foot where it is placed and the head one block on in
 * the facing direction. Breaking either half takes the other with it.
 */
public class BunkBlock extends FurnishingBlock {
    public static final MapCodec<BunkBlock> CODEC = method_54094(BunkBlock::new);

    /**
     * PART is the only property this class adds, and the constructor sets the default to the foot,
     * so a fresh default state is always a foot.
     */
    public static final class_2754<class_2742> PART = class_2754.method_11850("part", class_2742.class);

    private static final class_265 SHAPE = class_2248.method_9541(0, 0, 0, 16, 9, 16);

    public BunkBlock(class_4970.class_2251 properties) {
        // Passes Effect.NONE, a null lore key and hanging false, so the bunk gets no lore, no
        // ambient particles and no support check from FurnishingBlock; the superclass still turns
        // SHAPE for each facing.
        super(properties, SHAPE, Effect.NONE, null, 0, false);
        // The default state already faces north from the superclass constructor, so this only adds
        // the foot part to it.
        method_9590(method_9564().method_11657(PART, class_2742.field_12557));
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // The superclass adds the facing property; without it toOther would have no facing to
        // read.
        super.method_9515(builder);
        builder.method_11667(PART);
    }

    /** Which way from this half the other half lies. */
    private static class_2350 toOther(class_2680 state) {
        class_2350 facing = state.method_11654(field_11177);
        // Example: a foot facing east finds its head to the east, and a head facing east finds its
        // foot to the west.
        return state.method_11654(PART) == class_2742.field_12557 ? facing : facing.method_10153();
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 context) {
        class_2350 facing = context.method_8042();
        // Unlike FurnishingBlock, the facing here is the player's own direction, not its opposite,
        // so the head lies one block further away from the player.
        class_2338 head = context.method_8037().method_10093(facing);
        // Returning null rejects the placement when the head's square can't be taken; the
        // superclass's placement is not called at all.
        if (!context.method_8045().method_8320(head).method_26166(context)) return null;
        return method_9564().method_11657(field_11177, facing).method_11657(PART, class_2742.field_12557);
    }

    @Override
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, @Nullable class_1309 placer,
                            class_1799 stack) {
        // The head is a copy of the placed state with only PART switched, so both halves keep the
        // same facing; the foot already exists when this runs, so the head's updates see its
        // partner.
        level.method_8652(pos.method_10093(state.method_11654(field_11177)),
                state.method_11657(PART, class_2742.field_12560), 3);
    }

    /** A half whose partner is gone goes too. */
    @Override
    protected class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighbour,
                                     class_1936 level, class_2338 pos, class_2338 neighbourPos) {
        // Only the update from the partner's side is checked; the half survives only if that
        // neighbour is this block with the other PART, so air or a second foot there removes it.
        if (direction == toOther(state)
                && !(neighbour.method_27852(this) && neighbour.method_11654(PART) != state.method_11654(PART))) {
            return class_2246.field_10124.method_9564();
        }
        return super.method_9559(state, direction, neighbour, level, pos, neighbourPos);
    }

    /** Breaking the head in creative takes the foot without a drop. */
    @Override
    public class_2680 method_9576(class_1937 level, class_2338 pos, class_2680 state, class_1657 player) {
        // Runs only on the server, for a creative player, and only when the head is broken.
        if (!level.field_9236 && player.method_31549().field_7477 && state.method_11654(PART) == class_2742.field_12560) {
            class_2338 foot = pos.method_10093(toOther(state));
            // The foot is removed only if that square still holds this block, so an unrelated
            // block there is never touched.
            if (level.method_8320(foot).method_27852(this)) level.method_8652(foot, class_2246.field_10124.method_9564(), 35);
        }
        // Both halves still go through the default break handling.
        return super.method_9576(level, pos, state, player);
    }
}
