// Stand-in for Minecraft's class_8567 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Map;

/** LootParams: the level and the parameters a loot roll is made with. */
public final class class_8567 {
    private final class_3218 level;
    private final Map<class_169<?>, Object> params;
    private final class_173 paramSet;

    private class_8567(class_3218 level, Map<class_169<?>, Object> params, class_173 paramSet) {
        this.level = level;
        this.params = params;
        this.paramSet = paramSet;
    }

    public class_3218 level() {
        return level;
    }

    public class_173 paramSet() {
        return paramSet;
    }

    /** The parameter's value, or null. */
    @SuppressWarnings("unchecked")
    public <T> T param(class_169<T> param) {
        return (T) params.get(param);
    }

    /** Builder */
    public static class class_8568 {
        private final class_3218 level;
        private final Map<class_169<?>, Object> params = new IdentityHashMap<>();

        public class_8568(class_3218 level) {
            this.level = level;
        }

        /** withParameter */
        public <T> class_8568 method_51874(class_169<T> param, T value) {
            params.put(param, value);
            return this;
        }

        /** create */
        public class_8567 method_51875(class_173 paramSet) {
            // No check against the set; Minecraft throws on a missing required or a disallowed
            // parameter.
            return new class_8567(level, new IdentityHashMap<>(params), paramSet);
        }
    }
}
