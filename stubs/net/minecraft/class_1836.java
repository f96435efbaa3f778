// Stand-in for Minecraft's class_1836 (not served here): only what Melrovex calls.
package net.minecraft;

/** TooltipFlag: how much a tooltip shows. */
public interface class_1836 {
    /** The plain flag (no advanced tooltips). */
    class_1836 NORMAL = () -> false;
    /** The flag with advanced tooltips (F3+H). */
    class_1836 ADVANCED = () -> true;

    boolean isAdvanced();
}
