// Stand-in for Minecraft's class_4599 (not served here): only what Melrovex calls.
package net.minecraft;

/** The client's render buffers: the immediate buffer source for entities and effects. */
public class class_4599 {
    private final class_4597.class_4598 bufferSource = new class_4597.class_4598();

    public class_4599() {
    }

    /** The immediate buffer source. */
    public class_4597.class_4598 method_23000() {
        return bufferSource;
    }
}
