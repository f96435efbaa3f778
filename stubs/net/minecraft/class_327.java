// Stand-in for Minecraft's class_327 (not served here): only what Melrovex calls.
package net.minecraft;

import org.joml.Matrix4f;

/**
 * The text font. Nothing is drawn; widths are measured as a plain fixed font: 6 pixels a character
 * (5 wide plus 1 of spacing), 4 for a space, 9 pixels a line.
 */
public class class_327 {
    /** The height of a line of text. */
    public final int lineHeight = 9;

    /** width(String) */
    public int method_1727(String text) {
        if (text == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                i++;
                continue;
            }
            // Every character has a fixed width here. Minecraft's font uses each glyph's own
            // advance.
            width += c == ' ' ? 4 : 6;
        }
        return width;
    }

    /** width(FormattedText) */
    public int method_27525(class_2561 text) {
        return text == null ? 0 : method_1727(text.getString());
    }

    /**
     * drawInBatch(text, x, y, color, shadow, matrix, buffers, displayMode, backgroundColor, packedLight):
     * the x after the text (nothing is drawn).
     */
    public int method_30882(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f matrix,
            class_4597 buffers, class_327.class_6415 mode, int background, int packedLight) {
        return (int) x + method_27525(text);
    }

    /** How text is laid over the world: normal, seen through blocks, or as a polygon-offset overlay. */
    public enum class_6415 {
        NORMAL,
        /** SEE_THROUGH */
        field_33994,
        POLYGON_OFFSET
    }
}
