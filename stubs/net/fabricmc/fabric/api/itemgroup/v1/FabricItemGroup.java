// Stand-in for Fabric API's FabricItemGroup (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.class_1761;

/** Creative tabs made by mods. */
public final class FabricItemGroup {

    /** A builder for a new creative tab (its place among the tabs is left to the game). */
    public static class_1761.class_7913 builder() {
        return class_1761.method_47307(class_1761.class_7915.field_41049, -1);
    }

    private FabricItemGroup() {
    }
}
