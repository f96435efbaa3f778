// Stand-in for Minecraft's class_1675 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

/** Finding what a projectile or a look ray hits. */
public final class class_1675 {

    /** The nearest entity in the box (other than the shooter) whose box the segment crosses. */
    @Nullable
    public static class_3966 method_18077(class_1937 level, class_1297 shooter, class_243 from, class_243 to,
            class_238 box, Predicate<class_1297> filter) {
        double best = Double.MAX_VALUE;
        class_1297 found = null;
        class_243 at = null;
        for (class_1297 e : level.method_8333(shooter, box, filter)) {
            class_238 bb = e.method_5829().method_1014(0.3);
            double t = crossing(bb, from, to);
            if (t >= 0.0 && t < best) {
                best = t;
                found = e;
                at = from.method_1019(to.method_1020(from).method_1021(t));
            }
        }
        return found == null ? null : new class_3966(found, at);
    }

    /** The fraction of the segment at which it enters the box, or -1 if it misses. */
    private static double crossing(class_238 bb, class_243 from, class_243 to) {
        double[] lo = {bb.field_1323, bb.field_1322, bb.field_1321};
        double[] hi = {bb.field_1320, bb.field_1325, bb.field_1324};
        double[] a = {from.field_1352, from.field_1351, from.field_1350};
        double[] d = {to.field_1352 - from.field_1352, to.field_1351 - from.field_1351, to.field_1350 - from.field_1350};
        double tMin = 0.0;
        double tMax = 1.0;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-9) {
                if (a[i] < lo[i] || a[i] > hi[i]) {
                    return -1.0;
                }
            } else {
                double t1 = (lo[i] - a[i]) / d[i];
                double t2 = (hi[i] - a[i]) / d[i];
                tMin = Math.max(tMin, Math.min(t1, t2));
                tMax = Math.min(tMax, Math.max(t1, t2));
                if (tMin > tMax) {
                    return -1.0;
                }
            }
        }
        return tMin;
    }

    private class_1675() {
    }
}
