// Stand-in for Fabric API's ResourceManagerHelper (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

/** The reload listeners of a pack kind (client resources or server data), run in order on a reload. */
public final class ResourceManagerHelper {
    private static final Map<class_3264, ResourceManagerHelper> HELPERS = new EnumMap<>(class_3264.class);

    private final List<IdentifiableResourceReloadListener> listeners = new ArrayList<>();

    private ResourceManagerHelper() {
    }

    public static ResourceManagerHelper get(class_3264 type) {
        return HELPERS.computeIfAbsent(type, k -> new ResourceManagerHelper());
    }

    public void registerReloadListener(IdentifiableResourceReloadListener listener) {
        for (IdentifiableResourceReloadListener existing : listeners) {
            if (existing.getFabricId().equals(listener.getFabricId())) {
                throw new IllegalStateException("Tried to register resource reload listener "
                        + listener.getFabricId() + " twice!");
            }
        }
        listeners.add(listener);
    }

    public List<IdentifiableResourceReloadListener> listeners() {
        return Collections.unmodifiableList(listeners);
    }

    /** A reload (not Fabric's: for the start): runs each synchronous listener with the manager. */
    public void reload(class_3300 manager) {
        for (IdentifiableResourceReloadListener listener : new ArrayList<>(listeners)) {
            if (listener instanceof SimpleSynchronousResourceReloadListener simple) {
                simple.method_14491(manager);
            }
        }
    }

    public boolean has(class_2960 id) {
        for (IdentifiableResourceReloadListener listener : listeners) {
            if (listener.getFabricId().equals(id)) {
                return true;
            }
        }
        return false;
    }
}
