// Stand-in for Minecraft's class_7417 (not served here): only what Melrovex calls.
package net.minecraft;

/** What a text holds before its formats and parts: literal text or a translation. */
public interface class_7417 {
    /** The plain text these contents show. */
    String text();
}
