package com.melrovex.gear;

import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.registry.ModDamageTypes;
import com.melrovex.registry.ModItems;
import com.melrovex.registry.ModParticles;
import com.melrovex.registry.ModTags;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_8103;
import net.minecraft.class_9109;

/**
 * The Spirewardens' halo. A warden in the full mail turns beams back onto whoever cast them and
 * deflects incoming projectiles; each time the halo is spent and the helm goes on cooldown.
 */
public final class SpirewardenHalo {

    /** Game time at which each warden's halo was last spent. */
    private static final Map<class_1309, Long> TURNED = new WeakHashMap<>();

    public static void init() {
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(SpirewardenHalo::allowDamage);
    }

    /** Whether this warden's halo is up: full mail worn, helm not on cooldown. */
    public static boolean lit(class_1657 player) {
        return ArmourSet.SPIREWARDEN_MAIL.worn(player) >= 4
                && !player.method_7357().method_7904(ModItems.SPIREWARDEN_HELM);
    }

    /** Whether this warden's halo was spent during the current tick. */
    public static boolean justTurned(class_1309 entity) {
        Long turnedAt = TURNED.get(entity);
        return turnedAt != null && turnedAt == entity.method_37908().method_8510();
    }

    /** Two pieces reduce beam damage, and damage in the vanilla tag checked here, by the configured fraction. */
    public static float lessen(class_1309 entity, class_1282 source, float amount) {
        if (entity instanceof class_1657 player
                && (source.method_48789(ModTags.IS_BEAM) || source.method_48789(class_8103.field_42247))
                && ArmourSet.SPIREWARDEN_MAIL.worn(player) >= 2) {
            return amount * (1f - MelrovexConfig.get().spirewardenTwoPieceReduction);
        }
        return amount;
    }

    private static boolean allowDamage(class_1309 entity, class_1282 source, float amount) {
        if (!(entity instanceof class_3222 player)
                || !source.method_48789(ModTags.IS_BEAM) || !lit(player)) {
            return true;
        }
        // The halo cancels the beam and throws it back at the caster.
        class_1297 by = source.method_5529();
        class_243 face = halo(player);
        spend(player); // before the throw, so a caster's own lit halo can't turn it straight back again
        if (by instanceof class_1309 caster && caster != player && caster.method_5805()) {
            class_243 chest = caster.method_19538().method_1031(0, caster.method_17682() * 0.6, 0);
            caster.method_5643(ModDamageTypes.source(player.method_37908(),
                    ModDamageTypes.BEAM, player), amount);
            Fx.send(player.method_51469(), face, 8, face.field_1352, face.field_1351, face.field_1350,
                    chest.field_1352, chest.field_1351, chest.field_1350, 10, 0.4);
        }
        return false;
    }

    /**
     * The projectile analogue: the halo sends a caught projectile back toward its owner, or straight
     * back along its path, and is spent. Returns the deflection, or null if the halo is dark or the
     * projectile is the warden's own.
     */
    public static class_9109 deflection(class_1657 player, class_1676 projectile) {
        if (player.method_37908().field_9236 || !(player instanceof class_3222 serverPlayer) || !lit(player)) {
            return null;
        }
        class_1297 owner = projectile.method_24921();
        if (owner == player) {
            return null; // never turns their own volleys on themselves
        }
        spend(serverPlayer);
        return (proj, by, random) -> {
            double speed = Math.max(0.6, proj.method_18798().method_1033());
            class_243 returnVelocity;
            if (owner != null && owner.method_5805() && owner.method_37908() == proj.method_37908()
                    && owner.method_5858(proj) < 64 * 64) {
                // aim at the owner's chest, lifted slightly with horizontal distance
                class_243 toOwner = owner.method_19538().method_1031(0, owner.method_17682() * 0.6, 0)
                        .method_1020(proj.method_19538());
                returnVelocity = toOwner.method_1029().method_1021(speed).method_1031(0, toOwner.method_37267() * 0.012, 0);
            } else {
                returnVelocity = proj.method_18798().method_1021(-1);
            }
            proj.method_18799(returnVelocity);
            proj.method_36456((float) (Math.atan2(returnVelocity.field_1352, returnVelocity.field_1350) * 180 / Math.PI));
            proj.method_36457((float) (Math.atan2(returnVelocity.field_1351, returnVelocity.method_37267()) * 180 / Math.PI));
            proj.field_5982 = proj.method_36454();
            proj.field_6004 = proj.method_36455();
            proj.field_6007 = true;
        };
    }

    private static void spend(class_3222 player) {
        int rest = MelrovexConfig.get().spirewardenHaloCooldown;
        player.method_7357().method_7906(ModItems.SPIREWARDEN_HELM, rest);
        TURNED.put(player, player.method_37908().method_8510());
        class_3218 level = player.method_51469();
        class_243 halo = halo(player);
        level.method_43128(null, halo.field_1352, halo.field_1351, halo.field_1350, class_3417.field_43154,
                class_3419.field_15248, 1.4f, 1.5f);
        level.method_43128(null, halo.field_1352, halo.field_1351, halo.field_1350, class_3417.field_17265,
                class_3419.field_15248, 0.5f, 1.8f);
        level.method_14199(ModParticles.HALO_SPARK, halo.field_1352, halo.field_1351, halo.field_1350,
                14, 0.4, 0.4, 0.4, 0.06);
        Fx.send(level, halo, 13, halo.field_1352, halo.field_1351, halo.field_1350, 0.5);
        // the HUD, the rest counting down on the warden's own helm
        Fx.send(level, halo, 102, player.method_5628(), rest);
    }

    /** Where the halo hangs: just behind and above the eyes. */
    private static class_243 halo(class_1657 player) {
        return player.method_33571()
                .method_1019(class_243.method_1030(0, player.method_36454()).method_1021(-0.35))
                .method_1031(0, 0.15, 0);
    }

    private SpirewardenHalo() {}
}
