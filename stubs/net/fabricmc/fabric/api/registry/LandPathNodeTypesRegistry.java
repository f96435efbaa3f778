// Stand-in for Fabric API's LandPathNodeTypesRegistry (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.registry;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2248;
import net.minecraft.class_7;

import org.jetbrains.annotations.Nullable;

/** Path node types that land mobs' path finding gives to blocks: on the block, and beside it. */
public final class LandPathNodeTypesRegistry {
    private static final Map<class_2248, class_7[]> TYPES = new HashMap<>();

    public static void register(class_2248 block, class_7 nodeType, @Nullable class_7 nodeTypeIfNeighbor) {
        synchronized (TYPES) {
            TYPES.put(block, new class_7[] {nodeType, nodeTypeIfNeighbor});
        }
    }

    /** The node type registered for the block (beside it when {@code neighbor}), or null. */
    @Nullable
    public static class_7 getPathNodeType(class_2248 block, boolean neighbor) {
        synchronized (TYPES) {
            class_7[] types = TYPES.get(block);
            return types == null ? null : types[neighbor ? 1 : 0];
        }
    }

    private LandPathNodeTypesRegistry() {
    }
}
