// Stand-in for Fabric Loader's ClientModInitializer (not served here): only what Melrovex calls.
package net.fabricmc.api;

/** The mod's "client" entrypoint. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
