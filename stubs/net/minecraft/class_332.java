// Stand-in for Minecraft's class_332 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * GUI drawing. Nothing reaches a screen: each call is recorded (what kind, the text or item or texture,
 * where, which colour), oldest first, so a test can read back what a screen or the HUD drew.
 */
public class class_332 {
    private final class_310 minecraft;
    private final int width;
    private final int height;
    private final List<Drawn> drawn = new ArrayList<>();
    private final float[] color = {1.0F, 1.0F, 1.0F, 1.0F};
    private final class_4587 pose = new class_4587();
    private final class_4597.class_4598 bufferSource;

    /** A GUI of the client's window, at its GUI-scaled size. */
    public class_332(class_310 minecraft) {
        this(minecraft, minecraft.method_22683().guiScaledWidth(), minecraft.method_22683().guiScaledHeight());
    }

    public class_332(class_310 minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        this.bufferSource = minecraft != null ? minecraft.method_22940().method_23000() : new class_4597.class_4598();
    }

    /** One drawing call: kind (fill, gradient, blit, text, item, decorations, tooltip), what and where. */
    public record Drawn(String kind, String what, class_1799 item, int x, int y, int color) {
    }

    /** guiWidth */
    public int method_51421() {
        return width;
    }

    /** guiHeight */
    public int method_51443() {
        return height;
    }

    // ----- shapes and textures -----

    /** fill(x1, y1, x2, y2, argb) */
    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        record("fill", x1 + "," + y1 + "," + x2 + "," + y2, null, x1, y1, argb);
    }

    /** fillGradient(x1, y1, x2, y2, topArgb, bottomArgb) */
    public void method_25296(int x1, int y1, int x2, int y2, int top, int bottom) {
        record("gradient", x1 + "," + y1 + "," + x2 + "," + y2 + "," + Integer.toHexString(bottom), null, x1, y1,
                top);
    }

    /** blit(texture, x, y, u, v, width, height, textureWidth, textureHeight) */
    public void method_25290(class_2960 texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        // Only the texture and position are recorded. The UV and size arguments are ignored, while
        // Minecraft draws that region of the texture.
        record("blit", String.valueOf(texture), null, x, y, 0xFFFFFFFF);
    }

    /** blit(texture, x, y, u, v, width, height) from a 256x256 texture */
    public void method_25302(class_2960 texture, int x, int y, int u, int v, int w, int h) {
        record("blit", String.valueOf(texture), null, x, y, 0xFFFFFFFF);
    }

    /** blit(texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight) scaled */
    public void method_25293(class_2960 texture, int x, int y, int w, int h, float u, float v, int uw, int vh,
            int texW, int texH) {
        record("blit", String.valueOf(texture), null, x, y, 0xFFFFFFFF);
    }

    /** setColor: the tint of what is drawn next. */
    public void method_51422(float r, float g, float b, float a) {
        // The tint is only stored here. Minecraft sets the render system's shader colour, and
        // recorded calls never carry this tint.
        color[0] = r;
        color[1] = g;
        color[2] = b;
        color[3] = a;
    }

    /** The tint set last (r, g, b, a). */
    public float[] shaderColor() {
        return color.clone();
    }

    // ----- text -----

    /** drawString(font, text, x, y, color, shadow): the x after the text. */
    public int method_51433(class_327 font, String text, int x, int y, int argb, boolean shadow) {
        record("text", text, null, x, y, argb);
        return x + font.method_1727(text);
    }

    /** drawString(font, component, x, y, color, shadow) */
    public int method_51439(class_327 font, class_2561 text, int x, int y, int argb, boolean shadow) {
        record("text", text == null ? "" : text.getString(), null, x, y, argb);
        return x + font.method_27525(text);
    }

    /** drawString(font, component, x, y, color) with a shadow */
    public int method_27535(class_327 font, class_2561 text, int x, int y, int argb) {
        return method_51439(font, text, x, y, argb, true);
    }

    /** drawCenteredString(font, component, centreX, y, color) */
    public void method_27534(class_327 font, class_2561 text, int x, int y, int argb) {
        method_51439(font, text, x - font.method_27525(text) / 2, y, argb, true);
    }

    /** drawCenteredString(font, text, centreX, y, color) */
    public void method_25300(class_327 font, String text, int x, int y, int argb) {
        method_51433(font, text, x - font.method_1727(text) / 2, y, argb, true);
    }

    // ----- items and tooltips -----

    /** renderItem(stack, x, y) */
    public void method_51427(class_1799 stack, int x, int y) {
        record("item", String.valueOf(stack), stack, x, y, 0xFFFFFFFF);
    }

    /** renderItemDecorations(font, stack, x, y): count and damage bar */
    public void method_51431(class_327 font, class_1799 stack, int x, int y) {
        record("decorations", String.valueOf(stack), stack, x, y, 0xFFFFFFFF);
    }

    /** renderTooltip(font, stack, x, y) */
    public void method_51446(class_327 font, class_1799 stack, int x, int y) {
        record("tooltip", String.valueOf(stack), stack, x, y, 0xFFFFFFFF);
    }

    /** renderComponentTooltip(font, lines, x, y) */
    public void method_51434(class_327 font, List<class_2561> lines, int x, int y) {
        StringBuilder text = new StringBuilder();
        for (class_2561 line : lines) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(line.getString());
        }
        record("tooltip", text.toString(), null, x, y, 0xFFFFFFFF);
    }

    /** renderTooltip(font, component, x, y) */
    public void method_51438(class_327 font, class_2561 text, int x, int y) {
        record("tooltip", text.getString(), null, x, y, 0xFFFFFFFF);
    }

    /** pose: the transform what is drawn next goes through. */
    public class_4587 method_51448() {
        return pose;
    }

    /** bufferSource */
    public class_4597.class_4598 method_51450() {
        return bufferSource;
    }

    /** flush: draws what was batched. */
    public void method_51452() {
        bufferSource.method_22993();
    }

    // ----- what was drawn -----

    private void record(String kind, String what, class_1799 item, int x, int y, int argb) {
        drawn.add(new Drawn(kind, what, item, x, y, argb));
    }

    /** Every call recorded, oldest first. */
    public List<Drawn> drawn() {
        return Collections.unmodifiableList(drawn);
    }

    /** The texts drawn (strings and components), oldest first. */
    public List<String> strings() {
        List<String> out = new ArrayList<>();
        for (Drawn d : drawn) {
            if (d.kind().equals("text")) {
                out.add(d.what());
            }
        }
        return out;
    }

    /** The stacks drawn as items, oldest first. */
    public List<class_1799> items() {
        List<class_1799> out = new ArrayList<>();
        for (Drawn d : drawn) {
            if (d.kind().equals("item")) {
                out.add(d.item());
            }
        }
        return out;
    }

    public class_310 minecraft() {
        return minecraft;
    }
}
