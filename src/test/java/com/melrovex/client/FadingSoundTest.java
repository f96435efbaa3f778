/*
 * Checks that a played sound comes out at full volume, then at the configured deep-stage volume
 * while the player has the fading effect at amplifier 2, then at full volume again once the effect
 * is removed. Each check is preceded by a client tick, which lets the client pick up the current
 * effect state.
 */
package com.melrovex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.melrovex.MelrovexConfig;
import com.melrovex.TestGame;
import com.melrovex.registry.ModEffects;

import net.fabricmc.loader.impl.Knot;
import net.minecraft.class_1109;
import net.minecraft.class_1144;
import net.minecraft.class_1293;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3417;

import org.junit.jupiter.api.Test;

/** The game's sounds as the local player fades. */
class FadingSoundTest {

    /**
     * Plays one sound at volume and pitch 1.0 and returns the volume the engine reports for it, so
     * any result other than 1.0 reflects an adjustment made during playback.
     */
    private static float played(class_310 mc) {
        class_1109 sound = class_1109.method_4757(class_3417.field_14703, 1.0F, 1.0F);
        class_1144 sounds = mc.method_1483();
        sounds.method_4873(sound);
        return sounds.engine().volume(sound);
    }

    @Test
    void aDeeplyFadedPlayerHearsSoundsAtTheDeepStagesVolumeAndAnUnfadedOneAtFullVolume() {
        TestGame.server();
        class_310 mc = class_310.method_1551();
        class_3222 player = Knot.player();
        mc.tickClient();
        assertEquals(1.0F, played(mc), 1e-6);
        // The long duration keeps the effect active through the check, and amplifier 2 is the
        // level expected to select the deep stage.
        player.method_6092(new class_1293(ModEffects.FADING, 2000, 2));
        try {
            mc.tickClient();
            assertEquals(MelrovexConfig.get().fadingVolumeDeep, played(mc), 1e-6);
        } finally {
            // Runs even if the assertion fails, so the player is not left faded.
            player.method_6016(ModEffects.FADING);
        }
        // Ticks again so the removal is applied before full volume is checked.
        mc.tickClient();
        assertEquals(1.0F, played(mc), 1e-6);
    }
}
