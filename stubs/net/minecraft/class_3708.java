// Stand-in for Minecraft's class_3708 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** A barrel: faces any way, open or shut. */
public class class_3708 extends class_2248 {
    public static final MapCodec<class_3708> CODEC = method_54094(class_3708::new);
    public static final class_2753 field_16320 = class_2741.field_12525;
    public static final class_2746 OPEN = class_2741.OPEN;

    public class_3708(class_4970.class_2251 properties) {
        super(properties);
        method_9590(method_9564().method_11657(field_16320, class_2350.field_11043).method_11657(OPEN, false));
    }

    @Override
    protected MapCodec<? extends class_3708> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_16320, OPEN);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        return method_9564().method_11657(field_16320, context.method_7715().method_10153());
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(field_16320, rotation.method_10503(state.method_11654(field_16320)));
    }
}
