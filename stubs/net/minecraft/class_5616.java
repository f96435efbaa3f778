// Stand-in for Minecraft's class_5616 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The block entity renderer providers, by block entity type; each renderer is made on first use and kept. */
public final class class_5616 {
    private static final Map<class_2591<?>, class_5614<?>> PROVIDERS = new LinkedHashMap<>();
    private static final Map<class_2591<?>, class_827<?>> RENDERERS = new HashMap<>();

    /** Keeps the provider of the block entity type (a later one replaces an earlier one). */
    public static <T extends class_2586> void method_32144(class_2591<? extends T> type, class_5614<T> provider) {
        PROVIDERS.put(type, provider);
        RENDERERS.remove(type);
    }

    /** Every registered type with its provider, in registration order. */
    public static Map<class_2591<?>, class_5614<?>> providers() {
        return Collections.unmodifiableMap(PROVIDERS);
    }

    /** The renderer of the block entity's type (made on first use), or null if none is registered. */
    @SuppressWarnings("unchecked")
    public static <T extends class_2586> class_827<T> renderer(T blockEntity) {
        class_2591<?> type = blockEntity.method_11017();
        class_827<?> renderer = RENDERERS.get(type);
        if (renderer == null) {
            class_5614<?> provider = PROVIDERS.get(type);
            if (provider == null) return null;
            renderer = provider.create(new class_5614.class_5615());
            RENDERERS.put(type, renderer);
        }
        return (class_827<T>) renderer;
    }

    private class_5616() {
    }
}
