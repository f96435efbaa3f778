// Stand-in for Minecraft's class_1060 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** The texture manager: textures by id, dynamic ones under fresh ids. */
public class class_1060 {
    private final Map<class_2960, class_1044> textures = new LinkedHashMap<>();
    private final Map<String, Integer> dynamicCounts = new LinkedHashMap<>();

    public class_1060() {
    }

    /** Registers a dynamic texture under a fresh id ("minecraft:dynamic/<name>_<n>") and returns it. */
    public class_2960 method_4617(String name, class_1043 texture) {
        int n = dynamicCounts.merge(name, 1, Integer::sum);
        class_2960 id = class_2960.method_60655("minecraft", "dynamic/" + name.toLowerCase(Locale.ROOT) + "_" + n);
        textures.put(id, texture);
        return id;
    }

    /** Frees and forgets the texture at an id. */
    public void method_4615(class_2960 id) {
        class_1044 texture = textures.remove(id);
        if (texture != null) texture.close();
    }

    /** The texture registered at an id, or null. */
    public class_1044 texture(class_2960 id) {
        return textures.get(id);
    }
}
