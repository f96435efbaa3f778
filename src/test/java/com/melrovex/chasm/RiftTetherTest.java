/*
 * Runs the rift tether on a shared test server, with each test in its own strip of x so that
 * blocks and entities from one test stay clear of the others. Each scenario builds a player with
 * shooter() and fires with use(), which holds sneak for that one use and then runs seven server
 * ticks. Results are read from the static SWINGS and LINKS maps, keyed by the player's method_5667
 * value, or from the key of the player's last chat message. Every test resets the blocks it placed
 * and sends its players away at the end, because the level outlives each test.
 */
package com.melrovex.chasm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.TestGame;
import com.melrovex.light.MirrorBlock;
import com.melrovex.light.MirrorFacing;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;

import org.junit.jupiter.api.Test;

/** The rift tether as a player uses it: swing lines, yanks, links and the archive's tether slab. */
class RiftTetherTest {
    /**
     * Base x for this class; the tests add 0, 100, 200 and 300 to it.
     */
    private static final int X = 31000;

    private static class_3218 level() {
        return TestGame.level();
    }

    /** A player at x facing north (toward -z), holding the tether, with or without grace to spend. */
    private static class_3222 shooter(double x, boolean grace) {
        // Standing at the block centre (z 0.5) puts the shooter several blocks south of every
        // target the tests place at negative z.
        class_3222 player = TestGame.player(x + 0.5, 100, 0.5);
        player.method_36456(180.0f);
        player.method_36457(0.0f);
        // With false here, the first test shows that a use only sends the grace message and throws
        // no line.
        player.method_31549().field_7477 = grace;
        player.setItemInHand(class_1268.field_5808, new class_1799(ModItems.RIFT_TETHER));
        return player;
    }

    private static void use(class_3222 player, boolean sneak) {
        player.setShiftKeyDown(sneak);
        // Goes through a fresh class_3225 for this player, the same way a right-click would,
        // rather than calling the item directly.
        new class_3225(player).useItem(level(), class_1268.field_5808);
        // Sneak is reset at once so that the shift state never carries into the ticks that follow
        // or into the next use.
        player.setShiftKeyDown(false);
        TestGame.server().tick(7);
    }

    private static String lastKey(class_3222 player) {
        List<class_2561> messages = player.messages();
        // Reads only the newest message and casts its content to class_2588; this throws if the
        // player has no messages or if the last one is of another type.
        return ((class_2588) messages.get(messages.size() - 1).method_10851()).method_11022();
    }

    private static <T extends class_1297> T spawn(T entity, double x, double y, double z) {
        // The position is set before the entity is added, so it enters the level already at the
        // target spot.
        entity.method_5814(x, y, z);
        level().method_8649(entity);
        return entity;
    }

    @Test
    void aBlockAnchorsASwingLineThatANewUseDropsAndWithoutGraceNothingIsThrown() {
        TestGame.server();
        class_2338 wall = new class_2338(X, 101, -6);
        level().method_8652(wall, class_2246.field_10340.method_9564(), 3);
        class_3222 poor = shooter(X, false);
        use(poor, false);
        assertEquals("message.melrovex.rift_tether.grace", lastKey(poor));
        assertNull(RiftLine.SWINGS.get(poor.method_5667()));
        TestGame.leave(poor);

        class_3222 player = shooter(X, true);
        use(player, false);
        RiftLine line = RiftLine.SWINGS.get(player.method_5667());
        assertNotNull(line);
        assertEquals(RiftLine.SWING, line.kind());
        // The line ends on the near face of the wall: the block at z -6 spans -6 to -5, and a
        // player coming from z 0.5 strikes it at z -5.0.
        assertEquals(-5.0, line.end(true).field_1350, 1e-6);
        assertTrue(line.method_5805());
        // A plain use while a swing line exists releases that line instead of casting a new one.
        use(player, false);
        assertTrue(line.method_31481());
        assertNull(RiftLine.SWINGS.get(player.method_5667()));

        // Putting the tether away drops the line as well.
        use(player, false);
        line = RiftLine.SWINGS.get(player.method_5667());
        // One tick with an empty main hand is enough for the line to be removed.
        player.setItemInHand(class_1268.field_5808, class_1799.field_8037);
        TestGame.server().tick(1);
        assertTrue(line.method_31481());
        TestGame.leave(player);
        level().method_8652(wall, class_2246.field_10124.method_9564(), 3);
    }

    @Test
    void aLightMobIsYankedTowardTheShooterAndAHeavyOneOnlyGivesAMessage() {
        TestGame.server();
        class_3222 player = shooter(X + 100, true);
        // The shard is seven blocks ahead: z -6.5 against the shooter's 0.5.
        BoreShard shard = spawn(ModEntities.BORE_SHARD.method_5883(level()), X + 100.5, 100.5, -6.5);
        shard.method_5875(true);
        shard.method_5977(true);
        use(player, false);
        // Any z above -6.0 means the shard moved at least half a block toward the shooter within
        // the seven ticks that use() runs.
        assertTrue(shard.method_23321() > -6.0, "shard pulled to z " + shard.method_23321());
        shard.method_31472();

        MoonMarshal marshal = spawn(ModEntities.MOON_MARSHAL.method_5883(level()), X + 100.5, 100, -6.5);
        use(player, false);
        assertEquals("message.melrovex.rift_tether.heavy", lastKey(player));
        // Below -6.4 allows at most a tenth of a block of drift from the spawn z of -6.5, so the
        // heavy mob was not pulled.
        assertTrue(marshal.method_23321() < -6.4);
        marshal.method_31472();
        // With the marshal gone and no wall at this x, nothing is in line, so the use ends in the
        // miss message.
        use(player, false);
        assertEquals("message.melrovex.rift_tether.miss", lastKey(player));
        TestGame.leave(player);
    }

    @Test
    void twoSneakUsesLinkAMobToAPointAndItIsPulledThere() {
        TestGame.server();
        class_2338 wall = new class_2338(X + 200, 101, -12);
        level().method_8652(wall, class_2246.field_10340.method_9564(), 3);
        class_3222 player = shooter(X + 200, true);
        BoreShard shard = spawn(ModEntities.BORE_SHARD.method_5883(level()), X + 200.5, 100.5, -4.5);
        shard.method_5875(true);
        // The first sneak use records only one end (the shard) and reports it with the first
        // message.
        use(player, true);
        assertEquals("message.melrovex.rift_tether.first", lastKey(player));
        // The shard moves out of the crosshair; the second end lands on the wall.
        shard.method_5814(X + 203.5, 100.5, -4.5);
        use(player, true);
        assertEquals("message.melrovex.rift_tether.linked", lastKey(player));
        RiftLine link = RiftLine.LINKS.get(player.method_5667());
        assertEquals(RiftLine.LINK, link.kind());
        TestGame.server().tick(20);
        // Either check is enough: the wall is at x X+200, z -12, so moving toward it lowers z, x
        // or both from the shard's start at X+203.5, -4.5.
        assertTrue(shard.method_23321() < -6.0 || shard.method_23317() < X + 203.0,
                "shard at " + shard.method_19538());
        shard.method_31472();
        TestGame.server().tick(1);
        // Discarding one end removes the link within a single tick.
        assertTrue(link.method_31481());
        TestGame.leave(player);
        level().method_8652(wall, class_2246.field_10124.method_9564(), 3);
    }

    @Test
    void aSlabLinkedToItsPostGlidesToItsBerthAndSetsItsMirror() {
        TestGame.server();
        class_2338 post = new class_2338(X + 300, 101, -10);
        level().method_8652(post, class_2246.field_10340.method_9564(), 3);
        class_243 berth = new class_243(X + 302.5, 99, -8.5);
        // The slab starts straight ahead of the shooter; its berth lies two blocks east, 1.5 lower
        // and four blocks further north.
        TetherSlab slab = TetherSlab.place(level(), new class_243(X + 300.5, 100.5, -4.5), berth, post,
                MirrorFacing.values()[1]);
        level().method_8649(slab);
        class_3222 player = shooter(X + 300, true);
        TestGame.server().tick(3);
        // After the settling ticks the slab is put back on its start, so the first use is sure to
        // hit it however it moved in the meantime.
        slab.method_33574(new class_243(X + 300.5, 100.5, -4.5));
        use(player, true);
        assertEquals("message.melrovex.rift_tether.first", lastKey(player));
        // Moving the slab east clears the line of fire, so the second sneak use strikes the post
        // and completes the link.
        slab.method_33574(new class_243(X + 306.5, 100.5, -4.5));
        use(player, true);
        assertEquals("message.melrovex.rift_tether.linked", lastKey(player));
        TestGame.server().tick(120);
        assertEquals(0.0, slab.method_19538().method_1022(berth), 1e-6);
        // This is the block just above the berth: 99 + 1.01 gives 100.01, which lands in block y
        // 100, and x 302.5 and z -8.5 give block X+302 and -9.
        class_2338 slot = class_2338.method_49637(berth.field_1352, berth.field_1351 + 1.01, berth.field_1350);
        assertTrue(level().method_8320(slot).method_27852(ModBlocks.MIRRORS[0]));
        assertEquals(MirrorFacing.values()[1], level().method_8320(slot).method_11654(MirrorBlock.MIRROR));
        // Once the mirror is set, the slab no longer carries it.
        assertNull(slab.ridingMirror());
        slab.method_31472();
        TestGame.leave(player);
        level().method_8652(post, class_2246.field_10124.method_9564(), 3);
        level().method_8652(slot, class_2246.field_10124.method_9564(), 3);
    }
}
