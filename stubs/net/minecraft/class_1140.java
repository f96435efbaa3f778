// Stand-in for Minecraft's class_1140 (not served here): only what Melrovex's sound mixin targets.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Map;

/** The sound engine under the sound manager. Nothing is heard: it works out the volume each sound plays at. */
public class class_1140 {
    private final Map<class_1113, Float> volumes = new IdentityHashMap<>();

    /** Starts a sound at its worked-out volume. */
    public void play(class_1113 sound) {
        volumes.put(sound, method_4853(sound));
    }

    /** getAdjustedVolume: the volume the sound plays at. */
    private float method_4853(class_1113 sound) {
        // The volume is returned unscaled here; the game scales it by its category's volume and
        // clamps it to 0–1.
        return sound.volume();
    }

    /** The volume the sound was played at (0 if it never was). */
    public float volume(class_1113 sound) {
        return volumes.getOrDefault(sound, 0.0F);
    }
}
