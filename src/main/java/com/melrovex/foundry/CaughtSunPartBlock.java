package com.melrovex.foundry;

import com.mojang.serialization.MapCodec;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModItems;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2464;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4970;

/**
 * One block of a caught sun's body: lit while the sun burns (the whole body
 * lights its hall), dim once it is an ember. Breaking any part brings the
 * whole sun down, and a conquered sun leaves its trophy.
 */
public class CaughtSunPartBlock extends class_2248 {
    public static final MapCodec<CaughtSunPartBlock> CODEC = method_54094(CaughtSunPartBlock::new);
    public static final class_2746 LIT = class_2746.method_11825("lit");

    /** Set while a shatter clears the body, so its own removals start no other. */
    private static boolean shattering;

    public CaughtSunPartBlock(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664().method_11657(LIT, true));
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(LIT);
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Override
    protected void method_9606(class_2680 state, class_1937 level, class_2338 pos, class_1657 player) {
        // Server only. A null player plays it to everyone near, the breaker included.
        if (!level.field_9236)
            level.method_8396(null, pos, class_3417.field_26980, class_3419.field_15245, 1.5f,
                    1.1f + level.field_9229.method_43057() * 0.1f);
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean moved) {
        super.method_9536(state, level, pos, newState, moved);
        // A part removed by anything but a shatter brings the whole sun down.
        if (!newState.method_27852(this) && !shattering && level instanceof class_3218 sl) shatter(sl, pos);
    }

    /** Clears the sun round a removed part, with a burst at the anchor, and drops the trophy if it was conquered. */
    static void shatter(class_3218 level, class_2338 part) {
        // Search the 11-block cube (r = ceil(3.5) + 1 = 5) for the anchor; the first one found
        // wins. Small suns are searched with the large reach too.
        int r = (int) Math.ceil(CaughtSunBlockEntity.REACH) + 1;
        class_2338 anchor = null;
        for (class_2338 p : class_2338.method_10097(part.method_10069(-r, -r, -r), part.method_10069(r, r, r)))
            if (level.method_8320(p).method_27852(ModBlocks.CAUGHT_SUN)) {
                anchor = p.method_10062();
                break;
            }
        // With no anchor found, the parts round the broken one are still cleared.
        class_2338 centre = anchor != null ? anchor : part;
        // Read before the anchor is cleared, since removing it takes its block entity with it.
        boolean won = anchor != null && level.method_8321(anchor) instanceof CaughtSunBlockEntity sun && sun.conquered();
        // Each removal below calls method_9536 on the part. The flag keeps those calls from
        // starting more shatters, and finally clears it even if a removal throws.
        shattering = true;
        try {
            for (class_2338 p : class_2338.method_10097(centre.method_10069(-r, -r, -r), centre.method_10069(r, r, r)))
                if (level.method_8320(p).method_27852(ModBlocks.CAUGHT_SUN_PART))
                    level.method_8652(p, class_2246.field_10124.method_9564(), 3);
            if (anchor != null) level.method_8652(anchor, class_2246.field_10124.method_9564(), 3);
        } finally {
            shattering = false;
        }
        if (anchor != null) {
            double x = anchor.method_10263() + 0.5, y = anchor.method_10264() + 0.5, z = anchor.method_10260() + 0.5;
            level.method_14199(class_2398.field_11240, x, y, z, 80, 2.2, 2.2, 2.2, 0.1);
            level.method_14199(class_2398.field_11251, x, y, z, 60, 2.5, 2.5, 2.5, 0.05);
            level.method_43128(null, x, y, z, class_3417.field_26942, class_3419.field_15245, 4.0f, 0.7f);
            level.method_43128(null, x, y, z, class_3417.field_15081, class_3419.field_15245, 4.0f, 0.5f);
            if (won) class_2248.method_9577(level, anchor, new class_1799(ModItems.CAUGHT_SUN_TROPHY));
        }
    }
}
