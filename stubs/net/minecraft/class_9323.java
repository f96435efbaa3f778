// Stand-in for Minecraft's class_9323 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** DataComponentMap: data component types to values, as an item's defaults. */
public class class_9323 {
    /**
     * Mutable here, unlike Minecraft's DataComponentMap, which cannot be changed once built.
     */
    private final Map<class_9331<?>, Object> values = new LinkedHashMap<>();

    public class_9323() {
    }

    /** get: the value of a component, or null. */
    @SuppressWarnings("unchecked")
    public <T> T method_57829(class_9331<? extends T> type) {
        return (T) values.get(type);
    }

    /** Whether the map holds the component. */
    public boolean has(class_9331<?> type) {
        return values.containsKey(type);
    }

    /** Sets (or with null removes) one value. */
    public <T> void set(class_9331<T> type, T value) {
        if (value == null) {
            values.remove(type);
        } else {
            values.put(type, value);
        }
    }

    public Set<class_9331<?>> types() {
        return Collections.unmodifiableSet(values.keySet());
    }

    public Map<class_9331<?>, Object> asMap() {
        return Collections.unmodifiableMap(values);
    }

    public class_9323 copy() {
        class_9323 copy = new class_9323();
        copy.values.putAll(values);
        return copy;
    }

    /** A builder that writes into an existing map, as Fabric's default-component modification does. */
    public static Builder builder(class_9323 target) {
        return new Builder(target);
    }

    /** Builder */
    public static class Builder {
        private final class_9323 target;

        public Builder() {
            this(new class_9323());
        }

        Builder(class_9323 target) {
            this.target = target;
        }

        /** set: the value of a component (null removes it). */
        public <T> Builder method_57840(class_9331<T> type, T value) {
            target.set(type, value);
            return this;
        }

        public class_9323 build() {
            return target;
        }
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
