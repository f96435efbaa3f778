// Stand-in for Minecraft's class_809 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

/** An item model's display transforms, one per display context (identity where none is given). */
public class class_809 {
    /** No transform in any context. */
    public static final class_809 NONE = new class_809(Map.of());

    private final Map<class_811, class_804> transforms;

    public class_809(Map<class_811, class_804> transforms) {
        this.transforms = transforms.isEmpty() ? Map.of() : new EnumMap<>(transforms);
    }

    /** The transform of the display context. */
    public class_804 method_3503(class_811 context) {
        return transforms.getOrDefault(context, class_804.IDENTITY);
    }
}
