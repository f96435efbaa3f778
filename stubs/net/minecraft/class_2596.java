// Stand-in for Minecraft's class_2596 (not served here): only what Melrovex calls.
package net.minecraft;

/** A packet handled by a listener of type T. */
public interface class_2596<T> {
}
