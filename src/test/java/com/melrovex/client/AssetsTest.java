/*
 * Checks that the client-side assets load and are used, all through the client of the one booted
 * test game. Each GeckoLib renderer, reached by drawing entities, items, armour and the horn, must
 * draw a model file listed in BONES that holds the bones named there. The shaders and the fading
 * post chain must be the current ones after the effects that use them. Fx payloads must put
 * animations on the player's layers, particles must carry the sprite named after their type id,
 * and the prism edge must go through its builtin renderer.
 */
package com.melrovex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.melrovex.Melrovex;
import com.melrovex.TestGame;
import com.melrovex.client.clarion.ClarionHornRenderer;
import com.melrovex.client.clarion.StillnessDrain;
import com.melrovex.client.device.FoldClient;
import com.melrovex.client.prism.PrismEdgeRenderer;
import com.melrovex.client.tithe.TitheSuitRenderer;
import com.melrovex.echo.EchoGrazer;
import com.melrovex.fx.Fx;
import com.melrovex.light.LightMoteOptions;
import com.melrovex.prism.PrismCrescendo;
import com.melrovex.registry.ModEffects;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;
import com.melrovex.registry.ModParticles;
import com.melrovex.spire.CenserPriest;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.impl.networking.LocalPayloads;
import net.fabricmc.loader.impl.Knot;
import net.minecraft.class_1058;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_4003;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5944;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_702;
import net.minecraft.class_746;
import net.minecraft.class_811;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;

/** The placeholder assets the client code needs, loaded by the client from the start's boot. */
class AssetsTest {
    /**
     * Bone names shared by the armour models. Each name ends in a space so more names can follow
     * it directly. A value of ARMOR alone ends in a space, which does no harm: String.split drops
     * trailing empty strings, so the kilnglass plate still yields exactly eight names.
     */
    private static final String ARMOR = "armorHead armorBody armorRightArm armorLeftArm armorRightLeg armorLeftLeg "
            + "armorRightBoot armorLeftBoot ";

    /** Each GeckoLib model file, with the bones its renderer's code finds by name. */
    private static final Map<String, String> BONES = Map.ofEntries(
            Map.entry("entity/salvaged_sentinel", ""), Map.entry("entity/wayfinder_sprite", ""),
            Map.entry("entity/wayward_pilgrim", "head"), Map.entry("entity/bore_hauler", "cargo"),
            Map.entry("entity/bore_shard", ""), Map.entry("entity/engine_cog", "wheel hub lock"),
            Map.entry("entity/moon_marshal", "head moon blade_root blade_tip " + series("phase", 8)),
            Map.entry("entity/tithe_engine", "drill ring hammer_drill drill_sr drill_sl sprout_er sprout_el "
                    + "sprout_br sprout_bl halo cog_l cog_r giga vent_r vent_l ham_root ham_tip"),
            Map.entry("entity/vowsworn", "pauldron_r pauldron_l shield_mark"),
            Map.entry("entity/fold_skirmisher", "head"), Map.entry("entity/lantern_hunter", "head"),
            Map.entry("entity/lamplancer", "head"), Map.entry("entity/anchor_spike", ""),
            Map.entry("entity/echo_wolf", ""), Map.entry("entity/echo_sheep", ""), Map.entry("entity/echo_cow", ""),
            Map.entry("entity/echo_pig", ""),
            Map.entry("entity/glasswright", "head wheel case0 case1 wing0 wing1 sword blade_root blade_tip "
                    + series("ray", 16)),
            Map.entry("entity/kiln_reject", ""), Map.entry("entity/lens_turret", ""),
            Map.entry("entity/prism_sentinel", ""),
            Map.entry("entity/bell_warden", "leg_right leg_left body head arm_right mace arm_left bell_frame bell "
                    + "clapper"),
            Map.entry("entity/censer_priest", "head"),
            Map.entry("entity/halo_sentinel", "frame head lid_top lid_bottom"),
            Map.entry("entity/herald", "head rays sunburst palm_halo halo_a halo_b halo_c"),
            Map.entry("item/armor/tithe_suit", ARMOR + "armorRightForearm armorLeftForearm armorRightShin "
                    + "armorLeftShin drill"),
            Map.entry("item/armor/spirewarden_mail", ARMOR + "halo haloDark"),
            Map.entry("item/armor/salvagers_garb", ARMOR + "cloak shardsRight shardsLeft"),
            Map.entry("item/armor/kilnglass_plate", ARMOR), Map.entry("item/survey_glass", ""),
            Map.entry("item/anchor_spikes", series("spike", 3)), Map.entry("item/fold_gauntlet", "fistTop seam"),
            Map.entry("item/clarion_horn", "sunburst"));

    /**
     * Builds prefix0 to prefix(count-1), joined by single spaces with no trailing space. For
     * example, series("spike", 3) gives "spike0 spike1 spike2", and a count of 0 gives "".
     */
    private static String series(String prefix, int count) {
        return String.join(" ", IntStream.range(0, count).mapToObj(i -> prefix + i).toList());
    }

    /**
     * TestGame.server() is called before the client is read, so whatever start-up that call
     * performs has already happened when the client instance is returned.
     */
    private static class_310 client() {
        TestGame.server();
        return class_310.method_1551();
    }

    /**
     * Renderers are reached by drawing, not by listing them, so each one has an animatable set
     * when its model file is asked for. The final equality checks both directions: a renderer that
     * draws a file missing from BONES fails the test, and so does a BONES entry that no renderer
     * drew.
     */
    @Test
    void everyGeckoLibRendererDrawsWithItsLoadedModelAndTheBonesItsCodeMovesExist() {
        class_310 mc = client();
        class_638 level = mc.field_1687;
        class_4597 buffers = mc.method_22940().method_23000();
        Map<String, BakedGeoModel> drawn = new HashMap<>();
        // Records the file that a renderer's model reports for its current animatable, keyed by
        // the path with the "geo/" prefix and the ".geo.json" suffix removed. For example,
        // "geo/entity/bore_hauler.geo.json" becomes "entity/bore_hauler". Drawing the same file
        // twice only overwrites the same key.
        Consumer<GeoRenderer<?>> seen = renderer -> {
            @SuppressWarnings("unchecked")
            GeoRenderer<GeoAnimatable> geo = (GeoRenderer<GeoAnimatable>) renderer;
            class_2960 file = geo.getGeoModel().getModelResource(geo.getAnimatable());
            String path = file.method_12832().replaceFirst("^geo/", "").replaceFirst("\\.geo\\.json$", "");
            drawn.put(path, geo.getGeoModel().getBakedModel(file));
        };
        // Every entity type with a registered renderer is tried. Types whose factory gives null,
        // or whose renderer is not a GeoEntityRenderer, are skipped.
        for (class_1299<?> type : EntityRendererRegistry.all().keySet()) {
            class_1297 entity = type.method_5883(level);
            if (entity == null || !(mc.method_1561().method_3953(entity) instanceof GeoEntityRenderer<?> renderer)) {
                continue;
            }
            entity.method_5814(60000.5, 100, 0.5);
            // An EchoGrazer is drawn once for each entry in KINDS, with its kind loaded from a tag
            // before each draw, so that every model its kinds can pick is recorded. Every other
            // entity is drawn once.
            int kinds = entity instanceof EchoGrazer ? EchoGrazer.KINDS.length : 1;
            for (int kind = 0; kind < kinds; kind++) {
                if (entity instanceof EchoGrazer grazer) {
                    class_2487 tag = new class_2487();
                    tag.method_10569("kind", kind);
                    grazer.method_5749(tag);
                }
                // The draw has to happen before seen.accept: the renderer only knows this entity
                // as its animatable once it has drawn it.
                mc.method_1561().method_3954(entity, 0, 0, 0, 0f, 0f, new class_4587(), buffers, 0xF000F0);
                seen.accept(renderer);
            }
        }
        class_746 local = mc.field_1724;
        // Each Geo item is rendered first, and then its renderer is taken from the item's render
        // provider, so the renderer's animatable is the one just drawn.
        for (class_1792 item : List.of(ModItems.FOLD_GAUNTLET, ModItems.SURVEY_GLASS, ModItems.ANCHOR_SPIKES)) {
            mc.method_1480().method_23178(new class_1799(item), class_811.field_4320, 0xF000F0, 0, new class_4587(),
                    buffers, level, 0);
            seen.accept((GeoItemRenderer<?>) GeoRenderProvider.of(item).getGeoItemRenderer());
        }
        // The tithe suit's renderer is built directly, while the other three come from the
        // head-slot piece's provider. The map is keyed by renderer, so each renderer is prepared
        // with its own piece.
        Map<GeoArmorRenderer<?>, class_1792> armour = new HashMap<>(Map.of(new TitheSuitRenderer(), ModItems.TITHE));
        for (class_1792 piece : List.of(ModItems.SALVAGERS_HOOD, ModItems.KILNGLASS_HELM, ModItems.SPIREWARDEN_HELM)) {
            armour.put((GeoArmorRenderer<?>) GeoRenderProvider.of(piece).getGeoArmorRenderer(local,
                    new class_1799(piece), class_1304.field_6169, null), piece);
        }
        armour.forEach((renderer, piece) -> {
            // prepForRender hands the renderer the entity, stack and slot that the draw call and
            // seen then rely on. Drawing without it would leave the model lookup without an
            // animatable.
            renderer.prepForRender(local, new class_1799(piece), class_1304.field_6169, null, buffers, 0f, 0f, 0f,
                    0f, 0f);
            renderer.method_2828(new class_4587(), null, 0xF000F0, 0, -1);
            seen.accept(renderer);
        });
        // The horn renderer is built and drawn with its own HORN stack, outside any entity or item
        // path.
        ClarionHornRenderer horn = new ClarionHornRenderer();
        horn.render(new class_4587(), ClarionHornRenderer.HORN, buffers, null, null, 0xF000F0, 0f);
        seen.accept(horn);

        assertEquals(BONES.keySet(), drawn.keySet());
        drawn.forEach((path, model) -> {
            // Bone names from the baked model are compared with the names in the BONES entry. An
            // empty entry splits into one empty string, and the isEmpty check lets that pass, so
            // an entry of "" only requires that the file was drawn.
            Set<String> bones = Set.copyOf(model.allBones().stream().map(GeoBone::getName).toList());
            for (String bone : BONES.get(path).split(" ")) {
                assertTrue(bone.isEmpty() || bones.contains(bone), path + " has " + bone);
            }
        });
    }

    /**
     * A model id with no file behind it must fail at getBakedModel with IllegalStateException,
     * rather than give back an empty model.
     */
    @Test
    void aGeckoLibModelWhoseFileIsMissingFailsToLoad() {
        client();
        var model = new DefaultedEntityGeoModel<>(Melrovex.id("no_such_model"));
        assertThrows(IllegalStateException.class,
                () -> model.getBakedModel(Melrovex.id("geo/entity/no_such_model.geo.json")));
    }

    /** Every shader program's uniform values, read after the frame. */
    private static float[] uniform(class_5944 shader, String name) {
        // The callers check the array lengths: 1 for the Appear uniform and 16 for the InvProjView
        // matrix.
        return shader.method_35785(name).values();
    }

    /**
     * Each shader check works the same way: trigger the effect, run the client or the event that
     * draws it, and then compare the last shader set on RenderSystem with the one fetched by id.
     */
    @Test
    void theCoreShadersLoadSoTheImpactFrameStillnessDrainAndFadingScreenTakeTheirShaderPaths() {
        class_310 mc = client();
        class_3222 player = Knot.player();
        Map<String, class_5944> shaders = new HashMap<>();
        // All four programs must be found by id before anything is drawn. A null here means the
        // shader files did not load.
        for (String name : List.of("prism_drain", "prism_ink", "stained_glass", "stillness_drain")) {
            shaders.put(name, mc.field_1773.shader(Melrovex.id(name)));
            assertNotNull(shaders.get(name), name);
        }
        assertEquals(List.of("Sampler0", "Sampler1"), shaders.get("stained_glass").samplers());

        class_243 at = player.method_19538();
        // The impact frame is sent one block above the player. One client tick handles the payload
        // and one frame draws it, so the stained_glass program must be the last shader set.
        Fx.sendTo(player, Fx.FOLD_IMPACT_FRAME, -1, at.field_1352, at.field_1351 + 1, at.field_1350, 10);
        mc.tickClient();
        mc.renderFrame(0, 0);
        assertSame(shaders.get("stained_glass"), RenderSystem.getShader());
        assertEquals(1, uniform(shaders.get("stained_glass"), "Appear").length);

        // The drain draws in the LAST world-render event, so that event is invoked by hand with a
        // context built from the current camera.
        StillnessDrain.start(at, 8, 60);
        WorldRenderEvents.LAST.invoker().onLast(WorldRenderContext.of(mc.field_1773.method_19418(), new class_4587(),
                mc.method_60646(), mc.field_1687, null, new Matrix4f(), new Matrix4f()));
        assertSame(shaders.get("stillness_drain"), RenderSystem.getShader());
        assertEquals(16, uniform(shaders.get("stillness_drain"), "InvProjView").length);
        // After the drain is stopped, 30 game ticks run before the fading part, with nothing
        // checked in between.
        StillnessDrain.stop();
        for (int i = 0; i < 30; i++) {
            Knot.tick();
        }

        // The effect lasts 200 ticks at amplifier 2. The 30 client ticks let the client see it
        // before the frame that should run the chain, and the finally block removes it even when
        // an assertion fails.
        player.method_6092(new class_1293(ModEffects.FADING, 200, 2));
        try {
            for (int i = 0; i < 30; i++) {
                mc.tickClient();
            }
            mc.renderFrame(0, 0);
            var chain = fadingChain();
            assertEquals(List.of(Melrovex.id("fading"), Melrovex.id("fading_copy")), chain.programs());
            // processed() must be above zero, showing the chain ran, and Saturation below 1,
            // showing the colour was drained.
            assertTrue(chain.processed() > 0 && chain.uniforms().get("Saturation") < 1f, "the world washes out");
        } finally {
            player.method_6016(ModEffects.FADING);
        }
    }

    private static net.minecraft.class_279 fadingChain() {
        // Reads FadingScreenEffect's private static field "chain" by reflection. The value is null
        // while no chain is loaded. A reflection failure is rethrown as an AssertionError, so it
        // fails the test like any other check.
        try {
            Field chain = FadingScreenEffect.class.getDeclaredField("chain");
            chain.setAccessible(true);
            return (net.minecraft.class_279) chain.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The local player's animation layer of that name, emptied. */
    @SuppressWarnings("unchecked")
    private static ModifierLayer<IAnimation> layer(String name) {
        // The layer is cleared before it is returned, so a later non-null animation can only have
        // come from the payload sent after this call.
        var layer = (ModifierLayer<IAnimation>) PlayerAnimationAccess.getPlayerAssociatedData(
                class_310.method_1551().field_1724).get(Melrovex.id(name));
        layer.setAnimation(null);
        return layer;
    }

    @Test
    void theClarionStanceTitheSuitDiveUltimateAndFoldGauntletPlayTheirAnimationsAndAMissingOneIsSkipped() {
        class_310 mc = client();
        class_3222 player = Knot.player();
        int me = mc.field_1724.method_5628();
        var clarion = layer("clarion");
        // A CLARION_STANCE payload with 0 starts the stance. The same payload with 5, followed by
        // 15 game ticks, is also what the crosshair test sends in its cleanup.
        Fx.sendTo(player, Fx.CLARION_STANCE, me, 0, 0, 0);
        mc.tickClient();
        assertNotNull(clarion.getAnimation(), "clarion_stance");
        Fx.sendTo(player, Fx.CLARION_STANCE, me, 5, 0, 0);
        for (int i = 0; i < 15; i++) {
            Knot.tick();
        }

        // Each row is a payload kind followed by its two values. The layer is fetched and cleared
        // again for every row, so each check sees only that row's animation.
        for (int[] kind : new int[][] {{Fx.TITHE_SUIT, 0, 0}, {Fx.TITHE_DIVE, 0, 0}, {Fx.TITHE_ULT, -1, 20}}) {
            var tithe = layer("tithe");
            Fx.sendTo(player, kind[0], me, kind[1], kind[2]);
            mc.tickClient();
            assertNotNull(tithe.getAnimation(), "tithe kind " + kind[0]);
        }
        // These are the closing payloads: TITHE_ULT with -1, -1 is what the cutscene test sends to
        // end the run. They are handled by one client tick with no check, leaving the tithe layer
        // idle for later tests.
        Fx.sendTo(player, Fx.TITHE_ULT, me, -1, -1);
        Fx.sendTo(player, Fx.TITHE_DIVE, me, 3, 20);
        Fx.sendTo(player, Fx.TITHE_SUIT, me, 2, 20);
        mc.tickClient();

        var device = layer("device");
        Fx.sendTo(player, Fx.FOLD_POSE, me, 1);
        mc.tickClient();
        assertNotNull(device.getAnimation(), "fold_pull");
        device.setAnimation(null);
        // Asking the fold client for an animation that does not exist leaves the device layer
        // empty, with no exception.
        FoldClient.play(mc.field_1724, "no_such_animation", 0);
        assertNull(device.getAnimation(), "a missing animation is skipped");
    }

    @Test
    void theCrescendoPlaysItsAnimationAndItsDrainAndImpactTakeTheirShaderPaths() {
        class_310 mc = client();
        class_3222 me = Knot.player();
        class_243 was = me.method_19538();
        // The player is moved to its own area for the test. The old position is kept in was and
        // restored in the finally block.
        me.method_5808(53000.5, 100, 0.5, 0f, 0f);
        class_1799 edge = new class_1799(ModItems.PRISM_EDGE);
        // The edge is made awake and given the maximum resonance from the config. The active()
        // check right after the input shows the crescendo starts with these values.
        class_9279.method_57452(class_9334.field_49628, edge, t -> {
            t.method_10556("PrismAwake", true);
            t.method_10569("PrismResonance", com.melrovex.MelrovexConfig.get().prismResonanceMax);
        });
        me.setItemInHand(class_1268.field_5808, edge);
        CenserPriest foe = ModEntities.CENSER_PRIEST.method_5883(TestGame.level());
        foe.method_5814(53000.5, 100, 5.5);
        foe.method_5977(true);
        TestGame.level().method_8649(foe);
        var device = layer("device");
        try {
            Knot.tick();
            // The input is sent as if from the client. One more game tick is needed before the
            // device layer shows the crescendo animation.
            LocalPayloads.sendToServer(me, new PrismCrescendo.Input(PrismCrescendo.Input.CRESCENDO));
            assertTrue(PrismCrescendo.active(me));
            Knot.tick();
            assertNotNull(device.getAnimation(), "prism_crescendo");
            class_5944 drain = mc.field_1773.shader(Melrovex.id("prism_drain"));
            class_5944 ink = mc.field_1773.shader(Melrovex.id("prism_ink"));
            boolean drained = false;
            boolean inked = false;
            // The loop runs the crescendo's full LENGTH plus 5 ticks. Before each frame the shader
            // is reset to a null supplier, so a match can only come from that frame's draw. The
            // ink program is read after the frame and the drain program after the LAST event, and
            // the |= means one matching frame anywhere in the run is enough.
            for (int i = 0; i < PrismCrescendo.LENGTH + 5; i++) {
                Knot.tick();
                RenderSystem.setShader(() -> null);
                mc.renderFrame(0, 0);
                inked |= RenderSystem.getShader() == ink;
                WorldRenderEvents.LAST.invoker().onLast(WorldRenderContext.of(mc.field_1773.method_19418(),
                        new class_4587(), mc.method_60646(), mc.field_1687, null, new Matrix4f(), new Matrix4f()));
                drained |= RenderSystem.getShader() == drain;
            }
            assertTrue(drained, "the drain greys the world through its shader");
            assertTrue(inked, "the impact frames through its shader");
        } finally {
            foe.method_31472();
            me.setItemInHand(class_1268.field_5808, class_1799.field_8037);
            me.method_6016(ModEffects.FULL_SPECTRUM);
            me.method_5808(was.field_1352, was.field_1351, was.field_1350, 0f, 0f);
            Knot.tick();
        }
    }

    @Test
    void eachParticleTypeSpawnsThroughItsFactoryWithTheSpriteItsDefinitionNames() throws ReflectiveOperationException {
        class_310 mc = client();
        class_702 engine = mc.particleEngine();
        // The sprite a particle carries sits in a private field of class_4003 and is read by
        // reflection, so it can be compared by identity.
        Field sprite = class_4003.class.getDeclaredField("field_17886");
        sprite.setAccessible(true);
        var atlas = mc.method_1554().method_24153(class_702.ATLAS);
        List<class_2394> spawned = new ArrayList<>(List.of(ModParticles.SIPHON_MOTE, ModParticles.BLOOM_MOTE,
                ModParticles.BLOOM_PETAL, ModParticles.SPARK, ModParticles.SHARD, ModParticles.FOLD_SPARK,
                ModParticles.FOLD_GRIT, ModParticles.CHOIR_SPARK, ModParticles.CHOIR_GLASS, ModParticles.CHOIR_MOTE,
                ModParticles.HALO_SPARK, ModParticles.LIFT_MOTE));
        spawned.add(new LightMoteOptions(0xFFAA00));
        for (class_2394 options : spawned) {
            // The particle's id is looked up from its type in the registry, and its path builds
            // the expected sprite name. For example, a path of "spark" gives "particle/spark" in
            // the mod's namespace.
            class_2960 id = net.minecraft.class_7923.field_41180.method_10221(options.method_10295());
            class_703 particle = engine.add(options, mc.field_1687, 60600.5, 100, 0.5, 0.05, 0.1, 0);
            assertNotNull(particle, id.toString());
            class_1058 expected = atlas.method_4608(Melrovex.id("particle/" + id.method_12832()));
            // assertSame requires the very sprite object held by the particle atlas, not just an
            // equal name.
            assertSame(expected, sprite.get(particle), id.toString());
        }
    }

    @Test
    void thePrismEdgeIsDrawnByItsBuiltinRendererAndOtherItemsByTheirOwnModels() {
        class_310 mc = client();
        class_4597 buffers = mc.method_22940().method_23000();
        mc.method_1480().method_23178(new class_1799(ModItems.PRISM_EDGE), class_811.field_4317, 0xF000F0, 0,
                new class_4587(), buffers, mc.field_1687, 0);
        // Every model id the edge renderer uses is mapped to its loaded model. The item renderer's
        // last drawn model must be one of them, which shows the builtin renderer did the drawing.
        List<Object> edgeModels = PrismEdgeRenderer.models().stream().map(id -> (Object) mc.method_1554().getModel(id))
                .toList();
        assertTrue(edgeModels.contains(mc.method_1480().lastDrawn()), "an edge model, drawn by the edge's renderer");
        assertTrue(mc.method_1554().itemModel(ModItems.PRISM_EDGE).builtin());

        mc.method_1480().method_23178(new class_1799(ModItems.CLARION), class_811.field_4317, 0xF000F0, 0,
                new class_4587(), buffers, mc.field_1687, 0);
        // The clarion has no model file, so the last drawn model must be the shared MISSING model
        // itself.
        assertSame(net.minecraft.class_1092.MISSING, mc.method_1480().lastDrawn(), "no model file: the missing model");
    }
}
