// Stand-in for Minecraft's class_1270 (not served here): only what Melrovex calls.
package net.minecraft;

/** MenuConstructor: makes the server's menu for a player who opens something. */
@FunctionalInterface
public interface class_1270 {
    class_1703 createMenu(int containerId, class_1661 inventory, class_1657 player);
}
