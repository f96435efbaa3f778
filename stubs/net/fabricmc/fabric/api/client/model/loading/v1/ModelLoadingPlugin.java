// Stand-in for Fabric API's ModelLoadingPlugin (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2960;

/**
 * A plugin run when models load: it may ask for extra models to be loaded. Plugins are kept; {@link #load()}
 * runs them all and gives back the extra model ids asked for.
 */
@FunctionalInterface
public interface ModelLoadingPlugin {

    void onInitializeModelLoader(Context pluginContext);

    static void register(ModelLoadingPlugin plugin) {
        Registered.PLUGINS.add(plugin);
    }

    /** Runs every plugin registered; the extra model ids they added, in order. */
    static Set<class_2960> load() {
        Set<class_2960> models = new LinkedHashSet<>();
        Context context = new Context() {
            @Override
            public void addModels(class_2960... ids) {
                Collections.addAll(models, ids);
            }

            @Override
            public void addModels(Collection<? extends class_2960> ids) {
                models.addAll(ids);
            }
        };
        for (ModelLoadingPlugin plugin : new ArrayList<>(Registered.PLUGINS)) {
            plugin.onInitializeModelLoader(context);
        }
        return models;
    }

    /** What a plugin can do. */
    interface Context {
        void addModels(class_2960... ids);

        void addModels(Collection<? extends class_2960> ids);
    }

    /** The plugins registered so far. */
    final class Registered {
        static final List<ModelLoadingPlugin> PLUGINS = new ArrayList<>();

        private Registered() {
        }
    }
}
