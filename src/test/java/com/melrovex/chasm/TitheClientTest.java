/*
 * Checks that the Tithe fight music on the client follows the distance between the local player
 * and a live TitheEngine: the music is off at 20 blocks, on at 12 and off again once the engine is
 * discarded. Knot.tick() advances the game, and the server player from Knot.player() is moved
 * directly.
 */
package com.melrovex.chasm;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.TestGame;
import com.melrovex.client.chasm.TitheMusicClient;
import com.melrovex.registry.ModEntities;

import net.fabricmc.loader.impl.Knot;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

/** The client side of the Tithe fight, seen by the local player. */
class TitheClientTest {

    @Test
    void theFightMusicStartsWhenAnEngineArrivesNearTheLocalPlayerAndEndsWhenItIsGone() {
        TestGame.server();
        int x = 36800;
        // The local player follows the single-player's server player.
        class_3222 single = Knot.player();
        class_243 was = single.method_19538();
        single.method_5814(x + 0.5, 100, 20.5);
        TitheEngine engine = ModEntities.TITHE_ENGINE.method_5883(TestGame.level());
        engine.method_5814(x + 0.5, 100, 0.5);
        TestGame.level().method_8649(engine);
        // Five ticks give the client time to see the engine, which is 20 blocks away here.
        for (int i = 0; i < 5; i++) Knot.tick();
        assertFalse(TitheMusicClient.active());

        single.method_5814(x + 0.5, 100, 12.5);
        for (int i = 0; i < 5; i++) Knot.tick();
        assertTrue(class_310.method_1551().field_1724.method_19538().method_1022(engine.method_19538()) < 48);
        assertTrue(TitheMusicClient.active());

        engine.method_31472();
        // Waits up to 400 ticks but stops as soon as the music ends, so any fade-out has room to
        // finish.
        for (int i = 0; i < 400 && TitheMusicClient.active(); i++) Knot.tick();
        assertFalse(TitheMusicClient.active());
        // Puts the shared player back for the tests that follow.
        single.method_5814(was.field_1352, was.field_1351, was.field_1350);
    }
}
