// Stand-in for Fabric Loader's ModInitializer (not served here): only what Melrovex calls.
package net.fabricmc.api;

/** The mod's common ("main") entrypoint. */
@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
