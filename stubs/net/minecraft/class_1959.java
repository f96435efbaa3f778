// Stand-in for Minecraft's class_1959 (not served here): only what Melrovex calls.
package net.minecraft;

/** A biome: the climate values its data gives it. Biomes live in the worldgen/biome registry. */
public class class_1959 {
    private final boolean hasPrecipitation;
    private final float temperature;
    private final float downfall;

    public class_1959(boolean hasPrecipitation, float temperature, float downfall) {
        this.hasPrecipitation = hasPrecipitation;
        this.temperature = temperature;
        this.downfall = downfall;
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
}
