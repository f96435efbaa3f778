// Stand-in for Minecraft's class_2513 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** A melon or pumpkin stem: grows as a crop does here. */
public class class_2513 extends class_2302 {
    public static final MapCodec<class_2513> CODEC = method_54094(class_2513::new);

    public class_2513(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends class_2513> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        // No fruit is grown here, unlike Minecraft's stem.
        super.method_9514(state, level, pos, random);
    }

    @Override
    public boolean method_9651(class_4538 level, class_2338 pos, class_2680 state) {
        return super.method_9651(level, pos, state);
    }
}
