/*
 * Removes the Herald's arena fence once it is no longer needed. When a fence block first appears,
 * it schedules a check 100 to 119 ticks later. Each check looks for a living Herald in a box
 * reaching 32 blocks out on every axis. If one is found, the check is rescheduled; if none is
 * found, the block turns to air. PART is a 0 to 2 state property that starts at 0.
 */
package com.melrovex.spire;

import com.melrovex.registry.ModBlocks;

import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2758;
import net.minecraft.class_3218;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

/**
 * The Herald's arena fence. It checks periodically and turns to air once
 * no living Herald is within 32 blocks.
 */
public class HeraldFenceBlock extends class_2248 {

    /**
     * Registered in method_9515 and defaulted to 0 in the constructor.
     */
    public static final class_2758 PART = class_2758.method_11867("part", 0, 2);
    static final int CHECK = 100;                 // ~5s between "is the Herald still alive" checks

    public HeraldFenceBlock(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664().method_11657(PART, 0));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(PART);
    }

    @Override
    protected void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 old, boolean moved) {
        super.method_9615(state, level, pos, old, moved);
        // Changing only PART keeps the old state as this block, so no extra check chain is
        // started.
        if (!old.method_27852(this)) {
            // A random 0 to 19 extra ticks spreads the first checks of a freshly built fence
            // across different ticks.
            level.method_39279(pos, this, CHECK + level.field_9229.method_43048(20));
        }
    }

    @Override
    protected void method_9588(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        // Uses an axis-aligned box, so corners up to 32 blocks out on each axis count too, and
        // only entities passing the alive test count.
        if (level.method_8390(Herald.class, new class_238(pos).method_1014(32), class_1309::method_5805).isEmpty()) {
            level.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        } else {
            // Later checks use the fixed interval, keeping each block on its own offset schedule.
            level.method_39279(pos, this, CHECK);
        }
    }

    static boolean is(class_2680 state) {
        return state.method_27852(ModBlocks.HERALD_FENCE);
    }
}
