// Stand-in for Minecraft's class_2561 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/** A chat text: its contents (literal text or a translation) and formats. */
public class class_2561 {
    private final class_7417 contents;
    final Set<class_124> formats = new LinkedHashSet<>();
    class_2583 style = class_2583.field_24360;

    class_2561(class_7417 contents) {
        this.contents = contents;
    }

    /** literal */
    public static class_5250 method_43470(String text) {
        return new class_5250(new Literal(text));
    }

    /** translatable */
    public static class_5250 method_43471(String key) {
        return new class_5250(new class_2588(key, new Object[0]));
    }

    /** translatable with arguments */
    public static class_5250 method_43469(String key, Object... args) {
        return new class_5250(new class_2588(key, args == null ? new Object[0] : args));
    }

    /** empty */
    public static class_5250 method_43473() {
        return new class_5250(new Literal(""));
    }

    /** getContents */
    public class_7417 method_10851() {
        return contents;
    }

    /** The formats applied to this text. */
    public Set<class_124> formats() {
        return Collections.unmodifiableSet(formats);
    }

    /** The style (font) of this text. */
    public class_2583 style() {
        return style;
    }

    /** copy: same contents, formats and style, independent of this one */
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(contents);
        copy.formats.addAll(formats);
        copy.style = style;
        return copy;
    }

    /** The plain text. */
    public String getString() {
        // Only this text's contents; Minecraft's getString also appends sibling texts, which this
        // stub lacks.
        return contents.text();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof class_2561 c && contents.equals(c.contents) && formats.equals(c.formats)
                && style.equals(c.style);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contents, formats, style);
    }

    @Override
    public String toString() {
        return formats.isEmpty() ? contents.toString() : contents + formats.toString();
    }

    /** Literal text contents. */
    private record Literal(String text) implements class_7417 {
        @Override
        public String toString() {
            return "literal{" + text + "}";
        }
    }
}
