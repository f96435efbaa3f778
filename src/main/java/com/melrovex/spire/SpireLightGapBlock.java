/*
 * A pillar block whose six boolean arm properties record which faces connect to neighbouring light
 * gaps. arms recomputes those properties from the neighbours on placement and whenever a neighbour
 * changes, using joins to decide each face. Rotation carries each arm's value to its rotated
 * direction. When nothing joins across the axis, both axis ends stay open.
 */
package com.melrovex.spire;

import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2465;
import net.minecraft.class_2470;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_4970;

/** A pillar that grows arms toward neighbouring light gaps. */
public class SpireLightGapBlock extends class_2465 {
    public static final class_2746 NORTH = class_2741.field_12489;
    public static final class_2746 EAST = class_2741.field_12487;
    public static final class_2746 SOUTH = class_2741.field_12540;
    public static final class_2746 WEST = class_2741.field_12527;
    public static final class_2746 UP = class_2741.field_12519;
    public static final class_2746 DOWN = class_2741.field_12546;

    public SpireLightGapBlock(class_4970.class_2251 properties) {
        super(properties);
        // These defaults match a lone vertical pillar: open at the top and bottom, closed at the
        // sides.
        method_9590(method_9564().method_11657(field_11459, class_2350.class_2351.field_11052)
                .method_11657(NORTH, false).method_11657(EAST, false).method_11657(SOUTH, false)
                .method_11657(WEST, false).method_11657(UP, true).method_11657(DOWN, true));
    }

    /**
     * Maps each of the six directions to its arm property. The switch covers every direction, so
     * it needs no default.
     */
    public static class_2746 arm(class_2350 d) {
        return switch (d) {
            case field_11043 -> NORTH;
            case field_11034 -> EAST;
            case field_11035 -> SOUTH;
            case field_11039 -> WEST;
            case field_11036 -> UP;
            case field_11033 -> DOWN;
        };
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
        builder.method_11667(NORTH, EAST, SOUTH, WEST, UP, DOWN);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        class_2680 s = super.method_9605(context);
        // The super placement picks the axis, and arms then fills in the arms from the current
        // neighbours.
        return s == null ? null : arms(s, context.method_8045(), context.method_8037());
    }

    @Override
    protected class_2680 method_9559(class_2680 state, class_2350 dir, class_2680 neighbor, class_1936 level, class_2338 pos, class_2338 neighborPos) {
        return arms(state, level, pos);
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        class_2680 s = super.method_9598(state, rotation);
        for (class_2350 d : class_2350.values()) {
            // Each arm value moves to its rotated direction, so a clockwise quarter turn puts the
            // north value onto east. Up and down keep their values.
            s = s.method_11657(arm(rotation.method_10503(d)), state.method_11654(arm(d)));
        }
        return s;
    }

    // A neighbouring light gap joins along this block's axis, or when its own axis points back here.
    static boolean joins(class_2350.class_2351 axis, class_2350 d, class_2680 n) {
        if (!(n.method_26204() instanceof SpireLightGapBlock)) return false;
        // For example, a vertical gap with a gap to its east joins it only if that neighbour's
        // axis is X, while a gap above joins whatever its axis.
        return d.method_10166() == axis || n.method_11654(field_11459) == d.method_10166();
    }

    public static class_2680 arms(class_2680 state, class_1922 level, class_2338 pos) {
        class_2350.class_2351 axis = state.method_11654(field_11459);
        boolean[] joined = new boolean[6];
        boolean turns = false;
        for (class_2350 d : class_2350.values()) {
            joined[d.ordinal()] = joins(axis, d, level.method_8320(pos.method_10093(d)));
            // turns is set when a side off the axis joins, as at a corner or branch.
            if (joined[d.ordinal()] && d.method_10166() != axis) turns = true;
        }
        for (class_2350 d : class_2350.values()) {
            // For example, a Y pillar whose only neighbour is an X-axis gap to the east gets east
            // true and up and down false. With no side joins, up and down stay true even when
            // empty.
            boolean arm = d.method_10166() == axis
                    ? joined[d.ordinal()] || !turns // without a turn, both ends along the axis stay open
                    : joined[d.ordinal()];
            state = state.method_11657(arm(d), arm);
        }
        return state;
    }
}
