// Stand-in for Fabric API's BlockRenderLayerMap (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.blockrenderlayer.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1921;
import net.minecraft.class_2248;

import org.jetbrains.annotations.Nullable;

/** The chunk render layer of each block put here (blocks not put are solid). */
public final class BlockRenderLayerMap {
    public static final BlockRenderLayerMap INSTANCE = new BlockRenderLayerMap();

    private final Map<class_2248, class_1921> blocks = new LinkedHashMap<>();

    private BlockRenderLayerMap() {
    }

    public void putBlock(class_2248 block, class_1921 renderLayer) {
        blocks.put(block, renderLayer);
    }

    public void putBlocks(class_1921 renderLayer, class_2248... blocks) {
        for (class_2248 block : blocks) {
            putBlock(block, renderLayer);
        }
    }

    /** The layer put for a block, or null. */
    @Nullable
    public class_1921 get(class_2248 block) {
        return blocks.get(block);
    }

    public Map<class_2248, class_1921> all() {
        return Collections.unmodifiableMap(blocks);
    }
}
