// Stand-in for Fabric API's SimpleSynchronousResourceReloadListener (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_3300;

/** A reload listener run at once with the reloaded resource manager. */
public interface SimpleSynchronousResourceReloadListener extends IdentifiableResourceReloadListener {

    /** onResourceManagerReload */
    void method_14491(class_3300 manager);
}
