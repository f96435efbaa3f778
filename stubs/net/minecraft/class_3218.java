// Stand-in for Minecraft's class_3218 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * The server's level. Its tick advances time, runs due scheduled block ticks, random ticks (crops and
 * the like), every entity's tick and every block-entity ticker.
 */
public class class_3218 extends class_1937 implements class_5281 {
    /** Random ticks per 16x16x16 section per tick, as the game rule's default. */
    private static final int RANDOM_TICK_SPEED = 3;

    private final MinecraftServer server;
    private final long seed;
    private final class_3215 chunkSource;
    private final class_26 dataStorage = new class_26();
    private class_5138 structureManager;
    private final PriorityQueue<ScheduledTick> scheduledTicks = new PriorityQueue<>();
    private long tickOrder;

    public class_3218(MinecraftServer server, class_5321<class_1937> dimension, long seed) {
        super(dimension, false);
        this.server = server;
        this.seed = seed;
        this.chunkSource = new class_3215(this);
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    @Override
    public class_3218 method_8410() {
        return this;
    }

    @Override
    public long method_8412() {
        return seed;
    }

    public class_3215 method_14178() {
        return chunkSource;
    }

    public class_26 method_17983() {
        return dataStorage;
    }

    public class_5138 method_27056() {
        if (structureManager == null) structureManager = new class_5138(this);
        return structureManager;
    }

    // ----- ticking -----

    /** One game tick of this level. */
    public void method_18765(BooleanSupplier hasTimeLeft) {
        gameTime++;
        // Daytime always advances in this stub; Minecraft holds it still while the doDaylightCycle
        // game rule is off.
        dayTime++;
        runScheduledTicks();
        runRandomTicks();
        tickEntities();
        tickBlockEntities();
        chunkSource.field_17254.tick();
    }

    @Override
    public void method_39279(class_2338 pos, class_2248 block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos.method_10062(), block, gameTime + Math.max(0, delay), tickOrder++));
    }

    /** Whether a tick for this block is waiting at the position. */
    public boolean hasScheduledTick(class_2338 pos, class_2248 block) {
        for (ScheduledTick t : scheduledTicks) {
            if (t.block == block && t.pos.equals(pos)) return true;
        }
        return false;
    }

    private void runScheduledTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        while (!scheduledTicks.isEmpty() && scheduledTicks.peek().due <= gameTime) due.add(scheduledTicks.poll());
        for (ScheduledTick t : due) {
            class_2680 state = method_8320(t.pos);
            if (state.method_27852(t.block)) state.tick(this, t.pos, field_9229);
        }
    }

    private void runRandomTicks() {
        for (class_2818 chunk : new ArrayList<>(loadedChunks())) {
            for (class_2338 pos : chunk.randomTickingPositions()) {
                // The rate is fixed at 3 in 4096 per position in this stub; Minecraft reads it
                // from the randomTickSpeed game rule.
                if (field_9229.method_43048(4096) >= RANDOM_TICK_SPEED) continue;
                class_2680 state = method_8320(pos);
                if (state.method_26229()) state.randomTick(this, pos, field_9229);
            }
        }
    }

    private record ScheduledTick(class_2338 pos, class_2248 block, long due, long order)
            implements Comparable<ScheduledTick> {
        @Override
        public int compareTo(ScheduledTick o) {
            // No tick priority in this stub; Minecraft orders ticks due on the same tick by
            // priority before scheduling order.
            return due != o.due ? Long.compare(due, o.due) : Long.compare(order, o.order);
        }
    }

    // ----- entities and players -----

    /** Adds an entity; the chunk map tracks it for the players' clients. */
    @Override
    public boolean method_8649(class_1297 entity) {
        if (!super.method_8649(entity)) return false;
        chunkSource.field_17254.addEntity(entity);
        return true;
    }

    @Override
    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 e : allEntities()) {
            if (e instanceof class_3222 p) players.add(p);
        }
        return players;
    }

    public List<class_3222> method_18766(Predicate<? super class_3222> predicate) {
        List<class_3222> players = new ArrayList<>();
        for (class_3222 p : method_18456()) {
            if (predicate.test(p)) players.add(p);
        }
        return players;
    }

    @Nullable
    public class_1297 method_14190(UUID id) {
        return entityByUuid(id);
    }

    public Iterable<class_1297> method_27909() {
        return allEntities();
    }

    /**
     * Sends particles to the players within 32 blocks (a player's client adds them to its particle engine).
     * Returns how many players were sent to.
     */
    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (class_3222 p : method_18456()) {
            if (p.method_5649(x, y, z) < 32.0 * 32.0) {
                sent++;
                class_634 client = p.client();
                if (client != null) client.particles(particle, x, y, z, count, dx, dy, dz, speed);
            }
        }
        return sent;
    }
}
