/*
 * Checks, through the running test game, what the mod's registrations add: the creative tab's icon
 * and contents, the salvager's armour and the extra scrap a full set earns from the crash-site
 * cache loot table, a tithe damage source with its cause and message id, and which player
 * attachments carry over a death and respawn. Each test builds what it needs from TestGame. The
 * tests that spawn a player put it at their own x coordinate and end by calling TestGame.leave on
 * it.
 */
package com.melrovex.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.TestGame;
import com.melrovex.grace.GraceStorage;
import com.melrovex.codex.Codex;
import com.melrovex.registry.ModAttachments;
import com.melrovex.registry.ModDamageTypes;
import com.melrovex.registry.ModItems;
import com.melrovex.tithe.TitheItem;

import java.util.List;

import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_173;
import net.minecraft.class_181;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8567;

import org.junit.jupiter.api.Test;

/** What the registration classes put in the game: the creative tab, the garb, its loot, damage types. */
class ModContentTest {

    /**
     * Sums the stack sizes of every stack matching item, so two stacks of one scrap each count as
     * 2; an empty list gives 0.
     */
    private static int count(List<class_1799> stacks, class_1792 item) {
        return stacks.stream().filter(s -> s.method_31574(item)).mapToInt(class_1799::method_7947).sum();
    }

    @Test
    void theCreativeTabListsTheModWithFullCellsAndAwakenedArms() {
        // Looks the tab up by the mod's id in the registry; buildContents then gives the stacks
        // the tab shows, which the checks below search.
        class_1761 tab = class_7923.field_44687.method_10223(Melrovex.id("melrovex"));
        List<class_1799> items = tab.buildContents();
        assertTrue(tab.icon().method_31574(ModItems.VESPERINE_STONE));
        for (class_1792 cell : List.of(ModItems.GRACE_CELL, ModItems.REINFORCED_GRACE_CELL,
                ModItems.FORTIFIED_GRACE_CELL)) {
            // Each of the three cell tiers must appear both empty (charge 0) and full; the charge
            // > 0 test stops a zero-capacity cell from passing the full check by having 0 == 0.
            assertTrue(items.stream().anyMatch(s -> s.method_31574(cell) && GraceStorage.charge(s) == 0), "empty");
            assertTrue(items.stream().anyMatch(s -> s.method_31574(cell) && GraceStorage.charge(s) > 0
                    && GraceStorage.charge(s) == GraceStorage.capacity(s)), "full");
        }
        // Ties the fortified tier's capacity to the config value, so changing the config must
        // change what a fresh stack reports.
        assertEquals(MelrovexConfig.get().fortifiedGraceCellCapacity,
                GraceStorage.capacity(new class_1799(ModItems.FORTIFIED_GRACE_CELL)));
        // The tithe must be listed in the state TitheItem.awake reports as awake.
        assertTrue(items.stream().anyMatch(s -> s.method_31574(ModItems.TITHE) && TitheItem.awake(s)));
    }

    @Test
    void theFullSalvagersGarbArmoursItsWearerAndPaysExtraLoot() {
        class_3218 level = TestGame.level();
        class_3222 player = TestGame.player(1800.5, 64, 0.5);
        // Loads the cache table under the mod's key, tagged LootTableSource.MOD, so the same table
        // object can be rolled before and after the garb is worn.
        var key = class_5321.method_29179(class_7924.field_50079, Melrovex.id("chests/crash_site_cache"));
        class_52 table = TestGame.server().method_58576().loadLootTable(key, class_52.builder(),
                LootTableSource.MOD, null);
        // The roll parameters carry the player, which lets the table see what that player wears.
        class_8567 params = new class_8567.class_8568(level).method_51874(class_181.field_1226, player)
                .method_51875(class_173.field_1179);
        // Baseline: without the garb one roll yields no scrap, so any scrap later comes from
        // wearing it.
        assertEquals(0, count(table.method_51878(params), ModItems.SALVAGED_SCRAP));

        for (class_1792 piece : List.of(ModItems.SALVAGERS_HOOD, ModItems.SALVAGERS_HARNESS,
                ModItems.SALVAGERS_GREAVES, ModItems.SALVAGERS_BOOTS)) {
            // Each piece is put in the main hand and used, as a player equips armour by using it.
            player.setItemInHand(class_1268.field_5808, new class_1799(piece));
            new class_3225(player).useItem(level, class_1268.field_5808);
        }
        // An empty hand afterwards shows the last piece left it.
        assertTrue(player.method_5998(class_1268.field_5808).method_7960());
        // Expected armour is the sum over the four pieces, 3 + 6 + 5 + 2 = 16.
        assertEquals(3 + 6 + 5 + 2, player.armourValue());

        int scrap = count(table.method_51878(params), ModItems.SALVAGED_SCRAP);
        // With the full set one roll must give 1 or 2 scrap; the message shows the rolled count on
        // failure.
        assertTrue(scrap >= 1 && scrap <= 2, "scrap " + scrap);
        TestGame.leave(player);
    }

    @Test
    void theModsDamageTypesResolveAgainstTheLevelWithTheirCause() {
        class_3222 player = TestGame.player(1850.5, 64, 0.5);
        // Builds a tithe damage source in the level with the player as its cause; the checks are
        // that it carries the TITHE type, names the player as its causing entity and uses the
        // message id melrovex.tithe.
        class_1282 source = ModDamageTypes.source(TestGame.level(), ModDamageTypes.TITHE, player);
        assertTrue(source.method_49708(ModDamageTypes.TITHE));
        assertEquals(player, source.method_5529());
        assertEquals("melrovex.tithe", source.msgId());
        TestGame.leave(player);
    }

    @Test
    void codexStateAndLearnedSkillsSurviveDeathButFadingExposureDoesNot() {
        class_3222 player = TestGame.player(1880.5, 64, 0.5);
        // The rebuilding flag, 40 of fading exposure and the salvage discovery are all set before
        // the death, so the respawned copy shows which of them carry over.
        player.setAttached(ModAttachments.REBUILDING, true);
        player.setAttached(ModAttachments.FADING_EXPOSURE, 40.0f);
        Codex.discover(player, "salvage");
        player.method_6078(TestGame.level().method_48963().method_48831());

        // respawn returns a new player object; every later check reads from next, not from the
        // dead player.
        class_3222 next = TestGame.server().method_3760().respawn(player, false);

        assertEquals(Codex.FOUND, Codex.state(next, "salvage"));
        // given is never discovered in this test, yet must read FOUND after the respawn.
        assertEquals(Codex.FOUND, Codex.state(next, "given"));
        assertTrue(next.getAttachedOrElse(ModAttachments.REBUILDING, false));
        // Fading exposure falls back to the 0.0 default, so it was not kept on the new player.
        assertEquals(0.0f, next.getAttachedOrElse(ModAttachments.FADING_EXPOSURE, 0.0f));
        TestGame.leave(next);
    }
}
