// Stand-in for Minecraft's class_8922 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** A copper bulb: lit and powered flags. */
public class class_8922 extends class_2248 {
    public static final MapCodec<class_8922> CODEC = method_54094(class_8922::new);
    public static final class_2746 field_47082 = class_2741.field_12548;
    public static final class_2746 POWERED = class_2741.field_12484;

    /**
     * Only the flags; Minecraft's bulb also toggles on redstone.
     */
    public class_8922(class_4970.class_2251 properties) {
        super(properties);
        method_9590(method_9564().method_11657(field_47082, false).method_11657(POWERED, false));
    }

    @Override
    protected MapCodec<? extends class_8922> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_47082, POWERED);
    }
}
