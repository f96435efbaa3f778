// Stand-in for Minecraft's class_4048 (not served here): an entity's size, as Melrovex reads it back.
package net.minecraft;

/** An entity's width and height, and the box they make at a position. */
public record class_4048(float width, float height) {

    public static class_4048 of(float width, float height) {
        return new class_4048(width, height);
    }

    public class_238 method_30757(class_243 pos) {
        return method_30231(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public class_238 method_30231(double x, double y, double z) {
        double h = width / 2.0;
        return new class_238(x - h, y, z - h, x + h, y + height, z + h);
    }
}
