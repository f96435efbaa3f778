// Stand-in for Minecraft's class_4668 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.OptionalDouble;

/** One piece of render state, set up before drawing and cleared after. Named for what it is. */
public abstract class class_4668 {
    protected final String name;
    protected final Runnable setup;
    protected final Runnable clear;

    public class_4668(String name, Runnable setup, Runnable clear) {
        this.name = name;
        this.setup = setup;
        this.clear = clear;
    }

    @Override
    public String toString() {
        return name;
    }

    private static class_4668 shard(String name) {
        // Setup and clear do nothing in this stub, unlike Minecraft, whose shards set and reset
        // their render state around a draw.
        return new class_4668(name, () -> { }, () -> { }) { };
    }

    /** Shader: position, colour and normal lines. */
    protected static final class_4668 field_29433 = shard("rendertype_lines_shader");
    /** Shader: position and colour. */
    protected static final class_4668 field_29442 = shard("position_color_shader");
    /** Layering: view offset along z. */
    protected static final class_4668 field_22241 = shard("view_offset_z_layering");
    /** Transparency: translucent blending. */
    protected static final class_4668 field_21370 = shard("translucent_transparency");
    /** Depth test: always passes. */
    protected static final class_4668 field_21346 = shard("depth_test_always");
    /** Cull: off. */
    protected static final class_4668 field_21345 = shard("no_cull");
    /** Write mask: colour only. */
    protected static final class_4668 field_21350 = shard("color_write");

    /** Line width state. */
    public static class class_4677 extends class_4668 {
        private final OptionalDouble width;

        public class_4677(OptionalDouble width) {
            super("line_width", () -> { }, () -> { });
            this.width = width;
        }

        @Override
        public String toString() {
            return name + "[" + (width.isPresent() ? width.getAsDouble() : "window_scale") + "]";
        }
    }
}
