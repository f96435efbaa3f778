// Stand-in for Minecraft's class_742 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.UUID;

/** A player as the client sees it: in a client level, with a skin. */
public abstract class class_742 extends class_1657 {
    private class_8685 skin;

    protected class_742(class_638 level, String name, UUID uuid) {
        super(level, name, uuid);
        // Default skin only; the game takes it from the player list.
        this.skin = class_1068.method_4648(uuid);
    }

    /** getSkin */
    public class_8685 method_52814() {
        return skin;
    }

    public void setSkin(class_8685 skin) {
        this.skin = skin;
    }
}
