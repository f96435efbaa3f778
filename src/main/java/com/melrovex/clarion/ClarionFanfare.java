/*
 * Counts clean Clarion hits as notes in a rolling volley and turns every third note into a
 * fanfare. The attack callback runs struck, which keeps one Call per player UUID in CALLS and
 * resets its count whenever the gap since the last note exceeds clarionFanfareGap. A fanfare
 * empties the count, adds the BONUS damage modifier, records the player in BONUSED, adds resonance
 * and plays the fanfare sound. The end-of-tick handler then removes the modifier from each player
 * in BONUSED, so the bonus lasts only until the tick ends. A disconnect drops the player from both
 * collections and strips the modifier.
 */
package com.melrovex.clarion;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.music.Music;
import com.melrovex.registry.ModItems;
import com.melrovex.registry.ModSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;

/**
 * The Fanfare: clean Clarion hits landed within the configured gap count as notes.
 * The third note is a fanfare that grants a one-tick attack damage bonus and
 * builds resonance.
 */
public final class ClarionFanfare {

    /**
     * One player's volley: notes goes 1, 2, then back to 0 on the fanfare, and last holds the game
     * time of the latest note.
     */
    private static final class Call {
        int notes;
        long last;
    }

    private static final class_2960 BONUS = Melrovex.id("clarion_fanfare");
    private static final Map<UUID, Call> CALLS = new HashMap<>();
    /**
     * Players who got the fanfare modifier during the current tick; tick empties it after
     * stripping each one.
     */
    private static final Set<class_3222> BONUSED = new HashSet<>();

    /** Music pitch for each note of the volley. */
    private static final int[] PITCH = {15, 20, 24};

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(ClarionFanfare::tick);

        // Drops the volley, strips any live modifier and forgets the player, so the tick handler
        // never touches a player who is gone.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            CALLS.remove(handler.method_32311().method_5667());
            bonus(handler.method_32311(), false);
            BONUSED.remove(handler.method_32311());
        });

        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) ->
                {
            // Runs only on the server side, and only when the attacker is a server player and the
            // target is a living entity.
            if (!world.field_9236 && player instanceof class_3222 sp && entity instanceof class_1309 t) {
                struck(sp, t);
            }
            // The callback only observes the attack: it returns the same result whatever struck
            // did.
            return class_1269.field_5811;
        });
    }

    /** A swing landed — each clean hit is one note, counted in a rolling volley. */
    private static void struck(class_3222 player, class_1309 target) {
        if (!player.method_6047().method_31574(ModItems.CLARION)) return;
        // A clean hit needs the charge from method_7261(0.5f) to be at least 0.9 and a living
        // target.
        if (player.method_7261(0.5f) < 0.9f || !target.method_5805()) return;
        if (!ClarionRequiem.mayStrike(player, target)) return;

        MelrovexConfig c = MelrovexConfig.get();
        class_3218 level = player.method_51469();
        long now = level.method_8510();
        Call call = CALLS.computeIfAbsent(player.method_5667(), k -> new Call());
        // With a gap of 20 and the last note at 100, a hit at 125 (25 > 20) starts a new volley,
        // while a hit at 115 continues it.
        if (now - call.last > c.clarionFanfareGap) call.notes = 0;
        call.notes++;
        call.last = now;
        boolean fanfare = call.notes >= 3;
        double y = target.method_23318() + target.method_17682();

        if (fanfare) {
            call.notes = 0;
            // The bonus is removed again at the end of this server tick.
            bonus(player, true);
            BONUSED.add(player);
            ClarionItem.resonate(player.method_6047(),
                    c.clarionResonanceHit * (ClarionRequiem.inForm(player) ? 2 : 1));
            level.method_43128(null, target.method_23317(), y, target.method_23321(),
                    ModSounds.CLARION_FANFARE, class_3419.field_15248, 1f, 1f);
        } else {
            level.method_43128(null, target.method_23317(), y, target.method_23321(),
                    ModSounds.CLARION_FANFARE_NOTE[call.notes - 1], class_3419.field_15248, 0.8f, 1f);
        }
        // The payload is [fanfare flag, note number (3 on a fanfare, since notes was just reset),
        // target id, gap].
        Fx.send(level, target.method_19538(), 94, player.method_5628(),
                new double[]{fanfare ? 1 : 0, fanfare ? 3 : call.notes, target.method_5628(), c.clarionFanfareGap});
        // Pitch index: note 1 gives 15, note 2 gives 20 and the fanfare gives 24.
        Music.play(level, target.method_19538(), Music.Kind.NOTE, PITCH[fanfare ? 2 : call.notes - 1]);
    }

    /** Clears every fanfare bonus at the end of the tick it was granted. */
    private static void tick(MinecraftServer server) {
        if (BONUSED.isEmpty()) return;
        for (class_3222 sp : BONUSED) {
            bonus(sp, false);
        }
        BONUSED.clear();
    }

    /**
     * The modifier is added only when absent and removed only when present, so repeated calls
     * change nothing; a missing attribute makes this a no-op.
     */
    private static void bonus(class_1657 player, boolean on) {
        class_1324 damage = player.method_5996(class_5134.field_23721);
        if (damage == null) return;
        boolean has = damage.method_6196(BONUS);
        if (on && !has) {
            damage.method_26835(new class_1322(BONUS,
                    MelrovexConfig.get().clarionFanfareBonus, class_1322.class_1323.field_6328));
        } else if (!on && has) {
            damage.method_6200(BONUS);
        }
    }

    private ClarionFanfare() {
    }
}
