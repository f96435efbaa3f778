// Stand-in for Fabric API's EventFactory (not served here): makes the events the Fabric stand-ins declare.
package net.fabricmc.fabric.api.event;

import java.util.function.Function;

/** Creates events backed by the array of their listeners. */
public final class EventFactory {

    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new Event<>(type, invokerFactory);
    }

    private EventFactory() {
    }
}
