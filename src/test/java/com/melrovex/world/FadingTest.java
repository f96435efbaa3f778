/*
 * Tests the Fading on players at x 14000 and up: exposure written straight into the player's
 * attachment is turned into a stage within a few ticks, and stages decide whether regeneration is
 * blocked and whether weakness is applied. Eating a Vesper Plum resets exposure and the stage and
 * grants Vivid.
 */
package com.melrovex.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.MelrovexConfig;
import com.melrovex.TestGame;
import com.melrovex.fading.Fading;
import com.melrovex.registry.ModAttachments;
import com.melrovex.registry.ModEffects;
import com.melrovex.registry.ModItems;

import net.minecraft.class_1268;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_3225;

import org.junit.jupiter.api.Test;

/** Fading stages and the Vesper Plum, for players standing at x = 14000..14999. */
class FadingTest {

    @Test
    void exposureIsReadIntoStagesAndTheDeepStageAddsWeakness() {
        MelrovexConfig config = MelrovexConfig.get();
        class_3222 player = TestGame.player(14000.5, 100, 0.5);
        // Exposure is set 5 above a stage threshold so the reading lands clearly in that stage;
        // ten ticks give the server time to turn exposure into a stage.
        player.setAttached(ModAttachments.FADING_EXPOSURE, config.fadingStageDeeper + 5.0f);
        TestGame.server().tick(10);
        assertEquals(Fading.STAGE_DEEPER, Fading.stage(player));
        assertTrue(Fading.blocksRegeneration(player));
        // At the deeper stage regeneration is blocked but weakness is not applied; moving exposure
        // to the deep threshold then adds weakness.
        assertFalse(player.method_6059(class_1294.field_5911));

        player.setAttached(ModAttachments.FADING_EXPOSURE, config.fadingStageDeep + 5.0f);
        TestGame.server().tick(10);
        assertEquals(Fading.STAGE_DEEP, Fading.stage(player));
        assertTrue(player.method_6059(class_1294.field_5911));
        TestGame.leave(player);
    }

    @Test
    void eatingAVesperPlumClearsTheFadingAndHoldsItOffWithVivid() {
        MelrovexConfig config = MelrovexConfig.get();
        // This player stands at z 20.5, apart from the first test's player.
        class_3222 player = TestGame.player(14000.5, 100, 20.5);
        player.setAttached(ModAttachments.FADING_EXPOSURE, config.fadingStageDeep + 5.0f);
        TestGame.server().tick(10);
        assertEquals(Fading.STAGE_DEEP, Fading.stage(player));

        player.setItemInHand(class_1268.field_5808, new class_1799(ModItems.VESPER_PLUM));
        new class_3225(player).useItem(TestGame.level(), class_1268.field_5808);
        // Forty ticks cover the time to eat the plum held in the main hand.
        TestGame.server().tick(40);
        // The -1 default makes a missing attachment fail this check, so it only passes when
        // exposure is stored as exactly 0.
        assertEquals(0.0f, player.getAttachedOrElse(ModAttachments.FADING_EXPOSURE, -1.0f));
        assertEquals(Fading.STAGE_NONE, Fading.stage(player));
        assertFalse(player.method_6059(class_1294.field_5911));
        assertTrue(player.method_6059(ModEffects.VIVID));
        // The plum is consumed, which leaves the main hand empty.
        assertTrue(player.method_6047().method_7960());
        TestGame.leave(player);
    }
}
