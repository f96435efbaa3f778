// Stand-in for Minecraft's class_1101 (not served here): only what Melrovex calls.
package net.minecraft;

/** A sound instance ticked each client tick while it plays, until it stops itself. */
public abstract class class_1101 extends class_1102 {
    private boolean stopped;

    protected class_1101(class_3414 sound, class_3419 source, class_5819 random) {
        super(sound, source, random);
    }

    /** tick: called by the sound manager each client tick while the sound plays. */
    public abstract void method_16896();

    /** isStopped */
    public boolean method_4793() {
        return stopped;
    }

    /** stop */
    protected final void method_24876() {
        stopped = true;
    }
}
