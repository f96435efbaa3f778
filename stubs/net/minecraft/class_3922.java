// Stand-in for Minecraft's class_3922 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** A campfire: lit or out, facing the placer. */
public class class_3922 extends class_2248 {
    public static final MapCodec<class_3922> CODEC = method_54094(class_3922::new);
    public static final class_2746 field_17352 = class_2741.field_12548;
    public static final class_2753 FACING = class_2741.field_12481;

    public class_3922(class_4970.class_2251 properties) {
        super(properties);
        method_9590(method_9564().method_11657(field_17352, true).method_11657(FACING, class_2350.field_11043));
    }

    @Override
    protected MapCodec<? extends class_3922> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_17352, FACING);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return class_2248.method_9541(0, 0, 0, 16, 7, 16);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // Only facing is set here; Minecraft also sets waterlogged and signal fire, and lights it
        // only out of water.
        return method_9564().method_11657(FACING, context.method_8042());
    }
}
