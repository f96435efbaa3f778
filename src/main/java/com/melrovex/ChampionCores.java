package com.melrovex;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

/**
 * Drops a boss's core once per player who fought it, spread in a ring and
 * each one tied to its player. With nobody listed, a single untied core drops
 * where the boss fell.
 */
public final class ChampionCores {

    private ChampionCores() {}

    public static void drop(class_3218 level, class_243 at, class_1792 core, List<? extends class_1657> fought) {
        int n = fought.size();
        if (n == 0) {
            place(level, at, core, null);
            return;
        }
        // With a single player the ring radius is zero, so that one core lands exactly where the
        // boss fell.
        double r = n == 1 ? 0.0 : MelrovexConfig.get().championCoreRing;
        for (int i = 0; i < n; i++) {
            // Angles are evenly spaced; with four players the cores land at 0°, 90°, 180° and 270°
            // around the spot.
            double a = Math.TAU * i / n;
            place(level, at.method_1031(Math.cos(a) * r, 0.0, Math.sin(a) * r), core,
                    fought.get(i).method_5667());
        }
    }

    private static void place(class_3218 level, class_243 at, class_1792 core, @Nullable UUID owner) {
        class_1542 item = new class_1542(level, at.field_1352, at.field_1351, at.field_1350, new class_1799(core));
        item.method_35190();
        // Velocity is zeroed so each core stays on its ring point instead of scattering.
        item.method_18799(class_243.field_1353);
        item.method_5875(true);
        if (owner != null) {
            item.method_48349(owner);
        }
        level.method_8649(item);
    }
}
