/*
 * Runs a thrown ring on the server tick by casting a ray along its velocity, damaging living
 * entities that the segment crosses, and then either moving to the ray's end or reacting to the
 * block it struck. An ordinary ring switches once to a returning phase after a block hit or when
 * travelled reaches ringRange. It then homes on its owner, growing faster, until it is close
 * enough to count as caught. Shards use the same entity type but take their own branch, chosen by
 * a synced flag. The static OUT map ties each owner to their ordinary ring so that of() and
 * recall() can find it; entries are dropped on a catch, on a recall, or when of() finds the ring
 * stale.
 */
package com.melrovex.halo;

import com.melrovex.MelrovexConfig;
import com.melrovex.light.BeamLight;
import com.melrovex.light.BellstoneBlock;
import com.melrovex.light.LightNetwork;
import com.melrovex.light.MirrorBlock;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;
import com.melrovex.registry.ModParticles;
import com.melrovex.registry.ModSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_6025;

/**
 * The Sentinel Ring leaving the hand. A thrown ring flies straight, cuts living things along its
 * path, can be diverted by mirrors, and returns to its owner after striking a block or reaching
 * its range. A shard flies once, never returns, and fades on impact or at the end of its range.
 */
public class ThrownRing extends class_1297 {

    /**
     * Synced flag that marks a shard; the client reads it to choose the trail spacing and radius.
     */
    private static final class_2940<Boolean> SHARD =
            class_2945.method_12791(ThrownRing.class, class_2943.field_13323);

    /** Rings currently out, by owner. */
    private static final Map<UUID, ThrownRing> OUT = new HashMap<>();

    private UUID ownerId;
    /**
     * False during the outbound flight. Only comeHome sets it, and nothing in this class resets
     * it, so a ring turns back at most once.
     */
    private boolean returning;
    /**
     * Counts mirror diversions so far; once it reaches ringBounces, mirrors act like ordinary
     * blocks.
     */
    private int bounces;
    /**
     * Counts the ticks spent returning; each tick adds 0.05 blocks per tick to the return speed.
     */
    private int returnTicks;
    /**
     * Distance flown, compared against ringRange or ringChoralRange. Each mirror bounce takes 4
     * off it.
     */
    private double travelled;
    /**
     * Ids of entities already damaged in the current phase, so an entity crossed by several tick
     * segments is cut only once. It is cleared on a bounce, on turning home and on recall.
     */
    private final Set<Integer> hit = new HashSet<>();

    public ThrownRing(class_1299<? extends ThrownRing> type, class_1937 world) {
        super(type, world);
        this.field_5960 = true;
        this.method_5875(true);
    }

    /**
     * Spawns the ring 0.7 blocks ahead of the eye along the look vector and 0.2 blocks lower,
     * moving ringThrowSpeed blocks per tick. It registers the ring in OUT, replacing any earlier
     * entry for that player.
     */
    public static ThrownRing throwFrom(class_1657 player) {
        ThrownRing r = new ThrownRing(ModEntities.THROWN_RING, player.method_37908());
        r.ownerId = player.method_5667();
        class_243 look = player.method_5720();
        r.method_33574(player.method_33571().method_1019(look.method_1021(0.7)).method_1031(0, -0.2, 0));
        r.method_18799(look.method_1021(MelrovexConfig.get().ringThrowSpeed));
        OUT.put(player.method_5667(), r);
        player.method_37908().method_8649(r);
        return r;
    }

    /** Throws a shard: a one-way ring that cuts along its path and fades. No recall. */
    public static void shard(class_1657 player, class_243 dir) {
        ThrownRing r = new ThrownRing(ModEntities.THROWN_RING, player.method_37908());
        r.ownerId = player.method_5667();
        r.field_6011.method_12778(SHARD, true);
        r.method_33574(player.method_19538().method_1031(0, 1.1, 0).method_1019(dir.method_1021(0.6)));
        // Velocity uses the normalised dir at 0.9 of ringThrowSpeed. Shards are never put in OUT,
        // so of() and recall() cannot reach them.
        r.method_18799(dir.method_1029().method_1021(MelrovexConfig.get().ringThrowSpeed * 0.9));
        player.method_37908().method_8649(r);
    }

    /**
     * Returns the owner's ring only while it is still present in the player's world; otherwise it
     * drops the map entry and returns null.
     */
    public static ThrownRing of(class_1657 player) {
        ThrownRing r = OUT.get(player.method_5667());
        if (r == null || r.method_31481() || r.method_37908() != player.method_37908()) {
            OUT.remove(player.method_5667());
            return null;
        }
        return r;
    }

    public boolean shard() {
        return this.field_6011.method_12789(SHARD);
    }

    @Override
    protected void method_5693(class_2945.class_9222 b) {
        // Registers the shard flag with a default of false; shard(player, dir) sets it to true
        // after construction.
        b.method_56912(SHARD, false);
    }

    private class_1657 owner() {
        // The owner can only be resolved on a server world; on the client, or with no owner id,
        // the result is null.
        return ownerId != null && method_37908() instanceof class_3218 sw
                ? sw.method_18470(ownerId) : null;
    }

    @Override
    public void method_5773() {
        super.method_5773();

        // The client copy runs no hit logic. It spawns a spark every 2 ticks (every 3 for a shard)
        // at a random angle on a circle of radius 0.4 (0.25), and moves itself by its velocity.
        if (method_37908().field_9236) {
            // Spark trail circling the ring.
            if (field_6012 % (shard() ? 3 : 2) == 0) {
                float a = field_5974.method_43057() * 6.2831855F;
                double rr = shard() ? 0.25 : 0.4;
                method_37908().method_8406(ModParticles.CHOIR_SPARK,
                        method_23317() + class_3532.method_15362(a) * rr,
                        method_23318() + (field_5974.method_43058() - 0.5) * 0.08,
                        method_23321() + class_3532.method_15374(a) * rr,
                        0, 0.004, 0);
            }
            method_33574(method_19538().method_1019(method_18798()));
            return;
        }

        class_1657 owner = owner();
        // The ring is removed if the owner is missing, dead, or more than 96 blocks away (squared
        // distance 9216). The OUT entry stays behind for of() to clear.
        if (owner == null || !owner.method_5805() || owner.method_5858(this) > 96 * 96) {
            method_31472();
            return;
        }

        MelrovexConfig c = MelrovexConfig.get();

        if (shard()) {
            // The shard: straight, no bounce, no return.
            class_243 from = method_19538();
            class_243 to = from.method_1019(method_18798());
            class_3965 bh = method_37908().method_17742(new class_3959(from, to,
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
            // On a miss the segment is the full step; on a hit it stops at the impact point, so
            // nothing beyond the block is cut.
            class_243 end = bh.method_17783() == class_239.class_240.field_1333 ? to : bh.method_17784();
            cut(owner, from, end, c.ringChoralDamage);
            method_33574(end);
            travelled += end.method_1022(from);
            // The shard fades on any block hit, or once travelled reaches ringChoralRange. For
            // example, at 1.2 blocks per tick with a range of 12, open flight ends on the tenth
            // tick.
            if (bh.method_17783() != class_239.class_240.field_1333 || travelled >= c.ringChoralRange) fade();
            return;
        }

        if (!returning) {
            // FLIGHT: striking a block or reaching the range sends the ring back.
            class_243 v = method_18798();
            class_243 from = method_19538();
            class_243 to = from.method_1019(v);
            class_3965 bh = method_37908().method_17742(new class_3959(from, to,
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));

            // Along the flight: cut.
            class_243 end = bh.method_17783() == class_239.class_240.field_1333 ? to : bh.method_17784();
            // Cutting happens before the block reaction, so entities standing in front of a mirror
            // or wall are still hit on that tick.
            cut(owner, from, end, c.ringThrowDamage);

            if (bh.method_17783() != class_239.class_240.field_1333) {
                class_2338 bp = bh.method_17777();
                class_2680 s = method_37908().method_8320(bp);
                // Mirror diversion: the ring leaves the mirror in its reflected direction.
                if (s.method_26204() instanceof MirrorBlock
                        && bounces < c.ringBounces) {
                    // The mirror reflects the axis direction nearest to the velocity. A null
                    // result means this mirror does not redirect that direction, and the ring
                    // falls through to an ordinary impact.
                    class_2350 out = s.method_11654(MirrorBlock.MIRROR)
                            .reflect(class_2350.method_10142(v.field_1352, v.field_1351, v.field_1350));
                    if (out != null) {
                        bounces++;
                        class_243 n = class_243.method_24954(out.method_10163());
                        // Restarts 0.6 blocks out from the mirror block's centre along the new
                        // direction while keeping the old speed, so the next ray begins off the
                        // mirror.
                        method_33574(class_243.method_24953(bp).method_1019(n.method_1021(0.6)));
                        method_18799(n.method_1021(v.method_1033()));
                        // Refunds 4 blocks of range per bounce (travelled 10 becomes 6), floored
                        // at 0.
                        travelled = Math.max(0, travelled - 4);
                        hit.clear(); // entities may be cut again after a bounce
                        method_37908().method_8396(null, bp,
                                class_3417.field_26982,
                                class_3419.field_15248, 1, 1.6f);
                        // Returning here skips comeHome, so a diverted ring keeps flying outward.
                        return;
                    }
                }
                // Bellstone: a struck bellstone sends one pulse into the light network.
                if (s.method_26204() instanceof BellstoneBlock
                        && method_37908() instanceof class_3218 sw) {
                    LightNetwork.pulse(sw, bp,
                            BeamLight.of(BeamLight.Kind.FONT),
                            60);
                }
                // Pulls the ring 0.2 blocks back from the impact point against its flight
                // direction, so it turns home just off the struck face.
                method_33574(end.method_1020(v.method_1029().method_1021(0.2)));
                method_37908().method_8396(null, bp,
                        class_3417.field_24062,
                        class_3419.field_15248, 0.8f, 1.4f);
                comeHome();
                return;
            }
            method_33574(end);
            // With no hit, end equals to, so each step adds exactly the speed; at 1.5 blocks per
            // tick and a range of 15, the ring turns home on the tenth tick.
            travelled += v.method_1033();
            if (travelled >= c.ringRange) comeHome();
            return;
        }

        // RETURNING: fly back to the hand, speeding up the longer it travels.
        returnTicks++;
        // Aims 0.4 below the owner's eye, the same point recall() draws its line to.
        class_243 home = owner.method_33571().method_1031(0, -0.4, 0);
        class_243 d = home.method_1020(method_19538());
        double dist = d.method_1033();
        // Within 1.3 blocks the ring counts as caught: the item side is told, the OUT entry is
        // dropped and the entity is removed.
        if (dist < 1.3) {
            SentinelRingItem.caught(owner);
            OUT.remove(ownerId);
            method_31472();
            return;
        }
        // Speed is 1.1 times ringThrowSpeed plus 0.05 per returning tick, capped at the remaining
        // distance so the step cannot overshoot. For example, at speed 1.5 after 10 ticks that is
        // 1.65 + 0.5 = 2.15 blocks. No ray or cut is done while returning.
        class_243 step = d.method_1021(Math.min(dist, c.ringThrowSpeed * 1.1 + returnTicks * 0.05) / dist);
        method_18799(step);
        method_33574(method_19538().method_1019(step));
    }

    private void comeHome() {
        returning = true;
        hit.clear();
    }

    /** Snaps the ring straight back to its owner, cutting everything on the line between. */
    public void recall() {
        // Without an owner or a server world, the ring is simply removed, with no catch call.
        class_1657 owner = owner();
        if (owner == null || !(method_37908() instanceof class_3218 sw)) {
            method_31472();
            return;
        }
        class_243 from = method_19538();
        class_243 to = owner.method_33571().method_1031(0, -0.4, 0);
        // Cleared first so that entities already cut during the flight are cut again along the
        // recall line.
        hit.clear();
        cut(owner, from, to, MelrovexConfig.get().ringRecallDamage);
        // Gives about two particles per block plus the two ends. A 5-block line gives n = 12, so
        // points are placed for i from 0 to 12, 13 in all.
        int n = (int) (from.method_1022(to) * 2) + 2;
        for (int i = 0; i <= n; i++) {
            class_243 p = from.method_35590(to, i / (double) n);
            sw.method_14199(ModParticles.CHOIR_SPARK, p.field_1352, p.field_1351, p.field_1350, 1, 0.05, 0.05, 0.05, 0);
        }
        method_37908().method_43128(null, method_23317(), method_23318(), method_23321(), ModSounds.FOLD_PULL,
                class_3419.field_15248, 0.8f, 1.5f);
        SentinelRingItem.caught(owner);
        OUT.remove(ownerId);
        method_31472();
    }

    /** Damages every living thing not yet hit whose box the segment from→to crosses,
     *  sparing the owner and the owner's tamed animals. */
    private void cut(class_1657 owner, class_243 from, class_243 to, double damage) {
        // The broad query box is the segment's bounds grown by 0.6. The filter excludes the owner,
        // entities that are not alive, those for which method_7325 is true, and ids already in
        // hit.
        class_238 box = new class_238(from, to).method_1014(0.6);
        for (class_1309 e : method_37908().method_8390(
                class_1309.class, box,
                e -> e != owner && e.method_5805() && !e.method_7325() && !hit.contains(e.method_5628()))) {
            // The precise test skips any entity whose box, grown by 0.35, is neither crossed by
            // the segment nor contains its start.
            if (e.method_5829().method_1014(0.35).method_992(from, to).isEmpty()
                    && !e.method_5829().method_1014(0.35).method_1006(from)) continue;
            // Tameables whose owner is the thrower are skipped before being added to hit, so they
            // are re-checked and spared on every segment.
            if (e instanceof class_6025 tm
                    && owner.method_5667().equals(tm.method_6139())) {
                continue;
            }
            hit.add(e.method_5628());
            // The damage source names the ring as the direct cause and the owner as the attacker.
            e.method_5643(method_48923().method_48811(this, owner),
                    (float) damage);
            if (method_37908() instanceof class_3218 sw) {
                // Sparks burst at 55% of the victim's height, server side only.
                class_243 at = e.method_19538().method_1031(0, e.method_17682() * 0.55, 0);
                sw.method_14199(ModParticles.CHOIR_SPARK, at.field_1352, at.field_1351, at.field_1350,
                        6, 0.2, 0.2, 0.2, 0.05);
            }
            method_37908().method_43128(null, e.method_23317(), e.method_23318(), e.method_23321(),
                    class_3417.field_26982,
                    class_3419.field_15248, 0.9f, 1.2f);
        }
    }

    private void fade() {
        // Removes a shard with a puff of motes; the particles are only sent from a server world.
        if (method_37908() instanceof class_3218 sw) {
            sw.method_14199(ModParticles.CHOIR_MOTE, method_23317(), method_23318(), method_23321(),
                    6, 0.2, 0.2, 0.2, 0.02);
        }
        method_31472();
    }

    /** The item stack the ring is drawn as. */
    public class_1799 sprite() {
        return new class_1799(ModItems.SENTINEL_RING);
    }

    @Override
    public boolean method_5640(double distance) {
        // The argument is compared against 128 squared (16384), so the ring is drawn within 128
        // blocks.
        return distance < 128 * 128;
    }

    /**
     * Nothing is saved or loaded, so a reloaded ring has no owner id and is removed on its first
     * server tick.
     */
    @Override
    protected void method_5749(class_2487 tag) {
    }

    @Override
    protected void method_5652(class_2487 tag) {
    }
}
