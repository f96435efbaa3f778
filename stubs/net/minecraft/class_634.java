// Stand-in for Minecraft's class_634 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * The client's play connection: its list of the players on the server, and what the server sends it (in this
 * one process the server calls these handlers for the player bound to it, see class_3244#bindClient): boss bars
 * for the boss overlay, entities mirrored into the client level with their synched data, moves and removal,
 * and particles for the particle engine.
 */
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

    @Nullable
    private static class_638 level() {
        class_310 client = class_310.method_1551();
        return client == null ? null : client.field_1687;
    }

    // ----- boss bars -----

    /** A boss bar shown to this client, or changed: the overlay shows it as it is now. */
    public void bossShown(class_1259 event) {
        class_310 client = class_310.method_1551();
        if (client != null) {
            client.field_1705.bossOverlay().update(event);
        }
    }

    /** A boss bar no longer shown to this client. */
    public void bossGone(UUID id) {
        class_310 client = class_310.method_1551();
        if (client != null) {
            client.field_1705.bossOverlay().remove(id);
        }
    }

    // ----- entities -----

    /**
     * An entity shows: its type makes the client's own instance in the client level (a player: a client player
     * of the listed name), which takes its id, uuid, place, rotation and motion from the spawn packet, then its
     * synched values. An id the client level already holds (its own player) is left alone.
     */
    public void addEntity(class_2604 packet, List<class_2945.Value<?>> data) {
        class_638 level = level();
        // An id already held is kept here; the game's level drops the old entity and adds the new
        // one.
        if (level == null || level.method_8469(packet.method_11167()) != null) {
            return;
        }
        class_1299<?> type = packet.method_11169();
        class_1297 entity;
        if (type == class_1657.TYPE) {
            class_640 info = method_2871(packet.method_11164());
            // A player not on the list still shows here, named "Player"; the game logs a warning
            // and adds no entity for it.
            entity = new Remote(level, info == null ? "Player" : info.name(), packet.method_11164());
        } else {
            entity = type == null ? null : type.method_5883(level);
        }
        if (entity == null) {
            return;
        }
        entity.method_31471(packet);
        if (level.method_8649(entity)) {
            entity.field_6011.assign(data);
        }
    }

    /** Synched values of an entity changed on the server. */
    public void entityData(int id, List<class_2945.Value<?>> data) {
        class_638 level = level();
        class_1297 entity = level == null ? null : level.method_8469(id);
        if (entity != null) {
            entity.field_6011.assign(data);
        }
    }

    /** An entity moved, turned or changed its motion on the server: the client's moves toward it. */
    public void moveEntity(int id, double x, double y, double z, float yRot, float xRot, class_243 motion) {
        class_638 level = level();
        class_1297 entity = level == null ? null : level.method_8469(id);
        if (entity != null) {
            entity.method_5759(x, y, z, yRot, xRot, 3);
            entity.method_18799(motion);
        }
    }

    /** An entity left the server's level: the client's goes too. */
    public void removeEntity(int id) {
        class_638 level = level();
        class_1297 entity = level == null ? null : level.method_8469(id);
        if (entity != null) {
            entity.method_5650(class_1297.class_5529.field_26999);
            level.forgetEntity(entity);
        }
    }

    /** Another player as this client sees it. */
    private static final class Remote extends class_742 {
        Remote(class_638 level, String name, UUID uuid) {
            super(level, name, uuid);
        }
    }

    // ----- particles -----

    /**
     * Particles sent by the server level: with a count of 0 one particle moving along (dx, dy, dz) times the
     * speed; else count particles spread around the point by (dx, dy, dz), each moving randomly at the speed.
     */
    public void particles(class_2394 particle, double x, double y, double z, int count, double dx, double dy,
            double dz, double speed) {
        class_310 client = class_310.method_1551();
        class_638 level = level();
        if (client == null || level == null) {
            return;
        }
        class_702 engine = client.particleEngine();
        if (count == 0) {
            engine.add(particle, level, x, y, z, dx * speed, dy * speed, dz * speed);
            return;
        }
        class_5819 random = level.field_9229;
        for (int i = 0; i < count; i++) {
            engine.add(particle, level, x + random.method_43059() * dx, y + random.method_43059() * dy,
                    z + random.method_43059() * dz, random.method_43059() * speed, random.method_43059() * speed,
                    random.method_43059() * speed);
        }
    }
}
