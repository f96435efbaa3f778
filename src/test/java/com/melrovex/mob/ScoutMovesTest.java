/*
 * Drives single scout goals by hand, apart from the scouts' own AI, to test the Fold-Skirmisher's
 * iaido, the Lamplancer's ray and the Lantern-Hunter's convergence against a test player. Each
 * test lays a stone floor and spawns the player and the scouts, with their AI off and the player
 * as their target. It then checks that the goal is ready and runs it, with a server tick after
 * each goal tick. Afterwards the player must have lost health and every scout involved must be
 * back at MOVE_NONE; scouts, player and floor are cleared in finally blocks.
 */
package com.melrovex.mob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.MelrovexConfig;
import com.melrovex.TestGame;
import com.melrovex.registry.ModEntities;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1352;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_5819;

import org.junit.jupiter.api.Test;

/** The scouts' signature moves, driven through their own goals: the Fold-Skirmisher's iaido, the
 *  Lamplancer's ray and the Lantern-Hunter's convergence. Area x 29000-29999. */
class ScoutMovesTest {

    /** A stone floor at y 64 (or air again), radius r around the spot. */
    private static void floor(int x, int z, int r, boolean stone) {
        // Sets (2r+1) squared blocks at y 64, so r 12 covers 25 by 25 around the spot; with stone
        // false they are cleared to air.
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

    /** A scout whose own AI is off, so only the goal under test moves it. */
    private static <T extends VesperineScout> T scout(class_1299<T> type, double x, double z, class_3222 target) {
        // Spawned at y 65, on top of the y 64 floor, with its AI off before it joins the level.
        T s = type.method_5883(TestGame.level());
        s.method_5814(x, 65, z);
        s.method_5977(true);
        TestGame.level().method_8649(s);
        s.method_5980(target);
        return s;
    }

    /** Starts the goal and runs it to its end, a server tick between its own ticks. */
    private static void run(class_1352 goal, int limit) {
        // The goal ticks at most limit times and only while its own check lets it go on; the stop
        // call runs either way, so a goal that hits the limit is still ended.
        goal.method_6269();
        for (int i = 0; i < limit && goal.method_6266(); i++) {
            goal.method_6268();
            TestGame.server().tick(1);
        }
        goal.method_6270();
    }

    @Test
    void theSkirmishersIaidoFoldsPastTheTargetAndCutsIt() {
        TestGame.server();
        floor(29000, 0, 12, true);
        class_3222 player = TestGame.player(29008.5, 65, 0.5);
        FoldSkirmisher s = scout(ModEntities.FOLD_SKIRMISHER, 29000.5, 0.5, player);
        try {
            TestGame.server().tick(2);
            float full = player.method_6032();
            ScoutGoals.Iaido iaido = new ScoutGoals.Iaido(s);
            // The player stands 8 blocks east on the same z, the range the message names as ready.
            assertTrue(iaido.method_6264(), "8 blocks off, in sight, on the ground: the iaido is ready");
            run(iaido, 80);
            // Ending east of the player shows the scout went through and past it, not just up to
            // it.
            assertTrue(s.method_23317() > player.method_23317(), "it folded past the target");
            assertTrue(player.method_6032() < full, "the cut landed");
            assertEquals(VesperineScout.MOVE_NONE, s.move());
        } finally {
            s.method_31472();
            TestGame.leave(player);
            floor(29000, 0, 12, false);
        }
    }

    @Test
    void theLamplancersRayChargesThenBurnsTheTargetAlongTheBeam() {
        TestGame.server();
        floor(29200, 0, 12, true);
        class_3222 player = TestGame.player(29210.5, 65, 0.5);
        Lamplancer s = scout(ModEntities.LAMPLANCER, 29200.5, 0.5, player);
        try {
            float full = player.method_6032();
            ScoutGoals.Ray ray = new ScoutGoals.Ray(s);
            assertTrue(ray.method_6264(), "10 blocks off and in sight: the ray is ready");
            ray.method_6269();
            // The charge is ticked by hand for exactly the configured charge time, and the player
            // must stay unhurt through it.
            for (int i = 0; i < MelrovexConfig.get().rayChargeTicks; i++) {
                ray.method_6268();
                TestGame.server().tick(1);
            }
            assertEquals(full, player.method_6032(), "nothing is hurt while it charges");
            // run starts the goal once more, ticks it up to 60 more times and stops it; only then
            // must the beam have done damage.
            run(ray, 60);
            assertTrue(player.method_6032() < full, "the beam burned the target");
            assertEquals(VesperineScout.MOVE_NONE, s.move());
        } finally {
            s.method_31472();
            TestGame.leave(player);
            floor(29200, 0, 12, false);
        }
    }

    @Test
    void threePatrolScoutsConvergeOnTheTargetAndStrikeTheSealUnderIt() {
        TestGame.server();
        floor(29400, 0, 14, true);
        class_3222 player = TestGame.player(29400.5, 65, 0.5);
        // A fresh random UUID gives the three scouts a patrol of their own.
        UUID patrol = UUID.randomUUID();
        LanternHunter hunter = scout(ModEntities.LANTERN_HUNTER, 29394.5, 0.5, player);
        // The hunter stands six blocks west of the player and the other two five blocks east, four
        // blocks to either side.
        FoldSkirmisher skirmisher = scout(ModEntities.FOLD_SKIRMISHER, 29405.5, 4.5, player);
        Lamplancer lancer = scout(ModEntities.LAMPLANCER, 29405.5, -4.5, player);
        List<VesperineScout> all = List.of(hunter, skirmisher, lancer);
        try {
            all.forEach(v -> v.joinPatrol(patrol));
            TestGame.server().tick(2);
            float full = player.method_6032();
            // The hunter starts the set piece at random (1 in 40): seed its roll to come up.
            long seed = 0;
            while (class_5819.method_43049(seed).method_43048(40) != 0) seed++;
            hunter.method_59922().method_43052(seed);
            ScoutGoals.Convergence convergence = new ScoutGoals.Convergence(hunter);
            // Readiness needs the two other patrol members to share the hunter's target.
            assertTrue(convergence.method_6264(), "two patrol allies share the target");
            convergence.method_6269();
            // Starting the goal must put all three into MOVE_CONVERGE at once, not only the
            // hunter.
            assertTrue(all.stream().allMatch(v -> v.move() == VesperineScout.MOVE_CONVERGE), "all three hold the link");
            // Up to 100 goal ticks, each followed by a server tick, then the goal is stopped,
            // which must return all three to MOVE_NONE.
            for (int i = 0; i < 100 && convergence.method_6266(); i++) {
                convergence.method_6268();
                TestGame.server().tick(1);
            }
            convergence.method_6270();
            assertTrue(player.method_6032() < full, "the seal struck the target");
            assertTrue(all.stream().allMatch(v -> v.move() == VesperineScout.MOVE_NONE), "the link is released");
        } finally {
            all.forEach(v -> v.method_31472());
            TestGame.leave(player);
            floor(29400, 0, 14, false);
        }
    }
}
