/*
 * Exercises the Prism Edge sword end to end in the x 50000..52999 area, with a separate strip of x
 * for each test. The tests cover the tooltip and bar, charged hits that fan rays and awaken the
 * edge, the segments ability, the glint an awake edge leaves in a light beam, beam damage caught
 * by the blade, the crescendo's preconditions and effects, and the caster's client view of a
 * crescendo. Helpers build edge stacks by writing straight into the item's custom data, spawn
 * fixed targets and wielders, and read back chat keys and effect payloads sent to the player. Each
 * test removes the players, mobs and blocks it placed.
 */
package com.melrovex.prism;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.MelrovexConfig;
import com.melrovex.TestGame;
import com.melrovex.spire.CenserPriest;
import com.melrovex.client.prism.PrismCrescendoClient;
import com.melrovex.codex.Codex;
import com.melrovex.fx.Fx;
import com.melrovex.light.BellstoneBlock;
import com.melrovex.light.LightFontBlock;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModDamageTypes;
import com.melrovex.registry.ModEffects;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.impl.networking.LocalPayloads;
import net.fabricmc.loader.impl.Knot;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_5134;
import net.minecraft.class_8710;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.junit.jupiter.api.Test;

/** The Prism Edge: dispersion, segments, glint, caught light and the crescendo. Area x 50000-52999. */
class PrismEdgeTest {

    private static final class_3218 LEVEL = TestGame.level();
    private static final MelrovexConfig CFG = MelrovexConfig.get();

    /** A still, floating foe. */
    private static CenserPriest foe(double x, double y, double z) {
        // Spawns a Censer Priest with 200 health. Its health attribute is raised by a flat 200
        // first, so that setting the health to 200 is not capped by the base maximum.
        CenserPriest mob = ModEntities.CENSER_PRIEST.method_5883(LEVEL);
        mob.method_5814(x, y, z);
        mob.method_5977(true);
        mob.method_5875(true);
        mob.method_5996(class_5134.field_23716).method_26837(new net.minecraft.class_1322(
                com.melrovex.Melrovex.id("test_health"), 200.0, net.minecraft.class_1322.class_1323.field_6328));
        mob.method_6033(200f);
        LEVEL.method_8649(mob);
        return mob;
    }

    /** A floating player facing south (+z) with the stack in the main hand, charged up. */
    private static class_3222 wielder(double x, double z, class_1799 stack) {
        class_3222 player = TestGame.player(x, 100, z);
        player.method_5875(true);
        player.method_36456(0f);
        player.method_36457(0f);
        player.setItemInHand(class_1268.field_5808, stack);
        // Thirty ticks let the attack cooldown refill, so the first swing a test makes is a
        // charged one.
        TestGame.server().tick(30);
        return player;
    }

    /** A melee swing as the game runs it: Fabric's callback, then (if it passes) the hit. */
    private static void swing(class_3222 player, class_1309 target) {
        class_1269 result = AttackEntityCallback.EVENT.invoker().interact(player, LEVEL, class_1268.field_5808,
                target, null);
        // Any result other than the pass value means the callback handled the swing itself. During
        // a crescendo the tests expect field_5814, and then no hit follows.
        if (result == class_1269.field_5811) {
            player.attack(target);
        }
    }

    /**
     * Builds an edge holding a single integer key in its custom data. For example, edge(STRIKES,
     * 12) is a dormant edge with twelve strikes toward its trial.
     */
    private static class_1799 edge(String key, int value) {
        class_1799 stack = new class_1799(ModItems.PRISM_EDGE);
        class_9279.method_57452(class_9334.field_49628, stack, t -> t.method_10569(key, value));
        return stack;
    }

    /**
     * Builds an awake edge with the given colour and resonance. The tests pass the configured
     * maximum resonance whenever a crescendo must be allowed.
     */
    private static class_1799 awakeEdge(int colour, int resonance) {
        class_1799 stack = new class_1799(ModItems.PRISM_EDGE);
        class_9279.method_57452(class_9334.field_49628, stack, t -> {
            t.method_10556(PrismEdgeItem.AWAKE, true);
            t.method_10569(PrismEdgeItem.COLOUR, colour);
            t.method_10569(PrismEdgeItem.RESONANCE, resonance);
        });
        return stack;
    }

    /**
     * Renders the tooltip and keeps only each line's translation key. Every line must be a
     * translatable text, or the cast throws.
     */
    private static List<String> tooltip(class_1799 stack) {
        List<class_2561> lines = new ArrayList<>();
        ModItems.PRISM_EDGE.method_7851(stack, class_1792.class_9635.EMPTY, lines, class_1836.NORMAL);
        return lines.stream().map(l -> ((class_2588) l.method_10851()).method_11022()).toList();
    }

    /**
     * Looks only at the top-level key of each chat message this player received, not at keys
     * nested in its arguments.
     */
    private static boolean received(class_3222 player, String key) {
        for (class_2561 message : player.messages()) {
            if (message.method_10851() instanceof class_2588 t && t.method_11022().equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the effect payloads of one kind that have been sent to the player so far, oldest
     * first. The tests read getLast() to get the most recent one.
     */
    private static List<Fx.Payload> fx(class_3222 player, int kind) {
        List<Fx.Payload> found = new ArrayList<>();
        for (class_8710 payload : LocalPayloads.sentTo(player)) {
            if (payload instanceof Fx.Payload p && p.kind() == kind) {
                found.add(p);
            }
        }
        return found;
    }

    private static void gone(class_3222 player, CenserPriest... mobs) {
        TestGame.leave(player);
        for (CenserPriest mob : mobs) {
            mob.method_31472();
        }
    }

    @Test
    void tooltipAndBarShowTheTrialUntilAwakeThenTheCrescendoAndResonance() {
        class_1799 dormant = edge(PrismEdgeItem.STRIKES, 12);
        List<String> keys = tooltip(dormant);
        assertTrue(keys.contains("item.melrovex.prism_edge.dormant"));
        assertTrue(keys.contains("item.melrovex.prism_edge.trial"));
        assertTrue(keys.contains("item.melrovex.prism_edge.grey"));
        assertFalse(ModItems.PRISM_EDGE.method_31567(dormant));

        // Colour 50 at half the configured maximum resonance.
        class_1799 awake = awakeEdge(50, CFG.prismResonanceMax / 2);
        keys = tooltip(awake);
        assertTrue(keys.contains("item.melrovex.prism_edge.crescendo"));
        assertTrue(keys.contains("item.melrovex.prism_edge.colour"));
        assertFalse(keys.contains("item.melrovex.prism_edge.dormant"));
        assertTrue(ModItems.PRISM_EDGE.method_31567(awake));
        // At half resonance the bar's step reads 7.
        assertEquals(7, ModItems.PRISM_EDGE.method_31569(awake));
        assertNotEquals(0xFFF4FF, ModItems.PRISM_EDGE.method_31571(awake));
        // With colour 0 and full resonance the bar colour is exactly 0xFFF4FF. The colour-50,
        // half-resonance edge above gets a different colour.
        assertEquals(0xFFF4FF, ModItems.PRISM_EDGE.method_31571(awakeEdge(0, CFG.prismResonanceMax)));
    }

    @Test
    void aChargedHitFansRaysThatHurtFoesBeyondTheTargetUntilAWallAndAwakenTheEdge() {
        // One strike short of the configured trial, so this single swing is the one that awakens
        // the edge.
        class_1799 sword = edge(PrismEdgeItem.STRIKES, CFG.prismAwakenStrikes - 1);
        class_3222 player = wielder(50000.5, 0.5, sword);
        // The target stands 2 blocks ahead of the south-facing wielder, and the second foe stands
        // 2 blocks past it on the same line, so only rays can reach it.
        CenserPriest target = foe(50000.5, 100, 2.5);
        CenserPriest behind = foe(50000.5, 100, 4.5);
        float before = behind.method_6032();
        swing(player, target);
        assertTrue(behind.method_6032() < before);
        // Colour gained equals one blow's share plus exactly one ray's share, since the foe behind
        // is the only one a ray reaches.
        assertEquals(CFG.prismColourBlow + CFG.prismColourRay, PrismEdgeItem.colour(sword));
        assertTrue(PrismEdgeItem.awake(sword));
        assertTrue(received(player, "item.melrovex.prism_edge.awakens"));
        // Resonance follows the same pattern: one blow plus one ray. It is counted on the same
        // swing that awakened the edge.
        assertEquals(CFG.prismResonanceBlow + CFG.prismResonanceRay, PrismEdgeItem.resonance(sword));
        // The fourth data value of the latest dispersion effect reads 3 for this plain charged
        // hit.
        assertEquals(3, (int) fx(player, Fx.PRISM_DISPERSION).getLast().data()[3]);

        // A stone block at head height between the two foes (z 3, between 2.5 and 4.5) blocks the
        // rays' path.
        class_2338 wall = new class_2338(50000, 101, 3);
        LEVEL.method_8652(wall, class_2246.field_10340.method_9564(), 3);
        // Twenty ticks recharge the swing before the second strike.
        TestGame.server().tick(20);
        float now = behind.method_6032();
        swing(player, target);
        // The foe behind the wall keeps its health to within 0.001, so the wall stops the ray.
        assertEquals(now, behind.method_6032(), 1e-3);
        LEVEL.method_8650(wall, false);
        gone(player, target, behind);
    }

    @Test
    void segmentsCostColourStrikeAheadOrAroundAfterTheWindUpAndRefuseWithoutColour() {
        // Colour one below the segments cost, so the first use must be refused.
        class_1799 sword = awakeEdge(CFG.prismSegmentsCost - 1, 0);
        class_3222 player = wielder(50100.5, 0.5, sword);
        CenserPriest ahead = foe(50100.5, 100, 4.5);
        CenserPriest back = foe(50100.5, 100, -2.5);
        class_3225 game = new class_3225(player);
        game.useItem(LEVEL, class_1268.field_5808);
        assertTrue(received(player, "item.melrovex.prism_edge.no_colour"));
        assertFalse(PrismSegments.casting(player));

        // Adds cost + 1 on top of cost − 1, giving a total of 2 × cost. After the cast spends one
        // cost, exactly one cost is left, as checked below.
        PrismEdgeItem.addColour(sword, CFG.prismSegmentsCost + 1);
        float aheadHp = ahead.method_6032();
        float backHp = back.method_6032();
        long start = LEVEL.method_8510();
        game.useItem(LEVEL, class_1268.field_5808);
        assertTrue(PrismSegments.casting(player));
        assertEquals(CFG.prismSegmentsCost, PrismEdgeItem.colour(sword));
        assertTrue(player.method_7357().method_7904(ModItems.PRISM_EDGE));
        // The segments come out exactly WIND ticks after the cast's start, and not one tick
        // sooner.
        assertTrue(PrismSegments.out(sword, start + PrismSegments.WIND));
        assertFalse(PrismSegments.out(sword, start + PrismSegments.WIND - 1));
        // STRIKE − 1 ticks stop just before the strike, so the foe ahead is still unhurt.
        TestGame.server().tick(PrismSegments.STRIKE - 1);
        assertEquals(aheadHp, ahead.method_6032(), 1e-3);
        // The two tick runs add up to END + 1 ticks since the cast, so the strike has landed and
        // the cast has finished.
        TestGame.server().tick(PrismSegments.END - PrismSegments.STRIKE + 2);
        assertTrue(ahead.method_6032() < aheadHp);
        // The foe 3 blocks behind the south-facing wielder is untouched by a plain cast.
        assertEquals(backHp, back.method_6032(), 1e-3);
        // Starting from zero resonance, one cast adds exactly the configured arch amount.
        assertEquals(CFG.prismResonanceArch, PrismEdgeItem.resonance(sword));
        assertFalse(PrismSegments.casting(player));

        // Waits out the configured cooldown, plus two ticks, before the next use.
        TestGame.server().tick(CFG.prismSegmentsCooldown + 2);
        // Sneaking while using switches the strike to one around the wielder, which reaches the
        // foe behind.
        player.setShiftKeyDown(true);
        game.useItem(LEVEL, class_1268.field_5808);
        player.setShiftKeyDown(false);
        TestGame.server().tick(PrismSegments.END + 1);
        assertTrue(back.method_6032() < backHp);
        gone(player, ahead, back);
    }

    @Test
    void anAwakeEdgeInABeamSetsAGlintThatSplitsTheBeamAndGoesWhenThePlayerMoves() {
        // A light font at x 50200 shines along +x. The cell 3 blocks down the beam is where the
        // wielder stands, and a bellstone sits 3 blocks off the beam's line, so it stays unlit
        // until the beam is split.
        class_2338 font = new class_2338(50200, 100, 0);
        class_2338 cell = font.method_10069(3, 0, 0);
        class_2338 bell = cell.method_10069(0, 0, -3);
        LEVEL.method_8652(font, ModBlocks.LIGHT_FONTS[0].method_9564()
                .method_11657(LightFontBlock.FACING, class_2350.field_11034), 3);
        LEVEL.method_8652(bell, ModBlocks.BELLSTONES[0].method_9564(), 3);
        TestGame.server().tick(3);
        assertFalse(LEVEL.method_8320(bell).method_11654(BellstoneBlock.LIT));

        class_3222 player = wielder(cell.method_10263() + 0.5, 0.5, awakeEdge(0, 0));
        TestGame.server().tick(5);
        // Within 5 ticks of the wielder arriving, the cell turns into a glint. The block above it
        // stays empty, and the edge starts gaining resonance.
        assertTrue(LEVEL.method_8320(cell).method_27852(ModBlocks.PRISM_GLINT));
        assertEquals(class_2350.field_11035, LEVEL.method_8320(cell).method_11654(PrismGlintBlock.FACING));
        assertTrue(LEVEL.method_8320(cell.method_10084()).method_26215());
        assertTrue(PrismEdgeItem.resonance(player.method_6047()) > 0);
        assertNotEquals(Codex.NOT, Codex.state(player, "prism_edge.prism_in_beam"));
        TestGame.server().tick(3);
        // Three more ticks let the split beam reach and light the bellstone.
        assertTrue(LEVEL.method_8320(bell).method_11654(BellstoneBlock.LIT));

        // Moving the wielder 6 blocks along z takes the edge out of the beam, and the glint is
        // gone within 20 ticks.
        player.method_5814(cell.method_10263() + 0.5, 100, 6.5);
        TestGame.server().tick(20);
        assertFalse(LEVEL.method_8320(cell).method_27852(ModBlocks.PRISM_GLINT));
        TestGame.leave(player);
        LEVEL.method_8650(font, false);
        LEVEL.method_8650(bell, false);
    }

    @Test
    void beamDamageFacedWithAnAwakeEdgeIsCaughtAndFeedsAStraightFlareRay() {
        class_1799 sword = awakeEdge(0, 0);
        class_3222 player = wielder(50300.5, 0.5, sword);
        // The beam source stands 6 blocks ahead of the wielder, who faces it.
        CenserPriest source = foe(50300.5, 100, 6.5);
        player.method_6033(20f);
        player.method_5643(ModDamageTypes.source(LEVEL, ModDamageTypes.BEAM, source), 8f);
        // Only the configured fraction of the 8 damage lands. For example, a fraction of 0.5 would
        // leave 20 − 4 = 16 health.
        assertEquals(20f - 8f * (float) CFG.prismCaughtTaken, player.method_6032(), 1e-3);
        assertEquals(CFG.prismResonanceCaught, PrismEdgeItem.resonance(sword));
        assertNotEquals(Codex.NOT, Codex.state(player, "prism_edge.caught_light"));

        CenserPriest target = foe(50300.5, 100, 2.5);
        swing(player, target);
        // After catching light, the next charged hit's dispersion value reads 4, one more than the
        // 3 of a plain hit.
        assertEquals(4, (int) fx(player, Fx.PRISM_DISPERSION).getLast().data()[3]);

        TestGame.server().tick(20);
        player.method_6033(20f);
        // Turning the yaw to 180 puts the source behind the wielder, so the full 8 damage lands:
        // 20 − 8 = 12.
        player.method_36456(180f);
        player.method_5643(ModDamageTypes.source(LEVEL, ModDamageTypes.BEAM, source), 8f);
        assertEquals(12f, player.method_6032(), 1e-3);
        gone(player, source, target);
    }

    @Test
    void theCrescendoNeedsAnAwakeFullEdgeAndAFoe() {
        // The three refusals are checked in order: a dormant edge is asleep, an awake edge one
        // short of full resonance is not ready, and a full edge with no foe nearby has nothing to
        // strike.
        class_3222 player = wielder(50400.5, 0.5, edge(PrismEdgeItem.STRIKES, 0));
        LocalPayloads.sendToServer(player, new PrismCrescendo.Input(PrismCrescendo.Input.CRESCENDO));
        assertTrue(received(player, "item.melrovex.prism_edge.asleep"));
        player.setItemInHand(class_1268.field_5808, awakeEdge(0, CFG.prismResonanceMax - 1));
        LocalPayloads.sendToServer(player, new PrismCrescendo.Input(PrismCrescendo.Input.CRESCENDO));
        assertTrue(received(player, "item.melrovex.prism_edge.not_ready"));
        class_1799 full = awakeEdge(0, CFG.prismResonanceMax);
        player.setItemInHand(class_1268.field_5808, full);
        LocalPayloads.sendToServer(player, new PrismCrescendo.Input(PrismCrescendo.Input.CRESCENDO));
        assertTrue(received(player, "item.melrovex.prism_edge.no_foe"));
        assertFalse(PrismCrescendo.active(player));
        // A refused crescendo spends no resonance.
        assertEquals(CFG.prismResonanceMax, PrismEdgeItem.resonance(full));
        TestGame.leave(player);
    }

    @Test
    void theCrescendoRootsAndShieldsTheCasterCutsTheFoeAndLeavesFullSpectrum() {
        class_1799 sword = awakeEdge(0, CFG.prismResonanceMax);
        class_3222 player = wielder(50500.5, 0.5, sword);
        // The foe 5 blocks ahead is the one the crescendo cuts.
        CenserPriest target = foe(50500.5, 100, 5.5);
        float hp = target.method_6032();
        double baseDamage = player.method_45325(class_5134.field_23721);
        LocalPayloads.sendToServer(player, new PrismCrescendo.Input(PrismCrescendo.Input.CRESCENDO));
        assertTrue(PrismCrescendo.active(player));
        // Casting spends all of the resonance and records a cast time on the stack, then raises
        // the ability flag checked here until the crescendo ends.
        assertEquals(0, PrismEdgeItem.resonance(sword));
        assertTrue(player.method_31549().field_7478);
        assertTrue(PrismEdgeItem.castFrom(sword) >= 0);
        TestGame.server().tick(30);
        float mine = player.method_6032();
        // Five damage from the foe is refused and the caster's health does not move.
        assertFalse(player.method_5643(LEVEL.method_48963().method_48812(target), 5f));
        assertEquals(mine, player.method_6032(), 1e-3);
        // A swing during the crescendo is turned away by the callback with field_5814.
        assertEquals(class_1269.field_5814, AttackEntityCallback.EVENT.invoker().interact(player, LEVEL,
                class_1268.field_5808, target, null));

        TestGame.server().tick(PrismCrescendo.LENGTH);
        assertFalse(PrismCrescendo.active(player));
        assertTrue(target.method_6032() < hp);
        assertFalse(player.method_31549().field_7478);
        assertTrue(player.method_6059(ModEffects.FULL_SPECTRUM));
        // Full Spectrum raises the attack damage attribute by exactly the configured bonus over
        // the value read before the cast.
        assertEquals(baseDamage + CFG.prismSpectrumDamage, player.method_45325(class_5134.field_23721), 1e-6);
        // Removing the effect by hand lasts only a tick, because the effect is put back on the
        // next tick.
        player.method_6016(ModEffects.FULL_SPECTRUM);
        TestGame.server().tick(1);
        assertTrue(player.method_6059(ModEffects.FULL_SPECTRUM));

        CenserPriest next = foe(player.method_23317(), player.method_23318(), player.method_23321() + 2);
        TestGame.server().tick(20);
        swing(player, next);
        // Under Full Spectrum a charged hit's dispersion value reads 9.
        assertEquals(9, (int) fx(player, Fx.PRISM_DISPERSION).getLast().data()[3]);
        // Once the configured spectrum duration has passed, the effect is gone.
        TestGame.server().tick(CFG.prismSpectrumTicks);
        assertFalse(player.method_6059(ModEffects.FULL_SPECTRUM));
        gone(player, target, next);
    }

    @Test
    void theCastersClientFollowsTheCrescendoRunAndDropsItWhenItEnds() {
        TestGame.server();
        // Uses the client's own player as the caster, so the run is looked up from the caster's
        // side. Its position is restored and its hand emptied at the end.
        class_3222 me = Knot.player();
        class_243 was = me.method_19538();
        me.method_5808(52000.5, 100, 0.5, 0f, 0f);
        me.setItemInHand(class_1268.field_5808, awakeEdge(0, CFG.prismResonanceMax));
        CenserPriest target = foe(52000.5, 100, 5.5);
        // One client tick after the foe spawns, before the request is sent.
        Knot.tick();
        LocalPayloads.sendToServer(me, new PrismCrescendo.Input(PrismCrescendo.Input.CRESCENDO));
        assertTrue(PrismCrescendo.active(me));
        Knot.tick();
        // The run appears one client tick after the server accepts the cast.
        PrismCrescendoClient.Run run = PrismCrescendoClient.run(me.method_5628());
        assertTrue(run != null);
        for (int i = 0; i < PrismCrescendo.LENGTH + 5; i++) {
            Knot.tick();
        }
        assertFalse(PrismCrescendo.active(me));
        assertTrue(PrismCrescendoClient.run(me.method_5628()) == null);
        for (int i = 0; i < CFG.prismSpectrumTicks; i++) {
            Knot.tick();
        }
        assertFalse(me.method_6059(ModEffects.FULL_SPECTRUM));
        me.setItemInHand(class_1268.field_5808, class_1799.field_8037);
        me.method_5808(was.field_1352, was.field_1351, was.field_1350, 0f, 0f);
        target.method_31472();
        Knot.tick();
    }
}
