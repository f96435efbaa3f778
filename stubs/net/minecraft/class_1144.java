// Stand-in for Minecraft's class_1144 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The client's sound manager. Nothing is heard: it keeps the sounds asked for (oldest first) and the
 * ones still playing; a tickable sound is ticked each client tick until it stops itself or is stopped,
 * a plain sound ends at the next tick.
 */
public class class_1144 {
    private final List<class_1113> played = new ArrayList<>();
    private final List<class_1113> active = new ArrayList<>();
    private final class_1140 engine = new class_1140();

    /** play */
    public void method_4873(class_1113 sound) {
        played.add(sound);
        engine.play(sound);
        if (!active.contains(sound)) {
            active.add(sound);
        }
    }

    /** isActive */
    public boolean method_4877(class_1113 sound) {
        return active.contains(sound);
    }

    /** stop */
    public void method_4870(class_1113 sound) {
        active.remove(sound);
    }

    /** Stops every sound. */
    public void stopAll() {
        active.clear();
    }

    /** One client tick: tickable sounds tick, finished ones leave. */
    public void tick() {
        for (class_1113 sound : new ArrayList<>(active)) {
            if (sound instanceof class_1101 tickable) {
                if (tickable.method_4793()) {
                    active.remove(sound);
                    continue;
                }
                tickable.method_16896();
                if (tickable.method_4793()) {
                    active.remove(sound);
                }
            } else {
                // A plain sound leaves at the next tick here; in the game it stays active until
                // its audio ends.
                active.remove(sound);
            }
        }
    }

    /** The sound engine that plays them. */
    public class_1140 engine() {
        return engine;
    }

    /** Every sound asked for, oldest first. */
    public List<class_1113> played() {
        return Collections.unmodifiableList(played);
    }

    /** The sounds still playing. */
    public List<class_1113> active() {
        return Collections.unmodifiableList(active);
    }
}
