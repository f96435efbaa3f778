/*
 * Checks two crescendo edge cases in the x 56000..56999 area. First, a charged swing made while
 * the caster's own crescendo is running must be refused by the attack callback, with no rays
 * fanned and no colour added. Second, a watching client must track another player's crescendo run,
 * drop it once it ends, and then pick up a second run that has a later start. Each test sends its
 * requests through the same payload and callback paths the game uses. Afterwards it removes the
 * foes it spawned and puts the client player back where it was.
 */
package com.melrovex.prism;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.TestGame;
import com.melrovex.client.prism.PrismCrescendoClient;
import com.melrovex.fx.Fx;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;
import com.melrovex.spire.CenserPriest;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.impl.networking.LocalPayloads;
import net.fabricmc.loader.impl.Knot;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1322;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.junit.jupiter.api.Test;

/** A swing during one's own crescendo, and another player's crescendos seen from this client. Area x 56000-56999. */
class CrescendoFaultsTest {

    private static final class_3218 LEVEL = TestGame.level();
    private static final MelrovexConfig CFG = MelrovexConfig.get();

    /**
     * Spawns a Censer Priest at height 100, held still and floating. Its health attribute gets a
     * flat 200 added and its health is then set to 200.
     */
    private static CenserPriest foe(double x, double z) {
        CenserPriest mob = ModEntities.CENSER_PRIEST.method_5883(LEVEL);
        mob.method_5814(x, 100, z);
        mob.method_5977(true);
        mob.method_5875(true);
        mob.method_5996(class_5134.field_23716).method_26837(new class_1322(Melrovex.id("test_health"), 200.0,
                class_1322.class_1323.field_6328));
        mob.method_6033(200f);
        LEVEL.method_8649(mob);
        return mob;
    }

    /**
     * Builds an awake edge at the configured maximum resonance, which is the state a crescendo
     * request asks for. Colour is left unset, and the first test reads it back as 0.
     */
    private static class_1799 fullEdge() {
        class_1799 stack = new class_1799(ModItems.PRISM_EDGE);
        class_9279.method_57452(class_9334.field_49628, stack, t -> {
            t.method_10556(PrismEdgeItem.AWAKE, true);
            t.method_10569(PrismEdgeItem.RESONANCE, CFG.prismResonanceMax);
        });
        return stack;
    }

    /**
     * Counts every dispersion effect payload sent to this player so far. The count only grows, so
     * tests compare a reading taken before with one taken after instead of expecting zero.
     */
    private static long dispersions(class_3222 player) {
        return LocalPayloads.sentTo(player).stream().filter(p -> p instanceof Fx.Payload f && f.kind() == Fx.PRISM_DISPERSION).count();
    }

    /**
     * Puts a fresh full edge in the main hand on every call. A second cast therefore does not
     * depend on the resonance the first cast spent.
     */
    private static void cast(class_3222 caster) {
        caster.setItemInHand(class_1268.field_5808, fullEdge());
        LocalPayloads.sendToServer(caster, new PrismCrescendo.Input(PrismCrescendo.Input.CRESCENDO));
        assertTrue(PrismCrescendo.active(caster));
    }

    @Test
    void aChargedSwingDuringTheCastersOwnCrescendoFansNothingAndBanksNoColour() {
        class_3222 player = TestGame.player(56000.5, 100, 0.5);
        player.method_5875(true);
        CenserPriest target = foe(56000.5, 2.5);
        cast(player);
        // Thirty ticks let the swing charge, so the refusal checked below cannot come from a weak
        // attack.
        TestGame.server().tick(30);
        long fanned = dispersions(player);
        // While the crescendo runs, the callback answers field_5814 instead of passing, so the hit
        // never reaches the normal attack path.
        assertEquals(class_1269.field_5814, AttackEntityCallback.EVENT.invoker().interact(player, LEVEL,
                class_1268.field_5808, target, null));
        // The dispersion count is unchanged from the reading taken just before the swing, so the
        // refused swing fanned nothing.
        assertEquals(fanned, dispersions(player));
        assertEquals(0, PrismEdgeItem.colour(player.method_6047()));
        TestGame.leave(player);
        target.method_31472();
    }

    @Test
    void anObservingClientDropsAnotherPlayersFinishedCrescendoAndSeesTheirSecond() {
        class_3222 me = Knot.player();
        class_243 was = me.method_19538();
        // The observing client player stands 21 blocks from the caster along z and is moved back
        // to its old position at the end.
        me.method_5808(56500.5, 100, -20.5, 0f, 0f);
        class_3222 caster = TestGame.player(56500.5, 100, 0.5);
        caster.method_5875(true);
        CenserPriest target = foe(56500.5, 5.5);
        Knot.tick();
        cast(caster);
        Knot.tick();
        // The client sees the run one client tick after the server starts it.
        PrismCrescendoClient.Run first = PrismCrescendoClient.run(caster.method_5628());
        assertNotNull(first);
        // Five client ticks beyond the crescendo's length leave time for the end to reach the
        // client.
        for (int i = 0; i < PrismCrescendo.LENGTH + 5; i++) Knot.tick();
        assertNull(PrismCrescendoClient.run(caster.method_5628()));

        CenserPriest next = foe(56500.5, 5.5);
        cast(caster);
        Knot.tick();
        PrismCrescendoClient.Run second = PrismCrescendoClient.run(caster.method_5628());
        assertNotNull(second);
        // A larger start() shows the client now holds a new run and has not revived the one it
        // dropped.
        assertTrue(second.start() > first.start());
        TestGame.leave(caster);
        me.method_5808(was.field_1352, was.field_1351, was.field_1350, 0f, 0f);
        target.method_31472();
        next.method_31472();
        Knot.tick();
    }
}
