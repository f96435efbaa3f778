// Stand-in for Fabric API's WorldRenderEvents (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_239;

import org.jetbrains.annotations.Nullable;

/** Points of the level's render where mods draw: after entities, after translucents, before the block outline, last. */
public final class WorldRenderEvents {

    public static final Event<AfterEntities> AFTER_ENTITIES = EventFactory.createArrayBacked(AfterEntities.class,
            listeners -> context -> {
                for (AfterEntities listener : listeners) {
                    listener.afterEntities(context);
                }
            });

    public static final Event<AfterTranslucent> AFTER_TRANSLUCENT = EventFactory.createArrayBacked(
            AfterTranslucent.class, listeners -> context -> {
                for (AfterTranslucent listener : listeners) {
                    listener.afterTranslucent(context);
                }
            });

    /** Each listener says whether the vanilla outline is still drawn; all must say yes. */
    public static final Event<BeforeBlockOutline> BEFORE_BLOCK_OUTLINE = EventFactory.createArrayBacked(
            BeforeBlockOutline.class, listeners -> (context, hitResult) -> {
                for (BeforeBlockOutline listener : listeners) {
                    if (!listener.beforeBlockOutline(context, hitResult)) {
                        return false;
                    }
                }
                return true;
            });

    public static final Event<Last> LAST = EventFactory.createArrayBacked(Last.class, listeners -> context -> {
        for (Last listener : listeners) {
            listener.onLast(context);
        }
    });

    @FunctionalInterface
    public interface AfterEntities {
        void afterEntities(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface AfterTranslucent {
        void afterTranslucent(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface BeforeBlockOutline {
        boolean beforeBlockOutline(WorldRenderContext context, @Nullable class_239 hitResult);
    }

    @FunctionalInterface
    public interface Last {
        void onLast(WorldRenderContext context);
    }

    private WorldRenderEvents() {
    }
}
