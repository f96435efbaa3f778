// Stand-in for Minecraft's class_2902 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.function.Predicate;

/** Heightmaps: the top block of a column by some rule. */
public class class_2902 {
    private class_2902() {
    }

    /** Which blocks a heightmap counts. */
    public enum class_2903 {
        /** World surface during generation: any non-air block. */
        field_13194(state -> !state.method_26215()),
        /** World surface: any non-air block. */
        field_13202(state -> !state.method_26215()),
        /** Ocean floor during generation: blocks that stop movement. */
        field_13195(class_2680::method_51367),
        /** Ocean floor: blocks that stop movement. */
        field_13200(class_2680::method_51367),
        /** Motion blocking: blocks that stop movement, or hold a fluid. */
        field_13197(state -> state.method_51367() || !state.method_26227().method_15769()),
        /** Motion blocking, leaves left out. */
        field_13203(state -> (state.method_51367() || !state.method_26227().method_15769())
                && !state.method_26164(class_3481.field_15503));

        private final Predicate<class_2680> counts;

        class_2903(Predicate<class_2680> counts) {
            this.counts = counts;
        }

        public Predicate<class_2680> method_16402() {
            return counts;
        }
    }
}
