// Stand-in for Minecraft's class_5341 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.Set;
import java.util.function.Predicate;

/** LootItemCondition: a test on the loot context that gates a pool or an entry. */
public interface class_5341 extends Predicate<class_47> {
    /** getType */
    class_5342 method_29325();

    /** getReferencedContextParams */
    default Set<class_169<?>> method_293() {
        return Set.of();
    }

    /** Builder: makes the condition (the mod passes lambdas). */
    @FunctionalInterface
    interface Builder {
        class_5341 build();
    }
}
