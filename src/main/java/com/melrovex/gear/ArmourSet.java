package com.melrovex.gear;

import com.melrovex.MelrovexConfig;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;

/**
 * The three armour sets. Each is a four-piece set (helmet, chestplate, leggings, boots) with a
 * weight class and a starting luster.
 */
public enum ArmourSet {

    /**
     * byId matches these id strings exactly.
     */
    SALVAGERS_GARB("salvagers_garb", Weight.LIGHT, Luster.SALVAGED),
    SPIREWARDEN_MAIL("spirewarden_mail", Weight.MEDIUM, Luster.VESPERINE),
    KILNGLASS_PLATE("kilnglass_plate", Weight.HEAVY, Luster.KILNGLASS);

    public final String id;
    public final Weight weight;
    public final Luster luster;

    ArmourSet(String id, Weight weight, Luster luster) {
        this.id = id;
        this.weight = weight;
        this.luster = luster;
    }

    /** The set with this id, or null if none matches. */
    public static ArmourSet byId(String id) {
        for (ArmourSet set : values()) {
            if (set.id.equals(id)) {
                return set;
            }
        }
        return null;
    }

    /** Pieces of this set currently worn. */
    public int worn(class_1309 entity) {
        int count = 0;
        // Four slots are checked, so the count is always 0 to 4.
        for (class_1304 slot : new class_1304[]{class_1304.field_6169, class_1304.field_6174,
                class_1304.field_6172, class_1304.field_6166}) {
            class_1799 stack = entity.method_6118(slot);
            // Items that are not MelrovexArmorItem never count.
            if (stack.method_7909() instanceof MelrovexArmorItem armour && armour.set() == this) {
                count++;
            }
        }
        return count;
    }

    /** Worn pieces of any set with the given weight class. */
    public static int piecesOfWeight(class_1309 entity, Weight weight) {
        int count = 0;
        for (class_1304 slot : new class_1304[]{class_1304.field_6169, class_1304.field_6174,
                class_1304.field_6172, class_1304.field_6166}) {
            class_1799 stack = entity.method_6118(slot);
            // Counts pieces across all sets. Mixed sets of the same weight add up.
            if (stack.method_7909() instanceof MelrovexArmorItem armour && armour.set().weight == weight) {
                count++;
            }
        }
        return count;
    }

    // ===== the weight mechanics ===============================================================
    // Read against the config on each call.

    /** Fading resistance from worn armour: a Salvager's two-piece adds to it, each heavy piece
     *  takes away from it. Clamped to [-1, 0.9]. */
    public static float fadingResistance(class_1657 player) {
        MelrovexConfig config = MelrovexConfig.get();
        float resistance = 0.0F;
        // Two or more pieces give the bonus once. The full set gives no more.
        if (SALVAGERS_GARB.worn(player) >= 2) {
            resistance += config.salvagersTwoPieceFadingResistance;
        }
        // With heavyFadingPerPiece 0.3 and four heavy pieces this is -1.2, which the clamp raises
        // to -1.
        resistance -= piecesOfWeight(player, Weight.HEAVY) * config.heavyFadingPerPiece;
        return Math.max(-1.0F, Math.min(0.9F, resistance));
    }

    /** The detection-radius multiplier: each light piece lowers it, down to 0.5. */
    public static double detectionMultiplier(class_1657 player) {
        // With lightDetectionPerPiece 0.15 and four light pieces, 1 - 0.6 = 0.4, held at the floor
        // of 0.5.
        return Math.max(0.5, 1.0 - piecesOfWeight(player, Weight.LIGHT) * MelrovexConfig.get().lightDetectionPerPiece);
    }
}
