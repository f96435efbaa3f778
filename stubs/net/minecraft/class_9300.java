// Stand-in for Minecraft's class_9300 (not served here): only what Melrovex calls.
package net.minecraft;

/** Unbreakable: the stack never wears; showInTooltip says whether the tooltip mentions it. */
public record class_9300(boolean showInTooltip) {
}
