package com.melrovex.pylon;

import com.mojang.serialization.MapCodec;
import com.melrovex.MelrovexConfig;
import com.melrovex.registry.ModStructures;

import java.util.Optional;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_3195;
import net.minecraft.class_4966;
import net.minecraft.class_5742;
import net.minecraft.class_7151;

/**
 * The siphon pylon structure.
 *
 * A distance floor keeps it out of the starting area, and it only sits on
 * flat, dry ground with room above and below.
 */
public class PylonStructure extends class_3195 {

    public static final MapCodec<PylonStructure> CODEC = method_42699(PylonStructure::new);

    public PylonStructure(class_3195.class_7302 settings) {
        super(settings);
    }

    @Override
    protected Optional<class_3195.class_7150> method_38676(class_3195.class_7149 context) {
        class_1923 chunk = context.comp_568();
        int x = chunk.method_33940();
        int z = chunk.method_33942();

        // Hard floor from the origin.
        long minDistance = MelrovexConfig.get().pylonMinDistanceFromOrigin;
        // Cast to long before squaring so large coordinates cannot overflow. Chunk centre (600,
        // 800) with a floor of 1000 gives 1,000,000, which is not below 1,000,000, so it passes.
        if ((long) x * x + (long) z * z < minDistance * minDistance) {
            return Optional.empty();
        }

        // Leave room below and above the surface.
        class_2794 generator = context.comp_562();
        int y = generator.method_18028(x, z, class_2902.class_2903.field_13194,
                context.comp_569(), context.comp_564());
        // Needs more than 16 blocks above the world bottom and 64 clear blocks above the surface.
        if (y <= context.comp_569().method_31607() + 16 || y + 64 >= context.comp_569().method_31600()) {
            return Optional.empty();
        }

        // Demand fairly flat ground around the centre.
        int[][] d = {{4, 0}, {-4, 0}, {0, 4}, {0, -4}, {4, 4}, {-4, -4}};
        // Each sample is 4 blocks out, and each must be within 3 of the centre height. Only two
        // diagonals are sampled, so the other two corners are never checked.
        for (int[] offset : d) {
            int h = generator.method_18028(x + offset[0], z + offset[1],
                    class_2902.class_2903.field_13194, context.comp_569(), context.comp_564());
            if (Math.abs(h - y) > 3) return Optional.empty();
        }

        // Never sit on a fluid.
        class_4966 column = generator.method_26261(x, z, context.comp_569(), context.comp_564());
        // Both the surface block and the one below must hold no fluid.
        if (!column.method_32892(y).method_26227().method_15769()
                || !column.method_32892(y - 1).method_26227().method_15769()) {
            return Optional.empty();
        }

        // Colour by the local biome.
        int colour = PylonColours.forBiome(context.comp_563().method_38109(
                class_5742.method_33100(x),
                class_5742.method_33100(y),
                class_5742.method_33100(z),
                context.comp_564().method_42371()));

        // The seed is taken once here, so every piece of this placement uses the same seed.
        long seed = context.comp_566().method_43055();
        return Optional.of(new class_3195.class_7150(new class_2338(x, y, z),
                builder -> builder.method_35462(new PylonPiece(seed, x, y, z, colour))));
    }

    @Override
    public class_7151<?> method_41618() {
        return ModStructures.SIPHON_PYLON;
    }
}
