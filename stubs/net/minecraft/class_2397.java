// Stand-in for Minecraft's class_2397 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/**
 * Leaves: their distance (1..7) to the nearest log follows their neighbours; leaves that are not
 * persistent and are 7 away from any log decay on a random tick.
 */
public class class_2397 extends class_2248 {
    public static final MapCodec<class_2397> CODEC = method_54094(class_2397::new);
    public static final class_2758 DISTANCE = class_2741.DISTANCE;
    public static final class_2746 field_11200 = class_2741.PERSISTENT;
    public static final class_2746 WATERLOGGED = class_2741.field_12508;

    public class_2397(class_4970.class_2251 properties) {
        super(properties);
        method_9590(method_9564().method_11657(DISTANCE, 7).method_11657(field_11200, false)
                .method_11657(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends class_2397> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(DISTANCE, field_11200, WATERLOGGED);
    }

    @Override
    protected boolean method_9542(class_2680 state) {
        return state.method_11654(DISTANCE) == 7 && !state.method_11654(field_11200);
    }

    @Override
    protected void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        // Decaying leaves are removed here without dropping anything, whereas Minecraft's leaves
        // drop their loot first.
        if (method_9542(state)) level.method_8650(pos, false);
    }

    @Override
    protected class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState,
            class_1936 level, class_2338 pos, class_2338 neighborPos) {
        // Distance is recomputed at once from all six neighbours; Minecraft schedules a tick and
        // recomputes it then.
        int distance = 7;
        for (class_2350 d : class_2350.values()) {
            distance = Math.min(distance, distanceAt(level.method_8320(pos.method_10093(d))) + 1);
        }
        return state.method_11657(DISTANCE, distance);
    }

    private static int distanceAt(class_2680 state) {
        if (state.method_26164(class_3481.field_15475) || state.method_27852(class_2246.field_10431)) return 0;
        return state.method_28498(DISTANCE) ? state.method_11654(DISTANCE) : 7;
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        return method_9564().method_11657(field_11200, true);
    }
}
