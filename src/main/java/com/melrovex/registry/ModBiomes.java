/*
 * Builds four biome resource keys. A private helper pairs each path with the mod namespace.
 */
package com.melrovex.registry;

import com.melrovex.Melrovex;

import net.minecraft.class_1959;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/** Resource keys for the mod's biomes. */
public final class ModBiomes {

    public static final class_5321<class_1959> SIPHONED_WOODLAND = key("siphoned_woodland");
    public static final class_5321<class_1959> SIPHONED_FIELDS = key("siphoned_fields");
    public static final class_5321<class_1959> SIPHONED_WATERS = key("siphoned_waters");
    public static final class_5321<class_1959> HUSHED_RIM = key("hushed_rim");

    /**
     * Every key uses the registry key class_7924.field_41236 and the namespace from Melrovex.id,
     * so the keys differ only in path.
     */
    private static class_5321<class_1959> key(String path) {
        return class_5321.method_29179(class_7924.field_41236, Melrovex.id(path));
    }

    private ModBiomes() {}
}
