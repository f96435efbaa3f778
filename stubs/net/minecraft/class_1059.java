// Stand-in for Minecraft's class_1059 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A texture atlas. Nothing is stitched from images here: each sprite asked for gets the next
 * cell of a 64 × 64 grid, so every sprite has its own uv rectangle and the same id the same one.
 */
public class class_1059 extends class_1044 {
    /** The block atlas. */
    public static final class_2960 field_5275 = class_2960.method_60655("minecraft", "textures/atlas/blocks.png");

    private static final int GRID = 64;

    private final class_2960 location;
    private final Map<class_2960, class_1058> sprites = new LinkedHashMap<>();

    public class_1059(class_2960 location) {
        this.location = location;
    }

    /** The atlas id. */
    public class_2960 location() {
        return location;
    }

    /** The sprite of an id. */
    public synchronized class_1058 method_4608(class_2960 id) {
        // An unknown id gets a cell too; the game's atlas returns its missing sprite instead.
        return sprites.computeIfAbsent(id, key -> {
            int n = sprites.size() % (GRID * GRID);
            float size = 1.0F / GRID;
            float u = (n % GRID) * size, v = (n / GRID) * size;
            return new class_1058(location, key, u, v, u + size, v + size);
        });
    }
}
