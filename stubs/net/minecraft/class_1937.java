// Stand-in for Minecraft's class_1937 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * A level: chunks of block states and block entities (air where nothing was set), the entities in it,
 * game and day time, weather, difficulty and a random source. Block writes go through the chunk's
 * {@link class_2818#method_12010}; block-entity tickers run on {@link #tickBlockEntities()}.
 */
public abstract class class_1937 implements class_1936, AutoCloseable {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223,
            class_2960.method_60656("overworld"));
    public static final class_5321<class_1937> field_25180 = class_5321.method_29179(class_7924.field_41223,
            class_2960.method_60656("the_nether"));
    public static final class_5321<class_1937> field_25181 = class_5321.method_29179(class_7924.field_41223,
            class_2960.method_60656("the_end"));
    public final class_5819 field_9229 = class_5819.method_43047();
    public final boolean field_9236;

    private final class_5321<class_1937> dimension;
    private final class_5455 registryAccess;
    private final Map<Long, class_2818> chunks = new HashMap<>();
    private final Map<Integer, class_1297> entities = new LinkedHashMap<>();
    private final Map<UUID, class_1297> entitiesByUuid = new HashMap<>();
    private final List<TickingBlockEntity> tickers = new ArrayList<>();
    private final List<TickingBlockEntity> pendingTickers = new ArrayList<>();
    private final Deque<String> recentEvents = new ArrayDeque<>();
    private boolean tickingBlockEntities;
    private final class_2784 worldBorder = new class_2784();
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;
    protected class_1267 difficulty = class_1267.field_5802;
    private class_8109 damageSources;
    private class_6880<class_1959> defaultBiome;
    private static final class_6880<class_1959> FALLBACK_BIOME = class_6880.method_40223(new class_1959(true, 0.8F,
            0.4F));
    private class_1863 recipeManager = new class_1863();

    protected class_1937(class_5321<class_1937> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.field_9236 = clientSide;
        this.registryAccess = new class_5455();
    }

    // ----- identity -----

    public class_5321<class_1937> method_27983() {
        return dimension;
    }

    @Override
    public boolean method_8608() {
        return field_9236;
    }

    @Override
    public class_5455 method_30349() {
        return registryAccess;
    }

    public class_8109 method_48963() {
        if (damageSources == null) damageSources = new class_8109(registryAccess);
        return damageSources;
    }

    public class_1863 method_8433() {
        return recipeManager;
    }

    /** Shares one recipe manager (the server's) with this level. */
    public void setRecipeManager(class_1863 recipes) {
        this.recipeManager = recipes;
    }

    public class_2784 method_8621() {
        return worldBorder;
    }

    @Override
    @Nullable
    public MinecraftServer method_8503() {
        // Always null in this stub unless a subclass overrides it; Minecraft's server level
        // returns its running server.
        return null;
    }

    // ----- chunks -----

    /** The chunk at chunk coordinates, made empty if it was not there yet. */
    public class_2818 method_8497(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(class_1923.method_8331(chunkX, chunkZ),
                k -> new class_2818(this, new class_1923(chunkX, chunkZ)));
    }

    public class_2818 method_8500(class_2338 pos) {
        return method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    @Override
    public class_2791 method_22350(class_2338 pos) {
        return method_8500(pos);
    }

    /** The chunk if it exists (holds anything), else null. */
    @Nullable
    public class_2818 loadedChunk(int chunkX, int chunkZ) {
        return chunks.get(class_1923.method_8331(chunkX, chunkZ));
    }

    public Collection<class_2818> loadedChunks() {
        return chunks.values();
    }

    /** Every chunk of the level counts as present: an untouched one is empty (air). */
    @Override
    public boolean method_8393(int chunkX, int chunkZ) {
        // Minecraft asks the chunk manager whether the chunk is loaded; here the answer is always
        // true.
        return true;
    }

    public boolean method_8477(class_2338 pos) {
        // Only the height range is checked; Minecraft also rejects positions beyond its horizontal
        // world limit.
        return !method_31606(pos);
    }

    // ----- blocks -----

    @Override
    public class_2680 method_8320(class_2338 pos) {
        if (method_31606(pos)) return class_2246.field_9973.method_9564();
        class_2818 chunk = loadedChunk(pos.method_10263() >> 4, pos.method_10260() >> 4);
        // A chunk never written reads as air, where Minecraft would load or generate it.
        return chunk == null ? class_2246.field_10124.method_9564() : chunk.method_8320(pos);
    }

    @Override
    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }

    @Override
    public boolean method_30092(class_2338 pos, class_2680 state, int flags, int recursionLeft) {
        if (method_31606(pos)) return false;
        pos = pos.method_10062();
        class_2818 chunk = method_8500(pos);
        class_2680 old = chunk.method_12010(pos, state, (flags & 64) != 0);
        if (old == null) return false;
        class_2680 now = method_8320(pos);
        if ((flags & 2) != 0) method_8413(pos, old, now, flags);
        if ((flags & 1) != 0) method_8408(pos, old.method_26204());
        if ((flags & 16) == 0 && recursionLeft > 0) {
            updateNeighbourShapes(pos, now, flags & ~(1 | 32), recursionLeft - 1);
        }
        return true;
    }

    private void updateNeighbourShapes(class_2338 pos, class_2680 state, int flags, int recursionLeft) {
        for (class_2350 direction : class_2350.values()) {
            class_2338 neighbour = pos.method_10093(direction);
            class_2680 there = method_8320(neighbour);
            if (there.method_26215()) continue;
            class_2680 updated = there.method_26191(direction.method_10153(), state, this, neighbour, pos);
            if (updated != there) {
                if (updated.method_26215()) {
                    method_8651(neighbour, (flags & 32) == 0, null, recursionLeft);
                } else {
                    method_30092(neighbour, updated, flags, recursionLeft);
                }
            }
        }
    }

    /** Tells the six neighbours that a block changed. */
    public void method_8408(class_2338 pos, class_2248 changed) {
        if (field_9236) return;
        for (class_2350 direction : class_2350.values()) {
            class_2338 neighbour = pos.method_10093(direction);
            method_8320(neighbour).neighborChanged(this, neighbour, changed, pos, false);
        }
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }

    @Override
    public boolean method_8650(class_2338 pos, boolean movedByPiston) {
        // Minecraft puts back the fluid's own block state; here only a still water source leaves
        // water, and any other fluid leaves air.
        return method_8652(pos, legacyBlock(method_8316(pos)), 3 | (movedByPiston ? 64 : 0));
    }

    /** What is left when a block goes: water for a water source, else air. */
    private static class_2680 legacyBlock(class_3610 fluid) {
        return fluid.method_15771() && fluid.method_39360(class_3612.field_15910)
                ? class_2246.field_10382.method_9564() : class_2246.field_10124.method_9564();
    }

    @Override
    public boolean method_8651(class_2338 pos, boolean drop, @Nullable class_1297 breaker, int recursionLeft) {
        class_2680 state = method_8320(pos);
        if (state.method_26215()) return false;
        // The break event is sent for every block here, where Minecraft skips it for fire.
        if (!field_9236) method_20290(2001, pos, class_2248.method_9507(state));
        if (drop && this instanceof class_3218 server) class_2248.dropFromLootTable(state, server, pos, breaker);
        // Only a still water source survives the break; flowing water or lava become air, where
        // Minecraft leaves the fluid's block state.
        class_2680 replacement = state.method_27852(class_2246.field_10382) ? class_2246.field_10124.method_9564()
                : legacyBlock(state.method_26227());
        return method_30092(pos, replacement, 3, recursionLeft);
    }

    @Override
    @Nullable
    public class_2586 method_8321(class_2338 pos) {
        if (method_31606(pos)) return null;
        class_2818 chunk = loadedChunk(pos.method_10263() >> 4, pos.method_10260() >> 4);
        return chunk == null ? null : chunk.method_8321(pos);
    }

    public void method_8438(class_2586 blockEntity) {
        class_2338 pos = blockEntity.method_11016();
        if (method_31606(pos)) return;
        method_8500(pos).method_12007(blockEntity);
    }

    public void method_8544(class_2338 pos) {
        class_2818 chunk = loadedChunk(pos.method_10263() >> 4, pos.method_10260() >> 4);
        if (chunk != null) chunk.method_12041(pos);
    }

    /** Called by chunks when a block entity is added: its block's ticker joins the level's tickers. */
    <T extends class_2586> void addTicker(T blockEntity) {
        class_2680 state = blockEntity.method_11010();
        if (!(state.method_26204() instanceof class_2343 entityBlock)) return;
        @SuppressWarnings("unchecked")
        class_2591<T> type = (class_2591<T>) blockEntity.method_11017();
        class_5558<T> ticker = entityBlock.method_31645(this, state, type);
        if (ticker != null) {
            TickingBlockEntity t = new TickingBlockEntity(blockEntity, ticker);
            if (tickingBlockEntities) pendingTickers.add(t);
            else tickers.add(t);
        }
    }

    /** Runs the ticker of every block entity still in place. */
    public void tickBlockEntities() {
        tickingBlockEntities = true;
        try {
            tickers.removeIf(t -> !t.tick(this));
        } finally {
            tickingBlockEntities = false;
        }
        tickers.addAll(pendingTickers);
        pendingTickers.clear();
    }

    /** A block entity with its block's ticker. */
    private static final class TickingBlockEntity {
        private final class_2586 blockEntity;
        private final class_5558<class_2586> ticker;

        @SuppressWarnings("unchecked")
        TickingBlockEntity(class_2586 blockEntity, class_5558<? extends class_2586> ticker) {
            this.blockEntity = blockEntity;
            this.ticker = (class_5558<class_2586>) ticker;
        }

        boolean tick(class_1937 level) {
            if (blockEntity.method_11015()) return false;
            class_2338 pos = blockEntity.method_11016();
            if (level.method_8321(pos) != blockEntity) return false;
            ticker.tick(level, pos, blockEntity.method_11010(), blockEntity);
            return true;
        }
    }

    /** Sends a block change to clients; the stand-in has no clients, so this only records it. */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
    }

    public boolean method_8427(class_2338 pos, class_2248 block, int id, int param) {
        class_2680 state = method_8320(pos);
        if (!state.method_27852(block)) return false;
        return state.method_26177(this, pos, id, param);
    }

    /**
     * Does nothing: no tick is scheduled, whereas Minecraft queues the block to tick after the
     * delay.
     */
    @Override
    public void method_39279(class_2338 pos, class_2248 block, int delay) {
    }

    // ----- heights, light, biomes -----

    @Override
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        // A chunk never written gives the world's bottom y instead of being loaded and read as in
        // Minecraft.
        class_2818 chunk = loadedChunk(x >> 4, z >> 4);
        return chunk == null ? method_31607() : chunk.method_12005(type, x & 15, z & 15) + 1;
    }

    @Override
    public int method_8314(class_1944 layer, class_2338 pos) {
        // Light is estimated, not read from a light engine as in Minecraft: sky light is 15 at or
        // above the heightmap top, else 0; block light is the brightest source within 15 blocks
        // minus its Manhattan distance, so a 14 source 3 blocks away gives 11.
        if (layer == class_1944.field_9284) {
            return pos.method_10264() >= method_8624(class_2902.class_2903.field_13197, pos.method_10263(),
                    pos.method_10260())
                    ? 15 : 0;
        }
        int best = 0;
        for (int cx = (pos.method_10263() - 15) >> 4; cx <= (pos.method_10263() + 15) >> 4; cx++) {
            for (int cz = (pos.method_10260() - 15) >> 4; cz <= (pos.method_10260() + 15) >> 4; cz++) {
                class_2818 chunk = loadedChunk(cx, cz);
                if (chunk == null) continue;
                for (Map.Entry<class_2338, Integer> light : chunk.lightSources().entrySet()) {
                    class_2338 at = light.getKey();
                    int d = Math.abs(at.method_10263() - pos.method_10263()) + Math.abs(at.method_10264()
                            - pos.method_10264())
                            + Math.abs(at.method_10260() - pos.method_10260());
                    best = Math.max(best, light.getValue() - d);
                }
            }
        }
        return Math.max(0, best);
    }

    public boolean method_8311(class_2338 pos) {
        return method_8314(class_1944.field_9284, pos) >= 15;
    }

    @Override
    public class_6880<class_1959> method_23753(class_2338 pos) {
        class_2818 chunk = loadedChunk(pos.method_10263() >> 4, pos.method_10260() >> 4);
        if (chunk == null) return defaultBiome();
        // Reads the chunk's quarter-block biome cell directly, without the seeded blending of
        // Minecraft's biome lookup.
        return chunk.method_16359(pos.method_10263() >> 2, pos.method_10264() >> 2, pos.method_10260() >> 2);
    }

    /**
     * The biome where nothing else was set: minecraft:plains if registered, else the first registered
     * biome, else a plain unregistered biome.
     */
    public class_6880<class_1959> defaultBiome() {
        if (defaultBiome == null) {
            class_2378<class_1959> biomes = registryAccess.method_30530(class_7924.field_41236);
            defaultBiome = biomes.method_40264(class_5321.method_29179(class_7924.field_41236,
                    class_2960.method_60656("plains"))).map(h -> (class_6880<class_1959>) h)
                    .orElseGet(() -> biomes.method_42017().findFirst().map(h -> (class_6880<class_1959>) h)
                            .orElse(null));
            if (defaultBiome == null) return FALLBACK_BIOME;
        }
        return defaultBiome;
    }

    public void setDefaultBiome(class_6880<class_1959> biome) {
        this.defaultBiome = biome;
    }

    // ----- time and weather -----

    @Override
    public long method_8510() {
        return gameTime;
    }

    @Override
    public long method_8532() {
        return dayTime;
    }

    public void method_29199(long time) {
        this.dayTime = time;
    }

    public void setGameTime(long time) {
        this.gameTime = time;
    }

    /** Daytime: from sunrise (tick 23000 of the day) to sunset (tick 13000). */
    public boolean method_8530() {
        // Judged from day time alone; Minecraft uses sky darkness and treats fixed-time dimensions
        // as never day.
        long t = Math.floorMod(dayTime, 24000L);
        return t < 13000L || t >= 23000L;
    }

    /** The sun's position through the day, 0 at noon, 0.5 at midnight. */
    public float method_30274(float partialTick) {
        // A straight fraction of the day shifted so noon gives 0; Minecraft eases it along a
        // cosine curve. Day time 12000 gives 0.5 - 0.25 = 0.25.
        double f = ((Math.floorMod(dayTime, 24000L) + partialTick) / 24000.0) - 0.25;
        f = f - Math.floor(f);
        return (float) f;
    }

    public boolean method_8419() {
        // Weather is two plain flags here, with none of Minecraft's gradual rain and thunder
        // levels.
        return raining;
    }

    public boolean method_8546() {
        return raining && thundering;
    }

    public void setRaining(boolean raining) {
        this.raining = raining;
    }

    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }

    /** Rain falls here: it is raining and the sky is open above. */
    public boolean method_8520(class_2338 pos) {
        // Only the rain flag and the heightmap count, not the biome's precipitation that Minecraft
        // also checks.
        if (!raining) return false;
        return pos.method_10264() >= method_8624(class_2902.class_2903.field_13197, pos.method_10263(),
                pos.method_10260());
    }

    @Override
    public class_5819 method_8409() {
        return field_9229;
    }

    @Override
    public class_1267 method_8407() {
        return difficulty;
    }

    public void setDifficulty(class_1267 difficulty) {
        this.difficulty = difficulty;
    }

    @Override
    public class_1266 method_8404(class_2338 pos) {
        // Built from the difficulty's ordinal alone, without the time, moon phase and inhabited
        // time Minecraft uses.
        return new class_1266((float) difficulty.ordinal());
    }

    // ----- entities -----

    @Override
    public boolean method_8649(class_1297 entity) {
        if (entity.method_31481()) return false;
        if (entities.containsKey(entity.method_5628())) return false;
        if (entity.method_37908() != this) entity.method_51502(this);
        entities.put(entity.method_5628(), entity);
        entitiesByUuid.put(entity.method_5667(), entity);
        return true;
    }

    /** Takes an entity out of the level's lists (it is removed or moved elsewhere). */
    public void forgetEntity(class_1297 entity) {
        entities.remove(entity.method_5628());
        entitiesByUuid.remove(entity.method_5667(), entity);
    }

    @Nullable
    public class_1297 method_8469(int id) {
        class_1297 e = entities.get(id);
        return e == null || e.method_31481() ? null : e;
    }

    @Nullable
    public class_1297 entityByUuid(UUID id) {
        class_1297 e = entitiesByUuid.get(id);
        return e == null || e.method_31481() ? null : e;
    }

    /** A snapshot of every entity in the level that is not removed. */
    public List<class_1297> allEntities() {
        List<class_1297> all = new ArrayList<>();
        for (class_1297 e : entities.values()) {
            if (!e.method_31481()) all.add(e);
        }
        return all;
    }

    @Override
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 e : allEntities()) {
            if (type.isInstance(e) && e.method_5829().method_994(box)) {
                T t = type.cast(e);
                if (predicate == null || predicate.test(t)) found.add(t);
            }
        }
        return found;
    }

    @Override
    public List<class_1297> method_8333(@Nullable class_1297 except, class_238 box,
            Predicate<? super class_1297> predicate) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 e : allEntities()) {
            if (e != except && e.method_5829().method_994(box) && (predicate == null
                    || predicate.test(e))) found.add(e);
        }
        return found;
    }

    @Override
    public List<? extends class_1657> method_18456() {
        List<class_1657> players = new ArrayList<>();
        for (class_1297 e : allEntities()) {
            if (e instanceof class_1657 p) players.add(p);
        }
        return players;
    }

    /** Runs each entity's tick (riders through their vehicle) and drops removed entities. */
    public void tickEntities() {
        for (class_1297 e : new ArrayList<>(entities.values())) {
            if (e.method_31481() || e.method_5765()) continue;
            e.method_5773();
            tickPassengers(e);
        }
        entities.values().removeIf(e -> {
            if (!e.method_31481()) return false;
            entitiesByUuid.remove(e.method_5667(), e);
            return true;
        });
    }

    private void tickPassengers(class_1297 vehicle) {
        for (class_1297 passenger : new ArrayList<>(vehicle.method_5685())) {
            if (passenger.method_31481() || passenger.method_5854() != vehicle) continue;
            passenger.method_5842();
            tickPassengers(passenger);
        }
    }

    public void method_8421(class_1297 entity, byte event) {
        // Recorded as text instead of being sent to clients as Minecraft's server does.
        record("entity_event " + entity.method_5628() + " " + event);
    }

    // ----- sounds, particles, events (recorded, not played) -----

    @Override
    public void method_8396(@Nullable class_1657 player, class_2338 pos, class_3414 sound, class_3419 source,
            float volume, float pitch) {
        method_43128(player, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, sound,
                source,
                volume, pitch);
    }

    @Override
    public void method_43128(@Nullable class_1657 player, double x, double y, double z, class_3414 sound,
            class_3419 source, float volume, float pitch) {
        record("sound " + sound + " " + x + " " + y + " " + z);
    }

    /** A sound only this client hears; the stand-in records it. */
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 source, float volume,
            float pitch, boolean distanceDelay) {
        record("sound " + sound + " " + x + " " + y + " " + z);
    }

    public void method_60511(@Nullable class_1297 entity, double x, double y, double z, class_6880<class_3414> sound,
            class_3419 source, float volume, float pitch) {
        record("sound " + sound.comp_349() + " " + x + " " + y + " " + z);
    }

    @Override
    public void method_8406(class_2394 particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    @Override
    public void method_20290(int type, class_2338 pos, int data) {
        record("level_event " + type + " " + pos + " " + data);
    }

    /** Keeps the last sounds and events for whoever checks what happened. */
    protected void record(String event) {
        synchronized (recentEvents) {
            recentEvents.addLast(event);
            while (recentEvents.size() > 256) recentEvents.removeFirst();
        }
    }

    public List<String> recentEvents() {
        synchronized (recentEvents) {
            return new ArrayList<>(recentEvents);
        }
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension + "]";
    }
}
