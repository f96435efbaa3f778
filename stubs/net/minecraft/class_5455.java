// Stand-in for Minecraft's class_5455 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * RegistryAccess: every registry by key. The built-in registries come from class_7923; any other
 * registry (biomes, damage types, dimensions, loot tables) is one shared live registry per key,
 * made on first use, so every instance of this class sees the same contents.
 */
public class class_5455 implements class_7225.class_7874 {
    private static final Map<class_5321<?>, class_2378<?>> DYNAMIC = new ConcurrentHashMap<>();

    public class_5455() {
    }

    /** registryOrThrow */
    @SuppressWarnings("unchecked")
    public <T> class_2378<T> method_30530(class_5321<? extends class_2378<? extends T>> key) {
        class_2378<?> builtIn = class_7923.all().get(key);
        if (builtIn != null) {
            return (class_2378<T>) builtIn;
        }
        // An unknown key gets a new empty registry here, where the game throws.
        return (class_2378<T>) DYNAMIC.computeIfAbsent(key, k -> new class_2378<>((class_5321<class_2378<T>>) k));
    }

    @Override
    public <T> class_7225.class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> registryKey) {
        return method_30530(registryKey);
    }
}
