// Stand-in for Minecraft's class_2269 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** A button: pressed (powered) or not. */
public class class_2269 extends class_2248 {
    public static final MapCodec<class_2269> CODEC = method_54094(class_2269::new);
    public static final class_2746 POWERED = class_2741.field_12484;

    public class_2269(class_4970.class_2251 properties) {
        super(properties);
        method_9590(method_9564().method_11657(POWERED, false));
    }

    @Override
    protected MapCodec<? extends class_2269> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Minecraft's button also has facing and attach-face properties; not here.
        builder.method_11667(POWERED);
    }
}
