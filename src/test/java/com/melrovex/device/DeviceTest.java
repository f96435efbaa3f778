/*
 * Drives the Fold Gauntlet and Anchor Spikes as a player would, using and releasing the held item
 * through a game-mode helper while ticks pass, and checks grace spent, damage dealt, effects
 * applied and chat replies against MelrovexConfig values. wielder makes a south-facing player
 * holding the device with a grace cell charged to a chosen amount; targetAhead spawns a motionless
 * creature due south and pitches the player's view onto it; hold uses the item, advances a set
 * number of ticks and releases. Each test works at its own x from 22000 up and removes the
 * creatures it added and its player at the end.
 */
package com.melrovex.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.MelrovexConfig;
import com.melrovex.TestGame;
import com.melrovex.grace.GraceStorage;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModEffects;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;

import java.util.List;

import net.fabricmc.loader.impl.Knot;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_5134;

import org.junit.jupiter.api.Test;

/** The Fold Gauntlet, its effects, and the Anchor Spikes, used as a player does. Area x 22000-23999. */
class DeviceTest {

    /**
     * Returns the key of the player's most recent message, read from its contents as a class_2588;
     * it needs at least one message.
     */
    private static String lastKey(class_3222 player) {
        List<class_2561> messages = player.messages();
        return ((class_2588) messages.get(messages.size() - 1).method_10851()).method_11022();
    }

    /** A player facing south holding the item, with a grace cell holding the charge. */
    private static class_3222 wielder(double x, class_1799 held, int grace) {
        class_3222 player = TestGame.player(x + 0.5, 65, 0.5);
        // Yaw 0 faces the player south, toward +z, where targetAhead puts the creature.
        player.method_36456(0);
        player.setItemInHand(class_1268.field_5808, held);
        class_1799 cell = new class_1799(ModItems.GRACE_CELL);
        // The grace lives in a cell in the inventory, not in the held item, so
        // GraceStorage.total(player) starts at grace.
        GraceStorage.setCharge(cell, grace);
        player.method_31548().method_7394(cell);
        return player;
    }

    /** A still creature (no AI, no gravity) straight south of the player, who looks at it. */
    private static class_1309 targetAhead(class_3222 player, double distance) {
        class_1309 target = ModEntities.ECHO_GRAZER.method_5883(TestGame.level());
        // The creature stands distance blocks south at the player's x, at y 65.
        target.method_5814(player.method_23317(), 65, player.method_23321() + distance);
        ((net.minecraft.class_1308) target).method_5977(true);
        target.method_5875(true);
        TestGame.level().method_8649(target);
        // Pitch comes from the vector from the player's eyes to the target's box centre as
        // atan2(-dy, dz) in degrees, so a centre below eye level gives a positive pitch, tilting
        // the view down.
        class_243 to = target.method_5829().method_1005().method_1020(player.method_33571());
        player.method_36457((float) Math.toDegrees(Math.atan2(-to.field_1351, to.field_1350)));
        return target;
    }

    private static void hold(class_3222 player, int ticks) {
        // Starts using the item, advances ticks through Knot.tick rather than the server's tick,
        // then releases; the hold length is what the tests vary.
        new class_3225(player).useItem(TestGame.level(), class_1268.field_5808);
        for (int i = 0; i < ticks; i++) {
            Knot.tick();
        }
        player.releaseUsingItem();
    }

    @Test
    void aTapPullsTheCreatureLookedAtForGraceAndATapAtNothingCostsNone() {
        TestGame.server();
        MelrovexConfig c = MelrovexConfig.get();
        class_3222 player = wielder(22000, new class_1799(ModItems.FOLD_GAUNTLET), 10);
        class_1309 target = targetAhead(player, 10);
        hold(player, 2);
        // Waits out the pull plus two ticks before measuring where the target ended up.
        TestGame.server().tick(c.foldPullTicks + 2);
        // The target closes the 10-block gap toward foldPullStop scaled by sizeFactor: with a stop
        // of 2 and factor 1 it ends 2 away, with factor 0.5 it ends at 10 - 8 * 0.5 = 6; half a
        // block of slack is allowed.
        double expected = 10 - (10 - c.foldPullStop) * FoldAbilities.sizeFactor(target);
        assertEquals(expected, target.method_23321() - player.method_23321(), 0.5);
        assertEquals(10 - c.foldPullGrace, GraceStorage.total(player));

        // After the cooldown the player turns to yaw 180, facing north at nothing, and a tap there
        // must leave the total unchanged.
        TestGame.server().tick(c.foldPullCooldown);
        player.method_36456(180);
        hold(player, 2);
        assertEquals(10 - c.foldPullGrace, GraceStorage.total(player));
        target.method_31472();
        TestGame.leave(player);
    }

    @Test
    void aChargedGauntletPunchHitsForThePunchDamage() {
        TestGame.server();
        class_3222 player = wielder(22050, new class_1799(ModItems.FOLD_GAUNTLET), 0);
        class_1309 target = targetAhead(player, 2);
        // The player holds no grace, and after 20 ticks the hit must take exactly foldPunchDamage.
        TestGame.server().tick(20);
        float before = target.method_6032();
        new class_3225(player).attack(target);
        assertEquals(before - MelrovexConfig.get().foldPunchDamage, target.method_6032(), 1e-3);
        target.method_31472();
        TestGame.leave(player);
    }

    @Test
    void withoutGraceTheGauntletRefusesAndSaysSo() {
        TestGame.server();
        class_3222 player = wielder(22100, new class_1799(ModItems.FOLD_GAUNTLET), 0);
        new class_3225(player).useItem(TestGame.level(), class_1268.field_5808);
        // With 0 grace the use must not start, must reply with the no_grace key and must still put
        // the gauntlet on cooldown.
        assertTrue(!player.method_6115());
        assertEquals("message.melrovex.device.no_grace", lastKey(player));
        assertTrue(player.method_7357().method_7904(ModItems.FOLD_GAUNTLET));
        TestGame.leave(player);
    }

    @Test
    void aSneakingHoldSensesAndExposesNearbyCreaturesWhichThenTakeMoreDamage() {
        TestGame.server();
        MelrovexConfig c = MelrovexConfig.get();
        class_3222 player = wielder(22200, new class_1799(ModItems.FOLD_GAUNTLET), 10);
        class_1309 target = targetAhead(player, 10);
        // Sneaking through the hold, foldSenseHoldTicks plus 2 ticks long, is what these
        // assertions tie to the sense ability.
        player.setShiftKeyDown(true);
        hold(player, c.foldSenseHoldTicks + 2);
        player.setShiftKeyDown(false);
        assertTrue(target.method_6059(ModEffects.EXPOSED));
        assertEquals(10 - c.foldSenseGrace, GraceStorage.total(player));

        float before = target.method_6032();
        target.method_5643(TestGame.level().method_48963().method_48794(), 5);
        // Exposed scales damage by 1 + foldExposedBonus: with a bonus of 0.5, a hit of 5 takes 7.5
        // health.
        assertEquals(before - 5 * (1 + c.foldExposedBonus), target.method_6032(), 1e-3);
        target.method_31472();
        TestGame.leave(player);
    }

    @Test
    void anExposedBossTakesOnlyTheBossBonus() {
        TestGame.server();
        MelrovexConfig c = MelrovexConfig.get();
        // The boss is created but never added to the level; only exposedDamage is called on it,
        // and with a boss bonus of 0.25 a base of 10 becomes 12.5.
        class_1309 boss = ModEntities.GLASSWRIGHT.method_5883(TestGame.level());
        boss.method_6092(new class_1293(ModEffects.EXPOSED, 100));
        assertEquals(10 * (1 + c.foldExposedBossBonus), ExposedEffect.exposedDamage(boss, 10), 1e-3);
    }

    @Test
    void aShortChargeReleasedOnALockedTargetClapsItBetweenBoulders() {
        TestGame.server();
        MelrovexConfig c = MelrovexConfig.get();
        class_3222 player = wielder(22300, new class_1799(ModItems.FOLD_GAUNTLET), 10);
        class_1309 target = targetAhead(player, 8);
        float before = target.method_6032();
        // A hold 4 ticks past foldTapTicks must spend foldCrushQuickGrace by the time it is
        // released.
        hold(player, c.foldTapTicks + 4);
        assertEquals(10 - c.foldCrushQuickGrace, GraceStorage.total(player));
        // Sixty ticks must see the quick-crush damage land; 200 more must leave no FoldBoulder
        // within 16 blocks of the target's box.
        TestGame.server().tick(60);
        assertEquals(before - c.foldCrushQuickDamage, target.method_6032(), 1e-3);
        TestGame.server().tick(200);
        assertTrue(TestGame.level().method_8390(FoldBoulder.class,
                target.method_5829().method_1014(16), e -> true).isEmpty(), "boulders are cleared away");
        target.method_31472();
        TestGame.leave(player);
    }

    @Test
    void aFullChargeCrushesTheTargetWhileThePlayerCannotBeHurt() {
        TestGame.server();
        MelrovexConfig c = MelrovexConfig.get();
        class_3222 player = wielder(22350, new class_1799(ModItems.FOLD_GAUNTLET), 20);
        // A stone at y 64 under the player's block gives them ground to stand on.
        TestGame.level().method_8652(new class_2338(22350, 64, 0), class_2246.field_10340.method_9564(), 3);
        class_1309 target = targetAhead(player, 8);
        // The full charge holds through foldTapTicks plus foldCrushChargeTicks, with 2 ticks to
        // spare.
        hold(player, c.foldTapTicks + c.foldCrushChargeTicks + 2);
        assertEquals(20 - c.foldCrushGrace, GraceStorage.total(player));
        TestGame.server().tick(5);
        float health = player.method_6032();
        // Five ticks after release, a hit of 5 must leave the player's health unchanged.
        player.method_5643(TestGame.level().method_48963().method_48794(), 5);
        assertEquals(health, player.method_6032());
        // Ticks at most 400 times, stopping once the target dies, so a target that never falls
        // fails the next assertion instead of looping forever.
        for (int i = 0; i < 400 && target.method_5805(); i++) {
            TestGame.server().tick();
        }
        assertFalse(target.method_5805(), "kick and crush fell the target");
        // After 100 more ticks the same hit must hurt, showing the protection has ended.
        TestGame.server().tick(100);
        player.method_5643(TestGame.level().method_48963().method_48794(), 5);
        assertTrue(player.method_6032() < health, "the shield ends with the crush");
        TestGame.level().method_8650(new class_2338(22350, 64, 0), false);
        target.method_31472();
        TestGame.leave(player);
    }

    @Test
    void aThrownSpikePinsACreatureAndASpikeInAWallIsAnAnchorToSnapTo() {
        TestGame.server();
        MelrovexConfig c = MelrovexConfig.get();
        class_3218 level = TestGame.level();
        class_3222 player = wielder(22400, new class_1799(ModItems.ANCHOR_SPIKES), 20);
        // A sneaking use with no spike yet in a wall must fail with the no_anchor key.
        player.setShiftKeyDown(true);
        new class_3225(player).useItem(level, class_1268.field_5808);
        player.setShiftKeyDown(false);
        assertEquals("item.melrovex.anchor_spikes.no_anchor", lastKey(player));

        // A throw at a target 6 blocks ahead must, four ticks later, have dealt anchorHitDamage,
        // applied PINNED and left the target's movement speed attribute at 0.
        class_1309 target = targetAhead(player, 6);
        float before = target.method_6032();
        new class_3225(player).useItem(level, class_1268.field_5808);
        TestGame.server().tick(4);
        assertEquals(before - c.anchorHitDamage, target.method_6032(), 1e-3);
        assertTrue(target.method_6059(ModEffects.PINNED));
        assertEquals(0.0, target.method_45325(class_5134.field_23719), 1e-9);
        target.method_31472();

        // The wall block sits 12 blocks south at y 66; pitch 0 levels the view from eyes above y
        // 66 so the second throw flies at it.
        class_2338 wall = new class_2338(22400, 66, 12);
        level.method_8652(wall, class_2246.field_10340.method_9564(), 3);
        player.method_36457(0);
        // Waits out the throw cooldown before throwing again.
        TestGame.server().tick(c.anchorThrowCooldown);
        new class_3225(player).useItem(level, class_1268.field_5808);
        TestGame.server().tick(8);
        assertNotNull(AnchorSpike.anchorOf(player.method_5667()));
        player.setShiftKeyDown(true);
        new class_3225(player).useItem(level, class_1268.field_5808);
        player.setShiftKeyDown(false);
        // The snap lands the player at z 11.5, the centre of the block just north of the wall at z
        // 12.
        assertEquals(11.5, player.method_23321(), 1e-6);
        // Grace spent is two throws and one snap: with a throw cost of 2 and a snap cost of 3, 20
        // - 4 - 3 = 13.
        assertEquals(20 - 2 * c.anchorThrowGrace - c.anchorSnapGrace, GraceStorage.total(player));
        level.method_8650(wall, false);
        // Also removes the block under the player's new position.
        level.method_8650(player.method_24515().method_10074(), false);
        TestGame.server().tick(20);
        TestGame.leave(player);
    }
}
