/*
 * Drives a Wayward Pilgrim through the game's own interaction, damage and block-placement paths,
 * and reads its replies from the translation key of the player's newest chat message. The first
 * test walks one pilgrim from keeping vigil, to trading, to wary. It does this by flipping the
 * Friendly flag in its saved data and then striking it. The second test builds a small shrine: a
 * stone floor, an offering niche, a bellstone and later a light font. It checks that the font's
 * arrival unseals the niche and befriends the keeper. Each test removes the entities and blocks it
 * added at its end.
 */
package com.melrovex.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.TestGame;
import com.melrovex.light.LightFontBlock;
import com.melrovex.pilgrim.WaywardPilgrim;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModEntities;
import com.melrovex.wayshrine.OfferingNicheBlock;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

/** The Wayward Pilgrim's trading and its shrine, at x = 18000..18499. */
class PilgrimTest {

    /**
     * One level is shared by both tests; each builds at its own x so their blocks and entities
     * stay apart.
     */
    private static final class_3218 LEVEL = TestGame.level();

    @Test
    void aPilgrimKeepsVigilUntilFriendlyThenTradesAndTurnsWaryWhenStruck() {
        WaywardPilgrim pilgrim = ModEntities.WAYWARD_PILGRIM.method_5883(LEVEL);
        pilgrim.method_5814(18000.5, 100, 0.5);
        LEVEL.method_8649(pilgrim);
        // The player stands two blocks from the pilgrim along x.
        class_3222 player = TestGame.player(18002.5, 100, 0.5);
        player.method_31548().field_7545 = 8;

        pilgrim.method_5688(player, class_1268.field_5808);
        // An unbefriended pilgrim answers only with the vigil line and opens no trade, so no
        // trading partner is set.
        assertTrue(lastIs(player, "entity.melrovex.wayward_pilgrim.vigil"));
        assertNull(pilgrim.method_8257());

        // Befriended, as a solved shrine (or a saved pilgrim with Friendly:1b) leaves it.
        class_2487 saved = pilgrim.save(new class_2487());
        // Only the Friendly key is changed; the rest of the saved data is loaded back as it was.
        saved.method_10556("Friendly", true);
        pilgrim.load(saved);
        pilgrim.method_5688(player, class_1268.field_5808);
        assertEquals(player, pilgrim.method_8257());
        // The bound is at least five: two fixed and three pooled offers. Using >= lets the pool
        // grow without breaking the test.
        assertTrue(pilgrim.method_8264().size() >= 5, "2 fixed and 3 pooled offers");

        // One point of damage sourced from the player must close the open trade, and the next
        // interaction must give the wary line instead of trading.
        pilgrim.method_5643(LEVEL.method_48963().method_48802(player), 1.0f);
        assertNull(pilgrim.method_8257());
        pilgrim.method_5688(player, class_1268.field_5808);
        assertTrue(lastIs(player, "entity.melrovex.wayward_pilgrim.wary"));
        TestGame.leave(player);
        pilgrim.method_31472();
    }

    @Test
    void aBellstoneRingingBesideTheOfferingNicheSolvesTheShrineAndBefriendsItsKeeper() {
        class_2338 niche = new class_2338(18200, 100, 0);
        // The bellstone sits one block along x from the niche. The font, at niche + 5, is placed
        // only after the sealed baseline is checked.
        class_2338 bell = niche.method_10069(1, 0, 0);
        class_2338 font = niche.method_10069(5, 0, 0);
        // Stone floor one below the niche, from x-4..x+6 and z-2..z+8: 11 by 11 = 121 blocks, wide
        // enough to hold the keeper spawned four blocks along z.
        for (class_2338 pos : class_2338.method_10097(niche.method_10069(-4, -1, -2), niche.method_10069(6, -1, 8))) {
            LEVEL.method_8652(pos.method_10062(), class_2246.field_10340.method_9564(), 3);
        }
        LEVEL.method_8652(niche, ModBlocks.OFFERING_NICHE.method_9564(), 3);
        LEVEL.method_8652(bell, ModBlocks.BELLSTONES[0].method_9564(), 3);
        WaywardPilgrim.spawnKeeper(LEVEL, niche.method_10069(0, 0, 4), niche);
        // Finds the keeper within eight blocks of the niche. getFirst throws if spawnKeeper made
        // none, so the test fails right here in that case.
        WaywardPilgrim keeper = LEVEL.method_18467(WaywardPilgrim.class, new class_238(niche).method_1014(8)).getFirst();
        // With only the bellstone present, 20 ticks must leave the niche sealed and the keeper
        // unfriendly; this is the baseline the font then changes.
        TestGame.server().tick(20);
        assertTrue(LEVEL.method_8320(niche).method_11654(OfferingNicheBlock.SEALED));
        assertFalse(keeper.isFriendly());

        // The font at niche + 5 is faced with field_11039 so its beam crosses the four blocks back
        // to the bellstone; that ringing is what must unseal the niche and befriend the keeper.
        LEVEL.method_8652(font, ModBlocks.LIGHT_FONTS[0].method_9564().method_11657(LightFontBlock.FACING, class_2350.field_11039), 3);
        TestGame.server().tick(20);
        assertFalse(LEVEL.method_8320(niche).method_11654(OfferingNicheBlock.SEALED));
        assertTrue(keeper.isFriendly());

        // The keeper goes first, then the font, bellstone and niche, and the floor last.
        keeper.method_31472();
        for (class_2338 pos : new class_2338[] {font, bell, niche}) {
            LEVEL.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        }
        for (class_2338 pos : class_2338.method_10097(niche.method_10069(-4, -1, -2), niche.method_10069(6, -1, 8))) {
            LEVEL.method_8652(pos.method_10062(), class_2246.field_10124.method_9564(), 3);
        }
    }

    /**
     * True only when the newest message is translatable with exactly this key. An empty message
     * list gives false rather than an exception from getLast.
     */
    private static boolean lastIs(class_3222 player, String key) {
        List<class_2561> messages = player.messages();
        return !messages.isEmpty() && messages.getLast().method_10851() instanceof class_2588 t
                && t.method_11022().equals(key);
    }
}
