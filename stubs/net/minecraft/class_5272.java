// Stand-in for Minecraft's class_5272 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/** The item model predicates registered per item, by id. */
public final class class_5272 {
    private static final Map<class_1792, Map<class_2960, class_6395>> PROPERTIES = new HashMap<>();

    /** register(item, id, function) */
    public static void method_27879(class_1792 item, class_2960 id, class_6395 function) {
        PROPERTIES.computeIfAbsent(item, k -> new LinkedHashMap<>()).put(id, function);
    }

    /** The predicate registered for the stack's item, or null. */
    @Nullable
    public static class_6395 get(class_1799 stack, class_2960 id) {
        // Minecraft falls back to properties shared by all items; not here.
        Map<class_2960, class_6395> byId = PROPERTIES.get(stack.method_7909());
        return byId == null ? null : byId.get(id);
    }

    /** The predicates registered for an item, by id. */
    public static Map<class_2960, class_6395> of(class_1792 item) {
        Map<class_2960, class_6395> byId = PROPERTIES.get(item);
        return byId == null ? Map.of() : Collections.unmodifiableMap(byId);
    }

    private class_5272() {
    }
}
