// Stand-in for Minecraft's class_3324 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.impl.attachment.AttachmentStore;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/** The server's online players, with their connections. */
public class class_3324 {
    private final MinecraftServer server;
    private final Map<UUID, class_3244> connections = new LinkedHashMap<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** getPlayers */
    public synchronized List<class_3222> method_14571() {
        List<class_3222> players = new ArrayList<>();
        for (class_3244 connection : connections.values()) {
            players.add(connection.field_14140);
        }
        return players;
    }

    /** getPlayer by UUID, or null. */
    @Nullable
    public synchronized class_3222 method_14602(UUID uuid) {
        class_3244 connection = connections.get(uuid);
        return connection == null ? null : connection.field_14140;
    }

    @Nullable
    public synchronized class_3244 connectionOf(class_3222 player) {
        return connections.get(player.method_5667());
    }

    synchronized void add(class_3244 connection) {
        connections.put(connection.field_14140.method_5667(), connection);
    }

    @Nullable
    synchronized class_3244 remove(class_3222 player) {
        return connections.remove(player.method_5667());
    }

    /** Adds a connected player (what {@link MinecraftServer#join} does before the join event). */
    public class_3244 place(class_3222 player) {
        class_3244 connection = new class_3244(server, player);
        add(connection);
        return connection;
    }

    /**
     * respawn: the dead player's next life, a new player object with the same name and id at the top of the
     * block at 0, 0 of its level. The attachments marked copy-on-death come along (every one when
     * keepEverything, as on a return from the End); the old player leaves its level, the new one takes its place
     * on this list (with a connection of its own) and in the level.
     */
    public class_3222 respawn(class_3222 old, boolean keepEverything) {
        class_3218 level = old.method_51469();
        class_3222 fresh = new class_3222(level, old.typeName().getString(), old.method_5667());
        AttachmentStore.copyOnDeath(old, fresh, keepEverything);
        // The new player always goes to the column at 0, 0 here. Minecraft respawns a player at
        // its respawn point or at the level's spawn.
        fresh.method_5814(0.5, level.method_8624(class_2902.class_2903.field_13197, 0, 0), 0.5);
        old.method_31472();
        synchronized (this) {
            remove(old);
            add(new class_3244(server, fresh));
        }
        level.method_8649(fresh);
        return fresh;
    }

    /** Removes a player; its connection, or null if it was not online. */
    @Nullable
    public class_3244 drop(class_3222 player) {
        return remove(player);
    }
}
