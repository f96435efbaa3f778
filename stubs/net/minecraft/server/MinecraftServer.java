// Stand-in for Minecraft's MinecraftServer (not served here): only what Melrovex calls.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

/**
 * The game server: its levels by dimension key, its players, its tick count. {@link #tick()} runs one server
 * tick: the count goes up, each level ticks and then gets END_WORLD_TICK, then END_SERVER_TICK runs.
 */
public class MinecraftServer {
    private final Map<class_5321<class_1937>, class_3218> levels = new LinkedHashMap<>();
    private final class_3324 playerList = new class_3324(this);
    private final ReloadableRegistries reloadableRegistries = new ReloadableRegistries();
    private int tickCount;

    public MinecraftServer() {
    }

    /** Adds a level under its dimension key (the overworld is the one under class_1937.field_25179). */
    public void addLevel(class_3218 level) {
        levels.put(level.method_27983(), level);
    }

    /** overworld */
    public class_3218 method_30002() {
        return levels.get(class_1937.field_25179);
    }

    /** getLevel: the level of the dimension, or null. */
    @Nullable
    public class_3218 method_3847(class_5321<class_1937> key) {
        return levels.get(key);
    }

    /** getAllLevels */
    public Iterable<class_3218> method_3738() {
        return new ArrayList<>(levels.values());
    }

    /** getPlayerList */
    public class_3324 method_3760() {
        return playerList;
    }

    /** getTickCount */
    public int method_3780() {
        return tickCount;
    }

    /** reloadableRegistries: the data loaded with the data packs (loot tables). */
    public ReloadableRegistries method_58576() {
        return reloadableRegistries;
    }

    /** One server tick. */
    public void tick() {
        tickCount++;
        for (class_3218 level : method_3738()) {
            level.method_18765(() -> true);
            ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(level);
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Runs the given number of ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    /**
     * A player joins: it gets a connection, goes on the player list, and JOIN runs. Adding the player to its
     * level is the caller's part.
     */
    public class_3244 join(class_3222 player) {
        class_3244 connection = playerList.place(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(connection,
                payload -> ServerPlayNetworking.send(player, payload), this);
        return connection;
    }

    /** A player leaves: DISCONNECT runs, then it leaves the player list. */
    public void disconnect(class_3222 player) {
        class_3244 connection = playerList.connectionOf(player);
        if (connection == null) {
            return;
        }
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        playerList.drop(player);
    }

    /** Data loaded with the data packs. */
    public static final class ReloadableRegistries {
        private final Map<class_5321<class_52>, class_52> lootTables = new HashMap<>();

        /** getLootTable: the table under the key, or the empty table. */
        public class_52 method_58295(class_5321<class_52> key) {
            synchronized (lootTables) {
                return lootTables.getOrDefault(key, class_52.field_948);
            }
        }

        /**
         * Loads a table as data loading does: LootTableEvents.MODIFY runs on the builder, then the built table
         * is kept under the key.
         */
        public class_52 loadLootTable(class_5321<class_52> key, class_52.class_53 builder, LootTableSource source,
                @Nullable class_7225.class_7874 registries) {
            LootTableEvents.MODIFY.invoker().modifyLootTable(key, builder, source, registries);
            class_52 table = builder.build();
            putLootTable(key, table);
            return table;
        }

        public void putLootTable(class_5321<class_52> key, class_52 table) {
            synchronized (lootTables) {
                lootTables.put(key, table);
            }
        }

        public List<class_5321<class_52>> lootTableKeys() {
            synchronized (lootTables) {
                return new ArrayList<>(lootTables.keySet());
            }
        }
    }
}
