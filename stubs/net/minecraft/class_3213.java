// Stand-in for Minecraft's class_3213 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * A boss bar on the server, with the players who see it. Each player's client is told (see class_634) when
 * the player is added, when the name, progress or colour change, and when the player is removed.
 */
public class class_3213 extends class_1259 {
    private final Set<class_3222> players = new LinkedHashSet<>();
    /**
     * Never set false in this stub, which has no setter; Minecraft's server boss bar has one that
     * hides the bar from its players.
     */
    private boolean visible = true;

    public class_3213(class_2561 name, class_1259.class_1260 color, class_1259.class_1261 overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    public void method_14088(class_3222 player) {
        if (players.add(player) && visible) {
            class_634 client = player.client();
            if (client != null) {
                client.bossShown(this);
            }
        }
    }

    public void method_14089(class_3222 player) {
        if (players.remove(player) && visible) {
            class_634 client = player.client();
            if (client != null) {
                client.bossGone(id());
            }
        }
    }

    public void method_14094() {
        for (class_3222 player : new ArrayList<>(players)) {
            method_14089(player);
        }
    }

    public Collection<class_3222> method_14092() {
        return Collections.unmodifiableSet(players);
    }

    @Override
    public void method_5413(class_2561 name) {
        boolean changed = !name.equals(this.name);
        super.method_5413(name);
        if (changed) {
            update();
        }
    }

    @Override
    public void method_5408(float progress) {
        boolean changed = progress != this.progress;
        super.method_5408(progress);
        if (changed) {
            update();
        }
    }

    @Override
    public void method_5416(class_1259.class_1260 color) {
        boolean changed = color != this.color;
        super.method_5416(color);
        if (changed) {
            update();
        }
    }

    /** Sends the bar as it is now to its players' clients. */
    private void update() {
        if (!visible) {
            return;
        }
        for (class_3222 player : players) {
            class_634 client = player.client();
            if (client != null) {
                client.bossShown(this);
            }
        }
    }
}
