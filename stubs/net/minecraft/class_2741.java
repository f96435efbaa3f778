// Stand-in for Minecraft's class_2741 (not served here): only what Melrovex calls.
package net.minecraft;

/** The shared block state properties. */
public final class class_2741 {
    public static final class_2746 field_12519 = class_2746.method_11825("up");
    public static final class_2746 field_12546 = class_2746.method_11825("down");
    public static final class_2746 field_12489 = class_2746.method_11825("north");
    public static final class_2746 field_12487 = class_2746.method_11825("east");
    public static final class_2746 field_12540 = class_2746.method_11825("south");
    public static final class_2746 field_12527 = class_2746.method_11825("west");
    public static final class_2746 field_12548 = class_2746.method_11825("lit");
    public static final class_2746 field_12508 = class_2746.method_11825("waterlogged");
    public static final class_2746 field_12484 = class_2746.method_11825("powered");
    public static final class_2746 OPEN = class_2746.method_11825("open");
    public static final class_2746 PERSISTENT = class_2746.method_11825("persistent");
    public static final class_2753 field_12525 = class_2753.method_11845("facing", class_2350.field_11043,
            class_2350.field_11034, class_2350.field_11035, class_2350.field_11039, class_2350.field_11036,
            class_2350.field_11033);
    public static final class_2753 field_12481 = class_2753.method_11845("facing", class_2350.field_11043,
            class_2350.field_11035, class_2350.field_11039, class_2350.field_11034);
    public static final class_2754<class_2350.class_2351> field_12529 = class_2754.method_11850("axis",
            class_2350.class_2351.class);
    public static final class_2754<class_2756> field_12533 = class_2754.method_11850("half", class_2756.class);
    public static final class_2754<class_2738> ATTACH_FACE = class_2754.method_11850("face", class_2738.class);
    public static final class_2754<class_2771> SLAB_TYPE = class_2754.method_11850("type", class_2771.class);
    public static final class_2754<class_2768> RAIL_SHAPE = class_2754.method_11850("shape", class_2768.class);
    public static final class_2758 LAYERS = class_2758.method_11867("layers", 1, 8);
    public static final class_2758 DISTANCE = class_2758.method_11867("distance", 1, 7);
    public static final class_2758 AGE_2 = class_2758.method_11867("age", 0, 2);
    public static final class_2758 AGE_3 = class_2758.method_11867("age", 0, 3);
    public static final class_2758 AGE_7 = class_2758.method_11867("age", 0, 7);
    public static final class_2758 CANDLES = class_2758.method_11867("candles", 1, 4);
    public static final class_2758 NOTE = class_2758.method_11867("note", 0, 24);
    public static final class_2754<class_2766> NOTEBLOCK_INSTRUMENT = class_2754.method_11850("instrument",
            class_2766.class);

    private class_2741() {
    }
}
