/*
 * Shows a fading title card for the tithe engine and draws its custom boss bar. title() starts a
 * countdown that a client tick handler advances, and the HUD callback draws the card with alpha
 * taken from that countdown. draw() is not registered here; it draws the bar frame, one cog per
 * twentieth of progress, an optional seam and the name plaque at the position its caller passes.
 * is and isName recognise the engine's bar by its translation key.
 */
package com.melrovex.client.chasm;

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
 * The tithe engine's title card and its custom boss bar: a frame, a row of cogs
 * that turn while lit, an optional phase seam and a name plaque on top.
 */
@Environment(EnvType.CLIENT)
public final class TitheHud {
    private static final class_2960 TITLE = Melrovex.id("textures/gui/tithe_title.png");
    private static final class_2960 BAR = Melrovex.id("textures/gui/tithe_bar.png");
    private static final class_2960 COGS = Melrovex.id("textures/gui/tithe_bar_cogs.png");
    private static final class_2960 NAME = Melrovex.id("textures/gui/tithe_bar_name.png");

    /**
     * Pixel sizes; each is passed as both the drawn region and the full texture size, so every
     * texture is drawn whole.
     */
    private static final int TITLE_W = 359, TITLE_H = 83;
    private static final int BAR_W = 214, BAR_H = 22;
    private static final int NAME_W = 105, NAME_H = 21;
    /**
     * Cogs are 11 px squares; the cog texture is five frames wide, with frames 0 to 3 turning and
     * frame 4 unlit.
     */
    private static final int COG = 11;
    /** Vertical offset of the bar frame from the given bar position. */
    private static final int DROP = 12;

    /**
     * Number of cogs, so each cog stands for 5% of the bar.
     */
    private static final int N = 20;

    /**
     * titleLife is the card's length in ticks and 0 means hidden; titleTicks counts up from 0
     * while it shows.
     */
    private static int titleTicks, titleLife;

    private TitheHud() {}

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // The card switches off once the count reaches its life.
            if (titleLife > 0 && ++titleTicks >= titleLife) titleLife = 0;
        });
        HudRenderCallback.EVENT.register(TitheHud::renderTitle);
    }

    /** Shows the title card for the given ticks, at least 40. */
    public static void title(int ticks) {
        titleTicks = 0;
        titleLife = Math.max(40, ticks);
    }

    private static void renderTitle(class_332 g, class_9779 delta) {
        // Nothing is drawn while the HUD is hidden.
        if (titleLife <= 0 || class_310.method_1551().field_1690.field_1842) return;
        float t = titleTicks + delta.method_60637(false);
        // Fades in over the first 20 ticks and out over the last 25; with a life of 100, t = 10
        // gives 0.5 and t = 90 gives 0.4.
        float a = class_3532.method_15363(t / 20f, 0, 1) * class_3532.method_15363((titleLife - t) / 25f, 0, 1);
        if (a <= 0.01f) return;
        RenderSystem.enableBlend();
        // The alpha is applied as a shader colour, and it is reset after the card is drawn so
        // later HUD drawing is not tinted.
        g.method_51422(1, 1, 1, a);
        int x = (g.method_51421() - TITLE_W) / 2;
        // centred on a point 60% down the screen
        int y = (int) (g.method_51443() * 0.6f) - TITLE_H / 2;
        g.method_25290(TITLE, x, y,
                0f, 0f, TITLE_W, TITLE_H, TITLE_W, TITLE_H);
        g.method_51422(1, 1, 1, 1);
        RenderSystem.disableBlend();
    }

    public static boolean is(class_1259 event) { return isName(event.method_5414()); }

    public static boolean isName(class_2561 name) {
        // Matches only translatable names whose key is exactly the engine's.
        return name.method_10851() instanceof class_2588 t
                && t.method_11022().equals("entity.melrovex.tithe_engine");
    }

    public static void draw(class_332 g, int x, int y, class_1259 event) {
        // The frame sits 16 px left of the given x and 2 px below the given y.
        int fx = x - 16;
        int fy = y + DROP - 10;
        float progress = class_3532.method_15363(event.method_5412(), 0, 1);
        // The seam is drawn only when the bar's style equals class_1260.field_5783.
        boolean two = event.method_5420() == class_1259.class_1260.field_5783;
        // With no world loaded, time stays 0 and the lit cogs do not turn.
        long time = class_310.method_1551().field_1687 != null ? class_310.method_1551().field_1687.method_8510() : 0;
        RenderSystem.enableBlend();
        g.method_25290(BAR, fx, fy,
                0f, 0f, BAR_W, BAR_H, BAR_W, BAR_H);
        for (int k = 0; k < N; k++) {
            // A cog is lit when its centre lies below progress; at 0.5, cogs 0 to 9 light up
            // (9.5/20 = 0.475) and cog 10 does not (0.525).
            boolean lit = ((k + 0.5f) / N) < progress;
            // Even cogs step forward and odd cogs backward, one frame every 2 ticks; floorMod
            // keeps the negative count in 0..3.
            int frame = lit ? Math.floorMod(k % 2 == 0 ? time / 2 : -time / 2, 4) : 4;
            // Cogs are spaced 9 px apart and alternate between 9 and 13 px down, giving a zigzag
            // from fx + 18 to fx + 189.
            int cx = fx + 18 + k * 9, cy = fy + (k % 2 == 0 ? 9 : 13);
            g.method_25290(COGS, cx - COG / 2, cy - COG / 2,
                    0f + frame * COG, 0f, COG, COG, COG * 5, COG);
        }
        // Phase seam just before the fourth cog.
        if (two) {
            // The fourth cog is centred at fx + 45, so the 1 px seam sits at fx + 40 and runs from
            // fy + 3 to fy + 20.
            int mx = fx + 18 + 3 * 9 - 5;
            g.method_25294(mx, fy + 3, mx + 1, fy + BAR_H - 2, 0xFF6FF0DC);
        }
        // The plaque is centred on x + 91 and overlaps the top of the frame by 5 px.
        g.method_25290(NAME, x + 91 - NAME_W / 2, fy - NAME_H + 5,
                0f, 0f, NAME_W, NAME_H, NAME_W, NAME_H);
        RenderSystem.disableBlend();
    }
}
