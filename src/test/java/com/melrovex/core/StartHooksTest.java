/*
 * Checks two reactions that show only after the server ticks: a sanctum door with a lit bellstone
 * in its frame unseals a nearby reliquary but not a distant one, and an offering niche with a lit
 * bellstone above it makes friendly the pilgrim homed beside the niche but not one homed
 * elsewhere. Each test builds its blocks in the shared level, ticks the server 10 times, checks
 * the result and removes what it made with clear.
 */
package com.melrovex.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.TestGame;
import com.melrovex.chasm.ReliquaryBlock;
import com.melrovex.light.BellstoneBlock;
import com.melrovex.pilgrim.WaywardPilgrim;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModEntities;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

import org.junit.jupiter.api.Test;

/** The cross-package hooks Melrovex.onInitialize wires: sanctum doors unseal reliquaries, shrines befriend pilgrims. */
class StartHooksTest {

    /**
     * Writes air with flags 3 at each given position.
     */
    private static void clear(class_3218 level, class_2338... positions) {
        for (class_2338 pos : positions) {
            level.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        }
    }

    @Test
    void aSanctumDoorOpeningUnsealsTheReliquariesNearIt() {
        class_3218 level = TestGame.level();
        class_2338 anchor = new class_2338(1550, 70, 0);
        // near is 4 blocks south of the door and far 20; only the near reliquary must unseal.
        class_2338 near = new class_2338(1550, 70, 4);
        class_2338 far = new class_2338(1550, 70, 20);
        level.method_8652(anchor, ModBlocks.SANCTUM_DOOR.method_9564(), 3);
        level.method_8652(near, ModBlocks.RELIQUARY.method_9564(), 3);
        level.method_8652(far, ModBlocks.RELIQUARY.method_9564(), 3);
        // A lit bellstone in the leaf's frame, two across from the anchor (the door faces north).
        class_2338 bell = anchor.method_10069(2, 0, 0);
        level.method_8652(bell, ModBlocks.BELLSTONE.method_9564().method_11657(BellstoneBlock.LIT, true), 3);
        // Precondition: the near reliquary starts sealed, so the later change comes from the
        // ticks.
        assertTrue(((ReliquaryBlock.Entity) level.method_8321(near)).sealed());

        TestGame.server().tick(10);

        assertFalse(((ReliquaryBlock.Entity) level.method_8321(near)).sealed());
        assertTrue(((ReliquaryBlock.Entity) level.method_8321(far)).sealed());
        clear(level, bell, near, far, anchor);
    }

    @Test
    void aSolvedShrineBefriendsThePilgrimsKeepingIt() {
        class_3218 level = TestGame.level();
        class_2338 niche = new class_2338(1580, 70, 0);
        WaywardPilgrim keeper = ModEntities.WAYWARD_PILGRIM.method_5883(level);
        keeper.method_5814(1583.5, 70, 0.5);
        // The keeper's home is two east of the niche and the stranger's 40 east; both stand within
        // a few blocks, yet only the keeper must become friendly.
        keeper.setHome(niche.method_10069(2, 0, 0));
        level.method_8649(keeper);
        WaywardPilgrim stranger = ModEntities.WAYWARD_PILGRIM.method_5883(level);
        stranger.method_5814(1583.5, 70, 3.5);
        stranger.setHome(niche.method_10069(40, 0, 0));
        level.method_8649(stranger);
        level.method_8652(niche, ModBlocks.OFFERING_NICHE.method_9564(), 3);
        class_2338 bell = niche.method_10084();
        level.method_8652(bell, ModBlocks.BELLSTONE.method_9564().method_11657(BellstoneBlock.LIT, true), 3);

        TestGame.server().tick(10);

        assertTrue(keeper.isFriendly());
        assertFalse(stranger.isFriendly());
        // Both pilgrims are discarded before the blocks are cleared.
        keeper.method_31472();
        stranger.method_31472();
        clear(level, bell, niche);
    }
}
