/*
 * Applies the Kilnglass Plate effects to server players. lessen reduces incoming damage: two
 * pieces scale beam-tagged damage, and the full set can spend a ward charge against a large hit.
 * The tick handler that init registers refills those charges on a countdown and spawns ember
 * motes. lessen, tick and charges all read and mutate the same per-player entry in WARD.
 */
package com.melrovex.gear;

import com.melrovex.MelrovexConfig;
import com.melrovex.light.LightMoteOptions;
import com.melrovex.registry.ModTags;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5819;
import net.minecraft.class_8103;
import net.minecraft.server.MinecraftServer;

/** The Kilnglass set's effects: beam refraction, a regrowing ward against heavy hits, and ember motes. */
public final class KilnglassWard {

    /**
     * Keys are held weakly, so an entry goes away once its player object is unreachable. Each
     * int[] is mutated in place as {charges, regrow countdown}.
     */
    private static final Map<class_1657, int[]> WARD = new WeakHashMap<>();
    /**
     * Ember colour values. Each mote takes one at random.
     */
    private static final int[] EMBER = {0xFF7A1E, 0xFF9A30, 0xFFB850, 0xFFD890};

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(KilnglassWard::tick);
    }

    /** {charges, regrow countdown} for a body, allocated on first touch. */
    private static int[] ward(class_1657 player) {
        // A new entry starts with the charge count configured at that moment and a zero countdown.
        return WARD.computeIfAbsent(player, key -> new int[]{MelrovexConfig.get().kilnWardCharges, 0});
    }

    /** The damage the plate lets through: two pieces refract beams, and the full set spends a ward
     *  charge to soften a heavy hit that doesn't bypass invulnerability. */
    public static float lessen(class_1309 entity, class_1282 source, float amount) {
        // Only class_3222 entities are affected; any other entity gets the amount back unchanged.
        if (!(entity instanceof class_3222 player)) {
            return amount;
        }
        int pieces = ArmourSet.KILNGLASS_PLATE.worn(player);
        if (pieces < 2) {
            return amount;
        }
        MelrovexConfig config = MelrovexConfig.get();
        // With a refraction of 0.25, a beam hit of 8 drops to 6.
        if (source.method_48789(ModTags.IS_BEAM)) {
            amount *= 1.0F - config.kilnRefraction;
        }
        // The threshold is compared after refraction, so a refracted beam hit can fall below it
        // and keep the charge.
        if (pieces >= 4 && amount >= config.kilnWardThreshold && !source.method_48789(class_8103.field_42242)) {
            int[] ward = ward(player);
            if (ward[0] > 0) {
                // Spending a charge restarts the regrow countdown, even if an earlier regrow was
                // partway done. With a share of 0.5, a hit of 12 becomes 6.
                ward[0]--;
                ward[1] = config.kilnWardRegrow;
                amount *= 1.0F - config.kilnWardShare;
                flare(player);
            }
        }
        return amount;
    }

    private static void flare(class_3222 player) {
        class_3218 level = player.method_51469();
        class_5819 random = player.method_59922();
        // The flare is 28 ember motes thrown outward in random horizontal directions, followed by
        // two sounds at chest height.
        for (int i = 0; i < 28; i++) {
            double angle = random.method_43058() * Math.PI * 2.0;
            double speed = 0.08 + random.method_43058() * 0.12;
            level.method_14199(new LightMoteOptions(EMBER[random.method_43048(EMBER.length)]),
                    player.method_23317(), player.method_23318() + 0.6 + random.method_43058() * 1.2, player.method_23321(),
                    0, Math.cos(angle) * speed, 0.05 + random.method_43058() * 0.12, Math.sin(angle) * speed, 1.0);
        }
        level.method_43128(null, player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
                class_3417.field_14970, class_3419.field_15248, 0.7F, 0.6F);
        level.method_43128(null, player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
                class_3417.field_15081, class_3419.field_15248, 0.6F, 1.3F);
    }

    private static void tick(MinecraftServer server) {
        MelrovexConfig config = MelrovexConfig.get();
        for (class_3222 player : server.method_3760().method_14571()) {
            int pieces = ArmourSet.KILNGLASS_PLATE.worn(player);
            // A player with no Kilnglass piece, or for whom method_7325 holds, gets neither
            // regrowth nor motes.
            if (pieces == 0 || player.method_7325()) {
                continue;
            }
            int charges = 0;
            if (pieces >= 4) {
                int[] ward = ward(player);
                // The countdown only ticks while charges are below the maximum. When it reaches
                // zero, one charge returns and the countdown restarts, so with a regrow of 100
                // each spent charge comes back about 100 ticks apart.
                if (ward[0] < config.kilnWardCharges && --ward[1] <= 0) {
                    ward[0]++;
                    ward[1] = config.kilnWardRegrow;
                }
                charges = ward[0];
            }
            // Ember motes: more with more pieces worn and more ward charges held.
            if (player.field_6012 % 3 != 0 || player.method_5767()) {
                continue;
            }
            class_5819 random = player.method_59922();
            class_3218 level = player.method_51469();
            // Chance can exceed 1. With four pieces and two charges it is 0.48 + 0.60 = 1.08,
            // which gives one sure mote plus an 8% chance of a second.
            double chance = 0.12 * pieces + 0.30 * charges;
            while (chance > 0) {
                if (random.method_43058() < chance) {
                    class_243 at = player.method_19538().method_1031(
                            (random.method_43058() - 0.5) * 0.7,
                            0.3 + random.method_43058() * 1.5,
                            (random.method_43058() - 0.5) * 0.7);
                    level.method_14199(new LightMoteOptions(EMBER[random.method_43048(EMBER.length)]),
                            at.field_1352, at.field_1351, at.field_1350, 0, (random.method_43058() - 0.5) * 0.02,
                            0.03 + random.method_43058() * 0.04, (random.method_43058() - 0.5) * 0.02, 1.0);
                }
                // Each pass of the loop accounts for at most one mote.
                chance -= 1.0;
            }
        }
    }

    /** Ward charges held, or 0 without the full set. */
    public static int charges(class_1657 player) {
        // Calling this with the full set worn creates the entry if it is absent, so the first call
        // returns the configured full charge count.
        return ArmourSet.KILNGLASS_PLATE.worn(player) >= 4 ? ward(player)[0] : 0;
    }

    private KilnglassWard() {
    }
}
