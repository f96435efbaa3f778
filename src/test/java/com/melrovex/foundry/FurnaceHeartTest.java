/*
 * Builds a Foundry at a fixed origin and follows its first furnace heart and the caught sun it
 * drives. The layout is placed chunk by chunk, then the heart and sun are read back from the
 * level, and the facings the mirrors were placed with are kept as the answer. The heart must first
 * arm and darken its feeds. Only after every turn bell has brought its mirror back to that facing
 * do the feeds light again, the heart count as solved and the sun move from mode 0 to 1.
 */
package com.melrovex.foundry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.TestGame;
import com.melrovex.light.BellstoneBlock;
import com.melrovex.light.MirrorBlock;
import com.melrovex.light.MirrorFacing;

import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2470;
import net.minecraft.class_3218;
import net.minecraft.class_3233;
import net.minecraft.class_3341;

import org.junit.jupiter.api.Test;

/** The furnace heart of a generated Foundry, lit by the Foundry's own light. Area x 94000-95000. */
class FurnaceHeartTest {

    /**
     * Rewrites the bell's block state with LIT set to the given value, so the test can ring or
     * silence a bell without a player.
     */
    private static void ring(class_3218 level, class_2338 bell, boolean lit) {
        level.method_8652(bell, level.method_8320(bell).method_11657(BellstoneBlock.LIT, lit), 3);
    }

    private static boolean lit(class_3218 level, class_2338 bell) {
        return level.method_8320(bell).method_11654(BellstoneBlock.LIT);
    }

    @Test
    void theHeartStaysArmedUntilTheTurnBellsSetItsMirrorsAndTheFeedsAreLitAgain() {
        TestGame.server();
        class_3218 level = TestGame.level();
        class_2338 origin = new class_2338(94508, 64, 8);
        class_2470 rotation = class_2470.field_11467;
        class_3341 bounds = FoundryLayout.bounds(origin, rotation);
        class_2338 at = origin.method_10081(FoundryLayout.HEARTS.get(0).at());
        // The heart wakes on the third tick, after the Foundry's light has first been traced.
        while (Math.floorMod(level.method_8510() + 3 - at.method_10063(), 5) != 0) TestGame.server().tick(1);
        // Shifting by 4 turns block coordinates into chunk coordinates, so every chunk the bounds
        // touch is visited; x 94508 falls in chunk 5906, whose columns run 94496 to 94511.
        for (int cx = bounds.method_35415() >> 4; cx <= bounds.method_35418() >> 4; cx++) {
            for (int cz = bounds.method_35417() >> 4; cz <= bounds.method_35420() >> 4; cz++) {
                // Each call gets a region centred on one chunk and a box spanning that chunk's
                // full 16 by 16 columns at the bounds' height.
                FoundryLayout.place(new class_3233(level, new class_1923(cx, cz), 1), new class_3341(cx << 4,
                        bounds.method_35416(), cz << 4, (cx << 4) + 15, bounds.method_35419(), (cz << 4) + 15),
                        origin, rotation, FoundryLayout.Land.BADLANDS);
            }
        }
        FurnaceHeartBlock.Entity heart = (FurnaceHeartBlock.Entity) level.method_8321(at);
        CaughtSunBlockEntity sun = (CaughtSunBlockEntity) level.method_8321(origin.method_10081(FoundryLayout.SUN_AT));
        List<class_2338> feeds = heart.feeds, mirrors = heart.mirrors, bells = heart.turnBells;
        MirrorFacing[] set = new MirrorFacing[mirrors.size()];
        // The facings as placed are the arrangement the rings must restore.
        for (int i = 0; i < set.length; i++) set[i] = level.method_8320(mirrors.get(i)).method_11654(MirrorBlock.MIRROR);

        // Two ticks in, the heart is not yet armed and the feeds are still lit; 200 ticks later it
        // must have armed and put them out.
        TestGame.server().tick(2);
        assertFalse(heart.armed);
        for (class_2338 f : feeds) assertTrue(lit(level, f));
        TestGame.server().tick(200);
        assertTrue(heart.armed);
        assertFalse(heart.solved());
        assertEquals(0, sun.mode());
        for (class_2338 f : feeds) assertFalse(lit(level, f));

        // Each turn bell rung turns its mirror a quarter round, until every mirror is set again.
        for (int i = 0; i < bells.size(); i++) {
            while (level.method_8320(mirrors.get(i)).method_11654(MirrorBlock.MIRROR) != set[i]) {
                MirrorFacing was = level.method_8320(mirrors.get(i)).method_11654(MirrorBlock.MIRROR);
                ring(level, bells.get(i), true);
                TestGame.server().tick(5);
                // One ring must turn the mirror exactly one step, to the facing that turned()
                // gives from the one before.
                assertEquals(was.turned(), level.method_8320(mirrors.get(i)).method_11654(MirrorBlock.MIRROR));
                // The bell is put out and given five ticks before the next ring, so each ring
                // starts from an unlit bell.
                ring(level, bells.get(i), false);
                TestGame.server().tick(5);
            }
        }
        TestGame.server().tick(25);
        for (class_2338 f : feeds) assertTrue(lit(level, f));
        assertTrue(heart.solved());
        assertEquals(1, sun.mode());
    }
}
