/*
 * Checks the mod's common mixins through what the game then does on the server. The tests cover
 * extra damage on EXPOSED entities, food not healing under deep fading, which mounts a sneaking
 * player can leave, the share of damage the worn Tithe suit takes, the two-piece Spirewarden
 * projectile reduction, and a full Spirewarden set turning a lance back at its owner. spawn
 * creates, places and adds an entity to TestGame.level(). Each test works at its own x between
 * 1600 and 1825 and removes the entities and players it made.
 */
package com.melrovex.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.MelrovexConfig;
import com.melrovex.TestGame;
import com.melrovex.lift.HaloPlatform;
import com.melrovex.registry.ModAttachments;
import com.melrovex.registry.ModEffects;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;
import com.melrovex.tithe.TitheItem;
import com.melrovex.tithe.TitheSuit;

import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

/** The mod's common mixins, seen through what the game does with the classes they change. */
class CommonMixinsTest {

    /**
     * The position is set before method_8649 adds the entity, so it enters the level at the test's
     * coordinates.
     */
    private static <T extends class_1297> T spawn(net.minecraft.class_1299<T> type, double x, double y, double z) {
        T entity = type.method_5883(TestGame.level());
        entity.method_5814(x, y, z);
        TestGame.level().method_8649(entity);
        return entity;
    }

    @Test
    void anExposedEntityTakesMoreDamageOnTheServer() {
        class_3218 level = TestGame.level();
        // Two grazers stand 4 blocks apart and only one is exposed; both start at the same health,
        // so before serves for both.
        class_1309 plain = spawn(ModEntities.ECHO_GRAZER, 1600.5, 64, 0.5);
        class_1309 exposed = spawn(ModEntities.ECHO_GRAZER, 1600.5, 64, 4.5);
        exposed.method_6092(new class_1293(ModEffects.EXPOSED, 200));
        float before = plain.method_6032();

        plain.method_5643(level.method_48963().method_48831(), 4.0f);
        exposed.method_5643(level.method_48963().method_48831(), 4.0f);

        assertEquals(4.0f, before - plain.method_6032(), 1e-4f);
        // Exposed damage is 4 × (1 + foldExposedBonus); for example, a bonus of 0.25 turns 4
        // damage into 5.
        assertEquals(4.0f * (1 + MelrovexConfig.get().foldExposedBonus), before - exposed.method_6032(), 1e-4f);
        plain.method_31472();
        exposed.method_31472();
    }

    @Test
    void deepFadingStopsFoodFromHealing() {
        class_3222 fed = TestGame.player(1650.5, 64, 0.5);
        class_3222 fading = TestGame.player(1650.5, 64, 4.5);
        float deeper = MelrovexConfig.get().fadingStageDeeper;
        // Exposure is set 10 past fadingStageDeeper to reach the deeper stage, and FADING is then
        // given at amplifier 1 for 40 ticks.
        fading.setAttached(ModAttachments.FADING_EXPOSURE, deeper + 10);
        fading.method_6092(new class_1293(ModEffects.FADING, 40, 1));
        // Both players start at 10 health. After 20 ticks, fed must have healed while fading must
        // still be at exactly 10.
        fed.method_6033(10.0f);
        fading.method_6033(10.0f);

        TestGame.server().tick(20);

        assertTrue(fed.method_6032() > 10.0f);
        assertEquals(10.0f, fading.method_6032(), 1e-4f);
        TestGame.leave(fed);
        TestGame.leave(fading);
    }

    @Test
    void sneakingStepsOffOtherMountsButNotAHaloPlatformOrTheHeraldsHold() {
        class_3222 player = TestGame.player(1700.5, 64, 0.5);
        HaloPlatform platform = spawn(ModEntities.HALO_PLATFORM, 1700.5, 64, 0.5);
        // Interacting with the platform mounts the player on it, and sneaking with method_5842
        // must leave them mounted.
        platform.method_5688(player, class_1268.field_5808);
        assertSame(platform, player.method_5854());
        player.setShiftKeyDown(true);
        player.method_5842();
        assertSame(platform, player.method_5854());
        player.setShiftKeyDown(false);
        // Shift is released and method_5848 is called before the next mount, so each of the three
        // cases starts from the same state.
        player.method_5848();

        class_1297 hold = spawn(ModEntities.HERALD_HOLD, 1700.5, 64, 4.5);
        player.method_5873(hold, true);
        player.setShiftKeyDown(true);
        player.method_5842();
        assertSame(hold, player.method_5854());
        player.setShiftKeyDown(false);
        player.method_5848();

        class_1297 grazer = spawn(ModEntities.ECHO_GRAZER, 1700.5, 64, 8.5);
        player.method_5873(grazer, true);
        player.setShiftKeyDown(true);
        player.method_5842();
        // Only the plain grazer gives way, so the player is no longer riding after the same sneak.
        assertFalse(player.method_5765());

        platform.method_31472();
        hold.method_31472();
        grazer.method_31472();
        TestGame.leave(player);
    }

    @Test
    void theWornTitheSuitTakesAShareOfDamageUnlessItBypassesInvulnerability() {
        class_3218 level = TestGame.level();
        class_3222 player = TestGame.player(1750.5, 64, 0.5);
        class_1799 tithe = TitheItem.awakened(new class_1799(ModItems.TITHE));
        TitheItem.spin(tithe, MelrovexConfig.get().titheSpiralMax);
        player.setItemInHand(class_1268.field_5808, tithe);
        TitheSuit.crescendo(player);
        TestGame.server().tick(MelrovexConfig.get().titheSuitAssemble + 1);
        assertTrue(TitheSuit.worn(player));

        // Armour is capped at 20, and taken assumes full health of 20. The expected loss is 8 ×
        // titheSuitDamageTaken × (1 − armour / 25); for example, 8 × 0.5 × (1 − 10 / 25) gives
        // 2.4.
        float armour = Math.min(20.0f, player.armourValue());
        player.method_5643(level.method_48963().method_48831(), 8.0f);
        float taken = 20.0f - player.method_6032();
        assertEquals(8.0f * (float) MelrovexConfig.get().titheSuitDamageTaken * (1.0f - armour / 25.0f), taken, 1e-3f);
        // The out_of_world source passes the suit by, so its full 4 damage lands on top of what
        // was already taken.
        player.method_5643(level.method_48963().source(class_5321.method_29179(class_7924.field_42534,
                class_2960.method_60656("out_of_world"))), 4.0f);
        assertEquals(4.0f, 20.0f - taken - player.method_6032(), 1e-3f);

        // Emptying the hand and running one tick puts the suit away before the player leaves.
        player.setItemInHand(class_1268.field_5808, class_1799.field_8037);
        TestGame.server().tick(1);
        TestGame.leave(player);
    }

    @Test
    void twoSpirewardenPiecesLessenProjectilesOnly() {
        class_3218 level = TestGame.level();
        class_3222 shot = TestGame.player(1770.5, 64, 0.5);
        class_3222 struck = TestGame.player(1770.5, 64, 4.5);
        class_1309 archer = spawn(ModEntities.ECHO_GRAZER, 1775.5, 64, 2.5);
        // Each player wears the helm and cuirass, which are the two pieces the reduction counts.
        for (class_3222 player : new class_3222[] {shot, struck}) {
            player.method_5673(net.minecraft.class_1304.field_6169, new class_1799(ModItems.SPIREWARDEN_HELM));
            player.method_5673(net.minecraft.class_1304.field_6174, new class_1799(ModItems.SPIREWARDEN_CUIRASS));
        }

        // The archer deals the same 10 damage through two different damage sources. Only shot's
        // loss is reduced, to struck's loss × (1 − spirewardenTwoPieceReduction); for example, a
        // reduction of 0.2 with struck losing 10 means shot loses 8.
        shot.method_5643(level.method_48963().method_48800(archer, archer), 10.0f);
        struck.method_5643(level.method_48963().method_48812(archer), 10.0f);

        float kept = 1.0f - MelrovexConfig.get().spirewardenTwoPieceReduction;
        assertTrue(struck.method_6032() < 20.0f);
        assertEquals((20.0f - struck.method_6032()) * kept, 20.0f - shot.method_6032(), 1e-3f);
        archer.method_31472();
        TestGame.leave(shot);
        TestGame.leave(struck);
    }

    @Test
    void aWardenInFullSpirewardenMailTurnsAProjectileBackAtItsOwner() {
        class_3218 level = TestGame.level();
        class_3222 warden = TestGame.player(1825.5, 64, 0.5);
        for (var piece : new net.minecraft.class_1792[] {ModItems.SPIREWARDEN_HELM, ModItems.SPIREWARDEN_CUIRASS,
                ModItems.SPIREWARDEN_GREAVES, ModItems.SPIREWARDEN_SABATONS}) {
            // Each piece goes into the slot its own method_7685 reports, so the loop needs no
            // separate list of slots.
            warden.method_5673(((net.minecraft.class_1738) piece).method_7685(), new class_1799(piece));
        }
        class_1309 owner = spawn(ModEntities.ECHO_GRAZER, 1825.5, 64, 12.5);
        // The lance belongs to the grazer at z 12.5, starts at z 3.5 and moves toward −z at the
        // warden standing at z 0.5.
        com.melrovex.mob.LightLance lance = new com.melrovex.mob.LightLance(level, owner, 4.0f);
        lance.method_5814(1825.5, 64.8, 3.5);
        lance.method_18799(new net.minecraft.class_243(0, 0, -1));
        level.method_8649(lance);

        TestGame.server().tick(3);

        assertEquals(warden.method_6063(), warden.method_6032());
        // A positive z velocity after three ticks means the lance now heads back toward its owner,
        // and the warden has lost no health.
        assertTrue(lance.method_18798().field_1350 > 0, "turned back toward its owner");
        // A cooldown on SPIREWARDEN_HELM marks the reflection as used.
        assertTrue(warden.method_7357().method_7904(ModItems.SPIREWARDEN_HELM), "the halo is spent");
        lance.method_31472();
        owner.method_31472();
        TestGame.leave(warden);
    }
}
