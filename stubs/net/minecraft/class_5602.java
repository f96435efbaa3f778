// Stand-in for Minecraft's class_5602 (not served here): only what Melrovex calls.
package net.minecraft;

/** The model layers the mod bakes: the player's body (wide and slim) and their armour layers. */
public final class class_5602 {
    /** The player, wide arms. */
    public static final class_5601 field_27577 = layer("player", "main");
    /** The player's inner armour, wide arms. */
    public static final class_5601 field_27579 = layer("player", "inner_armor");
    /** The player's outer armour, wide arms. */
    public static final class_5601 field_27580 = layer("player", "outer_armor");
    /** The player, slim arms. */
    public static final class_5601 field_27581 = layer("player_slim", "main");
    /** The player's inner armour, slim arms. */
    public static final class_5601 field_27582 = layer("player_slim", "inner_armor");
    /** The player's outer armour, slim arms. */
    public static final class_5601 field_27583 = layer("player_slim", "outer_armor");

    private static class_5601 layer(String model, String layer) {
        return new class_5601(class_2960.method_60656(model), layer);
    }

    private class_5602() {
    }
}
