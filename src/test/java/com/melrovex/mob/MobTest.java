/*
 * Tests Vesperine scouts on the shared test server, each test in its own stretch of x so that one
 * test's entities stay out of another's searches. Small helpers lay or clear a stone floor, list
 * the entities of a type near a spot and spawn creatures that cannot move on their own. The tests
 * cover the patrol egg, rallying within a patrol, the crystal guard's soak and recharge, the
 * Light-Lance's flight and lifetime, the Lantern-Hunter's mark and the last light kept through a
 * save and reload. Each test removes what it spawned at its end, and players and floors are
 * cleared in finally blocks.
 */
package com.melrovex.mob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.MelrovexConfig;
import com.melrovex.TestGame;
import com.melrovex.registry.ModEffects;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3965;

import org.junit.jupiter.api.Test;

/** Vesperine scouts: patrols, the crystal guard, the Light-Lance, the Lantern-Hunter's Mark and the last light.
 *  Area x 26000-28999. */
class MobTest {

    /** A stone floor at y 64, radius r around the spot. */
    private static void floor(int x, int z, int r, boolean stone) {
        // Covers a square of (2r+1) by (2r+1) blocks at y 64, so r 4 gives 9 by 9 = 81 blocks;
        // with stone false the same square is cleared again.
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                class_2338 at = new class_2338(x + dx, 64, z + dz);
                if (stone) {
                    TestGame.level().method_8652(at, class_2246.field_10340.method_9564(), 3);
                } else {
                    TestGame.level().method_8650(at, false);
                }
            }
        }
    }

    /**
     * Returns every entity of the type in a box 24 blocks each way in x and z and from y 0 to 100,
     * with no filter; the tests sit at least 100 blocks apart in x, so neighbours are not picked
     * up.
     */
    private static <T extends class_1297> List<T> around(Class<T> type, double x, double z) {
        return TestGame.level().method_8390(type, new class_238(x - 24, 0, z - 24, x + 24, 100, z + 24), e -> true);
    }

    /** A creature that stays put (no AI, no gravity). */
    private static class_1309 still(class_1309 mob, double x, double y, double z) {
        // The cast limits still to mobs of that subtype; anything else throws ClassCastException
        // before it is spawned.
        mob.method_5814(x, y, z);
        ((class_1308) mob).method_5977(true);
        mob.method_5875(true);
        TestGame.level().method_8649(mob);
        return mob;
    }

    /**
     * One use from a stack of two must spawn exactly three scouts, one of each role, sharing one
     * patrol id and standing at y 65 on top of the floor, and must use up one egg.
     */
    @Test
    void thePatrolEggSpawnsOneScoutOfEachRoleAsOnePatrolAndIsUsedUpOutsideCreative() {
        TestGame.server();
        class_3218 level = TestGame.level();
        floor(26000, 0, 4, true);
        class_3222 player = TestGame.player(26000.5, 65, -6.5);
        try {
            player.setItemInHand(class_1268.field_5808, new class_1799(ModItems.LANTERN_PATROL_EGG, 2));
            class_2338 on = new class_2338(26000, 64, 0);
            new class_3225(player).useItemOn(level, class_1268.field_5808,
                    new class_3965(class_243.method_24953(on), class_2350.field_11036, on, false));
            List<VesperineScout> scouts = around(VesperineScout.class, 26000, 0);
            assertEquals(Set.of(ModEntities.FOLD_SKIRMISHER, ModEntities.LANTERN_HUNTER, ModEntities.LAMPLANCER),
                    scouts.stream().map(VesperineScout::method_5864).collect(Collectors.toSet()));
            // Together with the set check this rules out duplicates: three types and three scouts
            // means one of each.
            assertEquals(3, scouts.size());
            assertEquals(1, scouts.stream().map(VesperineScout::patrolId).distinct().count());
            assertTrue(scouts.stream().allMatch(s -> s.method_23318() == 65), "they stand on the floor");
            assertEquals(1, player.method_6047().method_7947());
            // The first patrol is removed so that the later cleanup finds only the second use's
            // scouts.
            scouts.forEach(class_1297::method_31472);

            // After this game-mode switch a second use must leave the stack at one egg.
            player.setGameMode(true, false);
            new class_3225(player).useItemOn(level, class_1268.field_5808,
                    new class_3965(class_243.method_24953(on), class_2350.field_11036, on, false));
            assertEquals(1, player.method_6047().method_7947());
            around(VesperineScout.class, 26000, 0).forEach(class_1297::method_31472);
        } finally {
            TestGame.leave(player);
            floor(26000, 0, 4, false);
        }
    }

    @Test
    void aStruckScoutRalliesItsOwnPatrolButNotAnother() {
        TestGame.server();
        class_3218 level = TestGame.level();
        floor(26100, 0, 10, true);
        try {
            // Two spawn positions twelve blocks apart make one patrol; its list is taken before
            // the stranger is spawned, so it holds only that patrol's scouts.
            PatrolSpawner.spawnAt(level, List.of(new class_2338(26100, 65, -6), new class_2338(26100, 65, 6)), 2,
                    level.method_8409());
            List<VesperineScout> patrol = around(VesperineScout.class, 26100, 0);
            VesperineScout stranger = ModEntities.LAMPLANCER.method_5883(level);
            // The stranger stands four blocks from the patrol's z 6 spawn but is spawned on its
            // own, outside the patrol.
            stranger.method_5814(26104.5, 65, 6.5);
            stranger.method_5943(level, level.method_8404(stranger.method_24515()),
                    net.minecraft.class_3730.field_16465, null);
            level.method_8649(stranger);
            // The foe cannot move, so it stays three blocks beyond the patrol's z -6 spawn while
            // the patrol reacts.
            class_1309 foe = still(ModEntities.ECHO_GRAZER.method_5883(level), 26100.5, 65, -9.5);

            TestGame.server().tick(2);
            VesperineScout struck = patrol.get(0);
            struck.method_5643(level.method_48963().method_48812(foe), 1);
            struck.method_5643(level.method_48963().method_48812(foe), 1);
            TestGame.server().tick(3);
            assertEquals(foe, struck.method_5968());
            assertEquals(foe, patrol.get(1).method_5968());
            assertEquals(null, stranger.method_5968());
            patrol.forEach(class_1297::method_31472);
            stranger.method_31472();
            foe.method_31472();
        } finally {
            floor(26100, 0, 10, false);
        }
    }

    @Test
    void theCrystalGuardSoaksTheFirstHitAndReformsAfterAQuietSpell() {
        TestGame.server();
        MelrovexConfig c = MelrovexConfig.get();
        VesperineScout scout = ModEntities.FOLD_SKIRMISHER.method_5883(TestGame.level());
        scout.method_5814(26200.5, 65, 0.5);
        // Only the no-gravity call from still is made here, so the scout's AI stays on.
        scout.method_5875(true);
        TestGame.level().method_8649(scout);
        float full = scout.method_6032();

        // The first 6-point hit is refused outright: the call returns false and health does not
        // move.
        assertFalse(scout.method_5643(TestGame.level().method_48963().method_48794(), 6));
        assertEquals(full, scout.method_6032());
        TestGame.server().tick(12);
        // Health is read right before each hit, so only that hit's own loss is measured.
        float then = scout.method_6032();
        scout.method_5643(TestGame.level().method_48963().method_48794(), 6);
        float unguarded = then - scout.method_6032();
        assertTrue(unguarded > 0);

        // Waiting the recharge time plus two ticks lets the guard re-form; the next hit is the
        // guard's absorb plus 6, so with an absorb of 4 a 10-point hit must cost the same as the
        // unguarded 6-point one.
        TestGame.server().tick(c.crystalGuardRechargeTicks + 2);
        float now = scout.method_6032();
        scout.method_5643(TestGame.level().method_48963().method_48794(), c.crystalGuardAbsorb + 6);
        assertEquals(unguarded, now - scout.method_6032(), 1e-3, "the re-formed guard soaks its share again");
        scout.method_31472();
    }

    @Test
    void aScoutsLightLancePassesOtherScoutsHurtsWhatItMeetsAndFadesAfterSixtyTicks() {
        TestGame.server();
        class_3218 level = TestGame.level();
        VesperineScout shooter = (VesperineScout) still(ModEntities.LAMPLANCER.method_5883(level), 26400.5, 65, 0.5);
        VesperineScout ally = (VesperineScout) still(ModEntities.LANTERN_HUNTER.method_5883(level), 26400.5, 65, 4.5);
        class_1309 grazer = still(ModEntities.ECHO_GRAZER.method_5883(level), 26400.5, 65, 9.5);
        float allyHealth = ally.method_6032();
        float grazerHealth = grazer.method_6032();

        // The lance carries the 5.0 given here, and the grazer must lose exactly that, within
        // 1e-3.
        LightLance lance = new LightLance(level, shooter, 5.0f);
        lance.method_5814(26400.5, 65.5, 1.5);
        // At 1.6 blocks a tick along z from z 1.5, the lance passes the ally at z 4.5 within two
        // ticks and reaches the grazer at z 9.5 in about five, well inside the ten ticks waited.
        lance.method_18800(0, 0, 1.6);
        level.method_8649(lance);
        TestGame.server().tick(10);
        assertEquals(allyHealth, ally.method_6032());
        assertEquals(grazerHealth - 5.0f, grazer.method_6032(), 1e-3);
        assertTrue(lance.method_31481());

        LightLance stray = new LightLance(level, shooter, 5.0f);
        // Fired at y 80 along x, the stray meets nothing; it must still be present after 50 ticks
        // and gone after 62, which brackets the sixty-tick fade.
        stray.method_5814(26400.5, 80, 0.5);
        stray.method_18800(1.6, 0, 0);
        level.method_8649(stray);
        TestGame.server().tick(50);
        assertFalse(stray.method_31481());
        TestGame.server().tick(12);
        assertTrue(stray.method_31481());
        shooter.method_31472();
        ally.method_31472();
        grazer.method_31472();
    }

    @Test
    void aLanternHunterMarksAPlayerInSightAndTheMarkLapsesOnceUnseen() {
        TestGame.server();
        MelrovexConfig c = MelrovexConfig.get();
        floor(26600, 0, 32, true);
        // The hunter starts 13 blocks from the player along z on the shared floor, and up to 400
        // ticks are allowed for the mark to land.
        class_3222 player = TestGame.player(26600.5, 65, 8.5);
        LanternHunter hunter = ModEntities.LANTERN_HUNTER.method_5883(TestGame.level());
        hunter.method_5814(26600.5, 65, -4.5);
        hunter.method_5943(TestGame.level(), TestGame.level().method_8404(hunter.method_24515()),
                net.minecraft.class_3730.field_16465, null);
        TestGame.level().method_8649(hunter);
        try {
            for (int i = 0; i < 400 && !player.method_6059(ModEffects.MARKED); i++) {
                TestGame.server().tick();
            }
            assertTrue(player.method_6059(ModEffects.MARKED));
            // The mark must be tied to the hunter's patrol id, not merely present.
            assertTrue(LanternMark.isMarkedBy(player, hunter.patrolId()));

            hunter.method_31472();
            // With the hunter removed, the mark must clear within the configured unseen time plus
            // 5 ticks.
            TestGame.server().tick(c.markClearUnseenTicks + 5);
            assertFalse(player.method_6059(ModEffects.MARKED));
        } finally {
            // Removing the hunter again here still covers a failed assertion that comes before its
            // first removal.
            hunter.method_31472();
            TestGame.leave(player);
            floor(26600, 0, 32, false);
        }
    }

    @Test
    void aScoutLeftAloneAndWoundedIsStillTheLastLightAfterASaveAndReload() {
        TestGame.server();
        class_3218 level = TestGame.level();
        class_1309 foe = still(ModEntities.ECHO_GRAZER.method_5883(level), 26800.5, 65, 8.5);
        VesperineScout scout = ModEntities.FOLD_SKIRMISHER.method_5883(level);
        scout.method_5814(26800.5, 65, 0.5);
        scout.method_5875(true);
        level.method_8649(scout);
        class_1309 ally = still(ModEntities.LAMPLANCER.method_5883(level), 26803.5, 65, 0.5);
        // The scout is given the foe as its target and 20 ticks to act on it before it is wounded.
        scout.method_5980(foe);
        TestGame.server().tick(20);
        // Health is set to 40% of the maximum, so a maximum of 20 leaves 8.
        scout.method_6033(scout.method_6063() * 0.4f);
        // A 1000-point hit takes out the ally three blocks away, leaving the scout alone and
        // wounded.
        ally.method_5643(level.method_48963().method_48794(), 1000);
        assertTrue(scout.isLastLight());

        // The last light must travel in the saved tag: the original is removed, and a fresh entity
        // of the same type loads the tag before it is spawned.
        class_2487 saved = scout.save(new class_2487());
        scout.method_31472();
        VesperineScout reloaded = ModEntities.FOLD_SKIRMISHER.method_5883(level);
        reloaded.load(saved);
        level.method_8649(reloaded);
        assertTrue(reloaded.isLastLight(), "the last light is kept with the scout");
        List.of(foe, ally, reloaded).forEach(class_1297::method_31472);
    }
}
