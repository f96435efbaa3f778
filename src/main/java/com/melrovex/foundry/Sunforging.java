package com.melrovex.foundry;

import com.melrovex.registry.ModAttachments;

import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2561;

/**
 * Whether a player knows sunforging, kept as a player attachment.
 */
public final class Sunforging {
    public static boolean knows(class_1657 player) {
        // A player without the attachment reads as not knowing.
        return player.getAttachedOrElse(ModAttachments.SUNFORGING, false);
    }

    /** Teaches sunforging; false if the player already knew it. */
    public static boolean learn(class_1657 player) {
        // A second learn writes nothing and sends no message.
        if (knows(player)) return false;
        player.setAttached(ModAttachments.SUNFORGING, true);
        player.method_43496(class_2561.method_43471("message.melrovex.sunforging.learned")
                .method_27692(class_124.field_1065));
        return true;
    }

    private Sunforging() {}
}
