/*
 * Puts the Kiln Cleaver and the Mimic's Mirror in a player's hand and drives them with class_3225
 * attack and use calls against KilnReject foes standing on a temporary floor. Heat and cooldown
 * amounts are read from MelrovexConfig when the test runs, so the assertions follow the configured
 * values. Each test uses its own offset from X and removes its floor, foes and player at the end.
 */
package com.melrovex.foundry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.MelrovexConfig;
import com.melrovex.TestGame;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;

import org.junit.jupiter.api.Test;

/** The Foundry's relics in a player's hands: the Kiln Cleaver and the Mimic's Mirror. */
class FoundryItemsTest {
    /**
     * Base x; tests add 0, 100 or 200.
     */
    private static final int X = 37000;

    private static class_3218 level() {
        return TestGame.level();
    }

    /**
     * Fills or clears a floor at y 99 from x - 4 to x + 4 and from z -8 to 2, so foes placed in
     * front of the wielder stand on it.
     */
    private static void floor(int x, boolean on) {
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -8; dz <= 2; dz++) {
                level().method_8652(new class_2338(x + dx, 99, dz),
                        (on ? class_2246.field_10340 : class_2246.field_10124).method_9564(), 3);
            }
        }
    }

    /** A survival player at x facing north (-z), holding the stack. */
    private static class_3222 wielder(int x, class_1799 stack) {
        class_3222 player = TestGame.player(x + 0.5, 100, 0.5);
        player.method_36456(180.0f);
        player.method_36457(0.0f);
        player.setItemInHand(class_1268.field_5808, stack);
        return player;
    }

    /**
     * Spawns a KilnReject at y 100, on top of a floor laid by floor.
     */
    private static KilnReject foe(double x, double z) {
        KilnReject foe = ModEntities.KILN_REJECT.method_5883(level());
        foe.method_5814(x, 100, z);
        level().method_8649(foe);
        return foe;
    }

    @Test
    void fullStrengthHitsHeatTheCleaverAndAHitAtFullHeatBurstsAroundTheFoeAndHalvesIt() {
        TestGame.server();
        floor(X, true);
        class_1799 cleaver = new class_1799(ModItems.KILN_CLEAVER);
        class_3222 player = wielder(X, cleaver);
        KilnReject target = foe(X + 0.5, -1.5);
        KilnReject bystander = foe(X + 1.5, -2.5);
        // Thirty ticks pass before the first attack; the attack right after it, with no wait, is
        // the weak swing that adds no heat.
        TestGame.server().tick(30);
        new class_3225(player).attack(target);
        int perHit = MelrovexConfig.get().cleaverHeatPerHit;
        assertEquals(perHit, KilnCleaverItem.heat(cleaver));
        // A weak (uncharged) swing adds nothing.
        new class_3225(player).attack(target);
        assertEquals(perHit, KilnCleaverItem.heat(cleaver));

        // Heat is set straight to MAX_HEAT and the target healed; after 30 ticks the full-heat hit
        // leaves heat at MAX_HEAT / 2.
        KilnCleaverItem.setHeat(cleaver, KilnCleaverItem.MAX_HEAT, level().method_8510());
        target.method_6033(target.method_6063());
        TestGame.server().tick(30);
        float before = bystander.method_6032();
        new class_3225(player).attack(target);
        assertEquals(KilnCleaverItem.MAX_HEAT / 2, KilnCleaverItem.heat(cleaver));
        TestGame.server().tick(1);
        // One tick later the bystander, one block off in both x and z from the target, has lost
        // health.
        assertTrue(bystander.method_6032() < before, "the burst reaches the bystander");

        // Left alone, the blade cools.
        TestGame.server().tick(MelrovexConfig.get().cleaverCoolDelay + 25);
        // After cleaverCoolDelay plus 25 idle ticks the heat must be below the halved value.
        assertTrue(KilnCleaverItem.heat(cleaver) < KilnCleaverItem.MAX_HEAT / 2);
        target.method_31472();
        bystander.method_31472();
        TestGame.leave(player);
        floor(X, false);
    }

    @Test
    void aTapCleavesFoesAlongTheLookLineSetsThemBurningAndThenCoolsDown() {
        TestGame.server();
        floor(X + 100, true);
        class_1799 cleaver = new class_1799(ModItems.KILN_CLEAVER);
        class_3222 player = wielder(X + 100, cleaver);
        // ahead is four blocks in front at z -3.5 and behind three blocks back at z 3.5; only
        // ahead should be hurt.
        class_1309 ahead = foe(X + 100.5, -3.5);
        class_1309 behind = foe(X + 100.5, 3.5);
        float full = ahead.method_6032();
        // useItem followed at once by releaseUsingItem makes the tap: the use starts and ends
        // without any tick in between.
        new class_3225(player).useItem(level(), class_1268.field_5808);
        player.releaseUsingItem();
        TestGame.server().tick(20);
        assertTrue(ahead.method_6032() < full);
        assertTrue(ahead.isOnFire());
        assertEquals(full, behind.method_6032(), 1e-4f);
        // A new cleaver holds exactly cleaverHeatPerMove heat after one tap.
        assertEquals(MelrovexConfig.get().cleaverHeatPerMove, KilnCleaverItem.heat(cleaver));

        // The cleave is cooling down: a second tap does nothing.
        TestGame.server().tick(20);
        // ahead is healed to full so any damage from the second tap would break the equality
        // below.
        ahead.method_6033(full);
        new class_3225(player).useItem(level(), class_1268.field_5808);
        player.releaseUsingItem();
        TestGame.server().tick(20);
        assertEquals(full, ahead.method_6032(), 1e-4f);
        ahead.method_31472();
        behind.method_31472();
        TestGame.leave(player);
        floor(X + 100, false);
    }

    @Test
    void aBlockingMirrorCatchesAStrikeAndASneakUseThrowsItBackAtTheCostOfGrace() {
        TestGame.server();
        floor(X + 200, true);
        class_1799 mirror = new class_1799(ModItems.MIMICS_MIRROR);
        class_3222 player = wielder(X + 200, mirror);
        KilnReject attacker = foe(X + 200.5, -2.0);
        // The mirror is raised with useItem, and six ticks later method_6039 on the player must be
        // true before the strike is dealt.
        new class_3225(player).useItem(level(), class_1268.field_5808);
        TestGame.server().tick(6);
        assertTrue(player.method_6039());
        // A 7.0 hit sourced from the attacker is caught and stored: the mirror's image becomes
        // STRIKE.
        player.method_5643(level().method_48963().method_48812(attacker), 7.0f);
        assertEquals(MimicsMirrorItem.STRIKE, MimicsMirrorItem.image(mirror, level()));
        player.method_6021();

        // Without grace the image stays in the glass.
        player.setShiftKeyDown(true);
        new class_3225(player).useItem(level(), class_1268.field_5808);
        assertEquals(MimicsMirrorItem.STRIKE, MimicsMirrorItem.image(mirror, level()));
        // The refusal is read from the last message only, as a class_2588 key.
        assertEquals("message.melrovex.device.no_grace",
                ((net.minecraft.class_2588) player.messages().get(player.messages().size() - 1).method_10851()).method_11022());

        // With field_7477 of method_31549 set true, the same sneak use hurts the attacker, clears
        // the image to NONE and makes method_7904 on method_7357 report MIMICS_MIRROR.
        player.method_31549().field_7477 = true;
        float before = attacker.method_6032();
        new class_3225(player).useItem(level(), class_1268.field_5808);
        // Shift is released only after the use so the throw counts as a sneak use.
        player.setShiftKeyDown(false);
        assertTrue(attacker.method_6032() < before);
        assertEquals(MimicsMirrorItem.NONE, MimicsMirrorItem.image(mirror, level()));
        assertTrue(player.method_7357().method_7904(ModItems.MIMICS_MIRROR));
        attacker.method_31472();
        TestGame.leave(player);
        floor(X + 200, false);
    }
}
