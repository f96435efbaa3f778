// Stand-in for Minecraft's class_1317 (not served here): the spawn rules of entity types.
package net.minecraft;

/** Spawn rules: a predicate per entity type. */
public final class class_1317 {

    /** Whether a mob of a type may spawn at a position. */
    @FunctionalInterface
    public interface class_4306<T extends class_1297> {
        boolean test(class_1299<T> type, class_5425 level, class_3730 reason, class_2338 pos, class_5819 random);
    }

    private class_1317() {
    }
}
