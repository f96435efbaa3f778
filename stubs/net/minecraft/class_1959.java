// Stand-in for Minecraft's class_1959 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.List;
import java.util.Map;

/**
 * A biome: the climate values its data gives it, and the mobs its data lets spawn there (its spawners, by
 * spawn category name). Biomes live in the worldgen/biome registry.
 */
public class class_1959 {
    private final boolean hasPrecipitation;
    private final float temperature;
    private final float downfall;
    private final Map<String, List<Spawner>> spawners;

    public class_1959(boolean hasPrecipitation, float temperature, float downfall) {
        this(hasPrecipitation, temperature, downfall, Map.of());
    }

    public class_1959(boolean hasPrecipitation, float temperature, float downfall,
            Map<String, List<Spawner>> spawners) {
        this.hasPrecipitation = hasPrecipitation;
        this.temperature = temperature;
        this.downfall = downfall;
        this.spawners = Map.copyOf(spawners);
    }

    public boolean method_48162() {
        return hasPrecipitation;
    }

    public float method_8712() {
        return temperature;
    }

    public float downfall() {
        return downfall;
    }

    /** The spawners of a spawn category ("monster", "creature", ...), none if the data lists none. */
    public List<Spawner> spawners(String category) {
        // Minecraft's biomes keep spawners in their spawn settings, keyed by spawn group rather
        // than by a name string.
        return spawners.getOrDefault(category, List.of());
    }

    /** One spawner entry: an entity type, its weight, and how many spawn together. */
    public record Spawner(class_1299<?> type, int weight, int minCount, int maxCount) {
    }
}
