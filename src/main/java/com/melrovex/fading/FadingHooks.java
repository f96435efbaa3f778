package com.melrovex.fading;

import com.melrovex.MelrovexConfig;
import com.melrovex.gear.ArmourSet;
import com.melrovex.light.LightNetwork;

import net.minecraft.class_1657;
import net.minecraft.class_3218;

/**
 * Helpers linking Fading to armour, lit bellstones and mob detection.
 */
public final class FadingHooks {

    private FadingHooks() {
    }

    /** The player's armour resistance to Fading build-up (0 = none). */
    public static float armourResistance(class_1657 player) {
        // buildRate multiplies by (1 - this), so 1.0 stops build-up entirely and 0.5 halves it.
        return ArmourSet.fadingResistance(player);
    }

    /**
     * Whether a lit bellstone receiver lies within the configured radius of the player's position.
     */
    public static boolean nearLitBellstone(class_1657 player) {
        // Only a server level has a light network to ask; anywhere else no bellstone counts as
        // near.
        if (!(player.method_37908() instanceof class_3218 level)) return false;
        return LightNetwork.get(level).litReceiverNear(
                player.method_24515(), MelrovexConfig.get().bellstoneFadingRadius);
    }

    /**
     * The detection-range multiplier for mobs perceiving this player — the configured deep-Fading
     * multiplier at stage 3, times the armour's own multiplier. 1.0 = no change.
     */
    public static double detectionRangeMultiplier(class_1657 player) {
        // E.g. deep multiplier 0.5 and armour multiplier 0.8 give 0.4; below stage 3 only the
        // armour factor applies.
        double fading = Fading.stage(player) >= Fading.STAGE_DEEP
                ? MelrovexConfig.get().fadingDeepDetectionMultiplier : 1.0;
        return fading * ArmourSet.detectionMultiplier(player);
    }

}
