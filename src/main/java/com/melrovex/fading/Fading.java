package com.melrovex.fading;

import com.melrovex.MelrovexConfig;
import com.melrovex.chasm.TitheEngine;
import com.melrovex.registry.ModAttachments;
import com.melrovex.registry.ModEffects;
import com.melrovex.registry.ModTags;
import com.melrovex.siphon.SiphonData;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_1959;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.server.MinecraftServer;

/**
 * The Fading system.
 *
 * <p>Each player carries a continuous {@code fading_exposure} value (0..max) that builds in siphoned
 * biomes out of a lit bellstone's reach, or while on grey ground, and decays otherwise. Exposure is read
 * into stages shown through the {@code fading} effect (amplifier = stage - 1):
 * <ol>
 *   <li>stage 1 — the effect alone.</li>
 *   <li>stage 2 — hunger (see {@link FadingEffect}), and {@link #blocksRegeneration} reports true.</li>
 *   <li>stage 3 — additionally an ambient Weakness, and mob detection range is scaled
 *       (see {@link FadingHooks#detectionRangeMultiplier}).</li>
 * </ol>
 *
 * <p>{@link #update} runs every {@link #UPDATE_INTERVAL} server ticks, building or draining exposure
 * and (re)applying the status effects. The Vesper Plum clears it all and grants the {@code vivid}
 * effect. The stage thresholds and rates live in {@link MelrovexConfig}; biome rates come from the
 * fading_* biome tags.
 */
public final class Fading {

    /** No Fading. */
    public static final int STAGE_NONE = 0;
    /** First stage: the fading effect alone. */
    public static final int STAGE_LIGHT = 1;
    /** Hunger, and natural regeneration is blocked. */
    public static final int STAGE_DEEPER = 2;
    /** Adds Weakness and scales mob detection range. */
    public static final int STAGE_DEEP = 3;

    /** How often exposure is recomputed and the effects re-applied, in server ticks. */
    private static final int UPDATE_INTERVAL = 10;
    /** Seconds represented by one {@link #update} call — rates are per-second, exposure accrues per-call. */
    private static final float SECONDS_PER_UPDATE = UPDATE_INTERVAL / 20.0f;
    /** Effect duration applied each update — a little longer than the interval so there's no flicker. */
    private static final int EFFECT_DURATION = UPDATE_INTERVAL + 30;

    private Fading() {
    }

    /** The player's current Fading stage (0 = none, up to 3 = deep). */
    public static int stage(class_1657 player) {
        // The stage is read from the live effect, not the stored exposure, so stripping the effect
        // drops the stage to 0 at once.
        class_1293 faded = player.method_6112(ModEffects.FADING);
        // An instance's amplifier 0 is stage 1, amplifier 1 is stage 2, amplifier 2 is stage 3.
        return faded == null ? STAGE_NONE : faded.method_5578() + 1;
    }

    /**
     * Whether natural regeneration should be suppressed for this player — true at stage 2+.
     */
    public static boolean blocksRegeneration(class_1657 player) {
        return stage(player) >= STAGE_DEEPER;
    }

    /** Server tick entry point — every {@link #UPDATE_INTERVAL} ticks, update & apply Fading for all players. */
    public static void onServerTick(MinecraftServer server) {
        // Runs only on ticks divisible by UPDATE_INTERVAL (e.g. 20, 30, 40), which is what
        // SECONDS_PER_UPDATE assumes.
        if (server.method_3780() % UPDATE_INTERVAL != 0) return;
        for (class_3222 player : server.method_3760().method_14571()) {
            update(player);
        }
    }

    /** Vivid food thins the veil a little — reduce the player's exposure. */
    public static void eatVividFood(class_1657 player) {
        // A player with no stored exposure counts as 0, and the result is floored at 0, so eating
        // at low exposure never goes negative.
        float exposure = player.getAttachedOrElse(ModAttachments.FADING_EXPOSURE, 0.0f);
        player.setAttached(ModAttachments.FADING_EXPOSURE,
                Math.max(0.0f, exposure - MelrovexConfig.get().fadingVividFoodReduction));
    }

    /** Clear all Fading state — zero exposure, strip the fading effect. */
    public static void clear(class_1657 player) {
        // Exposure must be zeroed too, or the next update would rebuild the stage from the old
        // value and re-apply the effect.
        player.setAttached(ModAttachments.FADING_EXPOSURE, 0.0f);
        player.method_6016(ModEffects.FADING);
        // Remove the ambient Weakness that the deep stage applies, leaving any other Weakness alone.
        class_1293 weak = player.method_6112(class_1294.field_5911);
        if (weak != null && weak.method_5591()) player.method_6016(class_1294.field_5911);
    }

    private static void update(class_3222 player) {
        MelrovexConfig config = MelrovexConfig.get();
        // Missing attachment reads as 0, so a new player starts with no Fading.
        float exposure = player.getAttachedOrElse(ModAttachments.FADING_EXPOSURE, 0.0f);

        // Exposure builds at the position's rate and decays otherwise. Spectators, exempt creative
        // players and players under the vivid effect never build.
        boolean exempt = player.method_7325() || player.method_7337() && !config.fadingInCreative;
        // Vivid and exempt players get rate 0, which sends them down the decay branch rather than
        // just freezing exposure.
        float rate = exempt || player.method_6059(ModEffects.VIVID) ? 0.0f : buildRate(player, config);
        // Any positive rate, however small, builds and skips decay entirely. E.g. rate 2/s adds 2
        // × 0.5 = 1.0 per call.
        if (rate > 0.0f) {
            exposure += rate * SECONDS_PER_UPDATE;
        } else {
            exposure -= config.fadingDecayPerSecond * SECONDS_PER_UPDATE;
        }
        // Clamped to [0, fadingMaxExposure] before storing, so a threshold set above the max can
        // never be reached.
        exposure = Math.max(0.0f, Math.min(config.fadingMaxExposure, exposure));
        player.setAttached(ModAttachments.FADING_EXPOSURE, exposure);

        // Exposure ⇒ stage ⇒ effect ladder (thresholds tuneable in MelrovexConfig).
        int stage = exposure >= config.fadingStageDeep ? STAGE_DEEP
                : exposure >= config.fadingStageDeeper ? STAGE_DEEPER
                : exposure >= config.fadingStageLight ? STAGE_LIGHT : STAGE_NONE;
        // At stage 0 nothing is removed; the last effect simply runs out within EFFECT_DURATION
        // (40 ticks).
        if (stage > STAGE_NONE) {
            // Stage numeral N maps to effect amplifier N-1 (ambient, no particles).
            player.method_6092(new class_1293(ModEffects.FADING, EFFECT_DURATION, stage - 1, true, false, true));
            // Weakness is only refreshed at stage 3; after a drop below it, it lapses on its own
            // timer.
            if (stage >= STAGE_DEEP) {
                // The deep stage adds an ambient, icon-less Weakness; clear() removes it with the rest.
                player.method_6092(new class_1293(class_1294.field_5911, EFFECT_DURATION, 0, true, false, false));
            }
        }
    }

    /**
     * The exposure growth rate (per second) at the player's position. In a siphoned biome outside a lit
     * bellstone's reach: the biome's rate, scaled by core proximity, held wards and armour, but never
     * below the tithe drain. Anywhere else: the tithe drain alone (zero unless on grey ground).
     */
    private static float buildRate(class_3222 player, MelrovexConfig config) {
        // Tithe drain is reduced by armour just like the biome rate, and is 0 off grey ground.
        float tithe = TitheEngine.onGrey(player)
                ? config.titheDrainFading
                * (1.0f - FadingHooks.armourResistance(player)) : 0.0f;
        class_6880<class_1959> biome = player.method_37908().method_23753(player.method_24515());
        // Outside siphoned biomes only the tithe drain can build exposure.
        if (!biome.method_40220(ModTags.SIPHONED_BIOMES)) return tithe;
        // A lit bellstone in reach holds the biome's build back; only the tithe drain remains.
        if (FadingHooks.nearLitBellstone(player)) return tithe;
        // Severe wins over moderate; a siphoned biome with neither tag uses the mild rate.
        float rate = biome.method_40220(ModTags.FADING_SEVERE) ? config.fadingRateSevere
                : biome.method_40220(ModTags.FADING_MODERATE) ? config.fadingRateModerate : config.fadingRateMild;
        // Standing near an active core builds faster.
        if (player.method_37908() instanceof class_3218 level
                && SiphonData.get(level).isNearActiveCore(player.method_24515(),
                config.fadingNearCoreDistance)) rate *= config.fadingNearCoreMultiplier;
        // Wards: a ward item held in either hand scales the rate.
        if (player.method_6047().method_31573(ModTags.FADING_WARDS)
                || player.method_6079().method_31573(ModTags.FADING_WARDS)) {
            // Multipliers compound. E.g. base 1.0, core ×2, ward ×0.5, armour 0.5 → 1.0 × 2 × 0.5
            // × 0.5 = 0.5 per second.
            rate *= config.fadingHeldLightMultiplier;
        }
        // Armour resistance: e.g. 0.5 → half as fast.
        rate *= 1.0f - FadingHooks.armourResistance(player);
        return Math.max(rate, tithe); // never below the tithe drain
    }
}
