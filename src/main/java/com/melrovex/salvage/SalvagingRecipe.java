/*
 * Matching finds, by a backtracking search, a distinct input slot for each part. That slot's stack
 * must pass the part's ingredient test and hold at least the part's count, and a recipe matches
 * when such an assignment exists. The result ignores the input and is a copy of the fixed result
 * stack. The Serializer pairs a map codec for data files with a stream codec that sends parts and
 * result over the network.
 */
package com.melrovex.salvage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.melrovex.forge.AssemblingRecipe;
import com.melrovex.registry.ModItems;
import com.melrovex.registry.ModRecipes;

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

import org.jetbrains.annotations.Nullable;

/**
 * Salvaging — the bench turns salvaged parts into something whole. Each ingredient is a
 * {@link Part}: an ingredient and how many of it one input stack must hold. Every part needs its
 * own input stack.
 */
public record SalvagingRecipe(
        List<Part> ingredients,
        class_1799 result
) implements class_1860<AssemblingRecipe.Input> {

    /** One ingredient of a salvaging (or assembling) recipe: what, and how many from one stack. */
    public record Part(class_1856 ingredient, int count) {
        /**
         * Count is optional and defaults to 1, and must be a positive integer; the ingredient
         * field uses the ingredient codec that rejects empty ingredients.
         */
        public static final Codec<Part> CODEC = RecordCodecBuilder.create(i -> i.group(
                class_1856.field_46096.fieldOf("ingredient").forGetter(Part::ingredient),
                class_5699.field_33442.optionalFieldOf("count", 1).forGetter(Part::count)
        ).apply(i, Part::new));

        /**
         * Writes the ingredient and then the count, and reads them back in that order.
         */
        public static final class_9139<class_9129, Part> STREAM_CODEC = class_9139.method_56435(
                class_1856.field_48355, Part::ingredient,
                class_9135.field_48550, Part::count,
                Part::new);
    }

    /** Assigns each part to a distinct input slot holding enough of it; null if impossible. */
    public int @Nullable [] assign(AssemblingRecipe.Input input) {
        // slots has one entry per part; the used flags have one entry per input slot, so more
        // parts than slots can never all be assigned.
        int[] slots = new int[ingredients.size()];
        return assign(input, 0, slots, new boolean[input.method_59983()]) ? slots : null;
    }

    private boolean assign(AssemblingRecipe.Input input, int index, int[] slots, boolean[] used) {
        // Each part has a slot, so the assignment is complete; an empty part list matches any
        // input.
        if (index == ingredients.size()) return true;
        Part part = ingredients.get(index);
        for (int s = 0; s < input.method_59983(); s++) {
            class_1799 stack = input.method_59984(s);
            if (used[s]) continue;
            // The stack is skipped unless it passes the ingredient test and holds at least the
            // part's count; an empty stack fails a count of 1 or more.
            if (stack.method_7947() < part.count() || !part.ingredient().method_8093(stack)) continue;
            used[s] = true;
            slots[index] = s;
            if (assign(input, index + 1, slots, used)) return true;
            // Frees the slot to try the next one. Take part 0, which accepts X or Y, and part 1,
            // which accepts only X, with slots [X, Y]. Part 0 first takes slot 0, part 1 then
            // finds no X, so part 0 moves to slot 1 and part 1 gets slot 0.
            used[s] = false;
        }
        return false;
    }

    @Override
    public boolean method_8115(AssemblingRecipe.Input input, class_1937 level) {
        return assign(input) != null;
    }

    @Override
    public class_1799 method_8116(AssemblingRecipe.Input input, class_7225.class_7874 registries) {
        // Returns a new copy of the stored result, so callers can change it without touching the
        // recipe.
        return result.method_7972();
    }

    @Override
    public boolean method_8113(int width, int height) {
        // The bench has no grid, so any size fits.
        return true;
    }

    @Override
    public class_1799 method_8110(class_7225.class_7874 registries) {
        return result;
    }

    @Override
    public class_2371<class_1856> method_8117() {
        // Lists the ingredients without their counts, in part order.
        class_2371<class_1856> list = class_2371.method_10211();
        for (Part part : ingredients) list.add(part.ingredient());
        return list;
    }

    @Override
    public boolean method_8118() {
        return true;
    }

    @Override
    public class_1799 method_17447() {
        // The icon shown for this recipe type is the salvage bench item.
        return new class_1799(ModItems.SALVAGE_BENCH);
    }

    @Override
    public class_1865<?> method_8119() {
        return ModRecipes.SALVAGING_SERIALIZER;
    }

    @Override
    public class_3956<?> method_17716() {
        return ModRecipes.SALVAGING;
    }

    public static class Serializer implements class_1865<SalvagingRecipe> {
        private static final MapCodec<SalvagingRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Part.CODEC.listOf().fieldOf("ingredients").forGetter(SalvagingRecipe::ingredients),
                class_1799.field_51397.fieldOf("result").forGetter(SalvagingRecipe::result)
        ).apply(i, SalvagingRecipe::new));

        /**
         * The parts list is sent as a list of Part stream codecs, followed by the result stack.
         */
        private static final class_9139<class_9129, SalvagingRecipe> STREAM_CODEC =
                class_9139.method_56435(
                        Part.STREAM_CODEC.method_56433(class_9135.method_56363()), SalvagingRecipe::ingredients,
                        class_1799.field_48349, SalvagingRecipe::result,
                        SalvagingRecipe::new);

        @Override
        public MapCodec<SalvagingRecipe> method_53736() {
            return CODEC;
        }

        @Override
        public class_9139<class_9129, SalvagingRecipe> method_56104() {
            return STREAM_CODEC;
        }
    }
}
