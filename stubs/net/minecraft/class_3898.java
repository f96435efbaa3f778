// Stand-in for Minecraft's class_3898 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.List;

/** Tracks chunks for the players; resends changed biomes (counted here, nothing is sent). */
public class class_3898 {
    private final class_3218 level;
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
}
