// Stand-in for Minecraft's class_1966 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.function.Function;

/** Where a chunk generator's biomes come from, sampled at quart (4-block) positions. */
public class class_1966 {
    private final Function<int[], class_6880<class_1959>> biomes;

    /** One biome everywhere. */
    public class_1966(class_6880<class_1959> biome) {
        this(quart -> biome);
    }

    /** The biome at each quart position {x, y, z}. */
    public class_1966(Function<int[], class_6880<class_1959>> biomes) {
        this.biomes = biomes;
    }

    /** getNoiseBiome: the biome at the quart position. */
    public class_6880<class_1959> method_38109(int x, int y, int z, class_6544.class_6552 sampler) {
        // Ignores the sampler, which Minecraft's multi-noise biome source reads.
        return biomes.apply(new int[] {x, y, z});
    }
}
