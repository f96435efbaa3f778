/*
 * Generates whole Landing Spires into the test level, one per test at its own x between 40000 and
 * 45999. The tests check the built blocks and mobs, the seals and their messages, floors clearing
 * as garrisons fall, guards returning to their posts, the light puzzles that open gates and drop
 * sigils, the socket that forges the Great Seal, the rest's ring gift, and the Herald fight that
 * conquers the spire. spire() places a structure and records its padded bounds in BUILT. Most
 * helpers then map the layout's local coordinates through the piece's origin and rotation to get
 * world positions. After all tests, every non-player entity inside any recorded box is removed.
 */
package com.melrovex.spire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.TestGame;
import com.melrovex.light.BellstoneBlock;
import com.melrovex.light.LightFontBlock;
import com.melrovex.light.MirrorBlock;
import com.melrovex.light.MirrorFacing;
import com.melrovex.light.SanctumDoorBlock;
import com.melrovex.mob.VesperineScout;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModItems;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1923;
import net.minecraft.class_1966;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3449;
import net.minecraft.class_3965;
import net.minecraft.class_5539;
import net.minecraft.class_5819;
import net.minecraft.class_6880;
import net.minecraft.class_7138;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Landing Spires generated whole at x = 40000..45999: their garrison, seals, puzzles, rest and Herald. */
class LandingSpireTest {

    private static final class_3218 LEVEL = TestGame.level();
    /**
     * Padded bounds of every spire built, appended by spire() and read by guards() and the
     * clean-up. It is synchronized so that additions from tests running on different threads are
     * not lost.
     */
    private static final List<class_238> BUILT = Collections.synchronizedList(new ArrayList<>());

    /** A spire as the structure generates it into the chunk at (x, 0) over flat stone topped at y 64. */
    private static LandingSpirePiece spire(int x) {
        // One layer of stone for each y from −64 to 63, which is 128 layers, so the flat ground's
        // top surface is at y 64. The first test checks this as the origin's height.
        List<class_2680> layers = new ArrayList<>();
        for (int y = -64; y < 64; y++) {
            layers.add(class_2246.field_10340.method_9564());
        }
        // The structure is generated with a fixed seed of 1 into the chunk holding x on row 0. For
        // example, x 40000 gives chunk 40000 >> 4 = 2500.
        class_2794 generator = new class_2794(new class_1966((class_6880) null), -64, layers);
        class_3195 structure = new LandingSpireStructure(new class_3195.class_7302(List.of("minecraft:plains")));
        class_3449 start = structure.generate(class_3195.class_7149.of(generator, new class_7138(1L), 1L,
                new class_1923(x >> 4, 0), class_5539.of(LEVEL.method_31607(), LEVEL.method_31600())));
        // Generation must have produced a valid start; otherwise nothing would be placed and the
        // piece cast below would fail.
        assertTrue(start.method_16657());
        LEVEL.method_27056().place(LEVEL, start, generator, class_5819.method_43049(1L));
        LandingSpirePiece piece = (LandingSpirePiece) start.method_14963().get(0);
        // The spire's bounds are grown by 8 blocks on every side, so the clean-up also catches
        // mobs that have wandered slightly outside the walls.
        BUILT.add(class_238.method_19316(LandingSpireLayout.bounds(piece.origin(), piece.rotation())).method_1014(8));
        return piece;
    }

    private static class_2338 at(LandingSpirePiece s, int x, int y, int z) {
        // Rotates a layout-local offset by the piece's rotation and adds the origin, giving the
        // world position.
        return s.origin().method_10081(LandingSpireLayout.rotate(x, y, z, s.rotation()));
    }

    private static class_2338 at(LandingSpirePiece s, class_2338 local) {
        return at(s, local.method_10263(), local.method_10264(), local.method_10260());
    }

    @AfterAll
    static void removeWhatTheSpiresSpawned() {
        for (class_238 box : BUILT) {
            for (class_1297 e : LEVEL.method_8390(class_1297.class, box, e -> !(e instanceof class_1657))) {
                e.method_31472();
            }
        }
    }

    /** The spire's guards of one stage, read off their tags. */
    private static List<class_1308> guards(LandingSpirePiece s, int stage) {
        // Guards are found by the tag their stage and spire carry. Only living mobs count, so
        // killed guards drop out of later calls.
        String tag = LandingSpireLayout.guardTag(s.origin(), s.rotation(), stage);
        // Searches the most recently recorded spire box grown by 64, so it must be called after
        // that test's own spire() call.
        return LEVEL.method_8390(class_1308.class, BUILT.get(BUILT.size() - 1).method_1014(64),
                m -> m.method_5805() && m.method_5752().contains(tag));
    }

    private static void kill(class_1308 mob) {
        // Ten thousand damage from a generic source, enough to kill any guard at its 200 health.
        mob.method_5643(LEVEL.method_48963().method_48831(), 10000f);
    }

    private static List<class_2338> seals(LandingSpirePiece s, int stage) {
        List<class_2338> out = new ArrayList<>();
        for (LandingSpireLayout.Seal seal : LandingSpireLayout.seals()) {
            // Keeps only the seals that the given stage opens, and returns their world positions.
            if (seal.openedBy() == stage) {
                out.add(at(s, seal.x(), seal.y(), seal.z()));
            }
        }
        return out;
    }

    /**
     * True when every listed position has the seal block present (sealed true) or every one lacks
     * it (sealed false). An empty list is true either way.
     */
    private static boolean allSealed(List<class_2338> seals, boolean sealed) {
        for (class_2338 p : seals) {
            if (LEVEL.method_8320(p).method_27852(ModBlocks.SPIRE_SEAL) != sealed) {
                return false;
            }
        }
        return true;
    }

    /** A light font set {@code gap} blocks from the bellstone along the local direction, shining at it. */
    private static void shineOn(LandingSpirePiece s, class_2338 bell, class_2350 localFrom, int gap) {
        // The local direction is turned by the spire's rotation so that it points the same way
        // within the spire whichever way the spire faces.
        class_2350 from = s.rotation().method_10503(localFrom);
        // Clears the gap − 1 blocks between the bell and the font, then sets the font at the full
        // gap facing back at the bell. With gap 3, blocks 1 and 2 are cleared and the font sits at
        // 3.
        for (int i = 1; i < gap; i++) {
            LEVEL.method_8652(bell.method_10079(from, i), class_2246.field_10124.method_9564(), 3);
        }
        LEVEL.method_8652(bell.method_10079(from, gap), ModBlocks.LIGHT_FONTS[0].method_9564()
                .method_11657(LightFontBlock.FACING, from.method_10153()), 3);
    }

    private static List<int[]> bells(int stage) {
        // Each entry is {x, y, z, stage} in layout-local coordinates, and entry 3 is matched
        // against the stage.
        return LandingSpireLayout.puzzleBells().stream().filter(b -> b[3] == stage).toList();
    }

    private static boolean lit(class_2338 bell) {
        return LEVEL.method_8320(bell).method_11654(BellstoneBlock.LIT);
    }

    private static List<class_1542> items(class_2338 near, class_1792 item) {
        // Item entities within 2.5 blocks of the block's box that hold the given item.
        return LEVEL.method_8390(class_1542.class, new class_238(near).method_1014(2.5),
                e -> e.item().method_31574(item));
    }

    private static void use(class_3222 player, class_2338 pos) {
        // Builds a click on the block's centre from the top face and runs it through the server's
        // interaction path.
        class_3965 hit = new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false);
        new class_3225(player).useItemOn(LEVEL, class_1268.field_5808, hit);
    }

    private static int count(class_3222 player, class_1792 item) {
        // Totals the stack counts of the item across the main inventory list.
        return player.method_31548().field_7547.stream().filter(st -> st.method_31574(item))
                .mapToInt(class_1799::method_7947).sum();
    }

    /**
     * Searches recursively through the message's translation arguments, so a key used inside
     * another message's text also counts.
     */
    private static boolean said(class_2561 message, String key) {
        if (message.method_10851() instanceof class_2588 t) {
            if (t.method_11022().equals(key)) {
                return true;
            }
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

    private static String last(class_3222 player) {
        List<class_2561> all = player.messages();
        // Returns an empty string when no message has arrived. Otherwise the last message must be
        // translatable.
        return all.isEmpty() ? "" : ((class_2588) all.get(all.size() - 1).method_10851()).method_11022();
    }

    @Test
    void theStructureBuildsTheSpireWithItsGarrisonSegmentsAndPlatforms() {
        LandingSpirePiece s = spire(40000);
        assertEquals(64, s.origin().method_10264());
        // The bell and the halo socket stand at their layout positions, and the spire is found at
        // its own origin and rotation.
        assertTrue(LEVEL.method_8320(at(s, LandingSpireLayout.BELL)).method_27852(ModBlocks.SPIRE_BELL));
        assertTrue(LEVEL.method_8320(at(s, LandingSpireLayout.SOCKET)).method_27852(ModBlocks.HALO_SOCKET));
        assertTrue(LandingSpires.spireAt(LEVEL, s.origin(), s.rotation()));
        class_238 box = BUILT.get(BUILT.size() - 1);
        int[] guards = new int[LandingSpireLayout.STAGES];
        for (int stage = 0; stage < guards.length; stage++) {
            guards[stage] = guards(s, stage).size();
        }
        // The expected guard count for each stage, from stage 0 to the last; the final stage has
        // no garrison.
        assertEquals(List.of(4, 4, 2, 4, 1, 1, 3, 0), Arrays.stream(guards).boxed().toList());
        assertEquals(9, LEVEL.method_8390(DriftingSegment.class, box, e -> true).size());
        assertEquals(1, LEVEL.method_8390(BellWarden.class, box, e -> true).size());
        assertEquals(3, LEVEL.method_8390(HaloSentinel.class, box, e -> true).size());
        assertTrue(allSealed(seals(s, 1), true));
        // Stone is packed under the footprint, and the spire stands where the structure manager says.
        assertFalse(LEVEL.method_8320(at(s, 0, -3, -20)).method_26215());
        // The structure manager reports a valid structure at a point well inside the spire, 30
        // blocks above the origin.
        assertTrue(LEVEL.method_27056().method_41413(at(s, 0, 30, 8), h -> true).method_16657());

        // The floating steps from the roof to the summit: one 3x3 step per level, its centre drawn by a block entity.
        int steps = 0;
        // Scans every level strictly between the roof and the summit across a footprint from −20
        // to 20 in x and −12 to 28 in z.
        for (int y = LandingSpireLayout.ROOF + 1; y < LandingSpireLayout.SUMMIT; y++) {
            class_2338 lo = at(s, -20, y, -12);
            class_2338 hi = at(s, 20, y, 28);
            for (class_2338 p : class_2338.method_10097(lo, hi)) {
                if (LEVEL.method_8320(p).method_27852(ModBlocks.SPIRE_STEP)) {
                    steps++;
                    assertTrue(LEVEL.method_8321(p) instanceof SpireStepBlockEntity);
                    // Each step has a part block one block over in both x and z, inside its 3x3
                    // area.
                    assertTrue(LEVEL.method_8320(p.method_10069(1, 0, 1)).method_27852(ModBlocks.SPIRE_STEP_PART));
                }
            }
        }
        // Exactly one step per level. For example, a roof at 10 and a summit at 15 would give the
        // levels 11 to 14, which is four steps.
        assertEquals(LandingSpireLayout.SUMMIT - LandingSpireLayout.ROOF - 1, steps);
    }

    @Test
    void usingASealEmptyHandedSaysWhatItWaitsFor() {
        LandingSpirePiece s = spire(40500);
        class_2338 seal1 = seals(s, 1).get(0);
        class_2338 seal2 = seals(s, 2).get(0);
        class_3222 player = TestGame.player(seal1.method_10263() + 0.5, seal1.method_10264() + 1, seal1.method_10260() + 0.5);
        use(player, seal1);
        // A stage-1 seal says what it is and that it waits for its garrison.
        assertTrue(received(player, "message.melrovex.spire.seal"));
        assertTrue(received(player, "message.melrovex.spire.seal.garrison"));
        use(player, seal2);
        // A stage-2 seal names both of its conditions, and that stage's hint follows.
        assertTrue(received(player, "message.melrovex.spire.seal.both"));
        assertTrue(received(player, "message.melrovex.spire.hint.2"));

        // A seal standing on its own, then one beside a sigil lock.
        class_2338 lone = new class_2338(40500, 200, 200);
        LEVEL.method_8652(lone, ModBlocks.SPIRE_SEAL.method_9564(), 3);
        use(player, lone);
        assertEquals("message.melrovex.spire.seal.unknown", last(player));
        // A sigil lock placed 5 blocks over and 1 block up changes the answer to the gate message.
        // Both blocks are removed again afterwards.
        LEVEL.method_8652(lone.method_10069(5, 1, 0), ModBlocks.SIGIL_LOCK.method_9564().method_11657(SigilLockBlock.FLOOR, 5), 3);
        use(player, lone);
        assertEquals("message.melrovex.spire.seal.gate", last(player));
        LEVEL.method_8652(lone.method_10069(5, 1, 0), class_2246.field_10124.method_9564(), 3);
        LEVEL.method_8652(lone, class_2246.field_10124.method_9564(), 3);
        TestGame.leave(player);
    }

    @Test
    void aFloorClearsOnceItsGarrisonFallsAndItsSealsOpen() {
        LandingSpirePiece s = spire(41000);
        // A spot in the hall 2 blocks above the first floor's level, where the player is told of
        // the clear.
        class_2338 hall = at(s, 0, LandingSpireLayout.floorY(0) + 2, 8);
        class_3222 player = TestGame.player(hall.method_10263() + 0.5, hall.method_10264(), hall.method_10260() + 0.5);
        List<class_1308> guards = guards(s, 1);
        // Kills every stage-1 guard except the last one, and the seals must still hold.
        for (int i = 0; i < guards.size() - 1; i++) {
            kill(guards.get(i));
        }
        assertTrue(allSealed(seals(s, 1), true));
        SpireBellBlockEntity bell = (SpireBellBlockEntity) LEVEL.method_8321(at(s, LandingSpireLayout.BELL));
        long tolled = bell.tolledAt();
        // One tick passes before the last kill, so a new toll can be recorded with a later time
        // than the reading taken here.
        TestGame.server().tick();
        kill(guards.get(guards.size() - 1));
        assertTrue(allSealed(seals(s, 1), false));
        assertTrue(bell.tolledAt() > tolled, "the bell tolls for the cleared floor");
        assertTrue(received(player, "message.melrovex.spire.cleared"));
        assertTrue(received(player, "spire.melrovex.floor.1"));
        assertTrue(LandingSpires.cleared(LEVEL, s.origin(), 1));

        // The courtyard's garrison alone does not clear the gate stage: its puzzle is still open.
        for (class_1308 guard : guards(s, 0)) {
            kill(guard);
        }
        // Stage 0 also has a puzzle, so killing its whole garrison still leaves it uncleared and
        // its seals shut.
        assertFalse(LandingSpires.cleared(LEVEL, s.origin(), 0));
        assertTrue(allSealed(seals(s, 0), true));
        TestGame.leave(player);
    }

    @Test
    void aGuardThatStraysIsFoldedBackToItsPostAndScoutsFoldOnlyWithinTheirBand() {
        LandingSpirePiece s = spire(41500);
        class_1308 guard = guards(s, 3).get(0);
        // Teleports the guard 60 blocks along x from its post; within 41 ticks it must be back
        // within 1.5 blocks.
        guard.method_5977(true); // held still, so that no stroll takes it off the post it is folded back to
        class_243 post = LandingSpires.post(guard).home();
        guard.method_5808(post.field_1352 + 60, post.field_1351, post.field_1350, 0, 0);
        TestGame.server().tick(41);
        assertTrue(guard.method_19538().method_1022(post) < 1.5, "guard at " + guard.method_19538() + ", post " + post);

        // The same check again, this time with the guard 8 blocks below its post.
        guard.method_5808(post.field_1352, post.field_1351 - 8, post.field_1350, 0, 0);
        TestGame.server().tick(41);
        assertTrue(guard.method_19538().method_1022(post) < 1.5);

        VesperineScout scout = (VesperineScout) guard;
        // The stage-3 guard is a scout. A point 3 blocks to the side of its post is allowed, but
        // one 20 blocks above is not.
        assertTrue(VesperineScout.mayFoldTo.test(scout, post.method_1031(3, 0, 0)));
        assertFalse(VesperineScout.mayFoldTo.test(scout, post.method_1031(3, 20, 0)));
    }

    @Test
    void ringingTheGateBellstonesHoldsBothLeavesOpenAndSolvesTheGate() {
        LandingSpirePiece s = spire(42000);
        // The gate's two bellstones sit at local x −4 and 3, 30 blocks in front of the origin.
        // Each gets a font 3 blocks away on the local north side.
        for (int x : new int[] {-4, 3}) {
            shineOn(s, at(s, x, 1, -30), class_2350.field_11043, 3);
        }
        // Forty-five ticks are enough for both bells to ring and both door leaves to open.
        TestGame.server().tick(45);
        for (class_2338 leaf : LandingSpireLayout.GATE_DOORS) {
            assertTrue(LEVEL.method_8320(at(s, leaf)).method_11654(SanctumDoorBlock.OPEN), "leaf " + leaf);
        }
        // The gate's garrison falling now clears stage 0.
        for (class_1308 guard : guards(s, 0)) {
            kill(guard);
        }
        assertTrue(LandingSpires.cleared(LEVEL, s.origin(), 0));
        assertTrue(allSealed(seals(s, 0), false));
    }

    @Test
    void ringingBothChapelBellsDropsTheChapelSigilOnceAndASentinelsDeathDimsALens() {
        LandingSpirePiece s = spire(42500);
        // Stage 2's two chapel bells, each lit by a font 3 blocks above it.
        List<int[]> bells = bells(2);
        class_2338 first = at(s, bells.get(0)[0], bells.get(0)[1], bells.get(0)[2]);
        class_2338 second = at(s, bells.get(1)[0], bells.get(1)[1], bells.get(1)[2]);
        // The chapel sigil drops 3 blocks above the second floor's level; it is searched for
        // within 2.5 blocks of that spot.
        class_2338 drop = at(s, 2, LandingSpireLayout.floorY(1) + 3, 13);
        shineOn(s, first, class_2350.field_11036, 3);
        TestGame.server().tick(3);
        assertTrue(lit(first));
        // One lit bell alone drops nothing.
        assertTrue(items(drop, ModItems.SIGILS[1]).isEmpty());
        shineOn(s, second, class_2350.field_11036, 3);
        TestGame.server().tick(3);
        assertTrue(lit(second));
        List<class_1542> sigils = items(drop, ModItems.SIGILS[1]);
        // The second bell drops exactly one sigil.
        assertEquals(1, sigils.size());
        assertTrue(sigils.get(0).method_5740());

        // The gallery lenses: a fallen sentinel switches off one signalling font.
        long before = lensesSignalling(s);
        assertTrue(before > 0);
        kill(guards(s, LandingSpireLayout.GALLERY_STAGE).get(0));
        // Killing one gallery-stage guard turns off exactly one signalling lens font.
        assertEquals(before - 1, lensesSignalling(s));
    }

    private static long lensesSignalling(LandingSpirePiece s) {
        // Counts the lens positions that hold the first light font with its signal on.
        return LandingSpireLayout.lenses().stream().map(l -> LEVEL.method_8320(at(s, l)))
                .filter(st -> st.method_27852(ModBlocks.LIGHT_FONTS[0]) && st.method_11654(LightFontBlock.SIGNAL))
                .count();
    }

    @Test
    void theSocketTakesTheFiveSigilsAndForgesTheGreatSealOnceItsBellRings() {
        LandingSpirePiece s = spire(43000);
        class_2338 socket = at(s, LandingSpireLayout.SOCKET);
        class_3222 player = TestGame.player(socket.method_10263() + 0.5, socket.method_10264(), socket.method_10260() + 1.5);
        // Empty-handed use reports how many sigils the socket holds.
        use(player, socket);
        assertEquals("message.melrovex.halo_socket.count", last(player));
        // Puts sigils 0 to 4, one per floor, into the socket in turn, and each stack must be used
        // up.
        for (int floor = 0; floor < 5; floor++) {
            class_1799 sigil = new class_1799(ModItems.SIGILS[floor]);
            player.setItemInHand(class_1268.field_5808, sigil);
            use(player, socket);
            assertTrue(sigil.method_7960(), "sigil " + floor + " consumed");
        }
        assertEquals("message.melrovex.halo_socket.waiting", last(player));
        HaloSocketBlockEntity be = (HaloSocketBlockEntity) LEVEL.method_8321(socket);
        assertTrue(be.full());
        // Full is not yet forged: forging waits for the seal stage's bell.
        assertFalse(be.forged());
        // (One stair seal at the roof slab is overwritten by the roof's tiles when the spire is built.)
        List<class_2338> sealed = seals(s, LandingSpireLayout.SEAL_STAGE).stream()
                .filter(p -> LEVEL.method_8320(p).method_27852(ModBlocks.SPIRE_SEAL)).toList();
        assertFalse(sealed.isEmpty());

        int[] bell = bells(LandingSpireLayout.SEAL_STAGE).get(0);
        // Lights the seal stage's first bell with a font 2 blocks above it.
        shineOn(s, at(s, bell[0], bell[1], bell[2]), class_2350.field_11036, 2);
        TestGame.server().tick(3);
        assertTrue(lit(at(s, bell[0], bell[1], bell[2])));
        assertTrue(be.forged());
        assertEquals(1, LEVEL.method_8390(class_1542.class, new class_238(socket).method_1014(3),
                e -> e.item().method_31574(ModItems.GREAT_SEAL)).size());
        // Forging opens every seal of that stage that was still standing.
        assertTrue(allSealed(sealed, false));
        TestGame.leave(player);
    }

    @Test
    void theRestsHeartGivesEachPlayerOnTheDeckOneRingAndTheMirrorResets() {
        LandingSpirePiece s = spire(44000);
        // A spot on the rest's deck, at local (−21, 79, −12), where the player counts as present.
        class_2338 deck = at(s, -21, 79, -12);
        class_3222 player = TestGame.player(deck.method_10263() + 0.5, deck.method_10264(), deck.method_10260() + 0.5);
        class_2338 mirror = at(s, LandingSpireLayout.REST_MIRROR);
        class_2680 start = LEVEL.method_8320(mirror);
        assertTrue(start.method_26204() instanceof MirrorBlock);
        // The rest mirror is turned to a different facing, so the reset checked at the end is
        // visible.
        LEVEL.method_8652(mirror, start.method_11657(MirrorBlock.MIRROR, MirrorFacing.UP_SOUTH), 3);

        class_2338 heart = at(s, LandingSpireLayout.REST_HEART);
        // A font 2 blocks to the local east lights the rest's heart.
        shineOn(s, heart, class_2350.field_11034, 2);
        TestGame.server().tick(20);
        assertTrue(lit(heart));
        assertEquals(1, count(player, ModItems.SENTINEL_RING));
        assertTrue(received(player, "message.melrovex.rest.given"));
        TestGame.server().tick(40);
        // Forty more ticks with the heart still lit do not give a second ring.
        assertEquals(1, count(player, ModItems.SENTINEL_RING));
        TestGame.server().tick(60);
        // After another 60 ticks the mirror is back in its generated state.
        assertEquals(start, LEVEL.method_8320(mirror));
        TestGame.leave(player);
    }

    private static int fences(class_243 heart) {
        int n = 0;
        class_2338 c = class_2338.method_49638(heart);
        // Scans 25 × 6 × 25 blocks around the heart: 12 each way across, and from 1 below to 4
        // above.
        for (class_2338 p : class_2338.method_10097(c.method_10069(-12, -1, -12), c.method_10069(12, 4, 12))) {
            if (LEVEL.method_8320(p).method_27852(ModBlocks.HERALD_FENCE)) {
                n++;
            }
        }
        return n;
    }

    @Test
    void aPlayerOnTheSummitSummonsTheHeraldWhoseDeathConquersTheSpire() {
        LandingSpirePiece s = spire(45000);
        class_243 heart = LandingSpires.summitHeart(s.origin(), s.rotation());
        // The player stands 3 blocks from the summit heart, and within 21 ticks that brings
        // exactly one Herald into a box 24 blocks either side and 64 above and below.
        class_3222 player = TestGame.player(heart.field_1352 + 3, heart.field_1351, heart.field_1350);
        TestGame.server().tick(21);
        List<Herald> heralds = LEVEL.method_8390(Herald.class, new class_238(heart, heart).method_1009(24, 64, 24), h -> true);
        assertEquals(1, heralds.size());
        Herald herald = heralds.get(0);
        // Untouchable while arriving, but for damage that bypasses invulnerability.
        float health = herald.method_6032();
        herald.method_5643(LEVEL.method_48963().method_48802(player), 20f);
        assertEquals(health, herald.method_6032());
        // The fence rises round the rim as he comes down.
        TestGame.server().tick(115);
        assertTrue(fences(heart) > 0);

        // Health is set to zero and the death is run directly, crediting the player.
        herald.method_6033(0f);
        herald.method_6078(LEVEL.method_48963().method_48802(player));
        // Ninety-five ticks later he is removed, the fence is gone, and the spire counts as
        // conquered with its bell silenced.
        TestGame.server().tick(95);
        assertTrue(herald.method_31481());
        assertEquals(0, fences(heart));
        assertTrue(LandingSpires.conquered(LEVEL, s.origin()));
        assertTrue(received(player, "message.melrovex.spire.conquered"));
        assertTrue(((SpireBellBlockEntity) LEVEL.method_8321(at(s, LandingSpireLayout.BELL))).silent());
        // The canticle reward is accepted whether it went into the inventory or dropped within 3
        // blocks of the player.
        assertTrue(count(player, ModItems.REBUILDERS_CANTICLE) > 0
                || !LEVEL.method_8390(class_1542.class, player.method_5829().method_1014(3),
                        e -> e.item().method_31574(ModItems.REBUILDERS_CANTICLE)).isEmpty());

        // No second Herald comes to a conquered spire, and its halo rings go out from the top down.
        TestGame.server().tick(70);
        assertTrue(LEVEL.method_8390(Herald.class, new class_238(heart, heart).method_1009(24, 64, 24),
                h -> !h.method_31481()).isEmpty());
        // Picks the ring with the greatest local y, which is the first to go out.
        LandingSpireLayout.Ring top = LandingSpireLayout.rings().stream()
                .max((a, b) -> Integer.compare(a.y(), b.y())).orElseThrow();
        assertTrue(LEVEL.method_8320(at(s, top.x(), top.y(), top.z())).method_26215());
        assertTrue(LEVEL.method_8320(at(s, LandingSpireLayout.REST_HALO)).method_27852(ModBlocks.HALO_RING));

        // The silenced bell, broken, leaves its trophy.
        class_2338 bell = at(s, LandingSpireLayout.BELL);
        class_2338 part = null;
        // Searches up to 6 blocks across and 8 above the bell for one of its part blocks.
        for (class_2338 p : class_2338.method_10097(bell.method_10069(-6, 0, -6), bell.method_10069(6, 8, 6))) {
            if (LEVEL.method_8320(p).method_27852(ModBlocks.SPIRE_BELL_PART)) {
                part = p.method_10062();
                break;
            }
        }
        assertNotNull(part);
        // Breaking that part with drops takes the whole bell down and leaves exactly one trophy
        // within 8 blocks.
        LEVEL.method_22352(part, true);
        assertTrue(LEVEL.method_8320(bell).method_26215());
        assertEquals(1, LEVEL.method_8390(class_1542.class, new class_238(bell).method_1014(8),
                e -> e.item().method_31574(ModItems.SPIRE_BELL_TROPHY)).size());
        TestGame.leave(player);
    }
}
