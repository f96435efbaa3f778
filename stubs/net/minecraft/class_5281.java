// Stand-in for Minecraft's class_5281 (not served here): only what Melrovex calls.
package net.minecraft;

/** A world that generation writes into (a server level or a generation region). */
public interface class_5281 extends class_5425 {
    long method_8412();
}
