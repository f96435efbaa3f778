/*
 * A recipe matches when every ingredient can be given its own input stack that passes the
 * ingredient test and holds at least the part's count. A backtracking search finds that pairing.
 * The public assign method exposes the chosen slot for each ingredient, and matching is simply
 * whether such a pairing exists. The nested serializer supplies a map codec, where tier is
 * optional and defaults to 1, and a stream codec, where tier is always sent.
 */
package com.melrovex.forge;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.melrovex.registry.ModItems;
import com.melrovex.registry.ModRecipes;
import com.melrovex.salvage.SalvagingRecipe;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_1865;
import net.minecraft.class_1937;
import net.minecraft.class_2371;
import net.minecraft.class_3956;
import net.minecraft.class_5699;
import net.minecraft.class_7225;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.class_9695;

import org.jetbrains.annotations.Nullable;

/**
 * Assembling — each ingredient is a {@link com.melrovex.salvage.SalvagingRecipe.Part} that must be
 * matched by its own input stack holding at least the part's count. The recipe carries a tier
 * (default 1).
 */
public record AssemblingRecipe(
        List<SalvagingRecipe.Part> ingredients,
        class_1799 result,
        int tier
) implements class_1860<AssemblingRecipe.Input> {

    /**
     * Slot indexes produced by assign are positions in this list.
     */
    public record Input(List<class_1799> items) implements class_9695 {
        @Override
        public class_1799 method_59984(int index) {
            return items.get(index);
        }

        @Override
        public int method_59983() {
            return items.size();
        }
    }

    /** Assigns each ingredient to a distinct input slot (count satisfied); null if impossible. */
    public int @Nullable [] assign(Input input) {
        // slots[i] receives the input index picked for ingredient i. With no ingredients the empty
        // array is returned, so an empty recipe matches any input.
        int[] slots = new int[ingredients.size()];
        return assign(input, 0, slots, new boolean[input.method_59983()]) ? slots : null;
    }

    /**
     * Depth-first search: ingredient index tries each free slot in order and recurses; if the rest
     * cannot be placed, the slot is released and the next is tried. Example: A needs 1 and B needs
     * 2, and the inputs are slot 0 (3 items, fits A and B) and slot 1 (1 item, fits A only). A
     * takes slot 0, B finds nothing, so slot 0 is freed; A takes slot 1 and B takes slot 0, giving
     * [1, 0]. The cost can grow exponentially with ingredient count.
     */
    private boolean assign(Input input, int index, int[] slots, boolean[] used) {
        if (index == ingredients.size()) return true;
        SalvagingRecipe.Part part = ingredients.get(index);
        for (int s = 0; s < input.method_59983(); s++) {
            class_1799 stack = input.method_59984(s);
            if (used[s]) continue;
            // The count test is at-least, so bigger stacks still fit. A slot serves one ingredient
            // only, even when it holds enough items for several.
            if (stack.method_7947() < part.count() || !part.ingredient().method_8093(stack)) continue;
            used[s] = true;
            slots[index] = s;
            if (assign(input, index + 1, slots, used)) return true;
            // Frees the slot so later candidates for this ingredient, and other branches, can
            // claim it.
            used[s] = false;
        }
        return false;
    }

    @Override
    public boolean method_8115(Input input, class_1937 level) {
        // Builds a full assignment just to test for one, so matching costs the same search as
        // assign.
        return assign(input) != null;
    }

    @Override
    public class_1799 method_8116(Input input, class_7225.class_7874 registries) {
        // A copy, so callers can change the crafted stack without altering the recipe's stored
        // result.
        return result.method_7972();
    }

    @Override
    public boolean method_8113(int width, int height) {
        // Ingredients are paired by search rather than by grid position, so any grid size is
        // accepted.
        return true;
    }

    @Override
    public class_1799 method_8110(class_7225.class_7874 registries) {
        // Returns the stored stack itself rather than a copy, unlike the crafting method above.
        return result;
    }

    @Override
    public class_2371<class_1856> method_8117() {
        class_2371<class_1856> list = class_2371.method_10211();
        // Counts are not carried here; only each part's ingredient test is listed, in recipe
        // order.
        for (SalvagingRecipe.Part part : ingredients) list.add(part.ingredient());
        return list;
    }

    @Override
    public boolean method_8118() {
        return true;
    }

    @Override
    public class_1799 method_17447() {
        return new class_1799(ModItems.FORGE_HEART);
    }

    @Override
    public class_1865<?> method_8119() {
        return ModRecipes.ASSEMBLING_SERIALIZER;
    }

    @Override
    public class_3956<?> method_17716() {
        return ModRecipes.ASSEMBLING;
    }

    public static class Serializer implements class_1865<AssemblingRecipe> {
        /**
         * A tier missing from the data decodes as 1; ingredients and result are required.
         */
        private static final MapCodec<AssemblingRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                SalvagingRecipe.Part.CODEC.listOf().fieldOf("ingredients").forGetter(AssemblingRecipe::ingredients),
                class_1799.field_51397.fieldOf("result").forGetter(AssemblingRecipe::result),
                class_5699.field_33442.optionalFieldOf("tier", 1).forGetter(AssemblingRecipe::tier)
        ).apply(i, AssemblingRecipe::new));

        /**
         * Writes the ingredient list, then the result stack, then the tier as an int, and reads
         * them back in that same order into the constructor.
         */
        private static final class_9139<class_9129, AssemblingRecipe> STREAM_CODEC =
                class_9139.method_56436(
                        SalvagingRecipe.Part.STREAM_CODEC.method_56433(class_9135.method_56363()), AssemblingRecipe::ingredients,
                        class_1799.field_48349, AssemblingRecipe::result,
                        class_9135.field_48550, AssemblingRecipe::tier,
                        AssemblingRecipe::new);

        @Override
        public MapCodec<AssemblingRecipe> method_53736() {
            return CODEC;
        }

        @Override
        public class_9139<class_9129, AssemblingRecipe> method_56104() {
            return STREAM_CODEC;
        }
    }
}
