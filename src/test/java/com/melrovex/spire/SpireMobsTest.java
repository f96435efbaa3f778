/*
 * Checks three mob behaviours in the shared TestGame level: a Ward taking a set number of hits
 * whole, a lone HaloSentinel throwing its frame as a ThrownHalo and catching it again, and
 * HaloJuggle leading two sentinels to hurt a player. Helpers lay a stone floor at y 64, spawn
 * sentinels with or without AI, and count ThrownHalo entities in a box of 60 by 60 blocks from y 0
 * to 120. Each test undoes its changes in a finally block, including any config fields it
 * overrides on the object MelrovexConfig.get() returns.
 */
package com.melrovex.spire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.MelrovexConfig;
import com.melrovex.TestGame;
import com.melrovex.registry.ModEntities;

import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

/** The spire's mobs: the censer priest's ward, the Halo Sentinel's toss and the sentinels' juggle. Area x 49000-49999. */
class SpireMobsTest {

    /** A stone floor at y 64 (or air again), radius r around the spot. */
    private static void floor(int x, int z, int r, boolean stone) {
        // Both loops include -r and r, so r 10 covers 21 by 21, or 441 blocks; the false branch
        // removes each block with method_8650.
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

    private static HaloSentinel sentinel(double x, double y, double z, boolean ai) {
        HaloSentinel s = ModEntities.HALO_SENTINEL.method_5883(TestGame.level());
        s.method_5814(x, y, z);
        // With ai false the sentinel gets method_5977(true); the ward and juggle tests use that
        // form, while the toss test passes true because the sentinel must choose its own move.
        if (!ai) s.method_5977(true);
        TestGame.level().method_8649(s);
        return s;
    }

    private static List<ThrownHalo> halos(double x, double z) {
        return TestGame.level().method_8390(ThrownHalo.class,
                new class_238(x - 30, 0, z - 30, x + 30, 120, z + 30), e -> true);
    }

    @Test
    void aWardTakesTheNextHitsWholeThenBreaksAndLetsHitsThrough() {
        // Called for its effect before the level is used; the return value is ignored.
        TestGame.server();
        class_3218 level = TestGame.level();
        HaloSentinel ally = sentinel(49000.5, 70, 0.5, false);
        try {
            // The number of hits comes from config, so the loop follows whatever priestWardHits is
            // set to.
            int hits = MelrovexConfig.get().priestWardHits;
            assertFalse(Ward.has(ally));
            Ward.raise(level, ally);
            assertTrue(Ward.has(ally));
            float full = ally.method_6032();
            for (int i = 0; i < hits; i++) {
                assertTrue(Ward.has(ally), "still warded before hit " + (i + 1));
                ally.method_5643(level.method_48963().method_48831(), 4f);
                // Health must stay exactly at full after each hit while the ward holds.
                assertEquals(full, ally.method_6032(), "the ward took hit " + (i + 1) + " whole");
            }
            assertFalse(Ward.has(ally), "the last hit broke the ward");
            TestGame.server().tick(11);
            ally.method_5643(level.method_48963().method_48831(), 4f);
            // After the ward breaks, a hit of the same size lowers health.
            assertTrue(ally.method_6032() < full, "unwarded, the hit lands");
        } finally {
            ally.method_31472();
        }
    }

    @Test
    void theSentinelTossesItsFrameAsAThrownHaloAndCatchesItBack() {
        TestGame.server();
        MelrovexConfig c = MelrovexConfig.get();
        // The old ranges are kept so the finally block can put them back even if an assertion
        // fails.
        double lance = c.sentinelLanceRange, sweep = c.sentinelSweepRange;
        floor(49200, 0, 10, true);
        // Only the toss is in reach: no lance, no sweep, too far for the slam, no partner to juggle with.
        c.sentinelLanceRange = 0;
        c.sentinelSweepRange = 0;
        // The player stands 8 blocks east on the floor, with the sentinel spawned one block above
        // it.
        class_3222 player = TestGame.player(49208.5, 65, 0.5);
        HaloSentinel s = sentinel(49200.5, 66, 0.5, true);
        try {
            s.method_5980(player);
            boolean thrown = false;
            // Polls one tick at a time for up to 40 ticks and stops as soon as frameOut() turns
            // true.
            for (int i = 0; i < 40 && !thrown; i++) {
                TestGame.server().tick(1);
                thrown = s.frameOut();
            }
            assertTrue(thrown, "the frame is thrown");
            assertEquals(HaloSentinel.MOVE_TOSS, s.move());
            // Exactly one ThrownHalo must be in flight, which is the frame itself.
            assertEquals(1, halos(49200, 0).size(), "the frame flies as a thrown halo");
            boolean back = false;
            // The catch has up to 60 more ticks and ends the loop once frameOut() is false.
            for (int i = 0; i < 60 && !back; i++) {
                TestGame.server().tick(1);
                back = !s.frameOut();
            }
            assertTrue(back, "the frame is caught again");
            assertTrue(halos(49200, 0).isEmpty(), "no halo left in flight");
        } finally {
            c.sentinelLanceRange = lance;
            c.sentinelSweepRange = sweep;
            s.method_31472();
            // Removes any halo still flying if the test failed partway.
            halos(49200, 0).forEach(h -> h.method_31472());
            TestGame.leave(player);
            floor(49200, 0, 10, false);
        }
    }

    @Test
    void twoSentinelsJuggleTheirFramesAroundTheTargetAndDropTheGreatRingOnIt() {
        TestGame.server();
        class_3218 level = TestGame.level();
        floor(49400, 0, 10, true);
        class_3222 player = TestGame.player(49400.5, 65, 0.5);
        // The two sentinels stand 4 blocks to each side of the player and have no AI, so
        // HaloJuggle.start alone drives them.
        HaloSentinel a = sentinel(49404.5, 66, 0.5, false);
        HaloSentinel b = sentinel(49396.5, 66, 0.5, false);
        try {
            float full = player.method_6032();
            HaloJuggle.start(level, player, List.of(a, b));
            assertEquals(HaloSentinel.MOVE_JUGGLE, a.move());
            assertEquals(HaloSentinel.MOVE_JUGGLE, b.move());
            boolean passed = false;
            // Runs for up to 200 ticks while a is still juggling; the player is pinned in place
            // with zero motion each tick so it stays the target of the drop.
            for (int i = 0; i < 200 && a.move() == HaloSentinel.MOVE_JUGGLE; i++) {
                player.method_5814(49400.5, 65, 0.5);
                player.method_18800(0, 0, 0);
                TestGame.server().tick(1);
                // The flag stays true once any halo is seen in flight on some tick.
                passed |= !halos(49400, 0).isEmpty();
            }
            assertTrue(passed, "frames flew between the sentinels");
            // The player must have lost at least sentinelJuggleDamage2 times the damage
            // multiplier; with 6 and 1.5 a player at 20 must end at 11.01 or less, the 0.01
            // allowing for float rounding.
            assertTrue(player.method_6032() <= full - MelrovexConfig.get().sentinelJuggleDamage2
                    * MelrovexConfig.get().melrovexMobDamageMultiplier + 0.01, "the great ring landed on the target");
            assertEquals(HaloSentinel.MOVE_NONE, a.move(), "the juggle ended");
            assertEquals(HaloSentinel.MOVE_NONE, b.move());
        } finally {
            a.method_31472();
            b.method_31472();
            halos(49400, 0).forEach(h -> h.method_31472());
            TestGame.leave(player);
            floor(49400, 0, 10, false);
        }
    }
}
