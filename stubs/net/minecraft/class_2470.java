// Stand-in for Minecraft's class_2470 (not served here): only what Melrovex calls.
package net.minecraft;

/** A rotation about the vertical axis by quarter turns. */
public enum class_2470 implements class_3542 {
    /** NONE */
    field_11467("none"),
    /** CLOCKWISE_90 */
    field_11463("clockwise_90"),
    /** CLOCKWISE_180 */
    field_11464("180"),
    /** COUNTERCLOCKWISE_90 */
    field_11465("counterclockwise_90");

    private final String name;

    class_2470(String name) {
        this.name = name;
    }

    @Override
    public String method_15434() {
        return name;
    }

    /** rotate(Direction) */
    public class_2350 method_10503(class_2350 dir) {
        if (dir.method_10166() == class_2350.class_2351.field_11052) {
            return dir;
        }
        return switch (this) {
            case field_11467 -> dir;
            case field_11463 -> dir.method_10170();
            case field_11464 -> dir.method_10153();
            case field_11465 -> dir.method_10160();
        };
    }

    /** getRandom */
    public static class_2470 method_16548(class_5819 random) {
        return values()[random.method_43048(4)];
    }
}
