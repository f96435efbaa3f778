// Stand-in for Minecraft's class_2401 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** A lever: on a floor, wall or ceiling; using it flips it on and off (on: redstone 15). */
public class class_2401 extends class_2383 {
    public static final MapCodec<class_2401> CODEC = method_54094(class_2401::new);
    public static final class_2754<class_2738> field_11007 = class_2741.ATTACH_FACE;
    public static final class_2746 POWERED = class_2741.field_12484;
    private static final class_3414 CLICK = class_3414.method_47908(class_2960.method_60656("block.lever.click"));

    public class_2401(class_4970.class_2251 properties) {
        super(properties);
        method_9590(method_9564().method_11657(field_11177, class_2350.field_11043)
                .method_11657(field_11007, class_2738.field_12471).method_11657(POWERED, false));
    }

    @Override
    protected MapCodec<? extends class_2401> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11007, field_11177, POWERED);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        class_2350 face = context.method_8038();
        class_2738 attach = face == class_2350.field_11036 ? class_2738.field_12475
                : face == class_2350.field_11033 ? class_2738.field_12473 : class_2738.field_12471;
        class_2350 facing = attach == class_2738.field_12471 ? face : context.method_8042();
        return method_9564().method_11657(field_11007, attach).method_11657(field_11177, facing);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
            class_3965 hit) {
        if (level.field_9236) return class_1269.field_5812;
        // Using it here only sets the state and plays the click; Minecraft's lever also updates
        // the neighbours of the block it hangs on, emits a game event and shows redstone particles
        // on the client.
        class_2680 flipped = state.method_28493(POWERED);
        level.method_8652(pos, flipped, 3);
        level.method_8396(null, pos, CLICK, class_3419.field_15245, 0.3F,
                flipped.method_11654(POWERED) ? 0.6F : 0.5F);
        return class_1269.field_21466;
    }

    @Override
    protected boolean method_9506(class_2680 state) {
        return true;
    }

    @Override
    protected int method_9524(class_2680 state, class_1922 level, class_2338 pos, class_2350 direction) {
        return state.method_11654(POWERED) ? 15 : 0;
    }
}
