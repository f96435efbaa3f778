// Stand-in for Minecraft's class_1068 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.UUID;

/** The skins a player has without a skin of their own. */
public final class class_1068 {
    private static final class_2960 WIDE = class_2960.method_60656("textures/entity/player/wide/steve.png");
    private static final class_2960 SLIM = class_2960.method_60656("textures/entity/player/slim/alex.png");

    /** getDefaultTexture */
    public static class_2960 method_4649() {
        return WIDE;
    }

    /** get(uuid): half the players are slim, by their id. */
    public static class_8685 method_4648(UUID id) {
        // The game picks among more default skins than these two.
        return (id.hashCode() & 1) == 0
                ? new class_8685(WIDE, class_8685.class_7920.WIDE)
                : new class_8685(SLIM, class_8685.class_7920.field_41122);
    }

    private class_1068() {
    }
}
