// Stand-in for Fabric API's FabricBakedModelManager (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.minecraft.class_1087;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/** What Fabric adds to the model manager (class_1092 implements it): a loaded model by id. */
public interface FabricBakedModelManager {

    /** The baked model of an id added by a model-loading plugin, or null if none was loaded. */
    @Nullable
    class_1087 getModel(class_2960 id);
}
