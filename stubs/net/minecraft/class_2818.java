// Stand-in for Minecraft's class_2818 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jetbrains.annotations.Nullable;

/**
 * A chunk in a level: the block states set in it (air elsewhere) and its block entities. Every
 * block write of the level goes through {@link #method_12010}.
 */
public class class_2818 extends class_2791 {
    final class_1937 field_12858;
    private final Map<Long, class_2680> states = new HashMap<>();
    /** Per column (local x + 16 * local z): the non-air heights, for heightmaps. */
    private final Map<Integer, TreeMap<Integer, class_2680>> columns = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new LinkedHashMap<>();
    private final Set<Long> randomTicking = new HashSet<>();
    private final Map<class_2338, Integer> lightSources = new HashMap<>();

    public class_2818(class_1937 level, class_1923 pos) {
        super(pos);
        this.field_12858 = level;
    }

    public class_1937 method_12200() {
        return field_12858;
    }

    @Override
    protected class_6880<class_1959> defaultBiome() {
        return field_12858.defaultBiome();
    }

    @Override
    public int method_31607() {
        return field_12858.method_31607();
    }

    @Override
    public int method_31605() {
        return field_12858.method_31605();
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = states.get(pos.method_10063());
        return state != null ? state : class_2246.field_10124.method_9564();
    }

    @Override
    @Nullable
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    public Map<class_2338, class_2586> method_12214() {
        return Collections.unmodifiableMap(blockEntities);
    }

    /**
     * Sets a block state: the old block hears it is replaced, block entities are dropped or made, and
     * the new block hears it is placed. Returns the old state, or null when nothing changed.
     */
    @Nullable
    public class_2680 method_12010(class_2338 pos, class_2680 state, boolean movedByPiston) {
        pos = pos.method_10062();
        long key = pos.method_10063();
        class_2680 old = method_8320(pos);
        if (old == state) return null;
        store(pos, key, state);
        boolean server = !field_12858.field_9236;
        if (server) old.onRemove(field_12858, pos, state, movedByPiston);
        if (old.method_31709() && (!state.method_31709() || !state.method_27852(old.method_26204()))) {
            method_12041(pos);
        }
        // Stops on any state change; Minecraft's stops only when the block itself differs.
        if (method_8320(pos) != state) return null;
        if (state.method_31709()) {
            class_2586 existing = blockEntities.get(pos);
            if (existing != null && !existing.method_11015() && existing.method_11017().method_20526(state)) {
                existing.method_31664(state);
            } else if (state.method_26204() instanceof class_2343 entityBlock) {
                class_2586 made = entityBlock.method_10123(pos, state);
                if (made != null) method_12007(made);
            }
        }
        if (server) state.onPlace(field_12858, pos, old, movedByPiston);
        method_12008(true);
        return old;
    }

    /**
     * Sets a block state during generation: stored with its block entity, but no block is told it was
     * placed or replaced (as a chunk still being generated does). Returns whether anything changed.
     */
    boolean setGenerated(class_2338 pos, class_2680 state) {
        pos = pos.method_10062();
        class_2680 old = method_8320(pos);
        if (old == state) return false;
        store(pos, pos.method_10063(), state);
        if (old.method_31709() && (!state.method_31709() || !state.method_27852(old.method_26204()))) {
            method_12041(pos);
        }
        if (state.method_31709() && blockEntities.get(pos) == null
                && state.method_26204() instanceof class_2343 entityBlock) {
            class_2586 made = entityBlock.method_10123(pos, state);
            if (made != null) method_12007(made);
        }
        method_12008(true);
        return true;
    }

    private void store(class_2338 pos, long key, class_2680 state) {
        int column = (pos.method_10263() & 15) + 16 * (pos.method_10260() & 15);
        if (state.method_26215()) {
            states.remove(key);
            TreeMap<Integer, class_2680> col = columns.get(column);
            if (col != null) col.remove(pos.method_10264());
        } else {
            states.put(key, state);
            columns.computeIfAbsent(column, c -> new TreeMap<>()).put(pos.method_10264(), state);
        }
        if (!state.method_26215() && state.method_26229()) randomTicking.add(key);
        else randomTicking.remove(key);
        int light = state.method_26215() ? 0 : state.method_26213();
        if (light > 0) lightSources.put(pos, light);
        else lightSources.remove(pos);
    }

    /** Puts a block entity in the chunk (replacing one at its position) and starts its ticker. */
    public void method_12007(class_2586 blockEntity) {
        class_2338 pos = blockEntity.method_11016().method_10062();
        if (!method_8320(pos).method_31709()) return;
        blockEntity.method_31662(field_12858);
        blockEntity.method_10996();
        class_2586 previous = blockEntities.put(pos, blockEntity);
        if (previous != null && previous != blockEntity) previous.method_11012();
        // Starting the ticker here goes beyond Minecraft's setBlockEntity, which leaves it to its
        // caller.
        field_12858.addTicker(blockEntity);
    }

    public void method_12041(class_2338 pos) {
        class_2586 removed = blockEntities.remove(pos);
        // The ticker stays; Minecraft's also removes the ticker at that position.
        if (removed != null) removed.method_11012();
    }

    @Override
    public int method_12005(class_2902.class_2903 type, int localX, int localZ) {
        TreeMap<Integer, class_2680> col = columns.get((localX & 15) + 16 * (localZ & 15));
        if (col != null) {
            for (Map.Entry<Integer, class_2680> e : col.descendingMap().entrySet()) {
                if (type.method_16402().test(e.getValue())) return e.getKey();
            }
        }
        return method_31607() - 1;
    }

    /** The positions whose blocks take random ticks. */
    List<class_2338> randomTickingPositions() {
        List<class_2338> list = new ArrayList<>(randomTicking.size());
        for (long key : randomTicking) list.add(class_2338.method_10092(key));
        return list;
    }

    /** The light-giving blocks and their light. */
    Map<class_2338, Integer> lightSources() {
        return lightSources;
    }

    @Override
    public String toString() {
        return "LevelChunk" + field_34538;
    }
}
