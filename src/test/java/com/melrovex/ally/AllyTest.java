/*
 * Drives companion items, entities and blocks through the server's real interaction paths on a
 * booted test game. Each test uses its own stretch of x, from 20000 upward, so entities and blocks
 * from one test don't show up in another's searches. Helpers place a stone floor and click its top
 * face, stamp an int into an item's custom data, pick out the single entity of a type near a
 * point, and read the translation key of a player's last message. Each test removes the players,
 * entities and blocks it made, and the monitor test also restores the config values it changes.
 */
package com.melrovex.ally;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.MelrovexConfig;
import com.melrovex.TestGame;
import com.melrovex.grace.GraceStorage;
import com.melrovex.registry.ModAttachments;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;

import java.util.List;

import net.fabricmc.loader.impl.Knot;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3965;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.junit.jupiter.api.Test;

/** Companions (sprite, sentinel, choir bell), the Miner Monitor and the knowledge flags. Area x 20000-21999. */
class AllyTest {

    /**
     * Assumes the last message is translatable; it fails if the player has no messages or the last
     * one is plain text.
     */
    private static String lastKey(class_3222 player) {
        List<class_2561> messages = player.messages();
        return ((class_2588) messages.get(messages.size() - 1).method_10851()).method_11022();
    }

    /** A stone floor block, clicked on its top face with the main hand. */
    private static class_1269 useOnFloor(class_3222 player, class_2338 floor) {
        // Puts stone down first, so the click always lands on a solid block whatever the world had
        // there.
        TestGame.level().method_8652(floor, class_2246.field_10340.method_9564(), 3);
        // Aims at the centre of the block's top face: the centre point raised half a block,
        // hitting the upper side, from outside the block.
        class_3965 hit = new class_3965(class_243.method_24953(floor).method_1031(0, 0.5, 0), class_2350.field_11036,
                floor, false);
        return new class_3225(player).useItemOn(TestGame.level(), class_1268.field_5808, hit);
    }

    /**
     * Replaces the stack's whole custom data with a tag holding only this one int. Any earlier
     * custom data is lost.
     */
    private static class_1799 boxed(class_1799 stack, String key, int value) {
        class_2487 data = new class_2487();
        data.method_10569(key, value);
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(data));
        return stack;
    }

    /**
     * Searches a box around the block, grown four blocks each way, and fails unless exactly one
     * entity of the type is there.
     */
    private static <T extends class_1297> T only(Class<T> type, class_2338 near) {
        List<T> found = TestGame.level().method_8390(type, new class_238(near).method_1014(4), e -> true);
        assertEquals(1, found.size());
        return found.get(0);
    }

    @Test
    void aSpriteLeavesItsBoxOwnedTakesGraceFromItsOwnerOnlyAndPacksBackWithWhatItHolds() {
        TestGame.server();
        class_3218 level = TestGame.level();
        // The second player stands one block away, to check that the sprite answers only to its
        // owner.
        class_3222 owner = TestGame.player(20000.5, 65, 0.5);
        class_3222 other = TestGame.player(20001.5, 65, 0.5);
        class_2338 floor = new class_2338(20000, 64, 3);
        // The boxed sprite carries 30 grace into the world.
        owner.setItemInHand(class_1268.field_5808, boxed(new class_1799(ModItems.WAYFINDER_SPRITE), "Grace", 30));
        useOnFloor(owner, floor);
        // The hand is empty after placing, so the item was used up.
        assertTrue(owner.method_6047().method_7960());
        // The sprite is looked for around the block above the floor, where it was set down.
        WayfinderSprite sprite = only(WayfinderSprite.class, floor.method_10084());

        // A stranger's interaction is passed on, with no effect.
        assertEquals(class_1269.field_5811, sprite.method_5688(other, class_1268.field_5808));
        owner.setItemInHand(class_1268.field_5808, new class_1799(ModItems.RAW_GRACE, 2));
        sprite.method_5688(owner, class_1268.field_5808);
        // Two raw grace go in and one comes back, so exactly one is fed per click.
        assertEquals(1, owner.method_6047().method_7947());
        assertEquals("message.melrovex.wayfinder_sprite.grace", lastKey(owner));
        owner.setItemInHand(class_1268.field_5808, new class_1799(ModItems.VESPERINE_GLASS_SHARDS));
        sprite.method_5688(owner, class_1268.field_5808);
        // Glass shards change the sprite's variant.
        assertEquals(WayfinderSprite.VESPERINE, sprite.variant());

        // Shift with an empty hand packs the sprite up. Shift is released at once so it doesn't
        // affect later clicks.
        owner.setItemInHand(class_1268.field_5808, class_1799.field_8037);
        owner.setShiftKeyDown(true);
        sprite.method_5688(owner, class_1268.field_5808);
        owner.setShiftKeyDown(false);
        assertTrue(sprite.method_31481());
        int slot = owner.method_31548().findSlot(ModItems.WAYFINDER_SPRITE);
        class_2487 kept = owner.method_31548().method_5438(slot).method_57824(class_9334.field_49628).method_57461();
        // The stored 55 is the starting 30 plus 25 from the one raw grace fed earlier.
        assertEquals(55, kept.method_10550("Grace"));
        assertEquals(WayfinderSprite.VESPERINE, kept.method_10550("Variant"));
        TestGame.leave(owner);
        TestGame.leave(other);
        // Clears the stone floor that useOnFloor placed.
        level.method_8650(floor, false);
    }

    @Test
    void aLitSpriteCatchesUpWithItsOwnerAndItsLightGoesOutWhenItLeaves() {
        TestGame.server();
        class_3218 level = TestGame.level();
        class_3222 owner = TestGame.player(20100.5, 65, 0.5);
        WayfinderSprite sprite = ModEntities.WAYFINDER_SPRITE.method_5883(level);
        // The sprite starts 40 blocks east of its owner, at 20140.5 against 20100.5.
        sprite.method_5814(20140.5, 65, 0.5);
        sprite.setOwner(owner.method_5667());
        level.method_8649(sprite);
        // Eight ticks must close a 40-block gap to under 4 blocks, so the sprite must jump or move
        // fast, not just walk.
        for (int i = 0; i < 8; i++) {
            Knot.tick();
        }
        assertTrue(sprite.method_5739(owner) < 4, "sprite is " + sprite.method_5739(owner) + " away");
        class_2338 light = null;
        boolean placed = false;
        // Reads the sprite's block before each tick and checks it after, up to four times. This
        // allows for the light being placed a tick or more later.
        for (int i = 0; i < 4 && !placed; i++) {
            light = class_2338.method_49637(sprite.method_23317(), sprite.method_23318() + 0.5, sprite.method_23321());
            Knot.tick();
            placed = level.method_8320(light).method_27852(ModBlocks.SPRITE_LIGHT);
        }
        assertTrue(placed);

        // Removing the sprite must make the light go out within the next 12 ticks.
        sprite.method_31472();
        TestGame.server().tick(12);
        assertFalse(level.method_8320(light).method_27852(ModBlocks.SPRITE_LIGHT));
        TestGame.leave(owner);
    }

    @Test
    void oneSentinelPerOwnerWhoseModesTheOwnerAndTheChoirBellCycleAndWhichPacksBackWithItsGrace() {
        TestGame.server();
        class_3218 level = TestGame.level();
        class_3222 owner = TestGame.player(20200.5, 65, 0.5);
        class_2338 floor = new class_2338(20200, 64, 3);

        // With no sentinel out yet, the bell reports that there is none.
        owner.setItemInHand(class_1268.field_5808, new class_1799(ModItems.CHOIR_BELL));
        new class_3225(owner).useItem(level, class_1268.field_5808);
        assertEquals("message.melrovex.choir_bell.none", lastKey(owner));

        // Two items are stacked so that a second placement attempt is possible. Each carries 50
        // grace.
        owner.setItemInHand(class_1268.field_5808, boxed(new class_1799(ModItems.SALVAGED_SENTINEL, 2), "Grace", 50));
        useOnFloor(owner, floor);
        SalvagedSentinel sentinel = only(SalvagedSentinel.class, floor.method_10084());
        assertEquals(50, sentinel.grace());
        // A tick passes before the second placement so that the first sentinel is fully registered
        // as out.
        Knot.tick();
        useOnFloor(owner, floor);
        assertEquals("message.melrovex.salvaged_sentinel.already_out", lastKey(owner));
        // The refused placement keeps its item: one of the two is left.
        assertEquals(1, owner.method_6047().method_7947());

        owner.setItemInHand(class_1268.field_5808, class_1799.field_8037);
        // A plain empty-hand click moves the sentinel into GUARD mode.
        sentinel.method_5688(owner, class_1268.field_5808);
        assertEquals(SalvagedSentinel.GUARD, sentinel.mode());
        assertEquals("message.melrovex.salvaged_sentinel.guard", lastKey(owner));
        owner.setItemInHand(class_1268.field_5808, new class_1799(ModItems.CHOIR_BELL));
        // Shift with the bell is meant to cycle the mode. The bell was already used at the start
        // of the test, so its cooldown is still running.
        owner.setShiftKeyDown(true);
        new class_3225(owner).useItem(level, class_1268.field_5808);
        assertEquals(SalvagedSentinel.GUARD, sentinel.mode(), "the bell still cools down");
        // Waits out the whole configured cooldown before ringing again.
        TestGame.server().tick(MelrovexConfig.get().choirBellCooldown);
        new class_3225(owner).useItem(level, class_1268.field_5808);
        assertEquals(SalvagedSentinel.HOLD, sentinel.mode());

        owner.setItemInHand(class_1268.field_5808, class_1799.field_8037);
        // Shift is still held from before, so this empty-hand click packs the sentinel back up.
        sentinel.method_5688(owner, class_1268.field_5808);
        owner.setShiftKeyDown(false);
        assertTrue(sentinel.method_31481());
        // Once packed up, no sentinel is recorded as out for the owner.
        assertNull(SalvagedSentinel.outFor(TestGame.server(), owner.method_5667()));
        int slot = owner.method_31548().findSlot(ModItems.SALVAGED_SENTINEL);
        // The packed item keeps the full 50 grace that was placed.
        assertEquals(50, owner.method_31548().method_5438(slot).method_57824(class_9334.field_49628).method_57461()
                .method_10550("Grace"));
        TestGame.leave(owner);
        level.method_8650(floor, false);
    }

    @Test
    void aSentinelLancesTheCreatureTheChoirBellFocusesIgnoresItsOwnersHitsAndBreaksOnDeath() {
        TestGame.server();
        class_3218 level = TestGame.level();
        class_3222 owner = TestGame.player(20300.5, 65, 0.5);
        SalvagedSentinel sentinel = ModEntities.SALVAGED_SENTINEL.method_5883(level);
        sentinel.method_5814(20301.5, 65, 0.5);
        sentinel.setOwner(owner.method_5667());
        level.method_8649(sentinel);
        // The grazer stands six blocks south of the owner, at z 6.5 against 0.5.
        var grazer = ModEntities.ECHO_GRAZER.method_5883(level);
        grazer.method_5814(20300.5, 65, 6.5);
        // AI off and no gravity keep the grazer where it was put, so the aim computed below stays
        // valid.
        grazer.method_5977(true);
        grazer.method_5875(true);
        level.method_8649(grazer);
        Knot.tick();

        float sentinelHealth = sentinel.method_6032();
        // A hit from the owner is refused and the sentinel's health doesn't change.
        assertFalse(sentinel.method_5643(level.method_48963().method_48802(owner), 4));
        assertEquals(sentinelHealth, sentinel.method_6032());

        // Vector from the owner's eye to the centre of the grazer's box.
        class_243 toGrazer = grazer.method_5829().method_1005().method_1020(owner.method_33571());
        // Yaw 0 looks along +z, straight at the grazer.
        owner.method_36456(0);
        // Pitch is positive when looking down, hence the minus on the height difference. For
        // example, a target 1 block lower and 6 blocks ahead gives atan2(1, 6), about 9.5 degrees
        // down.
        owner.method_36457((float) Math.toDegrees(Math.atan2(-toGrazer.field_1351, toGrazer.field_1350)));
        owner.setItemInHand(class_1268.field_5808, new class_1799(ModItems.CHOIR_BELL));
        new class_3225(owner).useItem(level, class_1268.field_5808);
        assertEquals("message.melrovex.choir_bell.focus", lastKey(owner));
        float before = grazer.method_6032();
        int grace = sentinel.grace();
        // Forty ticks allow time for the lance to charge and fire.
        TestGame.server().tick(40);
        // Exactly one lance lands: health drops by one lance's damage, within 0.001.
        assertEquals(before - MelrovexConfig.get().salvagedLanceDamage, grazer.method_6032(), 1e-3);
        // Each lance costs the sentinel one grace.
        assertEquals(grace - 1, sentinel.grace());

        // A 1000-point hit is far beyond the sentinel's health, so it dies.
        sentinel.method_5643(level.method_48963().method_48794(), 1000);
        assertTrue(sentinel.method_31481());
        assertNull(SalvagedSentinel.outFor(TestGame.server(), owner.method_5667()));
        // Looks for broken-sentinel items within two blocks of where it died; there must be
        // exactly one.
        List<net.minecraft.class_1542> drops = level.method_8390(net.minecraft.class_1542.class,
                sentinel.method_5829().method_1014(2), e -> e.item().method_31574(ModItems.SALVAGED_SENTINEL_BROKEN));
        assertEquals(1, drops.size());
        // Removes the drops and the grazer so later tests in this area find nothing left over.
        drops.forEach(class_1297::method_31472);
        grazer.method_31472();
        TestGame.leave(owner);
    }

    @Test
    void aHoldingSentinelAimedAtABellstoneLightsItUntilCalledBack() {
        TestGame.server();
        class_3218 level = TestGame.level();
        // The owner stands a few blocks north, behind the sentinel and outside the beam's path.
        class_3222 owner = TestGame.player(20350.5, 65, -3.5);
        SalvagedSentinel sentinel = ModEntities.SALVAGED_SENTINEL.method_5883(level);
        sentinel.method_5814(20350.5, 66, 0.5);
        sentinel.setOwner(owner.method_5667());
        level.method_8649(sentinel);
        Knot.tick();
        sentinel.setMode(SalvagedSentinel.HOLD);
        class_2338 eye = class_2338.method_49638(sentinel.method_33571());
        // Three bellstones are stacked 8 blocks south of the sentinel's eye, one below, one level
        // with and one above it. The beam can ring any of them.
        List<class_2338> stones = List.of(eye.method_10069(0, -1, 8), eye.method_10069(0, 0, 8), eye.method_10069(0, 1, 8));
        stones.forEach(p -> level.method_8652(p, ModBlocks.BELLSTONE.method_9564(), 3));
        // Aims at the middle stone. The test only asks that one of the three lights up.
        sentinel.aimAt(eye.method_10069(0, 0, 8));
        TestGame.server().tick(10);
        assertTrue(stones.stream().anyMatch(p -> level.method_8320(p).method_11654(
                com.melrovex.light.BellstoneBlock.LIT)), "a bellstone rings in the beam");

        // FOLLOW ends the hold. The 90 ticks allow time for every lit stone to go dark.
        sentinel.setMode(SalvagedSentinel.FOLLOW);
        TestGame.server().tick(90);
        assertFalse(stones.stream().anyMatch(p -> level.method_8320(p).method_11654(
                com.melrovex.light.BellstoneBlock.LIT)));
        sentinel.method_31472();
        stones.forEach(p -> level.method_8650(p, false));
        TestGame.leave(owner);
    }

    @Test
    void theMinerMonitorTakesAHaulerSendsItOnATripForGraceAndGivesItBackOnlyAtHome() {
        TestGame.server();
        class_3218 level = TestGame.level();
        MelrovexConfig config = MelrovexConfig.get();
        // Shortens the rest and trip times for the test, and saves the old values so the finally
        // block can restore them even if an assertion fails.
        int rest = config.minerRestTicks;
        int trip = config.minerTripTicks;
        config.minerRestTicks = 5;
        config.minerTripTicks = 20;
        class_3222 owner = TestGame.player(20400.5, 65, 0.5);
        class_2338 pos = new class_2338(20400, 64, 3);
        try {
            level.method_8652(pos, ModBlocks.MINER_MONITOR.method_9564(), 3);
            MinerMonitorBlockEntity monitor = (MinerMonitorBlockEntity) level.method_8321(pos);
            owner.setItemInHand(class_1268.field_5808, new class_1799(ModItems.BORE_HAULER));
            class_3965 hit = new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false);
            // Using the hauler on the monitor installs it and uses up the item.
            new class_3225(owner).useItemOn(level, class_1268.field_5808, hit);
            assertTrue(monitor.hasBot());
            assertTrue(owner.method_6047().method_7960());

            class_1799 cell = new class_1799(ModItems.GRACE_CELL);
            // The cell holds exactly one trip's worth of grace.
            GraceStorage.setCharge(cell, config.minerGrace);
            monitor.method_5447(MinerMonitorBlockEntity.CELL, cell);
            // Within 12 ticks the trip starts and drains the whole charge, leaving 0.
            TestGame.server().tick(12);
            assertEquals(0, GraceStorage.charge(monitor.method_5438(MinerMonitorBlockEntity.CELL)));
            owner.setShiftKeyDown(true);
            // A shift-click while the hauler is away leaves it installed.
            new class_3225(owner).useItemOn(level, class_1268.field_5808, hit);
            assertTrue(monitor.hasBot(), "a hauler out on a trip can't be taken");

            // Waits out a whole round trip, the 20 being the shortened trip length and the unload
            // time added, with two ticks to spare.
            TestGame.server().tick(40 + 20 + 40 + config.minerUnloadTicks + 2);
            new class_3225(owner).useItemOn(level, class_1268.field_5808, hit);
            owner.setShiftKeyDown(false);
            // Once home, the same shift-click takes the hauler back into the inventory.
            assertFalse(monitor.hasBot());
            assertTrue(owner.method_31548().findSlot(ModItems.BORE_HAULER) >= 0);
        } finally {
            config.minerRestTicks = rest;
            config.minerTripTicks = trip;
            level.method_8650(pos, false);
            TestGame.leave(owner);
        }
    }

    @Test
    void theMonitorConsoleTakesACellByShiftClickHoppersKeepToTheirFacesAndBreakingItDropsTheHauler() {
        TestGame.server();
        class_3218 level = TestGame.level();
        class_3222 owner = TestGame.player(20450.5, 65, 0.5);
        class_2338 pos = new class_2338(20450, 64, 3);
        level.method_8652(pos, ModBlocks.MINER_MONITOR.method_9564(), 3);
        MinerMonitorBlockEntity monitor = (MinerMonitorBlockEntity) level.method_8321(pos);
        class_3965 hit = new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false);
        owner.setItemInHand(class_1268.field_5808, new class_1799(ModItems.BORE_HAULER));
        new class_3225(owner).useItemOn(level, class_1268.field_5808, hit);

        // With the hauler installed, a second plain click opens the monitor's menu.
        new class_3225(owner).useItemOn(level, class_1268.field_5808, hit);
        MinerMonitorMenu menu = (MinerMonitorMenu) owner.openMenu();
        // Without a cell the menu reports no grace.
        assertEquals(MinerMonitorBlockEntity.S_NO_GRACE, menu.status());
        class_1799 cell = new class_1799(ModItems.GRACE_CELL);
        GraceStorage.setCharge(cell, 9);
        // Inventory slot 9 is the first slot of the main inventory, just above the hotbar.
        owner.method_31548().method_5447(9, cell);
        // Menu index 10 is where that inventory slot sits in this menu, since the shift-click
        // empties inventory slot 9.
        menu.method_7601(owner, 10);
        assertTrue(owner.method_31548().method_5438(9).method_7960());
        // The menu shows the cell's 9 grace, and the status moves to home.
        assertEquals(9, menu.grace());
        assertEquals(MinerMonitorBlockEntity.S_HOME, menu.status());
        // Closes the menu before the hopper checks.
        owner.method_7346();

        class_1799 ore = new class_1799(class_2246.field_10340);
        monitor.method_5447(MinerMonitorBlockEntity.ORES, ore);
        // A second cell is refused from the north because the cell slot is already filled.
        assertFalse(monitor.method_5492(MinerMonitorBlockEntity.CELL, new class_1799(ModItems.GRACE_CELL), class_2350.field_11043),
                "the cell slot is taken");
        // Ores can be taken out only from below, not through the north face.
        assertFalse(monitor.method_5493(MinerMonitorBlockEntity.ORES, ore, class_2350.field_11043));
        assertTrue(monitor.method_5493(MinerMonitorBlockEntity.ORES, ore, class_2350.field_11033));

        // Breaking the monitor drops both the hauler and the cell put in earlier.
        level.method_8650(pos, false);
        List<net.minecraft.class_1542> drops = level.method_8390(net.minecraft.class_1542.class,
                new class_238(pos).method_1014(2), e -> true);
        assertTrue(drops.stream().anyMatch(d -> d.item().method_31574(ModItems.BORE_HAULER)));
        assertTrue(drops.stream().anyMatch(d -> d.item().method_31574(ModItems.GRACE_CELL)));
        drops.forEach(class_1297::method_31472);
        TestGame.leave(owner);
    }

    @Test
    void theCanticleTeachesRebuildingOnceAndDelvingIsLearnedOnce() {
        TestGame.server();
        class_3222 player = TestGame.player(20500.5, 65, 0.5);
        player.setItemInHand(class_1268.field_5808, new class_1799(ModItems.REBUILDERS_CANTICLE));
        // Reading the canticle sets the rebuilding flag on the player.
        new class_3225(player).useItem(TestGame.level(), class_1268.field_5808);
        assertTrue(player.getAttachedOrElse(ModAttachments.REBUILDING, false));
        assertEquals("item.melrovex.rebuilders_canticle.learned", lastKey(player));
        // Counts the messages so far, to show that a second reading adds none.
        int heard = player.messages().size();
        new class_3225(player).useItem(TestGame.level(), class_1268.field_5808);
        assertEquals(heard, player.messages().size());

        // The first learn returns true and the second false, but the skill stays known.
        assertTrue(Delving.learn(player));
        assertFalse(Delving.learn(player));
        assertTrue(Delving.knows(player));
        assertEquals("message.melrovex.delving.learned", lastKey(player));
        // Exactly one message was added since the count, the one from learning delving.
        assertEquals(heard + 1, player.messages().size());
        TestGame.leave(player);
    }
}
