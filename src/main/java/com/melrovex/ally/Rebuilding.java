package com.melrovex.ally;

import com.melrovex.registry.ModAttachments;

import net.minecraft.class_1657;

/**
 * Whether a player has learned the Rebuilder's Canticle — the Rebuilding ability.
 *
 * <p>The ability is stored as an attachment on the player, so it survives the Canticle item being
 * dropped or moved between inventories.
 */
public final class Rebuilding {

    public static boolean knows(class_1657 player) {
        // A player without the attachment counts as not knowing the Rebuilding.
        return player.getAttachedOrElse(ModAttachments.REBUILDING, false);
    }

    /** Learn the Canticle. Returns false if the player already knew it. */
    public static boolean learn(class_1657 player) {
        if (knows(player)) {
            return false;
        }
        // This class only ever sets the value to true and never clears it.
        player.setAttached(ModAttachments.REBUILDING, true);
        return true;
    }

    private Rebuilding() {
    }
}
