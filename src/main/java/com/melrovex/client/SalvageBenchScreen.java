/*
 * Client screen for the salvage bench menu, drawing the menu's recipe list as a grid of up to
 * twelve cells, each showing a recipe's result item. The background pass and buttonAt compute the
 * same cell geometry, and the tooltip and click handling depend on buttonAt, so the two must stay
 * in step. A click on a cell is checked by the menu on the client first. Only if the menu accepts
 * is a sound played and the cell index sent through the interaction manager as a button press.
 */
package com.melrovex.client;

import com.melrovex.Melrovex;
import com.melrovex.salvage.SalvageBenchMenu;
import com.melrovex.salvage.SalvagingRecipe;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_465;
import net.minecraft.class_8786;

/** The grid: every recipe the bench knows, as its result in a cell. */
@Environment(EnvType.CLIENT)
public class SalvageBenchScreen extends class_465<SalvageBenchMenu> {
    private static final class_2960 BACKGROUND = Melrovex.id("textures/gui/container/salvage_bench.png");

    /**
     * Cells are 16 pixels wide and 18 tall in a 4-column, 3-row grid starting at (52, 16) inside
     * the background.
     */
    private static final int BUTTONS_X = 52, BUTTONS_Y = 16, BUTTON_W = 16, BUTTON_H = 18, COLUMNS = 4, ROWS = 3;

    private static final int LABEL = 0xE8E0D0;
    private static final int BUTTON_EDGE = 0xFF2E2D38, BUTTON = 0xFF524F60, BUTTON_HOVER = 0xFF6A6678;
    private static final int SELECTED_EDGE = 0xFF6E3B61, SELECTED = 0xFFD08A2E;

    public SalvageBenchScreen(SalvageBenchMenu menu, class_1661 inventory, class_2561 title) {
        super(menu, inventory, title);
    }

    @Override
    protected void method_2389(class_332 graphics, float partialTick, int mouseX, int mouseY) {
        graphics.method_25302(BACKGROUND, field_2776, field_2800, 0, 0, field_2792, field_2779);
        List<class_8786<SalvagingRecipe>> recipes = field_2797.recipes();
        // Recipes past the twelfth get no cell.
        for (int i = 0; i < Math.min(recipes.size(), COLUMNS * ROWS); i++) {
            // Index i maps to column i % 4 and row i / 4; for example, i = 5 sits 68 pixels right
            // of and 34 below the background's corner.
            int bx = field_2776 + BUTTONS_X + i % COLUMNS * BUTTON_W, by = field_2800 + BUTTONS_Y + i / COLUMNS * BUTTON_H;
            boolean hovered = mouseX >= bx && mouseY >= by && mouseX < bx + BUTTON_W && mouseY < by + BUTTON_H;
            boolean selected = i == field_2797.selectedIndex();
            // A full-size fill in the edge colour followed by a fill one pixel smaller on each
            // side leaves a one-pixel border, and selection wins over hover.
            graphics.method_25294(bx, by, bx + BUTTON_W, by + BUTTON_H, selected ? SELECTED_EDGE : BUTTON_EDGE);
            graphics.method_25294(bx + 1, by + 1, bx + BUTTON_W - 1, by + BUTTON_H - 1,
                    selected ? SELECTED : hovered ? BUTTON_HOVER : BUTTON);
            // The item is drawn one pixel down to centre the 16-pixel icon in the 18-pixel cell,
            // and then its count and decoration overlay.
            graphics.method_51427(recipes.get(i).comp_1933().result(), bx, by + 1);
            graphics.method_51431(field_22793, recipes.get(i).comp_1933().result(), bx, by + 1);
        }
    }

    @Override
    protected void method_2388(class_332 graphics, int mouseX, int mouseY) {
        graphics.method_51439(field_22793, field_22785, field_25267, field_25268, LABEL, false);
        graphics.method_51439(field_22793, field_29347, field_25269, field_25270, LABEL, false);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        // Slot tooltips are drawn first, then the tooltip for the recipe cell under the cursor.
        method_2380(graphics, mouseX, mouseY);
        int index = buttonAt(mouseX, mouseY);
        if (index >= 0) {
            class_1799 shown = field_2797.recipes().get(index).comp_1933().result();
            graphics.method_51446(field_22793, shown, mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int index = buttonAt(mouseX, mouseY);
        // Any mouse button counts, and the menu's own check must accept the index before anything
        // is sent under the menu's sync id.
        if (index >= 0 && field_22787 != null && field_22787.field_1724 != null && field_22787.field_1761 != null
                && field_2797.method_7604(field_22787.field_1724, index)) {
            field_22787.method_1483().method_4873(class_1109.method_4758(class_3417.field_17711, 1.0f));
            field_22787.field_1761.method_2900(field_2797.field_7763, index);
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    private int buttonAt(double mouseX, double mouseY) {
        // Uses the same twelve-cell cap and layout as the background pass, returning -1 when the
        // cursor is over no cell.
        int count = Math.min(field_2797.recipes().size(), COLUMNS * ROWS);
        for (int i = 0; i < count; i++) {
            int bx = field_2776 + BUTTONS_X + i % COLUMNS * BUTTON_W, by = field_2800 + BUTTONS_Y + i / COLUMNS * BUTTON_H;
            if (mouseX >= bx && mouseY >= by && mouseX < bx + BUTTON_W && mouseY < by + BUTTON_H) return i;
        }
        return -1;
    }
}
