// Stand-in for Minecraft's class_2248 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A block: its properties, its state definition (built from {@link #method_9515}) and its default
 * state. States get a number on first request ({@link #method_9507}) that {@link #method_9531} maps back.
 */
public class class_2248 extends class_4970 implements class_1935 {
    public static final MapCodec<class_2248> CODEC = method_54094(class_2248::new);

    private static final Map<class_2680, Integer> STATE_IDS = new IdentityHashMap<>();
    private static final List<class_2680> STATES_BY_ID = new ArrayList<>();

    protected final class_2689<class_2248, class_2680> field_10647;
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 properties) {
        super(properties);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        method_9515(builder);
        this.field_10647 = builder.method_11668(class_2680::new);
        this.defaultState = field_10647.method_11664();
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }

    public class_2689<class_2248, class_2680> method_9595() {
        return field_10647;
    }

    protected final void method_9590(class_2680 state) {
        this.defaultState = state;
    }

    public final class_2680 method_9564() {
        return defaultState;
    }

    public class_2680 method_9605(class_1750 context) {
        return method_9564();
    }

    /** Called when a player breaks the block; returns the state that was there. */
    public class_2680 method_9576(class_1937 level, class_2338 pos, class_2680 state, class_1657 player) {
        // This only returns the state; Minecraft's version also spawns break particles, angers
        // piglins at guarded blocks and emits a game event.
        return state;
    }

    public void method_9496(class_2680 state, class_1937 level, class_2338 pos, class_5819 random) {
    }

    /** An entity walks on top of the block. */
    public void method_9591(class_1937 level, class_2338 pos, class_2680 state, class_1297 entity) {
    }

    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, class_1309 placer,
            class_1799 stack) {
    }

    @Override
    public class_1792 method_8389() {
        return class_1792.method_7867(this);
    }

    public class_6880.class_6883<class_2248> method_40142() {
        return class_7923.field_41175.method_40290(class_7923.field_41175.method_29113(this).orElseThrow());
    }

    public String method_9539() {
        class_2960 id = class_7923.field_41175.method_29113(this).map(class_5321::method_29177).orElse(null);
        if (id == null) return "block.unregistered";
        return "block." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    public class_5250 method_9518() {
        return class_2561.method_43471(method_9539());
    }

    public float method_36555() {
        return properties.destroyTime;
    }

    public float method_9520() {
        return properties.explosionResistance;
    }

    public class_2498 method_9573(class_2680 state) {
        return properties.soundType;
    }

    /** A box in sixteenths of a block. */
    public static class_265 method_9541(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return class_259.method_1081(minX / 16.0, minY / 16.0, minZ / 16.0, maxX / 16.0, maxY / 16.0, maxZ / 16.0);
    }

    /** The number of a state (given on first request, stable for the run). */
    public static synchronized int method_9507(class_2680 state) {
        if (state == null) return 0;
        Integer id = STATE_IDS.get(state);
        if (id == null) {
            // Here ids follow request order, with air forced to 0; Minecraft numbers every state
            // at bootstrap, in registry order.
            if (STATES_BY_ID.isEmpty() && state != class_2246.field_10124.method_9564()) {
                method_9507(class_2246.field_10124.method_9564());
            }
            id = STATES_BY_ID.size();
            STATES_BY_ID.add(state);
            STATE_IDS.put(state, id);
        }
        return id;
    }

    public static synchronized class_2680 method_9531(int id) {
        if (id < 0 || id >= STATES_BY_ID.size()) return class_2246.field_10124.method_9564();
        return STATES_BY_ID.get(id);
    }

    /**
     * A broken block's drops, as the game has them: rolled from the block's loot table blocks/<path> with its
     * state, where it stood and who broke it, each dropped there. No table (or a block made without one), no drop.
     */
    public static void dropFromLootTable(class_2680 state, class_3218 level, class_2338 pos, class_1297 breaker) {
        class_2248 block = state.method_26204();
        if (block.properties.noLootTable) {
            return;
        }
        class_2960 id = class_7923.field_41175.method_10221(block);
        class_5321<class_52> table = class_5321.method_29179(class_7924.field_50079,
                class_2960.method_60655(id.method_12836(), "blocks/" + id.method_12832()));
        class_8567.class_8568 params = new class_8567.class_8568(level).method_51874(class_181.field_24424,
                pos.method_46558()).method_51874(class_181.BLOCK_STATE, state);
        if (breaker != null) {
            params.method_51874(class_181.field_1226, breaker);
        }
        for (class_1799 drop : level.method_8503().method_58576().method_58295(table)
                .method_51878(params.method_51875(class_173.field_1179))) {
            method_9577(level, pos, drop);
        }
    }

    /** Drops a stack as an item entity at the centre of a block. */
    public static void method_9577(class_1937 level, class_2338 pos, class_1799 stack) {
        // Minecraft's dropStack also skips the drop when the doTileDrops game rule is off; this
        // stub has no such check.
        if (level.field_9236 || stack.method_7960()) return;
        double x = pos.method_10263() + 0.25 + level.field_9229.method_43058() * 0.5;
        double y = pos.method_10264() + 0.125 + level.field_9229.method_43058() * 0.5;
        double z = pos.method_10260() + 0.25 + level.field_9229.method_43058() * 0.5;
        level.method_8649(new class_1542(level, x, y, z, stack));
    }

    @Override
    public String toString() {
        return "Block{" + class_7923.field_41175.method_29113(this).map(k -> k.method_29177().toString())
                .orElse(getClass().getSimpleName()) + "}";
    }
}
