package com.melrovex.client;

import com.melrovex.MelrovexConfig;
import com.melrovex.fading.Fading;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Scales sound volume by the local player's {@linkplain Fading fading} stage,
 * using the configured volume for each stage.
 */
@Environment(EnvType.CLIENT)
public final class FadingSound {

    private FadingSound() {}

    /** Volume multiplier for the current stage; 1 with no player or no fading stage. */
    public static float volumeMultiplier() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return 1f;
        var cfg = MelrovexConfig.get();
        // Any stage other than 1 to 3 leaves volume at 1. The per-stage volumes come straight from
        // config, with no clamping here.
        return switch (Fading.stage(client.field_1724)) {
            case 1 -> cfg.fadingVolumeLight;
            case 2 -> cfg.fadingVolumeDeeper;
            case 3 -> cfg.fadingVolumeDeep;
            default -> 1f;
        };
    }
}
