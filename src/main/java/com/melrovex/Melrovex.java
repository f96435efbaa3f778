/*
 * Starts the mod when the loader calls its entry point. The config is loaded first, then each
 * registry and feature is initialized in a fixed sequence, two callbacks that link features are
 * wired, and server hooks are registered. The callback wiring comes after the feature inits
 * because the sanctum-door hook wraps whatever handler the field holds at that moment. The tick
 * handlers and the block-break hook are registered last and stay active for the rest of the
 * server's life.
 */
package com.melrovex;

import com.melrovex.chasm.ReliquaryBlock;
import com.melrovex.chasm.Vowsworn;
import com.melrovex.clarion.ClarionFanfare;
import com.melrovex.clarion.ClarionHeavens;
import com.melrovex.clarion.ClarionLullaby;
import com.melrovex.clarion.ClarionRequiem;
import com.melrovex.clarion.ClarionSong;
import com.melrovex.codex.Codex;
import com.melrovex.device.FoldAbilities;
import com.melrovex.fading.Fading;
import com.melrovex.foundry.HighNoon;
import com.melrovex.foundry.KilnCleaverMoves;
import com.melrovex.foundry.MimicsMirrorItem;
import com.melrovex.foundry.MirrorMimic;
import com.melrovex.fx.Fx;
import com.melrovex.gear.KilnglassWard;
import com.melrovex.gear.SpirewardenHalo;
import com.melrovex.gear.SurveyScanner;
import com.melrovex.lift.FoldGates;
import com.melrovex.light.LightNetwork;
import com.melrovex.light.Mirrorwards;
import com.melrovex.light.SanctumDoorBlockEntity;
import com.melrovex.pilgrim.PilgrimChoir;
import com.melrovex.pilgrim.WaywardPilgrim;
import com.melrovex.prism.PrismCrescendo;
import com.melrovex.prism.PrismDispersion;
import com.melrovex.prism.PrismLight;
import com.melrovex.prism.PrismSegments;
import com.melrovex.pylon.PylonCollapse;
import com.melrovex.pylon.PylonSecrets;
import com.melrovex.registry.ModArmorMaterials;
import com.melrovex.registry.ModAttachments;
import com.melrovex.registry.ModBlockEntities;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModComponents;
import com.melrovex.registry.ModCreativeTabs;
import com.melrovex.registry.ModEffects;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;
import com.melrovex.registry.ModLoot;
import com.melrovex.registry.ModMenus;
import com.melrovex.registry.ModParticles;
import com.melrovex.registry.ModRecipes;
import com.melrovex.registry.ModSounds;
import com.melrovex.registry.ModStructures;
import com.melrovex.siphon.PlacedBlocks;
import com.melrovex.siphon.SiphonData;
import com.melrovex.spire.ChoralWaltz;
import com.melrovex.spire.HaloJuggle;
import com.melrovex.spire.LandingSpires;
import com.melrovex.spire.Ward;
import com.melrovex.tithe.TitheDive;
import com.melrovex.tithe.TitheItem;
import com.melrovex.tithe.TitheMomentum;
import com.melrovex.tithe.TitheOverdrive;
import com.melrovex.tithe.TitheSlam;
import com.melrovex.tithe.TitheSuit;
import com.melrovex.tithe.TitheUltimate;
import com.melrovex.wayshrine.Wayshrines;

import java.util.function.BiConsumer;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements Fabric's ModInitializer, whose onInitialize the loader calls once during startup.
 */
public class Melrovex implements ModInitializer {

    public static final String MOD_ID = "melrovex";
    /**
     * Shared logger named after the mod id, used here for the startup message.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Builds an identifier in the mod's namespace, so id("core") names melrovex:core.
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        // Loaded before every init call below, so the config is already in place when they run.
        MelrovexConfig.load();
        ModComponents.init();
        ModSounds.init();
        ModBlocks.init();
        ModEntities.init();
        ModArmorMaterials.init();
        ModItems.init();
        ModRecipes.init();
        ModMenus.init();
        ModBlockEntities.init();
        ModStructures.init();
        Fx.init();
        SurveyScanner.init();
        SpirewardenHalo.init();
        KilnglassWard.init();
        Mirrorwards.init();
        MimicsMirrorItem.init();
        KilnCleaverMoves.init();
        MirrorMimic.init();
        HighNoon.init();
        FoldAbilities.init();
        ClarionHeavens.init();
        TitheItem.init();
        TitheSuit.init();
        TitheDive.init();
        TitheUltimate.init();
        TitheSlam.init();
        TitheMomentum.init();
        TitheOverdrive.init();
        PrismCrescendo.init();
        PrismDispersion.init();
        PrismLight.init();
        PrismSegments.init();
        ClarionSong.init();
        ClarionRequiem.init();
        ClarionLullaby.init();
        ClarionFanfare.init();
        PylonCollapse.init();
        PylonSecrets.init();
        LightNetwork.init();
        PilgrimChoir.init();
        Ward.init();
        ChoralWaltz.init();
        HaloJuggle.init();
        FoldGates.init();
        LandingSpires.init();
        Codex.init();
        // Opening a sanctum door also unseals the reliquaries near it.
        BiConsumer<class_1937, class_2338> spireOpened = SanctumDoorBlockEntity.opened;
        // The previous handler is captured in a local before the field is replaced; reading the
        // field inside the lambda would call this same lambda and recurse without end. The old
        // handler runs first, then the reliquaries near the door are unsealed.
        SanctumDoorBlockEntity.opened = (l, d) -> {
            spireOpened.accept(l, d);
            ReliquaryBlock.unsealNear(l, d);
        };
        // Wayward pilgrims hear when a shrine is solved.
        Wayshrines.onSolved = WaywardPilgrim::shrineSolved;
        ModLoot.init();
        ModParticles.init();
        ModEffects.init();
        ModAttachments.init();
        ModCreativeTabs.init();

        // Fires for each server world at the end of that world's tick, so each world's siphon data
        // is fetched and advanced separately.
        ServerTickEvents.END_WORLD_TICK.register(level -> SiphonData.get(level).tick(level));
        // These two run once per server tick, after the worlds have ticked, rather than once per
        // world.
        ServerTickEvents.END_SERVER_TICK.register(Fading::onServerTick);
        ServerTickEvents.END_SERVER_TICK.register(Vowsworn::tickWalls);

        // Runs after a player has broken a block, so the placed-block record no longer holds that
        // position once its block is gone.
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, be) -> {
            // unmark takes a server level, so breaks reported in any other level are ignored.
            if (level instanceof class_3218 serverLevel) {
                PlacedBlocks.unmark(serverLevel, pos);
            }
        });

        LOGGER.info("Melrovex initialized.");
    }
}
