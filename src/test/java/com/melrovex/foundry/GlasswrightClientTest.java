package com.melrovex.foundry;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.TestGame;
import com.melrovex.client.foundry.GlasswrightMusicClient;
import com.melrovex.registry.ModEntities;

import net.fabricmc.loader.impl.Knot;
import net.minecraft.class_243;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

/** The client side of the Glasswright fight, seen by the local player. */
class GlasswrightClientTest {

    @Test
    void theScoreStartsWhenTheGlasswrightWakesNearTheLocalPlayerAndEndsWhenItIsGone() {
        TestGame.server();
        int x = 36900;
        // The local player follows the single-player's server player.
        class_3222 single = Knot.player();
        class_243 was = single.method_19538();
        // 30 blocks from the boss at z 0.5, so nothing may start; the move below to z 9.5 puts the
        // player 9 blocks off.
        single.method_5814(x + 0.5, 100, 30.5);
        Glasswright boss = ModEntities.GLASSWRIGHT.method_5883(TestGame.level());
        boss.method_5814(x + 0.5, 100, 0.5);
        TestGame.level().method_8649(boss);
        for (int i = 0; i < 5; i++) Knot.tick();
        assertFalse(GlasswrightMusicClient.active());

        single.method_5814(x + 0.5, 100, 9.5);
        for (int i = 0; i < 5; i++) Knot.tick();
        assertTrue(boss.move() == Glasswright.WAKE);
        assertTrue(GlasswrightMusicClient.active());

        single.method_5814(x + 0.5, 100, 30.5);
        boss.method_31472();
        // Gives the score up to 400 ticks to end and stops polling as soon as it has.
        for (int i = 0; i < 400 && GlasswrightMusicClient.active(); i++) Knot.tick();
        assertFalse(GlasswrightMusicClient.active());
        // The ward it raised on waking stands until its checks find no Glasswright.
        TestGame.server().tick(130);
        // Puts the shared single-player back where it stood, so later tests find it unmoved.
        single.method_5814(was.field_1352, was.field_1351, was.field_1350);
    }
}
