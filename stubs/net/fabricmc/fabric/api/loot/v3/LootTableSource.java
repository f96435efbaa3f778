// Stand-in for Fabric API's LootTableSource (not served here): only what Melrovex names.
package net.fabricmc.fabric.api.loot.v3;

/** Where a loot table came from. */
public enum LootTableSource {
    VANILLA,
    REPLACED,
    MOD,
    DATA_PACK;

    public boolean isBuiltin() {
        // REPLACED counts as builtin here, unlike Fabric API, where it does not.
        return this != DATA_PACK;
    }
}
