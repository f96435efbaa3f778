// Stand-in for Minecraft's class_5544 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** Candles: one to four, lit or not. */
public class class_5544 extends class_2248 {
    public static final MapCodec<class_5544> CODEC = method_54094(class_5544::new);
    public static final class_2758 field_27174 = class_2741.CANDLES;
    public static final class_2746 field_27175 = class_2741.field_12548;
    public static final class_2746 WATERLOGGED = class_2741.field_12508;

    public class_5544(class_4970.class_2251 properties) {
        super(properties);
        method_9590(method_9564().method_11657(field_27174, 1).method_11657(field_27175,
                false).method_11657(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends class_5544> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_27174, field_27175, WATERLOGGED);
    }

    /**
     * Every count above one shares a 5 to 11 box here, while Minecraft gives two, three and four
     * candles different boxes.
     */
    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        int n = state.method_11654(field_27174);
        return class_2248.method_9541(n == 1 ? 7 : 5, 0, n == 1 ? 7 : 5, n == 1 ? 9 : 11, 6, n == 1 ? 9 : 11);
    }

    /** Clicking candles with a candle adds one. */
    @Override
    public class_2680 method_9605(class_1750 context) {
        class_2680 there = context.method_8045().method_8320(context.method_8037());
        if (there.method_27852(this)) return there.method_28493(field_27174);
        // A new candle is never waterlogged here, unlike Minecraft.
        return method_9564();
    }

    @Override
    protected boolean method_9616(class_2680 state, class_1750 context) {
        return context.method_8041().method_31574(method_8389()) && state.method_11654(field_27174) < 4;
    }
}
