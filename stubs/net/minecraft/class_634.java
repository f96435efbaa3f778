// Stand-in for Minecraft's class_634 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/** The client's play connection: here only its list of the players on the server. */
public class class_634 {
    private final Map<UUID, class_640> players = new LinkedHashMap<>();

    /** getPlayerInfo(uuid) */
    @Nullable
    public class_640 method_2871(UUID id) {
        return players.get(id);
    }

    /** Adds a player to the list (the start does it for each player that joins). */
    public class_640 addPlayer(UUID id, String name) {
        return players.computeIfAbsent(id, k -> new class_640(id, name));
    }

    public void removePlayer(UUID id) {
        players.remove(id);
    }
}
