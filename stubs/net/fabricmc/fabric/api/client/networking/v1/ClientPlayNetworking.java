// Stand-in for Fabric API's ClientPlayNetworking (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.impl.networking.LocalPayloads;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.class_8710;

/**
 * The client's receivers of server-to-client payloads. In this one process a payload the server sends to a
 * player reaches the receiver at once (LocalPayloads), when that player is the client's (its server player,
 * see class_310#setServerPlayer; any player while none is set).
 */
public final class ClientPlayNetworking {

    @SuppressWarnings("unchecked")
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
            PlayPayloadHandler<T> handler) {
        return LocalPayloads.registerClientReceiver(type, (player, payload) -> {
            class_310 client = class_310.method_1551();
            if (client == null) {
                return;
            }
            class_1657 mine = client.serverPlayer();
            if (mine != null && mine != player) {
                return;
            }
            // Fabric API runs play receivers on the client thread; this stub calls the handler
            // directly, with no hop to that thread.
            handler.receive((T) payload, new Context() {
                @Override
                public class_310 client() {
                    return client;
                }

                @Override
                public class_746 player() {
                    return client.field_1724;
                }
            });
        });
    }

    /**
     * Sends a payload to the server: its receiver runs at once for the client's server player. Throws when
     * the client has no server player (not connected).
     */
    public static void send(class_8710 payload) {
        class_310 client = class_310.method_1551();
        if (client == null || !(client.serverPlayer() instanceof class_3222 player)) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        LocalPayloads.sendToServer(player, payload);
    }

    public static void unregisterGlobalReceiver(class_8710.class_9154<?> type) {
        LocalPayloads.unregisterClientReceiver(type);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /** What a receiver is given with the payload. */
    public interface Context {
        class_310 client();

        class_746 player();
    }

    private ClientPlayNetworking() {
    }
}
