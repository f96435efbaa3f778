// Stand-in for Minecraft's class_7430 (not served here): only what Melrovex calls.
package net.minecraft;

/** InstrumentItem: a horn; using it plays its instrument's call and cools the item down. */
public class class_7430 extends class_1792 {
    private final class_7444 instrument;

    public class_7430(class_1792.class_1793 properties, class_7444 instrument) {
        super(properties);
        this.instrument = instrument;
    }

    public class_7444 instrument() {
        return instrument;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        player.method_6019(hand);
        method_43563(level, player, instrument);
        player.method_7357().method_7906(this, instrument.useDuration());
        return class_1271.method_22428(stack);
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 entity) {
        return instrument.useDuration();
    }

    /** play: sounds the instrument where the player stands (sound does nothing in this game). */
    private static void method_43563(class_1937 level, class_1657 player, class_7444 instrument) {
    }
}
