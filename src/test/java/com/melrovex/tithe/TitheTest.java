/*
 * Exercises the Tithe item on a running test server, with each test in its own stretch of x from
 * 56000 upward. Each test lays a stone floor, creates a wielding player and sturdy Censer Priest
 * targets, and then acts as the game would: through the attack callback, through item use, or by
 * sending the suit's input payload. It then advances server ticks and checks spiral charge,
 * health, attributes, effects and suit phases against the shared config. Every test ends with
 * done, which removes the player and mobs and turns the floor back to air so that neighbouring
 * areas stay untouched.
 */
package com.melrovex.tithe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.MelrovexConfig;
import com.melrovex.TestGame;
import com.melrovex.spire.CenserPriest;
import com.melrovex.registry.ModEffects;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.impl.networking.LocalPayloads;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3481;
import net.minecraft.class_5134;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.class_9424;

import org.junit.jupiter.api.Test;

/** The Tithe: spiral, slam, suit, dive, ultimate, overdrive and momentum. Area x 56000-58999. */
class TitheTest {

    /**
     * Level and config are read once for the whole class, so every asserted threshold is whatever
     * the config held when the class loaded.
     */
    private static final class_3218 LEVEL = TestGame.level();
    private static final MelrovexConfig CFG = MelrovexConfig.get();

    /**
     * Spawns a priest at an exact spot with 200 added to its max health and its health set to 200,
     * so repeated hits leave it alive and each hit's loss can be measured.
     */
    private static CenserPriest foe(double x, double y, double z) {
        CenserPriest mob = ModEntities.CENSER_PRIEST.method_5883(LEVEL);
        mob.method_5814(x, y, z);
        mob.method_5977(true);
        mob.method_5875(true);
        mob.method_5996(class_5134.field_23716).method_26837(new net.minecraft.class_1322(
                com.melrovex.Melrovex.id("test_health"), 200.0, net.minecraft.class_1322.class_1323.field_6328));
        // Health is set after the modifier is added because health is capped at the current
        // maximum; set earlier, it would be cut to the unmodified cap.
        mob.method_6033(200f);
        LEVEL.method_8649(mob);
        return mob;
    }

    /** A player facing south (+z) on a small stone floor at y 99, holding the stack. */
    private static class_3222 wielder(int x, class_1799 stack) {
        // The floor goes down before the player is created, so the player stands on stone at y 99
        // instead of falling.
        floor(x, class_2246.field_10340.method_9564());
        class_3222 player = TestGame.player(x + 0.5, 100, 0.5);
        // Yaw 0 and pitch 0 face the player south along +z and level, which is why every target
        // gets a z greater than the player's 0.5.
        player.method_36456(0f);
        player.method_36457(0f);
        player.setItemInHand(class_1268.field_5808, stack);
        // Thirty ticks pass here and before each repeated swing; the tests treat swings made after
        // this wait as charged hits.
        TestGame.server().tick(30);
        return player;
    }

    /**
     * Covers x-2..x+2 by z -2..2 at y 99, 25 blocks in all; flag 3 updates neighbours and sends
     * the change to clients, so the same helper also clears the floor when given air.
     */
    private static void floor(int x, net.minecraft.class_2680 state) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                LEVEL.method_8652(new class_2338(x + dx, 99, dz), state, 3);
            }
        }
    }

    /**
     * The player leaves first, then each listed mob is discarded, then the floor becomes air; any
     * mob left out of the list stays in the world.
     */
    private static void done(int x, class_3222 player, CenserPriest... mobs) {
        TestGame.leave(player);
        for (CenserPriest mob : mobs) {
            mob.method_31472();
        }
        floor(x, class_2246.field_10124.method_9564());
    }

    /**
     * Writes the awake flag, strike count and spiral value into the stack's custom data under
     * TitheItem's keys, which TitheItem.spiral and TitheItem.awake read back.
     */
    private static class_1799 tithe(boolean awake, int strikes, int spiral) {
        class_1799 stack = new class_1799(ModItems.TITHE);
        class_9279.method_57452(class_9334.field_49628, stack, t -> {
            t.method_10556(TitheItem.AWAKE, awake);
            t.method_10569(TitheItem.STRIKES, strikes);
            t.method_10569(TitheItem.SPIRAL, spiral);
        });
        return stack;
    }

    /**
     * The mod's attack callback runs first, as in a real swing; the vanilla attack follows only
     * when the callback passes, so a callback that consumes or refuses the hit stops it here.
     */
    private static void swing(class_3222 player, class_1309 target) {
        class_1269 result = AttackEntityCallback.EVENT.invoker().interact(player, LEVEL, class_1268.field_5808,
                target, null);
        if (result == class_1269.field_5811) {
            // The target's counter is zeroed so a swing soon after an earlier one still deals
            // damage and is not absorbed.
            target.field_6008 = 0;
            player.attack(target);
        }
    }

    private static void crescendo(class_3222 player) {
        // Sends the crescendo input as if from the client; the server-side handler runs as part of
        // this call, so the next line can already check messages and phases.
        LocalPayloads.sendToServer(player, new TitheSuit.Input(TitheSuit.Input.CRESCENDO));
    }

    /**
     * Searches every message the player has received, not only the last, for a translatable one
     * with the given key.
     */
    private static boolean received(class_3222 player, String key) {
        for (class_2561 message : player.messages()) {
            if (message.method_10851() instanceof class_2588 t && t.method_11022().equals(key)) {
                return true;
            }
        }
        return false;
    }

    @Test
    void theTitheMinesAsAPickaxeAndChargedHitsFeedTheSpiralOnlyOnceAwake() {
        // The default Tithe's tool component must hold a rule for the pickaxe-mineable block tag.
        class_9424 tool = new class_1799(ModItems.TITHE).method_57824(class_9334.field_50077);
        assertTrue(tool.comp_2498().stream().anyMatch(r -> r.blocks() == class_3481.field_33715));

        class_1799 dormant = tithe(false, 0, 0);
        class_3222 player = wielder(56000, dormant);
        CenserPriest target = foe(56000.5, 100, 2.5);
        swing(player, target);
        // The dormant stack, hit with zero strikes, gains no spiral and shows no item bar.
        assertEquals(0, TitheItem.spiral(dormant));
        assertFalse(ModItems.TITHE.method_31567(dormant));

        class_1799 awake = tithe(true, 0, 0);
        player.setItemInHand(class_1268.field_5808, awake);
        TestGame.server().tick(30);
        swing(player, target);
        // Starting from 0, a single charged hit while awake adds exactly titheSpiralHit, and a
        // non-zero spiral makes the bar visible.
        assertEquals(CFG.titheSpiralHit, TitheItem.spiral(awake));
        assertTrue(ModItems.TITHE.method_31567(awake));
        done(56000, player, target);
    }

    @Test
    void theSlamHitsAheadAfterTheWindUpThenSpikesSeekMonstersAndAwakenTheTithe() {
        // Strikes start one short of titheAwakenStrikes, so the slam's own hit is the strike that
        // awakens the stack.
        class_1799 stack = tithe(false, CFG.titheAwakenStrikes - 1, 0);
        class_3222 player = wielder(56100, stack);
        // The first foe stands just ahead at z 2.1 in the slam's path; the second is 5 blocks to
        // the side and is only reached later by the seeking spikes.
        CenserPriest ahead = foe(56100.5, 100, 2.1);
        CenserPriest aside = foe(56105.5, 100, 2.5);
        float aheadHp = ahead.method_6032();
        float asideHp = aside.method_6032();
        new class_3225(player).useItem(LEVEL, class_1268.field_5808);
        // The cooldown begins the moment the item is used, before any damage lands.
        assertTrue(player.method_7357().method_7904(ModItems.TITHE));
        // After windup-1 ticks the front foe is untouched; two more ticks pass the windup, so the
        // slam has struck by the check at the next assertion.
        TestGame.server().tick(CFG.titheHammerWindup - 1);
        assertEquals(aheadHp, ahead.method_6032(), 1e-3);
        TestGame.server().tick(2);
        assertTrue(ahead.method_6032() < aheadHp);
        assertTrue(TitheItem.awake(stack));
        assertTrue(received(player, "item.melrovex.tithe.awakens"));
        // Thirty further ticks give the spikes time to reach the side foe; the spiral check uses
        // at least titheSpiralHammer because spike hits may add more.
        TestGame.server().tick(30);
        assertTrue(aside.method_6032() < asideHp);
        assertTrue(TitheItem.spiral(stack) >= CFG.titheSpiralHammer);
        done(56100, player, ahead, aside);
    }

    @Test
    void theSuitBuildsRootedThenArmoursAndBurstsAndComesApartWhenTheTitheLeavesTheHand() {
        // A dormant Tithe answers the crescendo with the silent message, and an awake one at
        // titheSpiralMax-1 answers with not_full; neither starts a suit, so the phase stays -1.
        class_3222 player = wielder(56200, tithe(false, 0, 0));
        crescendo(player);
        assertTrue(received(player, "item.melrovex.tithe.silent"));
        player.setItemInHand(class_1268.field_5808, tithe(true, 0, CFG.titheSpiralMax - 1));
        crescendo(player);
        assertTrue(received(player, "item.melrovex.tithe.not_full"));
        assertEquals(-1, TitheSuit.phase(player));

        class_1799 stack = tithe(true, 0, CFG.titheSpiralMax);
        player.setItemInHand(class_1268.field_5808, stack);
        // Speed is captured before the suit so the slowed value can be compared to it.
        double speed = player.method_45325(class_5134.field_23719);
        crescendo(player);
        assertEquals(TitheSuit.BUILD, TitheSuit.phase(player));
        // While building, movement speed is exactly zero: the player is rooted.
        assertEquals(0.0, player.method_45325(class_5134.field_23719), 1e-9);
        TestGame.server().tick(CFG.titheSuitAssemble + 1);
        assertTrue(TitheSuit.worn(player));
        assertEquals(CFG.titheSuitArmour, player.method_45325(class_5134.field_23724), 1e-6);
        // Worn, speed is the start value scaled by 1-titheSuitSlow; for instance a slow of 0.3
        // leaves 70% of the original.
        assertEquals(speed * (1 - CFG.titheSuitSlow), player.method_45325(class_5134.field_23719), 1e-6);

        CenserPriest target = foe(56200.5, 100, 2.5);
        CenserPriest bystander = foe(56201.5, 100, 2.5);
        player.method_6033(20f);
        player.method_5643(LEVEL.method_48963().method_48812(target), 8f);
        // The 8-point mob hit is scaled by titheSuitDamageTaken and then by armour at 1-armour/25;
        // for instance, with 0.5 and 10 armour the player keeps 20-8*0.5*0.6 = 17.6.
        assertEquals(20f - 8f * (float) CFG.titheSuitDamageTaken * (1f - (float) CFG.titheSuitArmour / 25f),
                player.method_6032(), 1e-3);
        float hp = bystander.method_6032();
        // A hit on the target also lowers the health of the bystander one block to the side, which
        // is the suit's burst.
        swing(player, target);
        assertTrue(bystander.method_6032() < hp);

        // Drain ticks divided by the spiral maximum, plus one, is the time for one point to drain;
        // for instance 600/100+1 = 7 ticks, after which the spiral is below full.
        TestGame.server().tick(CFG.titheSuitDrainTicks / CFG.titheSpiralMax + 1);
        assertTrue(TitheItem.spiral(stack) < CFG.titheSpiralMax);
        // Once the hand is emptied, one tick is enough for the phase to become APART and for the
        // armour bonus to drop to zero; after titheSuitApart+1 more ticks the phase is back to -1.
        player.setItemInHand(class_1268.field_5808, class_1799.field_8037);
        TestGame.server().tick(1);
        assertEquals(TitheSuit.APART, TitheSuit.phase(player));
        assertEquals(0.0, player.method_45325(class_5134.field_23724), 1e-6);
        TestGame.server().tick(CFG.titheSuitApart + 1);
        assertEquals(-1, TitheSuit.phase(player));
        done(56200, player, target, bystander);
    }

    @Test
    void aDiveCostsSpiralHidesThePlayerAndBurstsOnSurfacing() {
        class_1799 stack = tithe(true, 0, CFG.titheSpiralMax);
        class_3222 player = wielder(56300, stack);
        crescendo(player);
        TestGame.server().tick(CFG.titheSuitAssemble + 1);
        assertTrue(TitheSuit.worn(player));
        CenserPriest near = foe(56301.5, 100, 1.5);
        int spiral = TitheItem.spiral(stack);
        class_3225 game = new class_3225(player);
        // Using the item while the suit is worn starts a dive instead of a slam, and
        // titheSuitDiveCost is taken from the spiral at once.
        game.useItem(LEVEL, class_1268.field_5808);
        assertTrue(TitheDive.active(player));
        assertEquals(spiral - CFG.titheSuitDiveCost, TitheItem.spiral(stack));
        // After the bore time the player is hidden and invisible, and a mob's hit returns false
        // because it is refused.
        TestGame.server().tick(CFG.titheSuitDiveBore + 1);
        assertTrue(TitheDive.hidden(player));
        assertTrue(player.method_5767());
        assertFalse(player.method_5643(LEVEL.method_48963().method_48812(near), 4f));

        float hp = near.method_6032();
        // A second use surfaces; after the beam time the player is visible again, the foe one
        // block away has lost health, and the item is on cooldown.
        game.useItem(LEVEL, class_1268.field_5808);
        TestGame.server().tick(CFG.titheSuitDiveBeam + 1);
        assertFalse(TitheDive.hidden(player));
        assertFalse(player.method_5767());
        assertTrue(near.method_6032() < hp);
        assertTrue(player.method_7357().method_7904(ModItems.TITHE));
        // The test allows 13 further ticks after surfacing before it expects the dive to be over.
        TestGame.server().tick(13);
        assertFalse(TitheDive.active(player));
        done(56300, player, near);
    }

    @Test
    void theOrreryStrikesTheFoeWhileTheCasterIsHeldThenOverdrive() {
        class_1799 stack = tithe(true, 0, CFG.titheSpiralMax);
        class_3222 player = wielder(56400, stack);
        crescendo(player);
        TestGame.server().tick(CFG.titheSuitAssemble + 1);
        CenserPriest target = foe(56400.5, 100, 5.5);
        float hp = target.method_6032();
        double speed = player.method_45325(class_5134.field_23719);
        // A second crescendo while the suit is worn starts the ultimate, which spends the whole
        // spiral and takes the suit away.
        crescendo(player);
        assertTrue(TitheUltimate.active(player));
        assertEquals(0, TitheItem.spiral(stack));
        assertFalse(TitheSuit.worn(player));
        TestGame.server().tick(20);
        // Twenty ticks in, the caster cannot be hurt, and the attack callback returns FAIL, so
        // swing would not attack the target.
        assertFalse(player.method_5643(LEVEL.method_48963().method_48812(target), 4f));
        assertEquals(class_1269.field_5814, AttackEntityCallback.EVENT.invoker().interact(player, LEVEL,
                class_1268.field_5808, target, null));

        // LENGTH ticks on top of the 20 already passed carry the ultimate past its end, when the
        // target has been struck and overdrive is granted.
        TestGame.server().tick(TitheUltimate.LENGTH);
        assertFalse(TitheUltimate.active(player));
        assertTrue(target.method_6032() < hp);
        assertTrue(player.method_6059(ModEffects.OVERDRIVE));
        // After the ultimate the spiral refills to at least the rounded share
        // titheSpiralMax*titheOverflowSpiral; for instance 100*0.25 gives 25.
        assertTrue(TitheItem.spiral(stack) >= Math.round(CFG.titheSpiralMax * CFG.titheOverflowSpiral));
        // Overdrive removed by hand is back one tick later, and the player is faster than before
        // the ultimate began.
        player.method_6016(ModEffects.OVERDRIVE);
        TestGame.server().tick(1);
        assertTrue(player.method_6059(ModEffects.OVERDRIVE));
        assertTrue(player.method_45325(class_5134.field_23719) > speed);
        // Waiting titheOverdriveTicks from there is enough for the effect to end.
        TestGame.server().tick(CFG.titheOverdriveTicks);
        assertFalse(player.method_6059(ModEffects.OVERDRIVE));
        done(56400, player, target);
    }

    @Test
    void chargedHitsOnOneFoeBuildMomentumThatANewFoeResets() {
        class_3222 player = wielder(56500, tithe(false, 0, 0));
        CenserPriest target = foe(56500.5, 100, 2.5);
        CenserPriest other = foe(56501.5, 100, 2.5);
        // Records the health lost on each of three charged hits in a row on the same foe.
        float[] taken = new float[3];
        for (int i = 0; i < 3; i++) {
            float hp = target.method_6032();
            swing(player, target);
            taken[i] = hp - target.method_6032();
            TestGame.server().tick(30);
        }
        // Each hit on the same foe must deal strictly more than the one before.
        assertTrue(taken[1] > taken[0]);
        assertTrue(taken[2] > taken[1]);
        float hp = other.method_6032();
        swing(player, other);
        // The first hit on a different foe deals the same damage as the very first hit, within
        // 0.001, showing that momentum resets when the target changes.
        assertEquals(taken[0], hp - other.method_6032(), 1e-3);
        done(56500, player, target, other);
    }
}
