// Stand-in for Minecraft's class_6025 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/** An entity with an owner. */
public interface class_6025 {
    @Nullable
    UUID method_6139();
}
