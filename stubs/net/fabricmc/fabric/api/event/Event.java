// Stand-in for Fabric API's Event (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * A Fabric event: {@link #register} keeps the listener, {@link #invoker()} calls the listeners in the order
 * they were registered (as each event's invoker factory combines them).
 */
public final class Event<T> {
    private final Class<? super T> type;
    private final Function<T[], T> invokerFactory;
    private final List<T> listeners = new ArrayList<>();
    private volatile T invoker;

    Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        rebuild();
    }

    public void register(T listener) {
        if (listener == null) {
            throw new NullPointerException("Tried to register a null listener");
        }
        synchronized (listeners) {
            listeners.add(listener);
            rebuild();
        }
    }

    public T invoker() {
        return invoker;
    }

    /** The listeners registered so far, in order. */
    public List<T> listeners() {
        synchronized (listeners) {
            return List.copyOf(listeners);
        }
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        T[] array = (T[]) Array.newInstance(type, listeners.size());
        invoker = invokerFactory.apply(listeners.toArray(array));
    }
}
