// Stand-in for Minecraft's class_3231 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The server's tracking record of one entity: it shows the entity to the clients of the players in its level
 * (its spawn packet, then its synched values), sends them what changed each tick (synched values, place,
 * rotation, motion), and takes it away from them when it leaves. A player's own entity is never sent to it.
 */
public class class_3231 {
    private final class_3218 level;
    private final class_1297 entity;
    private final Set<class_3222> seenBy = new LinkedHashSet<>();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private class_243 motion;

    public class_3231(class_3218 level, class_1297 entity) {
        this.level = level;
        this.entity = entity;
    }

    public class_1297 entity() {
        return entity;
    }

    public class_3218 level() {
        return level;
    }

    /** Shows the entity to each of the given players (those in its level with a client) not seeing it yet. */
    void pair(List<class_3222> viewers) {
        // No distance check in this stub; Minecraft shows an entity only to players within its
        // type's tracking range.
        for (class_3222 player : viewers) {
            if (player == entity || !seenBy.add(player)) {
                continue;
            }
            class_634 client = player.client();
            if (entity instanceof class_1657 other) {
                client.addPlayer(other.method_5667(), other.typeName().getString());
            }
            if (entity.method_18002(this) instanceof class_2604 packet) {
                client.addEntity(packet, entity.field_6011.pack(true));
            }
        }
        remember();
    }

    /** One tick: new players' clients are shown the entity, the others sent what changed. */
    void sendChanges(List<class_3222> viewers) {
        List<class_3222> before = new ArrayList<>(seenBy);
        pair(viewers);
        List<class_2945.Value<?>> data = entity.field_6011.pack(false);
        boolean moved = entity.method_23317() != x || entity.method_23318() != y || entity.method_23321() != z
                || entity.method_36454() != yRot || entity.method_36455() != xRot
                || !entity.method_18798().equals(motion);
        remember();
        for (class_3222 player : before) {
            class_634 client = player.client();
            if (client == null) {
                continue;
            }
            if (!data.isEmpty()) {
                client.entityData(entity.method_5628(), data);
            }
            if (moved) {
                client.moveEntity(entity.method_5628(), x, y, z, yRot, xRot, motion);
            }
        }
    }

    /** The entity left: the clients that saw it drop it. */
    void unpair() {
        for (class_3222 player : seenBy) {
            class_634 client = player.client();
            if (client != null) {
                client.removeEntity(entity.method_5628());
            }
        }
        seenBy.clear();
    }

    private void remember() {
        x = entity.method_23317();
        y = entity.method_23318();
        z = entity.method_23321();
        yRot = entity.method_36454();
        xRot = entity.method_36455();
        motion = entity.method_18798();
    }
}
