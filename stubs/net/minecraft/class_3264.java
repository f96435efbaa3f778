// Stand-in for Minecraft's class_3264 (not served here): only what Melrovex calls.
package net.minecraft;

/** The two kinds of pack: client resources (assets) and server data (data). */
public enum class_3264 {
    field_14188("assets"),
    field_14190("data");

    private final String directory;

    class_3264(String directory) {
        this.directory = directory;
    }

    /** The top directory of this kind ("assets" or "data"). */
    public String directory() {
        return directory;
    }
}
