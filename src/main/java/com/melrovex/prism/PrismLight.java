package com.melrovex.prism;

import com.melrovex.MelrovexConfig;
import com.melrovex.codex.Codex;
import com.melrovex.fx.Fx;
import com.melrovex.light.LightNetwork;
import com.melrovex.light.Mirrorwards;
import com.melrovex.mob.LightLance;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModItems;
import com.melrovex.registry.ModTags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5321;

/**
 * PRISM LIGHT — how the awake Prism Edge answers a light beam.
 *
 * <ul>
 *   <li><b>Glint</b> — while an awake edge is held and the player stands in a
 *       beam, prism-glint blocks are placed in the feet and head cells (air that
 *       is not ward glint, or glint already there), facing the way the player
 *       faces. Every few ticks in the beam the sword gains resonance.</li>
 *   <li><b>Caught</b> — beam damage (or a light lance) taken while facing its
 *       source, with no mirrorward raised, is reduced to a configured fraction;
 *       the sword gains resonance and the caught flag is set.</li>
 * </ul>
 *
 * <p>Glint blocks are borrowed, never owned: tracked per player and removed as
 * soon as the player moves on, leaves the beam, drops the sword, or logs off.
 */
public final class PrismLight {

    /** A player's currently borrowed glint blocks. */
    private record Held(class_5321<class_1937> dimension, List<class_2338> cells) {}

    /**
     * Keyed by player; each entry holds at most the two cells placed on the last tick, in the
     * dimension they were placed in.
     */
    private static final Map<UUID, Held> HELD = new HashMap<>();
    /** Players who have caught a beam hit (cleared when spent or on logout). */
    private static final Set<UUID> CAUGHT = new HashSet<>();

    /**
     * On disconnect the player's glint is removed and any unspent caught flag dropped, so neither
     * outlives the session.
     */
    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (class_3222 player : server.method_3760().method_14571()) {
                tick(player);
            }
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            release(handler.field_14140);
            CAUGHT.remove(handler.field_14140.method_5667());
        });
    }

    // ---------------------------------------------------------------- awakening

    /** The edge just woke in the player's hand — a message, chimes, and three
     *  rising tones around the hilt. */
    static void awaken(class_3222 player) {
        class_3218 level = player.method_51469();
        player.method_7353(class_2561.method_43471(
                "item.melrovex.prism_edge.awakens").method_27692(class_124.field_1076), true);
        class_243 at = player.method_19538().method_1031(0, 1.2, 0);
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                class_3417.field_15081, class_3419.field_15248, 1.0F, 1.2F);
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                class_3417.field_14703, class_3419.field_15248, 1.2F, 1.5F);
        for (int i = 0; i < 3; i++) {
            level.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                    class_3417.field_43154, class_3419.field_15248, 1.1F, 0.8F + i * 0.25F);
        }
        // Same effect id as the caught flash; the leading 0.0 marks the awakening, while the
        // caught flash sends 1.0.
        Fx.send(level, at, 118, player.method_5628(), new double[]{0.0});
    }

    // ----------------------------------------------------------------- glint

    /** Whether this cell is currently borrowed as glint by any player. */
    public static boolean holds(class_3218 level, class_2338 pos) {
        // Scans every holder, but each holds at most two cells, so the cost grows only with the
        // number of players in beams.
        for (Held held : HELD.values()) {
            if (held.dimension() == level.method_27983() && held.cells().contains(pos)) return true;
        }
        return false;
    }

    private static void tick(class_3222 player) {
        class_1799 sword = player.method_6047();
        class_3218 level = player.method_51469();
        boolean holding = sword.method_31574(ModItems.PRISM_EDGE)
                && PrismEdgeItem.awake(sword) && player.method_5805() && !player.method_7325();
        Held old = HELD.get(player.method_5667());
        // Players who neither hold an awake edge nor have glint out cost nothing further.
        if (old == null && !holding) return;
        // Where glint should be: the feet and head cells, in a beam, if they are
        // air (not ward glint) or already prism glint.
        List<class_2338> want = new ArrayList<>();
        if (holding) {
            LightNetwork network = LightNetwork.get(level);
            class_2338 feet = player.method_24515();
            for (class_2338 cell : List.of(feet, feet.method_10084())) {
                class_2680 state = level.method_8320(cell);
                // The ward-glint test only matters if that block reports itself as air; ward glint
                // is never overwritten.
                boolean placeable = state.method_27852(ModBlocks.PRISM_GLINT)
                        || (state.method_26215() && !state.method_27852(ModBlocks.WARD_GLINT));
                if (placeable && network.inBeam(cell)) want.add(cell);
            }
        }
        // Retire cells that left the want-set (moved, left the beam, stopped).
        if (old != null) {
            class_3218 was = level.method_8503().method_3847(old.dimension());
            for (class_2338 cell : old.cells()) {
                // Cells still wanted in this level are kept, so standing still does not remove and
                // re-place glint each tick. If the old dimension can no longer be resolved, its
                // cells are left as they are.
                if (was != null && !(was == level && want.contains(cell))) clear(was, cell);
            }
        }
        // Place / renew, facing the way the player faces.
        class_2350 facing = player.method_5735();
        List<class_2338> placed = new ArrayList<>();
        for (class_2338 cell : want) {
            class_2680 state = level.method_8320(cell);
            if (state.method_27852(ModBlocks.PRISM_GLINT)) {
                if (state.method_11654(PrismGlintBlock.FACING) != facing) {
                    // Rewritten only when the facing changed, so a still player causes no block
                    // updates.
                    level.method_8652(cell, state.method_11657(PrismGlintBlock.FACING, facing), 3);
                }
                placed.add(cell);
            } else if (state.method_26215() && !state.method_27852(ModBlocks.WARD_GLINT)) {
                level.method_8652(cell,
                        ModBlocks.PRISM_GLINT.method_9564().method_11657(PrismGlintBlock.FACING, facing),
                        3);
                placed.add(cell);
            }
        }
        // Dropping the entry makes the next placement count as a first glint again, so leaving and
        // re-entering a beam repeats the chime and codex call.
        if (placed.isEmpty()) {
            HELD.remove(player.method_5667());
            return;
        }
        HELD.put(player.method_5667(), new Held(level.method_27983(), placed));
        if (old == null) {
            // first glint: a soft chime and a codex entry
            level.method_43128(null, player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
                    class_3417.field_43154, class_3419.field_15248, 0.9F, 1.6F);
            Codex.discover(player, "prism_edge.prism_in_beam");
        }
        // Paced by world time, not time in the beam: one resonance per 5 game ticks, e.g. 20 ticks
        // in a beam give 4, and the first may come 0 to 4 ticks after entering.
        if (level.method_8510() % 5 == 0) PrismEdgeItem.resonate(sword, MelrovexConfig.get().prismResonanceBeam);
    }

    private static void release(class_3222 player) {
        // Removed from the map first so holds() stops reporting these cells before they are
        // cleared.
        Held old = HELD.remove(player.method_5667());
        if (old == null) return;
        // Old cells are resolved through the server by their recorded dimension, since the player
        // may now be in another one.
        class_3218 was = player.method_51469().method_8503().method_3847(old.dimension());
        if (was != null) {
            for (class_2338 cell : old.cells()) clear(was, cell);
        }
    }

    private static void clear(class_3218 level, class_2338 cell) {
        // Only prism glint is removed; anything that replaced it at that cell is left standing.
        if (level.method_8320(cell).method_27852(ModBlocks.PRISM_GLINT)) {
            level.method_8650(cell, false);
        }
    }

    // ----------------------------------------------------------- prism caught

    /**
     * Called from the damage hook. With an awake edge in hand, a hit from a beam
     * or a light lance (not self-inflicted, not while still invulnerable to it)
     * is caught when no mirrorward is raised and the player faces its source:
     * the sword gains resonance, the caught flag is set, and only
     * {@code prismCaughtTaken} of the damage lands. Anything else passes as is.
     */
    public static float caught(class_3222 player, class_1282 source, float amount) {
        class_1799 sword = player.method_6047();
        if (!sword.method_31574(ModItems.PRISM_EDGE) || !PrismEdgeItem.awake(sword)
                || source.method_5529() == player) {
            return amount;
        }
        // While the counter is above 10, or the player is immune to this source, hits pass
        // uncaught, so repeated beam ticks in that window neither resonate nor set the flag.
        if (player.field_6008 > 10 || player.method_5679(source)) return amount;

        if (!source.method_48789(ModTags.IS_BEAM) && !(source.method_5526() instanceof LightLance)) {
            return amount;
        }
        if (Mirrorwards.raised(player)) return amount;
        class_243 from = source.method_5510();
        // Unit vector from the eyes to the source, dotted with the look vector: 0 or less means
        // the source is at least 90 degrees off the look, e.g. directly to the side. A source with
        // no position skips this test and is always caught.
        if (from != null && from.method_1020(player.method_33571()).method_1029()
                .method_1026(player.method_5828(1.0F)) <= 0.0) {
            return amount; // hits from behind are not caught
        }

        MelrovexConfig config = MelrovexConfig.get();
        PrismEdgeItem.resonate(sword, config.prismResonanceCaught);
        // Stays set until spendCaught() takes it or the player disconnects; repeated catches do
        // not stack.
        CAUGHT.add(player.method_5667());
        Codex.discover(player, "prism_edge.caught_light");
        class_3218 level = player.method_51469();
        level.method_43128(null, player.method_23317(), player.method_23318() + 1, player.method_23321(),
                class_3417.field_43154, class_3419.field_15248, 1.2F, 1.8F);
        level.method_43128(null, player.method_23317(), player.method_23318() + 1, player.method_23321(),
                class_3417.field_26944, class_3419.field_15248, 1.0F, 1.4F);
        class_243 at = player.method_19538().method_1031(0, 1.2, 0);
        Fx.send(level, at, 118, player.method_5628(), new double[]{1.0});
        // For example 8 damage with prismCaughtTaken 0.25 lands as 2.
        return (float) (amount * config.prismCaughtTaken);
    }

    /** Consumes the caught flag; true if it was set. */
    static boolean spendCaught(class_3222 player) {
        // Set.remove doubles as test-and-clear, so each catch can be spent once.
        return CAUGHT.remove(player.method_5667());
    }

    private PrismLight() {}
}
