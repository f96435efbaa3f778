/*
 * Drives an owned flying ally from its per-tick override method_6007, which runs only on the
 * server. Each tick it records itself in OUT under its owner and picks a station point: its stored
 * post outside follow mode, or a spot beside the owner. It then glides or pathfinds there through
 * steer, turns its head, drains grace, runs the lance state machine in fight and the beam upkeep
 * in shine. Grace is the shared fuel: setGrace clamps it and mirrors grace > 0 into LIT, and LIT
 * gates both lancing and shining. In hold mode the entity registers with LightNetwork as an entity
 * source and packs the traced path for sendBeam.
 */
package com.melrovex.ally;

import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.light.BeamLight;
import com.melrovex.light.BellstoneBlock;
import com.melrovex.light.LightNetwork;
import com.melrovex.light.LightTracer;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModItems;
import com.melrovex.registry.ModParticles;
import com.melrovex.registry.ModSounds;
import com.melrovex.spire.HaloSentinel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1331;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2390;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Salvaged Sentinel: an owned flying ally with follow, guard and hold modes.
 * While fuelled with grace it lances nearby foes; in hold mode it projects a beam
 * into the light network toward its aim point.
 */
public class SalvagedSentinel extends class_1314 implements GeoEntity, LightBearer, LightNetwork.EntitySource {

    /**
     * These values are stored in MODE and also index MODE_NAMES. cycleMode steps through them with
     * % 3 and setMode clamps to FOLLOW..HOLD, so a new mode needs the array, the modulus and the
     * clamp extended together.
     */
    public static final int FOLLOW = 0;
    public static final int GUARD = 1;
    public static final int HOLD = 2;
    private static final String[] MODE_NAMES = {"follow", "guard", "hold"};

    /**
     * The defaults for these three entries are set in method_5693: FOLLOW, lit and not attacking.
     * LIT always follows grace > 0 through setGrace. ATTACKING is true only between the start of a
     * lance and endAttack, and it stops the "main" animation controller.
     */
    private static final class_2940<Integer> MODE =
            class_2945.method_12791(SalvagedSentinel.class, class_2943.field_13327);
    private static final class_2940<Boolean> LIT =
            class_2945.method_12791(SalvagedSentinel.class, class_2943.field_13323);
    private static final class_2940<Boolean> ATTACKING =
            class_2945.method_12791(SalvagedSentinel.class, class_2943.field_13323);

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation FLY = RawAnimation.begin().thenLoop("fly");
    private static final RawAnimation DARK = RawAnimation.begin().thenLoop("dark");
    /**
     * Unlike the three looping animations, LANCE plays once. It only runs when fight triggers it
     * on the "action" controller.
     */
    private static final RawAnimation LANCE = RawAnimation.begin().thenPlay("lance");

    /** Lance phase lengths in ticks. */
    public static final int WINDUP = 10;
    /**
     * A full lance counts attackTick from 0. The aim preview comes at 10 (WINDUP), the shot at 22,
     * the vent sound at 28, and the lance ends once the counter reaches 46 (10+12+6+18).
     */
    public static final int AIM = 12;
    public static final int FIRE = 6;
    public static final int COOL = 18;
    /**
     * Dust spawned around the sentinel on every third tick of the cool phase.
     */
    private static final class_2390 MOTE =
            new class_2390(new Vector3f(1f, 0.86f, 0.5f), 0.7f);

    /** player uuid -> sentinel entity uuid. */
    private static final Map<UUID, UUID> OUT = new HashMap<>();

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    @Nullable private UUID owner;
    /**
     * The anchor for guard and hold modes, and the centre of the guard radius in pickFoe. setMode
     * sets it to the current position for any mode other than FOLLOW, and to null for FOLLOW.
     */
    @Nullable private net.minecraft.class_243 post;
    /**
     * Ranges from 0 to salvagedGraceMax and starts full. It is spent by the idle drain, the hold
     * drain and each lance shot.
     */
    private int grace;
    /**
     * The smoothed station point. Each tick it moves 15% of the way toward the raw point, and it
     * is snapped to that point after a teleport.
     */
    @Nullable private net.minecraft.class_243 target;
    /**
     * Set by steer. When true, method_6091 only applies the velocity that steer set and adds no
     * input or damping.
     */
    private boolean directFlight;

    @Nullable private class_1309 foe;
    /**
     * -1 means idle. Otherwise it holds the tick count into the current lance.
     */
    private int attackTick = -1;
    /**
     * Game time before which no new lance may start. endAttack sets it to now + salvagedLanceRest,
     * and focus resets it to 0.
     */
    private long readyAt;
    @Nullable private class_1309 focus;
    /**
     * A focus target is preferred only while the game time is below this value.
     */
    private long focusUntil;
    @Nullable private class_2338 holdAim;
    /** Light-network state: whether this entity is registered as a beam source. */
    private boolean shining;
    /**
     * A snapshot of the beam origin and direction that traceLight reads. Only shine updates it, so
     * the trace changes only when the network is told about the change.
     */
    @Nullable private class_2338 beamFrom;
    @Nullable private class_2350 beamDir;
    /**
     * The last traced path, nine ints per segment. It is compared in lightPath so that an
     * unchanged path is not sent again.
     */
    private int[] liveSegs = new int[0];
    /**
     * The game time of the last beam send. shine resends the beam once more than 40 ticks have
     * passed.
     */
    private long beamSent;

    public SalvagedSentinel(class_1299<? extends SalvagedSentinel> type,
                            net.minecraft.class_1937 level) {
        super(type, level);
        this.field_6207 = new class_1331(this, 20, true);
        this.method_5875(true);
        // Starts full. The LIT default of true agrees with this as long as salvagedGraceMax is
        // above 0.
        this.grace = MelrovexConfig.get().salvagedGraceMax;
    }

    /**
     * The first two attributes use the config's salvagedHealth and salvagedArmor, read when this
     * is called. The other three are fixed.
     */
    public static net.minecraft.class_5132.class_5133 createAttributes() {
        MelrovexConfig c = MelrovexConfig.get();
        return class_1314.method_26828()
                .method_26868(net.minecraft.class_5134.field_23716, c.salvagedHealth)
                .method_26868(net.minecraft.class_5134.field_23724, c.salvagedArmor)
                .method_26868(net.minecraft.class_5134.field_23720, 0.25)
                .method_26868(net.minecraft.class_5134.field_23719, 0.2)
                .method_26868(net.minecraft.class_5134.field_23717, 32.0);
    }

    /**
     * Builds the navigation that steer falls back on when the straight line to the target is
     * blocked.
     */
    @Override
    protected net.minecraft.class_1408 method_5965(net.minecraft.class_1937 level) {
        net.minecraft.class_1407 nav = new net.minecraft.class_1407(this, level);
        nav.method_6332(false);
        nav.method_6354(true);
        nav.method_6331(true);
        return nav;
    }

    @Override
    protected void method_5693(net.minecraft.class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(MODE, FOLLOW);
        builder.method_56912(LIT, true);
        builder.method_56912(ATTACKING, false);
    }

    public int mode() {
        return field_6011.method_12789(MODE);
    }

    /**
     * The clamp applies only to the stored MODE, while the post and guard checks compare the raw
     * argument. Clearing navigation drops any path made for the old mode. Guard mode sends effect
     * 96 with the position, the ground height below and the guard radius.
     */
    public void setMode(int mode) {
        field_6011.method_12778(MODE, net.minecraft.class_3532.method_15340(mode, FOLLOW, HOLD));
        this.post = mode == FOLLOW ? null : method_19538();
        method_5942().method_6340();
        if (mode == GUARD && method_37908() instanceof net.minecraft.class_3218 level) {
            double r = MelrovexConfig.get().salvagedGuardRadius;
            Fx.send(level, method_19538(), 96,
                    method_23317(), groundBelow(level), method_23321(), r);
        }
    }

    /** Cycles to the next order and tells the player which one is active. */
    public void cycleMode(net.minecraft.class_1657 player) {
        // HOLD (2) wraps to FOLLOW (0). The ring pitch rises with the new mode: 1.0 for follow,
        // 1.25 for guard, 1.5 for hold.
        int next = (mode() + 1) % 3;
        setMode(next);
        this.method_37908().method_43128(null, method_23317(), method_23318(), method_23321(),
                ModSounds.BELLSTONE_RING, net.minecraft.class_3419.field_15254, 0.6f, 1.0f + next * 0.25f);
        player.method_7353(net.minecraft.class_2561.method_43471(
                "message.melrovex.salvaged_sentinel." + MODE_NAMES[next]), true);
    }

    /**
     * Sets a focus target that the lance prefers for a while. Refused in hold mode,
     * while unlit, or when the target is not a valid foe.
     */
    public boolean focus(class_1309 target) {
        // Clearing readyAt lifts the rest after a previous lance. The focus still only takes
        // effect when fight next picks a foe, which happens on a tick divisible by 5 with no lance
        // running.
        MelrovexConfig c = MelrovexConfig.get();
        if (this.mode() == HOLD || !lit() || !valid(target, c)) return false;
        this.focus = target;
        this.focusUntil = method_37908().method_8510() + c.choirBellFocusTicks;
        this.readyAt = 0;
        return true;
    }

    /**
     * The mode is not checked here, so an aim can be stored ahead of time. shine only uses it in
     * HOLD.
     */
    public void aimAt(class_2338 pos) {
        this.holdAim = pos.method_10062();
        method_37908().method_43128(null, method_23317(), method_23318(), method_23321(),
                ModSounds.SENTINEL_LOCK, net.minecraft.class_3419.field_15254, 0.6f, 1.5f);
    }

    @Nullable
    public class_2338 holdAim() {
        return holdAim;
    }

    /**
     * Casts a ray 8 blocks straight down. A result of type field_1333 is treated as no hit, as
     * steer also treats it, and the sentinel's own height is returned.
     */
    private double groundBelow(net.minecraft.class_3218 level) {
        net.minecraft.class_243 from = method_19538();
        net.minecraft.class_243 to = from.method_1031(0, -8, 0);
        net.minecraft.class_239 hit = level.method_17742(new net.minecraft.class_3959(from, to,
                net.minecraft.class_3959.class_3960.field_17558,
                net.minecraft.class_3959.class_242.field_1348, this));
        return hit.method_17783() == net.minecraft.class_239.class_240.field_1333
                ? from.field_1351 : hit.method_17784().field_1351;
    }

    @Override
    public boolean lit() {
        return field_6011.method_12789(LIT);
    }

    public int grace() {
        return grace;
    }

    /**
     * Every change to grace should go through here so that LIT stays in step. Values are clamped,
     * so grace - 1 at zero stays at 0, and overfeeding stops at the maximum.
     */
    public void setGrace(int grace) {
        this.grace = net.minecraft.class_3532.method_15340(grace, 0, MelrovexConfig.get().salvagedGraceMax);
        field_6011.method_12778(LIT, this.grace > 0);
    }

    public void setOwner(@Nullable UUID owner) {
        this.owner = owner;
    }

    public boolean isOwnedBy(net.minecraft.class_1657 player) {
        return owner != null && owner.equals(player.method_5667());
    }

    @Nullable
    private net.minecraft.class_1657 ownerPlayer() {
        // Looks only in the sentinel's own level, so it returns null when the owner is elsewhere
        // or not present.
        return owner == null ? null : method_37908().method_18470(owner);
    }

    /** The bound, still-living sentinel of this player. */
    @Nullable
    public static SalvagedSentinel outFor(net.minecraft.server.MinecraftServer server, UUID player) {
        // The map may name an entity that is no longer loaded. So every server level is searched,
        // and null is returned if the entity is not found or is not alive.
        UUID id = OUT.get(player);
        if (id == null) return null;
        for (net.minecraft.class_3218 level : server.method_3738()) {
            if (level.method_14190(id) instanceof SalvagedSentinel s && s.method_5805()) return s;
        }
        return null;
    }

    @Override
    public void method_6091(net.minecraft.class_243 input) {
        // Direct flight skips input and the 0.8/0.91 damping. Otherwise steer's velocity would be
        // changed a second time each tick.
        if (this.method_5787()) {
            if (directFlight) {
                this.method_5784(net.minecraft.class_1313.field_6308, method_18798());
            } else {
                this.method_5724(this.method_6029(), input);
                this.method_5784(net.minecraft.class_1313.field_6308, method_18798());
                this.method_18799(method_18798().method_1021(this.method_5799() ? 0.8 : 0.91));
            }
        }
        this.method_29242(false);
    }

    /** Takes no fall damage. */
    public boolean method_5747(float distance, float multiplier, net.minecraft.class_1282 source) {
        return false;
    }

    protected void method_5623(double y, boolean onGround, net.minecraft.class_2680 state, class_2338 pos) {}

    public boolean method_5974(double distance) {
        return false;
    }

    public boolean method_5810() {
        return false;
    }

    protected void method_6087(net.minecraft.class_1297 entity) {}

    @Override
    public void method_6007() {
        super.method_6007();
        // All behaviour below runs on the server only. The level cast is also needed for effects
        // and particles.
        if (this.method_37908().field_9236 || !(this.method_37908() instanceof net.minecraft.class_3218 level)) return;
        MelrovexConfig c = MelrovexConfig.get();
        // Refreshed every tick so that outFor finds the sentinel currently ticking for this owner.
        if (owner != null) OUT.put(owner, this.method_5667());
        net.minecraft.class_1657 p = ownerPlayer();

        // --- station keeping: post (guard/hold) or a spot at the owner's shoulder ---
        net.minecraft.class_243 raw = null;
        // A sentinel outside follow mode whose post is null, for example after a load without post
        // keys, falls through to following its owner.
        if (mode() != FOLLOW && post != null) {
            raw = post;
        } else if (p != null && p.method_37908() == this.method_37908()) {
            // The shoulder spot is 1.1 blocks along the vector for the owner's yaw minus 90
            // degrees, 0.6 blocks opposite the facing vector, and at 55% of the owner's height.
            net.minecraft.class_243 left = net.minecraft.class_243.method_1030(0, p.field_6283 - 90.0f).method_1021(1.1);
            net.minecraft.class_243 back = net.minecraft.class_243.method_1030(0, p.field_6283).method_1021(-0.6);
            raw = p.method_19538().method_1019(left).method_1019(back).method_1031(0,
                    p.method_17682() * 0.55, 0);
            // Both sides are squared to avoid a square root. With a setting of 24, any squared
            // distance over 576 teleports the sentinel. Velocity, path and the smoothed target are
            // reset so it does not glide back from the old spot.
            if (this.method_5858(p) > c.salvagedTeleportDistance * c.salvagedTeleportDistance) {
                this.method_5808(raw.field_1352, raw.field_1351, raw.field_1350, this.method_36454(), this.method_36455());
                this.method_18799(net.minecraft.class_243.field_1353);
                this.method_5942().method_6340();
                this.target = raw;
            }
        }

        // --- glide toward the target, smoothly ---
        if (raw == null) {
            this.target = null;
            this.directFlight = false;
        } else {
            // Easing example: with raw 10 blocks away and target just reset, target moves 1.5
            // blocks, then 15% of the remaining 8.5, and so on.
            this.target = target == null ? raw : target.method_35590(raw, 0.15);
        }
        if (this.target != null) steer(this.target);

        // --- turn: attack owns the head, then hold-aim, then the owner's eye ---
        if (attackTick >= 0 && foe != null) {
            turnTowards(foe.method_5829().method_1005(), 18.0f);
        } else if (mode() == HOLD && holdAim != null) {
            turnTowards(net.minecraft.class_243.method_24953(holdAim), 10.0f);
        } else {
            // Passing null makes turnTowards face along the current velocity.
            turnTowards(p != null && mode() == FOLLOW ? p.method_33571() : null, 6.0f);
        }

        // --- grace drain ---
        if (grace > 0 && field_6012 % Math.max(1, c.salvagedGraceDrainTicks) == 0) {
            setGrace(grace - 1);
        }

        // --- the lance: acquire foe, then windup / aim / fire / cool ---
        fight(level, c, p);

        // --- hold mode: beam into the light network ---
        shine(level, c);

        // --- light block at the sentinel while lit ---
        if (lit() && field_6012 % 4 == 0) {
            // Every fourth tick a SPRITE_LIGHT is placed in the block half a block above the feet,
            // but only if that block passes method_26215.
            class_2338 at = class_2338.method_49637(method_23317(), method_23318() + 0.5, method_23321());
            if (method_37908().method_8320(at).method_26215()) {
                method_37908().method_8652(at, ModBlocks.SPRITE_LIGHT.method_9564(), 3);
            }
        }
    }

    /** Flies straight when the way is clear or close, otherwise pathfinds. */
    private void steer(net.minecraft.class_243 to) {
        // Both ends are raised 0.4 so the clearance ray runs above the feet. The sentinel flies
        // straight if the ray is clear or the target is within 1.5 blocks.
        net.minecraft.class_243 here = method_19538().method_1031(0, 0.4, 0);
        net.minecraft.class_243 d = to.method_1031(0, 0.4, 0).method_1020(here);
        double dist = d.method_1033();
        boolean clear = this.method_37908().method_17742(new net.minecraft.class_3959(here,
                to.method_1031(0, 0.4, 0), net.minecraft.class_3959.class_3960.field_17558,
                net.minecraft.class_3959.class_242.field_1348, this)).method_17783()
                == net.minecraft.class_239.class_240.field_1333;
        this.directFlight = clear || dist < 1.5;
        if (directFlight) {
            this.method_5942().method_6340();
            // Speed is the smaller of dist * 0.09 and a cap of 0.55 beyond 6 blocks or 0.28
            // otherwise. At 4 blocks that is min(0.28, 0.36) = 0.28, and at 2 blocks it is 0.18.
            // The velocity then moves 12% toward that.
            double top = dist > 6.0 ? 0.55 : 0.28;
            double speed = Math.min(top, dist * 0.09);
            // Within 0.05 the wanted velocity is zero, which also avoids dividing by a near-zero
            // distance.
            net.minecraft.class_243 want = dist < 0.05 ? net.minecraft.class_243.field_1353
                    : d.method_1021(speed / dist);
            this.method_18799(method_18798().method_35590(want, 0.12));
        } else if (field_6012 % 10 == 0 || this.method_5942().method_6357()) {
            this.method_5942().method_6337(to.field_1352, to.field_1351, to.field_1350, 1.0);
        }
    }

    /**
     * Beam upkeep: in hold mode with grace and an aim point the sentinel is an entity
     * source in the light network; moving or changing aim marks it dirty. Drains grace
     * while shining.
     */
    private void shine(net.minecraft.class_3218 level, MelrovexConfig c) {
        // A sentinel that loses any one of these conditions, including running out of grace,
        // unregisters on its next call. The beam then stops without waiting for removal.
        boolean want = mode() == HOLD && this.holdAim != null && lit() && method_5805();
        LightNetwork network = LightNetwork.get(level);
        long key = LightNetwork.entityKey(this.method_5628());
        if (!want) {
            if (shining) {
                shining = false;
                network.setEntitySource(key, null);
            }
            return;
        }
        class_2338 from = class_2338.method_49638(this.method_33571());
        class_2350 dir = beamDirection(from);
        // The snapshot is taken before registering so that traceLight has an origin and direction
        // as soon as the network asks.
        if (!shining) {
            shining = true;
            this.beamFrom = from;
            this.beamDir = dir;
            network.setEntitySource(key, this);
        } else if (!from.equals(this.beamFrom) || dir != this.beamDir
                || field_6012 % LightNetwork.safetyTicks() == 0) {
            this.beamFrom = from;
            this.beamDir = dir;
            network.markDirty(key);
        }
        // This hold drain is separate from the general drain in method_6007, so grace falls faster
        // while shining.
        if (field_6012 % Math.max(1, c.salvagedHoldDrainTicks) == 0) setGrace(grace - 1);
        // periodically resend the beam visual
        if (this.liveSegs.length > 0 && level.method_8510() - this.beamSent > 40) sendBeam(level);
    }

    private net.minecraft.class_2350 beamDirection(class_2338 from) {
        // shine only calls this with holdAim set, so the yaw-based fallback matters only for other
        // callers.
        if (this.holdAim == null) return net.minecraft.class_2350.method_10150(method_36454());
        net.minecraft.class_243 d = net.minecraft.class_243.method_24953(this.holdAim)
                .method_1020(net.minecraft.class_243.method_24953(from));
        // Takes the offset between the centres of the eye block and the aim block and reduces it
        // to a single class_2350.
        return net.minecraft.class_2350.method_10142(d.field_1352, d.field_1351, d.field_1350);
    }

    /*
     * EntitySource: traces the aimed beam from the sentinel's eye along its beam direction.
     */
    @Override
    @Nullable
    public LightTracer.Result traceLight() {
        // Returns null when the snapshot is absent or the level is not a server level. The beam is
        // of kind FONT and uses the configured range.
        if (!shining || this.beamFrom == null || this.beamDir == null
                || !(method_37908() instanceof net.minecraft.class_3218 level)) return null;
        return LightTracer.trace(level, this.beamFrom, this.beamDir,
                BeamLight.of(BeamLight.Kind.FONT), MelrovexConfig.get().lightBeamRange);
    }

    @Override
    public void lightPath(List<LightTracer.Segment> segments) {
        // The layout per segment is from x,y,z, to x,y,z, direction ordinal, rgb, then flags. In
        // the flags, bit 1 means startAtFace and bit 2 means endAtFace, so both set gives 3. An
        // empty list packs to an empty array, and that still sends once if the previous path was
        // not empty.
        int[] p = new int[segments.size() * 9];
        int i = 0;
        for (LightTracer.Segment s : segments) {
            p[i++] = s.from().method_10263();
            p[i++] = s.from().method_10264();
            p[i++] = s.from().method_10260();
            p[i++] = s.to().method_10263();
            p[i++] = s.to().method_10264();
            p[i++] = s.to().method_10260();
            p[i++] = s.dir().ordinal();
            p[i++] = s.rgb();
            p[i++] = (s.startAtFace() ? 1 : 0) | (s.endAtFace() ? 2 : 0);
        }
        if (Arrays.equals(p, this.liveSegs)) return;
        this.liveSegs = p;
        if (method_37908() instanceof net.minecraft.class_3218 level) sendBeam(level);
    }

    /** Sends the path as offsets from its first point, nine values per segment. */
    private void sendBeam(net.minecraft.class_3218 level) {
        // Coordinates are rebased on the first segment's start, which is sent in the first three
        // slots, while direction, rgb and flags are copied as they are. Example: a first segment
        // from (100,64,-20) to (104,64,-20) sends 100,64,-20 and then 0,0,0,4,0,0. An empty path
        // sends only 0,0,0.
        this.beamSent = level.method_8510();
        int n = this.liveSegs.length / 9;
        double[] data = new double[3 + this.liveSegs.length];
        int ox = n > 0 ? this.liveSegs[0] : 0;
        int oy = n > 0 ? this.liveSegs[1] : 0;
        int oz = n > 0 ? this.liveSegs[2] : 0;
        data[0] = ox;
        data[1] = oy;
        data[2] = oz;
        for (int k = 0; k < n; k++) {
            int b = 3 + k * 9;
            data[b] = this.liveSegs[k * 9] - ox;
            data[b + 1] = this.liveSegs[k * 9 + 1] - oy;
            data[b + 2] = this.liveSegs[k * 9 + 2] - oz;
            data[b + 3] = this.liveSegs[k * 9 + 3] - ox;
            data[b + 4] = this.liveSegs[k * 9 + 4] - oy;
            data[b + 5] = this.liveSegs[k * 9 + 5] - oz;
            data[b + 6] = this.liveSegs[k * 9 + 6];
            data[b + 7] = this.liveSegs[k * 9 + 7];
            data[b + 8] = this.liveSegs[k * 9 + 8];
        }
        Fx.send(level, method_19538(), 97, method_5628(), data);
    }

    private void fight(net.minecraft.class_3218 level, MelrovexConfig c, @Nullable net.minecraft.class_1657 p) {
        long now = level.method_8510();
        if (attackTick < 0) {
            // A lance can only start when lit, outside hold mode, after the rest time, and on a
            // tick divisible by 5, which limits how often pickFoe's entity search runs.
            if (!lit() || mode() == HOLD || now < readyAt || field_6012 % 5 != 0) return;
            class_1309 pick = pickFoe(level, c, p);
            if (pick == null) return;
            this.foe = pick;
            this.attackTick = 0;
            field_6011.method_12778(ATTACKING, true);
            triggerAnim("action", "lance");
            method_5783(ModSounds.SENTINEL_FOCUS, 0.8f, 1.3f);
        }
        // Post-increment, so the first tick of a lance sees t = 0.
        int t = attackTick++;
        // During windup and aim (t < 22), the lance aborts if the foe fails valid, for example by
        // dying or leaving range. From the shot on, it runs to the end of its cool phase whatever
        // the foe does.
        if (t < WINDUP + AIM && (foe == null || !valid(foe, c))) {
            stopTriggeredAnim("action", "lance");
            endAttack(now, c);
            return;
        }
        net.minecraft.class_243 eye = method_33571();
        // aim preview for the aim phase
        if (t == WINDUP && foe != null) {
            // The preview path goes to the centre of the foe's box. lanceFx is given AIM as its
            // aim value and 0 as its fire value.
            lanceFx(level, AIM, 0,
                    HaloSentinel.trace(level, eye, foe.method_5829().method_1005().method_1020(eye),
                            c.salvagedLanceRange));
            method_5783(ModSounds.SENTINEL_LOCK, 0.8f, 1.3f);
        }
        if (t == WINDUP + AIM && foe != null) fire(level, c, eye, p);
        if (t == WINDUP + AIM + FIRE) method_5783(ModSounds.SENTINEL_VENT, 0.7f, 1.3f);
        // Motes fall on cool-phase ticks 30, 33 and so on, up to 45.
        if (t > WINDUP + AIM + FIRE && t % 3 == 0) {
            level.method_14199(MOTE, method_23317(), method_23318() + 0.7, method_23321(), 2, 0.25, 0.15, 0.25, 0.01);
        }
        if (t >= WINDUP + AIM + FIRE + COOL) endAttack(now, c);
    }

    private void fire(net.minecraft.class_3218 level, MelrovexConfig c, net.minecraft.class_243 eye,
                      @Nullable net.minecraft.class_1657 p) {
        // The traced path is copied into a new list because it is cut and extended below.
        List<net.minecraft.class_243> path = new ArrayList<>(HaloSentinel.trace(level, eye,
                foe.method_5829().method_1005().method_1020(eye), c.salvagedLanceRange));
        boolean hit = false;
        // cut the path where it enters the foe's box
        for (int i = 0; i + 1 < path.size() && !hit; i++) {
            java.util.Optional<net.minecraft.class_243> at = foe.method_5829().method_1014(0.3)
                    .method_992(path.get(i), path.get(i + 1));
            if (at.isPresent()) {
                hit = true;
                path.subList(i + 1, path.size()).clear();
                path.add(at.get());
            }
        }
        lanceFx(level, 0, FIRE, path);
        method_5783(ModSounds.SENTINEL_LANCE, 1.0f, 1.25f);
        // A shot costs one grace whether or not it hits.
        setGrace(grace - 1);
        net.minecraft.class_243 end = path.get(path.size() - 1);
        level.method_14199(ModParticles.CHOIR_SPARK, end.field_1352, end.field_1351, end.field_1350,
                10, 0.25, 0.25, 0.25, 0.1);
        level.method_14199(ModParticles.CHOIR_GLASS, end.field_1352, end.field_1351, end.field_1350,
                5, 0.15, 0.15, 0.15, 0.08);
        // a lance ending on a bellstone pulses the light network
        if (path.size() > 1) {
            // Stepping 0.05 past the end, along the last segment, turns an end point on a block
            // face into the block behind it, so a lance ending on a bellstone's face finds the
            // bellstone.
            class_2338 bp = class_2338.method_49638(end.method_1019(end.method_1020(path.get(path.size() - 2))
                    .method_1029().method_1021(0.05)));
            if (level.method_8320(bp).method_26204() instanceof BellstoneBlock) {
                LightNetwork.pulse(level, bp, BeamLight.of(BeamLight.Kind.FONT), 60);
            }
        }
        // Damage is dealt only if the path crossed the foe's box, and the source is built from
        // this entity and the owner p, which may be null.
        if (hit) foe.method_5643(method_48923().method_48800(this, p), (float) c.salvagedLanceDamage);
    }

    private void lanceFx(net.minecraft.class_3218 level, int aim, int fire, List<net.minecraft.class_243> path) {
        // The layout is aim ticks, fire ticks, then x,y,z per point, sent as effect 95. The
        // preview sends (12, 0, path) and the shot sends (0, 6, path).
        double[] data = new double[2 + path.size() * 3];
        data[0] = aim;
        data[1] = fire;
        for (int i = 0; i < path.size(); i++) {
            data[2 + i * 3] = path.get(i).field_1352;
            data[2 + i * 3 + 1] = path.get(i).field_1351;
            data[2 + i * 3 + 2] = path.get(i).field_1350;
        }
        Fx.send(level, method_19538(), 95, method_5628(), data);
    }

    private void endAttack(long now, MelrovexConfig c) {
        this.attackTick = -1;
        this.foe = null;
        field_6011.method_12778(ATTACKING, false);
        this.readyAt = now + c.salvagedLanceRest;
    }

    @Nullable
    private class_1309 pickFoe(net.minecraft.class_3218 level, MelrovexConfig c,
                               @Nullable net.minecraft.class_1657 p) {
        // pickFoe checks in order: an unexpired valid focus, then whoever the owner was hurt by,
        // then whoever the owner struck. The last two count only if the owner's tick minus
        // method_6117 or method_6083 is under 200 ticks. Only in GUARD does it go on to nearby
        // mobs.
        if (focus != null && level.method_8510() < focusUntil && valid(focus, c)) return focus;
        this.focus = null;
        if (p != null) {
            net.minecraft.class_1309 attacker = p.method_6065();
            if (attacker != null && p.field_6012 - p.method_6117() < 200 && valid(attacker, c)) return attacker;
            net.minecraft.class_1309 struck = p.method_6052();
            if (struck != null && p.field_6012 - p.method_6083() < 200 && valid(struck, c)) return struck;
        }
        if (mode() != GUARD) return null;
        // The guard search is centred on the post, or on the sentinel's own position if there is
        // none.
        net.minecraft.class_243 centre = post != null ? post : method_19538();
        double r = c.salvagedGuardRadius;
        class_1309 best = null;
        double bestD = Double.MAX_VALUE;
        // The box grown by r is only a coarse filter. Candidates must also be class_1569 instances
        // inside the sphere of radius r. Among them the one nearest the sentinel, not the centre,
        // wins.
        for (net.minecraft.class_1308 mob : level.method_8390(net.minecraft.class_1308.class,
                new net.minecraft.class_238(centre, centre).method_1014(r),
                e -> e instanceof net.minecraft.class_1569 && e.method_5707(centre) <= r * r && valid(e, c))) {
            double d = mob.method_5858(this);
            if (d < bestD) {
                bestD = d;
                best = mob;
            }
        }
        return best;
    }

    private boolean valid(class_1309 e, MelrovexConfig c) {
        // Players, class_1531 instances, entities whose method_6139 is not null, other sentinels
        // and WayfinderSprites are never targets. A target must also be within lance range,
        // compared squared, and must pass method_6057.
        if (!e.method_5805() || e == this || e instanceof net.minecraft.class_1657
                || e instanceof net.minecraft.class_1531) return false;
        if (e instanceof net.minecraft.class_6025 o && o.method_6139() != null) return false;
        if (e instanceof SalvagedSentinel || e instanceof WayfinderSprite) return false;
        return e.method_5858(this) <= c.salvagedLanceRange * c.salvagedLanceRange
                && method_6057(e);
    }

    private void turnTowards(@Nullable net.minecraft.class_243 at, float step) {
        // With no point given, the sentinel faces along its velocity. Below 1.0E-4, method_37268
        // of the vector is treated as no direction and the yaw is left unchanged.
        net.minecraft.class_243 look = at != null ? at.method_1020(method_33571()) : method_18798();
        if (look.method_37268() < 1.0E-4) return;
        // Example: looking along +x gives atan2(0, 1) = 0 and a yaw of -90. Looking along +z gives
        // 90 - 90 = 0.
        float yaw = (float) (net.minecraft.class_3532.method_15349(look.field_1350, look.field_1352)
                * (180.0 / Math.PI)) - 90.0f;
        // The current yaw, wanted yaw and step go to method_15388. The result is written to the
        // rotation and to field_6283 and field_6241 so that all three agree.
        float y = net.minecraft.class_3532.method_15388(this.method_36454(), yaw, step);
        this.method_36456(y);
        this.field_6283 = y;
        this.field_6241 = y;
    }

    // --- interaction: bind, feed, pick up, mode ---
    @Override
    protected net.minecraft.class_1269 method_5992(net.minecraft.class_1657 player, net.minecraft.class_1268 hand) {
        // The first player to interact with an unowned sentinel binds it. This runs before the
        // client check, so both sides record the owner. Anyone else gets field_5811.
        if (owner == null) owner = player.method_5667();
        if (!player.method_5667().equals(owner)) return net.minecraft.class_1269.field_5811;
        net.minecraft.class_1799 held = player.method_5998(hand);
        if (method_37908().field_9236) return net.minecraft.class_1269.field_5812;
        MelrovexConfig c = MelrovexConfig.get();
        if (held.method_31574(ModItems.RAW_GRACE)) {
            // Feeding at full grace is refused without using up the item. Otherwise setGrace
            // clamps any overshoot, and the item is kept if field_7477 is set for the player.
            if (grace >= c.salvagedGraceMax) return net.minecraft.class_1269.field_5811;
            setGrace(grace + c.salvagedGracePerRaw);
            if (!player.method_31549().field_7477) held.method_7934(1);
            method_37908().method_43128(null, method_23317(), method_23318(), method_23321(),
                    net.minecraft.class_3417.field_26980, net.minecraft.class_3419.field_15254, 0.8f, 1.2f);
            player.method_7353(net.minecraft.class_2561.method_43469("message.melrovex.salvaged_sentinel.grace",
                    grace, c.salvagedGraceMax), true);
            return net.minecraft.class_1269.field_21466;
        }
        // Any other held item passes. Only an empty hand reaches pick-up or a mode change.
        if (!held.method_7960()) return net.minecraft.class_1269.field_5811;
        if (player.method_21823()) {
            net.minecraft.class_1799 item = new net.minecraft.class_1799(ModItems.SALVAGED_SENTINEL);
            net.minecraft.class_2487 data = new net.minecraft.class_2487();
            // The current grace is stored on the item, and a custom name is kept if method_16914
            // reports one.
            data.method_10569("Grace", grace);
            item.method_57379(net.minecraft.class_9334.field_49628, net.minecraft.class_9279.method_57456(data));
            if (this.method_16914()) {
                item.method_57379(net.minecraft.class_9334.field_49631, this.method_5797());
            }
            // If the inventory refuses the item, it is dropped at the sentinel instead.
            if (!player.method_31548().method_7394(item)) this.method_5775(item);
            method_37908().method_43128(null, method_23317(), method_23318(), method_23321(),
                    net.minecraft.class_3417.field_43154, net.minecraft.class_3419.field_15254, 0.8f, 1.0f);
            this.method_31472();
            return net.minecraft.class_1269.field_21466;
        }
        cycleMode(player);
        return net.minecraft.class_1269.field_21466;
    }

    @Override
    public boolean method_5643(net.minecraft.class_1282 source, float amount) {
        // its owner cannot hurt it
        if (owner != null && source.method_5529() instanceof net.minecraft.class_1657 p
                && owner.equals(p.method_5667())) {
            return false;
        }
        return super.method_5643(source, amount);
    }

    /** Drops the broken sentinel item on death. */
    public void method_6078(net.minecraft.class_1282 source) {
        // The broken item and the sounds come only on the server, and method_31472 runs on both
        // sides. super.method_6078 is not called.
        if (!method_37908().field_9236) {
            this.method_5775(new net.minecraft.class_1799(ModItems.SALVAGED_SENTINEL_BROKEN));
            method_37908().method_43128(null, method_23317(), method_23318(), method_23321(),
                    net.minecraft.class_3417.field_26942, net.minecraft.class_3419.field_15254, 1.0f, 0.6f);
            method_37908().method_43128(null, method_23317(), method_23318(), method_23321(),
                    net.minecraft.class_3417.field_14833, net.minecraft.class_3419.field_15254, 0.4f, 1.6f);
            method_37908().method_43128(null, method_23317(), method_23318(), method_23321(),
                    ModSounds.BELLSTONE_FADE, net.minecraft.class_3419.field_15254, 1.0f, 0.9f);
        }
        this.method_31472();
    }

    @Override
    public void method_5650(net.minecraft.class_1297.class_5529 reason) {
        // Unregisters from the light network first, so no beam source is left behind after
        // removal.
        if (shining && method_37908()
                instanceof net.minecraft.class_3218 level) {
            shining = false;
            LightNetwork.get(level).setEntitySource(
                    LightNetwork.entityKey(this.method_5628()), null);
        }
        // The entry is removed only when reason.method_31486() is true and the map still points to
        // this entity, so a newer sentinel's entry stays.
        if (!method_37908().field_9236 && owner != null && reason.method_31486()
                && this.method_5667().equals(OUT.get(owner))) {
            OUT.remove(owner);
        }
        super.method_5650(reason);
    }

    @Override
    public void method_5652(net.minecraft.class_2487 tag) {
        super.method_5652(tag);
        if (owner != null) tag.method_25927("Owner", owner);
        tag.method_10569("Mode", mode());
        if (post != null) {
            // The post is stored as three doubles and the hold aim as one long from method_10063.
            tag.method_10549("PostX", post.field_1352);
            tag.method_10549("PostY", post.field_1351);
            tag.method_10549("PostZ", post.field_1350);
        }
        tag.method_10569("Grace", grace);
        if (this.holdAim != null) tag.method_10544("HoldAim", this.holdAim.method_10063());
    }

    @Override
    public void method_5749(net.minecraft.class_2487 tag) {
        super.method_5749(tag);
        this.owner = tag.method_25928("Owner") ? tag.method_25926("Owner") : null;
        // MODE is written directly instead of through setMode, which would replace the loaded post
        // with the current position.
        field_6011.method_12778(MODE, net.minecraft.class_3532.method_15340(tag.method_10550("Mode"), FOLLOW, HOLD));
        this.post = tag.method_10545("PostX")
                ? new net.minecraft.class_243(tag.method_10574("PostX"), tag.method_10574("PostY"),
                        tag.method_10574("PostZ")) : null;
        // A missing Grace key loads as a full charge, and setGrace brings LIT into line with it.
        setGrace(tag.method_10545("Grace") ? tag.method_10550("Grace")
                : MelrovexConfig.get().salvagedGraceMax);
        this.holdAim = tag.method_10545("HoldAim")
                ? class_2338.method_10092(tag.method_10537("HoldAim")) : null;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // While ATTACKING is set, this controller stops so the triggered lance plays alone.
        // Otherwise it picks DARK when unlit, FLY when x/z movement since field_6014/field_5969
        // squared exceeds 0.0016, that is over 0.04 blocks per tick, and IDLE otherwise. For
        // example, 0.05 blocks of movement gives 0.0025 and FLY.
        controllers.add(new AnimationController<>(this, "main", 6, state -> {
            if (field_6011.method_12789(ATTACKING)) return PlayState.STOP;
            return state.setAndContinue(!lit() ? DARK
                    : ((method_23317() - field_6014) * (method_23317() - field_6014)
                    + (method_23321() - field_5969) * (method_23321() - field_5969)) > 0.0016 ? FLY : IDLE);
        }));
        // This controller never plays on its own. It only runs the lance when fight triggers it,
        // and it has no transition time.
        controllers.add(new AnimationController<>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("lance", LANCE));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
