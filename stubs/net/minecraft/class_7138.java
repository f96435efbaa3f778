// Stand-in for Minecraft's class_7138 (not served here): only what Melrovex calls.
package net.minecraft;

/** The noises of a level, made from its seed. */
public final class class_7138 {
    private final class_6544.class_6552 sampler;

    public class_7138(long seed) {
        this.sampler = new class_6544.class_6552(seed);
    }

    public class_6544.class_6552 method_42371() {
        return sampler;
    }
}
