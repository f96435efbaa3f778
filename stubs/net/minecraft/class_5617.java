// Stand-in for Minecraft's class_5617 (not served here): only what Melrovex calls.
package net.minecraft;

/** Makes the renderer of an entity type, given the renderers' context. */
@FunctionalInterface
public interface class_5617<T extends class_1297> {

    class_897<T> create(class_5618 context);

    /** What a renderer is made with: the dispatcher, the in-hand item renderer and the baked model layers. */
    class class_5618 {
        private final class_898 dispatcher;
        private final class_759 itemInHandRenderer;
        private final class_5599 models;

        public class_5618(class_898 dispatcher, class_759 itemInHandRenderer, class_5599 models) {
            this.dispatcher = dispatcher;
            this.itemInHandRenderer = itemInHandRenderer;
            this.models = models;
        }

        /** The dispatcher the renderers belong to. */
        public class_898 dispatcher() {
            return dispatcher;
        }

        /** Draws held items (for the in-hand layers). */
        public class_759 itemInHandRenderer() {
            return itemInHandRenderer;
        }

        /** Bakes a model layer. */
        public class_630 method_32167(class_5601 layer) {
            return models.method_32072(layer);
        }
    }
}
