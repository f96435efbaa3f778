// Stand-in for Minecraft's class_124 (not served here): only what Melrovex calls.
package net.minecraft;

/** Text colours and formats. */
public enum class_124 {
    /** DARK_AQUA */
    field_1062('3'),
    /** DARK_PURPLE */
    field_1064('5'),
    /** GOLD */
    field_1065('6'),
    /** GRAY */
    field_1080('7'),
    /** DARK_GRAY */
    field_1063('8'),
    /** AQUA */
    field_1075('b'),
    /** LIGHT_PURPLE */
    field_1076('d'),
    /** BOLD */
    field_1067('l'),
    /** STRIKETHROUGH */
    field_1055('m'),
    /** ITALIC */
    field_1056('o');

    private final char code;

    class_124(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
