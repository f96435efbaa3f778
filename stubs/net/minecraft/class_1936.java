// Stand-in for Minecraft's class_1936 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * A world that can be read and written: blocks, scheduled ticks, entities and their queries, time,
 * randomness, difficulty, sounds and particles.
 */
public interface class_1936 extends class_4538 {
    // ----- writing blocks -----

    /** Sets a block with update flags (1 neighbours, 2 clients, 16 no shape updates, 64 moved). */
    boolean method_30092(class_2338 pos, class_2680 state, int flags, int recursionLeft);

    default boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        return method_30092(pos, state, flags, 512);
    }

    boolean method_8650(class_2338 pos, boolean movedByPiston);

    default boolean method_22352(class_2338 pos, boolean drop) {
        return method_8651(pos, drop, null, 512);
    }

    boolean method_8651(class_2338 pos, boolean drop, @Nullable class_1297 breaker, int recursionLeft);

    void method_39279(class_2338 pos, class_2248 block, int delay);

    // ----- entities -----

    boolean method_8649(class_1297 entity);

    <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate);

    default <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
        // Keeps every entity, spectators included, while Minecraft's version of this query filters
        // spectators out.
        return method_8390(type, box, e -> true);
    }

    List<class_1297> method_8333(@Nullable class_1297 except, class_238 box, Predicate<? super class_1297> predicate);

    List<? extends class_1657> method_18456();

    /** The nearest player within range (negative range: any distance) passing the test, or null. */
    @Nullable
    default class_1657 method_8604(double x, double y, double z, double range, @Nullable Predicate<class_1297> test) {
        class_1657 best = null;
        double bestDist = -1.0;
        for (class_1657 player : method_18456()) {
            if (test != null && !test.test(player)) continue;
            double d = player.method_5649(x, y, z);
            if ((range < 0.0 || d < range * range) && (bestDist == -1.0 || d < bestDist)) {
                bestDist = d;
                best = player;
            }
        }
        return best;
    }

    @Nullable
    default class_1657 method_18459(double x, double y, double z, double range, boolean creativeOnlyExcluded) {
        // With the flag set, the test also requires method_5805, which Minecraft's
        // creative-and-spectator filter does not check.
        return method_8604(x, y, z, range, creativeOnlyExcluded
                ? e -> !((class_1657) e).method_7337() && !e.method_7325() && e.method_5805()
                : e -> !e.method_7325());
    }

    @Nullable
    default class_1657 method_18460(class_1297 entity, double range) {
        return method_18459(entity.method_23317(), entity.method_23318(), entity.method_23321(), range, false);
    }

    @Nullable
    default class_1657 method_18470(UUID id) {
        for (class_1657 player : method_18456()) {
            if (player.method_5667().equals(id)) return player;
        }
        return null;
    }

    // ----- time, randomness, difficulty, server -----

    long method_8510();

    long method_8532();

    class_5819 method_8409();

    class_1267 method_8407();

    class_1266 method_8404(class_2338 pos);

    @Nullable
    MinecraftServer method_8503();

    class_5455 method_30349();

    // ----- sounds, particles, events -----

    void method_8396(@Nullable class_1657 player, class_2338 pos, class_3414 sound, class_3419 source, float volume,
            float pitch);

    void method_43128(@Nullable class_1657 player, double x, double y, double z, class_3414 sound, class_3419 source,
            float volume, float pitch);

    void method_8406(class_2394 particle, double x, double y, double z, double dx, double dy, double dz);

    void method_20290(int type, class_2338 pos, int data);
}
