// Stand-in for Fabric API's HudRenderCallback (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/** Called at the end of the HUD's render (class_329#method_1753), after the vanilla HUD. */
@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = EventFactory.createArrayBacked(HudRenderCallback.class,
            listeners -> (drawContext, tickCounter) -> {
                for (HudRenderCallback listener : listeners) {
                    listener.onHudRender(drawContext, tickCounter);
                }
            });

    void onHudRender(class_332 drawContext, class_9779 tickCounter);
}
