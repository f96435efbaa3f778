/*
 * Builds the whole Foundry as generation does, one chunk column at a time, then scans the finished
 * volume for the puzzle blocks and spawned guardians it must contain. FoundryLayout.bounds gives
 * the box for the origin and rotation. Each place call gets a class_3233 for one chunk and a box
 * cut to that chunk's 16 by 16 columns, so pieces spanning chunk borders are built in several
 * calls.
 */
package com.melrovex.foundry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.TestGame;
import com.melrovex.registry.ModBlocks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1923;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2470;
import net.minecraft.class_3218;
import net.minecraft.class_3233;
import net.minecraft.class_3341;

import org.junit.jupiter.api.Test;

/** The Sun Foundry placed chunk by chunk, as world generation places its piece. */
class FoundryGenTest {

    @Test
    void placingEveryChunkBuildsTheFoundryWithItsPuzzlesLinkedAndItsGuardiansSpawned() {
        TestGame.server();
        class_3218 level = TestGame.level();
        class_2338 origin = new class_2338(34508, 64, 6008);
        class_2470 rotation = class_2470.field_11463;
        class_3341 bounds = FoundryLayout.bounds(origin, rotation);
        // Shifting right by 4 turns block x and z into chunk indices; an x of 34508 falls in chunk
        // 2156, whose columns run 34496 to 34511.
        for (int cx = bounds.method_35415() >> 4; cx <= bounds.method_35418() >> 4; cx++) {
            for (int cz = bounds.method_35417() >> 4; cz <= bounds.method_35420() >> 4; cz++) {
                // The box keeps the full height of bounds but covers only this chunk's columns, cx
                // << 4 through (cx << 4) + 15.
                class_3341 chunkBox = new class_3341(cx << 4, bounds.method_35416(), cz << 4,
                        (cx << 4) + 15, bounds.method_35419(), (cz << 4) + 15);
                FoundryLayout.place(new class_3233(level, new class_1923(cx, cz), 1), chunkBox, origin, rotation,
                        FoundryLayout.Land.BADLANDS);
            }
        }

        // Counts each wanted block over every cell of bounds; a wanted block with no count fails
        // with the whole found map in the message.
        Map<class_2248, Integer> found = new HashMap<>();
        List<class_2248> wanted = List.of(ModBlocks.SUNDIAL, ModBlocks.POUR_BRIDGE, ModBlocks.CAUGHT_SUN,
                ModBlocks.FURNACE_HEART, ModBlocks.ASSEMBLY_DRIVE, ModBlocks.RELIC_STAND, ModBlocks.FOUNDRY_PLINTH,
                ModBlocks.MOLTEN_GLASS);
        boolean sundialLinked = false;
        for (class_2338 p : class_2338.method_10097(new class_2338(bounds.method_35415(), bounds.method_35416(), bounds.method_35417()),
                new class_2338(bounds.method_35418(), bounds.method_35419(), bounds.method_35420()))) {
            class_2248 b = level.method_8320(p).method_26204();
            if (wanted.contains(b)) found.merge(b, 1, Integer::sum);
            // The sundial counts as linked when its entity has seven hours; if there were more
            // than one sundial, the last one scanned would decide.
            if (b == ModBlocks.SUNDIAL && level.method_8321(p) instanceof SundialBlock.Entity dial) {
                sundialLinked = dial.hours.size() == 7;
            }
        }
        for (class_2248 b : wanted) assertTrue(found.getOrDefault(b, 0) > 0, "no " + b + " in " + found);
        assertEquals(6, found.get(ModBlocks.POUR_BRIDGE));
        assertEquals(2, found.get(ModBlocks.CAUGHT_SUN));
        assertTrue(sundialLinked);

        // One is added to each upper corner so entities standing in the last cells of bounds still
        // fall inside the query box.
        class_238 box = new class_238(bounds.method_35415(), bounds.method_35416(), bounds.method_35417(),
                bounds.method_35418() + 1, bounds.method_35419() + 1, bounds.method_35420() + 1);
        List<class_1297> spawned = level.method_8390(class_1297.class, box, e -> true);
        // Exactly one Glasswright, one LensTurret per TURRET_POSTS entry and one PrismSentinel per
        // CONSTRUCT_POSTS entry, plus at least one keeper MirrorMimic and one KilnReject.
        assertEquals(1, spawned.stream().filter(e -> e instanceof Glasswright).count());
        assertEquals(FoundryLayout.TURRET_POSTS.size(), spawned.stream().filter(e -> e instanceof LensTurret).count());
        assertEquals(FoundryLayout.CONSTRUCT_POSTS.size(), spawned.stream().filter(e -> e instanceof PrismSentinel).count());
        assertTrue(spawned.stream().anyMatch(e -> e instanceof MirrorMimic m && m.keeper()));
        assertTrue(spawned.stream().anyMatch(e -> e instanceof KilnReject));
        // Every entity found is removed so later tests sharing the level do not meet them.
        spawned.forEach(class_1297::method_31472);
    }
}
