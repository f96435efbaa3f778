// Stand-in for Fabric API's LivingEntityFeatureRendererRegistrationCallback (not served here): only what
// Melrovex calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_3887;
import net.minecraft.class_5617;
import net.minecraft.class_583;
import net.minecraft.class_922;

/** Called when a living entity's renderer is made, so that mods add render layers to it. */
@FunctionalInterface
public interface LivingEntityFeatureRendererRegistrationCallback {
    Event<LivingEntityFeatureRendererRegistrationCallback> EVENT = EventFactory.createArrayBacked(
            LivingEntityFeatureRendererRegistrationCallback.class,
            listeners -> (entityType, entityRenderer, registrationHelper, context) -> {
                for (LivingEntityFeatureRendererRegistrationCallback listener : listeners) {
                    listener.registerRenderers(entityType, entityRenderer, registrationHelper, context);
                }
            });

    void registerRenderers(class_1299<? extends class_1309> entityType, class_922<?, ?> entityRenderer,
            RegistrationHelper registrationHelper, class_5617.class_5618 context);

    /** Adds a layer to the renderer being made. */
    interface RegistrationHelper {
        <T extends class_1309> void register(class_3887<T, ? extends class_583<T>> featureRenderer);

        /** A helper handing each layer to the given sink (not Fabric's: for whoever makes the renderers). */
        static RegistrationHelper of(Consumer<class_3887<?, ?>> sink) {
            return new RegistrationHelper() {
                @Override
                public <T extends class_1309> void register(class_3887<T, ? extends class_583<T>> featureRenderer) {
                    sink.accept(featureRenderer);
                }
            };
        }
    }
}
