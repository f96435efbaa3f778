// Stand-in for Minecraft's class_5250 (not served here): only what Melrovex and the stand-ins call.
package net.minecraft;

import java.util.Arrays;

/** A text that can still take formats. */
public class class_5250 extends class_2561 {
    class_5250(class_7417 contents) {
        super(contents);
    }

    /** withStyle(ChatFormatting): adds the format, answers this */
    public class_5250 method_27692(class_124 format) {
        formats.add(format);
        return this;
    }

    /** withStyle(ChatFormatting...) */
    public class_5250 method_27695(class_124... formats) {
        this.formats.addAll(Arrays.asList(formats));
        return this;
    }

    /** withStyle(Style): answers this with the style */
    public class_5250 method_27696(class_2583 style) {
        // Replaces the style; Minecraft merges it in.
        this.style = style;
        return this;
    }
}
