/*
 * Draws a design-specific background and label, an animated sky, and a grid of up to twelve recipe
 * buttons in four columns by three rows. The sky's pixels come from ForgeSky each frame and are
 * copied into a dynamic texture that is created once when the screen initialises and released when
 * it closes. drawSky keeps clock, spin, last progress and finish time across frames, so its
 * effects depend on being called every frame. Drawing and buttonAt use the same grid arithmetic,
 * so what is shown and what is clickable stay aligned.
 */
package com.melrovex.client;

import com.melrovex.Melrovex;
import com.melrovex.forge.ForgeDesign;
import com.melrovex.forge.ForgeMenu;

import java.util.ArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_437;
import net.minecraft.class_465;

/**
 * The Litany Forge screen: an animated sky for the chosen design, drawn into a
 * dynamic texture, and up to twelve recipe buttons. Clicking a button sends its
 * index to the server, offset by 1000 while shift is held.
 */
@Environment(EnvType.CLIENT)
public class ForgeScreen extends class_465<ForgeMenu> {

    /**
     * Button grid offsets from the GUI's left and top edges, in pixels. Both the draw loop and
     * buttonAt derive cells from these, so change them together. For example, index 5 is column 1,
     * row 1, at offset (60+16, 17+18) = (76, 35).
     */
    private static final int BUTTONS_X = 60;
    private static final int BUTTONS_Y = 17;
    private static final int BUTTON_W = 16;
    private static final int BUTTON_H = 18;
    private static final int COLUMNS = 4;
    private static final int ROWS = 3;
    private static final int LABEL = 0xD8E8E6;

    /** Ticks over which the sky fades back out after a firing completes. */
    private static final double REVEAL_AFTER = 60.0;
    /** Ticks of the flash when a firing completes. */
    private static final double FLASH = 12.0;

    private final ForgeSky sky = new ForgeSky();
    private class_1043 skyTexture;
    private class_2960 skyId;
    /**
     * lastTime -1 marks that there is no earlier frame, so the first dt is 0. finishedAt starts at
     * -1000 so that on opening, since is large and neither the fade-out nor the flash shows.
     */
    private double lastTime = -1.0, spin, lastProgress, finishedAt = -1000.0;

    public ForgeScreen(ForgeMenu menu, class_1661 inventory, class_2561 title) {
        super(menu, inventory, title);
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // The null check means a repeated call registers no second texture.
        if (skyTexture == null) {
            skyTexture = new class_1043(168, 68, false);
            skyId = field_22787.method_1531().method_4617("melrovex_forge_sky", skyTexture);
        }
    }

    @Override
    public void method_25432() {
        super.method_25432();
        // Nulling both fields makes drawSky return early, and lets a later init create a fresh
        // texture.
        if (skyId != null) field_22787.method_1531().method_4615(skyId);
        skyTexture = null;
        skyId = null;
    }

    @Override
    protected void method_2389(class_332 graphics, float partialTick, int mouseX, int mouseY) {
        var design = field_2797.design();
        int[] stone = ForgeSky.pal(design).stone();
        // The background starts 20 pixels above the top and is 20 pixels taller, leaving room for
        // the label at field_2800 - 13.
        graphics.method_25302(Melrovex.id("textures/gui/container/litany_forge_" + design.method_15434() + ".png"),
                field_2776, field_2800 - 20, 0, 0, field_2792, field_2779 + 20);
        graphics.method_51439(this.field_22793,
                class_2561.method_43471("container.melrovex.litany_forge.assemble"),
                field_2776 + 11, field_2800 - 13, LABEL, false);
        drawSky(graphics, design, partialTick);
        var recipes = field_2797.recipes();
        // Recipes past the twelfth are neither drawn nor clickable.
        for (int i = 0; i < Math.min(recipes.size(), COLUMNS * ROWS); i++) {
            int bx = field_2776 + BUTTONS_X + (i % COLUMNS) * BUTTON_W;
            int by = field_2800 + BUTTONS_Y + (i / COLUMNS) * BUTTON_H;
            boolean hovered = mouseX >= bx && mouseY >= by && mouseX < bx + BUTTON_W && mouseY < by + BUTTON_H;
            // The border uses the palette's seam colour when hovered and stone[6] otherwise. The
            // fill is inset one pixel. ORing 0xFF000000 makes both opaque.
            graphics.method_25294(bx, by, bx + BUTTON_W, by + BUTTON_H, 0xFF000000 | (hovered ? ForgeSky.pal(design).seam() : stone[6]));
            graphics.method_25294(bx + 1, by + 1, bx + BUTTON_W - 1, by + BUTTON_H - 1, 0xFF000000 | (hovered ? stone[0] : stone[2]));
            graphics.method_51427(recipes.get(i).comp_1933().result(), bx, by + 1);
            graphics.method_51431(this.field_22793, recipes.get(i).comp_1933().result(), bx, by + 1);
        }
    }

    /** Advances the sky's clock and redraws it into the dynamic texture. */
    private void drawSky(class_332 graphics, ForgeDesign design, float partialTick) {
        if (skyTexture == null || skyTexture.method_4525() == null) return;
        // Without a world, wall-clock milliseconds divided by 50 give a tick-like clock at twenty
        // per second.
        double time = field_22787.field_1687 != null ? field_22787.field_1687.method_8510() + partialTick : System.currentTimeMillis() / 50.0;
        // dt is clamped to 0..5 ticks, so a stall or a backward clock jump can't make the sky
        // lurch. Time going backwards gives 0.
        double dt = lastTime < 0 ? 0 : Math.max(0, Math.min(5, time - lastTime));
        lastTime = time;
        double progress = field_2797.progress();
        boolean paused = field_2797.paused();
        // A sharp drop in progress means a firing just finished.
        if (lastProgress - progress > 0.4) finishedAt = time;
        lastProgress = progress;
        // Spin speeds up with progress and stops while paused.
        spin += dt * (paused ? 0 : 1.0 + 4.0 * progress * progress);
        double since = time - finishedAt;
        // The argument to clamp is 1 - since/60. At 30 ticks after a finish it is 0.5, and the
        // larger of that and progress is used.
        double reveal = Math.max(progress, ForgeSky.clamp(1.0 - since / REVEAL_AFTER));
        // The flash ramps from 0 toward 1 over the first twelve ticks after a finish, then drops
        // to 0.
        double flash = since >= 0 && since < FLASH ? since / FLASH : 0.0;
        sky.draw(design, time, spin, progress, reveal, paused, flash);
        class_1011 image = skyTexture.method_4525();
        for (int yy = 0; yy < 68; yy++) {
            for (int xx = 0; xx < 168; xx++) {
                int c = sky.px[yy * 168 + xx];
                // Bits 16-23 and 0-7 trade places and alpha is forced opaque. For example,
                // 0x112233 becomes 0xFF332211.
                image.method_4305(xx, yy, 0xFF000000 | ((c & 0xFF) << 16) | (c & 0xFF00) | ((c >> 16) & 0xFF)); // red and blue swapped
            }
        }
        skyTexture.method_4524();
        graphics.method_25290(skyId, field_2776 + 4, field_2800 + 4, 0, 0, 168, 68, 168, 68);
    }

    @Override
    protected void method_2388(class_332 graphics, int mouseX, int mouseY) {
        graphics.method_51439(this.field_22793, field_22785, field_25267, field_25268, LABEL, false);
        graphics.method_51439(this.field_22793, field_29347, field_25269, field_25270, LABEL, false);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        method_2380(graphics, mouseX, mouseY);
        int index = buttonAt(mouseX, mouseY);
        if (index >= 0) {
            // buttonAt only returns indices below both the recipe count and twelve, so this get
            // stays in range.
            var recipe = field_2797.recipes().get(index).comp_1933();
            var tooltip = new ArrayList<class_2561>(class_437.method_25408(field_22787, recipe.result()));
            tooltip.add(class_2561.method_43471("container.melrovex.litany_forge.hint").method_27692(class_124.field_1063));
            graphics.method_51434(field_22793, tooltip, mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int index = buttonAt(mouseX, mouseY);
        if (index >= 0 && field_22787 != null && field_22787.field_1724 != null && field_22787.field_1761 != null) {
            // Ids of 1000 and up mark the shifted click. The sound plays and the id is sent only
            // when method_7604 accepts it locally.
            int id = method_25442() ? index + 1000 : index;
            if (field_2797.method_7604(field_22787.field_1724, id)) {
                field_22787.method_1483().method_4873(class_1109.method_4758(class_3417.field_17711, 1.0f));
                field_22787.field_1761.method_2900(field_2797.field_7763, id);
                return true;
            }
        }
        // Clicks outside the buttons, or ones the menu rejects, fall through to the default
        // handling.
        return super.method_25402(mouseX, mouseY, button);
    }

    private int buttonAt(double mouseX, double mouseY) {
        // This uses the same twelve-button cap as the draw loop.
        int count = Math.min(field_2797.recipes().size(), COLUMNS * ROWS);
        for (int i = 0; i < count; i++) {
            int bx = field_2776 + BUTTONS_X + (i % COLUMNS) * BUTTON_W;
            int by = field_2800 + BUTTONS_Y + (i / COLUMNS) * BUTTON_H;
            if (mouseX >= bx && mouseY >= by && mouseX < bx + BUTTON_W && mouseY < by + BUTTON_H) return i;
        }
        return -1;
    }
}
