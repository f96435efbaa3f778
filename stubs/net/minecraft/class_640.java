// Stand-in for Minecraft's class_640 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.UUID;

/** What the client knows of a player on the server list. */
public class class_640 {
    private final UUID id;
    private final String name;
    private class_8685 skin;

    public class_640(UUID id, String name) {
        this.id = id;
        this.name = name;
        // Default skin only; the game loads the profile's skin.
        this.skin = class_1068.method_4648(id);
    }

    /** getSkin */
    public class_8685 method_52810() {
        return skin;
    }

    public void setSkin(class_8685 skin) {
        this.skin = skin;
    }

    public UUID id() {
        return id;
    }

    public String name() {
        return name;
    }
}
