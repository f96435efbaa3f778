// Stand-in for Minecraft's class_3414 (not served here): only what Melrovex calls.
package net.minecraft;

/** A sound event: the id of a sound (what it sounds like lives in the client's sounds.json). */
public class class_3414 {
    private final class_2960 location;

    private class_3414(class_2960 location) {
        this.location = location;
    }

    /** createVariableRangeEvent */
    public static class_3414 method_47908(class_2960 location) {
        return new class_3414(location);
    }

    /** getLocation */
    public class_2960 method_14833() {
        return location;
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
