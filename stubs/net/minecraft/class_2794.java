// Stand-in for Minecraft's class_2794 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.List;

/**
 * A chunk generator, plain: a flat stack of layers from a lowest y upwards, the same everywhere, with a
 * biome source. Structures ask it for the ground height and the column of blocks at a position.
 */
public class class_2794 {
    private final class_1966 biomeSource;
    private final int minY;
    private final List<class_2680> layers;

    /** A generator whose column holds the layers (bottom first) from {@code minY}; air above them. */
    public class_2794(class_1966 biomeSource, int minY, List<class_2680> layers) {
        this.biomeSource = biomeSource;
        this.minY = minY;
        this.layers = List.copyOf(layers);
    }

    public class_1966 getBiomeSource() {
        return biomeSource;
    }

    /** getBaseHeight: the y just above the topmost non-air block of the column (the floor if none). */
    public int method_18028(int x, int z, class_2902.class_2903 type, class_5539 heightAccessor,
            class_7138 randomState) {
        int bottom = Math.max(minY, heightAccessor.method_31607());
        for (int y = Math.min(minY + layers.size(), heightAccessor.method_31600()) - 1; y >= bottom; y--) {
            // Tests for air, ignoring the heightmap type; Minecraft's flat source tests layers
            // with the type's predicate.
            if (!layers.get(y - minY).method_26215()) {
                return y + 1;
            }
        }
        return heightAccessor.method_31607();
    }

    /** getBaseColumn: the column of blocks at the position, over the accessor's build range. */
    public class_4966 method_26261(int x, int z, class_5539 heightAccessor, class_7138 randomState) {
        int bottom = heightAccessor.method_31607();
        class_2680[] column = new class_2680[Math.max(0, heightAccessor.method_31600() - bottom)];
        class_2680 air = class_2246.field_10124.method_9564();
        for (int i = 0; i < column.length; i++) {
            int layer = bottom + i - minY;
            column[i] = layer >= 0 && layer < layers.size() ? layers.get(layer) : air;
        }
        return new class_4966(bottom, column);
    }
}
