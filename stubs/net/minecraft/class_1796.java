// Stand-in for Minecraft's class_1796 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * ItemCooldowns: per item, the tick a cooldown ends. The owner's tick calls method_7903() once a game tick;
 * a new cooldown replaces the old one.
 */
public class class_1796 {
    private final Map<class_1792, int[]> cooldowns = new HashMap<>();
    private int tickCount;

    public class_1796() {
    }

    /** addCooldown: the item cannot be used for the next ticks ticks. */
    public void method_7906(class_1792 item, int ticks) {
        if (ticks <= 0) {
            cooldowns.remove(item);
        } else {
            cooldowns.put(item, new int[] {tickCount, tickCount + ticks});
        }
    }

    /** isOnCooldown */
    public boolean method_7904(class_1792 item) {
        return getCooldownPercent(item) > 0.0F;
    }

    /** The part of the item's cooldown still to run, 1 at its start to 0 when over. */
    public float getCooldownPercent(class_1792 item) {
        int[] span = cooldowns.get(item);
        if (span == null) {
            return 0.0F;
        }
        float total = span[1] - span[0];
        float left = span[1] - tickCount;
        return left <= 0 ? 0.0F : Math.min(1.0F, left / total);
    }

    /** Removes the cooldown of an item. */
    public void removeCooldown(class_1792 item) {
        cooldowns.remove(item);
    }

    /** tick: one game tick passes. */
    public void method_7903() {
        tickCount++;
        cooldowns.values().removeIf(span -> span[1] <= tickCount);
    }
}
