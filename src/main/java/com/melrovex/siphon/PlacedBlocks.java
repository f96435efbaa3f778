package com.melrovex.siphon;

import com.melrovex.registry.ModAttachments;
import com.melrovex.registry.ModTags;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2756;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

/**
 * Chunk-attached set of positions where siphonable blocks were placed. Changes to the set mark
 * the chunk as needing to be saved.
 */
public final class PlacedBlocks {
    /** Marks the placed block — and, for the lower half of a double block, its upper half. */
    public static void markPlaced(class_3218 level, class_2338 pos, class_2680 state) {
        // Nothing is stored for other blocks, so isPlaced stays false for them even after a
        // placement.
        if (!state.method_26164(ModTags.SIPHONABLE)) return; // only siphonable blocks are tracked
        mark(level, pos);
        // The upper half is stored as its own position, so isPlaced is true for either half;
        // unmark clears only the position it is given.
        if (state.method_28498(class_2741.field_12533)
                && state.method_11654(class_2741.field_12533) == class_2756.field_12607) {
            mark(level, pos.method_10084());
        }
    }

    /**
     * A chunk with no set is left untouched, and the chunk is marked for saving only when a
     * position was actually removed.
     */
    public static void unmark(class_3218 level, class_2338 pos) {
        class_2818 chunk = level.method_8500(pos);
        LongOpenHashSet placed = chunk.getAttached(ModAttachments.PLACED_BLOCKS);
        if (placed != null && placed.remove(pos.method_10063())) chunk.method_12008(true);
    }

    public static boolean isPlaced(class_3218 level, class_2338 pos) {
        LongOpenHashSet placed = level.method_8500(pos).getAttached(ModAttachments.PLACED_BLOCKS);
        return placed != null && placed.contains(pos.method_10063());
    }

    private static void mark(class_3218 level, class_2338 pos) {
        class_2818 chunk = level.method_8500(pos);
        // add returns false for a position already present, so marking twice does not mark the
        // chunk for saving again.
        if (chunk.getAttachedOrCreate(ModAttachments.PLACED_BLOCKS).add(pos.method_10063()))
            chunk.method_12008(true);
    }

    private PlacedBlocks() {}
}
