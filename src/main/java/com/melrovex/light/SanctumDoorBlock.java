package com.melrovex.light;

import com.mojang.serialization.MapCodec;
import com.melrovex.registry.ModBlockEntities;

import net.minecraft.class_1309;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2470;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_2758;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

/**
 * One part of a sanctum door: a 3x3 leaf of nine parts standing across {@link #FACING}. Part
 * {@code col + 3 * row} sits {@code col - 1} blocks along the facing turned clockwise and {@code row}
 * blocks up from the leaf's anchor, part 1. The anchor's {@link SanctumDoorBlockEntity} opens the
 * leaf while the bellstones set in its frame ring, and an open leaf lets everything through.
 */
public class SanctumDoorBlock extends class_2237 {

    public static final MapCodec<SanctumDoorBlock> CODEC = method_54094(SanctumDoorBlock::new);

    public static final class_2753 FACING = class_2741.field_12481;
    /**
     * Parts run 0 to 8 as col + 3 * row: 0 to 2 are the bottom row, 3 to 5 the middle and 6 to 8
     * the top. The anchor, part 1, is the bottom middle.
     */
    public static final class_2758 PART = class_2758.method_11867("part", 0, 8);
    /** Whether the leaf stands open. */
    public static final class_2746 OPEN = class_2746.method_11825("open");

    /** The part at the bottom middle, where the leaf's anchor is. */
    public static final int ANCHOR = 1;

    public SanctumDoorBlock(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11043)
                .method_11657(PART, ANCHOR).method_11657(OPEN, false));
    }

    /** Where {@code part} of the leaf anchored at {@code leaf} stands. */
    public static class_2338 partPos(class_2338 leaf, class_2350 facing, int part) {
        // Worked example: part 5 is col 2, row 1, so it sits one block along the clockwise side
        // and one block up. Part 6 is col 0, row 2, so it sits one block the other way and two up.
        return leaf.method_10079(facing.method_10170(), part % 3 - 1).method_10086(part / 3);
    }

    /** The anchor of the leaf this part belongs to. */
    public static class_2338 anchorOf(class_2338 pos, class_2680 state) {
        int part = state.method_11654(PART);
        // This is the inverse of partPos: it steps back by col - 1 along the clockwise side and
        // down by row. Part 8 steps one block against the clockwise side and two down.
        return pos.method_10079(state.method_11654(FACING).method_10170(), 1 - part % 3).method_10087(part / 3);
    }

    @Override
    protected MapCodec<SanctumDoorBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING, PART, OPEN);
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // An open part has no collision at all, whatever its model shows.
        return state.method_11654(OPEN) ? class_259.method_1073() : super.method_9549(state, level, pos, context);
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
    }

    // -- Placing and breaking a whole leaf -------------------------------------------

    /** Placed as the anchor facing the player, if all nine cells are free. */
    @Nullable
    @Override
    public class_2680 method_9605(class_1750 context) {
        // The leaf faces back toward the player, with the anchor at the clicked cell.
        class_2350 facing = context.method_8042().method_10153();
        for (int part = 0; part < 9; part++) {
            if (part == ANCHOR) continue;
            class_2338 at = partPos(context.method_8037(), facing, part);
            // If any of the other eight cells cannot be replaced, placing fails. The anchor's own
            // cell is not checked here.
            if (!context.method_8045().method_8320(at).method_45474()) return null;
        }
        return method_9564().method_11657(FACING, facing);
    }

    @Override
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
        // Only the server fills in the other eight parts. Each copies the anchor's state with its
        // own PART, so all parts share FACING and OPEN.
        if (level.field_9236) return;
        class_2350 facing = state.method_11654(FACING);
        for (int part = 0; part < 9; part++) {
            if (part != ANCHOR) level.method_8652(partPos(pos, facing, part), state.method_11657(PART, part), 3);
        }
    }

    /** Losing one part takes down the whole leaf. */
    @Override
    protected void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean movedByPiston) {
        // This runs only when the cell turns into something other than this block, so flipping
        // OPEN on a part never tears the leaf down.
        if (!newState.method_27852(this) && !level.field_9236) {
            class_2338 anchor = anchorOf(pos, state);
            class_2350 facing = state.method_11654(FACING);
            for (int part = 0; part < 9; part++) {
                class_2338 at = partPos(anchor, facing, part);
                class_2680 other = level.method_8320(at);
                // Only cells still holding the matching part of this leaf are cleared. A
                // neighbouring door with another facing or layout is left alone.
                if (!at.equals(pos) && other.method_27852(this) && other.method_11654(FACING) == facing
                        && other.method_11654(PART) == part) {
                    level.method_8652(at, class_2246.field_10124.method_9564(), 3);
                }
            }
        }
        super.method_9536(state, level, pos, newState, movedByPiston);
    }

    // -- The anchor's block entity ---------------------------------------------------

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Every part gets a block entity, but only the anchor's is ever ticked.
        return new SanctumDoorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // Client-side blocks and non-anchor parts get no ticker, so their block entities stay
        // idle.
        if (level.field_9236 || state.method_11654(PART) != ANCHOR) return null;
        return method_31618(type, ModBlockEntities.SANCTUM_DOOR, SanctumDoorBlockEntity::serverTick);
    }
}
