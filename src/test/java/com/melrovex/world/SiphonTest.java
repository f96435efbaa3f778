/*
 * Runs a siphon core's drain-and-bloom cycle end to end on a grass field. A player first places a
 * dirt block by hand; then the core is set. Over 300 ticks the core must turn nearby grass into
 * siphoned turf and mark the biome above it as siphoned fields. It must also leave distant grass
 * and the player's block unchanged, and finish draining. Removing the core and waiting again must
 * bring the grass back and clear the siphoned biome. The radius is forced to 8 for the run and
 * restored in finally, where the field is also cleared.
 */
package com.melrovex.world;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.MelrovexConfig;
import com.melrovex.TestGame;
import com.melrovex.registry.ModBiomes;
import com.melrovex.registry.ModBlocks;
import com.melrovex.siphon.SiphonBiomes;
import com.melrovex.siphon.SiphonCoreBlock;

import net.minecraft.class_1268;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3965;

import org.junit.jupiter.api.Test;

/** A siphon core draining a grass field and blooming it back, at x = 17000..17999. */
class SiphonTest {

    /**
     * The level is shared with the other test classes; this test builds at x 17000 to keep apart.
     */
    private static final class_3218 LEVEL = TestGame.level();
    /** The dirt block item a player holds (the stand-in item list has none). */
    private static final class_1747 DIRT = new class_1747(class_2246.field_10566, new class_1792.class_1793());

    @Test
    void aCoreDrainsTheFieldAroundItAndBreakingItBloomsTheFieldBack() {
        MelrovexConfig config = MelrovexConfig.get();
        int radius = config.siphonCoreRadius;
        // Radius 8 puts near (offset 2 and 1) inside it and far (offset 20) outside it.
        config.siphonCoreRadius = 8;
        class_2338 core = new class_2338(17000, 100, 0);
        class_2338 near = core.method_10069(2, -1, 1);
        class_2338 far = core.method_10069(20, -1, 0);
        class_2338 placed = core.method_10069(-1, 0, -2);
        try {
            // Grass floor one below the core, 41 by 41 = 1681 blocks, reaching far at +20.
            for (int dx = -20; dx <= 20; dx++) {
                for (int dz = -20; dz <= 20; dz++) {
                    LEVEL.method_8652(core.method_10069(dx, -1, dz), class_2246.field_10219.method_9564(), 3);
                }
            }
            // A player sets a dirt block on the field: it is theirs, and the drain leaves it.
            class_3222 player = TestGame.player(16990.5, 100, 0.5);
            player.setItemInHand(class_1268.field_5808, new class_1799(DIRT));
            // Clicks the floor block under placed, so the dirt lands at placed itself, one above
            // the floor; the assert below confirms it.
            new class_3225(player).useItemOn(LEVEL, class_1268.field_5808,
                    new class_3965(class_243.method_24953(placed.method_10074()), class_2350.field_11036, placed.method_10074(), false));
            TestGame.leave(player);
            assertTrue(LEVEL.method_8320(placed).method_27852(class_2246.field_10566));

            LEVEL.method_8652(core, ModBlocks.SIPHON_CORE.method_9564(), 3);
            // Five ticks in, the core must already report DRAINING; after 300 more ticks it must
            // have finished and cleared that state.
            TestGame.server().tick(5);
            assertTrue(LEVEL.method_8320(core).method_11654(SiphonCoreBlock.DRAINING));
            TestGame.server().tick(300);

            assertTrue(LEVEL.method_8320(near).method_27852(ModBlocks.SIPHONED_TURF));
            // The biome is read one block above the turf, at core height.
            assertTrue(LEVEL.method_23753(near.method_10084()).method_40225(ModBiomes.SIPHONED_FIELDS));
            assertTrue(SiphonBiomes.isSiphoned(LEVEL, near.method_10084()));
            assertTrue(LEVEL.method_8320(far).method_27852(class_2246.field_10219));
            // The player's dirt lies inside the radius yet must stay dirt.
            assertTrue(LEVEL.method_8320(placed).method_27852(class_2246.field_10566));
            assertFalse(SiphonBiomes.isSiphoned(LEVEL, far.method_10084()));
            assertFalse(LEVEL.method_8320(core).method_11654(SiphonCoreBlock.DRAINING));

            // Setting air where the core was removes it, and 300 ticks let the field bloom back.
            LEVEL.method_8652(core, class_2246.field_10124.method_9564(), 3);
            TestGame.server().tick(300);
            assertTrue(LEVEL.method_8320(near).method_27852(class_2246.field_10219));
            assertFalse(SiphonBiomes.isSiphoned(LEVEL, near.method_10084()));
        } finally {
            config.siphonCoreRadius = radius;
            // Clears the player's dirt and then the whole 41 by 41 floor.
            LEVEL.method_8652(placed, class_2246.field_10124.method_9564(), 3);
            for (int dx = -20; dx <= 20; dx++) {
                for (int dz = -20; dz <= 20; dz++) {
                    LEVEL.method_8652(core.method_10069(dx, -1, dz), class_2246.field_10124.method_9564(), 3);
                }
            }
        }
    }
}
