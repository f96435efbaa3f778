// Stand-in for Minecraft's class_1092 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.model.loading.v1.FabricBakedModelManager;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;

/**
 * The baked models and the texture atlases. Models carry no geometry here: loading bakes a plain model
 * for every extra model id the model-loading plugins ask for, and {@link #getModel} finds them by id.
 */
public class class_1092 implements FabricBakedModelManager {
    private final Map<class_2960, class_1059> atlases = new HashMap<>();
    private final Map<class_2960, class_1087> models = new HashMap<>();

    public class_1092() {
    }

    /** The atlas of the given id (made empty on first ask). */
    public class_1059 method_24153(class_2960 atlas) {
        return atlases.computeIfAbsent(atlas, class_1059::new);
    }

    /** Runs the model-loading plugins and bakes the extra models they ask for; the ids baked. */
    public Set<class_2960> loadModels() {
        Set<class_2960> extra = ModelLoadingPlugin.load();
        for (class_2960 id : extra) {
            models.putIfAbsent(id, () -> class_809.NONE);
        }
        return extra;
    }

    /** The baked model of the id, or null if no such model was loaded. */
    @Override
    public class_1087 getModel(class_2960 id) {
        return models.get(id);
    }
}
