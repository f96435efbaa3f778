package com.melrovex.forge;

import com.melrovex.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

/**
 * The forge's shape: the heart in the middle of a 3x3 ring of forge stones (same height), with a
 * forge pillar standing on each of the four corner stones.
 */
public final class ForgeStructure {

    /** The eight ring positions around the heart. */
    public static List<class_2338> stones(class_2338 heart) {
        // dx and dz run over -1..1 with the centre skipped, giving 8 cells at the heart's height.
        List<class_2338> out = new ArrayList<>(8);
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                if (dx != 0 || dz != 0) out.add(heart.method_10069(dx, 0, dz));
        return out;
    }

    /** The four pillar positions, on top of the corner stones. */
    public static List<class_2338> pillars(class_2338 heart) {
        List<class_2338> out = new ArrayList<>(4);
        // A step of 2 visits only the corners, one block up.
        for (int dx = -1; dx <= 1; dx += 2)
            for (int dz = -1; dz <= 1; dz += 2)
                out.add(heart.method_10069(dx, 1, dz));
        return out;
    }

    /** How many ring positions do not hold a forge stone. */
    public static int missingStones(class_1937 level, class_2338 heart) {
        int missing = 0;
        // Counts range over 0 to 8 for stones and 0 to 4 for pillars.
        for (class_2338 p : stones(heart)) if (!level.method_8320(p).method_27852(ModBlocks.FORGE_STONE)) missing++;
        return missing;
    }

    /** How many corner positions do not hold a forge pillar. */
    public static int missingPillars(class_1937 level, class_2338 heart) {
        int missing = 0;
        for (class_2338 p : pillars(heart)) if (!level.method_8320(p).method_27852(ModBlocks.FORGE_PILLAR)) missing++;
        return missing;
    }

    public static boolean complete(class_1937 level, class_2338 heart) {
        return missingStones(level, heart) == 0 && missingPillars(level, heart) == 0;
    }

    /** Sets design and awake on the heart and on every stone and pillar in place. */
    static void mark(class_1937 level, class_2338 heart, ForgeDesign design, boolean awake) {
        List<class_2338> all = new ArrayList<>(stones(heart));
        all.addAll(pillars(heart));
        // The heart's own cell is included; mark skips any block lacking both properties.
        all.add(heart);
        for (class_2338 p : all) {
            class_2680 state = level.method_8320(p);
            // Missing or foreign blocks are left untouched.
            if (!state.method_28498(ForgePartBlock.DESIGN) || !state.method_28498(ForgePartBlock.AWAKE)) continue;
            class_2680 next = state.method_11657(ForgePartBlock.DESIGN, design).method_11657(ForgePartBlock.AWAKE, awake);
            // Writes only on a real change, so repeated marks cause no block updates.
            if (next != state) level.method_8652(p, next, 3);
        }
    }

    private ForgeStructure() {}
}
