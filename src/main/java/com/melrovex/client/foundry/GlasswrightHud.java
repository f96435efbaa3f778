package com.melrovex.client.foundry;

import com.mojang.blaze3d.systems.RenderSystem;
import com.melrovex.Melrovex;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1259;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_9779;

/**
 * The Glasswright's boss bar and title card. The bar is drawn from {@code glasswright_bar.png}:
 * the unlit row in full, then the lit row clipped to the filled panes, then the name slate above.
 */
@Environment(EnvType.CLIENT)
public final class GlasswrightHud {
    private static final class_2960 TITLE = Melrovex.id("textures/gui/glasswright_title.png");
    private static final class_2960 BAR = Melrovex.id("textures/gui/glasswright_bar.png");
    private static final class_2960 NAME = Melrovex.id("textures/gui/glasswright_bar_name.png");

    private static final int TITLE_W = 363, TITLE_H = 87;
    private static final int BAR_W = 220, ROW_H = 26, BAR_H = ROW_H * 4, NAME_W = 116, NAME_H = 21;
    /** The pane field in {@code glasswright_bar.png}: the first pane starts at x=22, panes are 13 wide. */
    private static final int PANE_X = 22, PANE_W = 13, PANES = 14;

    private static int titleTicks, titleLife;

    private GlasswrightHud() {}

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // Once the counter reaches titleLife the card is switched off, and it stays off until
            // title() is called again; ticks stop counting while no card is shown.
            if (titleLife > 0 && ++titleTicks >= titleLife) titleLife = 0;
        });
        HudRenderCallback.EVENT.register(GlasswrightHud::renderTitle);
    }

    /** Shows the title card for the given ticks, at least 40. */
    public static void title(int ticks) {
        titleTicks = 0;
        // Anything below 40 ticks is raised to 40, so that a very short card still gets most of
        // its fade-in.
        titleLife = Math.max(40, ticks);
    }

    private static void renderTitle(class_332 g, class_9779 delta) {
        if (titleLife <= 0 || class_310.method_1551().field_1690.field_1842) return;
        // The card's age in ticks, including the fraction of the current frame.
        float t = titleTicks + delta.method_60637(false);
        // fade in over one second, fade out over the last 25 ticks
        float a = class_3532.method_15363(t / 20f, 0f, 1f) * class_3532.method_15363((titleLife - t) / 25f, 0f, 1f);
        // Example with titleLife 40: at t=10 a=0.5, and at t=30 a=(40-30)/25=0.4. At or below 0.01
        // the card is not drawn.
        if (a <= 0.01f) return;
        RenderSystem.enableBlend();
        g.method_51422(1f, 1f, 1f, a);
        int x = (g.method_51421() - TITLE_W) / 2;
        // The card is centred horizontally, and its middle sits 60% of the way down the screen.
        int y = (int) (g.method_51443() * 0.60f) - TITLE_H / 2;
        g.method_25290(TITLE, x, y, 0, 0, TITLE_W, TITLE_H, TITLE_W, TITLE_H);
        // The colour is reset to opaque white so that later HUD drawing is not faded too.
        g.method_51422(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }

    public static boolean is(class_1259 event) {
        return isName(event.method_5414());
    }

    public static boolean isName(class_2561 name) {
        // Only a translatable name with exactly this key matches; a plain-text name that reads the
        // same does not.
        return name.method_10851() instanceof class_2588 t
            && t.method_11022().equals("entity.melrovex.glasswright");
    }

    /** Call with the vanilla bar's left edge {@code x} and its {@code y}. */
    public static void draw(class_332 g, int x, int y, class_1259 event) {
        int fx = x - PANE_X, fy = y - 6;  // the composite's pane field sits this far inside it
        float progress = class_3532.method_15363(event.method_5412(), 0f, 1f);
        boolean two = event.method_5420() == class_1259.class_1260.field_5786;
        int lit = 0;
        // Example: progress 0.5 lights panes 0-6 (7 panes); progress 1 lights all 14, because the
        // last centre is 13.5/14 ≈ 0.96.
        for (int k = 0; k < PANES; k++) if ((k + 0.5f) / PANES < progress) lit++;

        // rows 0/1 are the lit/unlit bar, rows 2/3 the same for the blue bar
        int litRow = two ? 2 : 0, darkRow = litRow + 1;
        // the whole composite unlit; then lit only over the filled panes (1px seams).
        // A pane counts as filled once progress passes its centre.
        RenderSystem.enableBlend();
        g.method_25290(BAR, fx, fy, 0, darkRow * ROW_H, BAR_W, ROW_H, BAR_W, BAR_H);
        // With 3 panes lit the clip is 22+3*13+1 = 62 px, which includes the seam after the last
        // lit pane. A full bar lights the whole width, including the end beyond the pane field.
        int clip = lit >= PANES ? BAR_W : PANE_X + lit * PANE_W + 1;
        g.method_25290(BAR, fx, fy, 0, litRow * ROW_H, clip, ROW_H, BAR_W, BAR_H);
        // the name slate, above the bar
        g.method_25290(NAME, x + 91 - NAME_W / 2, fy - NAME_H + 9, 0, 0, NAME_W, NAME_H, NAME_W, NAME_H);
        RenderSystem.disableBlend();
    }
}
