// Stand-in for Minecraft's class_1922 (not served here): only what Melrovex calls.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** Anything blocks can be read from: states, block entities, fluids, and traces through them. */
public interface class_1922 {
    /** A getter with nothing in it (air everywhere). */
    class_1922 EMPTY = new class_1922() {
        @Override
        public class_2680 method_8320(class_2338 pos) {
            return class_2246.field_10124.method_9564();
        }

        @Override
        public class_2586 method_8321(class_2338 pos) {
            return null;
        }
    };

    class_2680 method_8320(class_2338 pos);

    @Nullable
    class_2586 method_8321(class_2338 pos);

    /**
     * Minecraft's block getter leaves the fluid abstract; this stub derives it from the block
     * state at the position.
     */
    default class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }

    default int method_31607() {
        // Fixed here at -64, with a height of 384, for every getter, while Minecraft's
        // height-limited views supply their own bottom and height.
        return -64;
    }

    default int method_31605() {
        return 384;
    }

    default int method_31600() {
        return method_31607() + method_31605();
    }

    default boolean method_31606(class_2338 pos) {
        return pos.method_10264() < method_31607() || pos.method_10264() >= method_31600();
    }

    /**
     * Traces a line through the blocks (and fluids, as asked) between the context's two points:
     * the first face hit, or a miss at the end point.
     */
    default class_3965 method_17742(class_3959 context) {
        class_243 from = context.method_17750();
        class_243 to = context.method_17747();
        if (from.equals(to)) {
            class_243 d = from.method_1020(to);
            return class_3965.method_17778(to, class_2350.method_10142(d.field_1352, d.field_1351, d.field_1350),
                    class_2338.method_49638(to));
        }
        double dx = to.field_1352 - from.field_1352;
        double dy = to.field_1351 - from.field_1351;
        double dz = to.field_1350 - from.field_1350;
        int x = class_3532.method_15357(from.field_1352), y = class_3532.method_15357(from.field_1351),
                z = class_3532.method_15357(from.field_1350);
        int endX = class_3532.method_15357(to.field_1352), endY = class_3532.method_15357(to.field_1351),
                endZ = class_3532.method_15357(to.field_1350);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? 1.0 - (from.field_1352 - x)
                : from.field_1352 - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? 1.0 - (from.field_1351 - y)
                : from.field_1351 - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? 1.0 - (from.field_1350 - z)
                : from.field_1350 - z);
        int guard = 0;
        while (guard++ < 100000) {
            class_2338 pos = new class_2338(x, y, z);
            class_2680 state = method_8320(pos);
            class_3965 blockHit = context.method_17748(state, this, pos).method_1092(from, to, pos);
            class_3965 fluidHit = context.method_17749(state.method_26227(), this, pos).method_1092(from, to, pos);
            class_3965 hit = blockHit;
            if (fluidHit != null && (hit == null
                    || from.method_1025(fluidHit.method_17784()) < from.method_1025(hit.method_17784()))) {
                hit = fluidHit;
            }
            if (hit != null) return hit;
            if (x == endX && y == endY && z == endZ) break;
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                if (tMaxX > 1.0) break;
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY < tMaxZ) {
                if (tMaxY > 1.0) break;
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                if (tMaxZ > 1.0) break;
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        class_243 d = from.method_1020(to);
        return class_3965.method_17778(to, class_2350.method_10142(d.field_1352, d.field_1351, d.field_1350),
                class_2338.method_49638(to));
    }
}
