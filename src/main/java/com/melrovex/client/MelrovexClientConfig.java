package com.melrovex.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melrovex.Melrovex;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Client-only presentation config. Persisted as {@code config/melrovex-client.json}.
 */
@Environment(EnvType.CLIENT)
public final class MelrovexClientConfig {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("melrovex-client.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The defaults are in place from class load, so get() works before load() runs; load() only
     * ever swaps in a whole new object.
     */
    private static MelrovexClientConfig instance = new MelrovexClientConfig();

    public static MelrovexClientConfig get() {
        return instance;
    }

    // How strongly the fading-screen effect is applied.
    public double fadingScreenStrength = 1.0;
    // Camera shake toggle and its strength.
    public boolean screenShake = true;
    public double screenShakeStrength = 0.7;
    // The flash on impact.
    public boolean impactFlash = true;
    // The danger vignette.
    public boolean dangerVignette = true;
    // The device cinematic layers.
    public boolean deviceCinematics = true;
    // The impact-frame effect.
    public boolean impactFrames = true;
    // Where the fold HUD is drawn, and its scale when at the crosshair.
    public String foldHudPosition = "crosshair";
    public double foldHudCrosshairScale = 0.5;
    // The letter-reader's reveal speed.
    public double letterRevealSpeed = 2.5;

    public static void load() {
        if (Files.exists(FILE)) {
            try (Reader reader = Files.newBufferedReader(FILE)) {
                MelrovexClientConfig loaded = GSON.fromJson(reader, MelrovexClientConfig.class);
                // Gson returns null for an empty file, which keeps the defaults; fields missing
                // from the JSON keep their declared values.
                if (loaded != null) instance = loaded;
            } catch (IOException | RuntimeException e) {
                Melrovex.LOGGER.error("Couldn't read {}; using defaults.", FILE, e);
                // Returning here skips the write below, so a file that failed to parse is left as
                // it was rather than overwritten with defaults.
                return;
            }
        }
        // Persist the resolved config so new fields get written out for the user to find.
        try (Writer writer = Files.newBufferedWriter(FILE)) {
            // This also runs when no file existed, creating it with every default.
            GSON.toJson(instance, writer);
        } catch (IOException e) {
            Melrovex.LOGGER.error("Couldn't write {}.", FILE, e);
        }
    }
}
