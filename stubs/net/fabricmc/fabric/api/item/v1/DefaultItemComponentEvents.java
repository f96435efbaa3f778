// Stand-in for Fabric API's DefaultItemComponentEvents (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.item.v1;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1792;
import net.minecraft.class_9323;

/**
 * Changes to items' default data components. The listeners run once, when {@link #apply()} is called after
 * the mods have initialized (the start program does it); each change is written into the item's defaults.
 */
public final class DefaultItemComponentEvents {

    public static final Event<ModifyCallback> MODIFY = EventFactory.createArrayBacked(ModifyCallback.class,
            listeners -> context -> {
                for (ModifyCallback listener : listeners) {
                    listener.modify(context);
                }
            });

    /** Runs the MODIFY listeners against the items' default components. */
    public static void apply() {
        MODIFY.invoker().modify((item, builder) -> builder.accept(class_9323.builder(item.method_57347())));
    }

    @FunctionalInterface
    public interface ModifyCallback {
        void modify(ModifyContext context);
    }

    /** What a listener may change. */
    @FunctionalInterface
    public interface ModifyContext {
        void modify(class_1792 item, Consumer<class_9323.Builder> builderConsumer);
    }

    private DefaultItemComponentEvents() {
    }
}
