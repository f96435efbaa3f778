// Stand-in for Minecraft's class_2943 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.Optional;
import java.util.UUID;

import org.joml.Vector3f;

/** The kinds of synched values the mod declares. */
public final class class_2943 {
    /**
     * Unlike Minecraft's serializers, these only copy values; none writes or reads them on the
     * network.
     */
    public static final class_2941<Integer> field_13327 = new class_2941<>("int", v -> v);
    public static final class_2941<Float> field_13320 = new class_2941<>("float", v -> v);
    public static final class_2941<Boolean> field_13323 = new class_2941<>("boolean", v -> v);
    public static final class_2941<Long> field_39965 = new class_2941<>("long", v -> v);
    public static final class_2941<Vector3f> field_42237 = new class_2941<>("vector3f", Vector3f::new);
    public static final class_2941<class_2338> field_13324 = new class_2941<>("block_pos", v -> v);
    public static final class_2941<Optional<UUID>> field_13313 = new class_2941<>("optional_uuid", v -> v);
    public static final class_2941<class_2680> field_13312 = new class_2941<>("block_state", v -> v);

    private class_2943() {
    }
}
