package com.melrovex.device;

import com.melrovex.fx.Fx;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_3222;

/**
 * Per-player, per-ability ready times for the fold abilities, mirrored to
 * the client. Held in memory only, so cooldowns do not survive a restart.
 */
public final class FoldCooldowns {

    /**
     * COUNT sizes every player's array, so any new ability index must stay below it.
     */
    public static final int PULL = 0, PUSH = 1, CLAP = 2, CRUSH = 3, SENSE = 4, COUNT = 5;

    private static final Map<UUID, long[]> READY_AT = new HashMap<>();

    public static boolean ready(class_1657 player, int ability) {
        long[] r = READY_AT.get(player.method_5667());
        // A player with no entry is ready for every ability.
        return r == null || player.method_37908().method_8510() >= r[ability];
    }

    /** Start a cooldown and tell the client. */
    public static void start(class_3222 player, int ability, int ticks) {
        READY_AT.computeIfAbsent(player.method_5667(), u -> new long[COUNT])
                [ability] = player.method_37908().method_8510() + ticks;
        // The client is sent the duration in ticks, not the absolute ready time.
        Fx.sendTo(player, 43, -1, ability, ticks);
    }

    /**
     * Drops every fold cooldown for the player at once.
     */
    static void forget(class_1657 player) {
        READY_AT.remove(player.method_5667());
    }

    private FoldCooldowns() {}
}
