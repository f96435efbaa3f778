package com.melrovex.client.device;

import com.melrovex.Melrovex;
import com.melrovex.device.FoldGauntletItem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2960;

/**
 * The fold gauntlet's cooldown HUD: five tiles from the
 * {@code fold_cooldowns} sheet, one per ability, each ringed by a clockwise
 * sweep from 12 o'clock while it recharges. Shown while a fold gauntlet is
 * held in either hand; placement (crosshair, hotbar or corner column) comes
 * from the client config.
 */
@Environment(EnvType.CLIENT)
public final class FoldHudOverlay {
    /** Sheet layout: 5 tiles of 18px per row; top row ready, bottom row cooling. */
    private static final class_2960 SHEET = Melrovex.id("textures/gui/fold_cooldowns.png");
    private static final int SIZE = 18;
    private static final int GAP = 1;

    private FoldHudOverlay() {}

    /** Border pixels of the tile, each with its clockwise angle. */
    private static final java.util.List<float[]> RIM = new java.util.ArrayList<>();
    static {
        // Precomputes the ring once: pixels between radius 7.6 and 8.9 from the tile centre (8.5,
        // 8.5), each tagged with a fraction 0..1 that starts at 12 o'clock and grows clockwise on
        // screen. The pixel right of centre gets 0.25, the one left of it 0.75.
        for (int y = 0; y < SIZE; y++) for (int x = 0; x < SIZE; x++) {
            double dist = Math.hypot(x - (SIZE - 1) / 2.0, y - (SIZE - 1) / 2.0);
            // atan2(dx, -dy) puts 0 straight up. Adding 1 before the modulo moves the negative
            // left half into 0.5..1.
            if (dist <= 8.9 && dist > 7.6) RIM.add(new float[]{x, y,
                    (float) ((Math.atan2(x - (SIZE - 1) / 2.0, -(y - (SIZE - 1) / 2.0)) / (2 * Math.PI) + 1) % 1.0)});
        }
    }

    /** Per-ability cooldown end (game time) and total length, set via {@link #cooldown}. */
    private static final long[] END = new long[5];
    private static final int[] TOTAL = new int[5];

    public static void init() {
        HudRenderCallback.EVENT.register((graphics, delta) -> render(graphics, delta.method_60637(true)));
    }

    /**
     * Records a cooldown of the given ticks for ability 0..4. Other indices, or a call with no
     * world loaded, are ignored. Zero or negative ticks leave the tile ready at once.
     */
    static void cooldown(int ability, int ticks) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc.field_1687 == null || ability < 0 || ability >= 5) return;
        END[ability] = mc.field_1687.method_8510() + ticks;
        // At least 1, so the division in render never divides by zero.
        TOTAL[ability] = Math.max(1, ticks);
    }

    private static void render(net.minecraft.class_332 graphics, float partialTick) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.minecraft.class_746 player = mc.field_1724;
        if (player == null || mc.field_1687 == null || mc.field_1690.field_1842 || player.method_7325()) return;
        if (!(player.method_6047().method_7909() instanceof FoldGauntletItem)
                && !(player.method_6079().method_7909() instanceof FoldGauntletItem)) return;
        // Adding the partial tick keeps the sweep moving smoothly between game ticks.
        double now = mc.field_1687.method_8510() + partialTick;
        float[] frac = new float[5];
        boolean anyCooling = false;
        for (int ability = 0; ability < frac.length; ability++) {
            // Fraction recharged: with TOTAL 100 and 25 ticks left it is 0.75. The clamp holds it
            // at 0 when END lies more than TOTAL ahead. An END never set stays 0 and reads as
            // ready.
            frac[ability] = END[ability] <= now ? 1f : net.minecraft.class_3532.method_15363(
                    1f - (float) ((END[ability] - now) / TOTAL[ability]), 0f, 1f);
            anyCooling |= frac[ability] < 1f;
        }

        int w = graphics.method_51421(), h = graphics.method_51443();
        // Width of the horizontal strip: 5 × 18 + 4 × 1 = 94 pixels.
        int row = 5 * SIZE + 4 * GAP;
        // Placement + alpha from the client config.
        com.melrovex.client.MelrovexClientConfig cfg = com.melrovex.client.MelrovexClientConfig.get();
        String where = cfg.foldHudPosition == null ? "crosshair" : cfg.foldHudPosition;
        // Only the crosshair placement scales and fades; the others stay at
        // full scale and opacity.
        float scale = 1f, alpha = 1f;
        boolean column = false;
        float x0, y0;
        switch (where) {
            case "hotbar" -> { // right of the hotbar
                x0 = w / 2f + 91f + 6f; // 91 = half the hotbar strip
                if (mc.field_1690.method_42565().method_41753()
                        == net.minecraft.class_4061.field_18153) x0 += 24f; // hotbar attack indicator
                if (player.method_6068() == net.minecraft.class_1306.field_6182
                        && !player.method_6079().method_7960()) x0 += 29f; // offhand slot
                y0 = h - 20;
            }
            case "corner" -> {
                column = true; // bottom right edge
                x0 = w - SIZE - 4;
                // Column height is 5 × 19 = 95 plus a 4 pixel margin, so y0 = h − 99.
                y0 = h - 5 * (SIZE + GAP) - 4;
            }
            default -> { // around the crosshair
                scale = (float) net.minecraft.class_3532.method_15350(
                        cfg.foldHudCrosshairScale, 0.25, 1.0);
                // Fades to 0.35 while all five are ready and comes up to 0.85 while any recharges.
                alpha = anyCooling ? 0.85f : 0.35f;
                // The translate comes before the scale, so the scaled width is centred. At scale
                // 0.5 the strip is 47 wide and starts 23.5 left of centre.
                x0 = w / 2f - row * scale / 2f;
                y0 = h / 2f + 10f; // just under centre
            }
        }
        net.minecraft.class_4587 ms = graphics.method_51448();
        // Blending carries the faded alpha and is turned off again after drawing.
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        ms.method_22903();
        ms.method_46416(x0, y0, 0f);
        ms.method_22905(scale, scale, 1f); // uniform: the tile art stays square
        for (int ability = 0; ability < 5; ability++) {
            // Positions are in unscaled tile pixels; the matrix applies placement and scale.
            int x = column ? 0 : ability * (SIZE + GAP), y = column ? ability * (SIZE + GAP) : 0;
            boolean ready = frac[ability] >= 1f;
            // Ready tiles come from the sheet's top row, cooling ones from the
            // bottom row, drawn at least 0.85 opaque.
            graphics.method_51422(1f, 1f, 1f, ready ? alpha : Math.max(alpha, 0.85f));
            // The source u picks the ability's column and v picks the row; the sheet is 90 × 36.
            graphics.method_25290(SHEET, x, y, ability * SIZE, ready ? 0f : (float) SIZE,
                    SIZE, SIZE, 5 * SIZE, 2 * SIZE);
            // Back to full colour, so the tint touches only the tile.
            graphics.method_51422(1f, 1f, 1f, 1f);
            // The recast ring: marches clockwise, positioned in drawn pixels.
            if (!ready) {
                // Ring alpha is at least 0.85, i.e. 216 of 255, whatever the placement fades to.
                int argb = ((int) (255 * Math.max(alpha, 0.85f)) << 24) | 0x6FF0DC;
                for (float[] pixel : RIM) {
                    // Only rim pixels whose angle is at or below the recharged fraction are drawn,
                    // so the ring grows clockwise from 12 as the cooldown runs out.
                    if (pixel[2] <= frac[ability]) graphics.method_25294(x + (int) pixel[0],
                            y + (int) pixel[1], x + (int) pixel[0] + 1, y + (int) pixel[1] + 1, argb);
                }
            }
        }
        ms.method_22909();
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
    }
}
