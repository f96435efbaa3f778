/*
 * Boots the game through TestGame and checks three things. Every registry holds this mod's content
 * under the mod's own ids. Using the survey glass through the server's interaction path turns on
 * the vanilla scoping flag. One second of server ticks runs the fading handler exactly once on a
 * player's stored exposure.
 */
package com.melrovex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrovex.registry.ModAttachments;
import com.melrovex.registry.ModBlockEntities;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModComponents;
import com.melrovex.registry.ModEffects;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;
import com.melrovex.registry.ModMenus;
import com.melrovex.registry.ModParticles;
import com.melrovex.registry.ModRecipes;
import com.melrovex.registry.ModSounds;
import com.melrovex.registry.ModStructures;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

/** The mod started as the start program starts it: registries, a common mixin, the tick handlers. */
class StartTest {

    @Test
    void registriesHoldTheModsContentUnderItsIds() {
        // Booting comes first, since the registries are only filled during start-up.
        TestGame.server();
        // Each line looks up the id of one registered object in its registry and compares it with
        // the mod's id for it. The same name may appear in two registries, as with siphon_core for
        // both block and block entity.
        assertEquals(Melrovex.id("siphon_core"), class_7923.field_41175.method_10221(ModBlocks.SIPHON_CORE));
        assertEquals(Melrovex.id("survey_glass"), class_7923.field_41178.method_10221(ModItems.SURVEY_GLASS));
        assertEquals(Melrovex.id("herald"), class_7923.field_41177.method_10221(ModEntities.HERALD));
        assertEquals(Melrovex.id("siphon_core"), class_7923.field_41181.method_10221(ModBlockEntities.SIPHON_CORE));
        assertEquals(Melrovex.id("litany_forge"), class_7923.field_41187.method_10221(ModMenus.LITANY_FORGE));
        assertEquals(Melrovex.id("assembling"), class_7923.field_41188.method_10221(ModRecipes.ASSEMBLING));
        // The recipe type and its serializer share the id assembling but sit in different
        // registries.
        assertEquals(Melrovex.id("assembling"), class_7923.field_41189.method_10221(ModRecipes.ASSEMBLING_SERIALIZER));
        assertEquals(Melrovex.id("chasm_city"), class_7923.field_41147.method_10221(ModStructures.CHASM_CITY));
        assertEquals(Melrovex.id("entity.scout.ambient"), class_7923.field_41172.method_10221(ModSounds.SCOUT_AMBIENT));
        assertEquals(Melrovex.id("siphon_mote"), class_7923.field_41180.method_10221(ModParticles.SIPHON_MOTE));
        // The effect is held as a registry entry, so its value is taken before the lookup.
        assertEquals(Melrovex.id("fading"), class_7923.field_41174.method_10221(ModEffects.FADING.comp_349()));
        assertEquals(Melrovex.id("grace"), class_7923.field_49658.method_10221(ModComponents.GRACE));
    }

    @Test
    void aPlayerUsingTheSurveyGlassCountsAsScoping() {
        // The player stands at the overworld origin, clear of the x ranges other test classes use.
        class_3222 player = TestGame.player(0.5, 64, 0.5);
        player.setItemInHand(class_1268.field_5808, new class_1799(ModItems.SURVEY_GLASS));
        // Before use the scoping flag is off, so the later check sees a change and not a leftover
        // state.
        assertFalse(player.method_31550());
        // Goes through the server's interaction manager, the same path a real right click takes.
        new class_3225(player).useItem(TestGame.level(), class_1268.field_5808);
        assertTrue(player.method_31550());
        TestGame.leave(player);
    }

    @Test
    void aServerTickRunsTheFadingHandler() {
        class_3222 player = TestGame.player(0.5, 64, 0.5);
        // Exposure is set straight on the player's attachment, skipping whatever normally builds
        // it up.
        player.setAttached(ModAttachments.FADING_EXPOSURE, 50.0f);
        // Twenty ticks make one second, so the handler should take exactly one per-second decay
        // off.
        TestGame.server().tick(20);
        float decay = MelrovexConfig.get().fadingDecayPerSecond;
        // Expects 50 minus the configured per-second decay, within a float tolerance of 0.0001.
        assertEquals(50.0f - decay, player.getAttachedOrElse(ModAttachments.FADING_EXPOSURE, 0.0f), 1e-4f);
        TestGame.leave(player);
    }
}
