/*
 * Draws a custom boss bar for the Herald in place of the plain one. is() and isName() pick out the
 * bar whose name is the translatable key entity.melrovex.herald. draw() then paints, with blending
 * on, the frame art, the health fill and its bright leading edge, two threshold notches, and a
 * name plate. The caller's x,y is the bar position, and the 182-pixel track is drawn DROP pixels
 * lower.
 */
package com.melrovex.client.spire;

import com.mojang.blaze3d.systems.RenderSystem;
import com.melrovex.Melrovex;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1259;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public final class HeraldBossBar {
    private static final class_2960 FRAME = Melrovex.id("textures/gui/herald_bar_frame.png");
    private static final class_2960 FILL = Melrovex.id("textures/gui/herald_bar_fill.png");
    private static final class_2960 NAME = Melrovex.id("textures/gui/herald_bar_name.png");

    private static final int FRAME_W = 214, FRAME_H = 26;
    // Health track inside the art: x 23..204 (fill is 182 wide; bar-local x = art x − 23),
    // y 13..17.
    private static final int TRACK_X = 23, TRACK_Y = 13;
    private static final int NAME_W = 64, NAME_H = 21;
    // Vertical offset of the track below the given bar position.
    private static final int DROP = 16;

    private HeraldBossBar() {}

    public static boolean is(class_1259 event) { return isName(event.method_5414()); }

    public static boolean isName(class_2561 name) {
        // Only translatable names match. A literal text name never does, even if it reads the
        // same.
        return name.method_10851() instanceof class_2588 t
                && t.method_11022().equals("entity.melrovex.herald");
    }

    public static void draw(class_332 g, int x, int y, class_1259 event) {
        int ty = y + DROP;
        RenderSystem.enableBlend();
        // The frame is shifted back by the track's place in the art, so the art's track corner
        // lands on (x, ty). For example, x = 100 puts the frame's left edge at 77.
        g.method_25290(FRAME, x - TRACK_X, ty - TRACK_Y, 0, 0, FRAME_W, FRAME_H, FRAME_W, FRAME_H);

        // Progress is clamped to 0..1 before scaling to the 182-pixel track. For example, 0.5
        // gives 91 pixels, and a negative value gives 0 and skips the fill.
        int w = Math.round(182 * Math.max(0f, Math.min(1f, event.method_5412())));
        if (w > 0) {
            g.method_25290(FILL, x, ty, 0, 0, w, 5, 182, 5);
            // The edge is a 1-pixel column at the last filled pixel, x + w − 1.
            g.method_25294(x + w - 1, ty, x + w, ty + 5, 0xFFFFF4D8);          // leading edge
        }
        // Notches at the 50% and 15% health thresholds.
        for (double m : new double[]{0.5, 0.15}) {
            // 0.5 lands at x + 91 and 0.15 at x + 27. The notches are drawn after the fill, so
            // they show over it.
            int mx = x + (int) Math.round(182 * m);
            g.method_25294(mx, ty, mx + 1, ty + 5, 0xFF1A1410);                // engraved notch
        }

        // Centres the 64-pixel plate on the track middle (91 − 32 = 59). It sits at ty − 13 − 21 +
        // 6 = ty − 28, overlapping the top of the frame by 6 pixels.
        int nx = x + 91 - NAME_W / 2;
        g.method_25290(NAME, nx, ty - TRACK_Y - NAME_H + 6, 0, 0, NAME_W, NAME_H, NAME_W, NAME_H);
        RenderSystem.disableBlend();
    }
}
