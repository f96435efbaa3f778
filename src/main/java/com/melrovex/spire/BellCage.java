package com.melrovex.spire;

import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModParticles;
import com.melrovex.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Warden's Bell Cage.
 * <p>
 * While it is <em>carried</em> it follows the Warden's staff. Once released it falls to a
 * floor point, cages whoever stood beneath it and is lifted back to the Warden after its time
 * is up or after enough hits. If its Warden is gone, it shatters.
 */
public class BellCage extends class_1297 implements GeoEntity {

    /** Radius a caged entity is held within. */
    public static final double INSIDE = 0.55;
    /** Footprint radius of the mesh on the ground. */
    public static final double LIP = 1.0;
    /** Height of the mesh. */
    public static final double HEIGHT = 3.0;

    /** The phases in a cage's life. */
    static final int FALLING = 0, DOWN = 1, LIFTING = 2, CARRIED = 3;
    /** The lift home, in ticks. */
    static final int LIFT_TICKS = 14;

    /**
     * Whether the cage was released crooked. A crooked cage tilts, still hits what it lands
     * on, but cages nobody and lifts early.
     */
    private boolean crooked;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private BellWarden owner;
    private int phase = FALLING;
    private int phaseTick;
    private int fallTicks;
    private int hits;
    private class_243 from = class_243.field_1353, at = class_243.field_1353;
    /** Who was inside when it landed — only these are ever caged. */
    private final List<class_1309> caged = new ArrayList<>();

    public BellCage(class_1299<? extends BellCage> type, class_1937 world) {
        super(type, world);
        this.field_5960 = true;
    }

    static BellCage drop(class_3218 world, BellWarden warden, class_243 from, class_243 at,
                         int fallTicks) {
        BellCage c = new BellCage(ModEntities.BELL_CAGE, world);
        c.owner = warden;
        c.from = from;
        c.at = at;
        // The fall duration is taken as given, and a dropped cage is never crooked.
        c.fallTicks = fallTicks;
        c.method_33574(from);
        world.method_8649(c);
        return c;
    }

    static BellCage carried(class_3218 world, BellWarden warden, class_243 at) {
        BellCage c = new BellCage(ModEntities.BELL_CAGE, world);
        c.owner = warden;
        c.phase = CARRIED;
        c.from = at;
        c.at = at;
        c.method_33574(at);
        world.method_8649(c);
        return c;
    }

    /** Move the carried mesh with the staff. */
    void carryTo(class_243 p) {
        if (this.phase == CARRIED) this.method_5814(p.field_1352, p.field_1351, p.field_1350);
    }

    /** Let the carried mesh fall from where it is to {@code floor}. */
    void release(class_243 floor, boolean crooked) {
        // Release is ignored unless the cage is carried, so a falling or landed cage cannot be
        // released again.
        if (this.phase != CARRIED) return;
        this.crooked = crooked;
        this.from = this.method_19538();
        this.at = floor;
        // Fall time is the drop height at 1.5 blocks a tick, rounded up, and never under 2. A
        // 6-block drop takes 4 ticks; a 1-block drop, or a floor above the cage, takes 2.
        this.fallTicks = Math.max(2, (int) Math.ceil((from.field_1351 - floor.field_1351) / 1.5));
        this.phase = FALLING;
        this.phaseTick = 0;
        // Tilt is set only by a crooked release; lift sets it back to 0.
        if (crooked) setTilt(24f);
    }

    /** Forward pitch, degrees — nonzero only after a crooked release. */
    public float tilt() { return field_6011.method_12789(TILT); }

    void setTilt(float degrees) { field_6011.method_12778(TILT, degrees); }

    private static final class_2940<Float> TILT =
            class_2945.method_12791(BellCage.class, class_2943.field_13320);

    /**
     * The mesh dragged along the floor: damage and shove what it touches, once per target per
     * drag, and kick up the floor it scrapes.
     */
    void dragHit(Set<Integer> struck) {
        if (!(this.method_37908() instanceof class_3218 world)) return;
        var cfg = MelrovexConfig.get();
        for (class_1309 e : world.method_8390(class_1309.class,
                this.method_5829().method_1014(0.2),
                x -> x.method_5805() && !CenserPriest.ally(x))) {
            // Creative and spectator players are marked as struck before they are skipped, so they
            // are not checked again for the rest of the drag.
            if (struck.add(e.method_5628())) {
                if (e instanceof class_1657 pl && (pl.method_7337() || pl.method_7325())) continue;
                if (e.method_5643(this.method_48923().method_48812(owner),
                        (float) (cfg.wardenPoundDamage * cfg.melrovexMobDamageMultiplier))) {
                    class_243 out = new class_243(e.method_23317() - this.method_23317(), 0,
                            e.method_23321() - this.method_23321());
                    // The push is 0.8 away from the cage plus 0.3 up. A target at the dead centre
                    // is pushed along +x instead of normalising a near-zero vector.
                    e.method_18799((out.method_1027() < 0.01 ? new class_243(1, 0, 0) : out.method_1029())
                            .method_1021(0.8).method_1031(0, 0.3, 0));
                    e.field_6037 = true;
                    this.method_5783(ModSounds.WARDEN_TOLL, 1.5f, 1.2f);
                }
            }
        }
        // Floor particles are made only on every 4th tick of the entity's age.
        if (this.field_6012 % 4 == 0) {
            class_2680 floor = world.method_8320(class_2338.method_49637(
                    this.method_23317(), this.method_23318() - 0.5, this.method_23321()));
            if (!floor.method_26215()) {
                world.method_14199(new class_2388(class_2398.field_11217, floor),
                        this.method_23317(), this.method_23318() + 0.1, this.method_23321(), 6, 0.6, 0.05, 0.6, 0.1);
            }
        }
    }

    boolean down() { return phase == DOWN; }

    /** Whether anyone caged is still alive and present. */
    boolean anyoneInside() {
        // Dead and removed entities are pruned from the list here as a side effect.
        caged.removeIf(e -> !e.method_5805() || e.method_31481());
        return !caged.isEmpty();
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (!(this.method_37908() instanceof class_3218 world)) return;
        // The owner is never saved, so a cage loaded from disk has none and shatters on its first
        // server tick.
        if (owner == null || !owner.method_5805()) { shatter(world); return; }
        // t is read before the increment. Because land and lift reset phaseTick, every phase sees
        // t = 0 on its first tick.
        int t = phaseTick++;
        switch (phase) {
            case FALLING -> {
                // t starts at 0, so the cage reaches the floor on tick fallTicks - 1 of the phase.
                // With 4 ticks the eased fraction runs 0.0625, 0.25, 0.5625, 1. A fallTicks of 0
                // gives s = 1 and lands on the first tick.
                double s = Math.min(1, (t + 1) / (double) fallTicks);
                class_243 p = from.method_35590(at, s * s);    // slow start, slamming finish
                method_5814(p.field_1352, p.field_1351, p.field_1350);
                if (s >= 1) land(world);
            }
            case DOWN -> {
                holdIn();
                if (t % 10 == 0) {
                    world.method_14199(ModParticles.CHOIR_MOTE, this.method_23317(), this.method_23318() + 1.2,
                            this.method_23321(), 1, 0.5, 0.6, 0.5, 0.01);
                }
                // A straight cage with someone inside holds for the configured time; an empty
                // or crooked one lifts after 30 ticks.
                if (t >= (anyoneInside() && !crooked
                                ? MelrovexConfig.get().wardenCageTicks : 30)) {
                    lift();
                }
            }
            case LIFTING -> {
                double s = Math.min(1, t / (double) LIFT_TICKS);
                double e = s * s * (3 - 2 * s);
                // Rise straight up from the landing point first, then glide to the staff.
                class_243 up = at.method_1031(0, 1.5, 0);
                class_243 home = owner.bellPos().method_1023(0, 1.2, 0);
                // The first 35% of the lift (ticks 0 to 4 of 14) rises 1.5 straight up. The rest
                // follows the eased curve e to the staff point and reaches it at t = 14.
                class_243 p = s < 0.35 ? at.method_35590(up, s / 0.35)
                        : up.method_35590(home, (e - 0.35) / 0.65);
                method_5814(p.field_1352, p.field_1351, p.field_1350);
                if (t >= LIFT_TICKS) {
                    // The owner is told the bell is back before the cage removes itself.
                    owner.bellBack();
                    method_31472();
                }
            }
            default -> { /* CARRIED — moved by carryTo */ }
        }
    }

    private void land(class_3218 world) {
        phase = DOWN;
        phaseTick = 0;
        var cfg = MelrovexConfig.get();
        this.method_5783(ModSounds.WARDEN_TOLL, 3.0f, 0.7f);
        this.method_5783(ModSounds.WARDEN_SMASH, 2.0f, 0.8f);
        Fx.send(world, at, 13, at.field_1352, at.field_1351 + 1, at.field_1350, 0.8);
        Fx.send(world, at, 50, at.field_1352, at.field_1351 + 0.05, at.field_1350, 4.0, 12.0);
        // Rubble from the floor it fell to.
        class_2680 floor = world.method_8320(class_2338.method_49637(
                at.field_1352, at.field_1351 - 0.5, at.field_1350));
        if (!floor.method_26215()) {
            world.method_14199(new class_2388(class_2398.field_11217, floor),
                    at.field_1352, at.field_1351 + 0.1, at.field_1350, 30, 1.0, 0.1, 1.0, 0.15);
        }
        world.method_14199(new class_2388(class_2398.field_11217, class_2246.field_28892.method_9564()),
                at.field_1352, at.field_1351 + 0.3, at.field_1350, 16, 1.0, 0.2, 1.0, 0.1);
        for (class_1309 e : world.method_8390(class_1309.class,
                new class_238(at.field_1352 - 2, at.field_1351 - 0.5, at.field_1350 - 2,
                        at.field_1352 + 2, at.field_1351 + 3, at.field_1350 + 2),
                // Allies of the spire are never hit or caged.
                x -> x.method_5805() && !CenserPriest.ally(x))) {
            // Only horizontal distance counts. The search box reaches 2 out, so anything past 1.9,
            // such as in the corners, is left alone. Within LIP the target is hit, and caged
            // unless the cage is crooked; from 1.0 to 1.9 it is only thrown outward.
            double d = Math.hypot(e.method_23317() - at.field_1352, e.method_23321() - at.field_1350);
            if (e instanceof class_1657 p && (p.method_7337() || p.method_7325())) continue;
            if (d <= LIP && crooked) {
                // It came down the wrong way round: it still hits, and only hits.
                e.method_5643(this.method_48923().method_48812(owner),
                        (float) (cfg.wardenDropDamage * cfg.melrovexMobDamageMultiplier));
            } else if (d <= LIP) {
                // The target is listed before the damage, so one killed by the drop stays in the
                // list until anyoneInside prunes it.
                caged.add(e);
                e.method_5643(this.method_48923().method_48812(owner),
                        (float) (cfg.wardenDropDamage * cfg.melrovexMobDamageMultiplier));
                e.method_5859(at.field_1352, at.field_1351, at.field_1350);
            } else if (d <= 1.9) {
                // Hit from the side: thrown outward.
                class_243 out = new class_243(e.method_23317() - at.field_1352, 0,
                        e.method_23321() - at.field_1350).method_1029();
                e.method_18799(out.method_1021(0.7).method_1031(0, 0.35, 0));
                e.field_6037 = true;
            }
        }
    }

    /** Keep caged entities inside the mesh while it is down. */
    private void holdIn() {
        for (class_1309 e : caged) {
            if (!e.method_5805() || e.method_31481()) continue;
            double dx = e.method_23317() - at.field_1352, dz = e.method_23321() - at.field_1350;
            double d = Math.hypot(dx, dz);
            // An entity is pulled back when it is more than 0.55 from the centre, or when its feet
            // are more than 1 above the landing height (HEIGHT - 2). It is put 0.2 from the centre
            // on the side it strayed to, no higher than 0.2 above the floor, and stopped. One
            // found 0.8 out ends up 0.2 out.
            if (d > INSIDE || e.method_23318() > at.field_1351 + HEIGHT - 2) {
                e.method_5859(at.field_1352 + (d > 0.01 ? dx / d * 0.2 : 0),
                        Math.min(e.method_23318(), at.field_1351 + 0.2),
                        at.field_1350 + (d > 0.01 ? dz / d * 0.2 : 0));
                e.method_18799(class_243.field_1353);
                e.field_6037 = true;
            }
        }
    }

    /** Strike everyone caged while the mesh is down. */
    void pound() {
        // Only those caged at landing are struck.
        if (!(this.method_37908() instanceof class_3218 world) || phase != DOWN) return;
        var cfg = MelrovexConfig.get();
        this.method_5783(ModSounds.WARDEN_TOLL, 2.5f, 0.85f);
        world.method_14199(ModParticles.CHOIR_SPARK, this.method_23317(),
                this.method_23318() + 1.6, this.method_23321(), 14, 0.7, 0.6, 0.7, 0.1);
        Fx.send(world, at, 50, at.field_1352, at.field_1351 + 0.05, at.field_1350, 2.5, 8.0);
        for (class_1309 e : caged) {
            if (!e.method_5805() || e.method_31481()) continue;
            e.method_5643(this.method_48923().method_48812(owner),
                    (float) (cfg.wardenPoundDamage * cfg.melrovexMobDamageMultiplier));
            if (e instanceof class_3222 p) {
                Fx.sendTo(p, 13, p.method_5628(), p.method_23317(), p.method_23318() + 1, p.method_23321(), 0.6, p.method_5628());
            }
        }
    }

    /** Draw the mesh up — whether by time served or by blows taken. */
    void lift() {
        // Repeated calls leave a lift in progress untouched.
        if (phase == LIFTING) return;
        phase = LIFTING;
        phaseTick = 0;
        // Clearing the list frees everyone, since holdIn and pound act only on this list.
        caged.clear();
        setTilt(0f);
        // The lift starts from wherever the mesh is now.
        at = this.method_19538();
        this.method_5783(ModSounds.WARDEN_HURT, 1.5f, 0.6f);
    }

    private void shatter(class_3218 world) {
        world.method_14199(ModParticles.CHOIR_GLASS, this.method_23317(),
                this.method_23318() + 1.2, this.method_23321(), 30, 0.8, 0.8, 0.8, 0.12);
        world.method_14199(new class_2388(class_2398.field_11217,
                class_2246.field_28892.method_9564()), this.method_23317(), this.method_23318() + 1.0, this.method_23321(),
                30, 0.8, 0.8, 0.8, 0.12);
        world.method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
                ModSounds.WARDEN_BELL_BREAK, class_3419.field_15251, 2.0f, 1.0f);
        method_31472();
    }

    /** While down, hits from non-allies crack the mesh; enough of them lift it. */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (!(this.method_37908() instanceof class_3218 world) || phase != DOWN) return false;
        // Only DOWN cages take hits. Hits with no attacking entity, and hits from allies, do not
        // count.
        if (source.method_5529() == null || CenserPriest.ally(source.method_5529())) return false;
        // hits is never reset, because a cage lifts only once and is then removed. Glass particles
        // grow by 4 per hit: 12, 16, 20.
        hits++;
        class_243 at = this.method_19538().method_1031(0, 1.2, 0);
        world.method_14199(ModParticles.CHOIR_GLASS, at.field_1352, at.field_1351, at.field_1350,
                8 + hits * 4, 0.6, 0.5, 0.6, 0.08);
        this.method_5783(ModSounds.WARD_CRACK, 1.4f, 0.7f);
        if (hits >= MelrovexConfig.get().wardenCageHits) {
            world.method_14199(ModParticles.CHOIR_GLASS, at.field_1352, at.field_1351, at.field_1350,
                    24, 0.7, 0.6, 0.7, 0.14);
            this.method_5783(ModSounds.WARD_BREAK, 1.6f, 0.7f);
            lift();
        }
        // Every counted hit is reported as taken, even below the threshold.
        return true;
    }

    /**
     * The cage can be targeted only while down, matching the damage handler.
     */
    @Override public boolean method_5863() { return phase == DOWN; }
    public boolean method_5732() { return phase == DOWN; }
    public boolean method_31746() { return false; }

    @Override protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(TILT, 0f);
    }
    /**
     * Nothing is read or written, so phase, owner, hits and the caged list do not survive a save.
     */
    @Override protected void method_5749(class_2487 tag) {}
    @Override protected void method_5652(class_2487 tag) {}

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar c) {}
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    /** Box widened by the lip so the whole mesh counts. */
    @Override
    public class_238 method_5830() {
        return method_5829().method_1014(LIP);
    }
}
