package com.melrovex.client.chasm;

import com.melrovex.chasm.TitheEngine;
import com.melrovex.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

/**
 * Client-side music for the Tithe fight. Watches the nearest TitheEngine each client tick and
 * moves between pieces: a finished one-shot hands over to its follow-up (arrival->phase I,
 * change->phase II), a loop keeps going until the wanted piece changes, and an outgoing track
 * fades out alongside the new one.
 */
@Environment(EnvType.CLIENT)
public final class TitheMusicClient {

    private TitheMusicClient() {
    }

    static final double RANGE = 48.0;

    @Environment(EnvType.CLIENT) enum Piece {
        ARRIVAL(ModSounds.MUSIC_TITHE_ARRIVAL, false, 7.25),
        PHASE1(ModSounds.MUSIC_TITHE_PHASE1, true, 34.286),
        CHANGE(ModSounds.MUSIC_TITHE_CHANGE, false, 4.665),
        PHASE2(ModSounds.MUSIC_TITHE_PHASE2, true, 27.429),
        LAST_STAND(ModSounds.MUSIC_TITHE_LAST_STAND, true, 22.857),
        DEATH(ModSounds.MUSIC_TITHE_DEATH, false, 11.717);

        final class_3414 sound;
        final boolean loop;
        final double length;

        Piece(class_3414 sound, boolean loop, double length) {
            this.sound = sound;
            this.loop = loop;
            this.length = length;
        }

        Piece next() {
            return this == ARRIVAL ? PHASE1 : this == CHANGE ? PHASE2 : null;
        }
    }

    private static Piece current;
    private static Track playing;
    private static int ticks;
    /** outgoing tracks that may still be sounding while they fade or end. */
    private static final List<Track> fading = new ArrayList<>();

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(TitheMusicClient::tick);
    }

    /** true while any Tithe music is playing or fading out. */
    public static boolean active() {
        return current != null || !fading.isEmpty();
    }

    private static void tick(class_310 mc) {
        // Drop outgoing tracks once they are done or have stopped sounding.
        fading.removeIf(t -> t.method_4793() || !mc.method_1483().method_4877(t) && t.started);
        if (mc.field_1687 == null || mc.field_1724 == null) {
            stopAll(mc);
            return;
        }
        // With nothing playing, nothing fading and no engine in range, the tick ends here and the
        // song clock does not advance.
        if (current == null && fading.isEmpty() && nearest(mc) == null) return;
        if (!mc.method_1493()) ticks++; // song clock freezes with the game

        Piece want = want(nearest(mc));
        // Seconds since the current piece started, at 20 ticks per second; e.g. 145 ticks gives
        // 7.25 s, exactly ARRIVAL's length.
        double elapsed = ticks / 20.0;

        if (current == Piece.DEATH) {
            // Release the death piece once it has run well past its length or stopped sounding.
            boolean stuck = elapsed > current.length + 8;
            // Requiring started keeps a freshly queued track from counting as stopped before its
            // first sound tick.
            boolean stopped = playing != null && playing.started
                    && !mc.method_1483().method_4877(playing);
            if (stuck || stopped) {
                current = null;
                playing = null;
            }
            return; // nothing interrupts a death
        }
        if (current == null) {
            if (want != null) start(mc, want, 0);
            return;
        }
        if (!current.loop) {
            boolean over = elapsed >= current.length;
            // Wanting the follow-up still lets the one-shot finish; at its end the follow-up
            // starts with -1, so the old tail plays out unfaded.
            if (want == current || want == current.next()) {
                if (over) start(mc, current.next(), -1);
            } else if (want == null) {
                fadeOut(mc, 2f);                        // calm ending over the tail
            } else {
                start(mc, want, 0.15f);                 // new piece takes over, old tail dips
            }
        } else if (want != current) {
            // E.g. current PHASE1 while ARRIVAL is still wanted: the loop is already running, so
            // it is left alone.
            if (want != null && !want.loop && want.next() == current) {
                // A one-shot that leads into the current loop does not restart it.
            } else if (want == null) {
                fadeOut(mc, 2f);
            } else {
                start(mc, want, 0.15f);
            }
        }
    }

    private static Piece want(TitheEngine engine) {
        if (engine == null) return null;
        if (engine.method_29504()) return Piece.DEATH;
        int s = engine.state();
        if (s == 0) return null;
        if (s == 1) return Piece.ARRIVAL;
        if (s == 6) return Piece.CHANGE;
        if (s == 12 || s == 13) return Piece.LAST_STAND;
        // DEATH outranks every state; states other than those listed fall back to the phase loop
        // chosen by phase().
        return engine.phase() == 2 ? Piece.PHASE2 : Piece.PHASE1;
    }

    private static TitheEngine nearest(class_310 mc) {
        TitheEngine best = null;
        for (TitheEngine e : mc.field_1687.method_18467(TitheEngine.class,
                mc.field_1724.method_5829().method_1014(RANGE))) {
            if (e.method_31481()) continue;
            // Strict < keeps the first engine found on a distance tie.
            if (best == null || e.method_5858(mc.field_1724) < best.method_5858(mc.field_1724)) best = e;
        }
        return best;
    }

    private static void start(class_310 mc, Piece piece, float outgoingFadeSec) {
        if (playing != null) {
            if (outgoingFadeSec >= 0) playing.fadeOut(outgoingFadeSec);
            // Even an unfaded track goes into fading so stopAll can silence it and active() stays
            // true until it ends.
            fading.add(playing); // keep tracking it until it stops sounding
        }
        // A null piece clears the current state; the old track keeps running from the fading list.
        if (piece == null) { current = null; playing = null; return; }
        // Stop the vanilla background music so it doesn't play over the fight.
        mc.method_1538().method_4859();
        current = piece;
        playing = new Track(piece.sound, piece.loop);
        mc.method_1483().method_4873(playing);
        // The clock restarts so elapsed measures this piece alone.
        ticks = 0;
    }

    private static void fadeOut(class_310 mc, float seconds) {
        if (playing != null) {
            playing.fadeOut(seconds);
            fading.add(playing);
        }
        playing = null;
        current = null;
    }

    private static void stopAll(class_310 mc) {
        if (playing != null) mc.method_1483().method_4870(playing);
        for (Track t : fading) mc.method_1483().method_4870(t);
        fading.clear();
        playing = null;
        current = null;
    }

    @Environment(EnvType.CLIENT)
    static final class Track extends class_1101 {
        private float fadeStep;
        boolean started;

        Track(class_3414 sound, boolean loop) {
            super(sound, class_3419.field_15253, class_1113.method_43221());
            this.field_5446 = loop;
            this.field_5451 = 0;
            this.field_5442 = 1f;
            this.field_18936 = true;          // global stage track — position is irrelevant
            this.field_5440 = class_1113.class_1114.field_5478;
        }

        void fadeOut(float seconds) {
            // Volume falls by this step each tick from 1; e.g. 2 s gives 0.025 per tick over 40
            // ticks, 0.15 s gives a third per tick over 3 ticks, and 0 or less cuts to silence on
            // the next tick.
            this.fadeStep = seconds <= 0 ? 1.0f : 1.0f / (seconds * 20.0f);
        }

        @Override
        public void method_16896() {
            // Set on the first sound tick; the removal check and the death release depend on it.
            started = true;
            if (fadeStep > 0) {
                this.field_5442 -= fadeStep;
                if (this.field_5442 <= 0) {
                    this.field_5442 = 0;
                    this.method_24876();
                }
            }
        }
    }
}
