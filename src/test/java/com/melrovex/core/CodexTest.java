/*
 * Exercises the Codex from both sides of the game. On the server, a joining player gets one CODEX
 * item or has it dropped when the inventory is full, ticks mark ids FOUND for carried items,
 * effects, nearby mobs and places, and a champion's death marks nearby players. Found ids other
 * than has. path ids are sent as Codex.Found payloads and show on the client as a single stacking
 * toast, while Codex.Mark payloads from the client can raise an entry only up to READ. Tests that
 * change Knot.player() copy Codex.states first and restore the copy with setAttached. The other
 * tests make their own players between x 1000 and 1200 and remove them with TestGame.leave.
 */
package com.melrovex.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.TestGame;
import com.melrovex.client.codex.CodexScreen;
import com.melrovex.client.codex.CodexToast;
import com.melrovex.codex.Codex;
import com.melrovex.registry.ModAttachments;
import com.melrovex.registry.ModEffects;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;
import com.melrovex.spire.Herald;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.impl.networking.LocalPayloads;
import net.fabricmc.loader.impl.Knot;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.junit.jupiter.api.Test;

/** The Codex: given on first join, filled in as players go, promoted by the client, shown on the client. */
class CodexTest {

    /**
     * Counts are summed over every inventory slot holding a CODEX, so two codices, whether stacked
     * in one slot or spread over two, give 2 and fail the once-only checks.
     */
    private static int codices(class_3222 player) {
        int n = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            if (player.method_31548().method_5438(i).method_31574(ModItems.CODEX)) {
                n += player.method_31548().method_5438(i).method_7947();
            }
        }
        return n;
    }

    @Test
    void aPlayerJoiningForTheFirstTimeGetsTheCodexOnceOrHasItDroppedWhenFull() {
        class_3222 player = TestGame.player(1000.5, 64, 0.5);
        assertEquals(1, codices(player));
        // Disconnecting and joining again must not give a second codex, so the count stays at 1.
        TestGame.server().disconnect(player);
        TestGame.server().join(player);
        assertEquals(1, codices(player));
        TestGame.leave(player);

        class_3218 level = TestGame.level();
        // This player is built by hand and every slot is filled with 64 scrap before joining,
        // leaving the codex no room in the inventory.
        class_3222 full = new class_3222(level, "Full", UUID.randomUUID());
        full.method_5814(1010.5, 64, 0.5);
        for (int i = 0; i < full.method_31548().method_5439(); i++) {
            full.method_31548().method_5447(i, new class_1799(ModItems.SALVAGED_SCRAP, 64));
        }
        level.method_8649(full);
        TestGame.server().join(full);
        assertEquals(0, codices(full));
        // Exactly one CODEX item entity must lie within 4 blocks of the full player's box, and the
        // "given" entry is FOUND even though the item never entered the inventory.
        List<class_1542> dropped = level.method_8390(class_1542.class, full.method_5829().method_1014(4),
                e -> e.item().method_31574(ModItems.CODEX));
        assertEquals(1, dropped.size());
        assertEquals(Codex.FOUND, Codex.state(full, "given"));
        dropped.forEach(class_1297::method_31472);
        TestGame.leave(full);
    }

    @Test
    void carriedItemsTheFadingEffectAndASeenMobAreFoundWithinASecond() {
        class_3218 level = TestGame.level();
        class_3222 player = TestGame.player(1100.5, 64, 0.5);
        player.method_31548().method_7394(new class_1799(ModItems.SALVAGED_SCRAP));
        player.method_31548().method_7394(new class_1799(ModItems.SALVAGE_BENCH));
        class_1799 letter = new class_1799(ModItems.LETTER_HOME);
        // The letter stack carries a Letter value of 7 in its field_49628 data before it is added
        // to the inventory.
        class_9279.method_57452(class_9334.field_49628, letter, tag -> tag.method_10569("Letter", 7));
        player.method_31548().method_7394(letter);
        player.method_6092(new class_1293(ModEffects.FADING, 400));
        class_1297 mob = ModEntities.VOWSWORN.method_5883(level);
        mob.method_5814(1106.5, 64, 0.5);
        level.method_8649(mob);

        // Twenty server ticks make up the one second the test allows for every find.
        TestGame.server().tick(20);

        // Besides the carried items, the effect and the VOWSWORN 6 blocks away,
        // landing_spires.deserters_corner must also be found for a player standing at 1100.5, 64,
        // 0.5.
        for (String id : List.of("salvage", "salvage_bench", "has.salvage_bench", "fading", "vowsworn",
                "landing_spires.deserters_corner")) {
            assertEquals(Codex.FOUND, Codex.state(player, id), id);
        }
        List<String> sent = new ArrayList<>();
        for (var payload : LocalPayloads.sentTo(player)) {
            if (payload instanceof Codex.Found found) {
                sent.add(found.id());
            }
        }
        assertTrue(sent.containsAll(List.of("salvage", "salvage_bench", "fading", "vowsworn",
                "landing_spires.deserters_corner")), sent.toString());
        // has.salvage_bench is FOUND on the server, yet no Codex.Found payload carries it.
        assertFalse(sent.contains("has.salvage_bench"), "path ids stay on the server");

        // A spectator is not looked at.
        class_3222 spectator = TestGame.player(1100.5, 64, 3.5);
        spectator.setGameMode(false, true);
        spectator.method_31548().method_7394(new class_1799(ModItems.RAW_GRACE));
        TestGame.server().tick(20);
        // Twenty ticks of holding RAW_GRACE leave the spectator's grace entry at NOT.
        assertEquals(Codex.NOT, Codex.state(spectator, "grace"));

        mob.method_31472();
        TestGame.leave(spectator);
        TestGame.leave(player);
    }

    @Test
    void playersNearAChampionWhenItDiesHaveItBeaten() {
        class_3218 level = TestGame.level();
        class_3222 near = TestGame.player(1200.5, 64, 0.5);
        // far stands 80 blocks from the Herald at z 10.5, while near stands 10 blocks away; only
        // near may get the beaten entry.
        class_3222 far = TestGame.player(1200.5, 64, 90.5);
        Herald herald = ModEntities.HERALD.method_5883(level);
        herald.method_5814(1200.5, 64, 10.5);
        level.method_8649(herald);

        // method_6078 is called directly with a damage source and no tick follows, so the beaten
        // entries must be set while that call runs.
        herald.method_6078(level.method_48963().method_48831());

        assertEquals(Codex.FOUND, Codex.state(near, "beaten.herald"));
        assertEquals(Codex.NOT, Codex.state(far, "beaten.herald"));
        herald.method_31472();
        TestGame.leave(near);
        TestGame.leave(far);
    }

    @Test
    void findsSentToTheClientShowOneToastThatStacksThem() {
        class_3222 player = Knot.player();
        // The states are copied before the change so they can be restored, and the three ids are
        // removed from a second copy so discovering them counts as new.
        var before = new HashMap<>(Codex.states(player));
        var without = new HashMap<>(before);
        without.keySet().removeAll(List.of("grace", "vesper_plum", "has.grace_cell"));
        player.setAttached(ModAttachments.CODEX, without);
        var toasts = class_310.method_1551().method_1566();
        toasts.clear();

        Codex.discover(player, "has.grace_cell");
        // A has. path id is recorded but shows no toast.
        assertTrue(toasts.shown().isEmpty(), "a path id shows nothing");
        Codex.discover(player, "grace");
        Codex.discover(player, "vesper_plum");
        // Two ordinary finds in a row produce one CodexToast, because the second stacks into the
        // first instead of opening another.
        assertEquals(1, toasts.shown().size());
        assertInstanceOf(CodexToast.class, toasts.shown().getFirst());

        toasts.clear();
        player.setAttached(ModAttachments.CODEX, before);
    }

    @Test
    void theClientPromotesAFoundEntryOnlyUpwardsAndNeverPastRead() {
        class_3222 player = Knot.player();
        var before = new HashMap<>(Codex.states(player));
        Codex.discover(player, "iris_lens");

        // Each Mark goes through ClientPlayNetworking and is checked straight after. READ raises
        // the entry, a later SEEN is lower and ignored, READ + 1 is past the top and refused, and
        // mirror_mimic, never found, stays NOT even when marked SEEN.
        ClientPlayNetworking.send(new Codex.Mark("iris_lens", Codex.READ));
        assertEquals(Codex.READ, Codex.state(player, "iris_lens"));
        ClientPlayNetworking.send(new Codex.Mark("iris_lens", Codex.SEEN));
        assertEquals(Codex.READ, Codex.state(player, "iris_lens"));
        ClientPlayNetworking.send(new Codex.Mark("iris_lens", Codex.READ + 1));
        assertEquals(Codex.READ, Codex.state(player, "iris_lens"));
        ClientPlayNetworking.send(new Codex.Mark("mirror_mimic", Codex.SEEN));
        assertEquals(Codex.NOT, Codex.state(player, "mirror_mimic"));

        player.setAttached(ModAttachments.CODEX, before);
    }

    @Test
    void usingTheCodexOnTheClientOpensItsScreenAndItsTooltipCountsFinds() {
        class_310 client = class_310.method_1551();
        var local = client.field_1724;
        class_1799 before = local.method_5998(class_1268.field_5808);
        local.setItemInHand(class_1268.field_5808, new class_1799(ModItems.CODEX));

        // method_7836 on the client level opens a CodexScreen, and method_1507(null) closes it so
        // later tests have no screen open.
        ModItems.CODEX.method_7836(client.field_1687, local, class_1268.field_5808);
        assertInstanceOf(CodexScreen.class, client.field_1755);
        client.method_1507(null);

        List<class_2561> tooltip = new ArrayList<>();
        // The tooltip must have two lines. The second is a translation of
        // item.melrovex.codex.found whose two arguments are the local player's found count and
        // then the total number of Codex entries.
        ModItems.CODEX.method_7851(new class_1799(ModItems.CODEX), class_1792.class_9635.EMPTY, tooltip,
                class_1836.NORMAL);
        assertEquals(2, tooltip.size());
        class_2588 count = (class_2588) tooltip.get(1).method_10851();
        assertEquals("item.melrovex.codex.found", count.method_11022());
        assertEquals(Codex.foundCount(local), count.method_11023()[0]);
        assertEquals(Codex.ENTRIES.size(), count.method_11023()[1]);
        local.setItemInHand(class_1268.field_5808, before);
    }
}
