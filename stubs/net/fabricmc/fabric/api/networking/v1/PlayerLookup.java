// Stand-in for Fabric API's PlayerLookup (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/** Finds the players a server-side effect concerns. */
public final class PlayerLookup {

    /** The level's players within the radius of the position. */
    public static Collection<class_3222> around(class_3218 world, class_243 pos, double radius) {
        double squared = radius * radius;
        List<class_3222> near = new ArrayList<>();
        for (class_3222 player : world.method_18456()) {
            if (player.method_19538().method_1025(pos) <= squared) {
                near.add(player);
            }
        }
        return near;
    }

    private PlayerLookup() {
    }
}
