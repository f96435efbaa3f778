// Stand-in for Minecraft's class_259 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Makers of shapes: empty, the full block, boxes and unions. */
public final class class_259 {
    private static final class_265 EMPTY = new class_265(List.of());
    private static final class_265 BLOCK = new class_265(List.of(new class_238(0, 0, 0, 1, 1, 1)));

    private class_259() {
    }

    public static class_265 method_1073() {
        return EMPTY;
    }

    public static class_265 method_1077() {
        return BLOCK;
    }

    public static class_265 method_1081(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        // Min above max gives the empty shape here; Minecraft throws.
        if (minX >= maxX || minY >= maxY || minZ >= maxZ) return EMPTY;
        return new class_265(List.of(new class_238(minX, minY, minZ, maxX, maxY, maxZ)));
    }

    public static class_265 method_1078(class_238 box) {
        return method_1081(box.field_1323, box.field_1322, box.field_1321, box.field_1320, box.field_1325,
                box.field_1324);
    }

    /** The union of shapes. */
    public static class_265 method_1084(class_265 first, class_265... others) {
        // Boxes are only listed here, never merged as in Minecraft.
        List<class_238> boxes = new ArrayList<>(first.method_1090());
        for (class_265 other : others) boxes.addAll(other.method_1090());
        return new class_265(boxes);
    }

    public static class_265 method_1072(class_265 a, class_265 b) {
        return method_1084(a, b);
    }
}
