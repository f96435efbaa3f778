// Stand-in for Minecraft's class_1113 (not served here): only what Melrovex calls.
package net.minecraft;

/** A sound the client plays: which sound, in which category, how loud and where. */
public interface class_1113 {

    /** createUnseededRandom */
    static class_5819 method_43221() {
        return class_5819.method_43047();
    }

    /** The sound event's id. */
    class_2960 location();

    class_3419 source();

    float volume();

    float pitch();

    /** How the volume falls off with distance. */
    enum class_1114 {
        /** NONE */
        field_5478,
        LINEAR
    }
}
