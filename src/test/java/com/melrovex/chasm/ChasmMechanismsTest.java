/*
 * Drives the Chasm mechanism blocks through the same use-on-block path a player takes, then reads
 * back block states, block entity fields, chat message keys and inventory counts. Each test builds
 * its own site at a separate offset from X in the shared level. It resets the blocks it placed
 * when it finishes. The helpers reposition the player within reach before each use and read the
 * last message's translation key.
 */
package com.melrovex.chasm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.TestGame;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_124;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3965;

import org.junit.jupiter.api.Test;

/** The Chasm City's block mechanisms, used as a player would: brakes, seals, reliquaries, locks, the moon, tide stones. */
class ChasmMechanismsTest {
    /**
     * Base x for every test site; the tests sit at X, X + 100, X + 200 and X + 220, X + 300 and X
     * + 400, so their blocks and entities do not overlap.
     */
    private static final int X = 30000;

    private static class_3218 level() {
        return TestGame.level();
    }

    /**
     * Moves the player onto the block's centre in x, 2.5 blocks along +z, so the block is in
     * reach, then uses the main hand aimed at the block's centre point.
     */
    private static void use(class_3222 player, class_2338 pos) {
        player.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 2.5);
        new class_3225(player).useItemOn(level(), class_1268.field_5808,
                new class_3965(class_243.method_24953(pos), class_2350.field_11043, pos, false));
    }

    /**
     * Reads the translation key of the newest message. It throws if the player has no messages
     * (get(-1)) or if the newest message's content is not a class_2588.
     */
    private static String lastKey(class_3222 player) {
        List<class_2561> messages = player.messages();
        return ((class_2588) messages.get(messages.size() - 1).method_10851()).method_11022();
    }

    /**
     * Resets each cell to the default state of class_2246.field_10124 so that later tests start
     * from an empty site.
     */
    private static void clear(class_2338... cells) {
        for (class_2338 p : cells) level().method_8652(p, class_2246.field_10124.method_9564(), 3);
    }

    /**
     * Adds up the stack sizes of every inventory slot holding the item, so a key split across
     * slots still counts in full; the result is 0 when there is none.
     */
    private static int count(class_3222 player, class_1792 item) {
        int n = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (s.method_31574(item)) n += s.method_7947();
        }
        return n;
    }

    /**
     * The drive and brakes are linked both ways: the drive gets the brake and seal lists, and each
     * brake is pointed back at the drive.
     */
    @Test
    void throwingEveryBrakeStopsTheDriveOpensItsSealsAndUnsealsTheReliquaryWhoseKeyOpensALock() {
        TestGame.server();
        class_2338 drivePos = new class_2338(X, 100, 0);
        class_2338 brakeA = new class_2338(X + 3, 100, 0);
        class_2338 brakeB = new class_2338(X + 6, 100, 0);
        class_2338 seal = new class_2338(X, 103, 0);
        class_2338 reliquary = new class_2338(X + 2, 104, 0);
        class_2338 lock = new class_2338(X + 9, 100, 0);
        level().method_8652(drivePos, ModBlocks.DRIVE.method_9564(), 3);
        level().method_8652(brakeA, ModBlocks.DRIVE_BRAKE.method_9564(), 3);
        level().method_8652(brakeB, ModBlocks.DRIVE_BRAKE.method_9564(), 3);
        level().method_8652(seal, ModBlocks.MOON_SEAL.method_9564(), 3);
        level().method_8652(reliquary, ModBlocks.RELIQUARY.method_9564().method_11657(ReliquaryBlock.KEY, 2), 3);
        level().method_8652(lock, ModBlocks.MOON_LOCK.method_9564(), 3);
        DriveBlock.Entity drive = (DriveBlock.Entity) level().method_8321(drivePos);
        drive.set(0.5, 0.5, List.of(brakeA, brakeB), List.of(seal));
        ((DriveBrakeBlock.Entity) level().method_8321(brakeA)).link(drivePos);
        ((DriveBrakeBlock.Entity) level().method_8321(brakeB)).link(drivePos);
        class_3222 player = TestGame.player(X, 100, 2);

        // Throwing one of two brakes pulls it and sends the throw message, but the drive keeps
        // running and the seal stays. Using the same brake again only gives the thrown message, so
        // it cannot count twice.
        use(player, brakeA);
        assertTrue(level().method_8320(brakeA).method_11654(DriveBrakeBlock.PULLED));
        assertEquals("message.melrovex.drive_brake.throw", lastKey(player));
        assertFalse(drive.stopped);
        assertTrue(level().method_8320(seal).method_27852(ModBlocks.MOON_SEAL));
        use(player, brakeA);
        assertEquals("message.melrovex.drive_brake.thrown", lastKey(player));

        // A sealed reliquary only knocks.
        use(player, reliquary);
        assertTrue(((ReliquaryBlock.Entity) level().method_8321(reliquary)).sealed());

        // The second, distinct brake completes the set: the drive stops, its seal becomes air and
        // the reliquary unseals.
        use(player, brakeB);
        assertTrue(drive.stopped);
        assertTrue(level().method_8320(seal).method_26215());
        ReliquaryBlock.Entity relic = (ReliquaryBlock.Entity) level().method_8321(reliquary);
        assertFalse(relic.sealed());

        // The reliquary's KEY value 2 decides which key is handed over, MOON_KEYS[2]. A second use
        // after taking adds nothing, so the count stays at 1.
        use(player, reliquary);
        assertTrue(relic.taken());
        assertEquals(1, count(player, ModItems.MOON_KEYS[2]));
        use(player, reliquary);
        assertEquals(1, count(player, ModItems.MOON_KEYS[2]));

        // The key turns in a moon lock, which stays open; the key is kept.
        player.setItemInHand(class_1268.field_5808, new class_1799(ModItems.MOON_KEYS[2]));
        use(player, lock);
        assertTrue(level().method_8320(lock).method_11654(MoonLockBlock.OPEN));
        assertEquals(1, player.method_6047().method_7947());

        TestGame.leave(player);
        // The seal is not cleared here because stopping the drive has already turned it to air.
        clear(drivePos, brakeA, brakeB, reliquary, lock);
    }

    @Test
    void aLockIgnoresAnythingButAKeyAndTheKeysTooltipSaysWhatItOpens() {
        class_2338 lock = new class_2338(X + 100, 100, 0);
        level().method_8652(lock, ModBlocks.MOON_LOCK.method_9564(), 3);
        class_3222 player = TestGame.player(X + 100, 100, 2);
        // Using a non-key item must leave the lock shut.
        player.setItemInHand(class_1268.field_5808, new class_1799(ModItems.RIFT_TETHER));
        use(player, lock);
        assertFalse(level().method_8320(lock).method_11654(MoonLockBlock.OPEN));
        TestGame.leave(player);
        clear(lock);

        // One pass for each of the three keys: the first tooltip line must use that key's NAMES
        // entry plus ".opens" and carry the class_124.field_1080 format.
        for (int i = 0; i < 3; i++) {
            List<class_2561> tooltip = new ArrayList<>();
            class_1792 key = ModItems.MOON_KEYS[i];
            key.method_7851(new class_1799(key), class_1792.class_9635.EMPTY, tooltip, class_1836.NORMAL);
            assertEquals(MoonKeyItem.NAMES[i] + ".opens", ((class_2588) tooltip.get(0).method_10851()).method_11022());
            assertTrue(tooltip.get(0).formats().contains(class_124.field_1080));
        }
    }

    @Test
    void theMoonFillsItsSphereOnceAndBreakingAPartBringsItDownWithATrophyOnlyWhenConquered() {
        TestGame.server();
        // One run unconquered and one conquered. The anchors are 20 apart, so the second sphere,
        // which must not reach 5 blocks out, stays clear of the first.
        for (boolean conquered : new boolean[] {false, true}) {
            class_2338 anchor = new class_2338(X + 200 + (conquered ? 20 : 0), 120, 0);
            level().method_8652(anchor, ModBlocks.CHASM_MOON.method_9564(), 3);
            // The sphere is filled on ticks, not on placement, so 21 ticks pass before the parts
            // are checked at +3 in x and +1 in y.
            TestGame.server().tick(21);
            class_2338 side = anchor.method_10069(3, 0, 0);
            assertTrue(level().method_8320(side).method_27852(ModBlocks.CHASM_MOON_PART));
            assertTrue(level().method_8320(anchor.method_10084()).method_27852(ModBlocks.CHASM_MOON_PART));
            assertTrue(level().method_8320(anchor.method_10069(5, 0, 0)).method_26215());
            ChasmMoonBlockEntity moon = (ChasmMoonBlockEntity) level().method_8321(anchor);
            if (conquered) moon.conquer();

            // Removing one side part must bring down the anchor, the top part and the opposite
            // side too.
            level().method_8650(side, false);
            assertTrue(level().method_8320(anchor).method_26215());
            assertTrue(level().method_8320(anchor.method_10084()).method_26215());
            assertTrue(level().method_8320(anchor.method_10069(-3, 0, 0)).method_26215());
            // Looks for trophy drops within 3 blocks of the anchor; exactly one when conquered and
            // none otherwise. They are discarded so that the next pass counts only its own.
            List<class_1542> drops = level().method_8390(class_1542.class, new class_238(anchor).method_1014(3),
                    e -> e.item().method_31574(ModItems.CHASM_MOON_TROPHY));
            assertEquals(conquered ? 1 : 0, drops.size());
            drops.forEach(class_1542::method_31472);
        }
    }

    @Test
    void aTideStoneRisesWhileItsIrisIsOpenAndSinksWhenItShuts() {
        TestGame.server();
        class_2338 iris = new class_2338(X + 300, 110, 0);
        class_2680 shut = ModBlocks.MOON_IRIS.method_9564();
        level().method_8652(iris, shut, 3);
        // The stone is given 100 as its low y and 104 as its high y, linked to the iris. While the
        // iris is shut, it must not move off 100.
        TideStone stone = TideStone.place(level(), X + 300.5, 100, 104, 0.5, iris);
        level().method_8649(stone);
        TestGame.server().tick(8);
        assertEquals(100.0, stone.method_23318(), 1e-6);

        level().method_8652(iris, shut.method_11657(MoonIrisBlock.OPEN, true), 3);
        // After 40 ticks with the iris open it must sit between 101.8 and 102.41, so it rises
        // gradually. After 100 more it must rest at exactly 104, the top.
        TestGame.server().tick(40);
        double risen = stone.method_23318();
        assertTrue(risen > 101.8 && risen < 102.41, "rose to " + risen);
        TestGame.server().tick(100);
        assertEquals(104.0, stone.method_23318(), 1e-4);

        level().method_8652(iris, shut, 3);
        // Twenty ticks after the iris shuts, it must have started down but not fallen below 102.5.
        TestGame.server().tick(20);
        assertTrue(stone.method_23318() < 104.0 && stone.method_23318() > 102.5, "sank to " + stone.method_23318());
        stone.method_31472();
        clear(iris);
    }

    @Test
    void trophiesAndGaugesFaceThePlayerWhoSetsThemDown() {
        class_2338 floor = new class_2338(X + 400, 99, 0);
        level().method_8652(floor, class_2246.field_10340.method_9564(), 3);
        class_3222 player = TestGame.player(X + 400.5, 100, 3.5);
        // The player stands 3 blocks along +z from the target and is turned to yaw 180 before
        // placing.
        player.method_36456(180.0f);
        // Both items are placed on the floor's top face and must give the same facing. The gauge's
        // state is also read through TrophyBlock's facing property, so the gauge block must carry
        // that property.
        for (class_1792 item : List.of(ModItems.CHASM_MOON_TROPHY, ModBlocks.PRESSURE_GAUGE.method_8389())) {
            player.setItemInHand(class_1268.field_5808, new class_1799(item));
            new class_3225(player).useItemOn(level(), class_1268.field_5808,
                    new class_3965(new class_243(X + 400.5, 100, 0.5), class_2350.field_11036, floor, false));
            class_2338 at = floor.method_10084();
            class_2680 state = level().method_8320(at);
            assertTrue(state.method_26204() == ModBlocks.CHASM_MOON_TROPHY || state.method_26204() == ModBlocks.PRESSURE_GAUGE);
            assertEquals(class_2350.field_11035, state.method_11654(TrophyBlock.field_11177));
            clear(at);
        }
        TestGame.leave(player);
        clear(floor);
    }
}
