// Stand-in for Minecraft's class_289 (not served here): only what Melrovex calls.
package net.minecraft;

/** The shared tesselator: hands out a fresh buffer builder per mesh. */
public class class_289 {
    private static final class_289 INSTANCE = new class_289();

    /** The instance. */
    public static class_289 method_1348() {
        return INSTANCE;
    }

    /** Begins a mesh. */
    public class_287 method_60827(class_293.class_5596 mode, class_293 format) {
        return new class_287(mode, format);
    }
}
