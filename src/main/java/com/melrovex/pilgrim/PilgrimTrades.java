/*
 * Fills the given offer list with a pilgrim's trades: two fixed trades first, then three more
 * drawn without repeats from a pool of seven. Pool entries are functions of the random source, so
 * the flower trade picks its flower only when drawn. Every offer goes through one helper that sets
 * the same trailing values, 2 and 0.05.
 */
package com.melrovex.pilgrim;

import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_1935;
import net.minecraft.class_2487;
import net.minecraft.class_5819;
import net.minecraft.class_9279;
import net.minecraft.class_9306;
import net.minecraft.class_9334;

/**
 * The pilgrim's wares: two fixed trades, plus three drawn at random from a pool.
 */
public final class PilgrimTrades {

    private static final class_1792[] FLOWERS = {
            class_1802.field_8880, class_1802.field_8491, class_1802.field_17513, class_1802.field_17512,
            class_1802.field_17501, class_1802.field_17500
    };

    public static void fill(class_1916 offers, class_5819 random) {
        // Fixed: raw grace.
        offers.add(offer(class_1802.field_8229, 6, null, 0, new class_1799(ModItems.RAW_GRACE), 12));
        // Fixed: a letter home, tagged with a random letter number.
        class_1799 letter = new class_1799(ModItems.LETTER_HOME);
        class_2487 tag = new class_2487();
        // The letter number is drawn from 0 to 5.
        tag.method_10569("Letter", random.method_43048(6));
        letter.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        offers.add(offer(class_1802.field_8529, 1, null, 0, letter, 3));

        // Copied into an ArrayList because List.of is immutable and entries are removed below.
        List<Function<class_5819, class_1914>> pool = new ArrayList<>(List.of(
                r -> offer(class_1802.field_20417, 2, null, 0, new class_1799(ModItems.RAW_GRACE, 2), 8),
                r -> offer(FLOWERS[r.method_43048(FLOWERS.length)], 10, null, 0,
                        new class_1799(ModItems.VESPERINE_GLASS_SHARDS, 2), 8),
                r -> offer(class_1802.field_19044, 8, null, 0, new class_1799(ModItems.GILDED_FITTINGS, 2), 6),
                // Mirror-line parts.
                r -> offer(class_1802.field_27024, 4, null, 0, new class_1799(ModBlocks.VOTIVE_MIRRORS[3]), 4),
                r -> offer(class_1802.field_27024, 4, class_1802.field_20414, 1, new class_1799(ModBlocks.MIRRORS[3]), 4),
                r -> offer(class_1802.field_8741, 3, null, 0, new class_1799(ModBlocks.FOCUSING_LENSES[3]), 3),
                r -> offer(class_1802.field_17534, 1, null, 0, new class_1799(ModItems.WAYFINDER_BELL), 1)
        ));

        // With seven entries, all three draws always happen; the isEmpty check only matters if the
        // pool shrinks below three.
        for (int i = 0; i < 3 && !pool.isEmpty(); i++) {
            // Removing the drawn entry prevents duplicates: indices come from 0–6, then 0–5, then
            // 0–4.
            offers.add(pool.remove(random.method_43048(pool.size())).apply(random));
        }
    }

    /**
     * A null second item makes a single-input trade, and countB is then ignored.
     */
    private static class_1914 offer(class_1935 a, int countA, class_1935 b, int countB, class_1799 result, int maxUses) {
        return new class_1914(
                new class_9306(a, countA),
                b == null ? Optional.empty() : Optional.of(new class_9306(b, countB)),
                result, maxUses, 2, 0.05f);
    }

    private PilgrimTrades() {
    }
}
