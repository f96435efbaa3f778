/*
 * Server-side checks for the anchor spike abilities. throwSpike and snap each check a per-player
 * cooldown first, then the configured limits, then spend grace, and only then act through
 * AnchorSpike and play sounds. Ready times live in one in-memory map from player UUID to a
 * two-slot array, indexed by THROW and SNAP, which cool writes and ready reads. Every refusal
 * after the ready check starts a cooldown, so repeated presses while refused are throttled, and
 * noGrace blocks both abilities at once.
 */
package com.melrovex.device;

import com.melrovex.MelrovexConfig;
import com.melrovex.grace.GraceStorage;
import com.melrovex.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;

import org.joml.Vector3f;

/**
 * Server-side spike cooldowns and abilities. Each player's placed anchor
 * is an {@link AnchorSpike}.
 */
public final class AnchorSpikes {

    /**
     * Indexes into each player's ready-time array. The array is created with exactly two slots in
     * cool, so a new ability index would need a larger array there.
     */
    private static final int THROW = 0, SNAP = 1;
    /**
     * Keyed by player UUID. Nothing here removes entries, and a missing entry means both abilities
     * are ready.
     */
    private static final Map<UUID, long[]> READY_AT = new HashMap<>();

    /**
     * Shared particle parameters for the bursts spawned at both ends of a snap.
     */
    private static final class_2390 TEAL =
            new class_2390(new Vector3f(0.44f, 0.94f, 0.86f), 1.2f);

    /**
     * Compares the world's current tick with the stored ready tick, and a player with no entry is
     * ready. Example: cooled at tick 100 for 20 ticks, the ability is ready again from tick 120.
     */
    static boolean ready(class_1657 player, int what) {
        long[] r = READY_AT.get(player.method_5667());
        return r == null || player.method_37908().method_8510() >= r[what];
    }

    /**
     * Stores now plus ticks in the given slot, creating a zeroed array on first use. The zero left
     * in the other slot keeps that ability ready.
     */
    static void cool(class_1657 player, int what, int ticks) {
        READY_AT.computeIfAbsent(player.method_5667(), u -> new long[2])
                [what] = player.method_37908().method_8510() + ticks;
    }

    /** Throw one spike, spending grace. */
    static void throwSpike(class_3222 player) {
        MelrovexConfig c = MelrovexConfig.get();
        // While on cooldown the call returns silently, with no sound and no new cooldown.
        if (!ready(player, THROW)) return;
        // When every allowed spike is out, an empty sound plays and the full throw cooldown still
        // applies, though nothing is thrown.
        if (AnchorSpike.out(player.method_5667()) >= c.anchorSpikeCount) {
            player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    ModSounds.ANCHOR_EMPTY, class_3419.field_15248, 0.6f, 1.0f);
            cool(player, THROW, c.anchorThrowCooldown);
            return;
        }
        // With the player's ability flag set, grace is neither checked nor spent; otherwise
        // tryConsume must succeed before the throw.
        if (!player.method_31549().field_7477
                && !GraceStorage.tryConsume(player, c.anchorThrowGrace)) {
            noGrace(player);
            return;
        }
        // The throw comes only after grace is taken, so a refused throw never costs grace.
        AnchorSpike.throwFrom(player);
        player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                ModSounds.ANCHOR_THROW, class_3419.field_15248, 1f, 1f);
        cool(player, THROW, c.anchorThrowCooldown);
    }

    /** Snap to the placed anchor's stand and recall it, spending grace. */
    static void snap(class_3222 player) {
        MelrovexConfig c = MelrovexConfig.get();
        if (!ready(player, SNAP)) return;
        class_3218 level = player.method_51469();

        AnchorSpike anchor = AnchorSpike.anchorOf(player.method_5667());
        // A missing anchor and an anchor with no stand position are both treated as having no
        // anchor.
        if (anchor == null || anchor.stand() == null) {
            player.method_7353(
                    class_2561.method_43471("item.melrovex.anchor_spikes.no_anchor"), true);
            level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    ModSounds.ANCHOR_EMPTY, class_3419.field_15248, 0.6f, 1.0f);
            cool(player, SNAP, 10);
            return;
        }
        // The anchor-to-player distance is compared with the configured range, and anything
        // farther refuses with a short ten-tick cooldown.
        if (anchor.method_5739(player) > c.anchorSnapRange) {
            player.method_7353(
                    class_2561.method_43471("item.melrovex.anchor_spikes.too_far"), true);
            cool(player, SNAP, 10);
            return;
        }
        // Room is checked before grace is spent, so a blocked snap costs nothing.
        class_243 to = standingSpot(player, anchor.stand());
        if (to == null) {
            player.method_7353(
                    class_2561.method_43471("item.melrovex.anchor_spikes.no_room"), true);
            cool(player, SNAP, 10);
            return;
        }
        if (!player.method_31549().field_7477
                && !GraceStorage.tryConsume(player, c.anchorSnapGrace)) {
            noGrace(player);
            return;
        }
        // The start position is captured before the teleport, so the departure burst and sound
        // appear where the player stood.
        class_243 from = player.method_19538();
        level.method_14199(TEAL, from.field_1352, from.field_1351 + 1, from.field_1350,
                24, 0.3, 0.6, 0.3, 0.02);
        level.method_43128(null, from.field_1352, from.field_1351, from.field_1350,
                ModSounds.ANCHOR_SNAP, class_3419.field_15248, 1f, 1f);
        player.method_14251(level, to.field_1352, to.field_1351, to.field_1350, player.method_36454(), player.method_36455());
        player.method_38785();
        level.method_14199(TEAL, to.field_1352, to.field_1351 + 1, to.field_1350,
                24, 0.3, 0.6, 0.3, 0.02);
        level.method_43128(null, to.field_1352, to.field_1351, to.field_1350,
                ModSounds.ANCHOR_SNAP, class_3419.field_15248, 1f, 1.2f);
        anchor.recall(true);
        cool(player, SNAP, c.anchorSnapCooldown);
    }

    /** The stand block, or one below or above, whichever first has room for the player. */
    private static class_243 standingSpot(class_3222 player, class_2338 stand) {
        // Tries the stand's height first, then one block down, then one up, each at the block's
        // horizontal centre and floor height. Example: a stand at (10, 64, -3) is tried first as
        // (10.5, 64, -2.5).
        for (int dy : new int[]{0, -1, 1}) {
            class_2338 p = stand.method_10069(0, dy, 0);
            class_243 at = new class_243(p.method_10263() + 0.5, p.method_10264(), p.method_10260() + 0.5);
            // A box derived from the player, placed at the candidate, is passed to the world
            // check, and that check decides whether the player fits there.
            if (player.method_37908().method_8587(player, player.method_18377(player.method_18376()).method_30757(at)))
                return at;
        }
        // Null when none of the three heights fits, and snap then refuses with the no-room
        // message.
        return null;
    }

    private static void noGrace(class_3222 player) {
        player.method_7353(
                class_2561.method_43471("item.melrovex.anchor_spikes.no_grace"), true);
        player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                ModSounds.ANCHOR_EMPTY, class_3419.field_15248, 0.6f, 0.8f);
        // Both slots get ten ticks, so running out of grace on either ability briefly blocks the
        // other as well.
        cool(player, THROW, 10);
        cool(player, SNAP, 10);
    }

    private AnchorSpikes() {}
}
