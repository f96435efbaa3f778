/*
 * Drives the Foundry's blocks through the same calls a player click or a server tick would make,
 * then reads back the results. States are written into the shared test level. Players use items on
 * them or the server is ticked. Each test then checks block states, chat keys, inventory counts or
 * entity health. Each test that places blocks works at its own offset from X, and most reset the
 * cells they changed to air at the end so later tests start clean. The helpers set, air, use,
 * ring, keys and count wrap the level and player calls the tests repeat.
 */
package com.melrovex.foundry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.TestGame;
import com.melrovex.light.BellstoneBlock;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3726;
import net.minecraft.class_3965;

import org.junit.jupiter.api.Test;

/** The Sun Foundry's blocks and puzzles, used as a player would. */
class FoundryBlocksTest {
    /**
     * Base x for this class; tests that place blocks add 100 to 600 so their cells never overlap.
     */
    private static final int X = 36000;

    private static class_3218 level() {
        return TestGame.level();
    }

    /**
     * Every block change in these tests goes through here, so all of them use the same update
     * flags on level().
     */
    private static void set(class_2338 pos, class_2680 state) {
        level().method_8652(pos, state, 3);
    }

    /**
     * Resets each listed cell to the default state of class_2246.field_10124; tests call it last
     * so the next test finds these cells empty.
     */
    private static void air(List<class_2338> cells) {
        for (class_2338 p : cells) set(p, class_2246.field_10124.method_9564());
    }

    /**
     * Builds a fresh class_3225 for the player on each call and sends it a block hit aimed at pos
     * with class_1268.field_5808, so the block reacts as it would to a click.
     */
    private static void use(class_3222 player, class_2338 pos) {
        new class_3225(player).useItemOn(level(), class_1268.field_5808,
                new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false));
    }

    /**
     * Lists, in arrival order, the key of every player message whose content is a class_2588; any
     * other message is skipped, so tests compare keys such as message.melrovex.sunforging.learned
     * rather than rendered text.
     */
    private static List<String> keys(class_3222 player) {
        List<String> keys = new ArrayList<>();
        for (class_2561 m : player.messages()) {
            if (m.method_10851() instanceof class_2588 t) keys.add(t.method_11022());
        }
        return keys;
    }

    /**
     * Lights or darkens a bellstone by rewriting its current state with BellstoneBlock.LIT set to
     * lit, keeping the state's other properties.
     */
    private static void ring(class_2338 bell, boolean lit) {
        set(bell, level().method_8320(bell).method_11657(BellstoneBlock.LIT, lit));
    }

    /**
     * Sums stack sizes over every inventory slot holding item, so a stack split across slots
     * counts in full; returns 0 when nothing matches.
     */
    private static int count(class_3222 player, class_1792 item) {
        int n = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (s.method_31574(item)) n += s.method_7947();
        }
        return n;
    }

    @Test
    void carryingASunCoreTeachesSunforgingOnceWithAGoldLine() {
        class_3222 player = TestGame.player(X + 0.5, 100, 0.5);
        player.method_31548().method_7394(new class_1799(ModItems.SUN_CORE));
        // The core is in the inventory before any tick, yet nothing is known until the server has
        // ticked.
        assertFalse(Sunforging.knows(player));
        TestGame.server().tick(40);
        assertTrue(Sunforging.knows(player));
        // A one-element list shows the learned line arrives exactly once in 40 ticks, although the
        // core stays in the inventory the whole time.
        assertEquals(List.of("message.melrovex.sunforging.learned"), keys(player));
        TestGame.leave(player);
    }

    @Test
    void moltenGlassBurnsWhatWadesInAndMeltsDroppedItems() {
        TestGame.server();
        // The cell below the pool is filled first so the molten glass has a block under it.
        class_2338 pool = new class_2338(X + 100, 100, 0);
        set(pool.method_10074(), class_2246.field_10340.method_9564());
        set(pool, ModBlocks.MOLTEN_GLASS.method_9564());
        // The item is spawned at y 100.6 and the wader at y 100, both inside the pool's cell, so
        // both touch the molten glass from the first tick.
        class_1542 item = new class_1542(level(), X + 100.5, 100.6, 0.5, new class_1799(ModItems.SUN_CORE));
        level().method_8649(item);
        KilnReject wader = ModEntities.KILN_REJECT.method_5883(level());
        wader.method_5814(X + 100.5, 100.0, 0.5);
        level().method_8649(wader);
        // Health is read before ticking so the exact drop of 4.0 checked below, within 1e-4, is
        // only what the two ticks in the pool did.
        float full = wader.method_6032();
        TestGame.server().tick(2);
        assertTrue(item.method_31481());
        assertTrue(wader.isOnFire());
        assertEquals(full - 4.0f, wader.method_6032(), 1e-4f);
        // The wader is removed before the cells are cleared so it does not linger in the shared
        // level.
        wader.method_31472();
        air(List.of(pool, pool.method_10074()));
    }

    @Test
    void aPlinthPrintsItsThreeHintLinesAndTheSundialALoreLine() {
        class_2338 plinth = new class_2338(X + 200, 100, 0);
        class_2338 dial = new class_2338(X + 202, 100, 0);
        set(plinth, ModBlocks.FOUNDRY_PLINTH.method_9564().method_11657(HintPlinthBlock.HINT, 1));
        set(dial, ModBlocks.SUNDIAL.method_9564());
        // HINT 1 selects the keys lore.melrovex.foundry_plinth.1.0 to .1.2, which one use must
        // send in that order.
        class_3222 player = TestGame.player(X + 200.5, 100, 2.5);
        use(player, plinth);
        assertEquals(List.of("lore.melrovex.foundry_plinth.1.0", "lore.melrovex.foundry_plinth.1.1",
                "lore.melrovex.foundry_plinth.1.2"), keys(player));
        use(player, dial);
        // The sundial's line is the fourth key, index 3, after the plinth's three; only its prefix
        // is checked, so which sundial line appears is left open.
        assertTrue(keys(player).get(3).startsWith("lore.melrovex.sundial."));
        TestGame.leave(player);
        air(List.of(plinth, dial));
    }

    @Test
    void lightingTheHourBellsInOrderOpensTheSundialDoorAndAWrongBellResetsThePips() {
        TestGame.server();
        // Three hour bells sit five up and five along z, with one amber-glass pip per bell one
        // block above the dial row; index i of hours belongs with index i of pips.
        class_2338 dial = new class_2338(X + 300, 100, 0);
        List<class_2338> hours = new ArrayList<>(), pips = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            hours.add(new class_2338(X + 300 + i, 105, 5));
            pips.add(new class_2338(X + 300 + i, 101, 0));
            set(hours.get(i), ModBlocks.BELLSTONE.method_9564());
            set(pips.get(i), ModBlocks.AMBER_GLASS.method_9564());
        }
        class_2338 line = new class_2338(X + 300, 100, 2);
        class_2338 door = new class_2338(X + 302, 100, 2);
        set(dial, ModBlocks.SUNDIAL.method_9564());
        set(line, ModBlocks.FOUNDRY_STONE.method_9564());
        set(door, ModBlocks.FOUNDRY_STONE_BANDED.method_9564());
        ((SundialBlock.Entity) level().method_8321(dial)).link(hours, pips, List.of(line), List.of(door));

        // Lighting bell 0 turns pip 0 to amber crystal; lighting bell 2 next, out of order, turns
        // pip 0 back to amber glass and leaves the door as banded stone.
        ring(hours.get(0), true);
        TestGame.server().tick(3);
        assertTrue(level().method_8320(pips.get(0)).method_27852(ModBlocks.AMBER_CRYSTAL));
        ring(hours.get(2), true);
        TestGame.server().tick(3);
        assertTrue(level().method_8320(pips.get(0)).method_27852(ModBlocks.AMBER_GLASS));
        assertTrue(level().method_8320(door).method_27852(ModBlocks.FOUNDRY_STONE_BANDED));

        // All bells go dark first so the order can restart from bell 0; each is then lit with
        // three ticks between, the same wait the checks above use.
        for (class_2338 bell : hours) ring(bell, false);
        TestGame.server().tick(3);
        for (class_2338 bell : hours) {
            ring(bell, true);
            TestGame.server().tick(3);
        }
        // After bells 0, 1, 2 in order every pip is crystal, the line block has become foundry
        // seam and the door cell is empty.
        for (class_2338 pip : pips) assertTrue(level().method_8320(pip).method_27852(ModBlocks.AMBER_CRYSTAL));
        assertTrue(level().method_8320(line).method_27852(ModBlocks.FOUNDRY_SEAM));
        assertTrue(level().method_8320(door).method_26215());
        // The door is not cleared here because it was already asserted empty.
        air(hours);
        air(pips);
        air(List.of(dial, line));
    }

    @Test
    void aLitBellClearsThePourCurtainAndSetsTheMoltenBridgeToPlate() {
        TestGame.server();
        // The bell is four above the controller, the curtain and its pane two along x, and the
        // bridge four along x.
        class_2338 controller = new class_2338(X + 400, 100, 0);
        class_2338 bell = new class_2338(X + 400, 104, 0);
        class_2338 curtain = new class_2338(X + 402, 100, 0);
        class_2338 pane = new class_2338(X + 402, 101, 0);
        class_2338 bridge = new class_2338(X + 404, 100, 0);
        set(controller, ModBlocks.POUR_BRIDGE.method_9564());
        set(bell, ModBlocks.BELLSTONE.method_9564());
        set(curtain, ModBlocks.MOLTEN_GLASS.method_9564());
        set(pane, class_2246.field_10033.method_9564());
        set(bridge, ModBlocks.MOLTEN_GLASS.method_9564());
        ((PourBridgeBlock.Entity) level().method_8321(controller)).link(bell, List.of(bridge), List.of(curtain, pane));
        // Twenty ticks with the bell dark show the curtain stays molten on its own.
        TestGame.server().tick(20);
        assertTrue(level().method_8320(curtain).method_27852(ModBlocks.MOLTEN_GLASS));

        // Within eleven ticks of the bell lighting, the curtain and pane are gone and the molten
        // bridge cell has become copper plate.
        ring(bell, true);
        TestGame.server().tick(11);
        assertTrue(level().method_8320(curtain).method_26215());
        assertTrue(level().method_8320(pane).method_26215());
        assertTrue(level().method_8320(bridge).method_27852(ModBlocks.COPPER_PLATE));

        // Inert afterwards: new molten glass on the bridge stays.
        set(bridge, ModBlocks.MOLTEN_GLASS.method_9564());
        TestGame.server().tick(11);
        assertTrue(level().method_8320(bridge).method_27852(ModBlocks.MOLTEN_GLASS));
        // Curtain and pane are left out because they were asserted empty above.
        air(List.of(controller, bell, bridge));
    }

    @Test
    void takingARelicResealsTheShaftAndAnOfferingMakesTheKeeperLayDownTheMimicsMirror() {
        TestGame.server();
        // The seal cell three above the stand starts empty; link gives the stand a MIRRORWARD
        // stack and that single seal.
        class_2338 reliquary = new class_2338(X + 500, 100, 0);
        class_2338 seal = new class_2338(X + 500, 103, 0);
        set(reliquary, ModBlocks.RELIC_STAND.method_9564());
        ((RelicStandBlock.Entity) level().method_8321(reliquary)).link(new class_1799(ModItems.MIRRORWARD), List.of(seal));
        class_3222 player = TestGame.player(X + 500.5, 100, 2.5);
        // One use hands the relic over: the player holds one MIRRORWARD, the stand's held stack is
        // empty and the seal cell is molten glass.
        use(player, reliquary);
        assertEquals(1, count(player, ModItems.MIRRORWARD));
        assertTrue(((RelicStandBlock.Entity) level().method_8321(reliquary)).held.method_7960());
        assertTrue(level().method_8320(seal).method_27852(ModBlocks.MOLTEN_GLASS));

        // The offering stand is linked with class_1799.field_8037 and no seals, and accept names
        // MIRRORWARD as the item it takes; the keeper's stand is linked the same way.
        class_2338 offering = new class_2338(X + 510, 100, 0);
        class_2338 keeperStand = new class_2338(X + 515, 100, 0);
        set(offering, ModBlocks.RELIC_STAND.method_9564());
        set(keeperStand, ModBlocks.RELIC_STAND.method_9564());
        RelicStandBlock.Entity offer = (RelicStandBlock.Entity) level().method_8321(offering);
        offer.link(class_1799.field_8037, List.of());
        offer.accept(ModItems.MIRRORWARD);
        ((RelicStandBlock.Entity) level().method_8321(keeperStand)).link(class_1799.field_8037, List.of());
        MirrorMimic keeper = ModEntities.MIRROR_MIMIC.method_5883(level());
        keeper.method_5814(X + 514.5, 100, 0.5);
        // keep is given a block position, a point two blocks lower in x, the vector (1, 0, 0) and
        // keeperStand, where the mirror later appears.
        keeper.keep(new class_2338(X + 514, 100, 0), new class_243(X + 512, 100, 0), new class_243(1, 0, 0), keeperStand);
        level().method_8649(keeper);

        // The wrong item is not taken.
        player.setItemInHand(class_1268.field_5808, new class_1799(ModItems.SUN_CORE));
        use(player, offering);
        assertTrue(offer.held.method_7960());
        player.setItemInHand(class_1268.field_5808, new class_1799(ModItems.MIRRORWARD));
        // The right item leaves the hand empty, the offering stand holds it, the keeper's stand
        // now holds MIMICS_MIRROR and the keeper has been removed.
        use(player, offering);
        assertTrue(offer.held.method_31574(ModItems.MIRRORWARD));
        assertTrue(player.method_6047().method_7960());
        assertTrue(((RelicStandBlock.Entity) level().method_8321(keeperStand)).held.method_31574(ModItems.MIMICS_MIRROR));
        assertTrue(keeper.method_31481());
        TestGame.leave(player);
        air(List.of(reliquary, seal, offering, keeperStand));
    }

    @Test
    void aSunWardIsSolidOnlyFromItsInwardSideAndFallsWithoutAGlasswright() {
        TestGame.server();
        // INWARD comes from SunWardBlock.inwardFrom with a point ten blocks further along x, and
        // the inside player stands on that +x side.
        class_2338 ward = new class_2338(X + 600, 100, 0);
        set(ward, ModBlocks.SUN_WARD.method_9564().method_11657(SunWardBlock.INWARD,
                SunWardBlock.inwardFrom(ward, X + 610, 0.5)));
        class_3222 inside = TestGame.player(X + 602.5, 100, 0.5);
        class_3222 outside = TestGame.player(X + 598.5, 100, 0.5);
        class_2680 state = level().method_8320(ward);
        // method_1110 is false for the inside player's collision context and true for the outside
        // player's, which is the one-sided solidity the test name describes.
        assertFalse(state.method_26194(level(), ward, class_3726.method_16195(inside)).method_1110());
        assertTrue(state.method_26194(level(), ward, class_3726.method_16195(outside)).method_1110());
        // With no Glasswright placed, the ward cell is empty within 125 ticks.
        TestGame.server().tick(125);
        assertTrue(level().method_8320(ward).method_26215());
        TestGame.leave(inside);
        TestGame.leave(outside);
    }
}
