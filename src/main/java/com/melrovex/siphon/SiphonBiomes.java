package com.melrovex.siphon;

import com.melrovex.registry.ModBiomes;
import com.melrovex.registry.ModTags;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_4538;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_6908;

import org.jetbrains.annotations.Nullable;

/**
 * Biome side of a siphon: which biomes count as siphoned, what a natural biome drains to, and
 * writing stored biome changes into a chunk.
 */
public final class SiphonBiomes {
    /** True if the biome at this position is tagged as siphoned. */
    public static boolean isSiphoned(class_4538 level, class_2338 pos) {
        return level.method_23753(pos).method_40220(ModTags.SIPHONED_BIOMES);
    }

    /**
     * Replacement biome for {@code biome}, or null to leave it be. Already siphoned biomes and
     * biomes tagged as never siphoned are left alone.
     */
    @Nullable
    public static class_5321<class_1959> drained(class_6880<class_1959> biome) {
        // Checked before the drain tags, so a biome that also carries a drain tag is never
        // converted again or against its exclusion.
        if (biome.method_40220(ModTags.SIPHONED_BIOMES)
                || biome.method_40220(ModTags.NEVER_SIPHONED)) return null;
        // Among the drain tags the first match wins: waters, then woodland, then
        // class_6908.field_37393.
        if (biome.method_40220(ModTags.SIPHONS_TO_WATERS)) return ModBiomes.SIPHONED_WATERS;
        if (biome.method_40220(ModTags.SIPHONS_TO_WOODLAND)) return ModBiomes.SIPHONED_WOODLAND;
        if (biome.method_40220(class_6908.field_37393)) return ModBiomes.SIPHONED_FIELDS;
        return null;
    }

    /** Packs a quart cell into a long key. */
    public static long packCell(int qx, int qy, int qz) {
        // apply looks cells up with this same packing, so every key in a change set must come from
        // here.
        return class_2338.method_10064(qx, qy, qz);
    }

    /** Applies a stored change set to one chunk's biome grid. */
    public static void apply(class_3218 level, class_2818 chunk, Long2ObjectMap<class_6880<class_1959>> changes) {
        // Cells missing from the change set keep the biome they already have; the sampler argument
        // is not used.
        chunk.method_38257((qx, qy, qz, sampler) -> {
            class_6880<class_1959> replacement = changes.get(packCell(qx, qy, qz));
            return replacement != null ? replacement : chunk.method_16359(qx, qy, qz);
        }, level.method_14178().method_41248().method_42371());
        chunk.method_12008(true); // mark the chunk for saving
    }

    private SiphonBiomes() {}
}
