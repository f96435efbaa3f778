// Stand-in for Minecraft's class_26 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A level's saved data by name. {@link #save} writes the dirty ones to tags and keeps those tags;
 * data asked for later under a saved name is loaded from its tag.
 */
public class class_26 {
    private final Map<String, class_18> cache = new LinkedHashMap<>();
    /**
     * Tags stay in this map; Minecraft's storage writes each one to its own file in the world's
     * data folder.
     */
    private final Map<String, class_2487> saved = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<?> factory, String name) {
        class_18 data = cache.get(name);
        if (data == null) {
            class_2487 tag = saved.get(name);
            data = tag != null ? factory.comp_1752().load(tag, new class_5455()) : factory.comp_1751().get();
            cache.put(name, data);
        }
        return (T) data;
    }

    /** The data if it exists (made or loaded), else null. */
    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_20786(class_18.class_8645<?> factory, String name) {
        if (cache.containsKey(name) || saved.containsKey(name)) return (T) method_17924(factory, name);
        return null;
    }

    public void method_123(String name, class_18 data) {
        cache.put(name, data);
    }

    /** Writes every dirty piece of data to its tag; returns the saved tags by name. */
    public Map<String, class_2487> save() {
        for (Map.Entry<String, class_18> e : cache.entrySet()) {
            if (e.getValue().method_79()) {
                saved.put(e.getKey(), e.getValue().method_75(new class_2487(), new class_5455()));
                e.getValue().method_78(false);
            }
        }
        return new HashMap<>(saved);
    }

    /** Forgets the loaded objects so the next request loads from the saved tags (as a restart would). */
    public void reload() {
        save();
        cache.clear();
    }

    /** Puts saved tags back (from a world save). */
    public void load(Map<String, class_2487> tags) {
        saved.putAll(tags);
    }
}
