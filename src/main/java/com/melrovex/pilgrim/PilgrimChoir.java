package com.melrovex.pilgrim;

import com.melrovex.MelrovexConfig;
import com.melrovex.music.Music;
import com.melrovex.registry.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2619;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_4076;

import org.jetbrains.annotations.Nullable;

/**
 * The pilgrim choir. Subscribes to {@link Music}: nearby pilgrims hear played notes and the nearest
 * one sings along; a bare call is passed to the pilgrims within the call range, some of them as leads.
 */
public final class PilgrimChoir {

    /** Voices used during the current server tick, capped by the config. */
    private static long voiceTick = -1;
    private static int voices;

    public static void init() {
        Music.listen(PilgrimChoir::heard);
    }

    private static void heard(class_3218 level, class_243 at, Music.Kind kind, int note) {
        MelrovexConfig cfg = MelrovexConfig.get();
        double range = kind == Music.Kind.CALL ? cfg.pilgrimCallRange : cfg.pilgrimChoirRange;
        // Box then squared-distance filter, so only pilgrims inside the sphere of range count;
        // copied so it can be sorted.
        List<WaywardPilgrim> near = new ArrayList<>(level.method_8390(WaywardPilgrim.class,
                new class_238(at, at).method_1014(range),
                pilgrim -> pilgrim.method_5805() && pilgrim.method_5707(at) <= range * range));
        if (near.isEmpty()) {
            return;
        }
        // Nearest first: the first pilgrim sings, and leads are chosen outward from the caller.
        near.sort(Comparator.comparingDouble(pilgrim -> pilgrim.method_5707(at)));
        long now = level.method_8510();
        if (kind == Music.Kind.NOTE) {
            // Every nearby pilgrim hears the note, even once the voice cap below silences the
            // song.
            for (WaywardPilgrim pilgrim : near) {
                pilgrim.heardNote(at, now);
            }
            if (now != voiceTick) {
                voiceTick = now;
                voices = 0;
            }
            // Post-increment: with a cap of 3 the first three notes of a tick sing, later ones are
            // silent.
            if (voices++ >= cfg.pilgrimVoicesPerTick) {
                return;
            }
            // The note picks the voice palette and the pitch.
            int n = Math.max(0, Math.min(24, note));
            class_3414 voice = n < 6 ? ModSounds.PILGRIM_SING_LOW
                    : n < 18 ? ModSounds.PILGRIM_SING_MID : ModSounds.PILGRIM_SING_HIGH;
            int base = n < 6 ? 0 : n < 18 ? 12 : 24; // pitch is relative to the palette's base note
            // Semitones from the palette base: note 9 gives 2^(-3/12) ≈ 0.84, note 3 gives about
            // 1.19.
            float pitch = (float) Math.pow(2.0, (n - base) / 12.0);
            // One pilgrim sings at 0.8, five or more at the 1.6 cap.
            float volume = (float) Math.min(1.6, 0.8 + 0.2 * (near.size() - 1)); // a bigger chorus, louder
            WaywardPilgrim singer = near.get(0);
            level.method_43128(null, singer.method_23317(), singer.method_23320(), singer.method_23321(), voice,
                    class_3419.field_15247, volume, pitch);
            // The nearest singer shows a note above its head, colored by the pitch.
            level.method_14199(class_2398.field_11224, singer.method_23317(), singer.method_23318() + 2.6,
                    singer.method_23321(), 0, n / 24.0, 0, 0, 1);
        } else {
            // A bare call: a pilgrim at least 10 blocks from every earlier lead becomes a lead itself.
            List<WaywardPilgrim> leads = new ArrayList<>();
            for (WaywardPilgrim pilgrim : near) {
                // 100 is 10 blocks squared; the nearest pilgrim is always a lead.
                boolean lead = leads.stream().noneMatch(leader -> leader.method_5858(pilgrim) < 100);
                if (lead) {
                    leads.add(pilgrim);
                }
                pilgrim.heardCall(at, now, lead);
            }
        }
    }

    /**
     * A playing jukebox within {@code range} of {@code pos} in a loaded chunk, or null.
     */
    @Nullable
    static class_2338 playingJukeboxNear(class_3218 level, class_2338 pos, int range) {
        // Chunk columns covering the square around pos.
        int minX = class_4076.method_18675(pos.method_10263() - range);
        int maxX = class_4076.method_18675(pos.method_10263() + range);
        int minZ = class_4076.method_18675(pos.method_10260() - range);
        int maxZ = class_4076.method_18675(pos.method_10260() + range);
        for (int cx = minX; cx <= maxX; cx++) {
            for (int cz = minZ; cz <= maxZ; cz++) {
                class_2818 chunk = level.method_14178().method_21730(cx, cz);
                if (chunk == null) {
                    continue;
                }
                for (class_2586 be : chunk.method_12214().values()) {
                    // Range is cast before squaring so a large range cannot overflow int.
                    if (be instanceof class_2619 jukebox
                            && jukebox.method_60784().method_60754()
                            && be.method_11016().method_10262(pos) <= (double) range * range) {
                        // The first match in scan order is returned, not the nearest.
                        return be.method_11016();
                    }
                }
            }
        }
        return null;
    }

    private PilgrimChoir() {
    }
}
