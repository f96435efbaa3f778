/*
 * A plain block that, when used on the server, sends the player LandingSpires.describe for its
 * position. The message goes to chat, not the action bar.
 */
package com.melrovex.spire;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

/** Tells the player what this seal belongs to when used. */
public class SpireSealBlock extends class_2248 {
    public SpireSealBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        if (level instanceof class_3218 server) player.method_7353(LandingSpires.describe(server, pos), false);
        return class_1269.method_29236(level.field_9236);
    }
}
