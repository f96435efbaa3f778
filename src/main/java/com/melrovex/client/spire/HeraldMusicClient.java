/*
 * All state is static and changes only in tick(), which runs at the end of every client tick once
 * init() has registered it. current and playing name the piece and sound now in charge. ticks
 * times that piece. fading holds tracks that were handed off and are still fading or waiting to
 * end. active() stays true until both the current piece and every fading track are gone.
 */
package com.melrovex.client.spire;

import com.melrovex.registry.ModSounds;
import com.melrovex.spire.Herald;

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

// Client-side music for the Herald fight: plays the piece for the nearest Herald's current
// stage, chains one-shot pieces into their looping follow-ups and fades between stages.
@Environment(EnvType.CLIENT)
public final class HeraldMusicClient {
    /**
     * Inflating the player's box by this amount gives a box search, so a Herald up to 48 blocks
     * out on each axis counts.
     */
    static final double RANGE = 48.0;

    @Environment(EnvType.CLIENT)
    enum Piece {
        /**
         * length is in seconds. tick() compares ticks / 20 against it to decide when a one-shot
         * piece may chain on, or when the death piece is given up.
         */
        ARRIVAL(ModSounds.MUSIC_HERALD_ARRIVAL, false, 7.250),
        PHASE1(ModSounds.MUSIC_HERALD_PHASE1, true, 34.286),
        TURN(ModSounds.MUSIC_HERALD_TURN, false, 4.665),
        PHASE2(ModSounds.MUSIC_HERALD_PHASE2, true, 32.0),
        LAST_STAND(ModSounds.MUSIC_HERALD_LAST_STAND, true, 33.103),
        DEATH(ModSounds.MUSIC_HERALD_DEATH, false, 11.717);

        final class_3414 sound;
        final boolean loop;
        final double length;

        Piece(class_3414 sound, boolean loop, double length) {
            this.sound = sound;
            this.loop = loop;
            this.length = length;
        }

        // The looping piece a one-shot piece leads into, if any.
        Piece next() {
            // Only ARRIVAL and TURN have follow-ups. tick() never chains DEATH, because it handles
            // DEATH before any chaining.
            return this == ARRIVAL ? PHASE1 : this == TURN ? PHASE2 : null;
        }
    }

    private static Piece current;
    private static Track playing;
    /**
     * Counts ticks since start() last began a piece; start() resets it to zero.
     */
    private static int ticks;
    private static final List<Track> fading = new ArrayList<>();

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(HeraldMusicClient::tick);
    }

    public static boolean active() {
        return current != null || !fading.isEmpty();
    }

    private static void tick(class_310 mc) {
        // Drop tracks that are done, or that started and are no longer playing, so they stop
        // holding active().
        fading.removeIf(track -> track.method_4793() || (!mc.method_1483().method_4877(track) && track.started));
        // Losing the world or player stops every track at once, with no fade.
        if (mc.field_1687 == null || mc.field_1724 == null) {
            stopAll(mc);
            return;
        }
        // When nothing is playing or fading and no Herald is in range, the tick returns before any
        // further lookups.
        if (current == null && fading.isEmpty() && !anyHeraldNear(mc)) {
            return;
        }
        // The piece timer freezes while method_1493() is true, so time paused does not count
        // toward a one-shot's length.
        if (!mc.method_1493()) {
            ticks++;
        }
        Piece want = want(nearest(mc));
        double sec = ticks / 20.0;

        // The death piece plays out (with a grace period) and then the music stops.
        if (current == Piece.DEATH) {
            // Ends after length + 8 seconds, which for 11.717 is tick 395, or earlier once the
            // started track stops playing. While DEATH holds, want is ignored, so a Herald nearby
            // cannot start a new piece until this clears.
            if (sec > current.length + 8.0 || (playing != null && playing.started
                    && !mc.method_1483().method_4877(playing))) {
                current = null;
                playing = null;
            }
            return;
        }

        if (current == null) {
            if (want != null) {
                start(mc, want, 0f);
            }
            return;
        }
        // For ARRIVAL (7.25 s), chaining to PHASE1 happens on tick 145, since 145 / 20 = 7.25.
        // Fade −1 keeps the old track at full volume; it is only moved to fading. A different
        // wanted piece cuts in with a 0.15-second fade, which is 3 ticks.
        if (!current.loop) {
            boolean due = sec >= current.length;
            if (want == current || want == current.next()) {
                if (due) {
                    start(mc, current.next(), -1f);
                }
            } else if (want == null) {
                fadeOut(mc, 2f);
            } else {
                start(mc, want, 0.15f);
            }
        } else if (want != current && !(want != null && !want.loop && want.next() == current)) {
            if (want == null) {
                fadeOut(mc, 2f);
            } else {
                start(mc, want, 0.15f);
            }
        }
    }

    // The wanted piece for the given Herald (null = no music).
    private static Piece want(Herald h) {
        if (h == null) {
            return null;
        }
        if (h.method_29504()) {
            return Piece.DEATH;
        }
        if (h.mode() == 3) {
            return null;
        }
        if (h.mode() == 1 || h.mode() == 2) {
            return Piece.ARRIVAL;
        }
        // Move 10 gets the turn piece.
        if (h.move() == 10) {
            return Piece.TURN;
        }
        return h.phase() >= 3 ? Piece.LAST_STAND : h.phase() == 2 ? Piece.PHASE2 : Piece.PHASE1;
    }

    // Nearest Herald in range that hasn't been removed, by squared distance.
    private static Herald nearest(class_310 mc) {
        Herald best = null;
        for (Herald h : mc.field_1687.method_18467(Herald.class,
                mc.field_1724.method_5829().method_1014(RANGE))) {
            // Removed Heralds are skipped. On equal squared distance the first one found is kept.
            if (!h.method_31481() && (best == null
                    || h.method_5858(mc.field_1724) < best.method_5858(mc.field_1724))) {
                best = h;
            }
        }
        return best;
    }

    /**
     * Unlike nearest(), this counts removed Heralds too, so one such Herald in range is enough to
     * keep tick() running.
     */
    private static boolean anyHeraldNear(class_310 mc) {
        return !mc.field_1687.method_18467(Herald.class,
                mc.field_1724.method_5829().method_1014(RANGE)).isEmpty();
    }

    /**
     * Any old track moves to fading first. fade ≥ 0 sets its fade, where 0 drops it to silence on
     * its next sound tick. A negative fade leaves its volume as is.
     */
    private static void start(class_310 mc, Piece piece, float fade) {
        if (playing != null) {
            if (fade >= 0f) {
                playing.fadeOut(fade);
            }
            fading.add(playing);
        }
        // A null piece ends the music here, after the old track has been handed to fading.
        if (piece == null) {
            current = null;
            playing = null;
            return;
        }
        // Silence the regular music before a piece starts.
        mc.method_1538().method_4859();
        current = piece;
        playing = new Track(piece.sound, piece.loop);
        mc.method_1483().method_4873(playing);
        ticks = 0;
    }

    /**
     * Two seconds gives a step of 1 / 40 = 0.025 volume per tick, so the track reaches zero after
     * 40 sound ticks.
     */
    private static void fadeOut(class_310 mc, float seconds) {
        if (playing != null) {
            playing.fadeOut(seconds);
            fading.add(playing);
        }
        playing = null;
        current = null;
    }

    /**
     * Stops every track outright instead of fading it, and clears fading so active() turns false.
     */
    private static void stopAll(class_310 mc) {
        if (playing != null) {
            mc.method_1483().method_4870(playing);
        }
        for (Track t : fading) {
            mc.method_1483().method_4870(t);
        }
        fading.clear();
        playing = null;
        current = null;
    }

    // One piece in the music category, with a tick-based fade-out: the volume only drops while
    // the sound is ticked, and the sound marks itself done once it hits zero.
    @Environment(EnvType.CLIENT)
    static final class Track extends class_1101 {
        /**
         * Volume lost per sound tick. Zero means no fade is running.
         */
        private float fadeStep;
        /**
         * Set on the first sound tick. tick() uses it to tell a finished track from one not yet
         * begun.
         */
        boolean started;

        Track(class_3414 sound, boolean loop) {
            super(sound, class_3419.field_15253, class_1113.method_43221());
            this.field_5446 = loop;
            this.field_5451 = 0;
            // field_5442 is the volume that fadeOut lowers; it starts at full 1.
            this.field_5442 = 1f;
            this.field_18936 = true;
            this.field_5440 = class_1113.class_1114.field_5478;
        }

        boolean loop() {
            return field_5446;
        }

        void fadeOut(float seconds) {
            // Zero or negative seconds give a step of 1, which silences the track on its next
            // sound tick. Two seconds give 0.025.
            fadeStep = seconds <= 0f ? 1f : 1f / (seconds * 20f);
        }

        @Override
        public void method_16896() {
            started = true;
            if (fadeStep > 0f) {
                this.field_5442 -= fadeStep;
                if (this.field_5442 <= 0f) {
                    // Clamped to zero so the volume never goes negative before the track ends
                    // itself.
                    this.field_5442 = 0f;
                    this.method_24876();
                }
            }
        }
    }

    private HeraldMusicClient() {}
}
