// Stand-in for Fabric API's ColorProviderRegistry (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1935;
import net.minecraft.class_2248;
import net.minecraft.class_322;
import net.minecraft.class_326;

import org.jetbrains.annotations.Nullable;

/** The tint providers of blocks and items, kept per block or item. */
public final class ColorProviderRegistry<T, P> {
    public static final ColorProviderRegistry<class_2248, class_322> BLOCK = new ColorProviderRegistry<>(false);
    public static final ColorProviderRegistry<class_1935, class_326> ITEM = new ColorProviderRegistry<>(true);

    private final Map<Object, P> providers = new HashMap<>();
    private final boolean items;

    private ColorProviderRegistry(boolean items) {
        this.items = items;
    }

    @SafeVarargs
    public final void register(P provider, T... objects) {
        for (T object : objects) {
            providers.put(key(object), provider);
        }
    }

    /** The provider registered for a block or item, or null. */
    @Nullable
    public P get(T object) {
        return providers.get(key(object));
    }

    private Object key(Object object) {
        return items && object instanceof class_1935 item ? item.method_8389() : object;
    }
}
