// Stand-in for Minecraft's class_1317 (not served here): the spawn rules of entity types.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Spawn rules: a predicate per entity type, set when the type is built (see class_1299.class_1300). */
public final class class_1317 {
    private static final Map<class_1299<?>, class_4306<?>> RULES = new ConcurrentHashMap<>();

    /** Keeps the spawn rule of an entity type. */
    static <T extends class_1297> void register(class_1299<T> type, class_4306<T> rule) {
        // A second rule for a type replaces the first here; Minecraft throws on a duplicate
        // registration.
        RULES.put(type, rule);
    }

    /** Whether a mob of the type may spawn at the position: its spawn rule, or yes for a type without one. */
    @SuppressWarnings("unchecked")
    public static <T extends class_1297> boolean checkSpawnRules(class_1299<T> type, class_5425 level,
            class_3730 reason, class_2338 pos, class_5819 random) {
        class_4306<T> rule = (class_4306<T>) RULES.get(type);
        return rule == null || rule.test(type, level, reason, pos, random);
    }

    /** Whether a mob of a type may spawn at a position. */
    @FunctionalInterface
    public interface class_4306<T extends class_1297> {
        boolean test(class_1299<T> type, class_5425 level, class_3730 reason, class_2338 pos, class_5819 random);
    }

    private class_1317() {
    }
}
