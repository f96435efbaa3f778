// Stand-in for Minecraft's class_3959 (not served here): only what Melrovex calls.
package net.minecraft;

/** A trace request: from, to, which block shape to use, which fluids stop it, and for whom. */
public class class_3959 {
    private final class_243 from;
    private final class_243 to;
    private final class_3960 block;
    private final class_242 fluid;
    private final class_3726 collisionContext;

    public class_3959(class_243 from, class_243 to, class_3960 block, class_242 fluid, class_1297 entity) {
        this(from, to, block, fluid, entity == null ? class_3726.method_16194() : class_3726.method_16195(entity));
    }

    public class_3959(class_243 from, class_243 to, class_3960 block, class_242 fluid, class_3726 context) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.collisionContext = context;
    }

    public class_243 method_17750() {
        return from;
    }

    public class_243 method_17747() {
        return to;
    }

    public class_265 method_17748(class_2680 state, class_1922 level, class_2338 pos) {
        return block.get(state, level, pos, collisionContext);
    }

    public class_265 method_17749(class_3610 state, class_1922 level, class_2338 pos) {
        // A picked fluid stops the trace at a full cube here; Minecraft uses the fluid's own
        // shape.
        return fluid.canPick(state) ? class_259.method_1077() : class_259.method_1073();
    }

    /** Which of a block's shapes stops the trace. */
    public enum class_3960 {
        field_17558,
        field_17559,
        field_23142,
        field_36338;

        class_265 get(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
            return switch (this) {
                case field_17558 -> state.method_26194(level, pos, context);
                case field_17559 -> state.method_26172(level, pos, context);
                case field_23142 -> state.method_26202(level, pos, context);
                // Collision shape here; Minecraft gives a full cube for blocks tagged to reset
                // fall damage, else nothing.
                case field_36338 -> state.method_26194(level, pos, context);
            };
        }
    }

    /** Which fluids stop the trace. */
    public enum class_242 {
        field_1348,
        field_1345,
        field_1347,
        field_36338;

        boolean canPick(class_3610 state) {
            return switch (this) {
                case field_1348 -> false;
                case field_1345 -> state.method_15771();
                case field_1347 -> !state.method_15769();
                case field_36338 -> state.method_39360(class_3612.field_15910);
            };
        }
    }
}
