// Stand-in for Minecraft's class_5321 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/** A typed key: the registry it belongs to plus the id inside it. Interned, so keys compare by identity too. */
public final class class_5321<T> {
    private static final Map<String, class_5321<?>> INTERNED = new ConcurrentHashMap<>();
    static final class_2960 ROOT = class_2960.method_60656("root");

    private final class_2960 registry;
    private final class_2960 location;

    private class_5321(class_2960 registry, class_2960 location) {
        this.registry = registry;
        this.location = location;
    }

    @SuppressWarnings("unchecked")
    private static <T> class_5321<T> intern(class_2960 registry, class_2960 location) {
        return (class_5321<T>) INTERNED.computeIfAbsent(registry + " / " + location, k -> new class_5321<>(registry, location));
    }

    /** create: a key in the given registry. */
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registryKey, class_2960 location) {
        return intern(registryKey.location, location);
    }

    /** createRegistryKey: the key of a registry itself. */
    public static <T> class_5321<class_2378<T>> method_29180(class_2960 location) {
        return intern(ROOT, location);
    }

    /** location */
    public class_2960 method_29177() {
        return location;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5321<?> other && registry.equals(other.registry) && location.equals(other.location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(registry, location);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
