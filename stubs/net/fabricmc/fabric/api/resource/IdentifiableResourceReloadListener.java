// Stand-in for Fabric API's IdentifiableResourceReloadListener (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_2960;

/** A resource reload listener with an id. */
public interface IdentifiableResourceReloadListener {
    class_2960 getFabricId();
}
