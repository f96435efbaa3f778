// Stand-in for Minecraft's class_265 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A block's shape: a union of boxes in block-local coordinates (0..1 for a full block). */
public class class_265 {
    private final List<class_238> boxes;

    class_265(List<class_238> boxes) {
        this.boxes = Collections.unmodifiableList(new ArrayList<>(boxes));
    }

    /** The boxes of the shape. */
    public List<class_238> method_1090() {
        // Gives the boxes exactly as they were passed in, overlaps included, whereas Minecraft
        // builds this list from the shape's voxel grid, so its boxes can come back merged or
        // split.
        return boxes;
    }

    public boolean method_1110() {
        return boxes.isEmpty();
    }

    /** The lowest coordinate along an axis (+infinity when empty). */
    public double method_1091(class_2350.class_2351 axis) {
        double min = Double.POSITIVE_INFINITY;
        for (class_238 b : boxes) min = Math.min(min, low(b, axis));
        return min;
    }

    /** The highest coordinate along an axis (-infinity when empty). */
    public double method_1105(class_2350.class_2351 axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (class_238 b : boxes) max = Math.max(max, high(b, axis));
        return max;
    }

    /** The box around every part. */
    public class_238 method_1107() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        return new class_238(method_1091(class_2350.class_2351.field_11048),
                method_1091(class_2350.class_2351.field_11052),
                method_1091(class_2350.class_2351.field_11051), method_1105(class_2350.class_2351.field_11048),
                method_1105(class_2350.class_2351.field_11052), method_1105(class_2350.class_2351.field_11051));
    }

    public class_265 method_1096(double dx, double dy, double dz) {
        List<class_238> moved = new ArrayList<>();
        for (class_238 b : boxes) moved.add(b.method_989(dx, dy, dz));
        return new class_265(moved);
    }

    /** Whether the shape fills the whole block. */
    public boolean isFullBlock() {
        if (boxes.isEmpty()) return false;
        // A union of boxes fills the block when its volume inside the block reaches the block's volume;
        // overlapping parts are counted once by splitting on every box edge.
        List<Double> xs = edges(class_2350.class_2351.field_11048);
        List<Double> ys = edges(class_2350.class_2351.field_11052);
        List<Double> zs = edges(class_2350.class_2351.field_11051);
        for (int i = 0; i + 1 < xs.size(); i++) {
            for (int j = 0; j + 1 < ys.size(); j++) {
                for (int k = 0; k + 1 < zs.size(); k++) {
                    double cx = (xs.get(i) + xs.get(i + 1)) / 2, cy = (ys.get(j) + ys.get(j + 1)) / 2,
                            cz = (zs.get(k) + zs.get(k + 1)) / 2;
                    if (!contains(cx, cy, cz)) return false;
                }
            }
        }
        return true;
    }

    /** Whether the parts flush with a face of the block cover all of that face. */
    public boolean coversFace(class_2350 face) {
        class_2350.class_2351 axis = face.method_10166();
        boolean positive = face.method_10148() + face.method_10164() + face.method_10165() > 0;
        List<class_238> flush = new ArrayList<>();
        for (class_238 b : boxes) {
            if (positive ? high(b, axis) >= 1.0 - 1.0E-7 : low(b, axis) <= 1.0E-7) flush.add(b);
        }
        if (flush.isEmpty()) return false;
        class_265 flat = new class_265(flush);
        class_2350.class_2351[] others = switch (axis) {
            case field_11048 -> new class_2350.class_2351[]{class_2350.class_2351.field_11052,
                    class_2350.class_2351.field_11051};
            case field_11052 -> new class_2350.class_2351[]{class_2350.class_2351.field_11048,
                    class_2350.class_2351.field_11051};
            case field_11051 -> new class_2350.class_2351[]{class_2350.class_2351.field_11048,
                    class_2350.class_2351.field_11052};
        };
        List<Double> us = flat.edges(others[0]);
        List<Double> vs = flat.edges(others[1]);
        for (int i = 0; i + 1 < us.size(); i++) {
            for (int j = 0; j + 1 < vs.size(); j++) {
                double u = (us.get(i) + us.get(i + 1)) / 2, v = (vs.get(j) + vs.get(j + 1)) / 2;
                boolean covered = false;
                for (class_238 b : flush) {
                    if (u >= low(b, others[0]) && u <= high(b, others[0])
                            && v >= low(b, others[1]) && v <= high(b, others[1])) {
                        covered = true;
                        break;
                    }
                }
                if (!covered) return false;
            }
        }
        return true;
    }

    private List<Double> edges(class_2350.class_2351 axis) {
        java.util.TreeSet<Double> set = new java.util.TreeSet<>();
        set.add(0.0);
        set.add(1.0);
        for (class_238 b : boxes) {
            double lo = low(b, axis), hi = high(b, axis);
            if (lo > 0 && lo < 1) set.add(lo);
            if (hi > 0 && hi < 1) set.add(hi);
        }
        return new ArrayList<>(set);
    }

    boolean contains(double x, double y, double z) {
        for (class_238 b : boxes) {
            if (x >= b.field_1323 && x <= b.field_1320 && y >= b.field_1322 && y <= b.field_1325
                    && z >= b.field_1321 && z <= b.field_1324) return true;
        }
        return false;
    }

    /**
     * Traces from one point to another against the shape placed at a block position: the first face
     * hit, or null.
     */
    public class_3965 method_1092(class_243 from, class_243 to, class_2338 pos) {
        if (boxes.isEmpty()) return null;
        // Nothing turns away an almost zero-length ray here, so a ray that starts in a box can
        // still report a hit, whereas Minecraft returns null for a ray that short before any test.
        double dx = to.field_1352 - from.field_1352, dy = to.field_1351 - from.field_1351, dz = to.field_1350
                - from.field_1350;
        double best = Double.POSITIVE_INFINITY;
        class_2350 bestFace = null;
        double px = pos.method_10263(), py = pos.method_10264(), pz = pos.method_10260();
        for (class_238 b : boxes) {
            double[] lo = {b.field_1323 + px, b.field_1322 + py, b.field_1321 + pz};
            double[] hi = {b.field_1320 + px, b.field_1325 + py, b.field_1324 + pz};
            double[] o = {from.field_1352, from.field_1351, from.field_1350};
            double[] d = {dx, dy, dz};
            double tMin = 0.0, tMax = 1.0;
            int enterAxis = -1;
            boolean enterNeg = false;
            boolean miss = false;
            for (int a = 0; a < 3; a++) {
                if (Math.abs(d[a]) < 1.0E-12) {
                    if (o[a] < lo[a] || o[a] > hi[a]) {
                        miss = true;
                        break;
                    }
                } else {
                    double t1 = (lo[a] - o[a]) / d[a], t2 = (hi[a] - o[a]) / d[a];
                    boolean neg = true;
                    if (t1 > t2) {
                        double t = t1;
                        t1 = t2;
                        t2 = t;
                        neg = false;
                    }
                    if (t1 > tMin) {
                        tMin = t1;
                        enterAxis = a;
                        enterNeg = neg;
                    }
                    tMax = Math.min(tMax, t2);
                    if (tMin > tMax) {
                        miss = true;
                        break;
                    }
                }
            }
            if (miss || tMin >= best) continue;
            best = tMin;
            if (enterAxis == -1) {
                bestFace = null;
            } else {
                bestFace = switch (enterAxis) {
                    case 0 -> enterNeg ? class_2350.field_11039 : class_2350.field_11034;
                    case 1 -> enterNeg ? class_2350.field_11033 : class_2350.field_11036;
                    default -> enterNeg ? class_2350.field_11043 : class_2350.field_11035;
                };
            }
        }
        if (best == Double.POSITIVE_INFINITY) return null;
        class_243 at = new class_243(from.field_1352 + dx * best, from.field_1351 + dy * best, from.field_1350
                + dz * best);
        // A ray that starts in a box is hit at the start point itself, whereas Minecraft tests and
        // reports a point a thousandth of the way along the ray; both take the face pointing back
        // along the ray.
        if (bestFace == null) {
            // Started inside: the face facing back along the ray.
            return new class_3965(at, class_2350.method_10142(-dx, -dy, -dz), pos, true);
        }
        return new class_3965(at, bestFace, pos, false);
    }

    static double low(class_238 b, class_2350.class_2351 axis) {
        return axis == class_2350.class_2351.field_11048 ? b.field_1323
                : axis == class_2350.class_2351.field_11052 ? b.field_1322 : b.field_1321;
    }

    static double high(class_238 b, class_2350.class_2351 axis) {
        return axis == class_2350.class_2351.field_11048 ? b.field_1320
                : axis == class_2350.class_2351.field_11052 ? b.field_1325 : b.field_1324;
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
