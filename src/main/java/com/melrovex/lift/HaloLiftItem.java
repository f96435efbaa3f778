/*
 * Turns a use on a LiftRailBlock into a new HaloPlatform in this item's look and adds that
 * platform to the server level, playing the arrive sound. Any other clicked block passes with
 * field_5811, and client levels answer field_5812 without spawning anything. The server consumes
 * one item, unless a user is present whose field_7477 flag is set.
 */
package com.melrovex.lift;

import com.melrovex.registry.ModSounds;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3419;

/** A folded halo lift of one look: used on a lift rail, it sets a {@link HaloPlatform} riding it. */
public class HaloLiftItem extends class_1792 {
    /**
     * Passed unchanged to HaloPlatform.place, which stores it as the platform's look.
     */
    private final int look;

    public HaloLiftItem(class_1792.class_1793 settings, int look) {
        super(settings);
        this.look = look;
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_2338 rail = context.method_8037();
        class_2680 state = context.method_8045().method_8320(rail);
        if (!(state.method_26204() instanceof LiftRailBlock)) return class_1269.field_5811;
        if (!(context.method_8045() instanceof class_3218 level)) return class_1269.field_5812;

        // place puts the platform two blocks out from the rail along the rail's field_11177
        // facing, at the rail's own height, and leaves it out of the level until method_8649 below
        // adds it.
        HaloPlatform platform = HaloPlatform.place(level, rail, state.method_11654(LiftRailBlock.field_11177),
                rail.method_10264(), look);
        level.method_8649(platform);
        level.method_43128(null, platform.method_23317(), platform.method_23318(), platform.method_23321(),
                ModSounds.HALO_LIFT_ARRIVE, class_3419.field_15254, 1.0f, 1.0f);

        class_1657 player = context.method_8036();
        class_1799 stack = context.method_8041();
        // A use with no player still spends the item.
        if (player == null || !player.method_31549().field_7477) stack.method_7934(1);
        return class_1269.field_21466;
    }
}
