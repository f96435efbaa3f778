/*
 * Builds tag keys for blocks, biomes, items and one damage type through class_6862.method_40092.
 * Each key pairs a registry key from class_7924 with an identifier from Melrovex.id. The private
 * block, biome and item helpers fix the registry argument, so the constants only supply a path.
 * IS_BEAM calls method_40092 directly with class_7924.field_42534.
 */
package com.melrovex.registry;

import com.melrovex.Melrovex;

import net.minecraft.class_1792;
import net.minecraft.class_1959;
import net.minecraft.class_2248;
import net.minecraft.class_6862;
import net.minecraft.class_7924;
import net.minecraft.class_8110;

/** Block, biome, item and damage type tags of the mod. */
public final class ModTags {
    /**
     * These six paths share the drains_to/ prefix that drainsTo builds, so a constant here and a
     * drainsTo call with the matching suffix name the same tag path.
     */
    public static final class_6862<class_2248> DRAINS_TO_SIPHONED_TURF = block("drains_to/siphoned_turf");
    public static final class_6862<class_2248> DRAINS_TO_ASHEN_SOIL = block("drains_to/ashen_soil");
    public static final class_6862<class_2248> DRAINS_TO_ASHEN_LOG = block("drains_to/ashen_log");
    public static final class_6862<class_2248> DRAINS_TO_WITHERED_LEAVES = block("drains_to/withered_leaves");
    public static final class_6862<class_2248> DRAINS_TO_PALE_STALKS = block("drains_to/pale_stalks");
    public static final class_6862<class_2248> DRAINS_TO_TALL_PALE_STALKS = block("drains_to/tall_pale_stalks");

    public static final class_6862<class_2248> SIPHONABLE = block("siphonable");

    /**
     * The light_passes, light_stops and light_filters paths are three separate block tags; nothing
     * in this class relates them to one another.
     */
    public static final class_6862<class_2248> LIGHT_PASSES = block("light_passes");
    public static final class_6862<class_2248> LIGHT_STOPS = block("light_stops");
    public static final class_6862<class_2248> LIGHT_FILTERS = block("light_filters");

    /**
     * The path is siphoned, not siphoned_biomes, so the tag resolves under
     * Melrovex.id("siphoned").
     */
    public static final class_6862<class_1959> SIPHONED_BIOMES = biome("siphoned");
    public static final class_6862<class_1959> FADING_MODERATE = biome("fading_moderate");
    public static final class_6862<class_1959> FADING_SEVERE = biome("fading_severe");
    public static final class_6862<class_1959> SIPHONS_TO_WOODLAND = biome("siphons_to_woodland");
    public static final class_6862<class_1959> SIPHONS_TO_WATERS = biome("siphons_to_waters");
    public static final class_6862<class_1959> NEVER_SIPHONED = biome("never_siphoned");

    public static final class_6862<class_1792> FADING_WARDS = item("fading_wards");
    public static final class_6862<class_1792> VIVID_FOODS = item("vivid_foods");

    /** Block tag under {@code drains_to/} for the given drained form. */
    public static class_6862<class_2248> drainsTo(String drained) {
        // Concatenates the argument onto drains_to/. For example, drainsTo("ashen_soil") builds a
        // key with the same path as DRAINS_TO_ASHEN_SOIL. Each call creates the key anew instead
        // of returning that constant.
        return block("drains_to/" + drained);
    }

    /** Damage types that count as beam damage. */
    public static final class_6862<class_8110> IS_BEAM =
            class_6862.method_40092(class_7924.field_42534, Melrovex.id("is_beam"));

    /**
     * Used by the block constants and by drainsTo. Static field initializers may call these
     * private helpers because methods are available before the fields are assigned.
     */
    private static class_6862<class_2248> block(String path) {
        return class_6862.method_40092(class_7924.field_41254, Melrovex.id(path));
    }

    private static class_6862<class_1959> biome(String path) {
        return class_6862.method_40092(class_7924.field_41236, Melrovex.id(path));
    }

    private static class_6862<class_1792> item(String path) {
        return class_6862.method_40092(class_7924.field_41197, Melrovex.id(path));
    }

    /**
     * The private constructor keeps this holder of tag keys from being instantiated.
     */
    private ModTags() {}
}
