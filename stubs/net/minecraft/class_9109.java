// Stand-in for Minecraft's class_9109 (not served here): only what Melrovex calls.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** What happens to a projectile that hits something that turns it aside. */
@FunctionalInterface
public interface class_9109 {
    /** Nothing: the projectile strikes as usual. */
    class_9109 NONE = (projectile, by, random) -> { };

    void deflect(class_1676 projectile, @Nullable class_1297 by, class_5819 random);
}
