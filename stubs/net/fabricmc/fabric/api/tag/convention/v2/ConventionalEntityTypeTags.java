// Stand-in for Fabric API's ConventionalEntityTypeTags (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.tag.convention.v2;

import net.minecraft.class_1299;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

/** The shared {@code c:} entity type tags. */
public final class ConventionalEntityTypeTags {

    /** {@code c:bosses}. */
    public static final class_6862<class_1299<?>> BOSSES = register("bosses");

    private static class_6862<class_1299<?>> register(String path) {
        return class_6862.method_40092(class_7924.field_41266, class_2960.method_60655("c", path));
    }

    private ConventionalEntityTypeTags() {
    }
}
