/*
 * Tests two bell-linked controllers, the assembly drive and the furnace heart. Their blocks are
 * placed by hand, wired through each entity's link method, and then bellstones are lit with ring
 * while the server ticks. Assertions read AssemblyBeltBlock.RUNNING, MirrorBlock.MIRROR,
 * LitanyWellBlock.AWAKE and item positions to see what each controller changed. Both tests reset
 * every cell they set at the end.
 */
package com.melrovex.foundry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.TestGame;
import com.melrovex.lift.LitanyWellBlock;
import com.melrovex.light.BellstoneBlock;
import com.melrovex.light.MirrorBlock;
import com.melrovex.light.MirrorFacing;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.junit.jupiter.api.Test;

/** The Foundry's bell-driven set pieces: the assembly line and the furnace heart. */
class FoundryMechanismsTest {
    /**
     * Base x; the heart test adds 100.
     */
    private static final int X = 38000;

    private static class_3218 level() {
        return TestGame.level();
    }

    private static void set(class_2338 pos, class_2680 state) {
        level().method_8652(pos, state, 3);
    }

    private static void ring(class_2338 bell, boolean lit) {
        set(bell, level().method_8320(bell).method_11657(BellstoneBlock.LIT, lit));
    }

    private static void air(List<class_2338> cells) {
        for (class_2338 p : cells) set(p, class_2246.field_10124.method_9564());
    }

    @Test
    void theRunningBeltCarriesWhatLiesOnItUntilTheBellStopsTheDriveWhichLaysTheBridge() {
        TestGame.server();
        List<class_2338> belt = new ArrayList<>();
        // Twelve belt cells run along +x at y 99, so an item spawned at y 100 lies on them.
        for (int i = 0; i < 12; i++) {
            belt.add(new class_2338(X + i, 99, 0));
            set(belt.get(i), ModBlocks.ASSEMBLY_BELT.method_9564());
        }
        // The drive is two cells lower in x than the first belt cell with its bell four above it;
        // gap and molten are the cells it turns to plate.
        class_2338 drive = new class_2338(X - 2, 99, 0);
        class_2338 bell = new class_2338(X - 2, 103, 0);
        class_2338 gap = new class_2338(X, 99, 4);
        class_2338 molten = new class_2338(X + 1, 99, 4);
        set(drive, ModBlocks.ASSEMBLY_DRIVE.method_9564());
        set(bell, ModBlocks.BELLSTONE.method_9564());
        set(molten, ModBlocks.MOLTEN_GLASS.method_9564());
        ((AssemblyDriveBlock.Entity) level().method_8321(drive)).link(bell, belt, List.of(gap, molten));

        class_1542 crate = new class_1542(level(), X + 0.5, 100, 0.5, new class_1799(ModItems.SUN_CORE));
        crate.method_6982(1000);
        level().method_8649(crate);
        // After 25 ticks the item must be past x + 2.5, more than two blocks from where it
        // started, so the running belt carried it.
        TestGame.server().tick(25);
        assertTrue(crate.method_23317() > X + 2.5, "carried to x " + crate.method_23317());

        // Within ten ticks of lighting the bell, every belt cell has RUNNING false and both the
        // gap and the molten cell are copper plate.
        ring(bell, true);
        TestGame.server().tick(10);
        for (class_2338 cell : belt) assertFalse(level().method_8320(cell).method_11654(AssemblyBeltBlock.RUNNING));
        assertTrue(level().method_8320(gap).method_27852(ModBlocks.COPPER_PLATE));
        assertTrue(level().method_8320(molten).method_27852(ModBlocks.COPPER_PLATE));
        // The item is moved to the middle of the stopped belt and given class_243.field_1353
        // through method_18799; ten ticks later its x must be within 0.05 of x + 5.5.
        crate.method_5814(X + 5.5, 100, 0.5);
        crate.method_18799(net.minecraft.class_243.field_1353);
        TestGame.server().tick(10);
        assertEquals(X + 5.5, crate.method_23317(), 0.05);
        crate.method_31472();
        air(belt);
        air(List.of(drive, bell, gap, molten));
    }

    @Test
    void theHeartKnocksItsMirrorsAskewTurnBellsTurnThemAndAllFeedsRingingSolveIt() {
        TestGame.server();
        class_2338 heart = new class_2338(X + 100, 100, 0);
        List<class_2338> feeds = new ArrayList<>(), mirrors = new ArrayList<>(), turns = new ArrayList<>();
        // Two of each: feed bellstones at y 100, mirrors four above them and turn bellstones three
        // along z; index i ties a feed, a mirror and a turn bell together.
        for (int i = 0; i < 2; i++) {
            feeds.add(new class_2338(X + 102 + i, 100, 0));
            mirrors.add(new class_2338(X + 102 + i, 104, 0));
            turns.add(new class_2338(X + 102 + i, 100, 3));
            set(feeds.get(i), ModBlocks.BELLSTONE.method_9564());
            set(mirrors.get(i), ModBlocks.MIRRORS[0].method_9564());
            set(turns.get(i), ModBlocks.BELLSTONE.method_9564());
        }
        class_2338 top = new class_2338(X + 100, 103, 0);
        class_2338 well = new class_2338(X + 106, 100, 0);
        set(top, ModBlocks.MOLTEN_GLASS.method_9564());
        set(well, ModBlocks.LITANY_WELLS[0].method_9564().method_11657(LitanyWellBlock.AWAKE, false));
        set(heart, ModBlocks.FURNACE_HEART.method_9564());
        // start is the MIRROR value of MIRRORS[0]'s default state; each turned() call steps it
        // once.
        MirrorFacing start = ModBlocks.MIRRORS[0].method_9564().method_11654(MirrorBlock.MIRROR);
        FurnaceHeartBlock.Entity be = (FurnaceHeartBlock.Entity) level().method_8321(heart);
        // link gets feeds, mirrors and turns, the top cell to plate, the well to wake, and null
        // for its last two arguments.
        be.link(feeds, mirrors, turns, List.of(top), List.of(well), null, null);

        // Within five ticks the heart has knocked mirror 0 one step and mirror 1 two steps away
        // from start.
        TestGame.server().tick(5);
        assertEquals(start.turned(), level().method_8320(mirrors.get(0)).method_11654(MirrorBlock.MIRROR));
        assertEquals(start.turned().turned(), level().method_8320(mirrors.get(1)).method_11654(MirrorBlock.MIRROR));
        // Lighting turn bell 0 steps mirror 0 once more; the check after another five ticks shows
        // a bell that stays lit steps it only once.
        ring(turns.get(0), true);
        TestGame.server().tick(5);
        assertEquals(start.turned().turned(), level().method_8320(mirrors.get(0)).method_11654(MirrorBlock.MIRROR));
        TestGame.server().tick(5);
        assertEquals(start.turned().turned(), level().method_8320(mirrors.get(0)).method_11654(MirrorBlock.MIRROR));

        // One lit feed leaves the heart unsolved; with both lit, solved() is true, the top cell is
        // copper plate and the well's AWAKE is true.
        ring(feeds.get(0), true);
        TestGame.server().tick(5);
        assertFalse(be.solved());
        ring(feeds.get(1), true);
        TestGame.server().tick(5);
        assertTrue(be.solved());
        assertTrue(level().method_8320(top).method_27852(ModBlocks.COPPER_PLATE));
        assertTrue(level().method_8320(well).method_11654(LitanyWellBlock.AWAKE));
        air(feeds);
        air(mirrors);
        air(turns);
        air(List.of(heart, top, well));
    }
}
