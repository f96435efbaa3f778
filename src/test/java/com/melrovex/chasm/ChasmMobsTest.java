/*
 * Spawns each Chasm mob on a temporary floor in the shared level, far from the other tests, and
 * steps the server tick by tick. It uses player-credited hits to check health, states and
 * messages. The helpers lay and remove the floor, place an entity before adding it, deal damage
 * credited to a player, and wait for removal. Each test discards what it spawned and removes its
 * floor at the end.
 */
package com.melrovex.chasm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.TestGame;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModEntities;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1819;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2588;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

/** The Chasm's mobs and bosses, as a player meets them. */
class ChasmMobsTest {

    private static class_3218 level() {
        return TestGame.level();
    }

    /**
     * Lays a square of side 2r + 1 at y 99, just under the spawn height of 100. For example, r 8
     * gives 17 by 17 cells. Passing false resets the same cells for cleanup.
     */
    private static void floor(int x, int z, int r, boolean on) {
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                level().method_8652(new class_2338(x + dx, 99, z + dz),
                        (on ? class_2246.field_10340 : class_2246.field_10124).method_9564(), 3);
            }
        }
    }

    /**
     * The position is set before the entity is added, so it enters the level at that spot; the
     * entity is returned with its own type for direct use.
     */
    private static <T extends class_1297> T spawn(T entity, double x, double y, double z) {
        entity.method_5814(x, y, z);
        level().method_8649(entity);
        return entity;
    }

    /**
     * The damage source is credited to the given player, so mobs see the player as the attacker.
     */
    private static void hit(class_1309 target, class_3222 by, float amount) {
        target.method_5643(level().method_48963().method_48802(by), amount);
    }

    /**
     * Ticks one at a time, stopping early once the entity is removed. It does not fail by itself;
     * callers assert removal afterwards.
     */
    private static void tickUntilGone(class_1297 e, int max) {
        for (int i = 0; i < max && !e.method_31481(); i++) TestGame.server().tick(1);
    }

    /**
     * Unlike lastKey, it searches every message the player has received for a translatable one
     * with the key.
     */
    private static boolean told(class_3222 player, String key) {
        return player.messages().stream().anyMatch(m -> m.method_10851() instanceof class_2588 t
                && t.method_11022().equals(key));
    }

    @Test
    void aLoneBoreShardSpinsUpDartsIntoItsTargetAndAHeavyHitMakesItScatterAndTakeMore() {
        TestGame.server();
        int x = 32000;
        floor(x, 0, 8, true);
        class_3222 player = TestGame.player(x + 0.5, 100, 5.5);
        BoreShard shard = spawn(ModEntities.BORE_SHARD.method_5883(level()), x + 0.5, 100.5, 0.5);
        Set<Integer> seen = new HashSet<>();
        // Ticks until the player first takes damage or 80 ticks pass, recording each state. A
        // final health of 15 means exactly one hit of 5 landed.
        for (int i = 0; i < 80 && player.method_6032() >= 20.0f; i++) {
            TestGame.server().tick(1);
            seen.add(shard.state());
        }
        assertTrue(seen.contains(BoreShard.SPIN), "states " + seen);
        assertTrue(seen.contains(BoreShard.DART), "states " + seen);
        assertEquals(15.0f, player.method_6032(), 1e-4f);

        // A hit under 4 only hurts; one of 4 sends it scattering, and then 2 hurts like 3.
        TestGame.server().tick(30);
        float full = shard.method_6032();
        hit(shard, player, 3.0f);
        // The damage from a plain hit of 3, kept as the reference. After a hit of 4 sends the
        // shard scattering, a hit of 2 must take this same amount.
        float plainThree = full - shard.method_6032();
        assertTrue(shard.state() != BoreShard.SCATTER);
        TestGame.server().tick(11);
        hit(shard, player, 4.0f);
        assertEquals(BoreShard.SCATTER, shard.state());
        TestGame.server().tick(11);
        float before = shard.method_6032();
        hit(shard, player, 2.0f);
        assertEquals(plainThree, before - shard.method_6032(), 1e-4f);

        // After a lethal hit the shard is dead at once, but it is only removed from the level
        // within the next 25 ticks.
        hit(shard, player, 100.0f);
        assertFalse(shard.method_5805());
        tickUntilGone(shard, 25);
        assertTrue(shard.method_31481());
        TestGame.leave(player);
        floor(x, 0, 8, false);
    }

    @Test
    void aVowswornSeeingAPlayerWakesItsFellowsWithinSixteenAndVanishesAfterDeath() {
        TestGame.server();
        int x = 33000;
        // The floor is centred at x + 20 with radius 32, so it covers x - 12 to x + 52 under all
        // three mobs.
        floor(x + 20, 0, 32, true);
        Vowsworn first = spawn(ModEntities.VOWSWORN.method_5883(level()), x + 10.5, 100, 0.5);
        Vowsworn fellow = spawn(ModEntities.VOWSWORN.method_5883(level()), x + 24.5, 100, 0.5);
        Vowsworn far = spawn(ModEntities.VOWSWORN.method_5883(level()), x + 48.5, 100, 0.5);
        TestGame.server().tick(2);
        assertEquals(Vowsworn.DORMANT, first.state());

        // The player is 10 blocks from first. Fellow is 14 from first, inside 16, so it wakes too.
        // Far is 38 from first and 24 from fellow, so it stays dormant.
        class_3222 player = TestGame.player(x + 0.5, 100, 0.5);
        TestGame.server().tick(2);
        assertTrue(first.state() != Vowsworn.DORMANT);
        assertTrue(fellow.state() != Vowsworn.DORMANT);
        assertEquals(Vowsworn.DORMANT, far.state());

        for (Vowsworn v : List.of(first, fellow)) {
            hit(v, player, 1000.0f);
            assertFalse(v.method_5805());
        }
        // After 40 ticks the dead body must still be present; it must vanish within the next 30.
        TestGame.server().tick(40);
        assertFalse(first.method_31481());
        tickUntilGone(first, 30);
        assertTrue(first.method_31481());
        far.method_31472();
        TestGame.leave(player);
        floor(x + 20, 0, 32, false);
    }

    @Test
    void aWallJabStoppedByARaisedShieldMakesTheJabberReelOutOfTheWall() {
        TestGame.server();
        int x = 33500;
        floor(x, 0, 12, true);
        class_3222 player = TestGame.player(x + 1.0, 100, 4.3);
        player.method_36456(180.0f);
        // Using the item in hand starts raising it before the two Vowsworn are called at the
        // player.
        player.setItemInHand(class_1268.field_5808, new class_1799(new class_1819(new class_1792.class_1793())));
        player.gameMode.useItem(level(), class_1268.field_5808);
        Vowsworn a = Vowsworn.call(level(), new class_243(x + 0.5, 100, 0.5), new class_243(x + 0.5, 100, 0.5), player);
        Vowsworn b = Vowsworn.call(level(), new class_243(x + 1.5, 100, 0.5), new class_243(x + 1.5, 100, 0.5), player);
        // Waits up to 40 ticks for a to form a wall, which must then count both members.
        for (int i = 0; i < 40 && a.state() != Vowsworn.WALL; i++) TestGame.server().tick(1);
        assertEquals(2, a.wallSize());
        // The loop stops as soon as either one reels. The player's unchanged 20 health shows the
        // jab was stopped.
        for (int i = 0; i < 60 && a.state() != Vowsworn.REEL && b.state() != Vowsworn.REEL; i++) TestGame.server().tick(1);
        assertTrue(a.state() == Vowsworn.REEL || b.state() == Vowsworn.REEL, "states " + a.state() + "/" + b.state());
        assertEquals(20.0f, player.method_6032(), 1e-4f);
        TestGame.server().tick(5);
        // Five ticks later the reeling has taken the wall apart, so its size is 0.
        assertEquals(0, a.wallSize());
        a.method_31472();
        b.method_31472();
        TestGame.leave(player);
        floor(x, 0, 12, false);
    }

    @Test
    void theMarshalWakesCallsTwoGuardsFromTheAlcovesIgnoresBlowsWhileCallingAndOpensHisSealsAfterDeath() {
        TestGame.server();
        int x = 34000;
        floor(x, 0, 20, true);
        class_2338 home = new class_2338(x, 100, 0);
        class_2338 seal = new class_2338(x, 100, 15);
        level().method_8652(seal, ModBlocks.MOON_SEAL.method_9564(), 3);
        MoonMarshal marshal = spawn(ModEntities.MOON_MARSHAL.method_5883(level()), x + 0.5, 100, 0.5);
        // The marshal is given its home, one seal, an empty list and three alcove positions.
        marshal.guard(home, List.of(seal), List.of(), List.of(new class_2338(x - 8, 100, -8),
                new class_2338(x + 8, 100, -8), new class_2338(x, 100, -12)));
        // At 14 blocks the player does not wake the marshal; stepping to 8 blocks does.
        class_3222 player = TestGame.player(x + 0.5, 100, 14.5);
        TestGame.server().tick(5);
        assertEquals(MoonMarshal.DORMANT, marshal.move());

        player.method_5814(x + 0.5, 100, 8.5);
        TestGame.server().tick(2);
        assertTrue(marshal.move() != MoonMarshal.DORMANT);
        float full = marshal.method_6032();
        // A hit of 30 while he is calling must leave his health unchanged.
        hit(marshal, player, 30.0f);
        assertEquals(full, marshal.method_6032(), 1e-4f);
        TestGame.server().tick(20);
        // Exactly two living Vowsworn within 20 blocks of home, so he calls only two of the three
        // alcoves.
        List<Vowsworn> called = level().method_8390(Vowsworn.class, new class_238(home).method_1014(20),
                class_1309::method_5805);
        assertEquals(2, called.size());

        TestGame.server().tick(25);
        hit(marshal, player, 10000.0f);
        assertFalse(marshal.method_5805());
        // The seal survives his death and is opened only once his body is removed, within 70
        // ticks.
        assertTrue(level().method_8320(seal).method_27852(ModBlocks.MOON_SEAL));
        tickUntilGone(marshal, 70);
        assertTrue(marshal.method_31481());
        assertTrue(level().method_8320(seal).method_26215());
        called.forEach(class_1297::method_31472);
        TestGame.leave(player);
        floor(x, 0, 20, false);
    }

    @Test
    void theTitheEngineSurfacesForANearPlayerAndLowBlowsGlanceOffWithADrillHint() {
        TestGame.server();
        int x = 35000;
        floor(x, 0, 20, true);
        TitheEngine engine = spawn(ModEntities.TITHE_ENGINE.method_5883(level()), x + 0.5, 100, 0.5);
        // At 19 blocks the engine stays dormant and under, and a hit of 20 does nothing. At 14
        // blocks it enters arrival and surfaces.
        class_3222 player = TestGame.player(x + 0.5, 100, 19.5);
        TestGame.server().tick(3);
        assertEquals(TitheEngine.DORMANT, engine.state());
        assertTrue(engine.under());
        float full = engine.method_6032();
        hit(engine, player, 20.0f);
        assertEquals(full, engine.method_6032(), 1e-4f);

        player.method_5814(x + 0.5, 100, 14.5);
        TestGame.server().tick(2);
        assertEquals(TitheEngine.ARRIVAL, engine.state());
        assertFalse(engine.under());
        // After 125 ticks the arrival must be over and the engine must not have gone back to
        // dormant.
        TestGame.server().tick(125);
        assertTrue(engine.state() != TitheEngine.ARRIVAL && engine.state() != TitheEngine.DORMANT);

        // A blow at body height lands in full; from the floor, below the body, it glances off (x0.35).
        class_243 eng = engine.method_19538();
        // Standing 3 blocks along +z at y 104, facing it level, counts as body height. The damage
        // from 10 there becomes the reference.
        player.method_5814(eng.field_1352, 104, eng.field_1350 + 3.0);
        player.method_36456(180.0f);
        player.method_36457(0.0f);
        float before = engine.method_6032();
        hit(engine, player, 10.0f);
        float body = before - engine.method_6032();
        assertFalse(told(player, "tithe.melrovex.drill"));
        TestGame.server().tick(11);
        eng = engine.method_19538();
        player.method_5814(eng.field_1352, 100, eng.field_1350 + 3.0);
        before = engine.method_6032();
        hit(engine, player, 10.0f);
        // From y 100 the same blow must take 0.35 of the reference: for example, 10 becomes 3.5.
        // It must also send the drill hint.
        assertEquals(body * 0.35f, before - engine.method_6032(), 1e-3f);
        assertTrue(told(player, "tithe.melrovex.drill"));

        // A killing blow in phase one starts the change: it holds at 1, is immune, then heals fully into phase two.
        TestGame.server().tick(11);
        eng = engine.method_19538();
        player.method_5814(eng.field_1352, 104, eng.field_1350 + 3.0);
        // A lethal blow in phase one leaves the engine alive at exactly 1 health in CHANGE. A
        // second one 11 ticks later does not end the change.
        hit(engine, player, 100000.0f);
        assertTrue(engine.method_5805());
        assertEquals(1.0f, engine.method_6032(), 1e-4f);
        assertEquals(TitheEngine.CHANGE, engine.state());
        TestGame.server().tick(11);
        hit(engine, player, 100000.0f);
        assertEquals(TitheEngine.CHANGE, engine.state());
        // Waits up to 120 ticks for the change to end, refilling the player's health each tick so
        // the player survives. The engine must come out in phase 2 at full health.
        for (int i = 0; i < 120 && engine.state() == TitheEngine.CHANGE; i++) {
            TestGame.server().tick(1);
            player.method_6033(player.method_6063());
        }
        assertEquals(2, engine.phase());
        assertEquals(engine.method_6063(), engine.method_6032(), 1e-3f);
        engine.method_31472();
        TestGame.leave(player);
        floor(x, 0, 20, false);
    }
}
