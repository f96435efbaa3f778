// Stand-in for Minecraft's class_1044 (not served here): only what Melrovex calls.
package net.minecraft;

/** A texture the texture manager holds. */
public abstract class class_1044 implements AutoCloseable {
    /**
     * The game's texture frees its GPU texture here.
     */
    @Override
    public void close() {
    }
}
