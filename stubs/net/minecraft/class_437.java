// Stand-in for Minecraft's class_437 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen. The client opens it with {@link class_310#method_1507}, which gives it the client, its font
 * and the GUI size, then calls its init; the client draws, ticks and hands it input while it is open.
 */
public abstract class class_437 {
    private static boolean shiftDown;

    /** title */
    protected final class_2561 field_22785;
    /** minecraft */
    protected class_310 field_22787;
    /** font */
    protected class_327 field_22793;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Gives the screen the client and the GUI size, then runs its init (on opening or resizing). */
    public final void open(class_310 minecraft, int width, int height) {
        this.field_22787 = minecraft;
        this.field_22793 = minecraft.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_25426();
    }

    /** init */
    protected void method_25426() {
    }

    /** render(graphics, mouseX, mouseY, partialTick) */
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** tick */
    public void method_25393() {
    }

    /** mouseClicked(x, y, button) */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return false;
    }

    /** keyPressed(key, scanCode, modifiers): Escape closes a screen that closes on Escape. */
    public boolean method_25404(int key, int scanCode, int modifiers) {
        if (key == 256 && shouldCloseOnEsc()) {
            method_25419();
            return true;
        }
        return false;
    }

    /** Whether Escape closes the screen. */
    public boolean shouldCloseOnEsc() {
        return true;
    }

    /** onClose: the client shows no screen. */
    public void method_25419() {
        if (field_22787 != null) {
            field_22787.method_1507(null);
        }
    }

    /** removed: the screen was replaced or closed. */
    public void method_25432() {
    }

    /** isPauseScreen */
    public boolean method_25421() {
        return true;
    }

    public class_2561 title() {
        return field_22785;
    }

    /** hasShiftDown */
    public static boolean method_25442() {
        // Reads a flag set through setShiftDown in this stub, unlike Minecraft, which asks the
        // window whether a Shift key is held.
        return shiftDown;
    }

    /** Holds or releases Shift, for the screens that ask. */
    public static void setShiftDown(boolean down) {
        shiftDown = down;
    }

    /** getTooltipFromItem(minecraft, stack): the item's name. */
    public static List<class_2561> method_25408(class_310 minecraft, class_1799 stack) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43470(String.valueOf(stack.method_7909())));
        return lines;
    }
}
