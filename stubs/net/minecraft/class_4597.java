// Stand-in for Minecraft's class_4597 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Hands out a vertex consumer per render type. */
@FunctionalInterface
public interface class_4597 {
    class_4588 getBuffer(class_1921 type);

    /**
     * The immediate buffer source: one builder per render type, in first-use order; ending a
     * batch builds and draws it (nothing is drawn here) and keeps what it held for reading back.
     */
    class class_4598 implements class_4597 {
        private final Map<class_1921, class_287> open = new LinkedHashMap<>();
        private final List<class_9801> ended = new ArrayList<>();

        public class_4598() {
        }

        @Override
        public class_4588 getBuffer(class_1921 type) {
            return open.computeIfAbsent(type, t -> new class_287(t.mode(), t.format()));
        }

        /** Ends every batch. */
        public void method_22993() {
            for (class_1921 type : new ArrayList<>(open.keySet())) method_22994(type);
        }

        /** Ends one batch. */
        public void method_22994(class_1921 type) {
            class_287 builder = open.remove(type);
            if (builder == null) return;
            class_9801 mesh = builder.method_60800();
            if (mesh == null) return;
            ended.add(mesh);
            if (ended.size() > 256) ended.remove(0);
            class_286.method_43433(mesh);
        }

        /** The meshes of the last ended batches (at most 256). */
        public List<class_9801> endedMeshes() {
            return List.copyOf(ended);
        }
    }
}
