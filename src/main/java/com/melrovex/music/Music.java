package com.melrovex.music;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Passes played music on to every registered listener.
 */
public final class Music {

    /** A played note with a pitch, or a bare call. */
    public enum Kind {NOTE, CALL}

    @FunctionalInterface
    public interface Listener {
        void heard(class_3218 level, class_243 at, Kind kind, int note);
    }

    /**
     * Copy-on-write, so registering during play cannot break the loop; that play keeps the old
     * list.
     */
    private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void listen(Listener listener) {
        LISTENERS.add(listener);
    }

    public static void play(class_3218 level, class_243 at, Kind kind, int note) {
        // An exception from one listener skips all later ones.
        for (Listener listener : LISTENERS) {
            listener.heard(level, at, kind, note);
        }
    }

    private Music() {
    }
}
