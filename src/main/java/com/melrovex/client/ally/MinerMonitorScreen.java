/*
 * Draws the Monitor panel from values read from the menu on every frame. The status code picks the
 * label's translation key and colour, whether a countdown or a hint appears below it, and how much
 * of a 50-pixel bar is filled. Grace and cost fill a formatted line at the bottom. All extra text
 * goes through centred, which shrinks it to three quarters around a given centre x.
 */
package com.melrovex.client.ally;

import com.melrovex.Melrovex;
import com.melrovex.ally.MinerMonitorMenu;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_465;

/**
 * The Monitor's panel: the hauler's current state, a countdown, a trip
 * progress bar and the grace/cost line, drawn over a painted background.
 */
@Environment(EnvType.CLIENT)
public class MinerMonitorScreen extends class_465<MinerMonitorMenu> {

    private static final class_2960 BG = Melrovex.id("textures/gui/container/miner_monitor.png");

    /** status text and progress bar */
    private static final int TEAL = 0xFF6FF0DC;
    /** countdown */
    private static final int MOON = 0xFFA9C8F4;
    /** waiting states and the grace line */
    private static final int GOLD = 0xFFF2CE6A;
    /** hints */
    private static final int DIM = 0xFF5E8A86;

    public MinerMonitorScreen(MinerMonitorMenu menu, class_1661 inv, class_2561 title) {
        super(menu, inv, title);
        this.field_2792 = 176;
        this.field_2779 = 166;
        // Puts the inventory label at y 72 (166 minus 94).
        this.field_25270 = field_2779 - 94;
    }

    @Override
    protected void method_2389(class_332 g, float partialTicks, int mouseX, int mouseY) {
        // Copies the panel from the top-left of a 256 by 256 texture to the screen's top-left
        // corner.
        g.method_25290(BG, field_2776, field_2800, 0f, 0f,
                field_2792, field_2779, 256, 256);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        // Called after super, so what it draws lands on top of everything else on the screen.
        method_2380(g, mouseX, mouseY);
    }

    @Override
    protected void method_2388(class_332 g, int mouseX, int mouseY) {
        g.method_51439(this.field_22793, this.field_22785, this.field_25267, this.field_25268, 0xFFE8E2D6, false);
        g.method_51439(this.field_22793, this.field_29347, this.field_25269,
                this.field_25270, 0xFFE8E2D6, false);

        int status = field_2797.status();
        int left = field_2797.secondsLeft();
        // status codes from the menu; 1 and anything unknown read as "home"
        String key = switch (status) {
            case 3 -> "away";
            case 4 -> "returning";
            case 5 -> "unloading";
            case 2 -> "leaving";
            case 7 -> "full";
            case 6 -> "no_grace";
            case 0 -> "no_hauler";
            default -> "home";
        };
        // states that need the player's attention are drawn in gold
        boolean waiting = status == 0
                || status == 6
                || status == 7;
        // For example, status 4 gives the key gui.melrovex.miner_monitor.returning, drawn in teal.
        centred(g, class_2561.method_43471("gui.melrovex.miner_monitor." + key), 79, 24,
                waiting ? GOLD : TEAL);

        // Only exactly 1 counts here: an unknown code reads as "home" but never shows a countdown.
        // For example, left = 125 shows "2:05".
        if (status == 3 || (status == 1 && left > 0)) {
            centred(g, class_2561.method_43470(String.format("%d:%02d", left / 60, left % 60)),
                    79, 35, MOON);
        } else if (waiting) {
            // Appends ".hint" to the status key; for example, status 6 gives
            // gui.melrovex.miner_monitor.no_grace.hint.
            centred(g, class_2561.method_43471("gui.melrovex.miner_monitor." + key + ".hint"),
                    79, 35, DIM);
        }

        // trip progress: fills while away, full while returning or unloading
        int trip = Math.max(1, field_2797.tripSeconds());
        // The trip length was clamped to at least 1 just above, so this division never divides by
        // zero. For example, a trip of 120 with 30 seconds left gives 0.75.
        float done = status == 3 ? 1f - (float) left / trip
                : (status == 4 || status == 5)
                ? 1f : 0f;
        // Dark track 50 pixels wide and 3 high, from x 54 to 104.
        g.method_25294(54, 47, 104, 50, 0xFF0A1C20);
        // Fill width is round(50 × done); for example, 0.75 gives 38 pixels, since 37.5 rounds up.
        g.method_25294(54, 47, 54 + Math.round(50f * done), 50, TEAL);

        // The grace and cost values are passed as the two arguments of the translated line.
        centred(g, class_2561.method_43469("gui.melrovex.miner_monitor.grace",
                        field_2797.grace(), field_2797.cost()),
                79, 58, GOLD);
    }

    /** Draws text at three-quarter scale, centred on cx. */
    private void centred(class_332 g, class_2561 text, int cx, int y, int colour) {
        final float k = 0.75f;
        g.method_51448().method_22903();
        // Translating before scaling keeps cx, y as the anchor. The negative half-width offset is
        // then scaled too, so the text stays centred on cx.
        g.method_51448().method_46416(cx, y, 0.0f);
        g.method_51448().method_22905(k, k, 1f);
        g.method_51439(this.field_22793, text, -this.field_22793.method_27525(text) / 2, 0,
                colour, false);
        // Pops the push above, so the scale never leaks into later drawing.
        g.method_51448().method_22909();
    }
}
