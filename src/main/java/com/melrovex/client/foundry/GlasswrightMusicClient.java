package com.melrovex.client.foundry;

import com.melrovex.foundry.Glasswright;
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
 * Boss music for the nearest Glasswright, following the mob's current move: the waking intro hands
 * off to the phase I loop, the turn to the phase II loop, and death plays once.
 */
@Environment(EnvType.CLIENT)
public final class GlasswrightMusicClient {
    static final double RANGE = 48;

    @Environment(EnvType.CLIENT)
    enum Piece {
        WAKING(ModSounds.MUSIC_GLASSWRIGHT_WAKING, false, 9.65),
        PHASE1(ModSounds.MUSIC_GLASSWRIGHT_PHASE1, true, 38.4),
        TURN(ModSounds.MUSIC_GLASSWRIGHT_TURN, false, 7.55),
        PHASE2(ModSounds.MUSIC_GLASSWRIGHT_PHASE2, true, 37.5),
        DEATH(ModSounds.MUSIC_GLASSWRIGHT_DEATH, false, 14.595);

        final class_3414 sound;
        final boolean loop;
        final double length;  // length in seconds
        Piece(class_3414 s, boolean l, double len) {
            sound = s;
            loop = l;
            length = len;
        }

        /** The natural handoff, or null when this piece simply ends. */
        Piece next() {
            return this == WAKING ? PHASE1 : this == TURN ? PHASE2 : null;
        }
    }

    private static Piece current;
    private static Track playing;
    private static int ticks;
    private static final List<Track> fading = new ArrayList<>();

    private GlasswrightMusicClient() {
    }

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(GlasswrightMusicClient::tick);
    }

    /** Whether this client is playing the score right now. */
    public static boolean active() {
        return current != null || !fading.isEmpty();
    }

    private static void tick(class_310 mc) {
        // A fading track is dropped once it is done, or once it has ticked and is no longer
        // playing. The started check keeps a track that has not ticked yet from being dropped.
        fading.removeIf(t -> t.method_4793() || (!mc.method_1483().method_4877(t) && t.started));
        // Without a world or player every track is stopped outright.
        if (mc.field_1687 == null || mc.field_1724 == null) {
            stopAll(mc);
            return;
        }
        // With no score running and no Glasswright in range, nothing is counted or started.
        if (current == null && fading.isEmpty() && nearest(mc) == null) {
            return;
        }
        if (!mc.method_1493()) {
            ticks++;
        }
        Piece want = want(nearest(mc));

        // Seconds since the current piece started. Example: WAKING is due after 9.65 s, which is
        // 193 counted ticks.
        double elapsed = ticks / 20.0;
        // Death is never interrupted: it ends after its length plus 8 seconds, or as soon as its
        // track has stopped playing.
        if (current == Piece.DEATH && (elapsed > current.length + 8.0
                || playing != null && playing.started && !mc.method_1483().method_4877(playing))) {
            current = null;
            playing = null;
            return;
        }
        // Nothing may replace Death while it plays.
        if (current == Piece.DEATH) return;

        if (current == null) {
            if (want != null) {
                start(mc, want, 0f);
            }
            return;
        }

        // a one-shot piece plays through into its follow-up unless something else is wanted
        if (!current.loop) {
            boolean due = elapsed >= current.length;
            // The piece keeps playing while the wanted piece is either itself or its own
            // follow-up.
            if (want != current && want != current.next()) {
                if (want == null) {
                    fadeOut(mc, 2f);
                } else {
                    // A 0.15 s fade drops the old track's volume by a third per tick, so it is
                    // gone in 3 ticks.
                    start(mc, want, 0.15f);
                }
                return;
            }
            if (due) {
                // The -1 overlap lets the one-shot finish at full volume under its follow-up.
                start(mc, current.next(), -1f);
            }
            return;
        }

        // A loop stays put when the wanted piece is the one-shot that leads into it, for example
        // TURN while PHASE2 plays.
        if (want != current && (want == null || want.loop || want.next() != current)) {
            if (want == null) {
                fadeOut(mc, 2f);
            } else {
                start(mc, want, 0.15f);
            }
        }
    }

    private static Piece want(Glasswright g) {
        if (g == null) return null;
        if (g.method_29504()) return Piece.DEATH;
        if (HighNoonScene.playing() || ReflectedScene.playing()) return null; // during the scenes only Death's cue plays
        int m = g.move();
        // Move 0 wants no music.
        if (m == 0) return null;
        if (m == 14) return Piece.WAKING;     // the waking move
        if (m == 13) return Piece.TURN;       // the turning move
        return g.phase() == 2 ? Piece.PHASE2 : Piece.PHASE1;
    }

    private static Glasswright nearest(class_310 mc) {
        Glasswright best = null;
        for (Glasswright g : mc.field_1687.method_18467(Glasswright.class,
                mc.field_1724.method_5829().method_1014(RANGE))) {
            // The comparison uses squared distance; on a tie the first one found is kept.
            if (!g.method_31481() && (best == null || g.method_5858(mc.field_1724) < best.method_5858(mc.field_1724)))
                best = g;
        }
        return best;
    }

    /** @param overlap seconds to fade the outgoing track over; negative lets it play out untouched. */
    private static void start(class_310 mc, Piece piece, float overlap) {
        if (playing != null) {
            if (overlap >= 0) {
                playing.fadeOut(overlap);
            }
            // The outgoing track is kept in fading even when it is not faded, so that stopAll can
            // still stop it.
            fading.add(playing);
        }
        if (piece == null) {
            // no follow-up piece: the old track finishes on its own
            current = null;
            playing = null;
            return;
        }
        // silence the vanilla music while the score plays
        mc.method_1538().method_4859();
        current = piece;
        playing = new Track(piece.sound, piece.loop);
        mc.method_1483().method_4873(playing);
        // The counter restarts so that elapsed measures the new piece.
        ticks = 0;
    }

    private static void fadeOut(class_310 mc, float seconds) {
        if (playing != null) {
            playing.fadeOut(seconds);
            fading.add(playing);
        }
        playing = null;
        // With current cleared, the next tick that wants a piece starts it fresh.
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
            this.field_5442 = 1.0f;
            this.field_18936 = true;  // non-positional
            this.field_5440 = class_1113.class_1114.field_5478;
        }

        void fadeOut(float seconds) {
            // per-tick volume step; zero or less stops on the next tick
            fadeStep = seconds <= 0 ? 1f : 1f / (seconds * 20f);
        }

        @Override
        public void method_16896() {
            // The first tick marks the track as started; fading and the Death check rely on this.
            started = true;
            if (fadeStep > 0) {
                field_5442 -= fadeStep;
                if (field_5442 <= 0f) {
                    field_5442 = 0f;
                    // The volume is clamped at zero and the track is then ended.
                    method_24876();
                }
            }
        }
    }
}
