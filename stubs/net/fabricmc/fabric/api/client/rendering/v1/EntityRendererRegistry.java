// Stand-in for Fabric API's EntityRendererRegistry (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_5617;

import org.jetbrains.annotations.Nullable;

/** The renderer factory of each entity type, kept as registered. */
public final class EntityRendererRegistry {
    private static final Map<class_1299<?>, class_5617<?>> FACTORIES = new LinkedHashMap<>();

    public static <E extends class_1297> void register(class_1299<? extends E> entityType,
            class_5617<E> entityRendererFactory) {
        FACTORIES.put(entityType, entityRendererFactory);
    }

    /** The factory registered for a type, or null. */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <E extends class_1297> class_5617<E> get(class_1299<E> entityType) {
        return (class_5617<E>) FACTORIES.get(entityType);
    }

    public static Map<class_1299<?>, class_5617<?>> all() {
        return Collections.unmodifiableMap(FACTORIES);
    }

    private EntityRendererRegistry() {
    }
}
