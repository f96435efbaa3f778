package com.melrovex.clarion;

import com.melrovex.Ultimates;
import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.registry.ModEffects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.tag.convention.v2.ConventionalEntityTypeTags;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

/**
 * The Clarion's lullaby. A ring rolls out from where the singer stood; every
 * mob inside {@code clarionLullabyRadius} is held still and hostile
 * projectiles hang in the air. Every {@link #BEAT} ticks the held mobs lurch
 * toward what they were targeting. At {@link #FINAL} the ring rolls back in
 * over {@link #WAVE} ticks, striking each held mob as it passes and marking
 * it {@code LULLED}; anything the wave missed is struck when it ends.
 * <p>
 * A lulled mob wakes on the next real hit, and a player's hit deals bonus
 * damage. Disconnecting, dying or changing level ends the singer's hold at once.
 */
public final class ClarionLullaby {
    /** Ticks between beats. */
    public static final int BEAT = 12;
    /** Age of the first beat. */
    public static final int START = 1;
    /** Ticks for the ring to reach its full radius. */
    public static final int ROLL = 20;
    /** Age at which the hold ends and the wave begins. */
    public static final int FINAL = 145;
    /** Ticks for the wave to roll back in to the centre. */
    public static final int WAVE = 16;

    // Fx message kinds: the first value of each data array sent.
    public static final int BEGIN = 0, BEATS = 1, PILLAR = 2, LULL = 3, WAKE = 4, STOP = 5;

    /** One singer's stillness. */
    private static final class Stillness {
        class_3218 level;
        class_243 centre;
        int age;
        /** mob id → id of the entity it was targeting when held (the singer if none). */
        final Map<Integer, Integer> held = new HashMap<>();
        /** projectile id → {saved pos, saved velocity, saved no-gravity} (hung in the air). */
        final Map<Integer, Object[]> hanging = new HashMap<>();
        /** mob ids already struck by the wave (once each). */
        final Set<Integer> struck = new HashSet<>();
        /** boss id → age at which it was first held. */
        final Map<Integer, Integer> bossSince = new HashMap<>();
    }

    private static final Map<UUID, Stillness> ALL = new ConcurrentHashMap<>();

    private ClarionLullaby() {}

    public static void init() {
        // Report held mobs to Ultimates.
        Ultimates.register(new Ultimates.Player() {
            @Override
            public boolean in(class_3222 player) { return false; }
            @Override
            public boolean on(class_1297 entity) {
                // Scans every singer's stillness, so a mob held by any singer counts.
                for (Stillness s : ALL.values()) if (s.held.containsKey(entity.method_5628())) return true;
                return false;
            }
            @Override
            public void cut(class_3222 player) {}
        });

        ServerTickEvents.END_SERVER_TICK.register(ClarionLullaby::tick);

        // The singer leaves → the crowd is released at once.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            Stillness s = ALL.remove(handler.method_32311().method_5667());
            if (s != null) letGo(s);
        });

        // A lulled mob wakes on the next unblocked hit; a player's hit adds bonus damage.
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, base, taken, blocked) -> {
            // Blocked hits, dead entities and mobs without LULLED are ignored, so a blocked hit
            // leaves the mob lulled.
            if (blocked || !entity.method_5805() || !entity.method_6059(ModEffects.LULLED)) return;
            // LULLED is removed before the bonus hit. That hit fires this event again, finds no
            // LULLED and returns, so the bonus never chains.
            entity.method_6016(ModEffects.LULLED);
            if (!(entity.method_37908() instanceof class_3218 level)) return;
            class_243 at = entity.method_5829().method_1005();
            Fx.send(level, at, 93, -1,
                    new double[]{WAKE, entity.method_5628(), at.field_1352, at.field_1351, at.field_1350});
            level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_17265,
                    class_3419.field_15248, 0.8f, 1.6f);
            class_1297 src = source.method_5529();
            if (src instanceof class_3222 player) {
                entity.field_6008 = 0;
                entity.method_5643(level.method_48963().method_48815(player, player),
                        (float) MelrovexConfig.get().clarionLulledBonus);
            }
        });
    }

    /** Starts a new stillness centred on the player, replacing any earlier one of theirs. */
    static void begin(class_3222 player) {
        Stillness s = new Stillness();
        s.level = player.method_51469();
        s.centre = player.method_19538();
        Stillness old = ALL.put(player.method_5667(), s);
        // The new stillness is already in ALL before the old one is let go, so the player never
        // has two.
        if (old != null) letGo(old); // one singer, one hall
        MelrovexConfig config = MelrovexConfig.get();
        // Clients draw the ring from here, given its radius and length.
        Fx.send(s.level, s.centre, 93, player.method_5628(),
                new double[]{BEGIN, s.centre.field_1352, s.centre.field_1351, s.centre.field_1350,
                        config.clarionLullabyRadius, FINAL});
        s.level.method_43128(null, s.centre.field_1352, s.centre.field_1351 + 1.0, s.centre.field_1350,
                class_3417.field_43154, class_3419.field_15248, 1.5f, 0.6f);
    }

    /** The beats, the hold, the wave, the end. */
    private static void tick(MinecraftServer server) {
        if (ALL.isEmpty()) return;
        MelrovexConfig config = MelrovexConfig.get();

        for (Iterator<Map.Entry<UUID, Stillness>> it = ALL.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<UUID, Stillness> e = it.next();
            Stillness s = e.getValue();
            class_3222 player = server.method_3760().method_14602(e.getKey());
            // A missing, dead or level-changed singer ends the hold. Only this path sends STOP.
            if (player == null || !player.method_5805() || player.method_51469() != s.level) {
                it.remove();
                letGo(s);
                Fx.send(s.level, s.centre, 93, -1, new double[]{STOP});
                continue;
            }

            s.age++;
            double radius = config.clarionLullabyRadius;
            // The ring eases out to full radius over ROLL ticks; mobs are held
            // within the radius reached so far.
            if (s.age < FINAL) {
                // Eases out over ROLL ticks as radius·(1−(1−t)²), with t = age/ROLL capped at 1.
                // With radius 8 at age 10, t = 0.5 and reach = 8·0.75 = 6. From age 20 on, reach
                // is the full radius.
                double reach = radius * (1.0 - Math.pow(1.0 - Math.min(1.0, s.age / (double) ROLL), 2.0));
                hold(s, player, reach);
                // Beats fall on ages 1, 13, 25 … 133. Age 145 would also fit, but it is FINAL, so
                // the loop has already gone on to the wave.
                if (s.age >= START && (s.age - START) % BEAT == 0) beat(s, config);
                continue;
            }

            // ── The wave: the ring rolls back in, striking what it passes. ──
            if (s.age < FINAL + WAVE) {
                // The wave shrinks as radius·(1−(k/WAVE)²), with k = age−FINAL. With radius 8 it
                // is 8 at age 145, 6 at age 153 and about 0.97 at age 160.
                double wave = radius * (1.0 - Math.pow((s.age - FINAL) / (double) WAVE, 2.0));
                // Holding at full radius during the wave keeps unstruck mobs pinned until the wave
                // reaches them.
                hold(s, player, radius);
                for (Integer id : new ArrayList<>(s.held.keySet()))
                    if (!s.struck.contains(id) && s.level.method_8469(id) instanceof class_1309 foe
                            && foe.method_5805() && flat(foe.method_19538(), s.centre) >= wave) {
                        s.struck.add(id);
                        strike(s, player, foe, config);
                    }
                continue;
            }

            // ── After the wave: strike whatever it missed, then release. ──
            for (Integer id : new ArrayList<>(s.held.keySet()))
                if (!s.struck.contains(id) && s.level.method_8469(id) instanceof class_1309 foe
                        && foe.method_5805())
                    strike(s, player, foe, config);
            it.remove();
            letGo(s);
        }
    }

    private static double flat(class_243 a, class_243 b) {
        double dx = a.field_1352 - b.field_1352;
        double dz = a.field_1350 - b.field_1350;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Hold every strikable mob within reach, release those that left the ring,
     *  and hang hostile projectiles in place. */
    private static void hold(Stillness s, class_3222 player, double reach) {
        // The box is a coarse pre-filter with 10 blocks vertically either way. The flat-distance
        // test below gives the horizontal circle.
        class_238 box = new class_238(s.centre, s.centre).method_1009(reach + 1.0, 10.0, reach + 1.0);
        for (class_1308 mob : s.level.method_8390(class_1308.class, box,
                m -> m.method_5805() && ClarionRequiem.mayStrike(player, m)
                        && flat(m.method_19538(), s.centre) < reach)) {
            // The target is recorded only on the first hold, falling back to the singer's id, so
            // beats and release use the target from the moment of capture.
            if (!s.held.containsKey(mob.method_5628())) s.held.put(mob.method_5628(),
                    mob.method_5968() != null ? mob.method_5968().method_5628() : player.method_5628());
            // Bosses are held only for ultimateBossHold ticks, then slowed instead.
            if (Ultimates.boss(mob)) {
                // The age of first hold is kept even after the boss leaves the ring, so
                // re-entering does not restart its hold time.
                int since = s.age - s.bossSince.computeIfAbsent(mob.method_5628(), id -> s.age);
                if (since >= MelrovexConfig.get().ultimateBossHold) {
                    // PINNED is removed exactly once, on the tick the boss hold runs out. After
                    // that the boss is only slowed, renewed for 10 ticks on each pass.
                    if (since == MelrovexConfig.get().ultimateBossHold) mob.method_6016(ModEffects.PINNED);
                    mob.method_37222(new class_1293(class_1294.field_5909, 10, 2, false, false), player);
                    continue;
                }
            }
            // Applied only when absent, so its duration is never refreshed. Strike and release
            // remove it explicitly.
            if (!mob.method_6059(ModEffects.PINNED))
                mob.method_37222(new class_1293(ModEffects.PINNED, 171, 0, false, false), player);
            mob.method_5980(null);
            mob.method_5942().method_6340();
            // Stop horizontal motion and upward motion; a falling mob keeps falling.
            class_243 velocity = mob.method_18798();
            // Keeping only downward motion lets a held mob fall but never rise or drift.
            mob.method_18800(0.0, Math.min(velocity.field_1351, 0.0), 0.0);
        }
        for (Iterator<Map.Entry<Integer, Integer>> it = s.held.entrySet().iterator(); it.hasNext(); ) {
            // Dead or walked out of the ring: unpin and forget.
            class_1297 e = s.level.method_8469(it.next().getKey());
            // Release uses reach+1.5 while capture uses < reach. The margin keeps a mob near the
            // edge from being pinned and freed on alternate ticks.
            if (!(e instanceof class_1309 living) || !living.method_5805()
                    || flat(living.method_19538(), s.centre) >= reach + 1.5) {
                // An entity that is still living but dead or out of range is unpinned. Ids that no
                // longer resolve are simply dropped.
                if (e instanceof class_1309 in) in.method_6016(ModEffects.PINNED);
                it.remove();
            }
        }
        for (class_1676 projectile : s.level.method_8390(class_1676.class, box,
                p -> p.method_5805() && flat(p.method_19538(), s.centre) < reach)) {
            // The singer's own projectiles, and those of owners that may not be struck, never hang.
            class_1297 owner = projectile.method_24921();
            // A projectile with no owner, or one owned by something not living, does hang.
            if (owner == player || (owner instanceof class_1309 o
                    && !ClarionRequiem.mayStrike(player, o))) continue;
            // The saved state is captured only on the first hang. Each tick resets the projectile
            // to that position with zero motion and no gravity.
            Object[] saved = s.hanging.computeIfAbsent(projectile.method_5628(),
                    id -> new Object[]{projectile.method_19538(), projectile.method_18798(),
                            projectile.method_5740()});
            projectile.method_33574((class_243) saved[0]);
            projectile.method_18799(class_243.field_1353);
            projectile.method_5875(true);
            projectile.field_6007 = true;
        }
    }

    /** A beat: each held mob lurches toward what it was targeting, and clients
     *  are sent the held mobs' positions. */
    private static void beat(Stillness s, MelrovexConfig config) {
        // The message holds BEATS followed by one x, y, z triple for each live held mob.
        List<Double> at = new ArrayList<>();
        at.add((double) BEATS);
        for (Map.Entry<Integer, Integer> e : s.held.entrySet()) {
            if (!(s.level.method_8469(e.getKey()) instanceof class_1308 mob) || !mob.method_5805()) continue;
            class_1297 toward = s.level.method_8469(e.getValue());
            if (toward != null) {
                class_243 step = toward.method_19538().method_1020(mob.method_19538()).method_18805(1.0, 0.0, 1.0);
                // Pushes are skipped when the target is within 0.01 blocks horizontally, so a
                // near-zero vector is never normalized.
                if (step.method_1027() > 1.0e-4) {
                    // The push is the lurch length horizontally plus 0.1 upward. The next hold
                    // pass zeroes the horizontal part again, so each lurch is a single push.
                    mob.method_18799(step.method_1029().method_1021(config.clarionLullabyLurch)
                            .method_1031(0.0, 0.1, 0.0));
                }
                mob.field_6007 = true;
            }
            at.add(mob.method_23317());
            at.add(mob.method_23318());
            at.add(mob.method_23321());
        }
        double[] data = new double[at.size()];
        for (int i = 0; i < data.length; i++) data[i] = at.get(i);
        Fx.send(s.level, s.centre, 93, -1, data);
        s.level.method_43128(null, s.centre.field_1352, s.centre.field_1351 + 1.0, s.centre.field_1350,
                class_3417.field_26980, class_3419.field_15248, 0.5f, 0.7f);
    }

    /** The wave reached a mob: hit it, unpin it, and mark it lulled if it survives. */
    private static void strike(Stillness s, class_3222 player, class_1309 foe, MelrovexConfig config) {
        foe.field_6008 = 0;
        foe.method_5643(s.level.method_48963().method_48815(player, player), (float) config.clarionLullabyHit);
        foe.method_6016(ModEffects.PINNED);
        class_243 at = foe.method_19538();
        Fx.send(s.level, at, 93, player.method_5628(),
                new double[]{PILLAR, at.field_1352, at.field_1351, at.field_1350, foe.method_17682()});
        s.level.method_43128(null, at.field_1352, at.field_1351 + 1.0, at.field_1350, class_3417.field_17265,
                class_3419.field_15248, 1.0f, 1.3f);
        // A foe killed by the strike is not lulled.
        if (!foe.method_5805()) return;

        // Lull length checks the conventional bosses tag, not Ultimates.boss as hold does.
        int ticks = foe.method_5864().method_20210(ConventionalEntityTypeTags.BOSSES)
                ? config.clarionLulledBossTicks : config.clarionLulledTicks;
        foe.method_37222(new class_1293(ModEffects.LULLED, ticks, 0, false, false, true), player);
        Fx.send(s.level, at, 93, player.method_5628(),
                new double[]{LULL, foe.method_5628(), ticks});
    }

    /** End the hold: unpin the held mobs, turn them back on their old targets,
     *  and let hung projectiles fly on with their saved motion. */
    private static void letGo(Stillness s) {
        // Only mobs are unpinned here. Other held ids are dropped when held is cleared.
        for (Map.Entry<Integer, Integer> e : s.held.entrySet())
            if (s.level.method_8469(e.getKey()) instanceof class_1308 mob) {
                mob.method_6016(ModEffects.PINNED);
                // Lulled mobs stay calm; others resume on a live target that isn't a creative player.
                if (!mob.method_6059(ModEffects.LULLED)
                        && s.level.method_8469(e.getValue()) instanceof class_1309 t && t.method_5805()
                        && !(t instanceof class_1657 pl && pl.method_7337()))
                    mob.method_5980(t);
            }
        s.held.clear();
        for (Map.Entry<Integer, Object[]> e : s.hanging.entrySet())
            if (s.level.method_8469(e.getKey()) instanceof class_1676 p && p.method_5805()) {
                // Position was held at the saved point, so restoring velocity and gravity lets the
                // projectile continue from where it hung.
                p.method_18799((class_243) e.getValue()[1]);
                p.method_5875((Boolean) e.getValue()[2]);
                p.field_6007 = true;
            }
        s.hanging.clear();
    }
}
