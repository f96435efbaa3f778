package com.melrovex.pylon;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1297;

/** Which entity marked which target with a Pylon Shard, and until when.
 *  Kept in memory only. */
public final class ShardMarks {

    private record Mark(UUID owner, long until) {}
    /**
     * Keyed by target UUID, so marking a target again replaces the previous owner and time.
     */
    private static final Map<UUID, Mark> MARKS = new HashMap<>();

    public static void mark(class_1297 target, class_1297 owner, int ticks) {
        // The expiry uses the target's world time. Marking at time 100 for 20 ticks gives an
        // expiry of 120.
        MARKS.put(target.method_5667(), new Mark(owner.method_5667(), target.method_37908().method_8510() + ticks));
    }

    /** True if {@code attacker} is what {@code target} is marked from, and the
     *  mark hasn't run out. An expired mark is cleared when checked. */
    public static boolean markedBy(class_1297 target, class_1297 attacker) {
        Mark m = MARKS.get(target.method_5667());
        if (m == null) return false;
        // A mark still counts on its last tick. With an expiry of 120 it holds at 120 and is
        // removed at 121.
        if (m.until < target.method_37908().method_8510() || !target.method_5805()) {
            MARKS.remove(target.method_5667());
            return false;
        }
        // A live mark owned by someone else is kept and simply returns false.
        return m.owner.equals(attacker.method_5667());
    }

    private ShardMarks() {}
}
