package com.melrovex.mob;

import com.melrovex.MelrovexConfig;
import com.melrovex.registry.ModEffects;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1293;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

/**
 * The Marks patrols put on players: which patrol Marked each player and when
 * the Mark was last seen. A Mark lapses once it has gone unseen for longer
 * than {@code markClearUnseenTicks}.
 */
public final class LanternMark {
    /**
     * One Mark per player.
     */
    private record Mark(UUID patrol, long lastSeen) {}

    /**
     * This is static, so one map is shared by every level, keyed by player UUID.
     */
    private static final Map<UUID, Mark> MARKS = new ConcurrentHashMap<>();

    public static void mark(class_3222 player, UUID patrol, long now) {
        // This replaces any earlier Mark, even one from another patrol, and restarts its last-seen
        // stamp.
        MARKS.put(player.method_5667(), new Mark(patrol, now));
        player.method_6092(new class_1293(
                ModEffects.MARKED, MelrovexConfig.get().markDurationTicks, 0, false, true, true));
    }

    /** True if this player holds a Mark from the given patrol. */
    public static boolean isMarkedBy(class_1657 player, @Nullable UUID patrol) {
        Mark m = MARKS.get(player.method_5667());
        // Both the map entry and an active MARKED effect are required; a null patrol never
        // matches.
        return m != null && patrol != null && Objects.equals(m.patrol(), patrol)
                && player.method_6059(ModEffects.MARKED);
    }

    /** Refresh the last-seen stamp of an existing Mark. */
    public static void seen(class_1657 player, long now) {
        // This does nothing for an unmarked player; it never creates a Mark.
        MARKS.computeIfPresent(player.method_5667(), (id, m) -> new Mark(m.patrol(), now));
    }

    /**
     * Whether {@code entity} still holds a Mark. A Mark lapses (and is cleared)
     * once it has gone unseen past {@code markClearUnseenTicks}.
     */
    static boolean stillHeld(class_1309 entity, long now) {
        Mark m = MARKS.get(entity.method_5667());
        if (m == null) return false;
        // With markClearUnseenTicks 200 and lastSeen 1000, the Mark is still held at 1200 and
        // cleared at 1201.
        if (now - m.lastSeen() > MelrovexConfig.get().markClearUnseenTicks) {
            MARKS.remove(entity.method_5667());
            return false;
        }
        return true;
    }

    private LanternMark() {}
}
