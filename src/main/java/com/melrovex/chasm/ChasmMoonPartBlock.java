package com.melrovex.chasm;

import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModItems;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2464;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4970;

/**
 * One block of the chasm moon's body. Removing any part brings down the whole moon
 * (see {@code #shatter}).
 */
public class ChasmMoonPartBlock extends class_2248 {
    /** Set while a shatter is clearing the body, so the removals it makes don't start
        another one. */
    private static boolean shattering;

    public ChasmMoonPartBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected class_2464 method_9604(class_2680 baseState) {
        return class_2464.field_11455;
    }

    @Override
    protected void method_9606(class_2680 state, class_1937 world, class_2338 pos, class_1657 player) {
        // Server only. When a player starts hitting a part, a sound plays there with pitch 0.6 to
        // 0.7.
        if (!world.field_9236)
            world.method_8396(null, pos, class_3417.field_26980, class_3419.field_15245, 1.5f,
                0.6f + world.field_9229.method_43057() * 0.1f);
    }

    /**
     * Another state of this same block counts as kept, not removed. Client worlds never shatter.
     */
    @Override
    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState,
                               boolean moved) {
        super.method_9536(state, world, pos, newState, moved);
        // A part removed by anything other than a shatter brings the whole moon down.
        if (!newState.method_27852(this) && !shattering && world instanceof class_3218 sw)
            shatter(sw, pos);
    }

    /** Clears the moon around a removed part, with effects at the anchor, and drops the
        trophy if the moon had been conquered. */
    static void shatter(class_3218 world, class_2338 part) {
        // Same reach as body(), 5 for REACH 3.6, so the anchor lies within this cube of any of its
        // parts.
        int r = (int) Math.ceil(ChasmMoonBlockEntity.REACH) + 1;
        class_2338 anchor = null;
        // The first anchor in iteration order wins. It is copied because the iteration reuses one
        // mutable position.
        for (class_2338 p : class_2338.method_10097(part.method_10069(-r, -r, -r), part.method_10069(r, r, r)))
            if (world.method_8320(p).method_27852(ModBlocks.CHASM_MOON)) {
                anchor = p.method_10062();
                break;
            }
        // Without an anchor nearby, clear around the removed part instead.
        class_2338 centre = anchor != null ? anchor : part;
        // Read before the anchor is cleared, because its block entity goes with it.
        boolean won = anchor != null && world.method_8321(anchor) instanceof ChasmMoonBlockEntity be && be.conquered();
        // The flag is static and shared by every world. The finally resets it even if a removal
        // throws.
        shattering = true;
        try {
            // Around the anchor this covers the whole sphere. Around a lone part, only parts
            // within 5 blocks are cleared.
            for (class_2338 p : class_2338.method_10097(centre.method_10069(-r, -r, -r), centre.method_10069(r, r, r)))
                if (world.method_8320(p).method_27852(ModBlocks.CHASM_MOON_PART))
                    world.method_8652(p, class_2246.field_10124.method_9564(), 3);
            if (anchor != null)
                world.method_8652(anchor, class_2246.field_10124.method_9564(), 3);
        } finally {
            shattering = false;
        }
        if (anchor != null) {
            double x = anchor.method_10263();
            // Same centre as body(): the corner x and z, RISE above the base.
            double y = anchor.method_10264() + ChasmMoonBlockEntity.RISE;
            double z = anchor.method_10260();
            world.method_14199(class_2398.field_11207, x, y, z, 120, 2.2, 2.2, 2.2, 0.08);
            world.method_14199(class_2398.field_29644, x, y, z, 60, 2.5, 2.5, 2.5, 0.2);
            world.method_43128(null, x, y, z, class_3417.field_26942, class_3419.field_15245, 4.0f, 0.5f);
            world.method_43128(null, x, y, z, class_3417.field_15081, class_3419.field_15245, 4.0f, 0.6f);
            // The trophy drops at the now-empty anchor position.
            if (won)
                class_2248.method_9577(world, anchor, new class_1799(ModItems.CHASM_MOON_TROPHY));
        }
    }
}
