package com.melrovex.device;

import com.melrovex.Ultimates;
import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.grace.GraceStorage;
import com.melrovex.pylon.PylonSecrets;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModEffects;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;
import com.melrovex.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.tag.convention.v2.ConventionalEntityTypeTags;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2269;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2401;
import net.minecraft.class_243;
import net.minecraft.class_2464;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_5134;
import net.minecraft.class_5819;
import net.minecraft.class_6880;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * The Fold Gauntlet's server-side abilities: the tap pull and push ({@link #tap}), the held crush
 * ({@link #beginHold}, {@link #holdTick}, {@link #release}) and the sense ({@link #sense}).
 * <p>
 * Movement is applied tick by tick through velocity; the visuals go out to clients through
 * {@link Fx}.
 */
public final class FoldAbilities {
    private FoldAbilities() {}

    /** Pose ids sent to clients. */
    public static final int POSE_STOP = 0;
    public static final int POSE_PULL = 1;
    public static final int POSE_PUSH = 2;
    public static final int POSE_CHARGE = 3;
    public static final int POSE_SENSE = 5;

    /** The crush's beats, sent to clients as the first value of each beat message. */
    public static final int READY = 0, DRAG = 1, LAUNCH = 2, KICK = 3, VAULT = 4, LAND = 5;

    /**
     * These values are ordered. crushTick holds a dragged target only while DRAG < beat < CRUSH,
     * so renumbering a beat changes when the pin applies. END is the beat the clock removes a
     * crush on.
     */
    public static final int PULL = 6, HOLD = 7, CLAP = 8, CRUSH = 9, END = 10;

    private static final class_5819 RANDOM = class_5819.method_43047();

    /** A crush being charged while the use key is held. */
    static final class Charge {
        @Nullable
        class_1309 target;
        long started;
        boolean full;
    }

    /** One crush, from the release to its end. */
    static final class Crush {
        final class_3222 player;
        final class_1309 target;
        final boolean full;
        /**
         * Ticks since the release. crushTick works out each beat's progress as t − beatAt.
         */
        int t = 0;
        /** The current beat, or {@code -1} before the first one. */
        int beat = -1;
        /**
         * The value of t when the current beat began.
         */
        int beatAt = 0;
        /** The target's last known centre. */
        class_243 last;
        /** The two boulders, from {@link #PULL} until they burst. */
        @Nullable FoldBoulder left, right;
        /** Where each boulder came out of the ground. */
        class_243 leftGround = class_243.field_1353, rightGround = class_243.field_1353;
        /** Where the player stood when the launch began. */
        class_243 origin = class_243.field_1353;
        /** The vault's start and end, and where a full crush holds the player. */
        class_243 from = class_243.field_1353, to = class_243.field_1353, stand = class_243.field_1353;
        double top;
        /** Lengths worked out when the vault and the launch begin. */
        int vaultTicks = 18, launchTicks = 8;
        /** The launch ran its whole path without running into a wall. */
        boolean arrived;
        /**
         * dragFrom is the target's position when DRAG began. crushAt is the target's centre when
         * CRUSH began, and it anchors the grinding and the burst.
         */
        class_243 dragFrom = class_243.field_1353, crushAt = class_243.field_1353;
        /** Where a dragged target is held; {@code null} if it was not dragged. */
        @Nullable class_243 pin;

        Crush(class_3222 player, class_1309 target, boolean full) {
            this.player = player;
            this.target = target;
            this.full = full;
            this.last = target.method_5829().method_1005();
        }
    }

    /** A short displacement carried across ticks along a zigzag. */
    static final class Slide {
        final class_1297 entity;
        final class_243[] path;
        final int ticks;
        /** Keeps some momentum at the end on a push, stops dead on a pull. */
        final boolean push;
        int t = 0;

        Slide(class_1297 entity, class_243[] path, int ticks, boolean push) {
            this.entity = entity;
            this.path = path;
            this.ticks = ticks;
            this.push = push;
        }
    }

    /**
     * Each map is keyed by player id, so a player has at most one charge, one crush, one fall
     * waiver and one sense stamp.
     */
    private static final Map<UUID, Charge> CHARGES = new HashMap<>();
    private static final Map<UUID, Crush> CRUSHES = new HashMap<>();
    private static final List<Slide> SLIDES = new ArrayList<>();
    /**
     * The game time until which the player's fall distance is zeroed.
     */
    private static final Map<UUID, Long> SAFE_UNTIL = new HashMap<>();
    private static final Map<UUID, Long> SENSED = new HashMap<>();

    /** Beat lengths in ticks. */
    public static final int READY_TICKS = 12, DRAG_TICKS = 10, KICK_TICKS = 5, VAULT_TICKS = 18, LAND_TICKS = 8,
            PULL_TICKS = 30, HOLD_TICKS = 8, CLAP_TICKS = 4, CRUSH_TICKS = 24, CRUSH_BURST = 6;
    /** The quick crush's pull and clap lengths. */
    public static final int QUICK_PULL_TICKS = 8, QUICK_CLAP_TICKS = 4;
    /** Bounds on the launch's length, which otherwise scales with distance. */
    public static final int LAUNCH_MIN_TICKS = 8, LAUNCH_MAX_TICKS = 16;
    static final double VAULT_HEIGHT = 4.2;

    // --------------------------------------------------------------------------------------- setup

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(FoldAbilities::tick);
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Nothing in progress outlives the connection.
            drop(handler.method_32311());
            FoldCooldowns.forget(handler.method_32311());
        });

        // A player in a full crush takes no damage, except from sources Ultimates lets through.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) ->
                !(entity instanceof class_3222 p) || !protectedNow(p) || Ultimates.unstoppable(source));

        // Melee hits with the gauntlet get their own contact effect.
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
            // Server side only, with a gauntlet in the main hand, on a living target. Another
            // player counts only if this player may hurt them.
            if (!level.field_9236 && player instanceof class_3222 sp
                    && player.method_6047().method_7909() instanceof FoldGauntletItem
                    && entity instanceof class_1309 target && target.method_5805()
                    && (!(target instanceof class_1657 other) || player.method_7256(other))) {
                punchLanded(sp, target);
            }
            // Always passes, so the normal attack still runs and this only adds effects.
            return class_1269.field_5811;
        });
    }

    /**
     * A gauntlet swing reached its target: an effect and a sound at the point of contact, scaled
     * by the attack charge, and a flash on the target for a fully charged hit.
     */
    private static void punchLanded(class_3222 player, class_1309 target) {
        float charge = player.method_7261(0.5F);

        // Aim at the middle of the target; the contact is where that line enters its box.
        class_243 eye = player.method_33571();
        class_243 centre = target.method_5829().method_1005();
        // When the eye is inside the slightly grown box, the ray finds no entry point and the
        // contact falls back to the centre.
        class_243 dir = centre.method_1020(eye).method_1029();
        class_243 contact = target.method_5829().method_1014(0.05)
                .method_992(eye, eye.method_1019(dir.method_1021(8.0))).orElse(centre);

        class_3218 level = player.method_51469();
        Fx.send(level, contact, 44, player.method_5628(),
                new double[]{contact.field_1352, contact.field_1351, contact.field_1350,
                        dir.field_1352, dir.field_1351, dir.field_1350, charge});
        // Volume runs from 0.35 at no charge to 0.85 at full charge.
        level.method_43128(null, contact.field_1352, contact.field_1351, contact.field_1350,
                ModSounds.FOLD_PUNCH, class_3419.field_15248, 0.35F + 0.5F * charge, 1.0F);
        if (charge > 0.9F) {
            Fx.send(level, contact, 12, target.method_5628(), new double[]{1.0});
        }
    }

    // -------------------------------------------------------------------- what the world asks of me

    /** Whether the player is in a full crush, and so shielded from damage. */
    public static boolean protectedNow(class_1657 player) {
        // Only the full crush shields the player. The quick crush gives no damage protection.
        Crush crush = CRUSHES.get(player.method_5667());
        return crush != null && crush.full;
    }

    /** Whether the player is in any crush. */
    public static boolean busy(class_1657 player) {
        return CRUSHES.containsKey(player.method_5667());
    }

    // ------------------------------------------------------------------ charging & throwing

    /** The press. Starts a charge and locks a target if one is in reach; sneaking readies the sense instead. */
    static void beginHold(class_3222 player, boolean sneaking) {
        if (sneaking) {
            if (!FoldCooldowns.ready(player, FoldCooldowns.SENSE)) {
                recharging(player);
                return;
            }
            pose(player, POSE_SENSE);
            return;
        }
        // The charge starts if either the clap or the crush is ready. Which one runs is settled by
        // how long the key is held.
        if (!FoldCooldowns.ready(player, FoldCooldowns.CLAP)
                && !FoldCooldowns.ready(player, FoldCooldowns.CRUSH)) {
            recharging(player);
            return;
        }
        // This also cancels a crush still running, removing its boulders and root, so a new press
        // mid-crush ends it.
        drop(player);
        Charge charge = new Charge();
        charge.started = player.method_37908().method_8510();
        CHARGES.put(player.method_5667(), charge);
        lock(player, charge);

        MelrovexConfig c = MelrovexConfig.get();
        Fx.send(player.method_51469(), player.method_19538(), 23,
                player.method_23317(), player.method_23318(), player.method_23321(),
                5.0, c.foldCrushChargeTicks + 6, 40.0);
        Fx.send(player.method_51469(), player.method_19538(), 34, player.method_5628(),
                new double[]{c.foldCrushChargeTicks + 10, 14.0, 0.0, 0.0, 0.0});
        player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                ModSounds.FOLD_LIFT, class_3419.field_15248, 0.8F, 0.8F);

        pose(player, POSE_CHARGE);
    }

    /**
     * Once per tick while held. Sneaking runs the sense once the hold is long enough; otherwise
     * the charge keeps a live target and turns full once charged long enough.
     */
    static void holdTick(class_3222 player, int heldTicks, boolean sneaking) {
        MelrovexConfig c = MelrovexConfig.get();
        if (sneaking) {
            // This fires only on that exact tick, so the sense runs at most once per hold.
            if (heldTicks == c.foldSenseHoldTicks) {
                sense(player);
            }
            return;
        }

        Charge charge = CHARGES.get(player.method_5667());
        if (charge == null) {
            return;
        }
        // No target yet, or it died: try to lock a new one.
        if (charge.target == null || !charge.target.method_5805()) {
            lock(player, charge);
        }

        // For example, with tap ticks of 5 and charge ticks of 20, the charge turns full on held
        // tick 25. It never turns full while only the clap is ready, so the release stays quick.
        if (!charge.full && heldTicks - c.foldTapTicks >= c.foldCrushChargeTicks
                && FoldCooldowns.ready(player, FoldCooldowns.CRUSH)) {
            charge.full = true;
            player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    ModSounds.FOLD_CHARGED, class_3419.field_15248, 1.0F, 1.0F);
        }
    }

    private static void lock(class_3222 player, Charge charge) {
        class_1309 target = FoldTargeting.crushTarget(player, MelrovexConfig.get().foldCrushReach);
        if (target == null) {
            return;
        }
        charge.target = target;
        Fx.sendTo(player, 30, target.method_5628());
        player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_26980, class_3419.field_15248, 0.8F, 1.6F);
    }

    /**
     * The release. A full charge starts the full crush, a shorter one the quick crush.
     */
    static void release(class_3222 player, boolean sneaking, class_1792 item) {
        if (sneaking) {
            pose(player, POSE_STOP);
            SENSED.remove(player.method_5667());
            return;
        }
        // The charge is removed before any early return, so every outcome ends it. The lock
        // message goes out with −1 in place of an id.
        Charge charge = CHARGES.remove(player.method_5667());
        Fx.sendTo(player, 30, -1);
        if (charge == null) {
            return;
        }
        if (charge.target == null || !charge.target.method_5805()) {
            player.method_7353(
                    class_2561.method_43471("message.melrovex.device.no_target").method_27692(class_124.field_1080), true);
            pose(player, POSE_STOP);
            return;
        }

        MelrovexConfig c = MelrovexConfig.get();
        // A full charge already passed the crush cooldown check in holdTick. Only the quick crush
        // checks the clap cooldown here.
        if (!charge.full && !FoldCooldowns.ready(player, FoldCooldowns.CLAP)) {
            recharging(player);
            pose(player, POSE_STOP);
            return;
        }
        if (!GraceStorage.tryConsume(player, charge.full ? c.foldCrushGrace : c.foldCrushQuickGrace)) {
            noGrace(player, item);
            return;
        }
        if (charge.full) {
            FoldCooldowns.start(player, FoldCooldowns.CRUSH, c.foldCrushCooldown);
        } else {
            FoldCooldowns.start(player, FoldCooldowns.CLAP, c.foldCrushQuickCooldown);
        }

        // The full crush roots the player; the quick one goes straight to the boulders.
        Crush crush = new Crush(player, charge.target, charge.full);
        // The full crush is held to this spot through READY and the boss path, until LAND sets a
        // new one.
        crush.stand = player.method_19538();
        CRUSHES.put(player.method_5667(), crush);
        if (crush.full) {
            root(player);
        }
        beat(crush, charge.full ? READY : PULL);
    }

    /**
     * The tap.
     *
     * @param push {@code false} pulls, {@code true} pushes.
     */
    static void tap(class_3222 player, boolean push, class_1792 item) {
        MelrovexConfig c = MelrovexConfig.get();
        int ability = push ? FoldCooldowns.PUSH : FoldCooldowns.PULL;
        if (!FoldCooldowns.ready(player, ability)) {
            recharging(player);
            return;
        }
        class_3218 level = player.method_51469();

        class_239 hit = FoldTargeting.find(player, c.foldReach, true);
        class_1297 target = hit instanceof class_3966 e ? e.method_17782() : null;
        if (target instanceof class_1657 other && !player.method_7256(other)) {
            target = null;
        }
        class_3965 block = hit instanceof class_3965 b && b.method_17783() == class_239.class_240.field_1332 ? b : null;
        class_2680 state = block == null ? null : level.method_8320(block.method_17777());
        // A pull can work levers, buttons and pullable pylon blocks from range.
        boolean switchable = !push && state != null
                && (state.method_26204() instanceof class_2401
                || state.method_26204() instanceof class_2269
                || PylonSecrets.pullable(state));

        if (target == null && !switchable) {
            // Nothing to move: a faint sound, a short cooldown, and no grace spent.
            level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    push ? ModSounds.FOLD_PUSH : ModSounds.FOLD_PULL, class_3419.field_15248, 0.4F, 1.4F);
            // A 6-tick cooldown keeps a miss from being spammed.
            FoldCooldowns.start(player, ability, 6);
            return;
        }

        // Grace is taken before the cooldown starts, so running out of grace costs no cooldown.
        if (!GraceStorage.tryConsume(player, push ? c.foldPushGrace : c.foldPullGrace)) {
            noGrace(player, item);
            return;
        }
        FoldCooldowns.start(player, ability, push ? c.foldPushCooldown : c.foldPullCooldown);
        pose(player, push ? POSE_PUSH : POSE_PULL);
        level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                push ? ModSounds.FOLD_PUSH : ModSounds.FOLD_PULL, class_3419.field_15248, 1.0F, 1.0F);

        if (switchable) {
            class_243 at = class_243.method_24953(block.method_17777());
            Fx.send(level, at, 22, -1,
                    new double[]{player.method_5628(), 8.0, 0.0, at.field_1352, at.field_1351, at.field_1350});
            // Pullable pylon blocks take precedence over using the block.
            if (PylonSecrets.pullable(state)) {
                PylonSecrets.foldOut(level, block.method_17777());
            } else {
                state.method_55781(level, player, block);
                // A lever pulled this way may also form a pylon bridge.
                if (state.method_26204() instanceof class_2401) {
                    PylonSecrets.formBridge(level, block.method_17777());
                }
            }
            return;
        }

        // The destination is fixed here; the server walks the same path the client is sent.
        class_243 from = target.method_19538();
        class_243 look = player.method_5828(1.0F);
        // Looking straight up or down leaves no horizontal direction, so +z is used.
        class_243 flat = new class_243(look.field_1352, 0.0, look.field_1350).method_1027() < 1.0E-4
                ? new class_243(0.0, 0.0, 1.0) : new class_243(look.field_1352, 0.0, look.field_1350).method_1029();
        int ticks;
        class_243 to;
        if (push) {
            // Tilted slightly upward before scaling. For example, a push distance of 6 with a
            // factor of 0.5 moves the target 3 blocks.
            to = from.method_1019(flat.method_1031(0.0, 0.12, 0.0).method_1029()
                    .method_1021(c.foldPushDistance * sizeFactor(target)));
            ticks = c.foldPushTicks;
        } else {
            // A pull stops short in front of the player, not on top of them.
            class_243 stop = player.method_19538().method_1019(flat.method_1021(c.foldPullStop));
            // The target moves sizeFactor of the way to the stop. A factor of 1 lands on it, and a
            // boss at 0.05 moves 5% of the way. Items are lifted to half a block above the
            // player's feet.
            to = from.method_35590(new class_243(stop.field_1352,
                    target instanceof class_1542 ? player.method_23318() + 0.5 : stop.field_1351, stop.field_1350),
                    sizeFactor(target));
            ticks = c.foldPullTicks;
        }

        class_1297 moved = target;
        // A new tap replaces any slide already moving this entity, so two paths never fight.
        SLIDES.removeIf(s -> s.entity == moved);
        SLIDES.add(new Slide(moved, zigzag(from, to, 5, 0.6), ticks, push));
        Fx.send(level, from, 22, moved.method_5628(),
                new double[]{player.method_5628(), ticks + 4, push ? 1.0 : 0.0, to.field_1352, to.field_1351,
                        to.field_1350});
    }

    /**
     * How much of a pull or push a thing takes. Bosses barely move and items move fully; otherwise
     * bigger things and things resisting knockback move less.
     */
    static double sizeFactor(class_1297 target) {
        if (target.method_5864().method_20210(ConventionalEntityTypeTags.BOSSES)) {
            return 0.05;
        }
        if (target instanceof class_1542) {
            return 1.0;
        }
        double volume = target.method_17681() * target.method_17681() * target.method_17682();
        // Volume is width² · height. A 0.6 × 0.6 × 1.8 body (0.648) gives about 1.0. A 1.4 × 1.4 ×
        // 2.7 one (5.29) gives about 0.35. The floor of 0.01 keeps the root finite for tiny boxes,
        // and the result stays in [0.15, 1].
        double f = class_3532.method_15350(Math.sqrt(0.65 / Math.max(0.01, volume)), 0.15, 1.0);
        if (target instanceof class_1309 living) {
            // Full knockback resistance takes the factor to 0, so the slide still runs but goes
            // nowhere.
            f *= 1.0 - class_3532.method_15350(living.method_45325(class_5134.field_23718), 0.0, 1.0);
        }
        return f;
    }

    /**
     * A polyline from {@code from} to {@code to} with {@code bends} alternating sideways offsets.
     */
    static class_243[] zigzag(class_243 from, class_243 to, int bends, double wobble) {
        class_243 axis = to.method_1020(from);
        class_243 side = new class_243(-axis.field_1350, 0.0, axis.field_1352);
        // A purely vertical axis has no horizontal perpendicular, so the offsets fall back to the
        // x axis.
        side = side.method_1027() < 1.0E-6 ? new class_243(1.0, 0.0, 0.0) : side.method_1029();
        class_243[] path = new class_243[bends + 2];
        for (int i = 0; i < path.length; i++) {
            // bends + 2 points, with the ends on the line. For bends = 5, points 1 to 5 are offset
            // −w, +w, −w, +w, −w along the horizontal perpendicular.
            double f = (double) i / (path.length - 1);
            // The ends stay on the line so the thing lands where it was aimed.
            double off = i == 0 || i == path.length - 1 ? 0.0 : ((i % 2 == 0 ? 1 : -1) * wobble);
            path[i] = from.method_1019(axis.method_1021(f)).method_1019(side.method_1021(off));
        }
        return path;
    }

    /** Walks a zigzag to parameter {@code t} in [0,1]. */
    static class_243 along(class_243[] path, double t) {
        double seg = class_3532.method_15350(t, 0.0, 1.0) * (path.length - 1);
        // i is capped at length − 2, so t = 1 lands on the last point. For example, with 7 points,
        // t = 0.5 gives seg 3, exactly path[3].
        int i = Math.min(path.length - 2, (int) Math.floor(seg));
        return path[i].method_35590(path[i + 1], seg - i);
    }

    // ---------------------------------------------------------------- the hold crush

    /**
     * Enters a beat: tells clients about it and does whatever happens once at its start.
     */
    private static void beat(Crush crush, int beat) {
        crush.beat = beat;
        crush.beatAt = crush.t;
        class_3222 player = crush.player;
        class_3218 level = player.method_51469();

        // Every beat, including END, is announced here with the target's id and whether the crush
        // is full.
        Fx.send(level, player.method_19538(), 26, player.method_5628(),
                new double[]{beat, crush.target.method_5628(), crush.full ? 1.0 : 0.0});

        // Fall damage is waived for a while after every beat.
        SAFE_UNTIL.put(player.method_5667(), level.method_8510() + 80L);

        class_243 flat = flatTo(crush);
        MelrovexConfig c = MelrovexConfig.get();

        switch (beat) {
            case READY -> {
                still(player);
                Fx.send(level, player.method_19538(), 23,
                        player.method_23317(), player.method_23318(), player.method_23321(), 2.0, 12.0, 30.0);
                Fx.send(level, player.method_19538(), 34, player.method_5628(), new double[]{16.0, 12.0, 0.0, 0.0, 0.0});
                Fx.send(level, player.method_19538(), 37, player.method_5628(), new double[]{18.0});
                level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                        ModSounds.FOLD_CHARGED, class_3419.field_15248, 0.9F, 0.6F);
            }
            case DRAG -> {
                // The target is pulled down onto ground in front of the player.
                crush.dragFrom = crush.target.method_19538();
                crush.pin = dragGround(level, player, crush.target, flat);
                Fx.send(level, crush.target.method_19538(), 22, crush.target.method_5628(),
                        new double[]{player.method_5628(), 16.0, 0.0, crush.pin.field_1352, crush.pin.field_1351,
                                crush.pin.field_1350});
                level.method_43128(null, crush.last.field_1352, crush.last.field_1351, crush.last.field_1350,
                        ModSounds.FOLD_PULL, class_3419.field_15248, 1.3F, 0.6F);
            }
            case LAUNCH -> {
                // The player springs at the target; the length scales with the distance.
                crush.origin = player.method_19538();
                class_243 to = launchTo(crush, level);
                double far = Math.hypot(to.field_1352 - crush.origin.field_1352, to.field_1350 - crush.origin.field_1350);
                // For example, 10 blocks at a launch speed of 0.8 gives ceil(12.5) = 13 ticks.
                // Anything under 6.4 blocks at that speed still takes 8 ticks.
                crush.launchTicks = class_3532.method_15340((int) Math.ceil(far / c.foldCrushLaunchSpeed),
                        LAUNCH_MIN_TICKS, LAUNCH_MAX_TICKS);
                // The first step's velocity goes out now, so the player moves on the tick the beat
                // begins. crushTick continues from step 1.
                player.method_18799(launchPoint(crush, to, 1.0 / crush.launchTicks)
                        .method_1020(launchPoint(crush, to, 0.0)));
                player.field_6037 = true;

                // A rock bursts from the ground behind the player as they go.
                class_2680 under = groundUnder(level, player.method_19538());
                class_243 rock = groundBelow(level,
                        player.method_19538().method_1020(flat.method_1021(1.1)).method_1031(0.0, 0.5, 0.0));
                Fx.send(level, rock, 29, rock.field_1352, rock.field_1351, rock.field_1350,
                        flat.field_1352, flat.field_1350, class_2248.method_9507(under));
                Fx.send(level, rock, 23, rock.field_1352, rock.field_1351, rock.field_1350, 2.4, 4.0, 26.0);
                Fx.send(level, player.method_19538(), 33, player.method_5628(), new double[]{16.0});
                level.method_43128(null, rock.field_1352, rock.field_1351, rock.field_1350, ModSounds.FOLD_LIFT,
                        class_3419.field_15248, 1.3F, 0.55F);
                level.method_43128(null, rock.field_1352, rock.field_1351, rock.field_1350, ModSounds.FOLD_LAUNCH,
                        class_3419.field_15248, 1.1F, 0.7F);
                level.method_43128(null, rock.field_1352, rock.field_1351, rock.field_1350,
                        under.method_26231().method_10595(), class_3419.field_15248, 1.2F, 0.6F);
            }
            case KICK -> {
                class_243 hit = crush.target.method_5829().method_1005()
                        .method_1020(flat.method_1021(crush.target.method_17681() * 0.5));
                // The kick only lands if the launch got there or the target is close anyway.
                if (crush.target.method_5805() && (crush.arrived || player.method_5739(crush.target) < 3.4)) {
                    // Reset before the hit so a recent hit's invulnerability window does not cut
                    // the kick's damage.
                    crush.target.field_6008 = 0;
                    crush.target.method_5643(level.method_48963().method_48802(player), c.foldCrushKickDamage);
                    crush.target.method_6092(new class_1293(class_1294.field_5909, 60, 4, false, false));
                    Fx.send(level, hit, 31, hit.field_1352, hit.field_1351, hit.field_1350,
                            flat.field_1352, 0.0, flat.field_1350, 1.0);
                    Fx.send(level, hit, 13, hit.field_1352, hit.field_1351, hit.field_1350,
                            0.7, crush.player.method_5628());
                    Fx.send(level, hit, 12, crush.target.method_5628(), new double[]{5.0});
                    level.method_43128(null, hit.field_1352, hit.field_1351, hit.field_1350, class_3417.field_14840,
                            class_3419.field_15248, 1.2F, 0.7F);
                    level.method_43128(null, hit.field_1352, hit.field_1351, hit.field_1350, class_3417.field_14999,
                            class_3419.field_15248, 1.0F, 0.6F);
                    level.method_43128(null, hit.field_1352, hit.field_1351, hit.field_1350, ModSounds.FOLD_PUSH,
                            class_3419.field_15248, 1.0F, 0.6F);
                }
                crush.from = player.method_19538();
                still(player);
            }
            case VAULT -> {
                // An arc back to where the launch started; clients sample the same arc.
                crush.from = player.method_19538();
                crush.to = groundBelow(level, crush.origin.method_1031(0.0, 0.5, 0.0));
                // The peak is 4.2 above the higher end, so a vault onto higher ground still rises
                // above it.
                crush.top = Math.max(crush.from.field_1351, crush.to.field_1351) + VAULT_HEIGHT;
                // Longer vaults take longer.
                double run = Math.hypot(crush.to.field_1352 - crush.from.field_1352,
                        crush.to.field_1350 - crush.from.field_1350);
                // For example, a 10-block run gives 18 ticks. Runs under about 7.5 blocks all take
                // 16, and runs over 20 take 26.
                crush.vaultTicks = class_3532.method_15340((int) Math.round(10.0 + run * 0.8), 16, 26);
                player.method_18799(arc(crush.from, crush.to, crush.top,
                        vaultProgress(1.0 / crush.vaultTicks)).method_1020(crush.from));
                player.field_6037 = true;
                level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                        ModSounds.FOLD_FLICK, class_3419.field_15248, 1.0F, 0.9F);
            }
            case LAND -> {
                still(player);
                // Below, to is compared by reference with the shared zero vector. That asks
                // whether VAULT ever assigned it, not whether it lies at the world origin.
                class_243 feet = groundBelow(level, player.method_19538().method_1031(0.0, 0.5, 0.0));
                // A full crush holds the player at the vault's end; otherwise where they came down.
                crush.stand = crush.full && crush.to != class_243.field_1353 ? crush.to
                        : new class_243(player.method_23317(), feet.field_1351, player.method_23321());
                class_2680 under = groundUnder(level, feet);
                Fx.send(level, feet, 23, feet.field_1352, feet.field_1351, feet.field_1350, 2.2, 5.0, 30.0);
                Fx.send(level, feet, 11, feet.field_1352, feet.field_1351 + 0.05, feet.field_1350, 2.0);
                Fx.send(level, feet, 32, feet.field_1352, feet.field_1351 + 0.1, feet.field_1350,
                        class_2248.method_9507(under), 8.0, 0.22);
                level.method_43128(null, feet.field_1352, feet.field_1351, feet.field_1350,
                        under.method_26231().method_10593(), class_3419.field_15248, 1.2F, 0.7F);
                level.method_43128(null, feet.field_1352, feet.field_1351, feet.field_1350, ModSounds.LEAP_SLAM,
                        class_3419.field_15248, 0.6F, 1.3F);
            }
            case PULL -> {
                // Two boulders come up out of the ground on either side of the target.
                class_243 side = new class_243(-flat.field_1350, 0.0, flat.field_1352);
                // A full crush raises 2.1-block boulders at the full spread. A quick one raises
                // 1.2-block boulders at 80% of it.
                float size = crush.full ? 2.1F : 1.2F;
                double sp = c.foldCrushBoulderSpread * (crush.full ? 1.0 : 0.8);
                crush.leftGround = groundBelow(level, crush.last.method_1019(side.method_1021(sp)));
                crush.rightGround = groundBelow(level, crush.last.method_1020(side.method_1021(sp)));
                crush.left = spawnBoulder(level, crush.leftGround, size);
                crush.right = spawnBoulder(level, crush.rightGround, size);

                int pt = crush.full ? PULL_TICKS : QUICK_PULL_TICKS;
                for (FoldBoulder mini : new FoldBoulder[]{crush.left, crush.right}) {
                    class_243 g = mini == crush.left ? crush.leftGround : crush.rightGround;
                    Fx.send(level, g, 23, g.field_1352, g.field_1351, g.field_1350, crush.full ? 2.8 : 1.8, pt, 30.0);
                    Fx.send(level, g, 38, mini.method_5628(),
                            new double[]{pt, g.field_1352, g.field_1351, g.field_1350, mini.size() * 0.6,
                                    class_2248.method_9507(mini.block())});
                    Fx.send(level, g, 22, mini.method_5628(),
                            new double[]{crush.player.method_5628(), pt + (crush.full ? 8 : 0) + 2, 0.0,
                                    g.field_1352, g.field_1351, g.field_1350});
                    level.method_43128(null, g.field_1352, g.field_1351, g.field_1350,
                            mini.block().method_26231().method_10595(), class_3419.field_15248, 1.3F, 0.5F);
                }
                level.method_43128(null, crush.last.field_1352, crush.last.field_1351, crush.last.field_1350,
                        ModSounds.FOLD_LIFT, class_3419.field_15248, 1.4F, 0.45F);
            }
            case HOLD -> {
                Fx.send(level, player.method_19538(), 34, player.method_5628(), new double[]{16.0, 18.0, 0.0, 0.0, 0.0});
                Fx.send(level, player.method_19538(), 37, player.method_5628(), new double[]{18.0});
                level.method_43128(null, crush.last.field_1352, crush.last.field_1351, crush.last.field_1350,
                        ModSounds.FOLD_CHARGED, class_3419.field_15248, 1.0F, 0.75F);
            }
            case CLAP -> {
                // HOLD pinned the boulders still, and the clap frees them to close in.
                if (crush.left != null) {
                    crush.left.setStill(false);
                }
                if (crush.right != null) {
                    crush.right.setStill(false);
                }
                level.method_43128(null, crush.last.field_1352, crush.last.field_1351, crush.last.field_1350,
                        ModSounds.FOLD_LAUNCH, class_3419.field_15248, 1.3F, 0.5F);
            }
            case CRUSH -> {
                class_243 at = crush.last;
                class_243 side = sideOf(crush);
                if (crush.target.method_5805()) {
                    crush.target.field_6008 = 0;
                    // The left boulder is the direct source while it exists, and the player is
                    // always the attacker.
                    crush.target.method_5643(level.method_48963()
                                    .method_48815(crush.left != null ? crush.left : player, player),
                            crush.full ? c.foldCrushDamage : c.foldCrushQuickDamage);
                    // The target is stopped at the moment of the hit so it stays between the
                    // boulders.
                    crush.target.method_18799(class_243.field_1353);
                    crush.target.field_6037 = true;
                    Fx.send(level, at, 12, crush.target.method_5628(), new double[]{crush.full ? 8.0 : 3.0});
                }
                crush.crushAt = at;
                Fx.send(level, at, 31, at.field_1352, at.field_1351, at.field_1350,
                        side.field_1352, 0.0, side.field_1350, crush.full ? 2.0 : 1.4);
                Fx.send(level, at, 13, at.field_1352, at.field_1351, at.field_1350,
                        crush.full ? 1.2 : 0.6, crush.player.method_5628());
                level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, ModSounds.LEAP_SLAM,
                        class_3419.field_15248, 1.6F, 0.5F);
                level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_14833,
                        class_3419.field_15248, 0.8F, 0.5F);
                if (crush.full) {
                    level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_16865,
                            class_3419.field_15248, 1.2F, 0.5F);
                } else {
                    // The quick crush bursts its boulders at once; the full one does so a few ticks later.
                    burst(crush);
                }
            }
            default -> {
            }
        }
    }

    private static void crushTick(Crush crush) {
        crush.t++;
        class_3222 player = crush.player;
        if (crush.target.method_5805()) {
            crush.last = crush.target.method_5829().method_1005();
        }
        int in = crush.t - crush.beatAt;
        MelrovexConfig c = MelrovexConfig.get();
        // Zeroed every tick for the whole crush, so the launch, vault and drag never build up fall
        // damage.
        player.field_6017 = 0.0F;

        class_3218 level = player.method_51469();
        // A full crush keeps the player near where they should stand, except while they are flying.
        if (crush.full && crush.beat != LAUNCH && crush.beat != KICK && crush.beat != VAULT && crush.beat != END
                && (crush.beat != LAND || in >= 1)) {
            // Steering starts only when the player is more than 0.35 blocks off horizontally. It
            // then moves 40% of the offset per tick and keeps the vertical velocity.
            class_243 off = crush.stand.method_1020(player.method_19538()).method_18805(1.0, 0.0, 1.0);
            if (off.method_1027() > 0.35 * 0.35) {
                player.method_18799(off.method_1021(0.4).method_1031(0.0, player.method_18798().field_1351, 0.0));
                player.field_6037 = true;
            }
        }

        // A dragged target is held at the pin until the crush.
        if (crush.pin != null && crush.beat > DRAG && crush.beat < CRUSH && crush.target.method_5805()) {
            // This applies from LAUNCH through CLAP, including the full crush's boulder beats. A
            // boss that skipped DRAG has no pin and is never held.
            moveTarget(crush.target, crush.pin);
        }

        switch (crush.beat) {
            case READY -> {
                if (in < 3) {
                    still(player);
                }
                if (in >= READY_TICKS) {
                    // A target off the ground is dragged down first; bosses skip straight to the boulders.
                    boolean airborne = crush.target.method_23318()
                            - groundBelow(level, crush.target.method_19538()).field_1351 > 1.0
                            || crush.target.method_23318() - player.method_23318() > 1.5;
                    // More than 1 block above its ground, or 1.5 above the player, counts as
                    // airborne. A boss goes straight to PULL, skipping the launch, vault and
                    // landing.
                    if (airborne) {
                        beat(crush, crush.target.method_5864().method_20210(ConventionalEntityTypeTags.BOSSES)
                                ? PULL : DRAG);
                    } else {
                        beat(crush, LAUNCH);
                    }
                }
            }
            case DRAG -> {
                // A few ticks of shaking in place, then a fast pull toward the pin that drops late.
                if (in < 4) {
                    moveTarget(crush.target, crush.dragFrom.method_1019(jitter(0.08)));
                } else {
                    // The drag takes ticks 4 to 10. The sideways part eases out while the drop is
                    // cubic, so the target falls late. At in = 7, f = 0.5 gives 75% across but
                    // only 12.5% down.
                    double f = Math.min(1.0, (in - 4) / 6.0);
                    double out = 1.0 - (1.0 - f) * (1.0 - f);
                    double down = f * f * f;
                    moveTarget(crush.target, new class_243(
                            class_3532.method_16436(out, crush.dragFrom.field_1352, crush.pin.field_1352),
                            class_3532.method_16436(down, crush.dragFrom.field_1351, crush.pin.field_1351),
                            class_3532.method_16436(out, crush.dragFrom.field_1350, crush.pin.field_1350)));
                }
                if (in >= DRAG_TICKS) {
                    // The target hits the ground.
                    class_243 stone = crush.pin;
                    class_2680 under = groundUnder(level, stone.method_1031(0.0, 0.5, 0.0));

                    crush.target.field_6017 = 0.0F;
                    crush.target.method_6092(new class_1293(class_1294.field_5909, 120, 4, false, false));

                    Fx.send(level, stone, 31, stone.field_1352, stone.field_1351 + 0.3, stone.field_1350,
                            0.0, 1.0, 0.0, 1.4);
                    Fx.send(level, stone, 23, stone.field_1352, stone.field_1351, stone.field_1350, 3.2, 4.0, 50.0);
                    Fx.send(level, stone, 11, stone.field_1352, stone.field_1351 + 0.05, stone.field_1350, 3.0);
                    Fx.send(level, stone, 32, stone.field_1352, stone.field_1351 + 0.2, stone.field_1350,
                            class_2248.method_9507(under), 12.0, 0.35);
                    Fx.send(level, stone, 13, stone.field_1352, stone.field_1351, stone.field_1350,
                            0.8, crush.player.method_5628());
                    level.method_43128(null, stone.field_1352, stone.field_1351, stone.field_1350, ModSounds.LEAP_SLAM,
                            class_3419.field_15248, 1.4F, 0.7F);
                    level.method_43128(null, stone.field_1352, stone.field_1351, stone.field_1350,
                            under.method_26231().method_10595(), class_3419.field_15248, 1.3F, 0.5F);
                    beat(crush, LAUNCH);
                }
            }
            case LAUNCH -> {
                // Follow the launch path step by step until it ends or a wall stops it.
                class_243 to = launchTo(crush, level);
                int spr = crush.launchTicks;
                // The first two ticks ignore wall contact, so a launch that starts against a wall
                // is not cut off at once.
                boolean fly = in < spr && (in <= 2 || !player.field_5976);
                if (fly) {
                    player.method_18799(launchPoint(crush, to, (in + 1.0) / spr)
                            .method_1020(launchPoint(crush, to, (double) in / spr)));
                    player.field_6037 = true;
                } else {
                    // arrived is true only if every step ran and no wall was touched at the end.
                    // KICK uses it to decide whether the kick can reach.
                    crush.arrived = in >= spr && !player.field_5976;
                    beat(crush, KICK);
                }
            }
            case KICK -> {
                still(player);
                if (crush.target.method_5805()) {
                    crush.target.method_18799(class_243.field_1353);
                    crush.target.field_6037 = true;
                }
                if (in >= KICK_TICKS) {
                    beat(crush, VAULT);
                }
            }
            case VAULT -> {
                int vt = crush.vaultTicks;
                if (in < vt) {
                    class_243 cur = arc(crush.from, crush.to, crush.top, vaultProgress((double) in / vt));
                    class_243 to = arc(crush.from, crush.to, crush.top, vaultProgress((double) (in + 1) / vt));
                    player.method_18799(to.method_1020(cur));
                    player.field_6037 = true;
                } else {
                    beat(crush, LAND);
                }
            }
            case LAND -> {
                if (in < 2) {
                    still(player);
                }
                if (in >= LAND_TICKS) {
                    beat(crush, PULL);
                }
            }
            case PULL -> {
                // The boulders rise from the ground to either side of the target; a full crush
                // heaves them up in three steps, shaking harder at the start and end of each.
                int ticks = crush.full ? PULL_TICKS : QUICK_PULL_TICKS;
                double f = class_3532.method_15350((double) in / ticks, 0.0, 1.0);
                // heave gives the full crush its three steps. ease gives the quick one a single
                // rise.
                double e = crush.full ? heave(f) : ease(f);
                class_243 side = sideOf(crush);
                double sp = c.foldCrushBoulderSpread * (crush.full ? 1.0 : 0.8);
                // The full pull splits 30 ticks into thirds of 10. The cracks fire at ticks 2, 12
                // and 22, and the last one rips free. The quick pull's 8 ticks give thirds of 2,
                // but its shake does not depend on them.
                int seg = ticks / 3;
                int k = Math.min(2, in / seg);
                double u = (double) (in - k * seg) / seg;
                double shake = crush.full ? (u < 0.15 || u > 0.7 ? 0.1 : 0.04) : 0.03;
                place(crush.left, crush.leftGround.method_35590(crush.last.method_1019(side.method_1021(sp)), e)
                        .method_1019(jitter(shake)));
                place(crush.right, crush.rightGround.method_35590(crush.last.method_1020(side.method_1021(sp)), e)
                        .method_1019(jitter(shake)));
                // Early in each heave the ground cracks; the last one rips the stones free.
                if (crush.full && in - k * seg == 2 && in < ticks) {
                    boolean rip = k == 2;
                    for (FoldBoulder mini : new FoldBoulder[]{crush.left, crush.right}) {
                        if (mini != null) {
                            class_243 g = mini == crush.left ? crush.leftGround : crush.rightGround;
                            Fx.send(level, g, 32, g.field_1352, g.field_1351 + 0.2, g.field_1350,
                                    class_2248.method_9507(mini.block()), rip ? 12.0 : 5.0, rip ? 0.38 : 0.2);
                            Fx.send(level, g, 11, g.field_1352, g.field_1351 + 0.05, g.field_1350,
                                    rip ? 3.2 : 1.6 + k * 0.4);
                            if (rip) {
                                Fx.send(level, g, 31, g.field_1352, g.field_1351 + 0.4, g.field_1350,
                                        0.0, 1.0, 0.0, 1.0);
                            }
                            level.method_43128(null, g.field_1352, g.field_1351, g.field_1350,
                                    mini.block().method_26231().method_10595(), class_3419.field_15248,
                                    rip ? 1.4F : 1.0F, 0.45F + 0.1F * k);
                        }
                    }
                    level.method_43128(null, crush.last.field_1352, crush.last.field_1351, crush.last.field_1350,
                            rip ? ModSounds.LEAP_SLAM : ModSounds.FOLD_LIFT, class_3419.field_15248,
                            rip ? 1.2F : 0.9F, 0.5F + 0.1F * k);
                    if (rip) {
                        Fx.send(level, crush.last, 13, crush.last.field_1352, crush.last.field_1351,
                                crush.last.field_1350, 0.5, crush.player.method_5628());
                    }
                }
                if (in >= ticks) {
                    if (crush.full) {
                        if (crush.left != null) {
                            crush.left.setStill(true);
                        }
                        if (crush.right != null) {
                            crush.right.setStill(true);
                        }
                        beat(crush, HOLD);
                    } else {
                        beat(crush, CLAP);
                    }
                }
            }
            case HOLD -> {
                class_243 side = sideOf(crush);
                double sp = c.foldCrushBoulderSpread;
                place(crush.left, crush.last.method_1019(side.method_1021(sp)).method_1019(jitter(0.03)));
                place(crush.right, crush.last.method_1020(side.method_1021(sp)).method_1019(jitter(0.03)));
                if (in >= HOLD_TICKS) {
                    beat(crush, CLAP);
                }
            }
            case CLAP -> {
                // The boulders swing a little wider, then close in on the target.
                int clap = crush.full ? CLAP_TICKS : QUICK_CLAP_TICKS;
                class_243 side = sideOf(crush);
                double sp = c.foldCrushBoulderSpread * (crush.full ? 1.0 : 0.8);
                double w = (double) in / clap;
                // In the first quarter the gap widens from sp to sp + 0.4. After that it closes as
                // 1 − x³, slowly at first and fastest at the end, reaching 0.8 (full) or 0.55
                // (quick).
                double gap = w < 0.25 ? sp + 0.4 * Math.sin((w / 0.25) * Math.PI / 2.0)
                        : (crush.full ? 0.8 : 0.55) + (sp + 0.4 - 0.8)
                                * (1.0 - Math.pow((w - 0.25) / 0.75, 3.0));
                place(crush.left, crush.last.method_1019(side.method_1021(gap)));
                place(crush.right, crush.last.method_1020(side.method_1021(gap)));
                if (in >= clap) {
                    beat(crush, CRUSH);
                }
            }
            case CRUSH -> {
                // A full crush grinds the boulders on the target before they burst.
                if (crush.full && in < CRUSH_BURST) {
                    // For the first 6 ticks the boulders sit 0.75 either side of the crush point.
                    // The target's feet are held half its height below that point, which puts its
                    // centre on the crush point.
                    class_243 side = sideOf(crush);
                    place(crush.left, crush.crushAt.method_1019(side.method_1021(0.75)).method_1019(jitter(0.07)));
                    place(crush.right, crush.crushAt.method_1020(side.method_1021(0.75)).method_1019(jitter(0.07)));
                    if (crush.target.method_5805()) {
                        moveTarget(crush.target,
                                crush.crushAt.method_1023(0.0, crush.target.method_17682() * 0.5, 0.0));
                    }
                }
                if (crush.full && in == CRUSH_BURST) {
                    burst(crush);
                }
                if (crush.full && in == 11) {
                    // The tick-11 aftershock fires only if ground lies within 4 blocks below the
                    // crush point.
                    class_243 g = groundBelow(level, crush.crushAt);
                    if (crush.crushAt.field_1351 - g.field_1351 < 4.0) {
                        Fx.send(level, g, 36, g.field_1352, g.field_1351, g.field_1350, 4.5, 9.0);
                        Fx.send(level, g, 13, g.field_1352, g.field_1351, g.field_1350, 0.5, crush.player.method_5628());
                        level.method_43128(null, g.field_1352, g.field_1351, g.field_1350, class_3417.field_43154,
                                class_3419.field_15248, 1.5F, 0.6F);
                        level.method_43128(null, g.field_1352, g.field_1351, g.field_1350, ModSounds.FOLD_SHATTER,
                                class_3419.field_15248, 1.0F, 1.3F);
                    }
                }
                if (in >= CRUSH_TICKS) {
                    beat(crush, END);
                }
            }
            default -> {
            }
        }
    }

    /** The horizontal direction from the player to the target. */
    private static class_243 flatTo(Crush crush) {
        // Uses the target's last known centre, which crushTick refreshes before each beat, so the
        // direction follows a moving target.
        class_243 to = crush.last.method_1020(crush.player.method_19538());
        class_243 flat = new class_243(to.field_1352, 0.0, to.field_1350);
        // Standing on the target: fall back to the flat look direction.
        return flat.method_1027() < 1.0E-4
                ? crush.player.method_5828(1.0F).method_18805(1.0, 0.0, 1.0).method_1029()
                : new class_243(to.field_1352, 0.0, to.field_1350).method_1029();
    }

    private static class_243 sideOf(Crush crush) {
        class_243 flat = flatTo(crush);
        return new class_243(-flat.field_1350, 0.0, flat.field_1352);
    }

    private static final class_2960 ROOT = Melrovex.id("fold_crush_hold");

    /** Kinds of block the sense reports. */
    static final int SENSE_CACHE = 0, SENSE_GRACE = 1, SENSE_CORE = 2,
            SENSE_CRYSTAL = 3, SENSE_STRUCTURE = 4;

    /** Takes away movement speed and jumping while a full crush runs. */
    private static void root(class_3222 player) {
        // Multiplies the total by −1 + 1 = 0, taking speed and jump strength to zero. unroot
        // removes it by the same ROOT id. beginHold's drop unroots before any new crush roots
        // again.
        class_1322 none = new class_1322(ROOT, -1.0, class_1322.class_1323.field_6331);
        for (class_6880<class_1320> attribute : List.of(class_5134.field_23719, class_5134.field_23728)) {
            class_1324 a = player.method_5996(attribute);
            if (a != null) {
                a.method_55696(none);
            }
        }
    }

    private static void unroot(class_3222 player) {
        for (class_6880<class_1320> attribute : List.of(class_5134.field_23719, class_5134.field_23728)) {
            class_1324 a = player.method_5996(attribute);
            if (a != null) {
                a.method_6200(ROOT);
            }
        }
    }

    private static void still(class_3222 player) {
        player.method_18799(class_243.field_1353);
        player.field_6037 = true;
    }

    /**
     * Ground between the player and the target to drag the target onto: within a block and a half
     * of the player's height and with room for the target, searched from the target's distance
     * inward. Falls back to the ground three blocks out.
     */
    private static class_243 dragGround(class_3218 level, class_3222 player, class_1309 target, class_243 flat) {
        class_243 from = player.method_19538();
        double far = Math.max(5.0, Math.hypot(target.method_23317() - from.field_1352,
                target.method_23321() - from.field_1350));
        // The search runs in half-block steps from max(5, distance) down to 3. An 8-block target
        // gives 11 candidates, each looked up from 2.5 above the player.
        for (double s = far; s >= 3.0; s -= 0.5) {
            class_243 g = groundBelow(level, new class_243(from.field_1352 + flat.field_1352 * s,
                    from.field_1351 + 2.5, from.field_1350 + flat.field_1350 * s));
            // Accepts ground within 1.5 blocks of the player's height that has room for the
            // target's box standing on it.
            if (Math.abs(g.field_1351 - from.field_1351) <= 1.5
                    && level.method_8587(target, target.method_5864().method_18386().method_30757(g))) {
                return g;
            }
        }
        return groundBelow(level, new class_243(from.field_1352 + flat.field_1352 * 3.0, from.field_1351 + 1.0,
                from.field_1350 + flat.field_1350 * 3.0));
    }

    /** Players are steered there by velocity so their client follows; anything else is set in place. */
    private static void moveTarget(class_1309 target, class_243 p) {
        // A player is steered by the gap to the point as velocity, so their client follows.
        // Anything else is placed directly and stopped.
        if (target instanceof class_1657) {
            target.method_18799(p.method_1020(target.method_19538()));
            target.field_6037 = true;
        } else {
            target.method_5814(p.field_1352, p.field_1351, p.field_1350);
            target.method_18799(class_243.field_1353);
        }
        target.field_6017 = 0.0F;
    }

    /** Where the launch ends: just short of the target, at most half a block above the ground there. */
    private static class_243 launchTo(Crush crush, class_3218 level) {
        class_243 flat = flatTo(crush);
        // Stops 1.4 blocks short along the approach and 0.4 of the player's height below the
        // target's centre. For a 1.8-tall player that is 0.72 below it.
        class_243 to = crush.last.method_1020(flat.method_1021(1.4))
                .method_1023(0.0, crush.player.method_17682() * 0.4, 0.0);
        double floor = groundBelow(level, to.method_1031(0.0, 0.5, 0.0)).field_1351;
        return to.field_1351 > floor + 0.5 ? new class_243(to.field_1352, floor + 0.5, to.field_1350) : to;
    }

    /** A point along the launch: eased toward the end, with a small hop on the way. */
    private static class_243 launchPoint(Crush crush, class_243 to, double f) {
        f = class_3532.method_15350(f, 0.0, 1.0);
        // Eases out with exponent 1.4. The hop peaks at mid-path at 7% of the distance, capped at
        // 0.7. For example, 5 blocks hops 0.35 and 10 or more hops 0.7.
        double c = 1.0 - Math.pow(1.0 - f, 1.4);
        double hop = Math.min(0.7, crush.origin.method_1022(to) * 0.07) * Math.sin(Math.PI * f);
        return crush.origin.method_35590(to, c).method_1031(0.0, hop, 0.0);
    }

    /**
     * The vault's timing: quick off the ground, slow over the top, quick into the landing.
     */
    private static double vaultProgress(double t) {
        t = class_3532.method_15350(t, 0.0, 1.0);
        // Both halves meet at 0.5 with zero slope, so the arc slows over the top. For example, t =
        // 0.25 gives about 0.34 and t = 0.75 about 0.69.
        return t < 0.5 ? 0.5 * (1.0 - Math.pow(1.0 - 2.0 * t, 1.6)) : 0.5 + 0.5 * Math.pow(2.0 * t - 1.0, 1.4);
    }

    /**
     * A curve from {@code from} to {@code to} whose height at its midpoint is {@code top}. The
     * server moves the player along it; clients get the same numbers.
     */
    private static class_243 arc(class_243 from, class_243 to, double top, double f) {
        class_243 p = from.method_35590(to, f);
        double y = (1.0 - f) * (1.0 - f) * from.field_1351
                + 2.0 * f * (1.0 - f) * (2.0 * top - (from.field_1351 + to.field_1351) / 2.0) + f * f * to.field_1351;
        return new class_243(p.field_1352, y, p.field_1350);
    }

    /** Three heaves: each waits, rises past its mark, then settles back onto it. */
    private static double heave(double f) {
        // Each heave starts where the previous one settled (lo[i+1] == peak[i]). The last
        // overshoots to 1.1 and settles on 1.0, so f = 1 returns exactly 1.0.
        double[] lo = {0.0, 0.17, 0.44}, hi = {0.22, 0.5, 1.1}, peak = {0.17, 0.44, 1.0};
        double seg = class_3532.method_15350(f, 0.0, 1.0) * 3.0;
        int i = Math.min(2, (int) seg);
        double u = seg - i;
        if (u < 0.15) {
            return lo[i];
        }
        if (u < 0.7) {
            return lo[i] + (hi[i] - lo[i]) * ease((u - 0.15) / 0.55);
        }
        double s = (u - 0.7) / 0.3;
        return hi[i] + (peak[i] - hi[i]) * s * s * (3.0 - 2.0 * s);
    }

    /**
     * The boulders burst at the crush point. Effects on the ground are added only when the ground
     * is near; the target is bumped upward unless it is a boss.
     */
    private static void burst(Crush crush) {
        class_3218 level = crush.player.method_51469();
        class_243 at = crush.crushAt;
        class_243 ground = groundBelow(level, at);
        // Ground effects are added only within 4 blocks below the burst. Higher up, the burst
        // centres on the crush point itself.
        boolean low = at.field_1351 - ground.field_1351 < 4.0;

        Fx.send(level, at, 35, at.field_1352, low ? ground.field_1351 : at.field_1351, at.field_1350,
                crush.full ? 6.5 : 3.0);
        Fx.send(level, at, 31, at.field_1352, at.field_1351, at.field_1350, 0.0, 1.0, 0.0, crush.full ? 2.8 : 1.4);
        Fx.send(level, at, 13, at.field_1352, at.field_1351, at.field_1350, crush.full ? 1.5 : 0.6,
                crush.player.method_5628());

        if (low) {
            Fx.send(level, at, 11, at.field_1352, ground.field_1351 + 0.05, at.field_1350, crush.full ? 7.0 : 2.5);
            Fx.send(level, at, 11, at.field_1352, ground.field_1351 + 0.05, at.field_1350, crush.full ? 3.5 : 1.5);
            Fx.send(level, ground, 23, at.field_1352, ground.field_1351, at.field_1350,
                    crush.full ? 5.5 : 2.6, 3.0, 60.0);
        }
        for (FoldBoulder mini : new FoldBoulder[]{crush.left, crush.right}) {
            if (mini == null) {
                continue;
            }
            int matter = class_2248.method_9507(mini.block());
            class_243 centre = mini.method_19538().method_1031(0.0, mini.size() * 0.5, 0.0);
            Fx.send(level, centre, 24, centre.field_1352, centre.field_1351, centre.field_1350, matter);
            Fx.send(level, centre, 32, centre.field_1352, centre.field_1351, centre.field_1350, matter,
                    crush.full ? 20.0 : 7.0, crush.full ? 0.6 : 0.3);
            mini.method_31472();
        }
        // Nulled after discarding, so place() skips them on later ticks and drop() and the clock
        // do not discard them again.
        crush.left = crush.right = null;
        if (crush.target.method_5805() && !crush.target.method_5864().method_20210(ConventionalEntityTypeTags.BOSSES)) {
            crush.target.method_5762(0.0, 0.3, 0.0);
        }

        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, ModSounds.FOLD_SHATTER,
                class_3419.field_15248, 1.6F, 0.6F);
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                class_3417.field_15152.comp_349(), class_3419.field_15248,
                crush.full ? 1.2F : 0.6F, 0.7F);
    }

    /**
     * x and z vary by ±amount, y by only ±amount / 2.
     */
    private static class_243 jitter(double amount) {
        return new class_243((RANDOM.method_43058() - 0.5) * 2.0 * amount,
                (RANDOM.method_43058() - 0.5) * amount,
                (RANDOM.method_43058() - 0.5) * 2.0 * amount);
    }

    private static double ease(double t) {
        t = class_3532.method_15350(t, 0.0, 1.0);
        // A cubic ease-out that clamps t to [0, 1]. For example, t = 0.5 gives 0.875.
        return 1.0 - (1.0 - t) * (1.0 - t) * (1.0 - t);
    }

    /** Centres a boulder on a point; a null boulder is skipped. */
    private static void place(@Nullable FoldBoulder mini, class_243 centre) {
        if (mini != null) {
            // The boulder's position is its base, so half its size comes off to centre it.
            mini.method_5814(centre.field_1352, centre.field_1351 - mini.size() / 2.0F, centre.field_1350);
        }
    }

    private static FoldBoulder spawnBoulder(class_3218 level, class_243 ground, float size) {
        FoldBoulder mini = new FoldBoulder(ModEntities.FOLD_BOULDER, level);
        mini.setup(groundUnder(level, ground.method_1031(0.0, 0.5, 0.0)), size);
        // It starts with its top level with the ground and sinks in deeper the larger it is. The
        // first PULL tick moves it to half-buried.
        mini.method_5814(ground.field_1352, ground.field_1351 - size, ground.field_1350);
        level.method_8649(mini);
        return mini;
    }

    /**
     * The top of the first block with a collision shape at or below {@code p}, looking 24 blocks
     * down; {@code p} itself if there is none.
     */
    private static class_243 groundBelow(class_3218 level, class_243 p) {
        // The search starts in the block containing p. If p is inside a solid block, its top is
        // returned. After 24 empty blocks, p comes back unchanged, so callers then keep their own
        // height.
        class_2338.class_2339 m = class_2338.method_49638(p).method_25503();
        for (int i = 0; i < 24; i++) {
            class_2680 s = level.method_8320(m);
            if (!s.method_26220(level, m).method_1110()) {
                return new class_243(p.field_1352, m.method_10264() + 1.0, p.field_1350);
            }
            m.method_10100(0, -1, 0);
        }
        return p;
    }

    /**
     * The block the ground at {@code p} is made of: the first full-cube block without a block
     * entity that renders as a model, looking 24 blocks down and stopping at any other solid block.
     * Stone if none is found.
     */
    private static class_2680 groundUnder(class_3218 level, class_243 p) {
        class_2338.class_2339 m = class_2338.method_49638(p).method_25503();
        for (int i = 0; i < 24; i++) {
            class_2680 s = level.method_8320(m);
            // Air and blocks without collision, such as plants, are skipped. A solid block that
            // fails the full-cube, no-block-entity, model-rendered test ends the search with
            // stone.
            if (!s.method_26215()) {
                if (s.method_26234(level, m) && !s.method_31709() && s.method_26217() == class_2464.field_11458) {
                    return s;
                }
                if (!s.method_26220(level, m).method_1110()) {
                    break;
                }
            }
            m.method_10100(0, -1, 0);
        }
        return class_2246.field_10340.method_9564();
    }

    // -------------------------------------------------------------------------------- the sense

    /**
     * Cancels any charge, crush and sense the player has going, and removes the crush's boulders.
     */
    static void drop(class_3222 player) {
        CHARGES.remove(player.method_5667());
        Crush crush = CRUSHES.remove(player.method_5667());
        if (crush != null) {
            for (FoldBoulder mini : new FoldBoulder[] {crush.left, crush.right}) {
                if (mini != null) {
                    mini.method_31472();
                }
            }
        }
        // The root is lifted even when there was no crush. Slides and fall waivers are not
        // cleared.
        unroot(player);
        SENSED.remove(player.method_5667());
    }

    /**
     * The sense: marks living things in range as exposed and sends the player the creatures and
     * notable blocks found around them.
     */
    static void sense(class_3222 player) {
        MelrovexConfig c = MelrovexConfig.get();
        class_1792 item = ModItems.FOLD_GAUNTLET;
        // No message here. beginHold already reported a cooldown when the sense was readied.
        if (!FoldCooldowns.ready(player, FoldCooldowns.SENSE)) {
            return;
        }
        if (!GraceStorage.tryConsume(player, c.foldSenseGrace)) {
            noGrace(player, item);
            return;
        }
        SENSED.put(player.method_5667(), player.method_37908().method_8510());
        FoldCooldowns.start(player, FoldCooldowns.SENSE, c.foldSenseCooldown);
        class_3218 level = player.method_51469();
        level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                ModSounds.FOLD_SENSE, class_3419.field_15248, 1.0F, 1.0F);
        double radius = c.foldSenseRadius;
        class_243 o = player.method_19538();
        // Header: origin xyz, radius, duration, pulse count, pulse gap, ripple speed. Then the
        // entity count and ids, then the block count and (x, y, z, kind) per block.
        List<Double> data = new ArrayList<>(List.of(
                o.field_1352, o.field_1351, o.field_1350, radius, (double) c.foldSenseTicks,
                (double) c.foldSensePulses, (double) c.foldSensePulseGap, (double) c.foldSenseRippleSpeed));
        // Searches a cube of the radius, then keeps only living things within the sphere.
        List<class_1297> found = level.method_8333(player, new class_238(o, o).method_1014(radius),
                e -> e instanceof class_1309 && e.method_5805() && e.method_5707(o) <= radius * radius);
        for (class_1297 e : found) {
            // Exposure skips players this player may not hurt, but their ids are still sent below.
            if (e instanceof class_1309 living && (!(e instanceof class_1657 other) || player.method_7256(other))) {
                living.method_37222(new class_1293(ModEffects.EXPOSED,
                        c.foldSenseTicks, 0, false, false, true), player);
            }
        }
        // At most 64 ids. With the block caps of 80 and 360, the message is at most 8 + 1 + 64 + 1
        // + 4·440 = 1834 values, under the 2048 cut below.
        int ne = Math.min(64, found.size());
        data.add((double) ne);
        for (int i = 0; i < ne; i++) {
            data.add((double) found.get(i).method_5628());
        }
        // Structure blocks go in their own, larger list so they cannot crowd out the rest.
        List<double[]> key = new ArrayList<>();
        List<double[]> shape = new ArrayList<>();
        class_2338 centre = player.method_24515();
        int ri = (int) Math.ceil(radius);
        class_2338.class_2339 mPos = new class_2338.class_2339();
        // Always 12 blocks up and down whatever the radius, and also clipped to the sphere. The
        // lowest layers are scanned first, so they fill the caps first.
        for (int dy = -12; dy <= 12; dy++) {
            for (int dx = -ri; dx <= ri; dx++) {
                for (int dz = -ri; dz <= ri; dz++) {
                    if (dx * dx + dy * dy + dz * dz > radius * radius) {
                        continue;
                    }
                    mPos.method_10103(centre.method_10263() + dx, centre.method_10264() + dy, centre.method_10260() + dz);
                    int kind = senseKind(level.method_8320(mPos));
                    if (kind < 0) {
                        continue;
                    }
                    double[] v = {mPos.method_10263(), mPos.method_10264(), mPos.method_10260(), kind};
                    if (kind == SENSE_STRUCTURE) {
                        if (shape.size() < 360) {
                            shape.add(v);
                        }
                    } else if (key.size() < 80) {
                        key.add(v);
                    }
                }
            }
        }
        // This is the count of blocks collected, which with the current caps always fits the
        // message.
        data.add((double) (key.size() + shape.size()));
        for (double[] v : key) {
            for (double d : v) {
                data.add(d);
            }
        }
        for (double[] v : shape) {
            for (double d : v) {
                data.add(d);
            }
        }
        double[] arr = new double[Math.min(data.size(), 2048)];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = data.get(i);
        }
        Fx.sendTo(player, 28, -1, arr);
    }

    /** The kind of block the sense reports, or -1 for any other block. */
    private static int senseKind(class_2680 s) {
        var b = s.method_26204();
        if (b == ModBlocks.VESPERINE_CACHE) {
            return SENSE_CACHE;
        }
        if (b == ModBlocks.GRACE_CLUSTER) {
            return SENSE_GRACE;
        }
        if (b == ModBlocks.SIPHON_CORE) {
            return SENSE_CORE;
        }
        if (b == ModBlocks.DUSK_CRYSTAL_CLUSTER || b == ModBlocks.LARGE_DUSK_CRYSTAL_BUD) {
            return SENSE_CRYSTAL;
        }
        if (b == ModBlocks.LANDER_HULL || b == ModBlocks.CRACKED_LANDER_HULL
                || b == ModBlocks.LITANY_SEAM || b == ModBlocks.FLICKERING_LITANY_SEAM
                || b == ModBlocks.VESPERINE_STONE
                || b == ModBlocks.VESPERINE_BRICKS || b == ModBlocks.HEWN_VESPERINE_STONE) {
            return SENSE_STRUCTURE;
        }
        return -1;
    }

    /** Not enough grace: tells the player, cancels the charge and briefly cools the item down. */
    static void noGrace(class_3222 player, @Nullable class_1792 item) {
        player.method_7353(
                class_2561.method_43471("message.melrovex.device.no_grace").method_27692(class_124.field_1080), true);
        player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                ModSounds.FOLD_EMPTY, class_3419.field_15248, 0.8F, 1.0F);
        if (item != null) {
            // A short 10-tick item cooldown. Any crush in progress is left alone.
            player.method_7357().method_7906(item, 10);
        }

        CHARGES.remove(player.method_5667());
        Fx.sendTo(player, 30, -1);
        pose(player, POSE_STOP);
    }

    /** Tells the player the ability is still cooling down. */
    static void recharging(class_3222 player) {
        player.method_7353(
                class_2561.method_43471("message.melrovex.device.recharging").method_27692(class_124.field_1080), true);
        player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                ModSounds.FOLD_EMPTY, class_3419.field_15248, 0.4F, 1.3F);
    }

    static void pose(class_3222 player, int pose) {
        Fx.send(player.method_51469(), player.method_19538(), 25, player.method_5628(), new double[]{pose});
    }

    // -------------------------------------------------------------------------------- the clock

    private static void tick(MinecraftServer server) {
        Iterator<Slide> it = SLIDES.iterator();
        while (it.hasNext()) {
            Slide s = it.next();
            if (s.entity.method_31481()) {
                it.remove();
                continue;
            }
            s.t++;
            // Velocity is the gap between the next point on the path and where the entity is now,
            // so drift is corrected every tick. f reaches exactly 1 on the last tick.
            double f = (double) s.t / s.ticks;
            double e = s.push ? 1.0 - (1.0 - f) * (1.0 - f) : f * f * (3.0 - 2.0 * f); // a push eases out, a pull eases in and out
            class_243 to = along(s.path, e);
            class_243 v = to.method_1020(s.entity.method_19538());
            if (s.t >= s.ticks) {
                class_243 last = s.path[s.path.length - 1].method_1020(s.path[s.path.length - 2]);
                // On the last tick the eased target velocity is replaced. A push keeps 0.35 along
                // the last segment, and a pull stops dead. The slide is then dropped.
                v = s.push ? last.method_1029().method_1021(0.35) : class_243.field_1353;
                it.remove();
            }
            s.entity.method_18799(v);
            s.entity.field_6037 = true;
            s.entity.field_6017 = 0.0F;
        }

        // A charge ends once the player stops using the gauntlet.
        Iterator<Map.Entry<UUID, Charge>> it1 = CHARGES.entrySet().iterator();
        while (it1.hasNext()) {
            Map.Entry<UUID, Charge> entry = it1.next();
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            // A charge survives only while its player is online and still using a gauntlet. For an
            // offline player the entry is just dropped, with nothing sent.
            if (player != null && player.method_6115() && player.method_6030().method_7909() instanceof FoldGauntletItem) {
                continue;
            }
            if (player != null) {
                Fx.sendTo(player, 30, -1);
                pose(player, POSE_STOP);
            }
            it1.remove();
        }

        Iterator<Map.Entry<UUID, Crush>> it2 = CRUSHES.entrySet().iterator();
        while (it2.hasNext()) {
            Crush crush = it2.next().getValue();
            // No beat runs here, so the END message is sent by hand to let clients close the
            // crush.
            if (crush.player.method_31481() || !crush.player.method_5805()) {
                // The player is gone or dead: clear up and tell clients the crush ended.
                for (FoldBoulder mini : new FoldBoulder[] {crush.left, crush.right}) {
                    if (mini != null) {
                        mini.method_31472();
                    }
                }
                unroot(crush.player);
                Fx.send(crush.player.method_51469(), crush.player.method_19538(), 26, crush.player.method_5628(),
                        new double[]{END, crush.target.method_5628(), crush.full ? 1.0 : 0.0});
                // Removing through the iterator keeps the loop over CRUSHES valid. beat() writes
                // only SAFE_UNTIL, never CRUSHES.
                it2.remove();
                continue;
            }
            crushTick(crush);
            // beat(crush, END) has already told clients. Only the root remains to lift.
            if (crush.beat == END) {
                unroot(crush.player);
                it2.remove();
            }
        }

        // Fall damage stays waived until the waiver has run out and the player is on the ground.
        SAFE_UNTIL.entrySet().removeIf(e -> {
            class_3222 p = server.method_3760().method_14602(e.getKey());
            if (p == null) {
                return true;
            }
            // The waiver ends only after its time has passed and the player is on the ground. For
            // example, a beat at tick 1000 keeps fall distance zeroed until at least 1081 and
            // until landing.
            if (p.method_37908().method_8510() > e.getValue() && p.method_24828()) {
                return true;
            }
            p.field_6017 = 0.0F;
            return false;
        });
    }

}
