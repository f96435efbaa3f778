// Stand-in for Fabric API's networking internals (not served here): carries payloads between the server and
// the client in this one process.
package net.fabricmc.fabric.impl.networking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

/**
 * The one process's "connection". Payloads are handed over as objects (no bytes): a server-to-client payload
 * goes to the client receiver registered for its type (the client side of Fabric's networking registers
 * them here) and is also kept per player; a client-to-server payload goes to the global receiver.
 */
public final class LocalPayloads {
    private static final Map<class_8710.class_9154<?>, ServerPlayNetworking.PlayPayloadHandler<?>> SERVER_RECEIVERS =
            new LinkedHashMap<>();
    private static final Map<class_8710.class_9154<?>, BiConsumer<class_3222, class_8710>> CLIENT_RECEIVERS =
            new LinkedHashMap<>();
    private static final Map<UUID, List<class_8710>> SENT = new LinkedHashMap<>();

    public static synchronized <T extends class_8710> boolean registerServerReceiver(class_8710.class_9154<T> type,
            ServerPlayNetworking.PlayPayloadHandler<T> handler) {
        if (SERVER_RECEIVERS.containsKey(type)) {
            return false;
        }
        SERVER_RECEIVERS.put(type, handler);
        return true;
    }

    /** For the client side: called with the receiving player and each server-to-client payload of the type. */
    public static synchronized boolean registerClientReceiver(class_8710.class_9154<?> type,
            BiConsumer<class_3222, class_8710> receiver) {
        if (CLIENT_RECEIVERS.containsKey(type)) {
            return false;
        }
        CLIENT_RECEIVERS.put(type, receiver);
        return true;
    }

    public static synchronized void unregisterClientReceiver(class_8710.class_9154<?> type) {
        CLIENT_RECEIVERS.remove(type);
    }

    /**
     * The client receiver runs at once, on the caller's thread, before this method returns; a real
     * connection delivers the payload later, on the client's thread.
     */
    public static void sendToClient(class_3222 player, class_8710 payload) {
        class_8710.class_9154<? extends class_8710> type = payload.method_56479();
        if (!PayloadTypeRegistry.playS2C().contains(type)) {
            throw new IllegalArgumentException("Payload type " + type + " is not registered for play S2C");
        }
        BiConsumer<class_3222, class_8710> receiver;
        synchronized (LocalPayloads.class) {
            SENT.computeIfAbsent(player.method_5667(), k -> new ArrayList<>()).add(payload);
            receiver = CLIENT_RECEIVERS.get(type);
        }
        if (receiver != null) {
            receiver.accept(player, payload);
        }
    }

    /** A payload from the client of this player; false if no receiver takes its type. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> boolean sendToServer(class_3222 player, T payload) {
        class_8710.class_9154<? extends class_8710> type = payload.method_56479();
        if (!PayloadTypeRegistry.playC2S().contains(type)) {
            throw new IllegalArgumentException("Payload type " + type + " is not registered for play C2S");
        }
        ServerPlayNetworking.PlayPayloadHandler<T> handler;
        synchronized (LocalPayloads.class) {
            handler = (ServerPlayNetworking.PlayPayloadHandler<T>) SERVER_RECEIVERS.get(type);
        }
        if (handler == null) {
            return false;
        }
        // The handler runs at once on the caller's thread; Fabric API runs play payload handlers
        // on the server thread.
        handler.receive(payload, () -> player);
        return true;
    }

    /** Every payload sent to the player so far, oldest first. */
    public static synchronized List<class_8710> sentTo(class_3222 player) {
        List<class_8710> sent = SENT.get(player.method_5667());
        return sent == null ? List.of() : Collections.unmodifiableList(new ArrayList<>(sent));
    }

    public static synchronized void clearSent() {
        SENT.clear();
    }

    private LocalPayloads() {
    }
}
