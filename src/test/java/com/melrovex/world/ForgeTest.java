/*
 * Tests the Litany Forge at x 15000 and up. Carrying a Sun core teaches Sunforging. The Forge
 * heart, used by a player, reports first a missing structure and then a missing core, wakes once
 * given a core, opens ForgeMenu, and gives the core back when used while sneaking. Breaking the
 * heart while it is making something drops the item being made. Each test rebuilds the structure
 * from ForgeStructure's stone and pillar positions and sets them all back to air at the end.
 */
package com.melrovex.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.TestGame;
import com.melrovex.forge.ForgeHeartBlockEntity;
import com.melrovex.forge.ForgeMenu;
import com.melrovex.forge.ForgeStructure;
import com.melrovex.foundry.Sunforging;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3965;

import org.junit.jupiter.api.Test;

/** The Litany Forge and the Sun core, at x = 15000..15999. */
class ForgeTest {

    private static final class_3218 LEVEL = TestGame.level();

    @Test
    void carryingASunCoreTeachesSunforging() {
        class_3222 player = TestGame.player(15000.5, 100, 0.5);
        assertFalse(Sunforging.knows(player));
        // Only putting the core into the inventory is enough; ten ticks let the server notice it
        // and mark the player as knowing Sunforging.
        player.method_31548().method_7394(new class_1799(ModItems.SUN_CORE));
        TestGame.server().tick(10);
        assertTrue(Sunforging.knows(player));
        TestGame.leave(player);
    }

    @Test
    void theForgeHeartReportsWhatIsMissingTakesACoreWakesAndOpensItsScreen() {
        class_2338 heart = new class_2338(15000, 100, 20);
        LEVEL.method_8652(heart, ModBlocks.FORGE_HEART.method_9564(), 3);
        class_3222 player = TestGame.player(15003.5, 100, 20.5);
        // Selects the last hotbar slot; later setItemInHand calls put the core in that selected
        // hand.
        player.method_31548().field_7545 = 8;

        // A lone heart with no stones or pillars answers with the missing message, checked against
        // the player's last message only.
        use(player, heart);
        assertTrue(lastIs(player, "message.melrovex.forge.missing"));
        List<class_2338> built = new ArrayList<>();
        // Each placed position is kept in built so that cleanup can clear exactly what the test
        // added.
        for (class_2338 stone : ForgeStructure.stones(heart)) {
            LEVEL.method_8652(stone, ModBlocks.FORGE_STONE.method_9564(), 3);
            built.add(stone);
        }
        for (class_2338 pillar : ForgeStructure.pillars(heart)) {
            LEVEL.method_8652(pillar, ModBlocks.FORGE_PILLAR.method_9564(), 3);
            built.add(pillar);
        }
        // With the structure whole but an empty hand, the heart asks for a core instead.
        use(player, heart);
        assertTrue(lastIs(player, "message.melrovex.forge.no_core"));

        player.setItemInHand(class_1268.field_5808, new class_1799(ModItems.SUN_CORE));
        // The heart takes the core out of the hand; twenty ticks later its block entity reports
        // awake.
        use(player, heart);
        assertTrue(player.method_6047().method_7960());
        TestGame.server().tick(20);
        assertTrue(((ForgeHeartBlockEntity) LEVEL.method_8321(heart)).awake);
        // Once awake, a plain use opens ForgeMenu; it is closed before the sneaking use that
        // follows.
        use(player, heart);
        assertTrue(player.openMenu() instanceof ForgeMenu);
        player.method_7346();

        // Using while sneaking returns the core to the inventory, and twenty ticks later the heart
        // is no longer awake.
        player.setShiftKeyDown(true);
        use(player, heart);
        assertTrue(player.method_31548().findSlot(ModItems.SUN_CORE) >= 0);
        TestGame.server().tick(20);
        assertFalse(((ForgeHeartBlockEntity) LEVEL.method_8321(heart)).awake);
        TestGame.leave(player);
        // The heart is cleared with the rest, and the null block entity afterwards shows it was
        // removed.
        built.add(heart);
        for (class_2338 pos : built) {
            LEVEL.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        }
        assertNull(LEVEL.method_8321(heart));
    }

    @Test
    void breakingTheHeartMidAssemblyDropsTheItemBeingMade() {
        class_2338 heart = new class_2338(15100, 100, 20);
        LEVEL.method_8652(heart, ModBlocks.FORGE_HEART.method_9564(), 3);
        List<class_2338> built = new ArrayList<>(ForgeStructure.stones(heart));
        built.forEach(stone -> LEVEL.method_8652(stone, ModBlocks.FORGE_STONE.method_9564(), 3));
        for (class_2338 pillar : ForgeStructure.pillars(heart)) {
            LEVEL.method_8652(pillar, ModBlocks.FORGE_PILLAR.method_9564(), 3);
            built.add(pillar);
        }
        class_3222 player = TestGame.player(15103.5, 100, 20.5);
        player.setItemInHand(class_1268.field_5808, new class_1799(ModItems.SUN_CORE));
        use(player, heart);
        TestGame.server().tick(20);
        use(player, heart);
        ForgeMenu menu = (ForgeMenu) player.openMenu();
        // Slot 0 gets four salvaged scrap and slot 1 gilded fittings, the inputs recipe 0 needs.
        menu.method_7611(0).method_53512(new class_1799(ModItems.SALVAGED_SCRAP, 4));
        menu.method_7611(1).method_53512(new class_1799(ModItems.GILDED_FITTINGS));
        // Recipe 0 of the sun forge, by id, is forge/salvagers_boots.
        assertTrue(menu.method_7604(player, 0));
        player.method_7346();
        // Five ticks pass so that making has begun but is not finished when the heart is broken.
        TestGame.server().tick(5);

        assertTrue(player.gameMode.destroyBlock(heart));
        // Exactly one salvager's boots item must lie within 2 blocks of the heart.
        List<class_1542> boots = LEVEL.method_8390(class_1542.class, new class_238(heart).method_1014(2),
                e -> e.item().method_31574(ModItems.SALVAGERS_BOOTS));
        assertEquals(1, boots.size());
        TestGame.leave(player);
        // Every dropped item within 3 blocks is discarded before the structure is cleared.
        LEVEL.method_8390(class_1542.class, new class_238(heart).method_1014(3), e -> true)
                .forEach(class_1542::method_31472);
        built.forEach(pos -> LEVEL.method_8652(pos, class_2246.field_10124.method_9564(), 3));
    }

    private static void use(class_3222 player, class_2338 pos) {
        // Aims at the centre of the block's top face, as a player clicking it would.
        class_3965 hit = new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false);
        new class_3225(player).useItemOn(LEVEL, class_1268.field_5808, hit);
    }

    private static boolean lastIs(class_3222 player, String key) {
        List<class_2561> messages = player.messages();
        // Only the newest message counts; an empty list returns false rather than failing on
        // getLast.
        return !messages.isEmpty() && messages.getLast().method_10851() instanceof class_2588 t
                && t.method_11022().equals(key);
    }
}
