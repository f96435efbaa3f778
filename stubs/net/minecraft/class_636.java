// Stand-in for Minecraft's class_636 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/**
 * The client's game mode: what the local player does is sent to the server. In this one process the
 * server's player is at hand, so a menu button click is handled by the server's open menu at once.
 */
public class class_636 {
    private final Supplier<? extends class_1657> serverPlayer;

    /** @param serverPlayer the server's player for the local player (may give null) */
    public class_636(Supplier<? extends class_1657> serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** handleInventoryButtonClick(containerId, buttonId) */
    public void method_2900(int containerId, int buttonId) {
        @Nullable class_1657 player = serverPlayer.get();
        if (player == null) {
            return;
        }
        class_1703 menu = player.openMenu();
        // Unlike the game, which sends the click to the server, this skips the spectator and
        // menu-usable checks.
        if (menu != null && menu.field_7763 == containerId && menu.method_7604(player, buttonId)) {
            menu.method_7623();
        }
    }
}
