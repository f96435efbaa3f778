// Stand-in for Fabric Loader's FabricLoader (not served here): only what Melrovex calls.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The loader as the mod sees it. The game folder is the system property {@code fabric.gameDir}, else
 * {@code run} under the working directory; the config folder is its {@code config}, made when asked for.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Set<String> loadedMods = new LinkedHashSet<>();

    /**
     * A fixed list of ids stands in for the mods the real loader finds when it starts.
     */
    private FabricLoader() {
        loadedMods.add("minecraft");
        loadedMods.add("fabricloader");
        loadedMods.add("fabric-api");
        loadedMods.add("geckolib");
        loadedMods.add("player-animator");
        loadedMods.add("melrovex");
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        String dir = System.getProperty("fabric.gameDir");
        Path path = dir != null && !dir.isEmpty() ? Path.of(dir) : Path.of("run");
        return path.toAbsolutePath().normalize();
    }

    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException("Creating the config folder " + dir, e);
        }
        return dir;
    }

    public boolean isModLoaded(String id) {
        synchronized (loadedMods) {
            return loadedMods.contains(id);
        }
    }

    /** Marks a mod id as present or absent (for the start program and tests). */
    public void setModLoaded(String id, boolean loaded) {
        synchronized (loadedMods) {
            if (loaded) {
                loadedMods.add(id);
            } else {
                loadedMods.remove(id);
            }
        }
    }
}
