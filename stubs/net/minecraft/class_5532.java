// Stand-in for Minecraft's class_5532 (not served here): only what Melrovex calls.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** Random positions for a mob to walk to. */
public final class class_5532 {

    /** A random position within the ranges, on the side away from a point; null if none fits. */
    @Nullable
    public static class_243 method_31511(class_1314 mob, int horizontal, int vertical, class_243 awayFrom) {
        class_243 away = mob.method_19538().method_1020(awayFrom);
        double len = Math.sqrt(away.field_1352 * away.field_1352 + away.field_1350 * away.field_1350);
        class_5819 random = mob.method_59922();
        double dirX = len < 1.0E-4 ? random.method_43058() - 0.5 : away.field_1352 / len;
        double dirZ = len < 1.0E-4 ? random.method_43058() - 0.5 : away.field_1350 / len;
        for (int attempt = 0; attempt < 10; attempt++) {
            double dist = horizontal * (0.5 + random.method_43058() * 0.5);
            double angle = (random.method_43058() - 0.5) * Math.PI / 2.0;
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            double x = dirX * cos - dirZ * sin;
            double z = dirX * sin + dirZ * cos;
            double y = random.method_43048(2 * vertical + 1) - vertical;
            class_243 pos = mob.method_19538().method_1031(x * dist, y, z * dist);
            class_2338 block = class_2338.method_49638(pos);
            // Only air is checked here; the game also weighs each spot by the mob's path cost.
            if (mob.method_37908().method_8320(block).method_26215()) {
                return class_243.method_24955(block);
            }
        }
        return null;
    }

    private class_5532() {
    }
}
