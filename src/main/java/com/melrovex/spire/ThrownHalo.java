package com.melrovex.spire;

import com.melrovex.MelrovexConfig;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModParticles;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A halo frame thrown by a Halo Sentinel. It flies leg by leg, each leg a curve from
 * {@code from} through {@code control} to wherever {@code to} points at the end, over
 * {@code ticks} ticks; it strikes the living non-allies it passes, once per leg. When a leg ends
 * the thrower's callback names the next one, or null to end the flight. A dropped halo falls and
 * shatters. It is never saved.
 */
public class ThrownHalo extends class_1297 implements GeoEntity {

    /** One curve of the flight. */
    public record Leg(class_243 from, class_243 control, Supplier<class_243> to, int ticks, double damage) {}

    /**
     * Tracked data with a default of 1.0 from method_5693; setScale writes through it so the value
     * travels with the entity.
     */
    private static final class_2940<Float> SCALE = class_2945.method_12791(ThrownHalo.class, class_2943.field_13320);
    /**
     * Upper bound on a fall; landing earlier shatters it sooner.
     */
    private static final int FALL_TICKS = 16;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Nullable private HaloSentinel thrower;
    @Nullable private Leg leg;
    private int legTick;
    /**
     * The default ends the flight when the first leg finishes.
     */
    private Function<ThrownHalo, Leg> next = h -> null;
    /**
     * Entity ids struck in the current leg. start clears it, so a target can be struck again on
     * each new leg.
     */
    private final Set<Integer> hit = new HashSet<>();
    /** Ticks since the halo was dropped, or -1 while flying. */
    private int fallen = -1;

    public ThrownHalo(class_1299<? extends ThrownHalo> type, class_1937 level) {
        super(type, level);
        field_5960 = true;
        method_5875(true);
    }

    /** Throws a halo for {@code thrower} along {@code first}; {@code next} gives each following leg. */
    public static ThrownHalo launch(class_3218 level, HaloSentinel thrower, Leg first, Function<ThrownHalo, Leg> next) {
        ThrownHalo halo = new ThrownHalo(ModEntities.THROWN_HALO, level);
        halo.thrower = thrower;
        halo.next = next;
        // The position is set to the first leg's origin before spawning, so the first tick moves
        // from there.
        halo.start(first);
        halo.method_33574(first.from());
        level.method_8649(halo);
        return halo;
    }

    public HaloSentinel thrower() {
        return thrower;
    }

    /** Whether the leg under way is this one. */
    public boolean legIs(Leg leg) {
        return this.leg == leg;
    }

    /** The halo is fumbled: it stops flying, falls and shatters. */
    public void drop(class_3218 level) {
        // With leg null and fallen at 0, the fall branch in method_5773 takes over from the next
        // tick.
        leg = null;
        fallen = 0;
        level.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_26942,
                class_3419.field_15251, 1.0f, 0.6f);
    }

    public void setScale(float scale) {
        field_6011.method_12778(SCALE, scale);
    }

    public float scale() {
        return field_6011.method_12789(SCALE);
    }

    private void start(Leg leg) {
        this.leg = leg;
        this.legTick = 0;
        hit.clear();
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(SCALE, 1.0f);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Only the server level moves or strikes; elsewhere just super runs.
        if (!(method_37908() instanceof class_3218 level)) return;

        if (fallen >= 0) {
            // Dropped: fall, then break apart.
            method_33574(method_19538().method_1031(0, -0.04 * ++fallen, 0));
            if (fallen >= FALL_TICKS || method_24828()) shatter(level);
            return;
        }
        // A halo with no leg or no thrower, such as one not made by launch, is removed.
        if (leg == null || thrower == null) {
            method_31472();
            return;
        }

        legTick++;
        // s is leg progress, clamped to 1. Math.max stops a zero divisor, so a leg with ticks ≤ 0
        // ends on its first tick. For example, ticks 20 at legTick 5 gives s = 0.25.
        double s = Math.min(1.0, legTick / (double) Math.max(1, leg.ticks()));
        double u = 1 - s;
        // to is read every tick, so the end point can move during the leg.
        class_243 to = leg.to().get();
        // Quadratic curve u²·from + 2us·control + s²·to. At s = 0.5 it is 0.25·from + 0.5·control
        // + 0.25·to.
        class_243 at = leg.from().method_1021(u * u).method_1019(leg.control().method_1021(2 * u * s))
                .method_1019(to.method_1021(s * s));
        method_33574(at);
        if (leg.damage() > 0) strike(level, leg.damage());

        if (legTick >= leg.ticks()) {
            Leg following = next.apply(this);
            // The callback may drop or remove the halo itself. It must then neither start a leg
            // nor be removed a second time.
            if (method_31481() || fallen >= 0) return;
            if (following == null) method_31472();
            else start(following);
        }
    }

    private void strike(class_3218 level, double damage) {
        MelrovexConfig c = MelrovexConfig.get();
        for (class_1309 e : level.method_8390(class_1309.class, method_5829().method_1014(0.2),
                other -> other != thrower && other.method_5805() && !CenserPriest.ally(other))) {
            // Creative and spectator players are passed over.
            if (e instanceof class_1657 p && (p.method_7337() || p.method_7325())) continue;
            // add fails for an id already struck this leg.
            if (!hit.add(e.method_5628())) continue;
            // Damage is scaled by the config multiplier. Sparks show only when the hit is
            // accepted.
            if (e.method_5643(thrower.method_48923().method_48815(this, thrower),
                    (float) (damage * c.melrovexMobDamageMultiplier))) {
                level.method_14199(ModParticles.HALO_SPARK, e.method_23317(), e.method_23318() + e.method_17682() * 0.5,
                        e.method_23321(), 8, 0.2, 0.2, 0.2, 0.08);
            }
        }
    }

    private void shatter(class_3218 level) {
        level.method_14199(ModParticles.CHOIR_GLASS, method_23317(), method_23318(), method_23321(),
                24, 0.6, 0.1, 0.6, 0.08);
        level.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_15081,
                class_3419.field_15251, 1.0f, 1.2f);
        method_31472();
    }

    @Override
    public boolean method_5863() {
        return false;
    }

    @Override
    protected void method_5749(class_2487 tag) {
    }

    @Override
    protected void method_5652(class_2487 tag) {
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
