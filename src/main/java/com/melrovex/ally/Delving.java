package com.melrovex.ally;

import com.melrovex.registry.ModAttachments;

import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2561;

/** Whether the player knows delving, kept as a player attachment. */
public final class Delving {

    public static boolean knows(final class_1657 player) {
        // A player never taught reads as false.
        return player.getAttachedOrElse(ModAttachments.DELVING, false);
    }

    /**
     * Teach delving once and tell the player.
     *
     * @return whether this call granted anything
     */
    public static boolean learn(final class_1657 player) {
        // This check keeps the message from being sent more than once.
        if (knows(player)) {
            return false;
        }
        player.setAttached(ModAttachments.DELVING, true);
        player.method_43496(
                class_2561.method_43471("message.melrovex.delving.learned")
                        .method_27692(class_124.field_1065));
        return true;
    }

    private Delving() {}
}
