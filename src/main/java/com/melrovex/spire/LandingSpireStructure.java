/*
 * Decides whether a Landing Spire can start in a chunk, and where. It reads the generator's
 * surface height at the chunk's column. It rejects spots too near the world's bottom or top, spots
 * with fluid near the surface, and uneven ground. If every test passes, it places one
 * LandingSpirePiece at the surface with a random rotation.
 */
package com.melrovex.spire;

import com.mojang.serialization.MapCodec;
import com.melrovex.registry.ModStructures;

import java.util.Optional;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2470;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_3195;
import net.minecraft.class_4966;
import net.minecraft.class_7151;

/**
 * The exposed landing-site Spire.
 */
public class LandingSpireStructure extends class_3195 {
    public static final MapCodec<LandingSpireStructure> CODEC = method_42699(LandingSpireStructure::new);

    public LandingSpireStructure(class_3195.class_7302 settings) {
        super(settings);
    }

    @Override
    protected Optional<class_3195.class_7150> method_38676(class_3195.class_7149 context) {
        class_1923 chunk = context.comp_568();
        int x = chunk.method_33940();
        int z = chunk.method_33942();
        class_2794 generator = context.comp_562();
        // This height is the origin's Y and the reference for every test below.
        int y = generator.method_18028(x, z, class_2902.class_2903.field_13194,
                context.comp_569(), context.comp_564());

        // Stay well above the world's floor and leave room for the spire below the top.
        if (y <= context.comp_569().method_31607() + 40 || y + 135 >= context.comp_569().method_31600()) {
            return Optional.empty();
        }

        // Sample the surroundings: no fluid at the surface anywhere.
        int lowest = y;
        int highest = y;
        // Eight samples at about 24 blocks out, straight and diagonal, since 17√2 ≈ 24, plus four
        // at 10 blocks.
        for (int[] sample : new int[][] {
                {24, 0}, {-24, 0}, {0, 24}, {0, -24}, {17, 17}, {-17, -17}, {17, -17}, {-17, 17},
                {10, 0}, {-10, 0}, {0, 10}, {0, -10}}) {
            int height = generator.method_18028(x + sample[0], z + sample[1],
                    class_2902.class_2903.field_13194, context.comp_569(), context.comp_564());
            lowest = Math.min(lowest, height);
            highest = Math.max(highest, height);

            class_4966 column = generator.method_26261(x + sample[0], z + sample[1],
                    context.comp_569(), context.comp_564());
            // Looks at the block just below each sampled surface height; any fluid there rejects
            // the site.
            if (!column.method_32892(height - 1).method_26227().method_15769()) {
                return Optional.empty();
            }
        }

        // Skip ground that is too uneven.
        if (highest - lowest > 8) {
            return Optional.empty();
        }
        class_4966 column = generator.method_26261(x, z, context.comp_569(), context.comp_564());
        // The center is checked at y as well as y - 1, unlike the samples, which are checked only
        // at height - 1.
        if (!column.method_32892(y).method_26227().method_15769() || !column.method_32892(y - 1).method_26227().method_15769()) {
            return Optional.empty();
        }

        // Rotation comes from the context's random, so it is fixed for a given seed and chunk.
        class_2470 rotation = class_2470.method_16548(context.comp_566());
        class_2338 origin = new class_2338(x, y, z);
        return Optional.of(new class_3195.class_7150(origin,
                builder -> builder.method_35462(new LandingSpirePiece(origin, rotation))));
    }

    @Override
    public class_7151<?> method_41618() {
        return ModStructures.LANDING_SPIRE;
    }
}
