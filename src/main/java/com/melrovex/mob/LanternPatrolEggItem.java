/*
 * On a server world, spawns a three-scout patrol beside the clicked face. It then takes one item
 * unless a player is present whose field_7477 ability flag is set.
 */
package com.melrovex.mob;

import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1838;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3730;

/**
 * The Lantern-Patrol Egg: spawns a mixed patrol of three beside the clicked
 * face. Consumed unless the player builds instantly.
 */
public class LanternPatrolEggItem extends class_1792 {
    public LanternPatrolEggItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        if (context.method_8045() instanceof class_3218 level) {
            // Offset one block from the clicked block toward the clicked face, so the patrol's
            // centre is not inside it.
            class_2338 at = context.method_8037().method_10093(context.method_8038());
            PatrolSpawner.spawnPatrol(level, at, 3, class_3730.field_16465, level.method_8409());
            if (context.method_8036() == null || !context.method_8036().method_31549().field_7477) {
                context.method_8041().method_7934(1);
            }
            return class_1269.field_21466;
        }
        // On any other world nothing spawns and the stack is untouched.
        return class_1269.field_5812;
    }
}
