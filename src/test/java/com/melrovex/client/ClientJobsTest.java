/*
 * Drives the client entry point's hooks through the booted test game's client: the config file,
 * chunk layers, item predicates and tints, outline and world-render events, HUD drawing, music,
 * particles, screens, and the camera. Most tests trigger an effect with Fx.sendTo, advance time
 * with client ticks or Knot.tick, and then inspect a frame, renderGui's recorded draws and
 * strings, or the meshes the buffer source has ended. The helpers at the end watch the fading post
 * chain, drop live effects by swapping the client world for a tick, and pick out new meshes by
 * identity. Tests that place blocks, move the player or change config fields undo this in finally
 * blocks, because every test shares one game.
 */
package com.melrovex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrovex.Melrovex;
import com.melrovex.TestGame;
import com.melrovex.client.gear.KilnglassArmorRenderer;
import com.melrovex.client.gear.SalvagerArmorRenderer;
import com.melrovex.client.gear.SurveyGlassRenderer;
import com.melrovex.client.prism.PrismEdgeRenderer;
import com.melrovex.client.wayshrine.LetterScreen;
import com.melrovex.forge.ForgeDesign;
import com.melrovex.forge.ForgeHeartBlockEntity;
import com.melrovex.foundry.KilnCleaverItem;
import com.melrovex.fx.Fx;
import com.melrovex.gear.MelrovexArmorItem;
import com.melrovex.gear.SurveyGlassItem;
import com.melrovex.lift.HaloPlatform;
import com.melrovex.lift.LitanyColumnBlock;
import com.melrovex.light.BellstoneBlock;
import com.melrovex.light.LightMoteOptions;
import com.melrovex.pylon.RelayLensBlock;
import com.melrovex.pylon.RelayLensBlockEntity;
import com.melrovex.registry.ModBlockEntities;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModEffects;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;
import com.melrovex.registry.ModParticles;
import com.melrovex.salvage.SalvageBenchMenu;
import com.melrovex.spire.DriftingSegment;
import com.melrovex.spire.Herald;
import com.melrovex.tithe.TitheItem;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.particle.v1.FabricSpriteProvider;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.Knot;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1142;
import net.minecraft.class_1259;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2400;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_279;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3264;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_337;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4604;
import net.minecraft.class_5272;
import net.minecraft.class_5558;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_746;
import net.minecraft.class_898;
import net.minecraft.class_922;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.class_9801;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;

/** The client entrypoint's hooks and settings, acting through the client of the one booted game. */
class ClientJobsTest {

    /**
     * TestGame.server() is called first, so whatever start-up it performs has happened before the
     * client instance is read.
     */
    private static class_310 client() {
        TestGame.server();
        return class_310.method_1551();
    }

    /** Whether the GUI drew a full-screen fill of this colour (any alpha above 0). */
    private static boolean fullScreen(class_332 g, int rgb) {
        // Besides the colour checks, the recorded rectangle must cover the whole GUI. For example,
        // on an 854 by 480 GUI the draw's text must be "0,0,854,480"; a fill of the same colour
        // over part of the screen does not count.
        return g.drawn().stream().anyMatch(d -> d.kind().equals("fill") && d.x() == 0 && d.y() == 0
                && (d.color() & 0xFFFFFF) == rgb && (d.color() >>> 24) > 0
                && d.what().equals("0,0," + g.method_51421() + "," + g.method_51443()));
    }

    @Test
    void theClientConfigIsWrittenAtStartAndReadBackWithEveryFieldFilledIn() throws IOException {
        client();
        // The file must already exist from start-up, before this test writes to it.
        Path file = FabricLoader.getInstance().getConfigDir().resolve("melrovex-client.json");
        assertTrue(Files.exists(file), "written on the first start");
        String before = Files.readString(file);
        try {
            // Only two fields are written, so load has to fill in all the others from their
            // defaults.
            Files.writeString(file, "{\"screenShake\": false, \"letterRevealSpeed\": 7.0}");
            MelrovexClientConfig.load();
            assertFalse(MelrovexClientConfig.get().screenShake);
            assertEquals(7.0, MelrovexClientConfig.get().letterRevealSpeed);
            assertTrue(MelrovexClientConfig.get().impactFlash, "fields left out keep their defaults");
            // Reading the file again after load shows that load rewrites it in full, keeping the
            // values it read, such as screenShake false, and adding every field that was missing,
            // such as foldHudPosition "crosshair".
            JsonObject written = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            for (String field : List.of("fadingScreenStrength", "screenShake", "screenShakeStrength", "impactFlash",
                    "dangerVignette", "deviceCinematics", "impactFrames", "foldHudPosition",
                    "foldHudCrosshairScale", "letterRevealSpeed")) {
                assertTrue(written.has(field), field);
            }
            assertFalse(written.get("screenShake").getAsBoolean());
            assertEquals("crosshair", written.get("foldHudPosition").getAsString());
        } finally {
            // The original text is written back and loaded again, so later tests see the client
            // config as it was at start.
            Files.writeString(file, before);
            MelrovexClientConfig.load();
        }
    }

    @Test
    void foliageGlassAndLightLooksGetTheirChunkLayers() {
        client();
        BlockRenderLayerMap layers = BlockRenderLayerMap.INSTANCE;
        // Each block is compared with the layer the client entry point registered for it.
        // LIGHT_FONTS[0] has no entry at all, so get returns null.
        assertEquals(class_1921.method_23579(), layers.get(ModBlocks.WITHERED_LEAVES));
        assertEquals(class_1921.method_23581(), layers.get(ModBlocks.PALE_STALKS));
        assertEquals(class_1921.method_23581(), layers.get(ModBlocks.FURNISHINGS[0]));
        assertEquals(class_1921.method_23583(), layers.get(ModBlocks.MILKY_ICE));
        assertEquals(class_1921.method_23583(), layers.get(ModBlocks.ROSE_SPIRE_GLASS_PANE));
        assertEquals(class_1921.method_23583(), layers.get(ModBlocks.LIGHT_FONTS[1]));
        // The index is taken from LIGHT_LOOKS, so FOCUSING_LENSES must hold at least as many
        // entries as there are light looks.
        assertEquals(class_1921.method_23583(), layers.get(ModBlocks.FOCUSING_LENSES[ModBlocks.LIGHT_LOOKS.length - 1]));
        assertNull(layers.get(ModBlocks.LIGHT_FONTS[0]), "the first light look stays solid");
    }

    @Test
    void itemModelPredicatesAndTintsReadTheStacksAndStates() {
        class_310 mc = client();
        class_1799 cleaver = new class_1799(ModItems.KILN_CLEAVER);
        // setHeat takes the current world time as well as the heat, and the predicate is read
        // straight away with the same client world. 40 heat must read as 0.4 within 1e-5.
        KilnCleaverItem.setHeat(cleaver, 40, mc.field_1687.method_8510());
        assertEquals(0.4F, class_5272.get(cleaver, Melrovex.id("heat")).call(cleaver, mc.field_1687, null, 0), 1e-5);

        class_1799 tithe = new class_1799(ModItems.TITHE);
        assertEquals(1.0F, class_5272.get(tithe, Melrovex.id("dormant")).call(tithe, null, null, 0));
        class_1799 awake = TitheItem.awakened(tithe);
        assertEquals(0.0F, class_5272.get(awake, Melrovex.id("dormant")).call(awake, null, null, 0));

        // Blocking: only while the holder is using this very stack.
        class_746 local = mc.field_1724;
        // The player's current off-hand stack is saved here and put back once the blocking checks
        // are done.
        class_1799 held = local.method_5998(class_1268.field_5810);
        class_1799 mirror = new class_1799(ModItems.MIRRORWARD);
        var blocking = class_5272.get(mirror, class_2960.method_60656("blocking"));
        local.setItemInHand(class_1268.field_5810, mirror);
        // The order matters. The predicate gives 0 before use starts, 1 while this stack is in
        // use, and 0 for a new stack of the same item. So it compares the stack in use with the
        // given stack itself, not only the item.
        assertEquals(0.0F, blocking.call(mirror, null, local, 0));
        local.method_6019(class_1268.field_5810);
        assertEquals(1.0F, blocking.call(mirror, null, local, 0));
        assertEquals(0.0F, blocking.call(new class_1799(ModItems.MIRRORWARD), null, local, 0));
        local.method_6021();
        local.setItemInHand(class_1268.field_5810, held);

        class_2680 sun = ModBlocks.BELLSTONES[0].method_9564().method_11657(BellstoneBlock.ATTUNE, BellstoneBlock.SUN);
        var tint = ColorProviderRegistry.BLOCK.get(ModBlocks.BELLSTONES[0]);
        // Tint index 0 gets the attuned colour and index 1 gets -1, so only the first tint layer
        // is coloured.
        assertEquals(0xFFFFE6A8, tint.getColor(sun, null, null, 0));
        assertEquals(-1, tint.getColor(sun, null, null, 1));
        assertEquals(0xFFF4F4FA, ColorProviderRegistry.ITEM.get(ModBlocks.BELLSTONES[2].method_8389())
                .getColor(new class_1799(ModBlocks.BELLSTONES[2]), 0));
        assertEquals(-1, ColorProviderRegistry.ITEM.get(ModItems.HERALD_SPAWN_EGG)
                .getColor(new class_1799(ModItems.HERALD_SPAWN_EGG), 0));
    }

    @Test
    void partBlocksOfMultiblocksShowNoOutline() {
        class_310 mc = client();
        class_3218 level = TestGame.level();
        class_2338 part = new class_2338(60000, 100, 0);
        class_2338 plain = part.method_10069(1, 0, 0);
        // A part block and a plain stone are placed side by side. The outline event must return
        // false only for the part, and true lets the normal outline draw. Both are set back to air
        // afterwards.
        level.method_8652(part, ModBlocks.SPIRE_BELL_PART.method_9564(), 3);
        level.method_8652(plain, class_2246.field_10340.method_9564(), 3);
        try {
            var ctx = WorldRenderContext.of(mc.field_1773.method_19418(), new class_4587(), mc.method_60646(),
                    mc.field_1687, null, new Matrix4f(), new Matrix4f());
            var outline = WorldRenderEvents.BEFORE_BLOCK_OUTLINE.invoker();
            assertFalse(outline.beforeBlockOutline(ctx,
                    new class_3965(class_243.method_24953(part), class_2350.field_11036, part, false)));
            assertTrue(outline.beforeBlockOutline(ctx,
                    new class_3965(class_243.method_24953(plain), class_2350.field_11036, plain, false)));
        } finally {
            level.method_8652(part, class_2246.field_10124.method_9564(), 3);
            level.method_8652(plain, class_2246.field_10124.method_9564(), 3);
        }
    }

    @Test
    void aDeeplyFadedPlayerCannotSprintAndSeesTheWorldWashedOutUntilItWearsOff() {
        class_310 mc = client();
        class_3222 player = Knot.player();
        class_746 local = mc.field_1724;
        // Sprinting is allowed before the effect, so the later false result comes from the effect.
        assertTrue(local.method_46743());
        // Amplifier 2 for 2000 ticks. The 40 client ticks let the client pick it up before any
        // check.
        player.method_6092(new class_1293(ModEffects.FADING, 2000, 2));
        try {
            for (int i = 0; i < 40; i++) {
                mc.tickClient();
            }
            assertFalse(local.method_46743());
            assertFalse(local.tryStartSprinting());
            // The fading post chain washes the frame out (no HUD veil).
            assertTrue(washed(mc));
            assertFalse(fullScreen(mc.renderGui(0, 0), 0xE4E9EC));
            // A resource reload frees the chain: the next frame loads it again.
            ResourceManagerHelper.get(class_3264.field_14188).reload(mc.method_1478());
            assertNull(fadingChain());
            assertTrue(washed(mc));
        } finally {
            player.method_6016(ModEffects.FADING);
        }
        // 200 client ticks after the effect is removed, sprinting must return and the wash must
        // stop.
        for (int i = 0; i < 200; i++) {
            mc.tickClient();
        }
        assertTrue(local.method_46743());
        assertFalse(washed(mc));
    }

    @Test
    void anImpactFlashesTheScreenOfTheHitsOwnerOnly() {
        class_310 mc = client();
        class_3222 player = Knot.player();
        class_243 at = player.method_19538();
        int flash = 0xFFF0F6;

        // The last value is the id of the hit's owner. Here it is the player's own id, so the
        // flash shows. The later send adds 999 to name someone else, and with that no flash may
        // show.
        Fx.sendTo(player, Fx.IMPACT, -1, at.field_1352, at.field_1351, at.field_1350, 1.0, player.method_5628());
        mc.tickClient();
        assertTrue(fullScreen(mc.renderGui(0, 0), flash));
        for (int i = 0; i < 20; i++) {
            mc.tickClient();
        }
        assertFalse(fullScreen(mc.renderGui(0, 0), flash), "the flash dies away");

        Fx.sendTo(player, Fx.IMPACT, -1, at.field_1352, at.field_1351, at.field_1350, 1.0, player.method_5628() + 999);
        mc.tickClient();
        assertFalse(fullScreen(mc.renderGui(0, 0), flash), "someone else's hit");

        // The flag is restored in a finally block, so a failed assertion does not leave flashes
        // off for later tests.
        MelrovexClientConfig.get().impactFlash = false;
        try {
            Fx.sendTo(player, Fx.IMPACT, -1, at.field_1352, at.field_1351, at.field_1350, 1.0, player.method_5628());
            mc.tickClient();
            assertFalse(fullScreen(mc.renderGui(0, 0), flash), "turned off in the client config");
        } finally {
            MelrovexClientConfig.get().impactFlash = true;
        }
        // These ticks let the last flash fade out before the next test runs.
        for (int i = 0; i < 20; i++) {
            mc.tickClient();
        }
    }

    @Test
    void aRisingDriftingSegmentCarriesTheLocalPlayerStandingOnIt() {
        class_310 mc = client();
        class_746 local = mc.field_1724;
        class_243 home = local.method_19538();
        long now = mc.field_1687.method_8510();
        int period = 80;
        // The phase subtracts the current point in the 80-tick cycle, so the segment's cycle is
        // aligned to the test's start whatever the world time is. For example, at time 100, 100 %
        // 80 = 20, which gives -2π × 20 / 80 = -π/2.
        float phase = (float) (-2.0 * Math.PI * (now % period) / period);
        DriftingSegment seg = DriftingSegment.place(mc.field_1687, 60100.5, 120, 0.5, period, phase);
        try {
            seg.method_5773();
            TestGame.server().tick();
            double top = seg.method_5829().field_1325;
            // The player stands 0.2 off the centre on the segment's top. After one more segment
            // tick, the player's y must equal the risen top exactly.
            local.method_5814(60100.7, top, 0.5);
            seg.method_5773();
            double risen = seg.method_5829().field_1325;
            assertTrue(risen > top, "the segment rises");
            assertEquals(risen, local.method_23318(), 1e-6);

            // Off to the side: left where it is.
            TestGame.server().tick();
            double side = seg.method_5829().field_1325;
            // Two blocks to the side, at the same height. After the segment ticks, the player must
            // keep its y to within 1e-9.
            local.method_5814(60102.5, side, 0.5);
            seg.method_5773();
            assertEquals(side, local.method_23318(), 1e-9);
        } finally {
            local.method_5814(home.field_1352, home.field_1351, home.field_1350);
        }
    }

    @Test
    void theLitanyColumnLiftsAJumpingLocalPlayerFasterAndSparesMotesAtTheCamera() {
        class_310 mc = client();
        class_3218 level = TestGame.level();
        class_2338 base = new class_2338(60200, 100, 0);
        class_2680 column = ModBlocks.LITANY_COLUMN.method_9564();
        level.method_8652(base, column, 3);
        level.method_8652(base.method_10084(), column, 3);
        class_746 local = mc.field_1724;
        class_243 home = local.method_19538();
        try {
            local.method_5814(60200.5, 100.2, 0.5);
            local.method_18800(0, 0, 0);
            // The same state call is made twice from zero velocity: first with the jump input off,
            // then with it on. The second upward speed must be greater than the first, and both
            // must be above zero.
            local.field_3913.field_3904 = false;
            level.method_8320(base).method_26178(mc.field_1687, base, local);
            double rising = local.method_18798().field_1351;
            local.method_18800(0, 0, 0);
            local.field_3913.field_3904 = true;
            level.method_8320(base).method_26178(mc.field_1687, base, local);
            double jumping = local.method_18798().field_1351;
            assertTrue(rising > 0 && jumping > rising, rising + " then " + jumping);

            // A frame is rendered from the player's home spot so the camera has a position.
            // byCamera must then match a point 0.3 beside the eye and reject a point 2 above it.
            local.method_5814(home.field_1352, home.field_1351, home.field_1350);
            mc.renderFrame(0, 0);
            class_243 eye = mc.field_1773.method_19418().method_19326();
            assertTrue(LitanyColumnBlock.byCamera.test(eye.method_1031(0.3, 0, 0)));
            assertFalse(LitanyColumnBlock.byCamera.test(eye.method_1031(0, 2, 0)));
        } finally {
            local.field_3913.field_3904 = false;
            local.method_18800(0, 0, 0);
            local.method_5814(home.field_1352, home.field_1351, home.field_1350);
            level.method_8652(base.method_10084(), class_2246.field_10124.method_9564(), 3);
            level.method_8652(base, class_2246.field_10124.method_9564(), 3);
        }
    }

    @Test
    void readingALetterOrTheCanticleOnTheClientOpensTheLetterReader() {
        class_310 mc = client();
        class_746 local = mc.field_1724;
        class_1799 held = local.method_5998(class_1268.field_5808);
        class_1799 letter = new class_1799(ModItems.LETTER_HOME);
        class_2487 tag = new class_2487();
        // A Letter value of 3 selects the letter whose title key, "letter.melrovex.3.title", must
        // appear in the reader's drawn strings.
        tag.method_10569("Letter", 3);
        letter.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        // The number of sounds played is noted first, so "the paper sounds" only needs the count
        // to have grown.
        int sounds = mc.method_1483().played().size();
        try {
            local.setItemInHand(class_1268.field_5808, letter);
            ModItems.LETTER_HOME.method_7836(mc.field_1687, local, class_1268.field_5808);
            assertInstanceOf(LetterScreen.class, mc.field_1755);
            assertTrue(mc.renderGui(0, 0).strings().contains("letter.melrovex.3.title"));
            assertTrue(mc.method_1483().played().size() > sounds, "the paper sounds");
            mc.method_1507(null);

            local.setItemInHand(class_1268.field_5808, new class_1799(ModItems.REBUILDERS_CANTICLE));
            ModItems.REBUILDERS_CANTICLE.method_7836(mc.field_1687, local, class_1268.field_5808);
            assertInstanceOf(LetterScreen.class, mc.field_1755);
            assertTrue(mc.renderGui(0, 0).strings().contains("canticle.melrovex.rebuilding.title"));
            mc.method_1507(null);

            // The server's use of a letter opens nothing.
            class_3222 reader = TestGame.player(60300.5, 64, 0.5);
            reader.setItemInHand(class_1268.field_5808, letter.method_7972());
            new class_3225(reader).useItem(TestGame.level(), class_1268.field_5808);
            assertNull(mc.field_1755);
            TestGame.leave(reader);
        } finally {
            mc.method_1507(null);
            local.setItemInHand(class_1268.field_5808, held);
        }
    }

    @Test
    void theHeraldsBossBarReplacesTheVanillaBarAndItsNameLine() {
        class_310 mc = client();
        class_337 bars = mc.field_1705.bossOverlay();
        // The herald's bar uses the herald's translation key as its name, and the other bar uses
        // plain text, so the drawn strings tell the two apart.
        class_1259 herald = new class_1259(UUID.randomUUID(), class_2561.method_43471("entity.melrovex.herald"),
                class_1259.class_1260.field_5780, class_1259.class_1261.values()[0]) {
        };
        class_1259 other = new class_1259(UUID.randomUUID(), class_2561.method_43470("A Wither"),
                class_1259.class_1260.field_5780, class_1259.class_1261.values()[0]) {
        };
        herald.method_5408(0.5F);
        bars.show(herald);
        bars.show(other);
        try {
            class_332 g = mc.renderGui(0, 0);
            // This is the left edge that the fill count below looks for: half the GUI width minus
            // 91. For example, on an 854-wide GUI that is 427 - 91 = 336.
            int x = g.method_51421() / 2 - 91;
            assertTrue(g.drawn().stream().anyMatch(d -> d.kind().equals("blit")
                    && d.what().equals("melrovex:textures/gui/herald_bar_frame.png")));
            assertFalse(g.strings().contains("entity.melrovex.herald"), "its name line is left out");
            assertTrue(g.strings().contains("A Wither"));
            // Only the second bar is drawn the vanilla way.
            assertEquals(1, g.drawn().stream().filter(d -> d.kind().equals("fill") && d.x() == x
                    && d.color() == 0xFF404040).count());
        } finally {
            bars.hide(herald);
            bars.hide(other);
        }
    }

    @Test
    void vanillaMusicHoldsWhileAHeraldsThemePlaysNearby() {
        class_310 mc = client();
        class_3222 player = Knot.player();
        class_243 home = player.method_19538();
        class_1142 music = mc.method_1538();
        class_3218 level = TestGame.level();
        player.method_5814(60400.5, 64, 0.5);
        Herald herald = ModEntities.HERALD.method_5883(level);
        try {
            mc.tickClient();
            // With no theme playing, the music counter must go up by exactly one per client tick.
            // This is the behaviour the later checks say is held and then released.
            int free = music.ticks();
            mc.tickClient();
            assertEquals(free + 1, music.ticks());

            // The herald is placed 10 blocks along x from the player. Five client ticks must play
            // at least one new sound before the hold is checked.
            herald.method_5814(60410.5, 64, 0.5);
            level.method_8649(herald);
            int sounds = mc.method_1483().played().size();
            for (int i = 0; i < 5; i++) {
                mc.tickClient();
            }
            assertTrue(mc.method_1483().played().size() > sounds, "the theme starts");
            int held = music.ticks();
            for (int i = 0; i < 5; i++) {
                mc.tickClient();
            }
            assertEquals(held, music.ticks(), "vanilla music is held");

            herald.method_31472();
            TestGame.server().tick();
            // Up to 200 ticks are allowed for the theme to fade out. The loop stops at the first
            // tick where the counter moves again.
            for (int i = 0; i < 200 && music.ticks() == held; i++) {
                mc.tickClient();
            }
            assertTrue(music.ticks() > held, "released once the theme has faded out");
        } finally {
            herald.method_31472();
            player.method_5814(home.field_1352, home.field_1351, home.field_1350);
            mc.tickClient();
        }
    }

    @Test
    void aHowlFlashesTheWashOnAnUnfadedPlayerForAMoment() {
        class_310 mc = client();
        class_3222 player = Knot.player();
        assertFalse(washed(mc));
        // The howl's two values are 0.8 and 30. The wash must appear within 10 ticks and be gone
        // after 200, on a player with no fading effect.
        Fx.sendTo(player, Fx.HOLLOW_HOWL, -1, 0.8, 30);
        for (int i = 0; i < 10; i++) {
            mc.tickClient();
        }
        assertTrue(washed(mc));
        for (int i = 0; i < 200; i++) {
            mc.tickClient();
        }
        assertFalse(washed(mc));
    }

    @Test
    void fxEffectsAreDrawnInTheirPassUntilTheyExpireOrTheWorldChanges() {
        class_310 mc = client();
        class_3222 player = Knot.player();
        class_638 view = mc.field_1687;
        mc.renderFrame(0, 0);
        var ctx = WorldRenderContext.of(mc.field_1773.method_19418(), new class_4587(), mc.method_60646(), view,
                null, new Matrix4f(), new Matrix4f());
        var buffers = mc.method_22940().method_23000();
        // clearFx runs before the ripple is sent, so the mesh checks below only see effects
        // started in this test.
        clearFx(mc);
        class_243 at = player.method_19538();

        Fx.sendTo(player, Fx.RIPPLE, -1, at.field_1352 + 2, at.field_1351, at.field_1350);
        // The ripple must end no mesh in the LAST event but must end some in AFTER_TRANSLUCENT.
        // Both are compared with the same snapshot, and LAST added nothing.
        List<class_9801> before = buffers.endedMeshes();
        WorldRenderEvents.LAST.invoker().onLast(ctx);
        assertTrue(newMeshes(before, buffers.endedMeshes()).isEmpty(), "a ripple is not a late effect");
        WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(ctx);
        assertFalse(newMeshes(before, buffers.endedMeshes()).isEmpty(), "drawn after translucents");

        for (int i = 0; i < 200; i++) {
            mc.tickClient();
        }
        before = buffers.endedMeshes();
        WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(ctx);
        assertTrue(newMeshes(before, buffers.endedMeshes()).isEmpty(), "expired");

        // The ripple is sent and then cleared with no ticks in between, so only the world swap in
        // clearFx can explain why nothing is drawn.
        Fx.sendTo(player, Fx.RIPPLE, -1, at.field_1352 + 2, at.field_1351, at.field_1350);
        clearFx(mc);
        before = buffers.endedMeshes();
        WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(ctx);
        assertTrue(newMeshes(before, buffers.endedMeshes()).isEmpty(), "dropped with the old world");
    }

    @Test
    void aLitRelayLensKeepsItsCrownWhileTheClientTicksIt() {
        class_310 mc = client();
        class_3218 level = TestGame.level();
        class_2338 lens = new class_2338(60500, 100, 0);
        class_2338 core = lens.method_10086(3);
        level.method_8652(lens, ModBlocks.RELAY_LENS.method_9564(), 3);
        try {
            RelayLensBlockEntity be = (RelayLensBlockEntity) level.method_8321(lens);
            // The lens is set up with a colour and its other values before the ticker is taken
            // from the block.
            be.setup(0x66CCFF, 3, -2, new int[] {2, 0, 2});
            class_2680 state = level.method_8320(lens);
            // The ticker is only given for the client world; for the server world the block
            // returns null. So the crown's state is advanced only by the ticker calls in this
            // test.
            class_5558<RelayLensBlockEntity> ticker = ((RelayLensBlock) ModBlocks.RELAY_LENS)
                    .method_31645(mc.field_1687, state, ModBlockEntities.RELAY_LENS);
            assertNull(((RelayLensBlock) ModBlocks.RELAY_LENS).method_31645(level, state, ModBlockEntities.RELAY_LENS),
                    "the server does not tick it");
            mc.renderFrame(0, 0);
            var ctx = WorldRenderContext.of(mc.field_1773.method_19418(), new class_4587(), mc.method_60646(),
                    mc.field_1687, null, new Matrix4f(), new Matrix4f());
            var buffers = mc.method_22940().method_23000();
            clearFx(mc);

            // No siphon core above: unlit, no crown.
            ticker.tick(mc.field_1687, lens, state, be);
            mc.tickClient();
            List<class_9801> before = buffers.endedMeshes();
            WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(ctx);
            assertTrue(newMeshes(before, buffers.endedMeshes()).isEmpty());

            // Once the core is placed, 10 ticker calls with client ticks light the lens, and an
            // AFTER_TRANSLUCENT pass must then end a new mesh.
            level.method_8652(core, ModBlocks.SIPHON_CORE.method_9564(), 3);
            for (int i = 0; i < 10; i++) {
                ticker.tick(mc.field_1687, lens, state, be);
                mc.tickClient();
            }
            before = buffers.endedMeshes();
            WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(ctx);
            assertFalse(newMeshes(before, buffers.endedMeshes()).isEmpty(), "the crown is drawn");

            // No longer seen: it fades away.
            for (int i = 0; i < 200; i++) {
                mc.tickClient();
            }
            before = buffers.endedMeshes();
            WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(ctx);
            assertTrue(newMeshes(before, buffers.endedMeshes()).isEmpty(), "faded once unseen");
        } finally {
            level.method_8652(core, class_2246.field_10124.method_9564(), 3);
            level.method_8652(lens, class_2246.field_10124.method_9564(), 3);
        }
    }

    @Test
    void theKilnCleaversLeapTakesTheCameraBehindAndAboveThenHandsItBack() {
        class_310 mc = client();
        class_3222 player = Knot.player();
        class_243 at = player.method_19538();
        mc.renderFrame(0, 0);
        class_4184 camera = mc.field_1773.method_19418();
        assertFalse(camera.method_19333());

        // The leap runs from the player's spot to 8 blocks along z. Its last values are 10 and 3,
        // and the height check below uses the 3.
        Fx.sendTo(player, Fx.CLEAVER, player.method_5628(), 2, at.field_1352, at.field_1351, at.field_1350,
                at.field_1352, at.field_1351, at.field_1350 + 8, 10, 3);
        for (int i = 0; i < 6; i++) {
            Knot.tick();
        }
        mc.renderFrame(0, 0);
        // The player's eye position for this frame, which the camera's offsets are measured from.
        class_243 eye = mc.field_1724.method_5836(mc.method_60646().method_60637(true));
        assertTrue(camera.method_19333(), "drawn as a detached camera");
        // Traced: eye y + 3.2 + 3 × 0.4 = eye y + 4.4. The camera also sits 6.5 back along z, away
        // from the landing spot 8 blocks ahead, and its pitch is above zero.
        assertEquals(eye.field_1351 + 3.2 + 3 * 0.4, camera.method_19326().field_1351, 1e-3);
        assertEquals(eye.field_1350 - 6.5, camera.method_19326().field_1350, 1e-3);
        assertTrue(camera.method_19329() > 0, "looking down at the landing spot");

        for (int i = 0; i < 30; i++) {
            Knot.tick();
        }
        mc.renderFrame(0, 0);
        assertFalse(camera.method_19333());
        // After 30 more game ticks the camera must be attached again, sitting exactly at the
        // player's eye.
        assertEquals(mc.field_1724.method_5836(mc.method_60646().method_60637(true)), camera.method_19326());
    }

    @Test
    void aPlayerFoldingThroughAGateIsNotRenderedWhileInPieces() {
        class_310 mc = client();
        class_3222 player = Knot.player();
        class_746 local = mc.field_1724;
        class_898 dispatcher = mc.method_1561();
        // The frustum is built from identity matrices. The first check shows the player is drawn
        // with it, so the later false result comes from the fold.
        class_4604 frustum = new class_4604(new Matrix4f(), new Matrix4f());
        class_243 at = local.method_19538();
        assertTrue(dispatcher.method_3950(local, frustum, at.field_1352, at.field_1351, at.field_1350));

        // The fold body payload moves the player toward a spot 3 blocks along x with the values 1
        // and 10. After one client tick the player must not be drawn, and after 15 more it must be
        // drawn again.
        Fx.sendTo(player, Fx.FOLD_BODY, local.method_5628(), 1, 10, at.field_1352 + 3, at.field_1351,
                at.field_1350);
        mc.tickClient();
        assertFalse(dispatcher.method_3950(local, frustum, at.field_1352, at.field_1351, at.field_1350));
        for (int i = 0; i < 15; i++) {
            mc.tickClient();
        }
        assertTrue(dispatcher.method_3950(local, frustum, at.field_1352, at.field_1351, at.field_1350));
    }

    @Test
    void aPlayerRidingAHaloPlatformIsPosedStanding() {
        class_310 mc = client();
        class_746 local = mc.field_1724;
        class_243 home = local.method_19538();
        class_898 dispatcher = mc.method_1561();
        var renderer = (class_922<?, ?>) dispatcher.method_3953(local);
        HaloPlatform platform = new HaloPlatform(ModEntities.HALO_PLATFORM, mc.field_1687);
        // A drifting segment is placed at the player's position as the "anything else" to ride.
        // Dismounting and the home position are restored in the finally block.
        DriftingSegment other = DriftingSegment.place(mc.field_1687, home.field_1352, home.field_1351, home.field_1350,
                80, 0);
        try {
            local.method_5873(other, true);
            // The pose flag is read after a full draw, because drawing is what sets the model's
            // pose for this rider.
            dispatcher.method_3954(local, 0, 0, 0, 0, 0, new class_4587(), mc.method_22940().method_23000(), 0);
            assertTrue(renderer.method_4038().field_3449, "riding anything else sits");
            local.method_5873(platform, true);
            dispatcher.method_3954(local, 0, 0, 0, 0, 0, new class_4587(), mc.method_22940().method_23000(), 0);
            assertFalse(renderer.method_4038().field_3449, "stands on the platform");
        } finally {
            local.method_5848();
            local.method_5814(home.field_1352, home.field_1351, home.field_1350);
        }
    }

    @Test
    void theTitheUltimateCutsceneIsDrawnInsteadOfTheHud() {
        class_310 mc = client();
        class_3222 player = Knot.player();
        int me = mc.field_1724.method_5628();
        class_329 gui = mc.field_1705;
        // crosshairs counts crosshair draws. One GUI render without the cutscene must add exactly
        // one.
        int crosshairs = gui.crosshairs();
        mc.renderGui(0, 0);
        assertEquals(crosshairs + 1, gui.crosshairs());

        // TITHE_ULT with -1, 0 starts the run and -1, -1 ends it. While it runs, the GUI must draw
        // something but add no crosshair.
        Fx.sendTo(player, Fx.TITHE_ULT, me, -1, 0);
        try {
            class_332 g = mc.renderGui(0, 0);
            assertEquals(crosshairs + 1, gui.crosshairs(), "no crosshair under the cutscene");
            assertFalse(g.drawn().isEmpty(), "the cutscene draws");
        } finally {
            Fx.sendTo(player, Fx.TITHE_ULT, me, -1, -1);
        }
        mc.renderGui(0, 0);
        assertEquals(crosshairs + 2, gui.crosshairs(), "the HUD is back once the run ends");
    }

    @Test
    void theCrosshairHidesWhileTheClarionStanceFilmsThePlayer() {
        class_310 mc = client();
        class_3222 player = Knot.player();
        int me = mc.field_1724.method_5628();
        class_329 gui = mc.field_1705;
        // The stance is started before the count is read. With deviceCinematics off, the same
        // stance must draw a crosshair again.
        Fx.sendTo(player, Fx.CLARION_STANCE, me, 0, 0, 0);
        try {
            int crosshairs = gui.crosshairs();
            mc.renderGui(0, 0);
            assertEquals(crosshairs, gui.crosshairs());
            MelrovexClientConfig.get().deviceCinematics = false;
            mc.renderGui(0, 0);
            assertEquals(crosshairs + 1, gui.crosshairs(), "shown when device cinematics are off");
        } finally {
            MelrovexClientConfig.get().deviceCinematics = true;
            // The stance is ended with the value 5 and 15 game ticks, and the config flag is set
            // back, before the final check that the crosshair returns.
            Fx.sendTo(player, Fx.CLARION_STANCE, me, 5, 0, 0);
            for (int i = 0; i < 15; i++) {
                Knot.tick();
            }
        }
        int crosshairs = gui.crosshairs();
        mc.renderGui(0, 0);
        assertEquals(crosshairs + 1, gui.crosshairs(), "back after the stance");
    }

    @Test
    void everyModParticleTypeMakesAParticleThatDriftsAndDies() {
        class_310 mc = client();
        // One stub sprite is returned for every age and every random pick, so each factory can
        // build a particle without the real atlas.
        class_1058 sprite = new class_1058(class_1059.field_5275, Melrovex.id("particle/test"), 0, 0, 1, 1);
        FabricSpriteProvider sprites = new FabricSpriteProvider() {
            @Override
            public class_1058 method_18138(int age, int lifetime) {
                return sprite;
            }

            @Override
            public class_1058 method_18139(class_5819 random) {
                return sprite;
            }
        };
        ParticleFactoryRegistry registry = ParticleFactoryRegistry.getInstance();
        List<class_703> made = new ArrayList<>();
        for (class_2400 type : List.of(ModParticles.SIPHON_MOTE, ModParticles.BLOOM_MOTE, ModParticles.BLOOM_PETAL,
                ModParticles.SPARK, ModParticles.SHARD, ModParticles.FOLD_SPARK, ModParticles.FOLD_GRIT,
                ModParticles.CHOIR_SPARK, ModParticles.CHOIR_GLASS, ModParticles.CHOIR_MOTE, ModParticles.HALO_SPARK,
                ModParticles.LIFT_MOTE)) {
            // Each simple type gets its factory from the registry with the stub sprites. The
            // particles are created at the same spot with the same small velocity, so each must
            // move after one tick.
            made.add(registry.create(type, sprites).method_3090(type, mc.field_1687, 60600.5, 100, 0.5, 0.05, 0.1,
                    0));
        }
        // The light mote's factory takes a LightMoteOptions with a colour instead of the bare
        // type.
        made.add(registry.create(ModParticles.LIGHT_MOTE, sprites).method_3090(new LightMoteOptions(0xFFAA00),
                mc.field_1687, 60600.5, 100, 0.5, 0.05, 0.1, 0));
        for (class_703 particle : made) {
            assertTrue(particle != null && particle.method_3086(), String.valueOf(particle));
            String start = particle.toString();
            particle.method_3070();
            // Only the part of toString before ", age" is compared, so a change in age alone does
            // not count as moving.
            assertFalse(particle.toString().split(", age")[0].equals(start.split(", age")[0]), "moves: " + start);
            // Each particle gets up to 2000 ticks to die. A particle still alive after that fails
            // the "dies" check.
            for (int i = 0; i < 2000 && particle.method_3086(); i++) {
                particle.method_3070();
            }
            assertFalse(particle.method_3086(), "dies: " + particle);
        }
    }

    @Test
    void theSalvageBenchScreenShowsTheRecipesAndAClickPicksOneOnTheServer() {
        class_310 mc = client();
        class_3222 player = Knot.player();
        class_243 home = player.method_19538();
        class_3218 level = TestGame.level();
        class_2338 bench = new class_2338(60700, 100, 0);
        level.method_8652(bench, ModBlocks.SALVAGE_BENCH.method_9564(), 3);
        player.method_5814(60700.5, 100, 1.5);
        try {
            // The bench is used through the server's interaction manager. One client tick must
            // then show the bench screen on the client.
            new class_3225(player).useItemOn(level, class_1268.field_5808,
                    new class_3965(class_243.method_24953(bench), class_2350.field_11036, bench, false));
            mc.tickClient();
            assertInstanceOf(SalvageBenchScreen.class, mc.field_1755);
            SalvageBenchMenu menu = (SalvageBenchMenu) player.openMenu();
            // A fresh menu starts with nothing selected, shown by index -1.
            assertEquals(-1, menu.selectedIndex());

            class_332 g = mc.renderGui(0, 0);
            assertTrue(g.drawn().stream().anyMatch(d -> d.kind().equals("blit")
                    && d.what().equals("melrovex:textures/gui/container/salvage_bench.png")));
            class_332.Drawn pry = g.drawn().stream()
                    .filter(d -> d.kind().equals("item") && d.item().method_31574(ModItems.SALVAGERS_PRY))
                    .findFirst().orElseThrow();
            int sounds = mc.method_1483().played().size();
            // The click lands 3 pixels inside the pry's drawn item cell. It must be handled,
            // select index 0 in the server menu, play a sound, and draw the highlight fill on the
            // next frame.
            assertTrue(mc.field_1755.method_25402(pry.x() + 3, pry.y() + 3, 0));
            assertEquals(0, menu.selectedIndex());
            assertTrue(mc.method_1483().played().size() > sounds, "the click sounds");
            assertTrue(mc.renderGui(0, 0).drawn().stream()
                    .anyMatch(d -> d.kind().equals("fill") && d.color() == 0xFFD08A2E), "the cell is highlighted");
        } finally {
            // The container is closed on the server and one client tick passes before cleanup, so
            // the screen is already gone when the check after the finally block runs.
            player.method_7346();
            mc.tickClient();
            player.method_5814(home.field_1352, home.field_1351, home.field_1350);
            level.method_8652(bench, class_2246.field_10124.method_9564(), 3);
        }
        assertNull(mc.field_1755);
    }

    @Test
    void theLitanyForgeScreenFollowsTheHeartsDesign() {
        class_310 mc = client();
        class_3222 player = Knot.player();
        class_243 home = player.method_19538();
        class_3218 level = TestGame.level();
        class_2338 at = new class_2338(60800, 100, 0);
        level.method_8652(at, ModBlocks.FORGE_HEART.method_9564(), 3);
        player.method_5814(60800.5, 100, 1.5);
        try {
            ForgeHeartBlockEntity heart = (ForgeHeartBlockEntity) level.method_8321(at);
            // The heart is woken and given a design directly. The screen reads the heart each
            // frame, so switching to SUN changes the next frame's background without reopening the
            // screen.
            heart.awake = true;
            heart.design = ForgeDesign.MOON;
            new class_3225(player).useItemOn(level, class_1268.field_5808,
                    new class_3965(class_243.method_24953(at), class_2350.field_11036, at, false));
            mc.tickClient();
            assertInstanceOf(ForgeScreen.class, mc.field_1755);

            class_332 g = mc.renderGui(0, 0);
            assertTrue(g.drawn().stream().anyMatch(d -> d.kind().equals("blit")
                    && d.what().equals("melrovex:textures/gui/container/litany_forge_moon.png")));
            assertTrue(g.strings().contains("container.melrovex.litany_forge.assemble"));
            heart.design = ForgeDesign.SUN;
            assertTrue(mc.renderGui(0, 0).drawn().stream().anyMatch(d -> d.kind().equals("blit")
                    && d.what().equals("melrovex:textures/gui/container/litany_forge_sun.png")));
        } finally {
            player.method_7346();
            mc.tickClient();
            player.method_5814(home.field_1352, home.field_1351, home.field_1350);
            level.method_8652(at, class_2246.field_10124.method_9564(), 3);
        }
        assertNull(mc.field_1755);
    }

    @Test
    void aChargingConvergenceSealUnderThePlayerRaisesTheDangerVignetteUntilItStrikes() {
        class_310 mc = client();
        class_3222 player = Knot.player();
        class_243 at = player.method_19538();
        String vignette = "melrovex:textures/fx/vignette.png";
        // The caster id is a made-up number, not the player's id. The strike payload must use the
        // same id to end this seal.
        int caster = 987654;
        // The seal is centred on the player's own position, with the values 3 and 60 and a second
        // point 4 blocks above. After 20 client ticks the vignette texture must be drawn.
        Fx.sendTo(player, Fx.CONVERGE, caster, at.field_1352, at.field_1351, at.field_1350, 3, 60,
                at.field_1352, at.field_1351 + 4, at.field_1350);
        for (int i = 0; i < 20; i++) {
            mc.tickClient();
        }
        assertTrue(mc.renderGui(0, 0).drawn().stream().anyMatch(d -> d.what().equals(vignette)));
        MelrovexClientConfig.get().dangerVignette = false;
        try {
            // With dangerVignette off, the same charging seal must draw no vignette. The flag is
            // restored in a finally block.
            assertFalse(mc.renderGui(0, 0).drawn().stream().anyMatch(d -> d.what().equals(vignette)));
        } finally {
            MelrovexClientConfig.get().dangerVignette = true;
        }

        // After the strike and 30 client ticks, the vignette must be gone even with the setting
        // back on.
        Fx.sendTo(player, Fx.CONVERGE_STRIKE, caster);
        for (int i = 0; i < 30; i++) {
            mc.tickClient();
        }
        assertFalse(mc.renderGui(0, 0).drawn().stream().anyMatch(d -> d.what().equals(vignette)), "struck");
    }

    @Test
    void gearGetsItsGeoRenderersOnceEachAndTheUnreferencedModelsAreLoaded() {
        class_310 mc = client();
        class_746 local = mc.field_1724;
        List<GeoRenderProvider> got = new ArrayList<>();
        ((MelrovexArmorItem) ModItems.SALVAGERS_HOOD).createGeoRenderer(got::add);
        ((MelrovexArmorItem) ModItems.KILNGLASS_CUIRASS).createGeoRenderer(got::add);
        ((SurveyGlassItem) ModItems.SURVEY_GLASS).createGeoRenderer(got::add);
        // Each of the three items passes exactly one provider to the consumer, in call order. That
        // order is what the indices 0 to 2 below rely on.
        assertEquals(3, got.size());
        class_1799 hood = new class_1799(ModItems.SALVAGERS_HOOD);
        var salvager = got.get(0).getGeoArmorRenderer(local, hood, class_1304.field_6169, null);
        assertInstanceOf(SalvagerArmorRenderer.class, salvager);
        // The same provider must give back the identical renderer object on a second request.
        assertTrue(salvager == got.get(0).getGeoArmorRenderer(local, hood, class_1304.field_6169, null),
                "made once per provider");
        assertInstanceOf(KilnglassArmorRenderer.class, got.get(1).getGeoArmorRenderer(local,
                new class_1799(ModItems.KILNGLASS_CUIRASS), class_1304.field_6174, null));
        assertInstanceOf(SurveyGlassRenderer.class, got.get(2).getGeoItemRenderer());

        // These icon models, and every model the prism edge renderer lists, must be in the model
        // manager, which shows they were loaded.
        for (class_2960 id : List.of(Melrovex.id("item/survey_glass_icon"), Melrovex.id("item/fold_gauntlet_icon"),
                Melrovex.id("item/anchor_spikes_icon"))) {
            assertTrue(mc.method_1554().getModel(id) != null, id.toString());
        }
        for (class_2960 id : PrismEdgeRenderer.models()) {
            assertTrue(mc.method_1554().getModel(id) != null, id.toString());
        }
        assertInstanceOf(PrismEdgeRenderer.class, BuiltinItemRendererRegistry.INSTANCE.get(ModItems.PRISM_EDGE));
    }

    @Test
    void aBeamCarriedByAnEntityIsDrawnUntilItsBearerIsGone() {
        class_310 mc = client();
        class_3222 player = Knot.player();
        // The bearer is a second server player, and the beam is tied to its id. The beam must be
        // drawn while the bearer is present, and TestGame.leave in the finally block removes the
        // bearer.
        class_3222 bearer = TestGame.player(60900.5, 100, 0.5);
        mc.renderFrame(0, 0);
        var ctx = WorldRenderContext.of(mc.field_1773.method_19418(), new class_4587(), mc.method_60646(),
                mc.field_1687, null, new Matrix4f(), new Matrix4f());
        var buffers = mc.method_22940().method_23000();
        try {
            clearFx(mc);
            // Origin, then one segment: two points relative to it, its direction, colour and flags.
            Fx.sendTo(player, Fx.SALVAGED_BEAM, bearer.method_5628(), 60900, 101, 0, 0, 0, 0, 6, 0, 0,
                    class_2350.field_11034.ordinal(), 0xFFCC66, 0);
            mc.tickClient();
            List<class_9801> before = buffers.endedMeshes();
            WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(ctx);
            assertFalse(newMeshes(before, buffers.endedMeshes()).isEmpty(), "the carried beam is drawn");
        } finally {
            TestGame.leave(bearer);
        }
        // One server tick and one client tick after the bearer leaves, no new mesh may be drawn
        // for the beam.
        TestGame.server().tick();
        mc.tickClient();
        List<class_9801> before = buffers.endedMeshes();
        WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(ctx);
        assertTrue(newMeshes(before, buffers.endedMeshes()).isEmpty(), "dropped with its bearer");
    }

    @Test
    void fxPayloadsWithTooLittleDataAreIgnoredWithoutHarm() {
        class_310 mc = client();
        class_3222 player = Knot.player();
        mc.renderFrame(0, 0);
        var ctx = WorldRenderContext.of(mc.field_1773.method_19418(), new class_4587(), mc.method_60646(),
                mc.field_1687, null, new Matrix4f(), new Matrix4f());
        // Every kind from 1 to PRISM_WAKE is sent with the single value -1. The test passes if
        // ticking, both world-render events and the GUI render finish without throwing, and
        // clearFx then drops whatever started.
        for (int kind = 1; kind <= Fx.PRISM_WAKE; kind++) {
            if (kind == Fx.TITHE_CUTSCENE) {
                continue; // carries no data: its entity starts the cutscene
            }
            Fx.sendTo(player, kind, -1);
        }
        mc.tickClient();
        WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(ctx);
        WorldRenderEvents.LAST.invoker().onLast(ctx);
        mc.renderGui(0, 0);
        clearFx(mc);
    }

    /** The fading screen's post chain, if loaded. */
    private static class_279 fadingChain() {
        try {
            // The field is null until a frame loads the chain, and again after a resource reload
            // frees it.
            Field chain = FadingScreenEffect.class.getDeclaredField("chain");
            chain.setAccessible(true);
            return (class_279) chain.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether a frame ran the fading post chain with the colour drained. */
    private static boolean washed(class_310 mc) {
        // The processed count is noted before the frame, with 0 if there is no chain yet, so only
        // this frame's run can count. A chain loaded during this frame therefore counts as soon as
        // it has processed once.
        int before = fadingChain() == null ? 0 : fadingChain().processed();
        mc.renderFrame(0, 0);
        class_279 chain = fadingChain();
        return chain != null && chain.processed() > before && chain.uniforms().get("Saturation") < 1f;
    }

    /** Drops every live client effect, as a world change does. */
    private static void clearFx(class_310 mc) {
        class_638 view = mc.field_1687;
        // A new client world is swapped in for one tick, and the old world is restored in finally,
        // so a failure during that tick still leaves the original world in place. A second tick
        // then runs with the original world back.
        mc.setLevel(new class_638(TestGame.level()));
        try {
            mc.tickClient();
        } finally {
            mc.setLevel(view);
        }
        mc.tickClient();
    }

    private static List<class_9801> newMeshes(List<class_9801> before, List<class_9801> after) {
        // Meshes are matched by identity, so a new mesh counts even when it equals one from
        // before. An empty result means nothing was drawn since the snapshot.
        return after.stream().filter(m -> before.stream().noneMatch(b -> b == m)).toList();
    }
}
