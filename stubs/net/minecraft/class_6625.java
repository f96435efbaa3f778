// Stand-in for Minecraft's class_6625 (not served here): only what Melrovex calls.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** What saving and loading structure pieces may look things up in. */
public final class class_6625 {
    @Nullable
    private final class_5455 registryAccess;

    public class_6625(@Nullable class_5455 registryAccess) {
        this.registryAccess = registryAccess;
    }

    @Nullable
    public class_5455 registryAccess() {
        return registryAccess;
    }
}
