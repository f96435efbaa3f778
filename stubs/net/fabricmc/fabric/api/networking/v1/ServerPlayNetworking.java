// Stand-in for Fabric API's ServerPlayNetworking (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.LocalPayloads;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/**
 * Payloads between the server and its players. Both sides live in this process: a payload sent to a
 * player reaches the client receivers registered here (see {@link LocalPayloads}), and a payload a client
 * sends reaches the global receiver registered for its type.
 */
public final class ServerPlayNetworking {

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
            PlayPayloadHandler<T> handler) {
        return LocalPayloads.registerServerReceiver(type, handler);
    }

    public static void send(class_3222 player, class_8710 payload) {
        LocalPayloads.sendToClient(player, payload);
    }

    /** Handles a payload sent by a client. */
    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /** Where a received payload came from. */
    public interface Context {
        class_3222 player();

        default MinecraftServer server() {
            return player().method_51469().method_8503();
        }

        default PacketSender responseSender() {
            class_3222 player = player();
            return payload -> send(player, payload);
        }
    }

    private ServerPlayNetworking() {
    }
}
