// Stand-in for Fabric Loader's launcher (not served here): the program's start. It reads fabric.mod.json,
// calls the mod's entrypoints for its side, creates a server (which loads the mod's data packs) with an
// overworld, and ticks the server. On the client side (the default) it is a
// single-player game: the client object, its view of the overworld and a player joined to the server.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.item.v1.DefaultItemComponentEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

public final class Knot {
    private static MinecraftServer server;
    private static class_3222 player;

    private Knot() {
    }

    /** The side this process runs as: the java agent's argument. */
    public static EnvType side() {
        return MixinAgent.side;
    }

    /** Starts the mod once per process: its entrypoints, then a server with an overworld. */
    public static synchronized MinecraftServer boot() {
        if (server != null) {
            return server;
        }
        JsonObject mod;
        try {
            mod = MixinAgent.metadata();
            if (side() == EnvType.CLIENT) {
                new class_310();
            }
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            // Each entry must be a class name string with a no-argument constructor; Fabric Loader
            // also takes entry objects and field or method references.
            for (JsonElement name : entrypoints.getAsJsonArray("main")) {
                ((ModInitializer) create(name.getAsString())).onInitialize();
            }
            if (side() == EnvType.CLIENT) {
                for (JsonElement name : entrypoints.getAsJsonArray("client")) {
                    ((ClientModInitializer) create(name.getAsString())).onInitializeClient();
                }
            }
            // Fabric API sets the items' default components once every mod has initialised.
            DefaultItemComponentEvents.apply();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server = new MinecraftServer();
        // The server loads the data packs: the mod's own, and the game's (the stand-in's, in stubs/data).
        server.loadDataPacks(List.of(mod.get("id").getAsString(), "minecraft", "c"));
        class_3218 overworld = new class_3218(server, class_1937.field_25179, 0L);
        server.addLevel(overworld);
        if (side() == EnvType.CLIENT) {
            joinClient(overworld);
        }
        return server;
    }

    /** The single-player's player: on the server, and as the client's local player in its view of the level. */
    private static void joinClient(class_3218 overworld) {
        class_310 client = class_310.method_1551();
        class_638 view = new class_638(overworld);
        client.setLevel(view);
        UUID uuid = UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8));
        player = new class_3222(overworld, "Player", uuid);
        player.method_5814(0.5, overworld.method_8624(class_2902.class_2903.field_13197, 0, 0), 0.5);
        server.join(player);
        overworld.method_8649(player);
        client.setPlayer(new class_746(view, "Player", uuid));
        client.setServerPlayer(player);
        // The single-player's connection: what the server sends its player reaches this client.
        server.method_3760().connectionOf(player).bindClient(client.method_1562());
        client.reloadResources();
    }

    /** The single-player's player on the server, or null on a dedicated server. */
    public static class_3222 player() {
        return player;
    }

    /** One game tick: the server's, then the client's. */
    public static void tick() {
        server.tick();
        if (side() == EnvType.CLIENT) {
            class_310.method_1551().tickClient();
        }
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't create entrypoint " + className, e);
        }
    }

    /** The start: boots the mod and ticks the server (100 ticks, or the number given). */
    public static void main(String[] args) {
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 100;
        MinecraftServer started = boot();
        // Ticks run back to back with no wait, unlike the game's 20 ticks a second.
        for (int i = 0; i < ticks; i++) {
            tick();
        }
        System.out.println("Ticked the " + (side() == EnvType.CLIENT ? "game" : "server") + " "
                + started.method_3780() + " times.");
    }
}
