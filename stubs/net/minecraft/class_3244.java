// Stand-in for Minecraft's class_3244 (not served here): only what Melrovex calls.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * A player's play connection on the server (here: the player and its server, no network). The single-player
 * game binds its player's connection to its own client's ({@link #bindClient}): what the server sends that
 * player (boss bars, entities, particles) is then handed to that client.
 */
public class class_3244 {
    /** player */
    public final class_3222 field_14140;
    private final MinecraftServer server;
    @Nullable
    private class_634 client;

    public class_3244(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.field_14140 = player;
    }

    /** getPlayer */
    public class_3222 method_32311() {
        return field_14140;
    }

    /** Hands what the server sends this player to the given client connection (null: to none). */
    public void bindClient(@Nullable class_634 client) {
        this.client = client;
    }

    @Nullable
    public class_634 client() {
        return client;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
