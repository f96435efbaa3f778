package com.melrovex.light;

import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;

/**
 * A block that does something to a beam reaching it: answers it (is lit), absorbs it, or sends it
 * on in one or more directions. {@link LightTracer} asks the block it meets.
 */
public interface LightOptic {

    /**
     * What happens to {@code light} arriving at {@code pos} while travelling {@code travel}.
     */
    Outcome interact(class_1937 level, class_2338 pos, class_2680 state, class_2350 travel, BeamLight light);

    /**
     * The result of a beam meeting an optic.
     *
     * @param out        directions the beam continues in; empty when it goes no further
     * @param lights     whether the optic counts as lit by the beam
     * @param freshRange whether the onward beams start again with the full range
     */
    record Outcome(List<class_2350> out, boolean lights, boolean freshRange) {

        /** The optic is lit and the beam ends here. */
        public static final Outcome LIT = new Outcome(List.of(), true, false);

        /** The beam is absorbed. */
        public static final Outcome STOP = new Outcome(List.of(), false, false);

        /** The beam goes on in each of these directions with what is left of its range. */
        public static Outcome to(class_2350... dirs) {
            // List.of copies the array and rejects null entries, so a null direction throws here.
            // Passing no directions gives an empty list, which ends the beam just like STOP.
            return new Outcome(List.of(dirs), false, false);
        }

        /** The beam goes on in each of these directions with its range renewed. */
        public static Outcome focused(class_2350... dirs) {
            // Same as to(), but freshRange is set, so each onward beam gets its full range back
            // instead of what was left.
            return new Outcome(List.of(dirs), false, true);
        }
    }
}
