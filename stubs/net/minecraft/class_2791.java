// Stand-in for Minecraft's class_2791 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;

import org.jetbrains.annotations.Nullable;

/**
 * A 16-wide column of the world: its position, its biome cells (4x4x4 "quart" cells), structure
 * starts, whether it changed since saving, and (through Fabric) attachments.
 */
public abstract class class_2791 implements class_1922, AttachmentTarget {
    protected final class_1923 field_34538;
    private final Map<Long, class_6880<class_1959>> biomes = new HashMap<>();
    private final Map<class_3195, class_3449> structureStarts = new LinkedHashMap<>();
    private boolean unsaved;

    protected class_2791(class_1923 pos) {
        this.field_34538 = pos;
    }

    public class_1923 method_12004() {
        return field_34538;
    }

    public void method_12008(boolean unsaved) {
        this.unsaved = unsaved;
    }

    public boolean method_12044() {
        return unsaved;
    }

    /** The biome to use for a cell nothing was set for. */
    protected abstract class_6880<class_1959> defaultBiome();

    /** The biome of a quart cell (block coordinate >> 2). */
    public class_6880<class_1959> method_16359(int quartX, int quartY, int quartZ) {
        // Unlike Minecraft, y is not clamped to the build range, so cells outside it give the
        // default biome.
        class_6880<class_1959> biome = biomes.get(class_2338.method_10064(quartX, quartY, quartZ));
        return biome != null ? biome : defaultBiome();
    }

    /** Sets every biome cell of the chunk from the resolver. */
    public void method_38257(class_6780 resolver, class_6544.class_6552 sampler) {
        int qx0 = field_34538.method_8326() >> 2, qz0 = field_34538.method_8328() >> 2;
        int qy0 = method_31607() >> 2, qy1 = (method_31600() - 1) >> 2;
        Map<Long, class_6880<class_1959>> next = new HashMap<>();
        for (int qx = qx0; qx < qx0 + 4; qx++) {
            for (int qz = qz0; qz < qz0 + 4; qz++) {
                for (int qy = qy0; qy <= qy1; qy++) {
                    class_6880<class_1959> biome = resolver.method_38109(qx, qy, qz, sampler);
                    if (biome != null) next.put(class_2338.method_10064(qx, qy, qz), biome);
                }
            }
        }
        biomes.putAll(next);
    }

    public Map<class_3195, class_3449> method_12016() {
        return Collections.unmodifiableMap(structureStarts);
    }

    @Nullable
    public class_3449 method_12181(class_3195 structure) {
        return structureStarts.get(structure);
    }

    public void method_12184(class_3195 structure, class_3449 start) {
        structureStarts.put(structure, start);
        unsaved = true;
    }

    /** The y of the highest block in a column (local x, z) that the heightmap counts; minimum - 1 if none. */
    public abstract int method_12005(class_2902.class_2903 type, int localX, int localZ);
}
