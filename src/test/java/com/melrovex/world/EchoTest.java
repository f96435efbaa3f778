/*
 * Checks that hurting an Echo Grazer makes wolves within echoWailRange take up its attacker as
 * their target while wolves farther away stay idle; the test works between x 18500 and 18999.
 */
package com.melrovex.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.melrovex.MelrovexConfig;
import com.melrovex.TestGame;
import com.melrovex.echo.EchoGrazer;
import com.melrovex.echo.EchoWolf;
import com.melrovex.registry.ModEntities;

import net.minecraft.class_1308;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

/** Echo herds, at x = 18500..18999. */
class EchoTest {

    private static final class_3218 LEVEL = TestGame.level();

    @Test
    void aStruckGrazerWailsAndRalliesTheWolvesInRangeOntoItsAttacker() {
        double range = MelrovexConfig.get().echoWailRange;
        EchoGrazer grazer = spawn(ModEntities.ECHO_GRAZER.method_5883(LEVEL), 18500.5);
        EchoWolf near = spawn(ModEntities.ECHO_WOLF.method_5883(LEVEL), 18503.5);
        // The near wolf is 3 blocks from the grazer, while the far wolf is placed range+6 blocks
        // along x, beyond the wail.
        EchoWolf far = spawn(ModEntities.ECHO_WOLF.method_5883(LEVEL), 18500.5 + range + 6);
        class_3222 player = TestGame.player(18499.5, 100, 2.5);

        // A player-attack source names the player as attacker, and that attacker is who the near
        // wolf must target right after the hit.
        grazer.method_5643(LEVEL.method_48963().method_48802(player), 1.0f);
        assertEquals(player, near.method_5968());
        assertNull(far.method_5968());

        TestGame.leave(player);
        grazer.method_31472();
        near.method_31472();
        far.method_31472();
    }

    /**
     * Places the given mob at y 100, z 0.5 and the given x, adds it to the level and returns it
     * with its own type.
     */
    private static <T extends class_1308> T spawn(T mob, double x) {
        mob.method_5814(x, 100, 0.5);
        LEVEL.method_8649(mob);
        return mob;
    }
}
