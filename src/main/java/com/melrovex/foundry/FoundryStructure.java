package com.melrovex.foundry;

import com.mojang.serialization.MapCodec;
import com.melrovex.Melrovex;
import com.melrovex.registry.ModStructures;

import java.util.Optional;

import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2470;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_3195;
import net.minecraft.class_4966;
import net.minecraft.class_5742;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7151;
import net.minecraft.class_7924;

/**
 * The Sun Foundry as a standalone structure, placed as one {@link FoundryPiece}.
 *
 * <p>The grade is the ground at the canyon's mouth line through the furnace
 * hall. Placement gates:
 * <ul>
 *   <li><b>Dry:</b> no fluid at the grade or in front of the gate.</li>
 *   <li><b>Relief:</b> the samples over the footprint may stand at most
 *       {@link #MAX_RISE} above or {@link #MAX_DROP} below the grade: the mesa
 *       covers what rises, the foundations and the blend fill what falls.</li>
 *   <li><b>Room:</b> the foundations below and the mesa's sky above fit in the world.</li>
 * </ul>
 * The land (banded badlands, snowy or mountain stone) follows the biome at the grade.
 */
public class FoundryStructure extends class_3195 {
    public static final MapCodec<FoundryStructure> CODEC = method_42699(FoundryStructure::new);

    /** Biomes whose foundry is cut from banded badlands stone. */
    static final class_6862<class_1959> BADLANDS = class_6862.method_40092(class_7924.field_41236,
            Melrovex.id("foundry/badlands"));
    /** Biomes whose foundry stands in snow. */
    static final class_6862<class_1959> SNOWY = class_6862.method_40092(class_7924.field_41236,
            Melrovex.id("foundry/snowy"));

    static final int MAX_RISE = 40;
    static final int MAX_DROP = 16;

    /** Local samples over the footprint {x, z}: the gate, the halls, the wings and the back. */
    private static final int[][] SAMPLES = {
            {0, -40}, {-30, -30}, {30, -30}, {-50, 0}, {50, 0}, {-50, 40}, {50, 40},
            {0, 30}, {-30, 64}, {30, 64}, {0, 64}};

    public FoundryStructure(class_3195.class_7302 settings) {
        super(settings);
    }

    @Override
    protected Optional<class_3195.class_7150> method_38676(class_3195.class_7149 context) {
        class_1923 chunk = context.comp_568();
        int x = chunk.method_33940(), z = chunk.method_33942();
        class_2794 generator = context.comp_562();
        class_2470 rotation = class_2470.method_16548(context.comp_566());

        // The heightmap gives the first free height; minus 1 is the top block, which is the grade.
        int y = generator.method_18028(x, z, class_2902.class_2903.field_13194,
                context.comp_569(), context.comp_564()) - 1;
        // Keep four blocks of margin past the foundations and past the sky, against the world's
        // bottom and top.
        if (y - FoundryLayout.FOUNDATION_DEPTH - 4 <= context.comp_569().method_31607()
                || y + FoundryLayout.SKY + 4 >= context.comp_569().method_31600()) {
            return Optional.empty();
        }
        if (wet(context, x, z)) return Optional.empty();
        // The gate's approach must be dry too.
        class_2338 gate = FoundryLayout.rotate(0, 0, FoundryLayout.MESA_Z0 - 6, rotation);
        if (wet(context, x + gate.method_10263(), z + gate.method_10260())) return Optional.empty();

        for (int[] s : SAMPLES) {
            // Samples turn with the piece, so they stay over its footprint. With a grade of 70,
            // heights 54 to 110 pass; 53 or 111 fails.
            class_2338 at = FoundryLayout.rotate(s[0], 0, s[1], rotation);
            int h = generator.method_18028(x + at.method_10263(), z + at.method_10260(),
                    class_2902.class_2903.field_13194, context.comp_569(), context.comp_564()) - 1;
            if (h - y > MAX_RISE || y - h > MAX_DROP) return Optional.empty();
        }

        // The biome is looked up at the grade, in 4-block biome coordinates.
        class_6880<class_1959> biome = context.comp_563().method_38109(class_5742.method_33100(x),
                class_5742.method_33100(y), class_5742.method_33100(z), context.comp_564().method_42371());
        FoundryLayout.Land land = biome.method_40220(BADLANDS) ? FoundryLayout.Land.BADLANDS
                : biome.method_40220(SNOWY) ? FoundryLayout.Land.SNOWY : FoundryLayout.Land.MOUNTAINS;

        class_2338 origin = new class_2338(x, y, z);
        return Optional.of(new class_3195.class_7150(origin,
                builder -> builder.method_35462(new FoundryPiece(origin, rotation, land))));
    }

    /** Whether the surface at a column, or the block under it, holds fluid. */
    private static boolean wet(class_3195.class_7149 context, int x, int z) {
        class_2794 generator = context.comp_562();
        int h = generator.method_18028(x, z, class_2902.class_2903.field_13194, context.comp_569(), context.comp_564());
        class_4966 column = generator.method_26261(x, z, context.comp_569(), context.comp_564());
        // h is the first free height and h - 1 the top block; fluid at either counts as wet.
        return !column.method_32892(h).method_26227().method_15769()
                || !column.method_32892(h - 1).method_26227().method_15769();
    }

    @Override
    public class_7151<?> method_41618() {
        return ModStructures.FOUNDRY;
    }
}
