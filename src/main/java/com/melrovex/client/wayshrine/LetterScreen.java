package com.melrovex.client.wayshrine;

import com.melrovex.Melrovex;
import com.melrovex.client.MelrovexClientConfig;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1074;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_437;
import net.minecraft.class_5819;

/** A letter on a parchment window: the title over the text, which reveals character by
    character behind a flickering glyph mask. A click or key shows the page whole; long letters
    split into pages, turned with the arrows or the page keys. */
@Environment(EnvType.CLIENT)
public class LetterScreen extends class_437 {
    private static final class_2960 TEXTURE = Melrovex.id("textures/gui/letter_home.png");
    /** Glyph font for the text not yet revealed. */
    private static final class_2583 GLYPHS = class_2583.field_24360.method_27704(class_2960.method_60656("alt"));
    /**
     * Panel size in texture pixels; the seal, arrows and dots are taken from u 164 onward in the
     * same texture.
     */
    private static final int W = 160, H = 200;
    private static final int TEXT_X = 18, TEXT_Y = 40, TEXT_W = 124, LINE = 10;
    private static final int TITLE = 0x7A4A1C, INK = 0x4A3F33, UNREAD = 0x5F9A74;

    private final String heading;
    private final List<String> text = new ArrayList<>();
    private final List<List<String>> pages = new ArrayList<>();
    private final class_5819 random = class_5819.method_43047();
    private int page;
    private int ticks;
    private boolean revealed;

    public LetterScreen(int index) { this("letter.melrovex." + index); }

    public LetterScreen(String key) {
        super(class_2561.method_43471(key + ".title"));
        this.heading = class_1074.method_4662(key + ".title");
        // Pages come from the keys key.page.0, key.page.1, and so on, stopping at the first
        // missing index. A gap in the numbering therefore ends the letter.
        for (int i = 0; class_1074.method_4663(key + ".page." + i); i++) text.add(class_1074.method_4662(key + ".page." + i));
        // This keeps at least one page, so pages.get(page) always has something to draw.
        if (text.isEmpty()) text.add("...");
    }

    @Override
    protected void method_25426() {
        // pages is empty only before the first init.
        boolean first = pages.isEmpty();
        pages.clear();
        // Wrap each page's paragraphs to the text width, keeping plain strings so the reveal can
        // count characters.
        for (String chunk : text) {
            List<String> lines = new ArrayList<>();
            // The -1 limit keeps trailing empty segments, so blank lines in the text survive as
            // empty lines.
            for (String segment : chunk.split("\n", -1)) {
                StringBuilder line = new StringBuilder();
                for (String word : segment.split(" ")) {
                    String next = line.isEmpty() ? word : line + " " + word;
                    // A word wider than TEXT_W on an empty line is kept whole on its own line
                    // rather than split.
                    if (field_22793.method_1727(next) > TEXT_W && !line.isEmpty()) {
                        lines.add(line.toString());
                        line = new StringBuilder(word);
                    } else {
                        line = new StringBuilder(next);
                    }
                }
                lines.add(line.toString());
            }
            pages.add(lines);
        }
        if (!first) return; // re-init after a resize: the opening sounds play only once
        field_22787.method_1483().method_4873(class_1109.method_4758(class_3417.field_17481, 0.8F));
        field_22787.method_1483().method_4873(class_1109.method_4757(class_3417.field_26980, 1.4F, 0.6F));
    }

    @Override
    public void method_25393() { ticks++; }

    private int left() { return (field_22789 - W) / 2; }
    private int top() { return (field_22790 - H) / 2; }
    /**
     * Spaces dropped at wrap points are not counted, so the count matches the characters actually
     * drawn.
     */
    private int pageLength() { int n = 0; for (String line : pages.get(page)) n += line.length(); return n; }

    private int shown(float partial) {
        double speed = MelrovexClientConfig.get().letterRevealSpeed;
        // A speed of zero or less shows every page whole at once.
        if (revealed || speed <= 0) return Integer.MAX_VALUE;
        // For example, speed 2 after 15.5 ticks reveals 31 characters.
        int n = (int) ((ticks + partial) * speed);
        if (n >= pageLength() + 4) revealed = true; // a few characters past the end
        return n;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partial) {
        super.method_25394(g, mouseX, mouseY, partial);
        int x0 = left(), y0 = top();
        g.method_25302(TEXTURE, x0, y0, 0, 0, W, H);

        // The seal over the top edge.
        g.method_25302(TEXTURE, x0 + W / 2 - 11, y0 - 9, 164, 0, 22, 22);
        // The title, centred.
        g.method_51433(field_22793, heading, x0 + (W - field_22793.method_1727(heading)) / 2, y0 + 20, TITLE, false);

        int left = shown(partial);
        int y = y0 + TEXT_Y;
        // The integer division comes first, so the seed stays the same for two ticks.
        long flicker = ticks / 2 * 31L; // the mask re-rolls every other tick
        for (String line : pages.get(page)) {
            int x = x0 + TEXT_X;
            if (left >= line.length()) {
                g.method_51433(field_22793, line, x, y, INK, false);
            } else {
                String visible = left > 0 ? line.substring(0, left) : "";
                g.method_51433(field_22793, visible, x, y, INK, false);
                x += field_22793.method_1727(visible);
                // The unread rest in glyphs, its first few characters flickering.
                StringBuilder noise = new StringBuilder(line.substring(Math.max(0, left)));
                // Adding y gives each line its own pattern, while keeping it steady between frames
                // in the same two-tick window.
                random.method_43052(flicker + y);
                for (int i = 0; i < Math.min(3, noise.length()); i++)
                    if (noise.charAt(i) != ' ') noise.setCharAt(i, (char) ('a' + random.method_43048(26)));
                g.method_51439(field_22793, class_2561.method_43470(noise.toString()).method_27696(GLYPHS), x, y, UNREAD, false);
            }
            // Once this goes negative, every later line is drawn entirely in glyphs.
            left -= line.length();
            y += LINE;
        }

        // Turn controls: page dots always, arrows where there's somewhere to go.
        if (pages.size() > 1) {
            int ay = y0 + H - 26;
            if (page > 0) g.method_25302(TEXTURE, x0 + 14, ay, 164 + (overLeft(mouseX, mouseY) ? 14 : 0), 38, 13, 11);
            if (page < pages.size() - 1) g.method_25302(TEXTURE, x0 + W - 27, ay, 164 + (overRight(mouseX, mouseY) ? 14 : 0), 26, 13, 11);
            // The dots are 5 wide at an 8 pitch, so n dots span n×8−3. For example, three pages
            // span 21, starting 10 left of centre.
            int dx = x0 + W / 2 - (pages.size() * 8 - 3) / 2;
            for (int i = 0; i < pages.size(); i++) g.method_25302(TEXTURE, dx + i * 8, ay + 3, 164 + (i == page ? 6 : 0), 50, 5, 5);
        }
    }

    private boolean overLeft(double mx, double my) {
        // The hit box is the 13-wide arrow at x0+14, widened by 2 on each side.
        return page > 0 && mx >= left() + 12 && mx < left() + 29 && my >= top() + H - 28 && my < top() + H - 13;
    }

    private boolean overRight(double mx, double my) {
        return page < pages.size() - 1 && mx >= left() + W - 29 && mx < left() + W - 12 && my >= top() + H - 28 && my < top() + H - 13;
    }

    private void turn(int to) {
        if (to < 0 || to >= pages.size() || to == page) return;
        page = to;
        // Reset the clock so the new page reveals from its first character.
        ticks = 0;
        revealed = false;
        field_22787.method_1483().method_4873(class_1109.method_4758(class_3417.field_17481, 1.0F));
    }

    /** A click on an arrow turns the page; anywhere else it shows the page whole. */
    @Override
    public boolean method_25402(double mx, double my, int button) {
        if (overLeft(mx, my)) turn(page - 1);
        else if (overRight(mx, my)) turn(page + 1);
        else if (!revealed) revealed = true;
        // Every click is consumed, even one that changes nothing.
        return true;
    }

    @Override
    public boolean method_25404(int key, int scan, int modifiers) {
        // GLFW key codes.
        if (key == 262 || key == 267) turn(page + 1); // right arrow, page down
        else if (key == 263 || key == 266) turn(page - 1); // left arrow, page up
        else if (key != 256 && !revealed) revealed = true; // any other key but Escape shows the page whole
        else return super.method_25404(key, scan, modifiers);
        return true;
    }
}
