// Stand-in for Minecraft's class_329 (not served here): only what Melrovex calls.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

import org.jetbrains.annotations.Nullable;

/**
 * The HUD. Its render draws the crosshair, the boss bars, the action bar message and the toasts, then
 * the mods' HUD callbacks; all of it is recorded by the GUI graphics given.
 */
public class class_329 {
    private final class_310 minecraft;
    private final class_337 bossOverlay;
    @Nullable
    private class_2561 overlayMessage;
    private boolean overlayMessageAnimated;
    private int crosshairs;

    public class_329(class_310 minecraft) {
        this.minecraft = minecraft;
        this.bossOverlay = new class_337(minecraft);
    }

    /** render(graphics, deltaTracker) */
    public void method_1753(class_332 graphics, class_9779 deltaTracker) {
        if (!minecraft.field_1690.field_1842) {
            method_1736(graphics, deltaTracker);
            bossOverlay.method_1796(graphics);
            // The action bar stays until replaced here. Minecraft fades it out.
            if (overlayMessage != null && !overlayMessage.getString().isEmpty()) {
                int width = minecraft.field_1772.method_27525(overlayMessage);
                graphics.method_51439(minecraft.field_1772, overlayMessage, graphics.method_51421() / 2 - width / 2,
                        graphics.method_51443() - 68, 0xFFFFFFFF, true);
            }
        }
        minecraft.method_1566().render(graphics);
        HudRenderCallback.EVENT.invoker().onHudRender(graphics, deltaTracker);
    }

    /** renderCrosshair(graphics, deltaTracker): in first person only. */
    private void method_1736(class_332 graphics, class_9779 deltaTracker) {
        if (!minecraft.field_1690.method_31044().method_31034()) {
            return;
        }
        crosshairs++;
        int x = graphics.method_51421() / 2;
        int y = graphics.method_51443() / 2;
        // The crosshair is two fills here. Minecraft draws a crosshair sprite.
        graphics.method_25294(x - 4, y, x + 5, y + 1, 0xFFFFFFFF);
        graphics.method_25294(x, y - 4, x + 1, y + 5, 0xFFFFFFFF);
    }

    /** setOverlayMessage(text, animateColour): the action bar. */
    public void method_1758(class_2561 message, boolean animate) {
        this.overlayMessage = message;
        this.overlayMessageAnimated = animate;
    }

    /** The action bar message set last, or null. */
    @Nullable
    public class_2561 overlayMessage() {
        return overlayMessage;
    }

    /** The boss bars. */
    public class_337 bossOverlay() {
        return bossOverlay;
    }

    /** How many times the crosshair was drawn. */
    public int crosshairs() {
        return crosshairs;
    }
}
