// Stand-in for Minecraft's class_2282 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** A cocoa pod on a jungle log: faces the log, ages 0 to 2 through random ticks or bone meal. */
public class class_2282 extends class_2383 implements class_2256 {
    /**
     * Nothing here ties the pod to the block it faces: this stub defines no survival check, while
     * Minecraft's cocoa breaks unless a jungle log is on its facing side.
     */
    public static final MapCodec<class_2282> CODEC = method_54094(class_2282::new);
    public static final class_2758 AGE = class_2741.AGE_2;

    public class_2282(class_4970.class_2251 properties) {
        super(properties);
        method_9590(method_9564().method_11657(field_11177, class_2350.field_11043).method_11657(AGE, 0));
    }

    @Override
    protected MapCodec<? extends class_2282> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177, AGE);
    }

    @Override
    protected boolean method_9542(class_2680 state) {
        return state.method_11654(AGE) < 2;
    }

    @Override
    protected void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        int age = state.method_11654(AGE);
        if (age < 2 && random.method_43048(5) == 0) {
            level.method_8652(pos, state.method_11657(AGE, age + 1), 2);
        }
    }

    @Override
    public boolean method_9651(class_4538 level, class_2338 pos, class_2680 state) {
        return state.method_11654(AGE) < 2;
    }

    @Override
    public boolean method_9650(class_1937 level, class_5819 random, class_2338 pos, class_2680 state) {
        return true;
    }

    @Override
    public void method_9652(class_3218 level, class_5819 random, class_2338 pos, class_2680 state) {
        level.method_8652(pos, state.method_11657(AGE, state.method_11654(AGE) + 1), 2);
    }
}
