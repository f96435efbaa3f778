/*
 * Places a chasm city with turn 0 into a game level one chunk at a time, then checks the result.
 * The first test walks every chunk that the city's bounds touch and checks the blocks, the linked
 * drive and brakes, and the spawned mobs. The second test places a single chunk and checks that a
 * later write into its shaft is refused in that level but not in another.
 */
package com.melrovex.chasm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.TestGame;
import com.melrovex.registry.ModBlocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3233;
import net.minecraft.class_3341;
import net.minecraft.class_3965;

import org.junit.jupiter.api.Test;

/** The Chasm City placed chunk by chunk, as world generation places a structure piece. */
class ChasmCityGenTest {

    @Test
    void placingEveryChunkCutsTheShaftAndSetsUpItsMechanismsAndGuardians() {
        TestGame.server();
        class_3218 level = TestGame.level();
        class_2338 origin = new class_2338(30708, 64, 3000);
        class_3341 bounds = ChasmCityLayout.bounds(origin);
        // Worked numbers: x runs from 30708 - 44 = 30664 to 30708 + 43 = 30751, which is chunks
        // 1916 to 1921. z runs from 2956 to 3043, which is chunks 184 to 190. That makes 6 × 7 =
        // 42 chunks.
        for (int cx = bounds.method_35415() >> 4; cx <= bounds.method_35418() >> 4; cx++) {
            for (int cz = bounds.method_35417() >> 4; cz <= bounds.method_35420() >> 4; cz++) {
                // Each chunk box spans the full bounds height, -55 to 104, and one chunk across.
                // place records the chunk from the box's minimum corner shifted right by four
                // bits, so the box must start on a chunk edge.
                class_3341 chunkBox = new class_3341(cx << 4, bounds.method_35416(), cz << 4,
                        (cx << 4) + 15, bounds.method_35419(), (cz << 4) + 15);
                ChasmCityLayout.place(new class_3233(level, new class_1923(cx, cz), 1), chunkBox, origin, 0);
            }
        }

        Map<class_2248, Integer> found = new HashMap<>();
        List<class_2248> wanted = List.of(ModBlocks.DRIVE, ModBlocks.DRIVE_BRAKE, ModBlocks.CHASM_MOON,
                ModBlocks.RELIQUARY, ModBlocks.MOON_IRIS, ModBlocks.MOON_SEAL);
        List<class_2338> brakes = new ArrayList<>();
        DriveBlock.Entity drive = null;
        // Scans every block inside the bounds, counting the wanted kinds and keeping the drive's
        // entity and the brake positions. The copy is needed because the iterator reuses one
        // mutable position.
        for (class_2338 p : class_2338.method_10097(new class_2338(bounds.method_35415(), bounds.method_35416(), bounds.method_35417()),
                new class_2338(bounds.method_35418(), bounds.method_35419(), bounds.method_35420()))) {
            class_2248 b = level.method_8320(p).method_26204();
            if (wanted.contains(b)) found.merge(b, 1, Integer::sum);
            if (b == ModBlocks.DRIVE) drive = (DriveBlock.Entity) level.method_8321(p);
            if (b == ModBlocks.DRIVE_BRAKE) brakes.add(p.method_10062());
        }
        for (class_2248 b : wanted) assertTrue(found.getOrDefault(b, 0) > 0, "no " + b + " in " + found);
        // With turn 0 the plan holds exactly three reliquaries.
        assertEquals(3, found.get(ModBlocks.RELIQUARY));
        assertFalse(drive.stopped);

        // The layout links the spine's brakes to the drive: throwing all three stops it.
        class_3222 player = TestGame.player(origin.method_10263() + 0.5, origin.method_10264(), origin.method_10260() + 0.5);
        for (class_2338 brake : brakes) {
            // Each brake gets one right-click on its top face from the player at the origin.
            new class_3225(player).useItemOn(level, class_1268.field_5808,
                    new class_3965(class_243.method_24953(brake), class_2350.field_11036, brake, false));
        }
        assertTrue(drive.stopped);
        TestGame.leave(player);

        // The shaft is open well below the ground.
        assertTrue(level.method_8320(origin.method_10087(40)).method_26215());

        // The block box is inclusive, so each maximum gets one added to cover the last block in
        // this continuous box.
        class_238 box = new class_238(bounds.method_35415(), bounds.method_35416(), bounds.method_35417(),
                bounds.method_35418() + 1, bounds.method_35419() + 1, bounds.method_35420() + 1);
        List<class_1297> spawned = level.method_8390(class_1297.class, box, e -> true);
        assertEquals(1, spawned.stream().filter(e -> e instanceof TitheEngine).count());
        assertEquals(1, spawned.stream().filter(e -> e instanceof MoonMarshal).count());
        assertTrue(spawned.stream().anyMatch(e -> e instanceof Vowsworn));
        assertTrue(spawned.stream().anyMatch(e -> e instanceof BoreShard));
        assertTrue(spawned.stream().anyMatch(e -> e instanceof TideStone));
        // Removes the spawned entities so they do not stay in the level after the test.
        spawned.forEach(class_1297::method_31472);
    }

    @Test
    void aPlacedChunkRefusesOtherGenerationInItsShaftButTheSameChunkOfAnotherLevelDoesNot() {
        class_3218 level = TestGame.level();
        // This origin is 4000 blocks from the first test's origin, far more than the 44-block
        // reach, so the two cities never share a chunk.
        class_2338 origin = new class_2338(34708, 64, 3000);
        class_3341 bounds = ChasmCityLayout.bounds(origin);
        int cx = origin.method_10263() >> 4, cz = origin.method_10260() >> 4;
        ChasmCityLayout.place(new class_3233(level, new class_1923(cx, cz), 1), new class_3341(cx << 4,
                bounds.method_35416(), cz << 4, (cx << 4) + 15, bounds.method_35419(), (cz << 4) + 15), origin, 0);
        // Here lx and lz are 0 and ly is -40, so d is 40 and r is about 0.71, which is under R +
        // 2. guarded therefore returns true for this block in the placed chunk.
        class_2338 shaft = origin.method_10087(40);

        assertFalse(new class_3233(level, new class_1923(cx, cz), 1)
                .method_30092(shaft, class_2246.field_10340.method_9564(), 3, 512));
        // The city records are kept per level, so a fresh level has no city at this origin and the
        // stone is written.
        class_3218 nether = new class_3218(TestGame.server(), class_1937.field_25180, 0L);
        assertTrue(new class_3233(nether, new class_1923(cx, cz), 1)
                .method_30092(shaft, class_2246.field_10340.method_9564(), 3, 512));
        assertEquals(class_2246.field_10340, nether.method_8320(shaft).method_26204());
    }
}
