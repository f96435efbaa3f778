// Stand-in for Minecraft's class_1921 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A render type: a named vertex format, draw mode and state. The factories hand out one
 * instance per kind and texture, so the same request gives the same type.
 */
public abstract class class_1921 extends class_4668 {
    private static final Map<String, class_1921> MADE = new ConcurrentHashMap<>();

    private final class_293 format;
    private final class_293.class_5596 mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;

    public class_1921(String name, class_293 format, class_293.class_5596 mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, setup, clear);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    /** The vertex format (read by the buffer source here). */
    class_293 format() {
        return format;
    }

    /** The draw mode (read by the buffer source here). */
    class_293.class_5596 mode() {
        return mode;
    }

    /** A render type made of a composite state. */
    protected static class_1921 method_24049(String name, class_293 format, class_293.class_5596 mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, class_4688 state) {
        return new Composite(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    private static class_1921 made(String kind, class_293 format, class_293.class_5596 mode, Object texture) {
        String name = texture == null ? kind : kind + "[" + texture + "]";
        // Every kind gets a buffer of 1536, crumbling on, no sorting on upload, and a state with
        // no shards and the outline on. Minecraft gives the chunk layers larger buffers, sorts
        // translucent on upload, gives each kind its shader, texture and transparency shards, and
        // turns the outline off for some kinds.
        return MADE.computeIfAbsent(name, n -> new Composite(n, format, mode, 1536, true, false,
                class_4688.method_23598().method_23617(true)));
    }

    // Chunk layers.
    public static class_1921 method_23579() {
        return made("cutout_mipped", class_290.field_1590, class_293.class_5596.field_27382, null);
    }

    public static class_1921 method_23581() {
        return made("cutout", class_290.field_1590, class_293.class_5596.field_27382, null);
    }

    public static class_1921 method_23583() {
        return made("translucent", class_290.field_1590, class_293.class_5596.field_27382, null);
    }

    // Entity and effect types.
    public static class_1921 method_23026(class_2960 texture) {
        return made("eyes", class_290.field_1580, class_293.class_5596.field_27382, texture);
    }

    public static class_1921 method_42600(class_2960 texture) {
        return made("entity_translucent_emissive", class_290.field_1580, class_293.class_5596.field_27382, texture);
    }

    public static class_1921 method_23580(class_2960 texture) {
        return made("entity_translucent", class_290.field_1580, class_293.class_5596.field_27382, texture);
    }

    public static class_1921 method_23576(class_2960 texture) {
        return made("entity_cutout", class_290.field_1580, class_293.class_5596.field_27382, texture);
    }

    public static class_1921 method_23578(class_2960 texture) {
        return made("entity_cutout_no_cull", class_290.field_1580, class_293.class_5596.field_27382, texture);
    }

    public static class_1921 method_23592(class_2960 texture, boolean outline) {
        return made("entity_cutout_no_cull_z_offset", class_290.field_1580, class_293.class_5596.field_27382,
                texture + "," + outline);
    }

    public static class_1921 method_23030(class_2960 texture) {
        return made("text_see_through", class_290.field_1580, class_293.class_5596.field_27382, texture);
    }

    public static class_1921 method_23594() {
        return made("lines", class_290.field_29337, class_293.class_5596.field_27377, null);
    }

    public static class_1921 method_49042() {
        return made("debug_quads", class_290.field_1576, class_293.class_5596.field_27382, null);
    }

    public static class_1921 method_51784() {
        return made("gui_overlay", class_290.field_1576, class_293.class_5596.field_27382, null);
    }

    /** A render type whose state is a composite of shards. */
    private static final class Composite extends class_1921 {
        private final class_4688 state;

        Composite(String name, class_293 format, class_293.class_5596 mode, int bufferSize,
                boolean affectsCrumbling, boolean sortOnUpload, class_4688 state) {
            // Setup and clear do nothing in this stub, while in Minecraft a composite type's setup
            // and clear run those of each of its shards.
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> { }, () -> { });
            this.state = state;
        }

        @Override
        public String toString() {
            return "RenderType[" + name + ":" + state + "]";
        }
    }

    /** The state of a composite render type: its shards in order. */
    public static final class class_4688 {
        private final List<class_4668> shards;
        private final boolean outline;

        class_4688(List<class_4668> shards, boolean outline) {
            this.shards = List.copyOf(shards);
            this.outline = outline;
        }

        /** A builder. */
        public static class_4689 method_23598() {
            return new class_4689();
        }

        @Override
        public String toString() {
            return shards + (outline ? "+outline" : "");
        }

        /** Collects the shards of a composite state. */
        public static final class class_4689 {
            private final List<class_4668> shards = new ArrayList<>();

            private class_4689 add(class_4668 shard) {
                // Each call appends, so setting one kind twice keeps both shards. Minecraft's
                // builder holds one field per kind, so a later call replaces the earlier one, and
                // kinds never set take defaults.
                shards.add(Objects.requireNonNull(shard));
                return this;
            }

            /** Shader. */
            public class_4689 method_34578(class_4668 shader) {
                return add(shader);
            }

            /** Line width. */
            public class_4689 method_23609(class_4668.class_4677 lineWidth) {
                return add(lineWidth);
            }

            /** Layering. */
            public class_4689 method_23607(class_4668 layering) {
                return add(layering);
            }

            /** Transparency. */
            public class_4689 method_23615(class_4668 transparency) {
                return add(transparency);
            }

            /** Depth test. */
            public class_4689 method_23604(class_4668 depthTest) {
                return add(depthTest);
            }

            /** Cull. */
            public class_4689 method_23603(class_4668 cull) {
                return add(cull);
            }

            /** Write mask. */
            public class_4689 method_23616(class_4668 writeMask) {
                return add(writeMask);
            }

            /** The state, with or without an outline. */
            public class_4688 method_23617(boolean outline) {
                return new class_4688(shards, outline);
            }
        }
    }
}
