/*
 * Checks what the client entrypoint registers once the game has started, and that an fx payload
 * reaches the client. The first test walks every entity type in field_41177 whose id namespace is
 * Melrovex.MOD_ID and requires a renderer in EntityRendererRegistry. It then requires class_5616
 * providers for five listed block entity types and class_3929 entries for three menus. The second
 * test sends a RIPPLE from the server to Knot's player and expects FxClient to hold exactly one
 * more effect at once, with the newest being a FxEffects.Ripple.
 */
package com.melrovex.client.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.melrovex.Melrovex;
import com.melrovex.TestGame;
import com.melrovex.fx.Fx;
import com.melrovex.registry.ModBlockEntities;
import com.melrovex.registry.ModMenus;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.loader.impl.Knot;
import net.minecraft.class_1299;
import net.minecraft.class_3929;
import net.minecraft.class_5616;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

/** The client entrypoint as the start runs it: renderers, screens, and the fx payload reaching the client. */
class ClientStartTest {

    @Test
    void everyModEntityTypeHasARendererAndTheBlockEntitiesAndMenusTheirs() {
        TestGame.server();
        // Only types registered under the mod's namespace are checked, so the game's own entity
        // types, which this mod does not render, are skipped.
        for (class_1299<?> type : class_7923.field_41177) {
            if (class_7923.field_41177.method_10221(type).method_12836().equals(Melrovex.MOD_ID)) {
                assertNotNull(EntityRendererRegistry.get(type), () -> "no renderer for " + type);
            }
        }
        for (var type : List.of(ModBlockEntities.SIPHON_CORE, ModBlockEntities.LIGHT_SOURCE,
                ModBlockEntities.SANCTUM_DOOR, ModBlockEntities.FORGE_HEART, ModBlockEntities.ORRERY)) {
            assertNotNull(class_5616.providers().get(type), () -> "no renderer for " + type);
        }
        assertNotNull(class_3929.get(ModMenus.LITANY_FORGE));
        assertNotNull(class_3929.get(ModMenus.SALVAGE_BENCH));
        assertNotNull(class_3929.get(ModMenus.MINER_MONITOR));
    }

    @Test
    void anFxPayloadFromTheServerStartsItsEffectOnTheClient() {
        TestGame.server();
        int before = FxClient.all().size();
        // No tick follows the send, so the effect must be added to FxClient.all() as soon as the
        // payload is delivered.
        Fx.sendTo(Knot.player(), Fx.RIPPLE, -1, 3.0, 70.0, 3.0);
        assertEquals(before + 1, FxClient.all().size());
        assertInstanceOf(FxEffects.Ripple.class, FxClient.all().getLast());
    }
}
