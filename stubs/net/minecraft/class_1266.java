// Stand-in for Minecraft's class_1266 (not served here): only what Melrovex calls.
package net.minecraft;

/** How hard the game is where a mob spawns. */
public class class_1266 {
    private final float effectiveDifficulty;

    public class_1266(float effectiveDifficulty) {
        this.effectiveDifficulty = effectiveDifficulty;
    }

}
