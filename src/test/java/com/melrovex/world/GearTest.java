/*
 * Tests for armour sets and the salvager's pry tool, run in one shared test level. Each test puts
 * its players on its own z row near x = 13000 so that their hits, beams and drops don't reach the
 * other tests. The wear helper equips pieces by their armour slot. The hurt helper measures the
 * health lost to one generic hit. Expected values are built from MelrovexConfig fields, so a
 * config change moves the test's expectations with it.
 */
package com.melrovex.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.MelrovexConfig;
import com.melrovex.TestGame;
import com.melrovex.gear.KilnglassWard;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModDamageTypes;
import com.melrovex.registry.ModItems;

import net.minecraft.class_1268;
import net.minecraft.class_1542;
import net.minecraft.class_1738;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2588;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3965;
import net.minecraft.class_5134;

import org.junit.jupiter.api.Test;

/** The armour sets worn by players standing at x = 13000..13999. */
class GearTest {

    /**
     * One level shared by every test and helper; anything a test places in it must be cleared by
     * that test.
     */
    private static final class_3218 LEVEL = TestGame.level();

    @Test
    void lightPiecesQuickenAndHeavyPiecesSlowAndSteadyTheWearer() {
        class_3222 player = TestGame.player(13000.5, 100, 0.5);
        double base = player.method_45325(class_5134.field_23719);
        wear(player, ModItems.SALVAGERS_HOOD, ModItems.SALVAGERS_HARNESS, ModItems.SALVAGERS_GREAVES, ModItems.SALVAGERS_BOOTS);
        // The four light pieces stack linearly: with a per-piece bonus of 0.05 the speed would be
        // base * 1.2.
        assertEquals(base * (1 + 4 * MelrovexConfig.get().lightSpeedPerPiece), player.method_45325(class_5134.field_23719), 1e-9);
        // The new greaves and sabatons replace the light pieces in those slots, and clearing hood
        // and harness below leaves only the two heavy pieces, so the expectation has no light
        // bonus.
        wear(player, ModItems.KILNGLASS_GREAVES, ModItems.KILNGLASS_SABATONS);
        player.method_5673(((class_1738) ModItems.SALVAGERS_HOOD).method_7685(), class_1799.field_8037);
        player.method_5673(((class_1738) ModItems.SALVAGERS_HARNESS).method_7685(), class_1799.field_8037);
        assertEquals(base * (1 - 2 * MelrovexConfig.get().heavySlowPerPiece), player.method_45325(class_5134.field_23719), 1e-9);
        // Each kilnglass piece: the material's 0.15 and the heavy weight's share.
        assertEquals(2 * (0.15 + MelrovexConfig.get().heavyKnockbackPerPiece), player.method_45325(class_5134.field_23718), 1e-6);
        TestGame.leave(player);
    }

    @Test
    void theFullSpirewardenMailTurnsABeamBackOnItsCasterThenOnlyLessensIt() {
        class_3222 warden = TestGame.player(13000.5, 100, 20.5);
        class_3222 caster = TestGame.player(13004.5, 100, 20.5);
        wear(warden, ModItems.SPIREWARDEN_HELM, ModItems.SPIREWARDEN_CUIRASS, ModItems.SPIREWARDEN_GREAVES, ModItems.SPIREWARDEN_SABATONS);

        // With the full set, the beam is turned back whole: the warden keeps full health and the
        // caster is hurt instead.
        warden.method_5643(ModDamageTypes.source(LEVEL, ModDamageTypes.BEAM, caster), 5.0f);
        assertEquals(warden.method_6063(), warden.method_6032());
        assertTrue(caster.method_6032() < caster.method_6063());
        // The helm's item cooldown is what marks the halo as used.
        assertTrue(warden.method_7357().method_7904(ModItems.SPIREWARDEN_HELM));

        // A generic hit of the same size is the baseline for the lessened beam below.
        float generic = hurt(warden, 5.0f);
        TestGame.server().tick(21);
        warden.method_6033(warden.method_6063());
        // The helm is still on cooldown after the extra ticks, so this beam only gets the
        // two-piece reduction and is not turned back.
        warden.method_5643(ModDamageTypes.source(LEVEL, ModDamageTypes.BEAM, caster), 5.0f);
        float lessened = generic * (1 - MelrovexConfig.get().spirewardenTwoPieceReduction);
        assertEquals(warden.method_6063() - lessened, warden.method_6032(), 1e-4f);
        TestGame.leave(warden);
        TestGame.leave(caster);
    }

    @Test
    void twoLitHalosTurnABeamBackOnceEachAndTheFirstWardenTakesIt() {
        class_3222 warden = TestGame.player(13000.5, 100, 30.5);
        class_3222 caster = TestGame.player(13004.5, 100, 30.5);
        wear(warden, ModItems.SPIREWARDEN_HELM, ModItems.SPIREWARDEN_CUIRASS, ModItems.SPIREWARDEN_GREAVES, ModItems.SPIREWARDEN_SABATONS);
        wear(caster, ModItems.SPIREWARDEN_HELM, ModItems.SPIREWARDEN_CUIRASS, ModItems.SPIREWARDEN_GREAVES, ModItems.SPIREWARDEN_SABATONS);

        // The caster's own halo turns the beam back a second time, so both helms go on cooldown
        // and the warden ends up taking the hit.
        warden.method_5643(ModDamageTypes.source(LEVEL, ModDamageTypes.BEAM, caster), 5.0f);
        assertTrue(warden.method_7357().method_7904(ModItems.SPIREWARDEN_HELM));
        assertTrue(caster.method_7357().method_7904(ModItems.SPIREWARDEN_HELM));
        assertTrue(warden.method_6032() < warden.method_6063());
        assertEquals(caster.method_6063(), caster.method_6032());
        TestGame.leave(warden);
        TestGame.leave(caster);
    }

    @Test
    void kilnglassWardChargesHalveHeavyHitsUntilSpentAndTwoPiecesRefractBeams() {
        MelrovexConfig config = MelrovexConfig.get();
        class_3222 player = TestGame.player(13000.5, 100, 40.5);
        wear(player, ModItems.KILNGLASS_HELM, ModItems.KILNGLASS_CUIRASS, ModItems.KILNGLASS_GREAVES, ModItems.KILNGLASS_SABATONS);
        assertEquals(config.kilnWardCharges, KilnglassWard.charges(player));
        // A 4-point hit is too light to spend a charge.
        float light = hurt(player, 4.0f);
        assertEquals(config.kilnWardCharges, KilnglassWard.charges(player));

        float[] warded = new float[config.kilnWardCharges];
        for (int hit = 0; hit < warded.length; hit++) {
            // Each 10-point hit spends one charge; the loss from each is kept and checked once an
            // unwarded hit is known.
            warded[hit] = hurt(player, 10.0f);
        }
        assertEquals(0, KilnglassWard.charges(player));
        float full = hurt(player, 10.0f);
        // Loss scales with the hit, so the unwarded 4-point hit loses 0.4 of what the unwarded
        // 10-point hit does.
        assertEquals(light, full * 0.4f, 1e-4f);
        for (float taken : warded) {
            // A warded hit keeps only the unwarded share: with kilnWardShare at 0.5 it loses half.
            assertEquals(full * (1 - config.kilnWardShare), taken, 1e-4f);
        }

        // Removing helm and cuirass leaves two kilnglass pieces, enough to refract beams.
        player.method_5673(((class_1738) ModItems.KILNGLASS_HELM).method_7685(), class_1799.field_8037);
        player.method_5673(((class_1738) ModItems.KILNGLASS_CUIRASS).method_7685(), class_1799.field_8037);
        float plain = hurt(player, 10.0f);
        TestGame.server().tick(21);
        player.method_6033(player.method_6063());
        // A beam with no attacker, so only the refraction lowers it and nothing can be turned
        // back.
        player.method_5643(ModDamageTypes.source(LEVEL, ModDamageTypes.BEAM, null), 10.0f);
        assertEquals(plain * (1 - config.kilnRefraction), player.method_6063() - player.method_6032(), 1e-4f);
        // Charges stay spent while only two pieces are worn.
        assertFalse(KilnglassWard.charges(player) > 0);
        TestGame.leave(player);
    }

    @Test
    void theSalvagersPryOpensACacheOnceAndBreaksLanderHullForSalvage() {
        class_2338 cache = new class_2338(13000, 100, 60);
        class_2338 hull = cache.method_10069(2, 0, 0);
        // The cache and the hull sit two blocks apart on x, so their drops fall into separate
        // scrapAround boxes.
        LEVEL.method_8652(cache, ModBlocks.VESPERINE_CACHE.method_9564(), 3);
        LEVEL.method_8652(hull, ModBlocks.LANDER_HULL.method_9564(), 3);
        class_3222 player = TestGame.player(13001.5, 100, 62.5);
        class_1799 pry = new class_1799(ModItems.SALVAGERS_PRY);
        player.setItemInHand(class_1268.field_5808, pry);
        // Without sneaking, a use opens the cache instead.
        player.setShiftKeyDown(true);

        // The first pry drops one scrap, costs two durability and puts the pry on cooldown.
        pry(player, cache);
        assertEquals(1, scrapAround(cache));
        assertEquals(2, pry.damage());
        assertTrue(player.method_7357().method_7904(ModItems.SALVAGERS_PRY));
        // Waiting one tick past the cooldown means the second refusal comes from the cache already
        // being opened, not from the cooldown.
        TestGame.server().tick(MelrovexConfig.get().pryCacheCooldownTicks + 1);
        pry(player, cache);
        assertEquals(1, scrapAround(cache));
        assertTrue(player.messages().getLast().method_10851() instanceof class_2588 t
                && t.method_11022().equals("message.melrovex.pry.already"));

        // Hull is broken to air for one scrap and one durability, bringing the total wear to 3.
        pry(player, hull);
        assertTrue(LEVEL.method_8320(hull).method_26215());
        assertEquals(1, scrapAround(hull));
        assertEquals(3, pry.damage());
        TestGame.leave(player);
        // Cleanup: the cache block and all item entities within four blocks are removed; the hull
        // is already air.
        LEVEL.method_8652(cache, class_2246.field_10124.method_9564(), 3);
        for (class_1542 item : LEVEL.method_8390(class_1542.class, new class_238(cache).method_1014(4), e -> true)) {
            item.method_31472();
        }
    }

    private static void pry(class_3222 player, class_2338 pos) {
        // The hit aims at the block's centre from its top face.
        class_3965 hit = new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false);
        // Drives the same item-use path a real click would, with the pry in the main hand.
        new class_3225(player).useItemOn(LEVEL, class_1268.field_5808, hit);
    }

    /** Scrap lying within a block of the spot. */
    private static int scrapAround(class_2338 pos) {
        int count = 0;
        // The block's box grown by one in every direction.
        for (class_1542 item : LEVEL.method_8390(class_1542.class, new class_238(pos).method_1014(1.0), e -> true)) {
            if (item.item().method_31574(ModItems.SALVAGED_SCRAP)) {
                // Adds stack sizes, so a single entity carrying two scrap counts as 2.
                count += item.item().method_7947();
            }
        }
        return count;
    }

    /** A generic hit after the last one's invulnerability ran out, at full health; answers the health lost. */
    private static float hurt(class_3222 player, float amount) {
        // 21 ticks outlast the invulnerability left by the previous hit, so this hit is not
        // ignored.
        TestGame.server().tick(21);
        // Full health first, so the difference afterwards is this hit's loss alone.
        player.method_6033(player.method_6063());
        player.method_5643(LEVEL.method_48963().method_48794(), amount);
        return player.method_6063() - player.method_6032();
    }

    private static void wear(class_3222 player, class_1792... pieces) {
        for (class_1792 piece : pieces) {
            // Each piece goes into its own armour slot, replacing whatever was worn there.
            player.method_5673(((class_1738) piece).method_7685(), new class_1799(piece));
        }
    }
}
