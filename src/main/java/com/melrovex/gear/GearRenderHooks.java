package com.melrovex.gear;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_1792;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;

/**
 * GeckoLib renderer providers for gear items, registered per item. An item with no registered
 * provider gets no renderer.
 */
public final class GearRenderHooks {

    /**
     * A plain HashMap. Registering the same item again replaces its earlier provider.
     */
    private static final Map<class_1792, Supplier<GeoRenderProvider>> PROVIDERS = new HashMap<>();

    public static void register(class_1792 item, Supplier<GeoRenderProvider> provider) {
        PROVIDERS.put(item, provider);
    }

    /** Hand {@code item}'s renderer provider to the consumer, if one was registered. */
    public static void provide(class_1792 item, Consumer<GeoRenderProvider> consumer) {
        Supplier<GeoRenderProvider> provider = PROVIDERS.get(item);
        if (provider != null) {
            // The supplier is called on every provide, not once at registration.
            consumer.accept(provider.get());
        }
    }

    private GearRenderHooks() {
    }
}
