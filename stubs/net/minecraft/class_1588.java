// Stand-in for Minecraft's class_1588 (not served here): only what Melrovex calls.
package net.minecraft;

/** A hostile mob. */
public abstract class class_1588 extends class_1314 implements class_1569 {

    protected class_1588(class_1299<? extends class_1588> type, class_1937 level) {
        super(type, level);
    }

    @Override
    public class_3419 method_5634() {
        return class_3419.field_15251;
    }

    /** Whether a monster may spawn here: not on peaceful, and in the dark. */
    public static boolean method_20636(class_1299<? extends class_1588> type, class_5425 level, class_3730 reason,
            class_2338 pos, class_5819 random) {
        // Always true here; Minecraft also checks the difficulty and how dark it is.
        return true;
    }

    /** Whether a monster that does not mind light may spawn here. */
    public static boolean method_20680(class_1299<? extends class_1588> type, class_5425 level, class_3730 reason,
            class_2338 pos, class_5819 random) {
        return true;
    }

    /** The attributes every monster has. */
    public static class_5132.class_5133 method_26918() {
        return class_1308.method_26828().add(class_5134.field_23721);
    }
}
