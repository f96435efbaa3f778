package com.melrovex.light;

import net.minecraft.class_2350;
import net.minecraft.class_3542;

/**
 * Mirror orientation: a tilt (flat, up or down) and a horizontal heading. A beam arriving from the
 * {@link #primary()} side leaves toward {@link #secondary()}, and vice versa.
 */
public enum MirrorFacing implements class_3542 {
    /**
     * Constants must stay in tilt * 4 + heading-index order, since turned, tilted and flat look up
     * values() by that formula.
     */
    FLAT_NORTH(0, class_2350.field_11043), FLAT_EAST(0, class_2350.field_11034),
    FLAT_SOUTH(0, class_2350.field_11035), FLAT_WEST(0, class_2350.field_11039),
    UP_NORTH(1, class_2350.field_11043), UP_EAST(1, class_2350.field_11034),
    UP_SOUTH(1, class_2350.field_11035), UP_WEST(1, class_2350.field_11039),
    DOWN_NORTH(2, class_2350.field_11043), DOWN_EAST(2, class_2350.field_11034),
    DOWN_SOUTH(2, class_2350.field_11035), DOWN_WEST(2, class_2350.field_11039);

    /** 0 flat, 1 points up, 2 points down. */
    public final int tilt;
    public final class_2350 heading;

    MirrorFacing(int tilt, class_2350 heading) {
        this.tilt = tilt;
        this.heading = heading;
    }

    /** One of the two sides the mirror reflects between: the heading when flat, otherwise up or down. */
    public class_2350 primary() {
        // Example: UP_EAST reflects between up and east, so a beam travelling down leaves east.
        // FLAT_NORTH pairs north with east.
        return tilt == 0 ? heading : (tilt == 1 ? class_2350.field_11036 : class_2350.field_11033);
    }

    /** The other reflecting side: the heading turned clockwise when flat, otherwise the heading. */
    public class_2350 secondary() {
        return tilt == 0 ? heading.method_10170() : heading;
    }

    /** Where a beam goes, or null if it meets the mirror from a side it does not reflect. */
    public class_2350 reflect(class_2350 travel) {
        class_2350 from = travel.method_10153();
        if (from == primary()) return secondary();
        if (from == secondary()) return primary();
        return null;
    }

    /** The same tilt with the heading turned one step clockwise. */
    public MirrorFacing turned() {
        // Example: FLAT_WEST turns to west's clockwise neighbour, north, index 0, which is
        // FLAT_NORTH.
        return values()[tilt * 4 + indexOf(heading.method_10170())];
    }

    /** The next tilt, keeping the heading. */
    public MirrorFacing tilted() {
        // The tilt cycles 0, 1, 2, 0, so DOWN_EAST becomes FLAT_EAST.
        return values()[((tilt + 1) % 3) * 4 + indexOf(heading)];
    }

    public static MirrorFacing flat(class_2350 heading) {
        return values()[indexOf(heading)];
    }

    private static int indexOf(class_2350 horizontal) {
        return switch (horizontal) {
            // North and any vertical direction map to 0; callers pass horizontal headings.
            case field_11034 -> 1; case field_11035 -> 2; case field_11039 -> 3; default -> 0;
        };
    }

    /**
     * The stored state name is the lowercase constant name, so renaming a constant changes saved
     * block states.
     */
    @Override public String method_15434() { return name().toLowerCase(); }
}
