/*
 * Runs a thrown anchor spike as a small server-side state machine: FLYING, then PINNED in a target
 * or ANCHORED in a block, then RETURNING until it reaches its owner and is discarded. A static map
 * tracks each owner's spikes in throw order; throwFrom adds to it, out prunes it, and anchorOf and
 * stick read it so an owner keeps one anchor at a time. Each tick method_5773 drops the spike if
 * its owner is gone, then acts for the current state. Every path that ends a pin or anchor goes
 * through comeHome, which clears the target, stand and block before the flight home.
 */
package com.melrovex.device;

import com.melrovex.MelrovexConfig;
import com.melrovex.Ultimates;
import com.melrovex.fx.Fx;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModEffects;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModSounds;
import com.melrovex.spire.DriftingSegment;
import com.melrovex.spire.Herald;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * One thrown anchor spike. It flies along the look ({@code anchorSpeed}, out to
 * {@code anchorRange}). Striking a creature it wounds it and pins it in a cage of folded light
 * ({@code anchorPinTicks}, {@code anchorPinBossTicks} for bosses); the Herald and drifting
 * segments answer a strike their own way. Striking a block it sticks as its owner's anchor for
 * {@code anchorAnchorTicks}, with a stand in front of the struck face that the owner can snap to.
 * Then, or when recalled, it flies home. Never saved.
 */
public class AnchorSpike extends class_1297 implements GeoEntity {
    /**
     * Synced tip direction: written by aim, read by point, starting as (0,0,1) from method_5693.
     */
    private static final class_2940<Vector3f> POINT = class_2945.method_12791(AnchorSpike.class, class_2943.field_42237);

    /**
     * Values for the state field; RETURNING is the default branch of the tick switch.
     */
    private static final int FLYING = 0, ANCHORED = 1, PINNED = 2, RETURNING = 3;

    /** Spikes out, by owner (server side). */
    private static final Map<UUID, List<AnchorSpike>> OUT = new HashMap<>();

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Only throwFrom sets this, so a spike with no owner id is discarded on its first server tick.
     */
    @Nullable private UUID ownerId;
    private int state = FLYING;
    /**
     * Throw point; fly measures anchorRange straight from here.
     */
    private class_243 origin = class_243.field_1353;
    @Nullable private class_2338 stand;
    @Nullable private class_2338 stuckIn;
    @Nullable private class_1297 pinned;
    /**
     * Offset from the pinned target's position, kept so the spike holds its contact point as the
     * target moves.
     */
    private class_243 pinOffset = class_243.field_1353;
    private boolean caged;
    /**
     * Game time (method_8510) at which the current anchor or pin ends.
     */
    private long until;

    public AnchorSpike(class_1299<? extends AnchorSpike> type, class_1937 level) {
        super(type, level);
        field_5960 = true;
        method_5875(true);
    }

    /** How many spikes this player has out. */
    public static int out(UUID owner) {
        List<AnchorSpike> list = OUT.get(owner);
        if (list == null) return 0;
        // Removed spikes are pruned here, so the count covers only spikes still in the world.
        list.removeIf(s -> s.method_31481());
        return list.size();
    }

    /** Throws a spike from the player's eye along the look. */
    public static void throwFrom(class_3222 player) {
        MelrovexConfig c = MelrovexConfig.get();
        AnchorSpike spike = new AnchorSpike(ModEntities.ANCHOR_SPIKE, player.method_37908());
        spike.ownerId = player.method_5667();
        class_243 look = player.method_5720();
        // Starts half a block ahead of the eye: eye at (0, 65.6, 0) looking along +z gives (0,
        // 65.6, 0.5).
        class_243 at = player.method_33571().method_1019(look.method_1021(0.5));
        spike.method_33574(at);
        spike.origin = at;
        // fly advances by exactly this velocity each tick, so anchorSpeed works as blocks per
        // tick.
        spike.method_18799(look.method_1021(c.anchorSpeed));
        spike.aim(look);
        // Appending keeps the list in throw order, which anchorOf relies on by scanning from the
        // end.
        OUT.computeIfAbsent(player.method_5667(), u -> new ArrayList<>()).add(spike);
        player.method_37908().method_8649(spike);
    }

    /** The owner's spike standing as an anchor, or null. */
    @Nullable
    public static AnchorSpike anchorOf(UUID owner) {
        List<AnchorSpike> list = OUT.get(owner);
        if (list == null) return null;
        // Newest first, so the most recently thrown live anchor is returned.
        for (int i = list.size() - 1; i >= 0; i--) {
            AnchorSpike s = list.get(i);
            if (!s.method_31481() && s.state == ANCHORED) return s;
        }
        return null;
    }

    /** Where a snap to this anchor sets its owner down (the space before the struck face). */
    @Nullable
    public class_2338 stand() {
        // Null in every other state, so an old stand is never offered once the spike leaves
        // ANCHORED.
        return state == ANCHORED ? stand : null;
    }

    /** Which way the tip points. */
    public Vector3f point() {
        return field_6011.method_12789(POINT);
    }

    /**
     * Sends the spike home. After a snap ({@code snapped}), a pad of light is set under the
     * owner's feet if they landed over nothing.
     */
    public void recall(boolean snapped) {
        // Client copies do nothing; the server owns all spike state.
        if (!(method_37908() instanceof class_3218 level)) return;
        if (snapped) {
            class_1657 owner = owner(level);
            if (owner != null) {
                // The block just under the owner's feet block: feet in y=70 checks y=69, and the
                // pad is set only if that block is air.
                class_2338 below = owner.method_24515().method_10074();
                if (level.method_8320(below).method_26215()) {
                    level.method_8652(below, ModBlocks.ANCHOR_PAD.method_9564(), 3);
                    level.method_43128(null, owner.method_23317(), owner.method_23318(), owner.method_23321(),
                            ModSounds.ANCHOR_PAD, class_3419.field_15248, 0.8f, 1.0f);
                }
            }
        }
        // The spike comes home whether or not a snap happened.
        comeHome(level);
    }

    private void aim(class_243 dir) {
        // Vectors with squared length at or below 1.0e-6 are skipped so normalizing does not
        // divide by nearly zero; POINT keeps its last direction.
        if (dir.method_1027() > 1.0e-6) field_6011.method_12778(POINT, dir.method_1029().method_46409());
    }

    @Nullable
    private class_1657 owner(class_3218 level) {
        return ownerId == null ? null : level.method_18470(ownerId);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(POINT, new Vector3f(0, 0, 1));
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // All behaviour below is server-side; clients see only position and POINT.
        if (!(method_37908() instanceof class_3218 level)) return;
        class_1657 owner = owner(level);
        // A spike never outlives its owner; its map entry is pruned later by out.
        if (owner == null || !owner.method_5805()) {
            method_31472();
            return;
        }
        switch (state) {
            case FLYING -> fly(level, owner);
            case ANCHORED -> {
                // The anchor ends on timeout or when the struck block turns to air.
                if (level.method_8510() >= until || stuckIn == null || level.method_8320(stuckIn).method_26215()) {
                    level.method_43128(null, method_23317(), method_23318(), method_23321(), ModSounds.ANCHOR_RELEASE,
                            class_3419.field_15248, 0.7f, 1.0f);
                    comeHome(level);
                }
            }
            case PINNED -> {
                // The pin ends when the target dies, is removed or time runs out.
                if (pinned == null || !pinned.method_5805() || pinned.method_31481() || level.method_8510() >= until) {
                    release(level);
                    return;
                }
                // Follows the target each tick by re-applying the stored offset.
                method_33574(pinned.method_19538().method_1019(pinOffset));
            }
            default -> home(level, owner);
        }
    }

    private void fly(class_3218 level, class_1657 owner) {
        MelrovexConfig c = MelrovexConfig.get();
        class_243 from = method_19538();
        class_243 to = from.method_1019(method_18798());
        // Block-only ray from the current position to the next, using collider shapes and ignoring
        // fluids.
        class_3965 bh = level.method_17742(new class_3959(from, to,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        boolean blocked = bh.method_17783() != class_239.class_240.field_1333;
        // On a block hit the sweep for creatures is cut at the hit point, so anything behind the
        // block is ignored.
        class_243 end = blocked ? bh.method_17784() : to;

        // The first creature (or drifting segment) on the way.
        class_1297 struck = null;
        class_243 struckAt = null;
        double best = Double.MAX_VALUE;
        // The search box covers the swept segment grown by one block; only live, non-spectator
        // living entities or drifting segments other than the owner and the spike qualify.
        for (class_1297 e : level.method_8390(class_1297.class, new class_238(from, end).method_1014(1.0),
                e -> e != owner && e != this && e.method_5805()
                        && (e instanceof class_1309 || e instanceof DriftingSegment) && !e.method_7325())) {
            // Each hitbox is grown by 0.3 and clipped against the segment; the entry point closest
            // to the start (by squared distance) wins.
            Optional<class_243> at = e.method_5829().method_1014(0.3).method_992(from, end);
            if (at.isEmpty()) continue;
            double d = at.get().method_1025(from);
            if (d < best) {
                best = d;
                struck = e;
                struckAt = at.get();
            }
        }
        // A creature on the way is struck before any block is considered.
        if (struck != null) {
            method_33574(struckAt);
            strike(level, owner, struck, c);
            return;
        }
        if (blocked) {
            stick(level, bh, owner);
            return;
        }
        method_33574(end);
        // With anchorRange 30 and anchorSpeed 2, the spike turns home after 15 clear ticks, 30
        // blocks from origin.
        if (end.method_1022(origin) >= c.anchorRange) comeHome(level);
    }

    private void strike(class_3218 level, class_1657 owner, class_1297 target, MelrovexConfig c) {
        // Segments are pinned for anchorSegmentPinTicks with no damage and no cage.
        if (target instanceof DriftingSegment segment) {
            segment.pin(c.anchorSegmentPinTicks);
            pinTo(level, target, c.anchorSegmentPinTicks, false);
            return;
        }
        if (!(target instanceof class_1309 living)) return;
        if (target instanceof Herald herald) {
            // anchorStruck decides the outcome: 0 shrugs the spike off unhurt, a positive value is
            // the caged pin length, and a negative value hurts and sends the spike home.
            int r = herald.anchorStruck();
            if (r == 0) {                       // shrugged off
                comeHome(level);
                return;
            }
            hurt(living, owner, c);
            if (r > 0) pinTo(level, target, r, true);
            else comeHome(level);
            return;
        }
        hurt(living, owner, c);
        int ticks = Ultimates.boss(target) ? c.anchorPinBossTicks : c.anchorPinTicks;
        // The PINNED effect runs for the same ticks as the pin, with no particles but with its
        // icon shown.
        living.method_6092(new class_1293(ModEffects.PINNED, ticks, 0, false, false, true));
        pinTo(level, target, ticks, true);
    }

    private void hurt(class_1309 target, class_1657 owner, MelrovexConfig c) {
        // The damage source names the spike as direct cause and the owner as attacker.
        target.method_5643(method_48923().method_48811(this, owner), (float) c.anchorHitDamage);
    }

    /** Stays in the target for {@code ticks}; a caged target shows the cage of light. */
    private void pinTo(class_3218 level, class_1297 target, int ticks, boolean cage) {
        state = PINNED;
        pinned = target;
        pinOffset = method_19538().method_1020(target.method_19538());
        caged = cage;
        until = level.method_8510() + ticks;
        // Velocity is cleared; while PINNED the tick sets position from the target instead.
        method_18799(class_243.field_1353);
        if (cage) {
            class_243 at = target.method_19538();
            // Sends the target's entity id, the pin length and the target position for the cage
            // effect.
            Fx.send(level, at, Fx.ANCHOR_CAGE, target.method_5628(),
                    ticks, at.field_1352, at.field_1351, at.field_1350);
        }
        level.method_43128(null, method_23317(), method_23318(), method_23321(), ModSounds.ANCHOR_PIN,
                class_3419.field_15248, 1.0f, 1.0f);
    }

    private void release(class_3218 level) {
        // pinned is cleared before comeHome, so comeHome does not send the cage release a second
        // time.
        if (caged && pinned != null) {
            Fx.send(level, pinned.method_19538(), Fx.ANCHOR_CAGE_RELEASE, pinned.method_5628(), new double[0]);
        }
        level.method_43128(null, method_23317(), method_23318(), method_23321(), ModSounds.ANCHOR_RELEASE,
                class_3419.field_15248, 0.8f, 1.0f);
        pinned = null;
        caged = false;
        comeHome(level);
    }

    /** Sticks in the struck block as the owner's anchor; an older anchor comes home. */
    private void stick(class_3218 level, class_3965 hit, class_1657 owner) {
        // Looked up while this spike is still FLYING, so it finds the previous anchor, which is
        // sent home to keep one per owner.
        AnchorSpike old = anchorOf(owner.method_5667());
        if (old != null && old != this) old.comeHome(level);
        class_243 v = method_18798();
        // Backs off 0.05 against the flight direction: velocity (0,0,2) hitting at z=10 leaves the
        // spike at z=9.95, just outside the face.
        method_33574(hit.method_17784().method_1020(v.method_1029().method_1021(0.05)));
        method_18799(class_243.field_1353);
        stuckIn = hit.method_17777();
        // The neighbour on the struck side: a hit on the top face of (5,64,5) gives a stand at
        // (5,65,5).
        stand = stuckIn.method_10093(hit.method_17780());
        until = level.method_8510() + MelrovexConfig.get().anchorAnchorTicks;
        state = ANCHORED;
        level.method_43128(null, method_23317(), method_23318(), method_23321(), ModSounds.ANCHOR_STICK,
                class_3419.field_15248, 1.0f, 1.0f);
    }

    private void comeHome(class_3218 level) {
        // A caged pin ended here rather than through release still sends the cage release.
        if (state == PINNED && caged && pinned != null) {
            Fx.send(level, pinned.method_19538(), Fx.ANCHOR_CAGE_RELEASE, pinned.method_5628(), new double[0]);
        }
        state = RETURNING;
        pinned = null;
        caged = false;
        // Clearing stand and stuckIn stops stand() and the ANCHORED checks from using stale
        // positions.
        stand = null;
        stuckIn = null;
    }

    private void home(class_3218 level, class_1657 owner) {
        // Aims 0.4 below the owner's eye.
        class_243 to = owner.method_33571().method_1031(0, -0.4, 0);
        class_243 d = to.method_1020(method_19538());
        double dist = d.method_1033();
        // Within 1.2 blocks it plays the return sound and is discarded.
        if (dist < 1.2) {
            level.method_43128(null, owner.method_23317(), owner.method_23318(), owner.method_23321(),
                    ModSounds.ANCHOR_RETURN, class_3419.field_15248, 0.8f, 1.0f);
            method_31472();
            return;
        }
        // The step is capped at 1.2 times anchorSpeed: speed 2 allows 2.4 a tick, and a distance
        // of 1.5 is covered in one step.
        class_243 step = d.method_1021(Math.min(dist, MelrovexConfig.get().anchorSpeed * 1.2) / dist);
        method_18799(step);
        aim(step);
        method_33574(method_19538().method_1019(step));
    }

    @Override
    public boolean method_5863() {
        return false;
    }

    /**
     * Nothing is written or read, so a spike loaded back has no owner and is discarded on its
     * first server tick.
     */
    @Override
    protected void method_5749(class_2487 tag) {
    }

    @Override
    protected void method_5652(class_2487 tag) {
    }

    /**
     * No animation controllers are registered.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
