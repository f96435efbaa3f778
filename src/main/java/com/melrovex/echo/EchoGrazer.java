/*
 * Defines a grazing mob that picks one of three kinds at spawn and keeps that kind and a wail
 * deadline in synced tracked data, which the client reads to choose sounds and GeckoLib
 * animations. Server ticks remove naturally spawned grazers when PaleEchoes reports a bloom and
 * steer idle grazers away from a nearby light. The hurt override calls wail, which plays sounds
 * and Fx and sends nearby living EchoWolf instances after the attacker. The client tick only fills
 * the trail buffer. After death, the death-tick counter delays the motes and the removal by 30
 * ticks so the held death animation can play.
 */
package com.melrovex.echo;

import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;

import java.util.ArrayDeque;
import java.util.List;

import net.minecraft.class_1266;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1315;
import net.minecraft.class_1338;
import net.minecraft.class_1347;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1657;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3730;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5425;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Passive herd-grazer; one mob and entity type covering three kinds ({@link #kind}).
 * <ul>
 *   <li>it flees from players who are neither spectating nor in creative;</li>
 *   <li>being hurt makes it <b>wail</b> - a burst of echo Fx and a pack call
 *       rallying every EchoWolf in range onto the attacker;</li>
 *   <li>shortly after it dies, pale and coloured motes rise from the body before it is removed.</li>
 * </ul>
 */
public class EchoGrazer extends class_1314 implements GeoEntity {

    /**
     * Kind indices are also the values stored in KIND and the indexes into KINDS, so the order of
     * both must stay aligned.
     */
    public static final int SHEEP = 0;
    public static final int COW = 1;
    public static final int PIG = 2;
    public static final String[] KINDS = {"sheep", "cow", "pig"};

    /**
     * Registered with a default of 0 in method_5693 and read only through kind(), which folds any
     * stored value into 0..2.
     */
    private static final class_2940<Integer> KIND =
            class_2945.method_12791(EchoGrazer.class, class_2943.field_13327);
    /** Game time until which the wail plays - synced, since animation state is client-side. */
    private static final class_2940<Long> ACTING_UNTIL =
            class_2945.method_12791(EchoGrazer.class, class_2943.field_39965);

    private static final RawAnimation IDLE_A = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK_A = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation DEATH_A = RawAnimation.begin().thenPlayAndHold("death");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /** Recent positions and body yaw, recorded client side. */
    public final ArrayDeque<double[]> trail = new ArrayDeque<>();

    /**
     * Set at initial spawn for two specific spawn reasons and persisted in NBT; only grazers with
     * this flag can vanish through the bloom check.
     */
    private boolean natural;
    /**
     * Game time before which a new hit will not wail; it is not saved, so after a reload it is 0
     * and the next hit can wail at once.
     */
    private long wailReady;

    public EchoGrazer(class_1299<? extends EchoGrazer> type, class_1937 level) {
        super(type, level);
        this.field_6194 = 2;
    }

    public static class_5132.class_5133 createAttributes() {
        MelrovexConfig c = MelrovexConfig.get();
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, c.echoGrazerHealth)
                .method_26868(class_5134.field_23719, 0.2);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // Both keys need their defaults registered here before any get or set on field_6011 uses
        // them.
        builder.method_56912(KIND, 0);
        builder.method_56912(ACTING_UNTIL, 0L);
    }

    @Override
    protected void method_5959() {
        field_6201.method_6277(0, new class_1347(this));
        // flee from players unless they are spectating or in creative
        field_6201.method_6277(1, new class_1338<>(this, class_1657.class,
                p -> !p.method_7325() && !((class_1657) p).method_7337(), 6.0F, 0.9, 1.3, e -> true));
        field_6201.method_6277(5, new class_1394(this, 0.7));
        field_6201.method_6277(6, new class_1361(this, class_1657.class, 8.0F));
        field_6201.method_6277(7, new class_1376(this));
        // no attack goals: being hurt is answered by a wail, not a swing
    }

    @Override
    public class_1315 method_5943(class_5425 level, class_1266 difficulty,
                                  class_3730 reason, @Nullable class_1315 data) {
        // Decided once at spawn; for a saved grazer, method_5749 later overwrites it from NBT.
        this.natural = reason == class_3730.field_16459 || reason == class_3730.field_16472;
        // Draws 0, 1 or 2 from the level's random, so each kind is equally likely.
        field_6011.method_12778(KIND, level.method_8409().method_43048(3));
        return super.method_5943(level, difficulty, reason, data);
    }

    /**
     * floorMod keeps the result in 0..2 even if setKind or NBT stored an out-of-range value: 4
     * maps to 1 (cow) and -1 maps to 2 (pig).
     */
    public int kind() { return Math.floorMod(field_6011.method_12789(KIND), 3); }

    public void setKind(int k) { field_6011.method_12778(KIND, k); }

    /**
     * True while world time is below ACTING_UNTIL; with the default of 0L it stays false for any
     * non-negative time.
     */
    boolean acting() { return method_37908().method_8510() < field_6011.method_12789(ACTING_UNTIL); }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_37908().field_9236) {
            // Each client tick appends x, y, z and body yaw, and the loop drops the oldest entries
            // so that at most 16 remain.
            trail.addLast(new double[]{method_23317(), method_23318(), method_23321(), field_6283});
            while (trail.size() > 16) trail.pollFirst();
        }
    }

    @Override
    public void method_6007() {
        super.method_6007();
        // Everything below runs only on the server and only while the mob is alive.
        if (!(method_37908() instanceof class_3218 server) || !method_5805()) return;
        // Checked once every 100 ticks of age and only for natural grazers; on a bloom it releases
        // pale motes 0.6 above the feet, discards itself and skips the light check for that tick.
        if (natural && field_6012 % 100 == 0 && PaleEchoes.bloomed(server, this)) {
            PaleEchoes.motes(server, method_19538().method_1031(0, 0.6, 0), PaleEchoes.PALE, 16, 0.5, 0.02);
            method_31472();
            return;
        }
        // move away from a nearby light if there is one
        if (field_6012 % 10 == 0 && method_5942().method_6357()) {
            class_243 light = PaleEchoes.light(server, this);
            if (light != null) {
                // The light-to-grazer offset goes through EchoWolf.flat, is scaled by 6 and added
                // to the current position, and the result becomes the path target at speed 1.1.
                class_243 away = method_19538().method_1019(EchoWolf.flat(method_19538().method_1020(light)).method_1021(6));
                method_5942().method_6337(away.field_1352, away.field_1351, away.field_1350, 1.1);
            }
        }
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        boolean hurt = super.method_5643(source, amount);
        // not in wail cooldown -> pack call
        if (hurt && method_37908() instanceof class_3218 level && method_5805() && level.method_8510() >= wailReady) {
            // The attacker is kept only if it is a living entity; otherwise by is null and the
            // wolves are still rallied to this spot.
            class_1309 by = source.method_5529() instanceof class_1309 le ? le : null;
            wail(level, by);
            // A 40-tick cooldown: a wail at time 1000 blocks further wails until 1040.
            wailReady = level.method_8510() + 40;
        }
        return hurt;
    }

    private void wail(class_3218 level, @Nullable class_1309 by) {
        triggerAnim("action", "wail");
        // Syncs a 20-tick window, during which the client's main controller returns STOP so the
        // triggered wail is not covered.
        field_6011.method_12778(ACTING_UNTIL, level.method_8510() + 20);
        level.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_38369, class_3419.field_15254, 1.6F, 0.45F);
        level.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_14603, class_3419.field_15254, 1.2F, 0.5F);
        // three stacked Fx bursts with growing radius
        for (int r = 0; r < 3; r++) {
            // For r = 0, 1, 2 the burst height is y+0.6, y+0.9 and y+1.2, and the next argument is
            // 2.5, 5.0 and 7.5.
            Fx.send(level, method_19538(), 11, method_23317(), method_23318() + 0.6 + r * 0.3, method_23321(), 2.5 + r * 2.5, 1.0);
        }
        // rally the pack
        double range = MelrovexConfig.get().echoWailRange;
        // Collects living EchoWolf instances inside this mob's bounding box grown by
        // echoWailRange.
        List<EchoWolf> pack = level.method_8390(EchoWolf.class,
                method_5829().method_1014(range), class_1309::method_5805);
        for (EchoWolf w : pack) {
            // Wolves take the attacker as target unless it is a player in creative or spectator
            // mode.
            if (by != null && !(by instanceof class_1657 p && (p.method_7337() || p.method_7325()))) w.method_5980(by);
            // Any wolf still without a target, including every wolf when by is null, paths to the
            // grazer at speed 1.2.
            if (w.method_5968() == null) w.method_5942().method_6337(method_23317(), method_23318(), method_23321(), 1.2);
        }
    }

    @Override
    protected void method_6108() {
        // On the first death tick the triggered wail is stopped so that it does not carry into the
        // death pose.
        if (field_6213 == 0) stopTriggeredAnim("action", null);
        // The counter advances on both sides, but only the server acts on it below.
        field_6213++;
        if (!(method_37908() instanceof class_3218 server)) return;
        // From tick 30 on, while not yet removed, it spawns pale motes, then four coloured bursts
        // of 4 motes each, plays a sound and removes the mob; the removed check stops this from
        // repeating.
        if (field_6213 >= 30 && !method_31481()) {
            // pale glow and coloured motes rising from the body
            PaleEchoes.motes(server, method_19538().method_1031(0, 0.6, 0), PaleEchoes.PALE, 20, 0.5, 0.04);
            int[] bloom = {0x6FCF5A, 0xF2C94C, 0xE86A5A, 0x5AA9E8};
            for (int c : bloom) PaleEchoes.motes(server, method_19538().method_1031(0, 0.5, 0), c, 4, 0.4, 0.05);
            server.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_26980, class_3419.field_15254, 1.0F, 1.4F);
            this.method_5650(class_1297.class_5529.field_26998);
        }
    }

    /** Spawns on a block it can stand on, where the brightness is above 6. */
    public static boolean checkGrazerSpawnRules(class_1299<EchoGrazer> type, class_1936 level,
                                                class_3730 reason, class_2338 pos, class_5819 random) {
        return level.method_8320(pos.method_10074()).method_26216(level, pos.method_10074()) && level.method_22335(pos, 0) > 6;
    }

    @Override
    public boolean method_5974(double distance) { return false; }

    @Override
    protected class_3414 method_5994() {
        // The sound follows kind(): SHEEP and any other value fall to the default branch.
        return switch (kind()) {
            case COW -> class_3417.field_14780;
            case PIG -> class_3417.field_14615;
            default -> class_3417.field_14603;
        };
    }

    @Override
    public float method_6017() { return 0.5F + field_5974.method_43057() * 0.1F; }

    @Override
    protected float method_6107() { return 0.5F; }

    @Override
    protected class_3414 method_6011(class_1282 source) { return class_3417.field_38369; }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        tag.method_10556("natural", natural);
        // Saves the normalised kind, so an out-of-range value is written back as 0..2.
        tag.method_10569("kind", kind());
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // A tag without these keys loads as a non-natural sheep, since the missing keys read as
        // false and 0.
        natural = tag.method_10577("natural");
        setKind(tag.method_10550("kind"));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The main controller uses a 4-tick transition: death overrides everything, during the
        // wail window it stops, and otherwise a velocity measure above 0.0004 selects walk over
        // idle.
        controllers.add(new AnimationController<>(this, "main", 4, state -> {
            if (method_29504()) return state.setAndContinue(DEATH_A);
            if (acting()) return PlayState.STOP; // the wail animation holds until it elapses
            return state.setAndContinue(method_18798().method_37268() > 0.0004 ? WALK_A : IDLE_A);
        }));
        // Plays nothing on its own and runs only when triggerAnim names it, so the controller and
        // animation names must match those used in wail and method_6108.
        AnimationController<EchoGrazer> action = new AnimationController<>(this, "action", 0, state -> PlayState.STOP);
        action.triggerableAnim("wail", RawAnimation.begin().thenPlay("wail"));
        controllers.add(action);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
