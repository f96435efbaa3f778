package com.melrovex;

import java.util.UUID;

import net.fabricmc.loader.impl.Knot;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Boots the mod as the start does, once per test run, and lets a test act as a player. */
public final class TestGame {
    private TestGame() {
    }

    public static MinecraftServer server() {
        return Knot.boot();
    }

    public static class_3218 level() {
        return server().method_30002();
    }

    /** A new player standing at the given spot of the overworld, joined to the server. */
    public static class_3222 player(double x, double y, double z) {
        // A random UUID, so players made in one run never share an id.
        class_3222 player = new class_3222(level(), "Tester", UUID.randomUUID());
        player.method_5814(x, y, z);
        // Joined to the server before being added to the level.
        server().join(player);
        level().method_8649(player);
        return player;
    }

    /** Takes the player out of the game again. */
    public static void leave(class_3222 player) {
        server().disconnect(player);
        // Disconnecting alone is not relied on; the entity is also removed.
        player.method_31472();
    }
}
