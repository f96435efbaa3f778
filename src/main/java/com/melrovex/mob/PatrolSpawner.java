/*
 * Builds Vesperine patrols from the three role entity types. spawnPatrol and spawnAt each create
 * one random UUID that every member shares, while addCompanions reuses the leader's id. Every
 * route ends in spawn, which places, tags, initializes and adds a single scout.
 */
package com.melrovex.mob;

import com.melrovex.MelrovexConfig;
import com.melrovex.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1315;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_3730;
import net.minecraft.class_5425;
import net.minecraft.class_5819;

/**
 * Spawns Vesperine patrols: a random MIX of the three roles, all sharing one
 * patrol id.
 */
public final class PatrolSpawner {
    public static List<class_1299<? extends VesperineScout>> roles() {
        return List.of(ModEntities.FOLD_SKIRMISHER, ModEntities.LANTERN_HUNTER, ModEntities.LAMPLANCER);
    }

    /**
     * Each role is drawn at most once per refill. So count 5 gives all three roles in random
     * order, then two distinct ones, and a count of zero or less returns an empty list.
     */
    static List<class_1299<? extends VesperineScout>> mix(int count, class_5819 random) {
        List<class_1299<? extends VesperineScout>> pool = new ArrayList<>(roles());
        List<class_1299<? extends VesperineScout>> out = new ArrayList<>();
        while (out.size() < count) {
            if (pool.isEmpty()) pool.addAll(roles());
            out.add(pool.remove(random.method_43048(pool.size())));
        }
        return out;
    }

    public static int patrolSize(class_5819 random) {
        MelrovexConfig c = MelrovexConfig.get();
        // Picks from patrolMin to patrolMax inclusive: with 2 and 4 this is 2 plus 0 to 2. If
        // patrolMax is below patrolMin, the bound is clamped to 1, giving exactly patrolMin.
        return c.patrolMin + random.method_43048(Math.max(1, c.patrolMax - c.patrolMin + 1));
    }

    /**
     * Tops a leader's patrol up with scouts of the other two roles spawned
     * nearby, so the band is a mixed pack rather than a lone scout.
     */
    static void addCompanions(class_5425 level, VesperineScout leader, class_5819 random) {
        // The leader counts toward the patrol size, so only the rest are spawned.
        int extra = patrolSize(random) - 1;
        if (extra <= 0 || leader.patrolId() == null) return;
        List<class_1299<? extends VesperineScout>> others = new ArrayList<>(roles());
        // Removing the leader's type leaves two roles, which companions alternate. A skirmisher
        // leader with three extras gets hunter, lancer, hunter.
        others.remove(leader.method_5864());
        for (int i = 0; i < extra; i++) {
            class_1299<? extends VesperineScout> type = others.get(i % others.size());
            class_2338 at = groundNear(level, leader.method_24515(), random);
            spawn(level, type, at, leader.patrolId(), class_3730.field_16459);
        }
    }

    /** Spawn a fresh mixed patrol near {@code center}. */
    public static void spawnPatrol(class_5425 level, class_2338 center, int count,
                                   class_3730 reason, class_5819 random) {
        UUID id = UUID.randomUUID();
        for (class_1299<? extends VesperineScout> type : mix(count, random)) {
            spawn(level, type, groundNear(level, center, random), id, reason);
        }
    }

    /** Spawn a fresh mixed patrol onto explicit spots, one scout per spot. */
    public static void spawnAt(class_5425 level, List<class_2338> spots, int count, class_5819 random) {
        UUID id = UUID.randomUUID();
        // Capped at the number of spots: three spots with count 5 spawn three scouts. Spots beyond
        // count are ignored.
        List<class_1299<? extends VesperineScout>> roles = mix(Math.min(count, spots.size()), random);
        for (int i = 0; i < roles.size(); i++) {
            spawn(level, roles.get(i), spots.get(i), id, class_3730.field_16474);
        }
    }

    static void spawn(class_5425 level, class_1299<? extends VesperineScout> type, class_2338 pos,
                      UUID patrol, class_3730 reason) {
        VesperineScout scout = type.method_5883(level.method_8410());
        if (scout == null) return;
        // Centres the scout on the block's x and z and gives it a random yaw from 0 to 360
        // degrees.
        scout.method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5,
                level.method_8409().method_43057() * 360.0f, 0.0f);
        // The patrol id is set before method_5943 runs and before the scout enters the level, so
        // both already see it.
        scout.joinPatrol(patrol);
        scout.method_5943(level, level.method_8404(pos), reason, new Companion());
        if (reason == class_3730.field_16474) scout.method_5971();
        level.method_30771(scout);
    }

    private static class_2338 groundNear(class_5425 level, class_2338 around, class_5819 random) {
        // method_43048(7) minus 3 gives offsets from -3 to 3 on each axis.
        int x = around.method_10263() + random.method_43048(7) - 3;
        int z = around.method_10260() + random.method_43048(7) - 3;
        // Stand on the surface height of the chosen column.
        return new class_2338(x, level.method_8624(class_2902.class_2903.field_13203, x, z), z);
    }

    private PatrolSpawner() {}

    /** Spawn data passed to scouts spawned here. */
    public static final class Companion implements class_1315 {}
}
