/*
 * Exercises the spire's blocks and entities one at a time in the shared TestGame level, and each
 * test works at its own coordinates so its builds stay apart from the others. The helpers set()
 * and clear() write block states through LEVEL, use() fires a use of the held item on a block, and
 * said() and received() search a player's collected messages for a translation key. Each test
 * builds its scene, advances time with TestGame.server().tick, and then asserts on block states,
 * entity health or positions. Several tests remove what they placed before they finish.
 */
package com.melrovex.spire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.TestGame;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2470;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3965;

import org.junit.jupiter.api.Test;

/** The spire's blocks and entities on their own, built at x = 46000..48999. */
class SpireBlocksTest {

    /**
     * One static level serves every test, so anything a test leaves behind is still there for the
     * next one.
     */
    private static final class_3218 LEVEL = TestGame.level();

    /**
     * All block writes in this class go through here with the same flag value 3, so tests differ
     * only in the position and state they pass.
     */
    private static void set(class_2338 pos, class_2680 state) {
        LEVEL.method_8652(pos, state, 3);
    }

    /**
     * Resets each given position to the default state of class_2246.field_10124, which the tests
     * later treat as empty through method_26215; passing no positions does nothing.
     */
    private static void clear(class_2338... positions) {
        for (class_2338 pos : positions) {
            set(pos, class_2246.field_10124.method_9564());
        }
    }

    /**
     * Builds a hit at the centre of pos on face field_11036 with the inside flag false, then runs
     * useItemOn with whatever the player holds in hand field_5808; a fresh class_3225 is made on
     * every call.
     */
    private static void use(class_3222 player, class_2338 pos) {
        class_3965 hit = new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false);
        new class_3225(player).useItemOn(LEVEL, class_1268.field_5808, hit);
    }

    /**
     * Matches only class_2588 contents: true if the key is the message's own key or, recursively,
     * the key of any class_2561 argument. A message keyed message.melrovex.sigil_lock.wants whose
     * argument is the item name item.melrovex.chapel_sigil therefore matches both keys, which the
     * sigil test relies on.
     */
    private static boolean said(class_2561 message, String key) {
        if (message.method_10851() instanceof class_2588 t) {
            if (t.method_11022().equals(key)) {
                return true;
            }
            // Arguments that are not class_2561, such as plain strings or numbers, are skipped.
            for (Object arg : t.method_11023()) {
                if (arg instanceof class_2561 inner && said(inner, key)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean received(class_3222 player, String key) {
        return player.messages().stream().anyMatch(m -> said(m, key));
    }

    /**
     * Finds class_1542 entities in the box of the block near, grown by r in every direction, whose
     * item() is the given item; with r 8 this spans 8 blocks past the block on each side.
     */
    private static List<class_1542> items(class_2338 near, double r, class_1792 item) {
        return LEVEL.method_8390(class_1542.class, new class_238(near).method_1014(r), e -> e.item().method_31574(item));
    }

    @Test
    void aLightGapShowsArmsTowardTheGapsItJoinsAndTurnsThemWithRotation() {
        // The gap is placed by using the item on the stone's top face, so it lands one block above
        // the stone.
        class_2338 stone = new class_2338(46000, 100, 0);
        class_2338 gap = stone.method_10084();
        class_2338 east = gap.method_10069(1, 0, 0);
        set(stone, class_2246.field_10340.method_9564());
        class_3222 player = TestGame.player(46000.5, 101, 3.5);
        player.setItemInHand(class_1268.field_5808, new class_1799(ModBlocks.SPIRE_LIGHT_GAP.method_8389()));
        use(player, stone);
        class_2680 alone = LEVEL.method_8320(gap);
        assertTrue(alone.method_26204() instanceof SpireLightGapBlock);
        // Standing alone, the gap shows its UP and DOWN arms and no sideways arm.
        assertTrue(alone.method_11654(SpireLightGapBlock.UP) && alone.method_11654(SpireLightGapBlock.DOWN));
        assertFalse(alone.method_11654(SpireLightGapBlock.EAST));

        // A gap to the east lying along x joins: the arm turns east and the open ends close.
        set(east, ModBlocks.SPIRE_LIGHT_GAP.method_9564().method_11657(SpireLightGapBlock.field_11459, class_2350.class_2351.field_11048));
        // Setting the east neighbour is enough to change the gap's own state; nothing else is
        // called between the write and this read.
        class_2680 turned = LEVEL.method_8320(gap);
        assertTrue(turned.method_11654(SpireLightGapBlock.EAST));
        assertFalse(turned.method_11654(SpireLightGapBlock.UP));
        assertTrue(LEVEL.method_8320(east).method_11654(SpireLightGapBlock.WEST));

        // method_26186 works on the state value only, so the world still holds turned; the check
        // is that the EAST arm maps to SOUTH under field_11463.
        class_2680 rotated = turned.method_26186(class_2470.field_11463);
        assertTrue(rotated.method_11654(SpireLightGapBlock.SOUTH));
        assertFalse(rotated.method_11654(SpireLightGapBlock.EAST));

        // With the neighbour gone the gap goes back to its open UP arm, so the join is undone as
        // well as made.
        clear(east);
        assertTrue(LEVEL.method_8320(gap).method_11654(SpireLightGapBlock.UP));
        TestGame.leave(player);
        clear(gap, stone);
    }

    @Test
    void theRightSigilOpensItsLockAndClearsTheSealsWithinReach() {
        class_2338 lock = new class_2338(46000, 100, 20);
        set(lock, ModBlocks.SIGIL_LOCK.method_9564().method_11657(SigilLockBlock.FLOOR, 1));
        for (int i = 1; i <= 6; i++) {
            set(lock.method_10069(i, 0, 0), ModBlocks.SPIRE_SEAL.method_9564());
        }
        class_3222 player = TestGame.player(46000.5, 101, 22.5);
        // With an empty hand the lock only reports what it wants and stays shut.
        use(player, lock);
        assertTrue(received(player, "message.melrovex.sigil_lock.wants"));
        assertTrue(received(player, "item.melrovex.chapel_sigil"));

        // SIGILS[0] is the wrong sigil for FLOOR 1, and the lock stays closed.
        player.setItemInHand(class_1268.field_5808, new class_1799(ModItems.SIGILS[0]));
        use(player, lock);
        assertFalse(LEVEL.method_8320(lock).method_11654(SigilLockBlock.OPEN));

        class_1799 chapel = new class_1799(ModItems.SIGILS[1]);
        player.setItemInHand(class_1268.field_5808, chapel);
        use(player, lock);
        assertTrue(LEVEL.method_8320(lock).method_11654(SigilLockBlock.OPEN));
        // The stack still holds one after opening, so the right sigil is not used up.
        assertEquals(1, chapel.method_7947());
        // Seals 1 to 4 are cleared and seal 5 remains, so a FLOOR 1 lock clears exactly four
        // blocks along +x.
        for (int i = 1; i <= 4; i++) {
            assertTrue(LEVEL.method_8320(lock.method_10069(i, 0, 0)).method_26215(), "seal " + i);
        }
        assertTrue(LEVEL.method_8320(lock.method_10069(5, 0, 0)).method_27852(ModBlocks.SPIRE_SEAL));

        // The Great Seal's lock reaches twelve.
        class_2338 gate = lock.method_10069(0, 0, 4);
        set(gate, ModBlocks.SIGIL_LOCK.method_9564().method_11657(SigilLockBlock.FLOOR, 5));
        // Ten seals are placed, and the one at +10 must be gone after the use.
        for (int i = 1; i <= 10; i++) {
            set(gate.method_10069(i, 0, 0), ModBlocks.SPIRE_SEAL.method_9564());
        }
        player.setItemInHand(class_1268.field_5808, new class_1799(ModItems.GREAT_SEAL));
        use(player, gate);
        assertTrue(LEVEL.method_8320(gate.method_10069(10, 0, 0)).method_26215());
        TestGame.leave(player);
        // Index 0 covers the two locks themselves, and 1 to 10 cover every seal of both rows,
        // including seals 5 and 6 that the first lock left standing.
        for (int i = 0; i <= 10; i++) {
            clear(lock.method_10069(i, 0, 0), gate.method_10069(i, 0, 0));
        }
    }

    @Test
    void theHeraldsFenceStandsWhileAHeraldLivesNearAndGoesOutWithout() {
        // The two fences are 100 blocks apart; the herald is set 5 blocks from guarded only.
        class_2338 alone = new class_2338(46500, 100, 0);
        class_2338 guarded = new class_2338(46600, 100, 0);
        set(alone, ModBlocks.HERALD_FENCE.method_9564());
        set(guarded, ModBlocks.HERALD_FENCE.method_9564());
        Herald herald = ModEntities.HERALD.method_5883(LEVEL);
        herald.method_5808(46605.5, 100, 0.5, 0, 0);
        // method_5977(true) is the same call SpireMobsTest uses to spawn a mob without AI, so the
        // herald only has to exist nearby.
        herald.method_5977(true);
        LEVEL.method_8649(herald);
        // After 121 ticks the fence with no herald nearby is gone while the guarded one stands.
        TestGame.server().tick(121);
        assertTrue(LEVEL.method_8320(alone).method_26215());
        assertTrue(LEVEL.method_8320(guarded).method_27852(ModBlocks.HERALD_FENCE));
        // Once the herald is discarded, the guarded fence also goes out within 101 ticks.
        herald.method_31472();
        TestGame.server().tick(101);
        assertTrue(LEVEL.method_8320(guarded).method_26215());
    }

    @Test
    void theHoldLiftsItsRiderAndIsGoneOnceEmpty() {
        class_3222 player = TestGame.player(46700.5, 100, 0.5);
        HeraldHold hold = ModEntities.HERALD_HOLD.method_5883(LEVEL);
        hold.method_5814(46700.5, 100, 0.5);
        LEVEL.method_8649(hold);
        class_243 to = new class_243(46703.5, 106, 0.5);
        // The lift runs from the hold's own position to a point 3 blocks east and 6 up.
        hold.lift(new class_243(46700.5, 100, 0.5), to);
        player.method_5873(hold, true);
        // One tick past HeraldHold.LIFT the rider must still be mounted and within 1.5 blocks of
        // the lift's end point.
        TestGame.server().tick(HeraldHold.LIFT + 1);
        assertTrue(player.method_5765());
        assertTrue(player.method_19538().method_1022(to) < 1.5, "rider at " + player.method_19538());

        // After the rider dismounts, the empty hold removes itself within 3 ticks.
        player.method_5848();
        TestGame.server().tick(3);
        assertTrue(hold.method_31481());
        TestGame.leave(player);
    }

    @Test
    void theGreatBellGrowsItsShellAndBreakingAPartShattersItWithoutATrophy() {
        class_2338 bell = new class_2338(47000, 100, 0);
        set(bell, ModBlocks.SPIRE_BELL.method_9564());
        // After 21 ticks the bell has grown its parts, among them one 4 blocks east and one 8
        // blocks up.
        TestGame.server().tick(21);
        class_2338 part = bell.method_10069(4, 0, 0);
        assertTrue(LEVEL.method_8320(part).method_27852(ModBlocks.SPIRE_BELL_PART));
        assertTrue(LEVEL.method_8320(bell.method_10069(0, 8, 0)).method_27852(ModBlocks.SPIRE_BELL_PART));

        // Destroying a single part with method_22352 also removes the bell itself and the top
        // part, and no trophy item drops within 8 blocks.
        LEVEL.method_22352(part, true);
        assertTrue(LEVEL.method_8320(bell).method_26215());
        assertTrue(LEVEL.method_8320(bell.method_10069(0, 8, 0)).method_26215());
        assertTrue(items(bell, 8, ModItems.SPIRE_BELL_TROPHY).isEmpty());
    }

    @Test
    void aHaloRingGoesOutAndIsRemovedUnlessItHoldsTheRestsRings() {
        class_2338 ring = new class_2338(47500, 100, 0);
        class_2338 held = ring.method_10069(10, 0, 0);
        set(ring, ModBlocks.HALO_RING.method_9564());
        set(held, ModBlocks.HALO_RING.method_9564());
        ((HaloRingBlockEntity) LEVEL.method_8321(held)).holdRings();
        ((HaloRingBlockEntity) LEVEL.method_8321(ring)).goOut(LEVEL.method_8510());
        ((HaloRingBlockEntity) LEVEL.method_8321(held)).goOut(LEVEL.method_8510());
        // The rings must still stand 5 ticks before GO_OUT and be gone 5 ticks after it, giving a
        // window of 10 ticks for the removal.
        TestGame.server().tick(HaloRingBlockEntity.GO_OUT - 5);
        assertTrue(LEVEL.method_8320(ring).method_27852(ModBlocks.HALO_RING));
        TestGame.server().tick(10);
        assertTrue(LEVEL.method_8320(ring).method_26215());
        assertTrue(LEVEL.method_8320(held).method_27852(ModBlocks.HALO_RING));
        clear(held);
    }

    @Test
    void aChoralPaneTurnsToAirAfterItsTime() {
        class_2338 pane = new class_2338(47800, 100, 0);
        set(pane, ModBlocks.CHORAL_PANE.method_9564());
        // The pane must survive 250 ticks and be gone by 301.
        TestGame.server().tick(250);
        assertTrue(LEVEL.method_8320(pane).method_27852(ModBlocks.CHORAL_PANE));
        TestGame.server().tick(51);
        assertTrue(LEVEL.method_8320(pane).method_26215());
    }

    @Test
    void aDriftingSegmentBobsAboutItsBase() {
        // The segment is placed with 40 and 0f; the checks below need it to move more than 3
        // blocks from its lowest to its highest point within 40 ticks.
        DriftingSegment segment = DriftingSegment.place(LEVEL, 48000.5, 100.5, 0.5, 40, 0f);
        LEVEL.method_8649(segment);
        double low = Double.MAX_VALUE;
        // -Double.MAX_VALUE is the lowest finite double; Double.MIN_VALUE would be the smallest
        // positive value and would be a wrong start for a maximum.
        double high = -Double.MAX_VALUE;
        for (int i = 0; i < 40; i++) {
            TestGame.server().tick();
            low = Math.min(low, segment.method_23318());
            high = Math.max(high, segment.method_23318());
        }
        assertTrue(high - low > 3.0, "bobbed " + low + ".." + high);
        // Both ends stay within 2.6 of the base y 100.5, so the swing is wider than 3 but narrower
        // than 5.2 in total.
        assertTrue(low > 100.5 - 2.6 && high < 100.5 + 2.6);
        segment.method_31472();
    }

    @Test
    void theBellWardenSleepsUntilAPlayerComesNear() {
        // A 5 by 5 stone floor at y 99 gives the warden ground to stand on.
        class_2338 floor = new class_2338(48500, 99, 0);
        for (class_2338 p : class_2338.method_10097(floor.method_10069(-2, 0, -2), floor.method_10069(2, 0, 2))) {
            set(p, class_2246.field_10340.method_9564());
        }
        BellWarden warden = ModEntities.BELL_WARDEN.method_5883(LEVEL);
        warden.method_5808(48500.5, 100, 0.5, 0, 0);
        LEVEL.method_8649(warden);
        // The player starts 12 blocks away, and after 20 ticks the warden is still dormant.
        class_3222 player = TestGame.player(48512.5, 100, 0.5);
        TestGame.server().tick(20);
        assertTrue(warden.dormant());
        // Moving the player to 5 blocks away wakes the warden within 5 ticks.
        player.method_5814(48505.5, 100, 0.5);
        TestGame.server().tick(5);
        assertFalse(warden.dormant());
        TestGame.leave(player);
        warden.method_31472();
        for (class_2338 p : class_2338.method_10097(floor.method_10069(-2, 0, -2), floor.method_10069(2, 0, 2))) {
            clear(p.method_10062());
        }
    }

    @Test
    void aThrownSentinelRingCutsTheCreatureInItsPath() {
        class_3222 player = TestGame.player(48800.5, 100, 0.5);
        // Facing is set with -90 so the throw heads toward the target 6 blocks along +x.
        player.method_5808(48800.5, 100, 0.5, -90.0f, 0.0f);
        CenserPriest target = ModEntities.CENSER_PRIEST.method_5883(LEVEL);
        target.method_5808(48806.5, 100, 0.5, 0, 0);
        LEVEL.method_8649(target);
        float before = target.method_6032();
        player.setItemInHand(class_1268.field_5808, new class_1799(ModItems.SENTINEL_RING));
        new class_3225(player).useItem(LEVEL, class_1268.field_5808);
        // A ThrownRing must exist within 4 blocks of the player right after the use.
        assertFalse(LEVEL.method_8390(com.melrovex.halo.ThrownRing.class, player.method_5829().method_1014(4), e -> true).isEmpty());
        TestGame.server().tick(8);
        assertTrue(target.method_6032() < before);
        target.method_31472();
        TestGame.leave(player);
    }

    @Test
    void theHeraldLosesAtMostATenthATickAndNoMoreThanHalfInHisFirstPhase() {
        // The player is 60 blocks from the herald and is only the named source of the damage.
        class_3222 player = TestGame.player(47300.5, 100, 60.5);
        Herald herald = ModEntities.HERALD.method_5883(LEVEL);
        herald.method_5808(47300.5, 100, 0.5, 0, 0);
        LEVEL.method_8649(herald);
        float max = herald.method_6063();
        // A hit of 1000 leaves exactly 90 percent of max health, so one hit takes at most a tenth.
        herald.method_5643(LEVEL.method_48963().method_48802(player), 1000f);
        assertEquals(max * 0.9f, herald.method_6032(), 0.01f);
        // Eight further hits, each 11 ticks apart, must never take health below half; with a max
        // of 100, the first hit leaves 90 and the rest can take at most 40 more before the floor
        // of 50.
        for (int i = 0; i < 8; i++) {
            TestGame.server().tick(11);
            herald.method_5643(LEVEL.method_48963().method_48802(player), 1000f);
            assertTrue(herald.method_6032() >= max * 0.5f - 0.01f, "health " + herald.method_6032());
        }
        assertTrue(herald.method_5805());
        herald.method_31472();
        TestGame.leave(player);
    }

    @Test
    void aCenserPriestKneelsAndHealsAWoundedAllyWhileItsFoeStandsOff() {
        class_2338 floor = new class_2338(48200, 99, 0);
        // A stone floor at y 99 spans x -3 to 3 and z -3 to 8 around the priest, so the player at
        // z 7.5 also stands on it.
        for (class_2338 p : class_2338.method_10097(floor.method_10069(-3, 0, -3), floor.method_10069(3, 0, 8))) {
            set(p, class_2246.field_10340.method_9564());
        }
        class_3222 player = TestGame.player(48200.5, 100, 7.5);
        CenserPriest priest = ModEntities.CENSER_PRIEST.method_5883(LEVEL);
        priest.method_5808(48200.5, 100, 0.5, 0, 0);
        LEVEL.method_8649(priest);
        net.minecraft.class_1308 ally = ModEntities.CENSER_PRIEST.method_5883(LEVEL);
        ally.method_5808(48202.5, 100, 0.5, 0, 0);
        ally.method_5977(true);
        LEVEL.method_8649(ally);
        // The ally has no AI and starts at 30 percent health, so any gain comes from the priest.
        ally.method_6033(ally.method_6063() * 0.3f);
        float hurt = ally.method_6032();
        // The priest is given the player as its target, yet within 60 ticks it must still heal the
        // ally.
        priest.method_5980(player);
        TestGame.server().tick(60);
        assertTrue(ally.method_6032() > hurt, "ally at " + ally.method_6032());
        priest.method_31472();
        ally.method_31472();
        TestGame.leave(player);
        for (class_2338 p : class_2338.method_10097(floor.method_10069(-3, 0, -3), floor.method_10069(3, 0, 8))) {
            clear(p.method_10062());
        }
    }
}
