/*
 * Runs the mod's single-player game and checks that server-side changes reach the client's own
 * objects with nothing copied by the test. Each test changes the server level from
 * TestGame.level() or the shared player from Knot.player(), advances both sides with Knot.tick(),
 * then reads the client through the class_310 instance. mirrored checks that a server entity has a
 * separate client copy with the same id and uuid, and heraldBars picks the Herald's bars off the
 * client's boss overlay. Each test keeps to its own x range inside 62000-62999. The first three
 * tests restore position, health, items, blocks and entities in a finally block, then tick once
 * more so later tests start from the player's earlier state.
 */
package com.melrovex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.MelrovexConfig;
import com.melrovex.TestGame;
import com.melrovex.chasm.MoonIrisBlock;
import com.melrovex.chasm.RiftLine;
import com.melrovex.chasm.TideStone;
import com.melrovex.client.particle.FoldParticles;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;
import com.melrovex.registry.ModParticles;
import com.melrovex.spire.Herald;
import com.melrovex.tithe.TitheSuit;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.impl.networking.LocalPayloads;
import net.fabricmc.loader.impl.Knot;
import net.minecraft.class_1259;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_332;
import net.minecraft.class_5134;
import net.minecraft.class_638;
import net.minecraft.class_702;
import net.minecraft.class_703;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.junit.jupiter.api.Test;

/**
 * The single-player game from the start's boot: what the server shows reaches its own client (boss bars,
 * entities with their synched data, particles) with nothing copied by hand. Area x 62000-62999.
 */
class SinglePlayerTest {

    /**
     * TestGame.server() is called before the client instance is fetched, so every test that uses
     * the client first goes through the test server's setup.
     */
    private static class_310 client() {
        TestGame.server();
        return class_310.method_1551();
    }

    private static class_3218 level() {
        return TestGame.level();
    }

    /** The client level's instance of a server entity: same id and uuid, but its own object in the client level. */
    private static <T extends class_1297> T mirrored(class_310 mc, class_1297 server, Class<T> type) {
        // The client level is searched by the server entity's method_5628 id, which the two sides
        // share, so a hit here is the client's counterpart.
        class_1297 e = mc.field_1687.method_8469(server.method_5628());
        assertNotNull(e, "mirrored: " + server);
        // assertNotSame rules out the client level holding the server object itself, and the uuid
        // check below confirms that both objects are the same game entity.
        assertNotSame(server, e);
        assertInstanceOf(type, e);
        assertTrue(e.method_37908() instanceof class_638, "in the client level");
        assertEquals(server.method_5667(), e.method_5667());
        return type.cast(e);
    }

    /**
     * Bars are matched on the raw name key entity.melrovex.herald, so bars from other bosses are
     * left out and a Herald bar counts only once.
     */
    private static List<class_1259> heraldBars(class_310 mc) {
        return mc.field_1705.bossOverlay().events().stream()
                .filter(e -> e.method_5414().getString().equals("entity.melrovex.herald")).toList();
    }

    @Test
    void aHeraldNearTheLocalPlayerPutsItsBarOnTheOverlayWhichFollowsAndGoes() {
        class_310 mc = client();
        // The player's position and health are saved here so the finally block can put them back
        // for the tests that follow.
        class_3222 player = Knot.player();
        class_243 home = player.method_19538();
        float health = player.method_6032();
        // The player stands 10 blocks from where the Herald will be placed (62000.5 against
        // 62010.5), close enough to be put on its bar.
        player.method_5814(62000.5, 100, 0.5);
        Herald herald = ModEntities.HERALD.method_5883(level());
        herald.method_5808(62010.5, 100, 0.5, 0, 0);
        level().method_8649(herald);
        try {
            // A single tick is enough for both the spawn and the bar to reach the client, and the
            // bar must appear exactly once.
            Knot.tick();
            assertEquals(1, heraldBars(mc).size(), "shown once");
            class_1259 bar = heraldBars(mc).getFirst();
            // A fresh Herald is at full health, so the bar's progress is 1.0.
            assertEquals(1.0F, bar.method_5412(), 1e-6);
            // renderGui records its draw calls, and the test looks among them for a blit of the
            // mod's own frame texture.
            class_332 g = mc.renderGui(0, 0);
            assertTrue(g.drawn().stream().anyMatch(d -> d.kind().equals("blit")
                    && d.what().equals("melrovex:textures/gui/herald_bar_frame.png")), "the mod's bar is drawn");

            // Health is set to 60% of the maximum, so after a tick the client bar must read health
            // / max, which is 0.6 here.
            herald.method_6033(herald.method_6063() * 0.6F);
            Knot.tick();
            assertEquals(herald.method_6032() / herald.method_6063(), heraldBars(mc).getFirst().method_5412(), 1e-6);

            // Out of range: the player is taken off the bar, and the client's bar goes; back in, it is back.
            player.method_5814(62100.5, 100, 0.5);
            // At 62100.5 the player is 90 blocks from the Herald at 62010.5, which this test
            // expects to be out of the bar's range.
            Knot.tick();
            assertTrue(heraldBars(mc).isEmpty(), "gone out of range");
            player.method_5814(62000.5, 100, 0.5);
            Knot.tick();
            assertEquals(1, heraldBars(mc).size());

            // The event ends with the Herald.
            herald.method_31472();
            // No tick is run before this check, so the client's bar must already be gone as soon
            // as method_31472 runs on the server Herald.
            assertTrue(heraldBars(mc).isEmpty(), "gone with the Herald");
        } finally {
            // This call repeats the removal from the try block so the Herald is also removed when
            // an earlier assertion failed.
            herald.method_31472();
            player.method_5814(home.field_1352, home.field_1351, home.field_1350);
            player.method_6033(health);
            Knot.tick();
        }
    }

    @Test
    void aRiftLineSwingOnTheServerHoldsTheLocalPlayerOnItsClientLine() {
        class_310 mc = client();
        class_3222 player = Knot.player();
        class_243 home = player.method_19538();
        // A stone block at z -6 gives the tether something to catch on, since the player below
        // stands at z 0.5 and is turned with 180 as the fourth argument.
        class_2338 wall = new class_2338(62200, 101, -6);
        level().method_8652(wall, class_2246.field_10340.method_9564(), 3);
        player.method_5808(62200.5, 100, 0.5, 180.0F, 0.0F);
        // The ability flag is set only for this test and is cleared again in the finally block.
        player.method_31549().field_7477 = true;
        player.setItemInHand(class_1268.field_5808, new class_1799(ModItems.RIFT_TETHER));
        try {
            // class_3225 uses the held tether on the server level for the player, and the RiftLine
            // this creates is then found within 10 blocks of the player.
            new class_3225(player).useItem(level(), class_1268.field_5808);
            RiftLine server = level().method_8390(RiftLine.class, player.method_5829().method_1014(10), e -> true)
                    .getFirst();
            // The client copy must match the server's length and ownerId, and that ownerId must be
            // the player's id.
            RiftLine line = mirrored(mc, server, RiftLine.class);
            assertEquals(server.length(), line.length(), 1e-6);
            assertEquals(player.method_5628(), line.ownerId());

            // Swung out past the line's length: the client's line pulls the player back onto it.
            player.method_5814(62200.5, 100, 4.5);
            // Moving the player to z 4.5 takes them past the line's length. After a tick, the
            // distance from a point 0.9 above their feet to the client line's end(true) must equal
            // the server length within 1e-3, and the local client player must be at the same
            // position.
            Knot.tick();
            double reach = player.method_19538().method_1031(0, 0.9, 0).method_1022(line.end(true));
            assertEquals(server.length(), reach, 1e-3);
            assertEquals(player.method_19538(), mc.field_1724.method_19538());

            // The line dropped on the server leaves the client level.
            player.setItemInHand(class_1268.field_5808, class_1799.field_8037);
            // The line was dropped by emptying the main hand, and after one tick the server line
            // is removed, the client level no longer finds its id, and the client copy is marked
            // removed.
            Knot.tick();
            assertTrue(server.method_31481());
            assertNull(mc.field_1687.method_8469(server.method_5628()));
            assertTrue(line.method_31481());
        } finally {
            player.method_31549().field_7477 = false;
            player.setItemInHand(class_1268.field_5808, class_1799.field_8037);
            player.method_5814(home.field_1352, home.field_1351, home.field_1350);
            // The wall is cleared with the same flag 3 that was used to place it.
            level().method_8652(wall, class_2246.field_10124.method_9564(), 3);
            Knot.tick();
        }
    }

    @Test
    void aRisingTideStoneOnTheServerCarriesTheLocalPlayerThroughItsClientCopyAndItsSparksReachTheClient() {
        class_310 mc = client();
        class_3222 player = Knot.player();
        class_243 home = player.method_19538();
        class_2338 iris = new class_2338(62400, 130, 0);
        // An open MOON_IRIS block is placed 30 blocks above the stone's starting y, and its
        // position is passed to TideStone.place as the last argument.
        level().method_8652(iris, ModBlocks.MOON_IRIS.method_9564().method_11657(MoonIrisBlock.OPEN, true), 3);
        TideStone server = TideStone.place(level(), 62400.5, 100, 110, 0.5, iris);
        level().method_8649(server);
        class_702 particles = mc.particleEngine();
        // This snapshot of the live particles lets the later check count only sparks that arrived
        // during the test.
        List<class_703> old = new ArrayList<>(particles.particles());
        try {
            TideStone stone = mirrored(mc, server, TideStone.class);
            // The client copy starts at y 100, the first y value given to place.
            assertEquals(100.0, stone.method_23318(), 1e-9);
            // The player is placed at y 101 so the stone has them on board when it rises.
            player.method_5814(62400.5, 101, 0.5);
            // Thirty ticks let the stone climb more than half a block. The checks below then
            // require the client copy to match the server's y, the player's feet to sit at the
            // stone box's field_1325, and the local client player to match the server player
            // within 1e-9.
            for (int i = 0; i < 30; i++) {
                Knot.tick();
            }
            assertTrue(server.method_23318() > 100.5, "rises: " + server.method_23318());
            assertEquals(server.method_23318(), stone.method_23318(), 1e-6);
            assertEquals(server.method_5829().field_1325, player.method_23318(), 1e-6);
            assertEquals(player.method_23318(), mc.field_1724.method_23318(), 1e-9);

            // Its sparks, sent by the server level to the players near, reach the particle engine.
            assertTrue(particles.particles().stream().anyMatch(p -> p instanceof FoldParticles.Spark
                    && !old.contains(p)));
        } finally {
            server.method_31472();
            level().method_8652(iris, class_2246.field_10124.method_9564(), 3);
            player.method_5814(home.field_1352, home.field_1351, home.field_1350);
            Knot.tick();
        }
        // This runs after the finally block's tick, so the server's removal of the stone must
        // already have reached the client level.
        assertNull(mc.field_1687.method_8469(server.method_5628()), "removed on the server: gone on the client");
    }

    @Test
    void serverParticlesReachTheClientOnlyNearItsPlayer() {
        class_310 mc = client();
        class_243 at = Knot.player().method_19538();
        List<class_703> live = mc.particleEngine().particles();
        int before = live.size();
        // Four sparks are sent 40 blocks along x from the player, and with no tick in between the
        // client's list must not grow, because the player is too far away.
        level().method_14199(ModParticles.FOLD_SPARK, at.field_1352 + 40, at.field_1351, at.field_1350, 4,
                0.5, 0.5, 0.5, 0.1);
        assertEquals(before, live.size(), "too far: not sent");
        // At 2 blocks all four sparks arrive at once and are appended after the old entries, so
        // indices before through before + 4 hold only sparks.
        level().method_14199(ModParticles.FOLD_SPARK, at.field_1352 + 2, at.field_1351, at.field_1350, 4,
                0.5, 0.5, 0.5, 0.1);
        assertEquals(before + 4, live.size());
        assertTrue(live.subList(before, before + 4).stream().allMatch(p -> p instanceof FoldParticles.Spark));
        mc.tickClient();
    }

    @Test
    void otherPlayersShowAsClientPlayersButTheLocalOneOnlyOnce() {
        class_310 mc = client();
        class_746 local = mc.field_1724;
        // The local player's id must appear exactly once among all client entities, so its server
        // player is not mirrored a second time.
        assertEquals(1, mc.field_1687.allEntities().stream()
                .filter(e -> e.method_5628() == local.method_5628()).count());
        // A second server player at 62600.5 must show on the client as a class_742 that is not the
        // local class_746 type.
        class_3222 other = TestGame.player(62600.5, 100, 0.5);
        class_742 seen = mirrored(mc, other, class_742.class);
        assertFalse(seen instanceof class_746);
        assertTrue(mc.field_1687.method_18456().containsAll(List.of(local, seen)));
        // Even with two players in the client's player list, exactly one of them is the local
        // class_746.
        assertEquals(1, mc.field_1687.method_18456().stream().filter(p -> p instanceof class_746).count());
        // After the other player leaves and one tick runs, their client copy is dropped from the
        // player list and marked removed.
        TestGame.leave(other);
        Knot.tick();
        assertFalse(mc.field_1687.method_18456().contains(seen), "gone with its server player");
        assertTrue(seen.method_31481());
    }

    @Test
    void theTitheSuitScalesItsWearerThroughTheScaleAttribute() {
        TestGame.server();
        class_3222 player = TestGame.player(62800.5, 100, 0.5);
        // The attribute's key is checked first, so the scale values below are known to come from
        // the scale attribute.
        assertEquals("attribute.name.generic.scale", class_5134.field_47760.comp_349().toString());
        assertEquals(1.0, player.method_45325(class_5134.field_47760), 1e-9);
        class_1799 tithe = new class_1799(ModItems.TITHE);
        // TitheAwake is set to true and TitheSpiral to the configured maximum in the stack's
        // field_49628 data, because the suit reads this state when the CRESCENDO input arrives.
        class_9279.method_57452(class_9334.field_49628, tithe, t -> {
            t.method_10556("TitheAwake", true);
            t.method_10569("TitheSpiral", MelrovexConfig.get().titheSpiralMax);
        });
        player.setItemInHand(class_1268.field_5808, tithe);
        // The input is delivered as a client payload through LocalPayloads, and the server is then
        // ticked titheSuitAssemble + 1 times so assembly can finish.
        LocalPayloads.sendToServer(player, new TitheSuit.Input(TitheSuit.Input.CRESCENDO));
        TestGame.server().tick(MelrovexConfig.get().titheSuitAssemble + 1);
        assertTrue(TitheSuit.worn(player));
        // While the suit is worn, the scale is 1 + titheSuitScale; for example, a titheSuitScale
        // of 0.5 gives 1.5.
        assertEquals(1.0 + MelrovexConfig.get().titheSuitScale, player.method_45325(class_5134.field_47760), 1e-9);
        // Emptying the hand and running one server tick is enough for the scale to return to 1.0.
        player.setItemInHand(class_1268.field_5808, class_1799.field_8037);
        TestGame.server().tick(1);
        assertEquals(1.0, player.method_45325(class_5134.field_47760), 1e-9);
        TestGame.leave(player);
    }
}
