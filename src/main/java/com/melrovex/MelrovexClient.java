/*
 * Registers the mod's client-side pieces in one pass of onInitializeClient: block render layers,
 * block-entity and entity renderers, menu screens, particle providers, item colours, model
 * predicates, and GeckoLib render providers for armour and tools. It also fills static callback
 * fields on shared classes such as RiftLine, TideStone, DriftingSegment, LitanyColumnBlock,
 * CodexItem and LetterHomeItem with lambdas that read the local player, camera or client instance,
 * so those classes reach client behaviour through the fields. Several feature client classes get
 * their own init call. Tick, HUD, world-render, networking and resource-reload events are
 * subscribed for the light beams, the fading effect and codex toasts.
 */
package com.melrovex;

import com.melrovex.ally.RebuildersCanticleItem;
import com.melrovex.client.DriftingSegmentRenderer;
import com.melrovex.client.FadingScreenEffect;
import com.melrovex.client.FloatingStepRenderer;
import com.melrovex.client.ForgeHeartRenderer;
import com.melrovex.client.ForgeScreen;
import com.melrovex.client.HaloRingRenderer;
import com.melrovex.client.HaloSocketRenderer;
import com.melrovex.client.LightBeamRenderer;
import com.melrovex.client.LightLanceRenderer;
import com.melrovex.client.SalvageBenchScreen;
import com.melrovex.client.SalvagedSentinelRenderer;
import com.melrovex.client.SanctumDoorRenderer;
import com.melrovex.client.ScoutRenderer;
import com.melrovex.client.SiphonCoreRenderer;
import com.melrovex.client.SpireBellRenderer;
import com.melrovex.client.SpireStepRenderer;
import com.melrovex.client.MelrovexClientConfig;
import com.melrovex.client.VesperineCacheRenderer;
import com.melrovex.client.WayfinderSpriteRenderer;
import com.melrovex.client.WaywardPilgrimRenderer;
import com.melrovex.client.chasm.BoreShardRenderer;
import com.melrovex.client.chasm.ChasmMoonRenderer;
import com.melrovex.client.chasm.DriveRenderer;
import com.melrovex.client.chasm.MachineryRenderer;
import com.melrovex.client.chasm.MoonGyreRenderer;
import com.melrovex.client.chasm.OrreryRenderer;
import com.melrovex.client.chasm.ReliquaryRenderer;
import com.melrovex.client.device.AnchorSpikeRenderer;
import com.melrovex.client.device.AnchorSpikesRenderer;
import com.melrovex.client.device.FoldClient;
import com.melrovex.client.device.FoldGauntletRenderer;
import com.melrovex.client.foundry.CaughtSunRenderer;
import com.melrovex.client.fx.FxClient;
import com.melrovex.client.gear.KilnglassArmorRenderer;
import com.melrovex.client.gear.SalvagerArmorRenderer;
import com.melrovex.client.gear.SpirewardenArmorRenderer;
import com.melrovex.client.gear.SurveyClient;
import com.melrovex.client.gear.SurveyGlassRenderer;
import com.melrovex.client.lift.FoldGateClient;
import com.melrovex.client.lift.HaloPlatformRenderer;
import com.melrovex.client.particle.ChoirParticles;
import com.melrovex.client.particle.FoldParticles;
import com.melrovex.client.particle.LiftParticles;
import com.melrovex.client.particle.ScoutParticles;
import com.melrovex.client.prism.PrismCrescendoClient;
import com.melrovex.client.prism.PrismEdgeRenderer;
import com.melrovex.client.spire.BellCageRenderer;
import com.melrovex.client.spire.BellWardenRenderer;
import com.melrovex.client.spire.CenserPriestRenderer;
import com.melrovex.client.spire.HaloSentinelRenderer;
import com.melrovex.client.spire.HeraldHaloRenderer;
import com.melrovex.client.spire.HeraldRenderer;
import com.melrovex.gear.GearRenderHooks;
import com.melrovex.light.LightSourceBlockEntity;
import com.melrovex.registry.ModBlockEntities;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModMenus;
import com.melrovex.registry.ModParticles;
import com.melrovex.tithe.TitheItem;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.object.builder.v1.client.model.FabricModelPredicateProviderRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_3929;
import net.minecraft.class_5272;
import net.minecraft.class_5616;
import net.minecraft.class_572;
import net.minecraft.class_756;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;

/**
 * Client entrypoint: render layers, renderers, screens, particles, colour
 * and model predicates, and the client-side hooks of common code.
 */
@Environment(EnvType.CLIENT)
public class MelrovexClient implements ClientModInitializer {

    /**
     * Runs once at client start. The client settings are loaded before any registration, while the
     * tether swing lambda further down reads MelrovexConfig.get() at call time rather than here.
     */
    @Override
    public void onInitializeClient() {
        // Client-side settings
        MelrovexClientConfig.load();
        // Render layers: cutout foliage, translucent ice and glass
        net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap.INSTANCE
                .putBlock(com.melrovex.registry.ModBlocks.WITHERED_LEAVES,
                        net.minecraft.class_1921.method_23579());
        // Blocks are mapped either one at a time with putBlock, layer last, or in groups with
        // putBlocks, layer first. Both forms map the named blocks to the class_1921 layer given.
        net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap.INSTANCE
                .putBlocks(net.minecraft.class_1921.method_23581(),
                        com.melrovex.registry.ModBlocks.PALE_STALKS,
                        com.melrovex.registry.ModBlocks.TALL_PALE_STALKS,
                        com.melrovex.registry.ModBlocks.WITHERED_CACTUS,
                        com.melrovex.registry.ModBlocks.WITHERED_KELP,
                        com.melrovex.registry.ModBlocks.WITHERED_LILY_PAD,
                        com.melrovex.registry.ModBlocks.DRY_REEDS,
                        com.melrovex.registry.ModBlocks.DRY_VINES,
                        com.melrovex.registry.ModBlocks.WITHERED_MUSHROOM);
        // MILKY_ICE, MOON_GLASS and the pair below use the method_23583 layer, not the
        // method_23581 layer given to the foliage above.
        net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap.INSTANCE
                .putBlock(com.melrovex.registry.ModBlocks.MILKY_ICE,
                        net.minecraft.class_1921.method_23583());
        net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap.INSTANCE
                .putBlock(com.melrovex.registry.ModBlocks.MOON_GLASS,
                        net.minecraft.class_1921.method_23583());
        net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap.INSTANCE
                .putBlocks(net.minecraft.class_1921.method_23583(),
                        com.melrovex.registry.ModBlocks.MOON_SEAL,
                        com.melrovex.registry.ModBlocks.RELIQUARY);
        net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap.INSTANCE
                .putBlock(com.melrovex.registry.ModBlocks.GLASS_FLOWER,
                        net.minecraft.class_1921.method_23581());
        net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap.INSTANCE
                .putBlock(com.melrovex.registry.ModBlocks.MOON_LANTERN,
                        net.minecraft.class_1921.method_23581());
        net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap.INSTANCE
                .putBlock(com.melrovex.registry.ModBlocks.SPIRE_BELL_TROPHY,
                        net.minecraft.class_1921.method_23583());
        net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap.INSTANCE
                .putBlock(com.melrovex.registry.ModBlocks.HERALD_FENCE,
                        net.minecraft.class_1921.method_23581());
        // class_5616.method_32144 stores a factory per block entity type. Only the constructor
        // reference is kept here; renderer instances are made later with the renderer context.
        class_5616.method_32144(ModBlockEntities.SIPHON_CORE,
                SiphonCoreRenderer::new);
        class_5616.method_32144(ModBlockEntities.VESPERINE_CACHE,
                VesperineCacheRenderer::new);
        class_5616.method_32144(ModBlockEntities.FORGE_HEART,
                ForgeHeartRenderer::new);
        class_5616.method_32144(ModBlockEntities.RELIC_STAND,
                com.melrovex.client.foundry.RelicStandRenderer::new);
        class_5616.method_32144(ModBlockEntities.CAUGHT_SUN,
                CaughtSunRenderer::new);
        class_5616.method_32144(ModBlockEntities.FOUNDRY_MECHANISM,
                com.melrovex.client.foundry.FoundryMechanismRenderer::new);
        // Litany Forge screen
        class_3929.method_17542(ModMenus.LITANY_FORGE, ForgeScreen::new);
        // Miner monitor: screen and block entity renderer
        class_3929.method_17542(ModMenus.MINER_MONITOR,
                com.melrovex.client.ally.MinerMonitorScreen::new);
        // The miner monitor needs both registrations: the screen above serves its menu and this
        // renderer draws the placed block entity.
        class_5616.method_32144(ModBlockEntities.MINER_MONITOR,
                com.melrovex.client.ally.MinerMonitorRenderer::new);
        BlockRenderLayerMap.INSTANCE.putBlocks(
                net.minecraft.class_1921.method_23581(),
                com.melrovex.registry.ModBlocks.FORGE_PILLAR);
        // Salvager's armour: GeckoLib renderer, created on first use
        for (var piece : new net.minecraft.class_1792[]{
                com.melrovex.registry.ModItems.SALVAGERS_HOOD,
                com.melrovex.registry.ModItems.SALVAGERS_HARNESS,
                com.melrovex.registry.ModItems.SALVAGERS_GREAVES,
                com.melrovex.registry.ModItems.SALVAGERS_BOOTS})
            GearRenderHooks.register(piece, () -> new GeoRenderProvider() {
                // Field of the anonymous provider. It stays null until the first render request,
                // and each provider the supplier returns keeps its own renderer.
                private SalvagerArmorRenderer ren;
                @Override public <T extends net.minecraft.class_1309> class_572<?> getGeoArmorRenderer(
                        T entity, net.minecraft.class_1799 stack,
                        net.minecraft.class_1304 slot, class_572<T> original) {
                    // Built lazily on the first call, then the same instance is returned for any
                    // entity, stack and slot. The original model passed in is not used.
                    if (ren == null) ren = new SalvagerArmorRenderer();
                    return ren;
                }
            });
        // Hands setup over to the three Tithe client classes' own init methods, between the
        // Salvager and Spirewarden armour hooks.
        com.melrovex.client.tithe.TitheSuitClient.init();
        com.melrovex.client.tithe.TitheDiveClient.init();
        com.melrovex.client.tithe.TitheUltimateClient.init();
        // Spirewarden armour
        for (var piece : new net.minecraft.class_1792[]{
                com.melrovex.registry.ModItems.SPIREWARDEN_HELM,
                com.melrovex.registry.ModItems.SPIREWARDEN_CUIRASS,
                com.melrovex.registry.ModItems.SPIREWARDEN_GREAVES,
                com.melrovex.registry.ModItems.SPIREWARDEN_SABATONS})
            GearRenderHooks.register(piece, () -> new GeoRenderProvider() {
                // Same lazy single-renderer pattern as the Salvager's set, for the four
                // Spirewarden pieces.
                private SpirewardenArmorRenderer ren;
                @Override public <T extends net.minecraft.class_1309> class_572<?> getGeoArmorRenderer(
                        T entity, net.minecraft.class_1799 stack,
                        net.minecraft.class_1304 slot, class_572<T> original) {
                    if (ren == null) ren = new SpirewardenArmorRenderer();
                    return ren;
                }
            });
        // Kiln-glass armour
        for (var piece : new net.minecraft.class_1792[]{
                com.melrovex.registry.ModItems.KILNGLASS_HELM,
                com.melrovex.registry.ModItems.KILNGLASS_CUIRASS,
                com.melrovex.registry.ModItems.KILNGLASS_GREAVES,
                com.melrovex.registry.ModItems.KILNGLASS_SABATONS})
            GearRenderHooks.register(piece, () -> new GeoRenderProvider() {
                // Same pattern again for the four kiln-glass pieces, each provider creating its
                // KilnglassArmorRenderer on first use.
                private KilnglassArmorRenderer ren;
                @Override public <T extends net.minecraft.class_1309> class_572<?> getGeoArmorRenderer(
                        T entity, net.minecraft.class_1799 stack,
                        net.minecraft.class_1304 slot, class_572<T> original) {
                    if (ren == null) ren = new KilnglassArmorRenderer();
                    return ren;
                }
            });
        // The survey glass is an item, so the provider overrides getGeoItemRenderer instead of the
        // armour hook, with the same lazily built single instance.
        GearRenderHooks.register(com.melrovex.registry.ModItems.SURVEY_GLASS,
                () -> new GeoRenderProvider() {
            private SurveyGlassRenderer ren;
            @Override public class_756 getGeoItemRenderer() {
                // The null check and the assignment share one line; the first call builds the
                // renderer and later calls return it.
                if (ren == null) ren = new SurveyGlassRenderer(); return ren;
            }
        });
        // Extra models that no block or item model references
        ModelLoadingPlugin.register(ctx -> ctx.addModels(
                SurveyGlassRenderer.ICON, FoldGauntletRenderer.ICON,
                AnchorSpikesRenderer.ICON));
        // Prism Edge: its models and built-in item renderer
        ModelLoadingPlugin.register(ctx -> ctx.addModels(PrismEdgeRenderer.models()));
        // Unlike the GeckoLib items, the Prism Edge draws through Fabric's built-in item renderer.
        // One PrismEdgeRenderer serves all stacks, and the models it needs are added by the
        // loading plugin just above, since no block or item model references them.
        BuiltinItemRendererRegistry.INSTANCE.register(
                com.melrovex.registry.ModItems.PRISM_EDGE, new PrismEdgeRenderer());
        // Hands over to the Prism crescendo, survey, fold and herald music client classes, each of
        // which does its own setup in init.
        PrismCrescendoClient.init();
        SurveyClient.init();
        FoldClient.init();
        com.melrovex.client.spire.HeraldMusicClient.init();
        BlockRenderLayerMap.INSTANCE.putBlock(
                com.melrovex.registry.ModBlocks.SALVAGE_BENCH,
                net.minecraft.class_1921.method_23581());
        // The dusk crystal cluster, both bud sizes and the grace cluster share the method_23581
        // layer with the foliage.
        BlockRenderLayerMap.INSTANCE.putBlocks(
                net.minecraft.class_1921.method_23581(),
                com.melrovex.registry.ModBlocks.DUSK_CRYSTAL_CLUSTER,
                com.melrovex.registry.ModBlocks.LARGE_DUSK_CRYSTAL_BUD,
                com.melrovex.registry.ModBlocks.SMALL_DUSK_CRYSTAL_BUD,
                com.melrovex.registry.ModBlocks.GRACE_CLUSTER);
        // The stolen cluster and bud stages render cutout too
        BlockRenderLayerMap.INSTANCE.putBlocks(
                net.minecraft.class_1921.method_23581(),
                com.melrovex.registry.ModBlocks.STOLEN_CLUSTERS);
        BlockRenderLayerMap.INSTANCE.putBlocks(
                net.minecraft.class_1921.method_23581(),
                com.melrovex.registry.ModBlocks.STOLEN_LARGE_BUDS);
        BlockRenderLayerMap.INSTANCE.putBlocks(
                net.minecraft.class_1921.method_23581(),
                com.melrovex.registry.ModBlocks.STOLEN_SMALL_BUDS);
        // The shard niche and halo fragment join the same method_23581 layer.
        BlockRenderLayerMap.INSTANCE.putBlocks(
                net.minecraft.class_1921.method_23581(),
                com.melrovex.registry.ModBlocks.SHARD_NICHE,
                com.melrovex.registry.ModBlocks.HALO_FRAGMENT);
        // The light bridge uses the method_23583 layer, like the ice and glass.
        BlockRenderLayerMap.INSTANCE.putBlock(
                com.melrovex.registry.ModBlocks.LIGHT_BRIDGE,
                net.minecraft.class_1921.method_23583());
        // Relay lens client-side effect
        com.melrovex.pylon.RelayLensBlockEntity.clientTick =
                FxClient::pylonCrown;
        // One renderer factory per block entity type follows for the step, halo and chasm
        // machinery blocks.
        class_5616.method_32144(ModBlockEntities.FLOATING_STEP,
                FloatingStepRenderer::new);
        class_5616.method_32144(ModBlockEntities.SPIRE_STEP,
                SpireStepRenderer::new);
        class_5616.method_32144(ModBlockEntities.HALO_RING,
                HaloRingRenderer::new);
        class_5616.method_32144(ModBlockEntities.MOON_GYRE,
                MoonGyreRenderer::new);
        class_5616.method_32144(ModBlockEntities.CHASM_MOON,
                ChasmMoonRenderer::new);
        class_5616.method_32144(ModBlockEntities.ORRERY,
                OrreryRenderer::new);
        class_5616.method_32144(ModBlockEntities.RELIQUARY,
                ReliquaryRenderer::new);
        class_5616.method_32144(ModBlockEntities.DRIVE,
                DriveRenderer::new);
        class_5616.method_32144(ModBlockEntities.MACHINERY,
                MachineryRenderer::new);
        // Entity renderers use the same factory form, through EntityRendererRegistry.
        EntityRendererRegistry.register(ModEntities.TIDE_STONE,
                com.melrovex.client.chasm.TideStoneRenderer::new);
        EntityRendererRegistry.register(ModEntities.RIFT_LINE,
                com.melrovex.client.chasm.RiftLineRenderer::new);
        EntityRendererRegistry.register(ModEntities.TETHER_SLAB,
                com.melrovex.client.chasm.TetherSlabRenderer::new);
        // Tether swing, applied to the local owner only: the player is kept
        // within the line's length from its anchor
        com.melrovex.chasm.RiftLine.clientSwing = line -> {
            // Returns early with no local player, when the line's ownerId differs from the
            // player's method_5628 value, or when the method_37908 results of player and line
            // differ by reference.
            var p = net.minecraft.class_310.method_1551().field_1724;
            if (p == null || line.ownerId() != p.method_5628()
                    || p.method_37908() != line.method_37908()) return;
            // c supplies tetherMinLength and tetherReel for the reel step. clientLength is seeded
            // from line.length() only while it is NaN, so later calls keep the reeled value. With
            // a reel of 0.25 and a minimum of 2, a line of 3 shortens to 2.75, then 2.5 and so on
            // for each call made while sneaking, and stops at 2.
            var c = MelrovexConfig.get();
            // First use: start from the line's current length
            if (Float.isNaN(line.clientLength))
                line.clientLength = line.length();
            // Sneaking reels the line in, down to the configured minimum
            if (p.method_5715())
                line.clientLength = (float) Math.max(c.tetherMinLength,
                        line.clientLength - c.tetherReel);
            // anchor is the line's end(true) point. centre is the player's position raised by 0.9,
            // and the same 0.9 is taken off again when the pulled-back position is written.
            net.minecraft.class_243 anchor = line.end(true);
            net.minecraft.class_243 centre =
                    p.method_19538().method_1031(0.0, 0.9, 0.0);
            // Beyond the line's length: pull back onto it and strip the
            // outward part of the velocity
            net.minecraft.class_243 dv = centre.method_1020(anchor);
            // dl is the length of dv, the player centre's distance from the anchor, which is
            // compared with clientLength.
            double dl = dv.method_1033();
            // The 1.0E-3 floor keeps the 1.0 / dl scale from dividing by zero or a near-zero
            // distance. For example, clientLength 5 and dl 6 give n = dv / 6 and back = anchor +
            // 5n, so the centre lands exactly 5 from the anchor in the same direction.
            if (dl > line.clientLength && dl > 1.0E-3) {
                net.minecraft.class_243 n = dv.method_1021(1.0 / dl);
                net.minecraft.class_243 back = anchor.method_1019(
                        n.method_1021(line.clientLength));
                p.method_5814(back.field_1352, back.field_1351 - 0.9,
                        back.field_1350);
                // out is the velocity's component along n. Only a positive one, which moves away
                // from the anchor, is subtracted, so motion toward the anchor or sideways is kept.
                // An out of 0.4 removes 0.4n and leaves the tangential swing.
                net.minecraft.class_243 v = p.method_18798();
                double out = v.method_1026(n);
                if (out > 0) p.method_18799(v.method_1020(n.method_1021(out)));
            }
            // In the air, offset the vanilla drag factors
            if (!p.method_24828()) {
                // Dividing by 0.91 horizontally and 0.98 vertically cancels those factors in
                // advance: a horizontal 0.5 becomes about 0.549, which is 0.5 again once
                // multiplied by 0.91. While method_24828 holds, the velocity is left as it is.
                net.minecraft.class_243 v = p.method_18798();
                p.method_18800(v.field_1352 / 0.91, v.field_1351 / 0.98,
                        v.field_1350 / 0.91);
            }
            p.method_38785();
        };
        // Platform carry: a local player standing on a Tide Stone is
        // lifted with it
        com.melrovex.chasm.TideStone.clientCarry = (stone, dy) -> {
            // The player is left alone with no local player, or when the player's and the stone's
            // method_37908 results differ.
            var p = net.minecraft.class_310.method_1551().field_1724;
            if (p == null || p.method_37908() != stone.method_37908()) return;
            // top is the box's upper face minus dy, which is where that face stood before this
            // move. A box top of 65.0 after a rise of 0.2 gives a top of 64.8, so feet between
            // 64.5 and 65.2 count as standing on it.
            net.minecraft.class_238 box = stone.method_5829();
            double feet = p.method_23318();
            double top = box.field_1325 - dy;
            if (feet < top - 0.3 || feet > top + 0.4) return;
            // The player's other two coordinates must lie within the box's bounds on those axes,
            // widened by 0.3 on each side, so a player on the rim still rides.
            if (p.method_23317() < box.field_1323 - 0.3
                    || p.method_23317() > box.field_1320 + 0.3
                    || p.method_23321() < box.field_1321 - 0.3
                    || p.method_23321() > box.field_1324 + 0.3) return;
            // Only y changes, to the larger of feet and the current top: feet at 64.8 go to 65.0,
            // while feet at 65.1 stay. When dy is negative, top sits above the box, so the feet
            // that pass the check are already above it and a sinking stone never pulls the player
            // down.
            p.method_5814(p.method_23317(), Math.max(feet, box.field_1325),
                    p.method_23321());
        };
        // The outline hook registered after this returns false, which Fabric's
        // BEFORE_BLOCK_OUTLINE treats as skipping the outline. It does so only for a class_3965
        // hit whose block state matches SPIRE_BELL_PART, CHASM_MOON_PART or CAUGHT_SUN_PART; any
        // other hit returns true. The state at the hit position is fetched again for each of the
        // three checks.
        class_5616.method_32144(ModBlockEntities.SPIRE_BELL,
                SpireBellRenderer::new);
        // No block outline on the part blocks of multiblock structures
        net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
                .BEFORE_BLOCK_OUTLINE.register((ctx, hit) ->
                        !(hit instanceof net.minecraft.class_3965 bhr &&
                                (ctx.world().method_8320(bhr.method_17777())
                                        .method_27852(
                                                com.melrovex.registry.ModBlocks
                                                        .SPIRE_BELL_PART)
                                        || ctx.world().method_8320(
                                                bhr.method_17777())
                                        .method_27852(com.melrovex.registry
                                                .ModBlocks.CHASM_MOON_PART)
                                        || ctx.world().method_8320(
                                                bhr.method_17777())
                                        .method_27852(com.melrovex.registry
                                                .ModBlocks.CAUGHT_SUN_PART))));
        class_5616.method_32144(ModBlockEntities.HALO_SOCKET,
                HaloSocketRenderer::new);
        // Light sources: block entity renderer, client tick, and queued
        // beams drawn after translucents
        class_5616.method_32144(ModBlockEntities.LIGHT_SOURCE,
                LightBeamRenderer::new);
        class_5616.method_32144(ModBlockEntities.SANCTUM_DOOR,
                SanctumDoorRenderer::new);
        // LightBeamRenderer works in three stages: clientTick is set into the shared static field
        // on LightSourceBlockEntity, drawQueued runs after translucent world rendering to draw the
        // queued beams, and tickEntityBeams runs at the end of each client tick.
        LightSourceBlockEntity.clientTick = LightBeamRenderer::clientTick;
        net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
                .AFTER_TRANSLUCENT.register(LightBeamRenderer::drawQueued);
        // Beams carried by entities are updated every client tick
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
                .END_CLIENT_TICK.register(
                        mc -> LightBeamRenderer.tickEntityBeams());
        // Bellstones are tinted by their attunement
        net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry.BLOCK
                .register((state, view, pos, tintIndex) -> tintIndex == 0
                        ? 0xFF000000 | com.melrovex.light.BellstoneBlock.tint(
                                state.method_11654(
                                        com.melrovex.light.BellstoneBlock.ATTUNE))
                        : -1,
                com.melrovex.registry.ModBlocks.BELLSTONES);
        // The block provider above ORs 0xFF000000 onto BellstoneBlock.tint of the ATTUNE value for
        // tint index 0, so a tint of 0x3366CC becomes the opaque 0xFF3366CC; other indices get -1.
        // The items instead take the fixed colour 0xFFF4F4FA on layer 0 whatever the attunement,
        // each registered for the item b.method_8389() returns.
        for (var b : com.melrovex.registry.ModBlocks.BELLSTONES)
            net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry.ITEM
                    .register((s, t) -> t == 0 ? 0xFFF4F4FA : -1, b.method_8389());
        // Every light look after the first renders translucent
        for (int i = 1; i < com.melrovex.registry.ModBlocks.LIGHT_LOOKS.length; i++)
            BlockRenderLayerMap.INSTANCE.putBlocks(
                    net.minecraft.class_1921.method_23583(),
                    com.melrovex.registry.ModBlocks.LIGHT_FONTS[i],
                    com.melrovex.registry.ModBlocks.SKY_LENSES[i],
                    com.melrovex.registry.ModBlocks.FOCUSING_LENSES[i]);
        // The loop above starts at index 1, so index 0 of LIGHT_FONTS, SKY_LENSES and
        // FOCUSING_LENSES keeps its default layer. It is bounded by LIGHT_LOOKS.length, so each of
        // those three arrays needs at least that many entries.
        ParticleFactoryRegistry.getInstance().register(
                ModParticles.LIGHT_MOTE,
                com.melrovex.client.particle.LightMoteParticle.Provider::new);
        // The glass sliver uses the game's class_953 renderer directly rather than one of the
        // mod's.
        EntityRendererRegistry.register(ModEntities.GLASS_SLIVER,
                net.minecraft.class_953::new);
        // The three scouts share one renderer
        EntityRendererRegistry.register(ModEntities.FOLD_SKIRMISHER,
                ctx -> new ScoutRenderer<>(ctx, "fold_skirmisher", 0.45f));
        // The scouts differ only in the name string and the float passed to the shared
        // ScoutRenderer constructor. The lantern hunter and the lamplancer both pass 0.50f; the
        // skirmisher passes 0.45f.
        EntityRendererRegistry.register(ModEntities.LANTERN_HUNTER,
                ctx -> new ScoutRenderer<>(ctx, "lantern_hunter", 0.50f));
        EntityRendererRegistry.register(ModEntities.LAMPLANCER,
                ctx -> new ScoutRenderer<>(ctx, "lamplancer", 0.50f));
        EntityRendererRegistry.register(ModEntities.LIGHT_LANCE,
                LightLanceRenderer::new);
        EntityRendererRegistry.register(ModEntities.WAYFINDER_SPRITE,
                WayfinderSpriteRenderer::new);
        EntityRendererRegistry.register(ModEntities.SALVAGED_SENTINEL,
                SalvagedSentinelRenderer::new);
        EntityRendererRegistry.register(ModEntities.WAYWARD_PILGRIM,
                WaywardPilgrimRenderer::new);
        // Anchor spikes: shared GeckoLib item renderer
        GearRenderHooks.register(com.melrovex.registry.ModItems.ANCHOR_SPIKES,
                () -> new GeoRenderProvider() {
            // Unlike the lazily cached armour renderers, this returns
            // AnchorSpikesRenderer.instance() on each call, so every provider hands out whatever
            // that method holds.
            @Override public class_756 getGeoItemRenderer() {
                return AnchorSpikesRenderer.instance();
            }
        });
        EntityRendererRegistry.register(ModEntities.ANCHOR_SPIKE,
                AnchorSpikeRenderer::new);
        EntityRendererRegistry.register(ModEntities.CENSER_PRIEST,
                CenserPriestRenderer::new);
        EntityRendererRegistry.register(ModEntities.HALO_SENTINEL,
                HaloSentinelRenderer::new);
        EntityRendererRegistry.register(ModEntities.BORE_SHARD,
                BoreShardRenderer::new);
        EntityRendererRegistry.register(ModEntities.PRISM_SENTINEL,
                com.melrovex.client.foundry.PrismSentinelRenderer::new);
        EntityRendererRegistry.register(ModEntities.MIRROR_MIMIC,
                com.melrovex.client.foundry.MirrorMimicRenderer::new);
        EntityRendererRegistry.register(ModEntities.LENS_TURRET,
                com.melrovex.client.foundry.LensTurretRenderer::new);
        EntityRendererRegistry.register(ModEntities.KILN_REJECT,
                com.melrovex.client.foundry.KilnRejectRenderer::new);
        EntityRendererRegistry.register(ModEntities.BORE_HAULER,
                com.melrovex.client.ally.BoreHaulerRenderer::new);
        EntityRendererRegistry.register(ModEntities.MOON_MARSHAL,
                com.melrovex.client.chasm.MoonMarshalRenderer::new);
        EntityRendererRegistry.register(ModEntities.GLASSWRIGHT,
                com.melrovex.client.foundry.GlasswrightRenderer::new);
        EntityRendererRegistry.register(ModEntities.VOWSWORN,
                com.melrovex.client.chasm.VowswornRenderer::new);
        EntityRendererRegistry.register(ModEntities.TITHE_ENGINE,
                com.melrovex.client.chasm.TitheEngineRenderer::new);
        EntityRendererRegistry.register(ModEntities.ENGINE_COG,
                com.melrovex.client.chasm.EngineCogRenderer::new);
        // Both echo entities use the factory methods wolf and grazer on the one EchoRenderer class
        // rather than constructors.
        EntityRendererRegistry.register(ModEntities.ECHO_WOLF,
                com.melrovex.client.echo.EchoRenderer::wolf);
        EntityRendererRegistry.register(ModEntities.ECHO_GRAZER,
                com.melrovex.client.echo.EchoRenderer::grazer);
        EntityRendererRegistry.register(ModEntities.MARSHAL_MOON,
                com.melrovex.client.chasm.MarshalMoonRenderer::new);
        EntityRendererRegistry.register(ModEntities.THROWN_HALO,
                com.melrovex.client.spire.ThrownHaloRenderer::new);
        EntityRendererRegistry.register(ModEntities.THROWN_RING,
                com.melrovex.client.halo.ThrownRingRenderer::new);
        // Hands over to the three clarion client classes' init methods.
        com.melrovex.client.clarion.StillnessDrain.init();
        com.melrovex.client.clarion.ClarionClient.init();
        com.melrovex.client.clarion.ClarionStance.init();
        // Reports 1 only when an entity is given, method_6115 holds for it and method_6030 returns
        // this very stack object. The == compares references, so an equal copy does not match. A
        // null entity gives 0.
        class_5272.method_27879(
                com.melrovex.registry.ModItems.MIRRORWARD, class_2960.method_60656("blocking"),
                (stack, l, e, s) ->
                        e != null && e.method_6115() && e.method_6030() == stack ? 1.0f : 0.0f);
        // The cleaver's heat as a 0–1 predicate
        class_5272.method_27879(
                com.melrovex.registry.ModItems.KILN_CLEAVER, com.melrovex.Melrovex.id("heat"),
                (stack, l, e, s) -> com.melrovex.foundry.KilnCleaverItem.heat(stack) / 100f);
        // The heat predicate above divides KilnCleaverItem.heat by 100 with no clamping: a heat of
        // 40 gives 0.4.
        com.melrovex.client.foundry.CleaverClient.init();
        com.melrovex.client.foundry.HighNoonClient.init();
        // The same blocking rule as MIRRORWARD, applied to MIMICS_MIRROR.
        class_5272.method_27879(
                com.melrovex.registry.ModItems.MIMICS_MIRROR, class_2960.method_60656("blocking"),
                (stack, l, e, s) ->
                        e != null && e.method_6115() && e.method_6030() == stack ? 1.0f : 0.0f);
        // The world passed to image is l when present, otherwise the entity's method_37908 result,
        // otherwise null. Any non-zero result from image reads as 1.
        class_5272.method_27879(
                com.melrovex.registry.ModItems.MIMICS_MIRROR, com.melrovex.Melrovex.id("image"),
                (stack, l, e, s) -> com.melrovex.foundry.MimicsMirrorItem.image(stack,
                        l != null ? l : (e != null ? e.method_37908() : null)) != 0 ? 1.0f : 0.0f);
        // SentinelRingItem.out maps straight to the "out" predicate: 1 when true, 0 when false.
        class_5272.method_27879(
                com.melrovex.registry.ModItems.SENTINEL_RING, com.melrovex.Melrovex.id("out"),
                (stack, l, e, s) ->
                        com.melrovex.halo.SentinelRingItem.out(stack) ? 1.0f : 0.0f);
        // Spawn eggs keep their textures untinted
        net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry.ITEM
                .register((s, t) -> -1, com.melrovex.registry.ModItems.FOLD_SKIRMISHER_SPAWN_EGG,
                com.melrovex.registry.ModItems.LANTERN_HUNTER_SPAWN_EGG,
                com.melrovex.registry.ModItems.LAMPLANCER_SPAWN_EGG,
                com.melrovex.registry.ModItems.CENSER_PRIEST_SPAWN_EGG,
                com.melrovex.registry.ModItems.HALO_SENTINEL_SPAWN_EGG,
                com.melrovex.registry.ModItems.BELL_WARDEN_SPAWN_EGG,
                com.melrovex.registry.ModItems.HERALD_SPAWN_EGG,
                com.melrovex.registry.ModItems.WAYWARD_PILGRIM_SPAWN_EGG,
                com.melrovex.registry.ModItems.BORE_SHARD_SPAWN_EGG,
                com.melrovex.registry.ModItems.ECHO_WOLF_SPAWN_EGG,
                com.melrovex.registry.ModItems.ECHO_GRAZER_SPAWN_EGG,
                com.melrovex.registry.ModItems.VOWSWORN_SPAWN_EGG,
                com.melrovex.registry.ModItems.MOON_MARSHAL_SPAWN_EGG,
                com.melrovex.registry.ModItems.TITHE_ENGINE_SPAWN_EGG,
                com.melrovex.registry.ModItems.PRISM_SENTINEL_SPAWN_EGG,
                com.melrovex.registry.ModItems.MIRROR_MIMIC_SPAWN_EGG,
                com.melrovex.registry.ModItems.LENS_TURRET_SPAWN_EGG,
                com.melrovex.registry.ModItems.KILN_REJECT_SPAWN_EGG,
                com.melrovex.registry.ModItems.GLASSWRIGHT_SPAWN_EGG);
        // The Tithe is dormant while not awake
        class_5272.method_27879(
                com.melrovex.registry.ModItems.TITHE, com.melrovex.Melrovex.id("dormant"),
                (stack, l, e, s) -> TitheItem.awake(stack) ? 0f : 1f);
        // The spawn-egg provider above returns -1 for every layer of those eggs. The Tithe's
        // dormant predicate is the inverse of TitheItem.awake: 1 while not awake, 0 once awake.
        EntityRendererRegistry.register(ModEntities.BELL_WARDEN,
                BellWardenRenderer::new);
        EntityRendererRegistry.register(ModEntities.HERALD,
                HeraldRenderer::new);
        EntityRendererRegistry.register(ModEntities.HERALD_HALO,
                HeraldHaloRenderer::new);
        // Herald's Hold is an invisible marker: empty renderer
        EntityRendererRegistry.register(ModEntities.HERALD_HOLD,
                net.minecraft.class_6344::new);
        EntityRendererRegistry.register(ModEntities.BELL_CAGE,
                BellCageRenderer::new);
        EntityRendererRegistry.register(ModEntities.HALO_PLATFORM,
                HaloPlatformRenderer::new);
        EntityRendererRegistry.register(ModEntities.DRIFTING_SEGMENT,
                DriftingSegmentRenderer::new);
        // Platform carry: a local player standing on a Drifting Segment
        // is lifted with it
        com.melrovex.spire.DriftingSegment.clientCarry = (seg, dy) -> {
            // Same carry as the Tide Stone hook, with identical tolerances. Feet must be from 0.3
            // below to 0.4 above the segment's pre-move top and within 0.3 of its bounds across,
            // and only y is raised, never lowered.
            var p = net.minecraft.class_310.method_1551().field_1724;
            if (p == null || p.method_37908() != seg.method_37908()) return;
            net.minecraft.class_238 box = seg.method_5829();
            double feet = p.method_23318();
            double top = box.field_1325 - dy;
            if (feet < top - 0.3 || feet > top + 0.4) return;
            if (p.method_23317() < box.field_1323 - 0.3
                    || p.method_23317() > box.field_1320 + 0.3
                    || p.method_23321() < box.field_1321 - 0.3
                    || p.method_23321() > box.field_1324 + 0.3) return;
            p.method_5814(p.method_23317(), Math.max(feet, box.field_1325),
                    p.method_23321());
        };
        BlockRenderLayerMap.INSTANCE.putBlock(
                com.melrovex.registry.ModBlocks.SEA_GLASS_CLUSTER,
                net.minecraft.class_1921.method_23581());
        // The rose spire glass, its pane, the choral pane, folded space and the spire seal share
        // the method_23583 layer with the ice and glass.
        BlockRenderLayerMap.INSTANCE.putBlocks(
                net.minecraft.class_1921.method_23583(),
                com.melrovex.registry.ModBlocks.ROSE_SPIRE_GLASS,
                com.melrovex.registry.ModBlocks.ROSE_SPIRE_GLASS_PANE,
                com.melrovex.registry.ModBlocks.CHORAL_PANE,
                com.melrovex.registry.ModBlocks.FOLDED_SPACE,
                com.melrovex.registry.ModBlocks.SPIRE_SEAL);
        BlockRenderLayerMap.INSTANCE.putBlocks(
                net.minecraft.class_1921.method_23581(),
                com.melrovex.registry.ModBlocks.FURNISHINGS);
        BlockRenderLayerMap.INSTANCE.putBlocks(
                net.minecraft.class_1921.method_23581(),
                com.melrovex.registry.ModBlocks.MOON_FURNISHINGS);
        // The moon wheel, orrery lever and drive brake use the method_23581 layer.
        BlockRenderLayerMap.INSTANCE.putBlocks(
                net.minecraft.class_1921.method_23581(),
                com.melrovex.registry.ModBlocks.MOON_WHEEL,
                com.melrovex.registry.ModBlocks.ORRERY_LEVER,
                com.melrovex.registry.ModBlocks.DRIVE_BRAKE);
        // Shared item code opens screens through these static fields. Each one builds a new screen
        // and passes it to method_1507 of the class_310.method_1551() instance.
        com.melrovex.wayshrine.LetterHomeItem.openLetter =
                letter -> net.minecraft.class_310.method_1551().method_1507(
                        new com.melrovex.client.wayshrine.LetterScreen(letter));
        // The canticle reuses LetterScreen with a fixed key string instead of a letter object.
        RebuildersCanticleItem.openCanticle = () ->
                net.minecraft.class_310.method_1551().method_1507(
                        new com.melrovex.client.wayshrine.LetterScreen(
                                "canticle.melrovex.rebuilding"));
        com.melrovex.codex.CodexItem.openCodex = () ->
                net.minecraft.class_310.method_1551().method_1507(
                        new com.melrovex.client.codex.CodexScreen());
        // Returns -1 when there is no local player, otherwise Codex.foundCount for that player, so
        // a caller can tell a missing player apart from zero finds.
        com.melrovex.codex.CodexItem.foundHere = () -> {
            var p = net.minecraft.class_310.method_1551().field_1724;
            return p == null ? -1 : com.melrovex.codex.Codex.foundCount(p);
        };
        // A codex find from the server shows a toast
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
                .registerGlobalReceiver(com.melrovex.codex.Codex.Found.TYPE,
                        (payload, context) -> com.melrovex.client.codex.CodexToast.show(
                                payload.id()));
        // Salvage bench menu screen, bound in the same way as the forge and miner monitor screens.
        class_3929.method_17542(ModMenus.SALVAGE_BENCH, SalvageBenchScreen::new);
        // Grace cells: fill level as a 0–1 predicate
        for (var cell : new net.minecraft.class_1792[]{
                com.melrovex.registry.ModItems.GRACE_CELL,
                com.melrovex.registry.ModItems.REINFORCED_GRACE_CELL,
                com.melrovex.registry.ModItems.FORTIFIED_GRACE_CELL})
            FabricModelPredicateProviderRegistry.register(cell,
                    com.melrovex.Melrovex.id("charge"),
                    (stack, l, e, s) -> {
                        // A capacity of 0 or less returns 0 rather than dividing by zero. The
                        // float cast on the charge makes the division fractional, so a charge of
                        // 250 against a capacity of 1000 gives 0.25.
                        int cap = com.melrovex.grace.GraceStorage.capacity(stack);
                        return cap <= 0 ? 0f
                                : (float) com.melrovex.grace.GraceStorage.charge(stack) / cap;
                    });
        // Particles
        var pf = ParticleFactoryRegistry.getInstance();
        // pf is the single ParticleFactoryRegistry instance, fetched once for the registrations
        // below, each pairing a particle type with a provider constructor.
        pf.register(
                com.melrovex.registry.ModParticles.SIPHON_MOTE,
                com.melrovex.client.particle.SiphonParticles.Mote.Provider::new);
        pf.register(
                com.melrovex.registry.ModParticles.BLOOM_MOTE,
                com.melrovex.client.particle.SiphonParticles.BloomMote.Provider::new);
        pf.register(
                com.melrovex.registry.ModParticles.BLOOM_PETAL,
                com.melrovex.client.particle.SiphonParticles.Petal.Provider::new);
        pf.register(
                ModParticles.SPARK,
                ScoutParticles.Spark.Provider::new);
        pf.register(
                ModParticles.SHARD,
                ScoutParticles.Shard.Provider::new);
        pf.register(
                ModParticles.FOLD_SPARK,
                FoldParticles.Spark.Provider::new);
        pf.register(
                ModParticles.FOLD_GRIT,
                FoldParticles.Grit.Provider::new);
        pf.register(
                ModParticles.CHOIR_SPARK, ChoirParticles.Spark.Provider::new);
        pf.register(
                ModParticles.CHOIR_GLASS, ChoirParticles.Glass.Provider::new);
        pf.register(
                ModParticles.CHOIR_MOTE, ChoirParticles.Mote.Provider::new);
        // HALO_SPARK reuses ChoirParticles.Spark's provider, so halo sparks and choir sparks are
        // built by the same code.
        pf.register(
                ModParticles.HALO_SPARK, ChoirParticles.Spark.Provider::new);
        pf.register(
                ModParticles.LIFT_MOTE, LiftParticles.Mote.Provider::new);
        // Litany column hooks: the local player's jump input, and whether
        // the first-person camera is close to a point
        com.melrovex.lift.LitanyColumnBlock.jumping =
                ent -> ent instanceof net.minecraft.class_746 local
                        && local.field_3913.field_3904;
        // The jumping hook above gives true only for a class_746 whose field_3913.field_3904 is
        // set; any other entity gives false. byCamera is true only when cam.method_19332() holds
        // and the squared distance from cam.method_19326() to v is below 0.8 * 0.8, that is,
        // within 0.8. Comparing squares needs no square root.
        com.melrovex.lift.LitanyColumnBlock.byCamera = v -> {
            var cam = net.minecraft.class_310.method_1551()
                    .field_1773.method_19418();
            return cam.method_19332()
                    && cam.method_19326().method_1025(v) < 0.8 * 0.8;
        };
        // FxClient was already referenced for pylonCrown above; its init runs here along with the
        // Tithe, Glasswright, sun ward, music and fold gate client classes.
        com.melrovex.client.fx.FxClient.init();
        com.melrovex.client.chasm.TitheCutsceneClient.init();
        com.melrovex.client.chasm.TitheDrainClient.init();
        com.melrovex.client.chasm.TitheHud.init();
        com.melrovex.client.foundry.GlasswrightHud.init();
        com.melrovex.client.foundry.SunWardClient.init();
        com.melrovex.client.chasm.TitheMusicClient.init();
        com.melrovex.client.foundry.GlasswrightMusicClient.init();
        FoldGateClient.init();
        // Fading screen effect: ticked each client tick, veil drawn on the HUD
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
                .END_CLIENT_TICK.register(FadingScreenEffect::tick);
        // FadingScreenEffect advances on END_CLIENT_TICK and draws its veil through the HUD
        // callback. Its reset is wired to client resource reloads below.
        net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback.EVENT
                .register(FadingScreenEffect::renderVeil);
        // Reset the fading effect on client resource reloads
        net.fabricmc.fabric.api.resource.ResourceManagerHelper
                .get(net.minecraft.class_3264.field_14188)
                .registerReloadListener(
                        new net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener() {
                            // The identifier under which this listener is registered with Fabric's
                            // reload helper.
                            @Override public class_2960 getFabricId() {
                                return com.melrovex.Melrovex.id("fading_shader");
                            }
                            // Called on each client resource reload. It only resets
                            // FadingScreenEffect and reads nothing from the manager.
                            @Override public void method_14491(net.minecraft.class_3300 manager) {
                                FadingScreenEffect.reset();
                            }
                        });

        // Logged after every registration above, so reaching it means none of them threw.
        Melrovex.LOGGER.info("Melrovex client initialized.");
    }
}
