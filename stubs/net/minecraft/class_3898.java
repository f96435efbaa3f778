// Stand-in for Minecraft's class_3898 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks chunks and entities for the players: resends changed biomes (counted here, nothing is sent), and
 * keeps a tracking record (class_3231) of each entity added to the level, which shows it to the players'
 * clients, sends its changes each tick and takes it away when it leaves the level.
 */
public class class_3898 {
    private final class_3218 level;
    private final Map<Integer, class_3231> entities = new LinkedHashMap<>();
    private int biomeResends;

    class_3898(class_3218 level) {
        this.level = level;
    }

    public void method_49421(List<class_2791> chunks) {
        biomeResends += chunks.size();
    }

    /** How many chunks had their biomes resent. */
    public int biomeResends() {
        return biomeResends;
    }

    /** An entity was added to the level: it is tracked and shown to the players' clients. */
    void addEntity(class_1297 entity) {
        class_3231 tracked = new class_3231(level, entity);
        entities.put(entity.method_5628(), tracked);
        // Paired with every bound player in the level; Minecraft pairs only players within the
        // entity's tracking range.
        tracked.pair(viewers());
    }

    /** The players in the level whose client is bound (see class_3244#bindClient). */
    private List<class_3222> viewers() {
        List<class_3222> viewers = new ArrayList<>();
        for (class_3222 player : level.method_18456()) {
            if (player.client() != null) {
                viewers.add(player);
            }
        }
        return viewers;
    }

    /** After each level tick: an entity gone from the level is taken away, the others send their changes. */
    void tick() {
        List<class_3222> viewers = viewers();
        for (class_3231 tracked : new ArrayList<>(entities.values())) {
            class_1297 entity = tracked.entity();
            if (entity.method_31481() || level.method_8469(entity.method_5628()) != entity) {
                tracked.unpair();
                entities.remove(entity.method_5628(), tracked);
            } else {
                tracked.sendChanges(viewers);
            }
        }
    }
}
