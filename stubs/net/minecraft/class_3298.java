// Stand-in for Minecraft's class_3298 (not served here): only what Melrovex calls.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

/** One resource: opened as a stream. */
public class class_3298 {
    /** Opens the resource's bytes. */
    @FunctionalInterface
    public interface Opener {
        InputStream open() throws IOException;
    }

    private final Opener opener;

    public class_3298(Opener opener) {
        this.opener = opener;
    }

    /** Opens a new stream over the resource. */
    public InputStream method_14482() throws IOException {
        return opener.open();
    }
}
