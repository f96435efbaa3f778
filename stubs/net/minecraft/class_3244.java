// Stand-in for Minecraft's class_3244 (not served here): only what Melrovex calls.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** A player's play connection on the server (here: the player and its server, no network). */
public class class_3244 {
    /** player */
    public final class_3222 field_14140;
    private final MinecraftServer server;

    public class_3244(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.field_14140 = player;
    }

    /** getPlayer */
    public class_3222 method_32311() {
        return field_14140;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
