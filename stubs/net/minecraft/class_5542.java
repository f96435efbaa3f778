// Stand-in for Minecraft's class_5542 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** A crystal cluster or bud: grows out from the face it is on, as tall as its height (in sixteenths). */
public class class_5542 extends class_2248 {
    public static final class_2753 field_27087 = class_2741.field_12525;
    public static final class_2746 WATERLOGGED = class_2741.field_12508;
    private final float height;
    private final float aabbOffset;

    public class_5542(float height, float aabbOffset, class_4970.class_2251 properties) {
        super(properties);
        this.height = height;
        this.aabbOffset = aabbOffset;
        method_9590(method_9564().method_11657(field_27087, class_2350.field_11036).method_11657(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends class_5542> method_53969() {
        return method_54094(p -> new class_5542(height, aabbOffset, p));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_27087, WATERLOGGED);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        float o = aabbOffset, h = height;
        return switch (state.method_11654(field_27087)) {
            case field_11036 -> class_2248.method_9541(o, 0, o, 16 - o, h, 16 - o);
            case field_11033 -> class_2248.method_9541(o, 16 - h, o, 16 - o, 16, 16 - o);
            case field_11043 -> class_2248.method_9541(o, o, 16 - h, 16 - o, 16 - o, 16);
            case field_11035 -> class_2248.method_9541(o, o, 0, 16 - o, 16 - o, h);
            case field_11034 -> class_2248.method_9541(0, o, o, h, 16 - o, 16 - o);
            case field_11039 -> class_2248.method_9541(16 - h, o, o, 16, 16 - o, 16 - o);
        };
    }

    /**
     * Any non-air block behind the cluster holds it up here, whereas Minecraft requires that
     * block's face toward the cluster to be sturdy.
     */
    @Override
    protected boolean method_9558(class_2680 state, class_4538 level, class_2338 pos) {
        class_2350 facing = state.method_11654(field_27087);
        return !level.method_8320(pos.method_10093(facing.method_10153())).method_26215();
    }

    /**
     * Minecraft also schedules a water tick here when the state is waterlogged; this stub does
     * not.
     */
    @Override
    protected class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState,
            class_1936 level, class_2338 pos, class_2338 neighborPos) {
        return direction == state.method_11654(field_27087).method_10153() && !state.method_26184(level, pos)
                ? class_2246.field_10124.method_9564() : state;
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        return method_9564().method_11657(field_27087, context.method_8038()).method_11657(WATERLOGGED,
                context.method_8045().method_8316(context.method_8037()).method_39360(class_3612.field_15910));
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(field_27087, rotation.method_10503(state.method_11654(field_27087)));
    }
}
