// Stand-in for Fabric API's FabricSpriteProvider (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.client.particle.v1;

import net.minecraft.class_4002;

/** The sprites of a particle type's JSON, given to its factory. */
public interface FabricSpriteProvider extends class_4002 {
}
