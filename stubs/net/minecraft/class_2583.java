// Stand-in for Minecraft's class_2583 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.Objects;

/** How a text is drawn; only the font is kept here. */
public final class class_2583 {
    /** EMPTY */
    public static final class_2583 field_24360 = new class_2583(null);

    private final class_2960 font;

    private class_2583(class_2960 font) {
        this.font = font;
    }

    /** withFont */
    public class_2583 method_27704(class_2960 font) {
        return new class_2583(font);
    }

    /** The font id, or null for the default font. */
    public class_2960 font() {
        return font;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2583 s && Objects.equals(s.font, font);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(font);
    }

    @Override
    public String toString() {
        return "Style{font=" + font + "}";
    }
}
