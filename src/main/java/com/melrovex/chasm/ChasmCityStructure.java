package com.melrovex.chasm;

import com.melrovex.registry.ModStructures;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_3195;
import net.minecraft.class_4966;
import net.minecraft.class_7151;

/** The chasm city as a standalone structure, placed as one
 * {@link ChasmCityPiece}.
 *
 * <p>Placement gates:
 * <ul>
 *   <li><b>Slope:</b> the centre and twelve rim samples may differ in height
 *       by at most {@link #MAX_RISE}.</li>
 *   <li><b>Wetness:</b> the centre must be dry; up to {@link #MAX_WET} rim
 *       samples may stand in fluid.</li>
 *   <li><b>Depth:</b> the world must have room for the city below the ground
 *       and for 40 blocks above it.</li>
 * </ul>
 */
public class ChasmCityStructure extends class_3195 {
    public static final com.mojang.serialization.MapCodec<ChasmCityStructure> CODEC =
            method_42699(ChasmCityStructure::new);

    /** Radius of the twelve rim samples around the centre. */
    private static final int RIM_SAMPLE = 46;
    /** Wet rim samples tolerated before the site is rejected. */
    private static final int MAX_WET = 2;
    /** Largest allowed height span across the dry samples. */
    private static final int MAX_RISE = 12;

    public ChasmCityStructure(class_3195.class_7302 settings) {
        super(settings);
    }

    @Override
    protected java.util.Optional<class_3195.class_7150> method_38676(class_3195.class_7149 context) {
        class_1923 chunk = context.comp_568();
        int x = chunk.method_33940(), z = chunk.method_33942();
        class_2794 generator = context.comp_562();

        // Twelve rim samples, then the centre (k == 12). A sample counts as dry
        // when neither the surface block nor the one below holds fluid.
        int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE, wet = 0;
        for (int k = 0; k <= 12; k++) {
            int sx = x, sz = z;
            if (k < 12) {
                double a = Math.toRadians(30 * k);
                // The rim samples are 30° apart at 46 blocks. For k = 1 this gives an offset of
                // (+40, +23).
                sx += (int) Math.round(RIM_SAMPLE * Math.cos(a));
                sz += (int) Math.round(RIM_SAMPLE * Math.sin(a));
            }
            int h = generator.method_18028(sx, sz, class_2902.class_2903.field_13194,
                    context.comp_569(), context.comp_564());
            class_4966 column = generator.method_26261(sx, sz, context.comp_569(), context.comp_564());
            // h is the first free height above the surface, so h - 1 is the top block. Both must
            // be free of fluid for the sample to count as dry.
            if (column.method_32892(h - 1).method_26227().method_15769()
                    && column.method_32892(h).method_26227().method_15769()) {
                lo = Math.min(lo, h);
                hi = Math.max(hi, h);
            } else if (k == 12 || ++wet > MAX_WET) {
                return java.util.Optional.empty();
            }
        }
        // The span is measured over dry samples only.
        if (hi - lo > MAX_RISE) return java.util.Optional.empty();

        // Room below the ground for the city's depth, and 40 blocks above it.
        int ground = lo - 1;
        // The city needs 124 blocks below the ground. For example, ground 64 over a bottom of -64
        // passes, since -60 > -64.
        if (ground - 120 - 4 <= context.comp_569().method_31607()
                || ground + 40 >= context.comp_569().method_31600()) {
            return java.util.Optional.empty();
        }

        // The turn is a whole degree from 0 to 359, taken from the context's random.
        int turn = context.comp_566().method_43048(360);
        // The +8 offset puts the origin at the chunk's middle, where the centre sample was taken.
        class_2338 origin = new class_2338(chunk.method_8326(), ground, chunk.method_8328())
                .method_10069(8, 0, 8);
        return java.util.Optional.of(new class_3195.class_7150(origin,
                builder -> builder.method_35462(new ChasmCityPiece(origin, turn))));
    }

    @Override
    public class_7151<?> method_41618() {
        return ModStructures.CHASM_CITY;
    }
}
