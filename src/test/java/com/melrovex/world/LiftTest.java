/*
 * Checks the lift blocks in the shared test level by placing blocks directly, advancing the server
 * by whole ticks and then reading block states, entity positions, grace totals and chat message
 * keys. The well test places a well, lets it grow a column, lifts an item entity in that column
 * and then removes the well to watch the column fall. The gate test builds stone frames, lights
 * them with a charged grace cell through the player's item use, and walks the player into one gate
 * to see them come out at the other. Each test builds on its own z slice starting at x 11000.
 */
package com.melrovex.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.TestGame;
import com.melrovex.grace.GraceStorage;
import com.melrovex.lift.FoldedSpaceBlock;
import com.melrovex.lift.LitanyColumnBlock;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModItems;

import net.minecraft.class_1268;
import net.minecraft.class_1313;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3965;

import org.junit.jupiter.api.Test;

/** Litany wells and fold gates, built at x = 11000..11999. */
class LiftTest {

    /**
     * The level is shared by every test through TestGame, so each test keeps to its own
     * coordinates to avoid disturbing the others.
     */
    private static final class_3218 LEVEL = TestGame.level();

    @Test
    void anAwakeLitanyWellGrowsAColumnThatLiftsWhoStandsInItAndFallsWithTheWell() {
        class_2338 well = new class_2338(11000, 100, 0);
        LEVEL.method_8652(well, ModBlocks.LITANY_WELLS[0].method_9564(), 3);
        // Twelve ticks let the column reach at least y 110. DIST counts blocks from the well, so
        // the block directly above reads 1 and the block ten up reads 10.
        TestGame.server().tick(12);
        assertEquals(1, LEVEL.method_8320(well.method_10084()).method_11654(LitanyColumnBlock.DIST));
        assertEquals(10, LEVEL.method_8320(well.method_10086(10)).method_11654(LitanyColumnBlock.DIST));

        // The item entity starts at y 103, three blocks above the well and inside the column, and
        // must pass y 104 within ten ticks.
        class_1542 rider = new class_1542(LEVEL, 11000.5, 103, 0.5, new class_1799(class_1802.field_8557));
        LEVEL.method_8649(rider);
        TestGame.server().tick(10);
        assertTrue(rider.method_23318() > 104.0, "risen to " + rider.method_23318());
        // The rider is removed before the well goes, so the later checks see only blocks.
        rider.method_31472();

        LEVEL.method_8652(well, class_2246.field_10124.method_9564(), 3);
        // After the well is replaced by air, 200 ticks are allowed for the column to collapse.
        // Each of the 170 blocks above it, y 101 through y 270, must then be air.
        TestGame.server().tick(200);
        for (int dy = 1; dy <= 170; dy++) {
            assertTrue(LEVEL.method_8320(well.method_10086(dy)).method_26215(), "column left at +" + dy);
        }
    }

    @Test
    void aGraceCellLightsAFoldStoneFrameAndTwoLitGatesFoldAPlayerAcross() {
        class_2338 a = frame(new class_2338(11000, 100, 40));
        class_2338 b = frame(new class_2338(11000, 100, 60));
        class_3222 player = TestGame.player(11000.5, 101, 38.5);
        class_1799 cell = new class_1799(ModItems.GRACE_CELL);
        // A charge of 25 covers two lightings but not a third. After both gates are lit the total
        // is 5, so 20 was spent.
        GraceStorage.setCharge(cell, 25);
        player.setItemInHand(class_1268.field_5808, cell);

        light(player, a);
        // The offset (1, 1, 0) from the corner is the opening's bottom-left cell. After one lit
        // gate it holds folded space that is not yet paired.
        assertTrue(LEVEL.method_8320(a.method_10069(1, 1, 0)).method_27852(ModBlocks.FOLDED_SPACE));
        assertFalse(LEVEL.method_8320(a.method_10069(1, 1, 0)).method_11654(FoldedSpaceBlock.PAIRED));
        assertTrue(received(player, "message.melrovex.fold_gate.waiting"));
        light(player, b);
        // Lighting gate b flips PAIRED on gate a's block, so pairing reaches the gate lit earlier.
        assertTrue(LEVEL.method_8320(a.method_10069(1, 1, 0)).method_11654(FoldedSpaceBlock.PAIRED));
        assertTrue(received(player, "message.melrovex.fold_gate.paired"));
        assertEquals(5, GraceStorage.total(player));
        light(player, frame(new class_2338(11000, 100, 80)));
        // With 5 grace left, a third frame is refused with the no_grace key.
        assertTrue(received(player, "message.melrovex.fold_gate.no_grace"));

        // Teleporting to x 11001.0, z 40.5 puts the player inside gate a's opening, which spans x
        // 11001 to 11002.
        player.method_5808(11001.0, 101, 40.5, 0.0f, 0.0f);
        // The client reports the player's movement every tick; the server moves the player by it.
        for (int i = 0; i < 30; i++) {
            // A zero move each tick makes the server process the player standing in the gate, as
            // it would for a client's movement report.
            player.method_5784(class_1313.field_6308, class_243.field_1353);
            TestGame.server().tick(1);
        }
        // The player must end within one block of z 60.5, inside gate b's plane at z 60.
        assertEquals(60.5, player.method_23321(), 1.0, "folded to the partner gate");
        TestGame.leave(player);

        for (int z : new int[] {40, 60, 80}) {
            // Air is written over x 10999 to 11002 and y 100 to 104 at each of the three frame
            // planes.
            for (class_2338 pos : class_2338.method_10097(new class_2338(10999, 100, z), new class_2338(11002, 104, z))) {
                LEVEL.method_8652(pos.method_10062(), class_2246.field_10124.method_9564(), 18);
            }
        }
    }

    /** A fold-stone frame around a 2 wide, 3 tall opening along x; answers the frame's bottom-left corner. */
    private static class_2338 frame(class_2338 corner) {
        // The frame is a 4 by 5 grid. Cells with dx 0 or 3, or dy 0 or 4, become fold stone, and
        // the inner 2 by 3 cells are set to air, which also clears whatever stood in the opening
        // before.
        for (int dx = 0; dx <= 3; dx++) {
            for (int dy = 0; dy <= 4; dy++) {
                boolean edge = dx == 0 || dx == 3 || dy == 0 || dy == 4;
                LEVEL.method_8652(corner.method_10069(dx, dy, 0),
                        edge ? ModBlocks.FOLD_STONES[0].method_9564() : class_2246.field_10124.method_9564(), 3);
            }
        }
        return corner;
    }

    /** The player uses the held cell on the frame's left pillar, on its face toward the opening. */
    private static void light(class_3222 player, class_2338 corner) {
        class_2338 pillar = corner.method_10069(0, 2, 0);
        // The click lands at the centre of the left pillar's middle block (dy 2), on its east
        // face.
        class_3965 hit = new class_3965(class_243.method_24953(pillar), class_2350.field_11034, pillar, false);
        new class_3225(player).useItemOn(LEVEL, class_1268.field_5808, hit);
    }

    private static boolean received(class_3222 player, String key) {
        for (class_2561 message : player.messages()) {
            // Every message the player has received so far is scanned, and a match on any of them
            // counts. An earlier message therefore still satisfies a later check, so each step
            // checks a different key.
            if (message.method_10851() instanceof class_2588 t && t.method_11022().equals(key)) {
                return true;
            }
        }
        return false;
    }
}
