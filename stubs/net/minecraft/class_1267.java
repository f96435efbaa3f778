// Stand-in for Minecraft's class_1267 (not served here): only what Melrovex calls.
package net.minecraft;

/** Game difficulty. */
public enum class_1267 {
    field_5801("peaceful"),
    field_5805("easy"),
    field_5802("normal"),
    field_5807("hard");

    private final String key;

    class_1267(String key) {
        this.key = key;
    }

    public int method_5461() {
        return ordinal();
    }

    public String method_5460() {
        return key;
    }
}
