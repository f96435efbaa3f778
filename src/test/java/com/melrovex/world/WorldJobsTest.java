/*
 * Exercises halo lifts, spire fold gates, the pilgrim choir, the fold pull on a hidden pylon
 * segment, and echo wolves. Each test gets its own x band near z -19500 and removes what it built
 * at its end. Results are read from entity state, the event strings in LEVEL.recentEvents,
 * payloads that LocalPayloads records as sent, and the player's messages. Mobs are spawned with no
 * AI and no gravity, so the behaviour under test comes from the mod's own code.
 */
package com.melrovex.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.MelrovexConfig;
import com.melrovex.TestGame;
import com.melrovex.echo.EchoWolf;
import com.melrovex.fx.Fx;
import com.melrovex.grace.GraceStorage;
import com.melrovex.lift.FoldGateShape;
import com.melrovex.lift.FoldGates;
import com.melrovex.lift.FoldedSpaceBlock;
import com.melrovex.lift.HaloPlatform;
import com.melrovex.music.Music;
import com.melrovex.pilgrim.WaywardPilgrim;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;
import com.melrovex.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.impl.networking.LocalPayloads;
import net.fabricmc.loader.impl.Knot;
import net.minecraft.class_1268;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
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
import net.minecraft.class_3414;
import net.minecraft.class_3965;
import net.minecraft.class_8710;

import org.junit.jupiter.api.Test;

/** Halo lifts, spire fold gates, the pilgrim choir, the pylon's hidden segment and echo wolves, at x = 19000..19999, z = -20000..-19000. */
class WorldJobsTest {

    /**
     * The level is fetched once, when the class loads, and shared by every test.
     */
    private static final class_3218 LEVEL = TestGame.level();

    @Test
    void aHaloLiftSetOnARailCarriesItsRiderUpToTheNextStopAndSetsThemDown() {
        // A rail column from y 100 to 110, with stops at both ends and rails between them.
        class_2338 base = new class_2338(19000, 100, -19500);
        for (int dy = 0; dy <= 10; dy++) {
            boolean stop = dy == 0 || dy == 10;
            LEVEL.method_8652(base.method_10086(dy),
                    (stop ? ModBlocks.LIFT_STOPS[0] : ModBlocks.LIFT_RAILS[0]).method_9564(), 3);
        }
        class_3222 player = TestGame.player(19000.5, 100, -19502.5);
        // Two lifts are held so the count can show that exactly one was spent.
        player.setItemInHand(class_1268.field_5808, new class_1799(ModItems.HALO_LIFTS[1], 2));
        new class_3225(player).useItemOn(LEVEL, class_1268.field_5808,
                new class_3965(class_243.method_24953(base), class_2350.field_11043, base, false));
        assertEquals(1, player.method_6047().method_7947(), "a survival player spends the lift");
        List<HaloPlatform> lifts = LEVEL.method_8390(HaloPlatform.class,
                new class_238(base).method_1014(4), p -> true);
        assertEquals(1, lifts.size());
        HaloPlatform lift = lifts.getFirst();
        // look() must report 1, the same index as the HALO_LIFTS item used.
        assertEquals(1, lift.look());
        // The lift must sit at z -19501.5.
        assertEquals(-19502 + 0.5, lift.method_23321(), 1e-6, "it rides two blocks out on the rail's face");

        player.method_36457(-45.0f); // looking up
        lift.method_5688(player, class_1268.field_5808);
        assertEquals(lift, player.method_5854());
        // After 15 ticks of riding, the lift must have set off.
        TestGame.server().tick(15);
        assertTrue(lift.moving(), "boarded for 10 ticks, it sets off");
        // 100 more ticks give it time to climb the 10 blocks and stop at y 110.
        TestGame.server().tick(100);
        assertFalse(lift.moving());
        assertEquals(110.0, lift.method_23318(), 1e-6, "rests at the upper stop");
        assertTrue(player.method_5854() == null, "the rider is set down on arrival");
        assertTrue(player.method_23318() > 109.0, "the rider came along, at " + player.method_23318());

        // Looking down it goes back; with no stop further up, a level look turns it back as well.
        player.method_36457(0.0f);
        lift.method_5688(player, class_1268.field_5808);
        // 120 ticks for the return trip down to y 100.
        TestGame.server().tick(120);
        assertEquals(100.0, lift.method_23318(), 1e-6, "turned back at the rail's top");

        TestGame.leave(player);
        lift.method_31472();
        // Every rail and stop position is put back to the block used here for clearing.
        for (int dy = 0; dy <= 10; dy++) {
            LEVEL.method_8652(base.method_10086(dy), class_2246.field_10124.method_9564(), 3);
        }
    }

    @Test
    void pilgrimsSingAlongToANoteAndTheLeadsAnswerACallWithAHymn() {
        // Seen from the sound point at x 19099.5, near is 1 block away, beside 4 and far 41. far
        // is also 40 blocks from near.
        WaywardPilgrim near = pilgrim(19100.5, -19500.5);
        WaywardPilgrim beside = pilgrim(19103.5, -19500.5);
        WaywardPilgrim far = pilgrim(19140.5, -19500.5);
        class_243 at = new class_243(19099.5, 100.5, -19500.5);

        // Event strings are counted before and after, so earlier events in the list don't skew the
        // result.
        int before = count(sound(ModSounds.PILGRIM_SING_HIGH, near));
        // A NOTE, played with 20, sets the two close pilgrims singing but leaves far, 41 blocks
        // out, unmoved.
        Music.play(LEVEL, at, Music.Kind.NOTE, 20);
        assertEquals(WaywardPilgrim.MOOD_SING, near.mood());
        assertEquals(WaywardPilgrim.MOOD_SING, beside.mood());
        assertEquals(WaywardPilgrim.MOOD_NONE, far.mood(), "out of the choir range");
        // Only the nearest pilgrim voices the high note; beside shows no such event.
        assertEquals(before + 1, count(sound(ModSounds.PILGRIM_SING_HIGH, near)), "the nearest voices a high note");
        assertEquals(0, count(sound(ModSounds.PILGRIM_SING_HIGH, beside)));
        // After 40 ticks the singing mood must have lapsed back to none.
        TestGame.server().tick(40);
        assertEquals(WaywardPilgrim.MOOD_NONE, near.mood(), "the song lapses");

        // A CALL makes leads: near as the nearest, and far, 40 blocks from near. beside, 3 blocks
        // from near, follows instead.
        Music.play(LEVEL, at, Music.Kind.CALL, 0);
        TestGame.server().tick(40);
        assertEquals(1, count(sound(ModSounds.PILGRIM_HYMN, near)), "the nearest leads");
        assertEquals(0, count(sound(ModSounds.PILGRIM_HYMN, beside)), "too close to a lead to lead");
        assertEquals(1, count(sound(ModSounds.PILGRIM_HYMN, far)), "far from the lead: another lead");
        assertEquals(WaywardPilgrim.MOOD_SING, beside.mood(), "followers sing too");

        near.method_31472();
        beside.method_31472();
        far.method_31472();
    }

    @Test
    void aFoldPullOnTheHiddenSegmentFoldsItOutInItsNeighboursDebris() {
        // Read so the expected grace cost follows the config rather than a fixed number.
        MelrovexConfig c = MelrovexConfig.get();
        class_2338 segment = new class_2338(19200, 101, -19496);
        // Engraved pylon stone under the segment is its solid neighbour, which the rubble effect
        // must take on.
        LEVEL.method_8652(segment.method_10074(), ModBlocks.ENGRAVED_PYLON_STONE.method_9564(), 3);
        LEVEL.method_8652(segment, ModBlocks.HIDDEN_SEGMENT.method_9564(), 3);
        class_3222 player = TestGame.player(19200.5, 100, -19499.5);
        player.method_36456(0); // south, toward the segment
        class_243 to = class_243.method_24953(segment).method_1020(player.method_33571());
        // The player is at x 19200.5, like the segment centre, so the offset is all along z: 4
        // blocks. The pitch follows from the drop over those 4 blocks.
        player.method_36457((float) Math.toDegrees(Math.atan2(-to.field_1351, to.field_1350)));
        player.setItemInHand(class_1268.field_5808, new class_1799(ModItems.FOLD_GAUNTLET));
        class_1799 cell = new class_1799(ModItems.GRACE_CELL);
        // A cell holding 10 grace, so the total after the pull is 10 minus foldPullGrace.
        GraceStorage.setCharge(cell, 10);
        player.method_31548().method_7394(cell);

        new class_3225(player).useItem(LEVEL, class_1268.field_5808);
        // Two loader ticks pass between starting to use the gauntlet and releasing it.
        Knot.tick();
        Knot.tick();
        player.releaseUsingItem();

        assertTrue(LEVEL.method_8320(segment).method_26215(), "the segment is folded out");
        assertEquals(10 - c.foldPullGrace, GraceStorage.total(player));
        List<Fx.Payload> rubble = fx(player, Fx.FOLD_RUBBLE);
        assertEquals(1, rubble.size());
        // Element 3 of the rubble payload's data must be the raw state id of the engraved stone.
        assertEquals(class_2248.method_9507(ModBlocks.ENGRAVED_PYLON_STONE.method_9564()), (int) rubble.getFirst().data()[3],
                "the rubble wears the solid neighbour");
        assertEquals(1, fx(player, Fx.FOLD_SHATTER).size(), "and shatters");

        TestGame.leave(player);
        // Only the stone needs clearing; the segment was already folded out to air.
        LEVEL.method_8652(segment.method_10074(), class_2246.field_10124.method_9564(), 3);
    }

    @Test
    void spireGatesLightForFreeAndTheHubCyclesThroughItsFloors() {
        // All three gates are tied to this one packed key, taken from the first corner.
        long spire = new class_2338(19300, 100, -19500).method_10063();
        class_2338[] corners = {new class_2338(19300, 100, -19500), new class_2338(19300, 100, -19480),
                new class_2338(19300, 100, -19460)};
        // Floors are lit in the order 1, 2, then 0. Each frame's opening is found from the inner
        // corner at (1, 1, 0).
        for (int floor : new int[] {1, 2, 0}) {
            FoldGates.lightSpire(LEVEL, FoldGateShape.find(LEVEL, frame(corners[floor]).method_10069(1, 1, 0)),
                    spire, floor);
        }
        for (class_2338 corner : corners) {
            class_2680 sheet = LEVEL.method_8320(corner.method_10069(1, 1, 0));
            // Each gate's sheet must be folded space with PAIRED set.
            assertTrue(sheet.method_27852(ModBlocks.FOLDED_SPACE));
            assertTrue(sheet.method_11654(FoldedSpaceBlock.PAIRED));
        }
        class_3222 player = TestGame.player(19301.5, 101, -19502.5);
        // Repeated use of floor 0's sheet cycles the destination: 1, then 2.
        useSheet(player, corners[0]);
        assertEquals("spire.melrovex.floor.1", leadsTo(player));
        useSheet(player, corners[0]);
        assertEquals("spire.melrovex.floor.2", leadsTo(player));

        // Floor 2's gate breaks: the hub falls back on floor 1.
        LEVEL.method_8652(corners[2].method_10069(1, 1, 0), class_2246.field_10124.method_9564(), 3);
        useSheet(player, corners[0]);
        assertEquals("spire.melrovex.floor.1", leadsTo(player));
        useSheet(player, corners[0]);
        // With only floor 1 left besides the hub, cycling stays on floor 1.
        assertEquals("spire.melrovex.floor.1", leadsTo(player), "no other floor left");

        TestGame.leave(player);
        // Each 4 by 5 frame, sheet included, is put back to the block used here for clearing.
        for (class_2338 corner : corners) {
            for (class_2338 pos : class_2338.method_10097(corner, corner.method_10069(3, 4, 0))) {
                LEVEL.method_8652(pos.method_10062(), class_2246.field_10124.method_9564(), 3);
            }
        }
    }

    @Test
    void anEchoWolfLungesAlongALockedLineWhichItsEchoStrikesAgainAndAPackHowlsTogether() {
        MelrovexConfig c = MelrovexConfig.get();
        class_3222 player = TestGame.player(19400.5, 100, -19495.5);
        player.method_5875(true);
        player.foodData().eat(-5, 0.0f); // peckish: no natural regeneration to blur the hits
        // The wolf stands 5 blocks from the player along z, both at x 19400.5.
        EchoWolf wolf = wolf(19400.5, player);
        TestGame.server().tick(30); // coil 16 ticks, leap 8
        // The assertion takes 20 as the player's health before the hit.
        assertEquals(20.0 - c.echoLungeDamage, player.method_6032(), 1e-3, "the lunge hits");
        player.method_5808(19400.5, 100, -19495.5, 0.0f, 0.0f); // stays on the line
        player.method_18799(class_243.field_1353);
        float before = player.method_6032();
        // The echo strikes 20 ticks later along the same line, costing echoEchoDamage.
        TestGame.server().tick(20);
        assertEquals(before - c.echoEchoDamage, player.method_6032(), 1e-3, "its echo hits again");
        wolf.method_31472();
        TestGame.leave(player);

        // A second player 50 blocks along x, so the first wolf's test doesn't reach this pack.
        class_3222 hearer = TestGame.player(19450.5, 100, -19495.5);
        hearer.method_5875(true);
        EchoWolf a = wolf(19450.5, hearer);
        EchoWolf b = wolf(19452.5, hearer);
        // Two wolves 2 blocks apart must give a single howl effect between them.
        TestGame.server().tick(12);
        assertEquals(1, fx(hearer, Fx.HOLLOW_HOWL).size(), "one howl wash for the pack");
        assertTrue(hearer.method_6059(class_1294.field_5909), "the howl slows");
        a.method_31472();
        b.method_31472();
        TestGame.leave(hearer);
    }

    /** A still echo wolf (no AI, no gravity) at z = -19500.5 already hunting {@code target}. */
    private static EchoWolf wolf(double x, class_3222 target) {
        EchoWolf wolf = ModEntities.ECHO_WOLF.method_5883(LEVEL);
        wolf.method_5814(x, 100, -19500.5);
        wolf.method_5977(true);
        wolf.method_5875(true);
        LEVEL.method_8649(wolf);
        // The target is set only after the wolf is added to the level.
        wolf.method_5980(target);
        return wolf;
    }

    /** A fold-stone frame around a 2 wide, 3 tall opening along x; answers the frame's bottom-left corner. */
    private static class_2338 frame(class_2338 corner) {
        // The frame is 4 wide and 5 tall: its edge is fold stone and the 2 by 3 inside is set to
        // the clearing block. The corner is returned as given.
        for (int dx = 0; dx <= 3; dx++) {
            for (int dy = 0; dy <= 4; dy++) {
                boolean edge = dx == 0 || dx == 3 || dy == 0 || dy == 4;
                LEVEL.method_8652(corner.method_10069(dx, dy, 0),
                        edge ? ModBlocks.FOLD_STONES[0].method_9564() : class_2246.field_10124.method_9564(), 3);
            }
        }
        return corner;
    }

    /** The empty-handed player right-clicks the gate's sheet. */
    private static void useSheet(class_3222 player, class_2338 corner) {
        // The sheet sits at the opening's lower-left block, one in and one up from the frame
        // corner.
        class_2338 sheet = corner.method_10069(1, 1, 0);
        new class_3225(player).useItemOn(LEVEL, class_1268.field_5808,
                new class_3965(class_243.method_24953(sheet), class_2350.field_11043, sheet, false));
    }

    /** The floor named by the last "leads to" message the player got. */
    private static String leadsTo(class_3222 player) {
        // The last message must be the leads_to translation. Its first argument is itself a
        // translatable text whose key names the floor.
        class_2588 last = (class_2588) player.messages().getLast().method_10851();
        assertEquals("message.melrovex.fold_gate.leads_to", last.method_11022());
        return ((class_2588) ((class_2561) last.method_11023()[0]).method_10851()).method_11022();
    }

    /**
     * A still pilgrim at y 100, with no AI and no gravity, in the level.
     */
    private static WaywardPilgrim pilgrim(double x, double z) {
        WaywardPilgrim pilgrim = ModEntities.WAYWARD_PILGRIM.method_5883(LEVEL);
        pilgrim.method_5814(x, 100, z);
        pilgrim.method_5977(true);
        pilgrim.method_5875(true);
        LEVEL.method_8649(pilgrim);
        return pilgrim;
    }

    private static String sound(class_3414 sound, WaywardPilgrim by) {
        // Builds an event string from the sound and the pilgrim's coordinates, to compare with
        // LEVEL.recentEvents.
        return "sound " + sound + " " + by.method_23317() + " " + by.method_23320() + " " + by.method_23321();
    }

    private static int count(String event) {
        // Counts exact string matches, so a pilgrim at other coordinates never counts.
        return (int) LEVEL.recentEvents().stream().filter(event::equals).count();
    }

    private static List<Fx.Payload> fx(class_3222 player, int kind) {
        List<Fx.Payload> found = new ArrayList<>();
        for (class_8710 payload : LocalPayloads.sentTo(player)) {
            // Keeps every effect payload of the given kind that LocalPayloads reports as sent to
            // this player.
            if (payload instanceof Fx.Payload p && p.kind() == kind) {
                found.add(p);
            }
        }
        return found;
    }
}
