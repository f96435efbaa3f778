package com.melrovex.light;

import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.grace.GraceStorage;
import com.melrovex.mob.LightLance;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModDamageTypes;
import com.melrovex.registry.ModTags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.class_9109;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side mirrorward behaviour.
 * <p>
 * While a player blocks with one ({@link #raised}), {@link WardGlintBlock}s are kept in the blocks at their feet and
 * head, facing where they look, and removed once the ward is lowered or they leave.
 * <p>
 * While raised, light lances are deflected back along the player's look, and beam damage coming from in front is
 * blocked; both cost grace. A blocked beam is returned to its caster when the caster stands ahead of the ward.
 */
public final class Mirrorwards {
    /**
     * The ward cells a player last placed, and the dimension they were placed in.
     */
    private record Held(class_5321<class_1937> dimension, List<class_2338> cells) {}

    /**
     * Keyed by entity UUID and held only in memory; it is touched from server events.
     */
    private static final Map<UUID, Held> HELD = new HashMap<>();

    private Mirrorwards() {}

    /** Registers the per-tick ward, the disconnect cleanup and the damage hook. */
    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Every online player is visited every tick, so lowering the ward clears it by the
            // next tick.
            for (class_3222 p : server.method_3760().method_14571()) tick(p);
        });
        // Clear a leaving player's wards.
        ServerPlayConnectionEvents.DISCONNECT.register((h, s) -> release(h.field_14140));
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(Mirrorwards::allowDamage);
    }

    /** Is this player blocking with a mirrorward? */
    public static boolean raised(class_1657 p) {
        return p.method_6039() && p.method_6030().method_7909() instanceof MirrorwardItem;
    }

    /**
     * The way the mirrorward faces: a steep look turns it up or down, otherwise it follows the player's horizontal
     * facing.
     */
    public static class_2350 facing(class_1657 p) {
        float pitch = p.method_36455();
        // Negative pitch is looking up, so a look steeper than 50° either way, e.g. -60, points
        // the ward up or down.
        if (pitch < -50f) return class_2350.field_11036;
        if (pitch > 50f) return class_2350.field_11033;
        return p.method_5735();
    }

    /** Is {@code pos} any ward-holder's registered ward space? */
    public static boolean holds(class_3218 level, class_2338 pos) {
        for (Held h : HELD.values()) {
            // This is a linear scan over every current holder.
            if (h.dimension() == level.method_27983() && h.cells().contains(pos)) return true;
        }
        return false;
    }

    /** Keeps a player's wards placed while raised and not spectating, cleared otherwise. */
    private static void tick(class_3222 p) {
        hold(p, raised(p) && !p.method_7325(), facing(p));
    }

    /**
     * Keeps {@code p}'s wards at its feet and head block while {@code raised} and alive, facing {@code facing}, and
     * clears previously placed cells that are no longer wanted. Only air is replaced by a new ward.
     */
    public static void hold(class_1309 p, boolean raised, class_2350 facing) {
        if (!(p.method_37908() instanceof class_3218 level)) return;
        Held old = HELD.get(p.method_5667());
        class_2338 feet = p.method_24515();
        // A lowered ward or a dead holder wants no cells, so every old cell is cleared below.
        List<class_2338> want = raised && p.method_5805() ? List.of(feet, feet.method_10084()) : List.of();
        if (old == null && want.isEmpty()) return; // nothing held and nothing wanted
        if (old != null) {
            // Clear old cells that are not wanted again, in the dimension they were placed in.
            class_3218 was = level.method_8503().method_3847(old.dimension());
            for (class_2338 c : old.cells()) {
                // After a dimension change every old cell is cleared; in the same dimension only
                // cells no longer wanted are. If the old dimension is not found, nothing is
                // cleared.
                if (was != null && (was != level || !want.contains(c))) clear(was, c);
            }
        }
        List<class_2338> placed = new ArrayList<>();
        for (class_2338 c : want) {
            class_2680 s = level.method_8320(c);
            // Any existing glint counts as this holder's and is recorded.
            if (s.method_27852(ModBlocks.WARD_GLINT)) {
                if (s.method_11654(WardGlintBlock.FACING) != facing) {
                    // Re-aim the existing ward.
                    level.method_8652(c, s.method_11657(WardGlintBlock.FACING, facing), 3);
                }
                placed.add(c); continue;
            }
            // Only air receives a ward. Occupied cells are skipped and not recorded, so they are
            // never cleared later.
            if (s.method_26215()) {
                level.method_8652(c, ModBlocks.WARD_GLINT.method_9564()
                        .method_11657(WardGlintBlock.FACING, facing), 3);
                placed.add(c);
            }
        }
        // An empty result drops the entry, so the next tick without a ward exits early.
        if (placed.isEmpty()) HELD.remove(p.method_5667());
        else HELD.put(p.method_5667(), new Held(level.method_27983(), placed));
    }

    /** Ends a hold and clears its wards. */
    public static void release(class_1309 p) {
        // The entry is removed first, so it goes even when no cells can be cleared.
        Held old = HELD.remove(p.method_5667());
        if (old == null || !(p.method_37908() instanceof class_3218 level)) return;
        class_3218 was = level.method_8503().method_3847(old.dimension());
        if (was == null) return;
        for (class_2338 c : old.cells()) clear(was, c);
    }

    private static void clear(class_3218 level, class_2338 c) {
        // Only a cell still holding a glint is cleared, so a block put there since stays.
        if (level.method_8320(c).method_27852(ModBlocks.WARD_GLINT)) level.method_8650(c, false);
    }

    /**
     * Deflects a light lance back along the player's look while a mirrorward is raised, for grace. Returns null when
     * there is nothing to deflect or the grace is lacking.
     */
    @Nullable
    public static class_9109 deflection(class_1657 p, class_1676 projectile) {
        // Deflection is decided only on the server and for server players.
        if (p.method_37908().field_9236 || !(p instanceof class_3222 sp)) return null;
        if (!raised(p) || !((Object) projectile instanceof LightLance))
            return null;
        // A deflected lance is owned by this player, so it is not deflected or charged again.
        if (projectile.method_24921() == p) return null; // already reflected by this player
        // Grace is charged as soon as deflection is granted, before the lance is turned.
        if (!GraceStorage.tryConsume(p, MelrovexConfig.get().mirrorwardReflectGrace)) return null;
        sp.method_51469().method_8396(null, p.method_24515(), class_3417.field_43154, class_3419.field_15248, 1.2F, 1.4F);
        return (proj, by, random) -> {
            // The new speed is at least 0.6 along the look; a lance at 0.3 leaves at 0.6.
            class_243 back = p.method_5720().method_1021(Math.max(0.6, proj.method_18798().method_1033()));
            proj.method_7432(p); // the reflected lance now belongs to the player
            proj.method_18799(back);
            // Yaw is atan2(x, z) and pitch is atan2(y, horizontal length), both in degrees.
            proj.method_36456((float) (Math.atan2(back.field_1352, back.field_1350) * 180D / Math.PI));
            proj.method_36457((float) (Math.atan2(back.field_1351, back.method_37267()) * 180D / Math.PI));
            // The previous rotation is copied from the new one, so the old rotation is not carried
            // forward.
            proj.field_5982 = proj.method_36454();
            proj.field_6004 = proj.method_36455();
            proj.field_6007 = true;
        };
    }

    /**
     * Blocks beam damage reaching a raised mirrorward from in front, for grace, and returns it to a living caster
     * standing ahead of the ward.
     */
    private static boolean allowDamage(class_1309 e, class_1282 source, float amount) {
        if (!(e instanceof class_3222 p)) return true;
        if (!source.method_48789(ModTags.IS_BEAM) || !raised(p)) return true;
        class_243 look = p.method_5828(1.0F);

        class_243 from = source.method_5510();
        // A unit direction to the source with a dot product at or below 0 against the look is
        // beside or behind, so it is not blocked. Damage with no source position counts as from in
        // front.
        if (from != null && from.method_1020(p.method_19538()).method_1029().method_1026(look) <= 0.0) return true; // from behind: not blocked
        // Without enough grace the beam damage goes through.
        if (!GraceStorage.tryConsume(p, MelrovexConfig.get().mirrorwardReflectGrace)) return true;

        class_1297 by = source.method_5529();
        // The ward point is 0.6 blocks ahead of the eyes along the look and 0.4 lower.
        class_243 ward = p.method_33571().method_1019(look.method_1021(0.6)).method_1023(0, 0.4, 0);
        if (by instanceof class_1309 caster && caster != p && caster.method_5805()) {
            // Return the damage only when the caster lies within the cone ahead of the ward.
            class_243 to = caster.method_19538().method_1031(0, caster.method_17682() * 0.6, 0);
            // A dot product above 0.6 means the caster is within about 53° of the look.
            if (to.method_1020(ward).method_1029().method_1026(look) > 0.6) {
                // The full amount is returned as beam damage credited to the player.
                caster.method_5643(ModDamageTypes.source(p.method_37908(), ModDamageTypes.BEAM, p), amount);
                Fx.send(p.method_51469(), ward, 8, ward.field_1352, ward.field_1351, ward.field_1350, to.field_1352, to.field_1351, to.field_1350, 10, 0.4);
            }
        }
        p.method_51469().method_8396(null, p.method_24515(), class_3417.field_43154, class_3419.field_15248, 1.2F, 1.4F);
        // Returning false cancels the blocked damage.
        return false;
    }
}
