/*
 * Meets the Foundry's mobs as a player would: LensTurret, PrismSentinel, Glasswright, KilnReject
 * and MirrorMimic are spawned on a temporary floor. Each is given its post or guard area, and the
 * server is ticked while the tests read state, move, phase and health. Damage comes both as
 * ordinary hits from the player and as ModDamageTypes.BEAM sources, to show which kind each mob
 * refuses. Many loops tick one at a time up to a cap and heal the player each tick so a long fight
 * cannot end the test early. Each test uses its own x and removes its mobs, player and floor at
 * the end.
 */
package com.melrovex.foundry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.MelrovexConfig;
import com.melrovex.TestGame;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModDamageTypes;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;

import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3965;

import org.junit.jupiter.api.Test;

/** The Foundry's guardians and its boss, as a player meets them. */
class FoundryMobsTest {

    private static class_3218 level() {
        return TestGame.level();
    }

    /**
     * Fills or clears a square floor at y 99 spanning x - r to x + r and -r to r in z; the mobs
     * and players stand at y 100 on it.
     */
    private static void floor(int x, int r, boolean on) {
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                level().method_8652(new class_2338(x + dx, 99, dz),
                        (on ? class_2246.field_10340 : class_2246.field_10124).method_9564(), 3);
            }
        }
    }

    /**
     * Places the entity before adding it to the level and returns it, so spawns can be written
     * inline inside List.of.
     */
    private static <T extends class_1297> T spawn(T entity, double x, double y, double z) {
        entity.method_5814(x, y, z);
        level().method_8649(entity);
        return entity;
    }

    @Test
    void aVaultTurretWakesWhenItsRelicIsTakenShrugsOffBladesAndCracksOnlyUnderAPlayersBeam() {
        TestGame.server();
        int x = 38300;
        floor(x, 6, true);
        class_2338 stand = new class_2338(x, 100, 0);
        level().method_8652(stand, ModBlocks.RELIC_STAND.method_9564(), 3);
        ((RelicStandBlock.Entity) level().method_8321(stand)).link(new class_1799(ModItems.DAWNLENS), List.of());
        // The turret stands five blocks along -z from the stand, and post ties it to that stand
        // with 0.0f.
        LensTurret turret = ModEntities.LENS_TURRET.method_5883(level());
        turret.method_5814(x + 0.5, 100, -4.5);
        turret.post(0.0f, stand);
        level().method_8649(turret);
        class_3222 player = TestGame.player(x + 0.5, 100, 2.5);
        // While the stand still holds its DAWNLENS, twenty ticks leave the turret DORMANT.
        TestGame.server().tick(20);
        assertEquals(LensTurret.DORMANT, turret.state());

        // Taking the relic by using the stand sets it off: 40 ticks later it is in neither DORMANT
        // nor WAKE.
        new class_3225(player).useItemOn(level(), class_1268.field_5808,
                new class_3965(class_243.method_24953(stand), class_2350.field_11036, stand, false));
        TestGame.server().tick(40);
        assertTrue(turret.state() != LensTurret.DORMANT && turret.state() != LensTurret.WAKE, "state " + turret.state());

        // An ordinary 50 hit from the player is refused and leaves zero cracks, while a 5.0 BEAM
        // hit is taken and makes one.
        assertFalse(turret.method_5643(level().method_48963().method_48802(player), 50.0f));
        assertEquals(0, turret.cracks());
        assertTrue(turret.method_5643(ModDamageTypes.source(level(), ModDamageTypes.BEAM, player), 5.0f));
        assertEquals(1, turret.cracks());
        // The remaining turretCracks - 1 beam hits come 25 ticks apart; after them the turret is
        // BROKEN, and twenty more ticks show it is not removed.
        for (int i = 1; i < MelrovexConfig.get().turretCracks; i++) {
            TestGame.server().tick(25);
            turret.method_5643(ModDamageTypes.source(level(), ModDamageTypes.BEAM, player), 5.0f);
        }
        assertEquals(LensTurret.BROKEN, turret.state());
        TestGame.server().tick(20);
        assertFalse(turret.method_31481());
        turret.method_31472();
        TestGame.leave(player);
        level().method_8652(stand, class_2246.field_10124.method_9564(), 3);
        floor(x, 6, false);
    }

    @Test
    void crackingTheFirstTurretOfABurningGlassDoesNotFreezeTheOthersInTheGlass() {
        TestGame.server();
        int x = 39150;
        floor(x, 10, true);
        class_2338 stand = new class_2338(x, 100, 6); // its relic is already gone
        // Three turrets at different distances from the player are all posted to the same stand.
        List<LensTurret> turrets = List.of(
                spawn(ModEntities.LENS_TURRET.method_5883(level()), x + 1.5, 100, -2.5),
                spawn(ModEntities.LENS_TURRET.method_5883(level()), x - 2.5, 100, -5.5),
                spawn(ModEntities.LENS_TURRET.method_5883(level()), x + 4.5, 100, -7.5));
        turrets.forEach(t -> t.post(0.0f, stand));
        class_3222 player = TestGame.player(x + 0.5, 100, 2.5);
        // Ticks until at least two turrets are in GLASS, at most 600 ticks, keeping the player at
        // full health.
        for (int i = 0; i < 600 && turrets.stream().filter(t -> t.state() == LensTurret.GLASS).count() < 2; i++) {
            TestGame.server().tick(1);
            player.method_6033(player.method_6063());
        }
        // The player beams the glass's first member, the one nearest to them.
        LensTurret first = turrets.stream().filter(t -> t.state() == LensTurret.GLASS)
                .min(Comparator.comparingDouble(t -> t.method_5858(player))).orElseThrow();
        // The beamed turret is taken out of GLASS straight into COOL.
        assertTrue(first.method_5643(ModDamageTypes.source(level(), ModDamageTypes.BEAM, player), 5.0f));
        assertEquals(LensTurret.COOL, first.state());
        // The others must leave GLASS within 100 ticks; if they stayed, the loop would run to its
        // cap and the check below would fail.
        for (int i = 0; i < 100 && turrets.stream().anyMatch(t -> t.state() == LensTurret.GLASS); i++) {
            TestGame.server().tick(1);
            player.method_6033(player.method_6063());
        }
        assertTrue(turrets.stream().noneMatch(t -> t.state() == LensTurret.GLASS),
                "the glass froze with turrets still in it");
        turrets.forEach(class_1297::method_31472);
        TestGame.leave(player);
        floor(x, 10, false);
    }

    @Test
    void aLethalBlowShattersASentinelWhichReformsUnlessAnAttackerFinishesIt() {
        TestGame.server();
        int x = 38400;
        // The player stands 30 blocks above and 40 along z from the sentinels.
        class_3222 player = TestGame.player(x + 0.5, 130, 40.5);
        PrismSentinel lone = spawn(ModEntities.PRISM_SENTINEL.method_5883(level()), x + 0.5, 100, 0.5);
        PrismSentinel other = spawn(ModEntities.PRISM_SENTINEL.method_5883(level()), x + 20.5, 100, 0.5);
        for (PrismSentinel s : List.of(lone, other)) {
            s.method_5875(true);
            // A 1000 hit does not kill a sentinel: it stays alive in SHATTER.
            s.method_5643(level().method_48963().method_48802(player), 1000.0f);
            assertTrue(s.method_5805());
            assertEquals(PrismSentinel.SHATTER, s.state());
        }
        // Eleven ticks later a further 1.0 hit kills other while it is still shattered.
        TestGame.server().tick(11);
        other.method_5643(level().method_48963().method_48802(player), 1.0f);
        assertFalse(other.method_5805());

        // lone is left untouched and must reach IDLE within 200 ticks, with health equal to max
        // health times prismReformHealth.
        for (int i = 0; i < 200 && lone.state() != PrismSentinel.IDLE; i++) TestGame.server().tick(1);
        assertEquals(PrismSentinel.IDLE, lone.state());
        assertEquals(lone.method_6063() * MelrovexConfig.get().prismReformHealth, lone.method_6032(), 1e-3);
        // Reformed once, it can be killed outright.
        lone.method_5643(level().method_48963().method_48802(player), 1000.0f);
        assertFalse(lone.method_5805());
        TestGame.server().tick(100);
        lone.method_31472();
        other.method_31472();
        TestGame.leave(player);
    }

    @Test
    void threeSentinelsStillStrikeAPlayerWhoStaysInTheAirInsteadOfWaitingForARing() {
        TestGame.server();
        int x = 39300;
        floor(x, 8, true);
        class_3222 player = TestGame.player(x + 0.5, 101.5, 0.5);
        player.method_31549().field_7479 = true; // flying, a block and a half up
        List<PrismSentinel> sentinels = List.of(
                spawn(ModEntities.PRISM_SENTINEL.method_5883(level()), x + 3.5, 100.1, 0.5),
                spawn(ModEntities.PRISM_SENTINEL.method_5883(level()), x - 2.5, 100.1, 2.5),
                spawn(ModEntities.PRISM_SENTINEL.method_5883(level()), x + 0.5, 100.1, -3.5));
        boolean struck = false;
        // Each tick the player is put back at y 101.5 and healed, so they never land; the loop
        // ends at the first tick any sentinel is in BLOW or SLAM.
        for (int i = 0; i < 300 && !struck; i++) {
            TestGame.server().tick(1);
            player.method_5814(x + 0.5, 101.5, 0.5);
            player.method_6033(player.method_6063());
            struck = sentinels.stream().anyMatch(s -> s.state() == PrismSentinel.BLOW || s.state() == PrismSentinel.SLAM);
        }
        // The player is checked to be off the ground, so the strike counted was against an
        // airborne player.
        assertFalse(player.method_24828());
        assertTrue(struck, "no sentinel struck the player in the air");
        sentinels.forEach(class_1297::method_31472);
        TestGame.leave(player);
        floor(x, 8, false);
    }

    @Test
    void theGlasswrightWakesRaisesItsWardTurnsInsteadOfDyingInPhaseOneAndOnDeathLeavesAHeartAndConquersNearSuns() {
        TestGame.server();
        int x = 38700;
        floor(x, 14, true);
        // One caught sun is 20 blocks above the arena and the other 200 blocks off in x; only the
        // near one should end up conquered.
        class_243 centre = new class_243(x + 0.5, 100, 0.5);
        class_2338 nearSun = new class_2338(x, 120, 3);
        class_2338 farSun = new class_2338(x + 200, 120, 3);
        level().method_8652(nearSun, ModBlocks.CAUGHT_SUN.method_9564(), 3);
        level().method_8652(farSun, ModBlocks.CAUGHT_SUN.method_9564(), 3);
        Glasswright boss = spawn(ModEntities.GLASSWRIGHT.method_5883(level()), x + 0.5, 100, 0.5);
        // guard gets the centre, the block at the centre and two points 7 up, at 9 and 21 along z.
        boss.guard(centre, new class_2338(x, 100, 0), centre.method_1031(0, 7, 9), centre.method_1031(0, 7, 21));
        class_3222 player = TestGame.player(x + 0.5, 100, 15.5);
        // From z 15.5 the player leaves the boss DORMANT; at z 9.5 one tick wakes it and raises a
        // SUN_WARD 13 blocks along x.
        TestGame.server().tick(5);
        assertEquals(Glasswright.DORMANT, boss.move());

        player.method_5814(x + 0.5, 100, 9.5);
        TestGame.server().tick(1);
        assertEquals(Glasswright.WAKE, boss.move());
        class_2338 wardCell = new class_2338(x + 13, 100, 0);
        assertTrue(level().method_8320(wardCell).method_27852(ModBlocks.SUN_WARD));
        float full = boss.method_6032();
        // A 50 hit during WAKE leaves health unchanged.
        boss.method_5643(level().method_48963().method_48802(player), 50.0f);
        assertEquals(full, boss.method_6032(), 1e-4f);

        TestGame.server().tick(40);
        player.method_6033(player.method_6063());
        // After 40 ticks a 100000 hit in phase one leaves the boss alive at exactly 1.0 health and
        // in TURN.
        boss.method_5643(level().method_48963().method_48802(player), 100000.0f);
        assertTrue(boss.method_5805());
        assertEquals(1.0f, boss.method_6032(), 1e-4f);
        assertEquals(Glasswright.TURN, boss.move());
        // Up to 400 ticks for TURN to end, after which phase() must be 2.
        for (int i = 0; i < 400 && boss.move() == Glasswright.TURN; i++) {
            TestGame.server().tick(1);
            player.method_6033(player.method_6063());
        }
        assertEquals(2, boss.phase());

        // Phase two: one 100000 hit per tick until it dies, within 100 tries.
        for (int i = 0; i < 100 && boss.method_5805(); i++) {
            boss.method_5643(level().method_48963().method_48802(player), 100000.0f);
            TestGame.server().tick(1);
            player.method_6033(player.method_6063());
        }
        assertFalse(boss.method_5805());
        // Up to 80 ticks for the dead boss to be removed; by then the ward cell is empty, one
        // PRISM_HEART item lies within 14 blocks, the near sun is conquered and the far one is
        // not.
        for (int i = 0; i < 80 && !boss.method_31481(); i++) TestGame.server().tick(1);
        assertTrue(boss.method_31481());
        assertTrue(level().method_8320(wardCell).method_26215());
        assertEquals(1, level().method_8390(class_1542.class, new class_238(boss.method_24515()).method_1014(14),
                e -> e.item().method_31574(ModItems.PRISM_HEART)).size());
        assertTrue(((CaughtSunBlockEntity) level().method_8321(nearSun)).conquered());
        assertFalse(((CaughtSunBlockEntity) level().method_8321(farSun)).conquered());
        // Every item near the boss position is removed, not only the heart.
        level().method_8390(class_1542.class, new class_238(boss.method_24515()).method_1014(14), e -> true)
                .forEach(class_1297::method_31472);
        TestGame.leave(player);
        level().method_8652(nearSun, class_2246.field_10124.method_9564(), 3);
        level().method_8652(farSun, class_2246.field_10124.method_9564(), 3);
        floor(x, 14, false);
    }

    @Test
    void theKilnRejectGivesEachVisitorOneGlassFlowerAfterTheyComeNearAndLeave() {
        TestGame.server();
        int x = 38550;
        floor(x, 3, true);
        class_2338 home = new class_2338(x, 100, 0);
        class_2338 giftAt = new class_2338(x + 2, 100, 2);
        KilnReject reject = spawn(ModEntities.KILN_REJECT.method_5883(level()), x + 0.5, 100, 0.5);
        // post gives the reject its home cell and giftAt; flowers are counted in a box grown by 2
        // around giftAt.
        reject.post(home, giftAt);
        class_3222 player = TestGame.player(x + 0.5, 100, 30.5);
        class_238 around = new class_238(giftAt).method_1014(2);
        // With the player 30 blocks away, no flower appears.
        TestGame.server().tick(20);
        assertEquals(0, flowers(around));
        // Two rounds of coming to z 4.5 and going back to z 30.5; the count is 1 after both, so
        // the same player's second visit adds no flower.
        for (int round = 0; round < 2; round++) {
            player.method_5814(x + 0.5, 100, 4.5);
            TestGame.server().tick(20);
            player.method_5814(x + 0.5, 100, 30.5);
            TestGame.server().tick(20);
            assertEquals(1, flowers(around));
        }
        level().method_8390(class_1542.class, around, e -> true).forEach(class_1297::method_31472);
        reject.method_31472();
        TestGame.leave(player);
        floor(x, 3, false);
    }

    @Test
    void aDormantMimicStepsOutForANearPlayerTakesTheirLikenessAndFrontalBladesGlanceOffButBeamsBite() {
        TestGame.server();
        int x = 38600;
        floor(x, 10, true);
        MirrorMimic mimic = spawn(ModEntities.MIRROR_MIMIC.method_5883(level()), x + 0.5, 100, 0.5);
        // post is given the mimic's own cell, true and two nulls; with the player 20 blocks off it
        // stays DORMANT and a 5.0 hit leaves its health full.
        mimic.post(new class_2338(x, 100, 0), true, null, null);
        class_3222 player = TestGame.player(x + 0.5, 100, 20.5);
        TestGame.server().tick(5);
        assertEquals(MirrorMimic.DORMANT, mimic.state());
        float full = mimic.method_6032();
        mimic.method_5643(level().method_48963().method_48802(player), 5.0f);
        assertEquals(full, mimic.method_6032(), 1e-4f);

        // At six blocks, two ticks are enough to wake it, and copied() then holds the player's
        // method_5667 value.
        player.method_5814(x + 0.5, 100, 6.5);
        TestGame.server().tick(2);
        assertTrue(mimic.state() != MirrorMimic.DORMANT);
        assertEquals(java.util.Optional.of(player.method_5667()), mimic.copied());

        // Stepped out and facing the player, a blade glances off the glass; a beam does not.
        for (int i = 0; i < 60 && mimic.state() == MirrorMimic.STEP_OUT; i++) TestGame.server().tick(1);
        player.method_6033(player.method_6063());
        class_243 to = player.method_19538().method_1020(mimic.method_19538());
        // Yaw from atan2(-dx, dz) in degrees turns the mimic toward the player; a player straight
        // along +z gives atan2(0, d) = 0 degrees.
        mimic.method_36456((float) Math.toDegrees(Math.atan2(-to.field_1352, to.field_1350)));
        assertFalse(mimic.method_5643(level().method_48963().method_48802(player), 5.0f));
        assertEquals(full, mimic.method_6032(), 1e-4f);
        assertTrue(mimic.method_5643(ModDamageTypes.source(level(), ModDamageTypes.BEAM, player), 5.0f));
        assertTrue(mimic.method_6032() < full);
        mimic.method_31472();
        TestGame.leave(player);
        floor(x, 10, false);
    }

    @Test
    void aKeeperStaysOutOfAHallTheOtherMimicsCloseOnItsPlayerAndCanBeSavedAfterwards() {
        TestGame.server();
        int x = 39000;
        floor(x, 12, true);
        MirrorMimic keeper = spawn(ModEntities.MIRROR_MIMIC.method_5883(level()), x + 0.5, 100, -3.5);
        // keep gives the keeper its cell, a point, the direction (0, 0, 1) and a stand two cells
        // further along -z.
        keeper.keep(new class_2338(x, 100, -4), new class_243(x + 0.5, 100, -1.5), new class_243(0, 0, 1),
                new class_2338(x, 100, -6));
        class_3222 player = TestGame.player(x + 0.5, 100, 0.5);
        // Up to 100 ticks for the keeper to take the player as its target.
        for (int i = 0; i < 100 && keeper.method_5968() != player; i++) TestGame.server().tick(1);
        assertEquals(player, keeper.method_5968());
        List<MirrorMimic> pack = List.of(
                spawn(ModEntities.MIRROR_MIMIC.method_5883(level()), x + 5.5, 100, 0.5),
                spawn(ModEntities.MIRROR_MIMIC.method_5883(level()), x - 4.5, 100, 3.5),
                spawn(ModEntities.MIRROR_MIMIC.method_5883(level()), x + 0.5, 100, 6.5));
        // The pack is posted at their own cells with false, unlike the keeper.
        for (MirrorMimic m : pack) m.post(m.method_24515(), false, null, null);
        boolean hall = false;
        boolean keeperJoined = false;
        // Runs until some pack mimic has been in HALL and none is any longer, capped at 400 ticks;
        // keeperJoined records any tick the keeper was in HALL.
        for (int i = 0; i < 400 && !(hall && pack.stream().noneMatch(m -> m.state() == MirrorMimic.HALL)); i++) {
            TestGame.server().tick(1);
            player.method_6033(player.method_6063());
            hall |= pack.stream().anyMatch(m -> m.state() == MirrorMimic.HALL);
            keeperJoined |= keeper.state() == MirrorMimic.HALL;
        }
        assertTrue(hall);
        assertTrue(pack.stream().noneMatch(m -> m.state() == MirrorMimic.HALL));
        // Saving the keeper into a new class_2487 still writes keeper as true after the fight.
        assertTrue(keeper.save(new class_2487()).method_10577("keeper"));
        assertFalse(keeperJoined, "the keeper left its stand for the hall");
        keeper.method_31472();
        pack.forEach(class_1297::method_31472);
        TestGame.leave(player);
        floor(x, 12, false);
    }

    @Test
    void highNoonHidesAFoeWhoDoesNotRaiseTheMirrorFromEverythingButItsOwnStrikeAndThenStrikes() {
        TestGame.server();
        int x = 38850;
        floor(x, 14, true);
        class_243 centre = new class_243(x + 0.5, 100, 0.5);
        Glasswright boss = spawn(ModEntities.GLASSWRIGHT.method_5883(level()), x + 0.5, 100, 0.5);
        boss.guard(centre, new class_2338(x, 100, 0), centre.method_1031(0, 7, 9), centre.method_1031(0, 7, 21));
        class_3222 player = TestGame.player(x + 0.5, 100, 8.5);
        // The player is pinned 8 blocks along z from the centre and healed each tick until the
        // boss starts ULT, within 600 ticks.
        for (int i = 0; i < 600 && boss.move() != Glasswright.ULT; i++) {
            TestGame.server().tick(1);
            player.method_5814(x + 0.5, 100, 8.5);
            player.method_6033(player.method_6063());
        }
        assertEquals(Glasswright.ULT, boss.move());

        boolean hidden = false;
        // During ULT, on the first tick the player's method_5667 is in HighNoon.HIDDEN they are
        // healed and a 5.0 hit from the boss is refused, leaving full health.
        for (int i = 0; i < 800 && boss.move() == Glasswright.ULT; i++) {
            TestGame.server().tick(1);
            if (!hidden && HighNoon.HIDDEN.contains(player.method_5667())) {
                hidden = true;
                player.method_6033(player.method_6063());
                assertFalse(player.method_5643(level().method_48963().method_48812(boss), 5.0f));
                assertEquals(player.method_6063(), player.method_6032(), 1e-4f);
            }
        }
        // Once ULT ends the player is out of HIDDEN and either hurt or dead, so the boss's own
        // strike reached them.
        assertTrue(hidden);
        assertFalse(HighNoon.HIDDEN.contains(player.method_5667()));
        assertTrue(player.method_6032() < player.method_6063() || !player.method_5805());
        boss.method_31472();
        TestGame.server().tick(1);
        TestGame.leave(player);
        TestGame.server().tick(130);
        floor(x, 14, false);
    }

    /**
     * Counts dropped item entities in box whose stack is the item form of GLASS_FLOWER.
     */
    private static int flowers(class_238 box) {
        return level().method_8390(class_1542.class, box,
                e -> e.item().method_31574(ModBlocks.GLASS_FLOWER.method_8389())).size();
    }
}
