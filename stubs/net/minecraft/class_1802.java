// Stand-in for Minecraft's class_1802 (not served here): only what Melrovex calls.
package net.minecraft;

/**
 * Items: the vanilla items the mod names, registered under minecraft: ids (plain items: the blocks of
 * vanilla flowers are not part of this game, so the flowers are plain items here), plus the dyes and a
 * goat horn, which the mod's jobs take in hand.
 */
public final class class_1802 {
    /** AIR: what an empty stack holds; the item registry's default. */
    public static final class_1792 field_8162 = register("air", new class_1792(new class_1792.class_1793()));

    public static final class_1792 field_8324 = plain("bone");
    /**
     * This stacks to one here, while Minecraft's clock stacks to 64.
     */
    public static final class_1792 field_8557 = plain("clock", 1);
    public static final class_1792 field_8448 = plain("name_tag");
    public static final class_1792 field_8229 = register("bread", new class_1792(new class_1792.class_1793()
            .method_19265(new class_4174.class_4175().method_19238(5).method_19237(0.6F).method_19242())));
    public static final class_1792 field_8529 = plain("paper");
    public static final class_1792 field_8880 = plain("dandelion");
    public static final class_1792 field_8491 = plain("poppy");
    public static final class_1792 field_17513 = plain("blue_orchid");
    public static final class_1792 field_17512 = plain("allium");
    public static final class_1792 field_17501 = plain("azure_bluet");
    public static final class_1792 field_17500 = plain("oxeye_daisy");
    public static final class_1792 field_20417 = plain("honeycomb");
    public static final class_1792 field_19044 = plain("sweet_berries");
    public static final class_1792 field_27024 = plain("amethyst_shard");
    public static final class_1792 field_20414 = plain("honey_bottle", 16);
    public static final class_1792 field_8741 = plain("glass_pane");
    public static final class_1792 field_17534 = plain("bell");

    /** The goat horn: an instrument item. */
    public static final class_1792 GOAT_HORN = register("goat_horn",
            new class_7430(new class_1792.class_1793().method_7889(1), class_7444.PONDER));

    /** The sixteen dyes, in colour id order. */
    public static final class_1792[] DYES = dyes();

    private static class_1792[] dyes() {
        class_1767[] colors = class_1767.values();
        class_1792[] items = new class_1792[colors.length];
        for (int i = 0; i < colors.length; i++) {
            items[i] = register(colors[i].method_7792() + "_dye", new class_1769(colors[i], new class_1792.class_1793()));
        }
        return items;
    }

    // Vanilla items that only the mod's loot tables name (the Bore Hauler's ores), registered by id only.
    static {
        for (String id : new String[] {"coal", "raw_copper", "raw_iron", "raw_gold", "redstone", "lapis_lazuli",
                "diamond"}) {
            plain(id);
        }
    }

    // Vanilla items that only the mod's item tags name (fading_wards, vivid_foods), registered by id only: held
    // lights as plain items, fresh foods as plain foods.
    static {
        for (String light : new String[] {"torch", "soul_torch", "lantern", "soul_lantern"}) {
            plain(light);
        }
        for (String food : new String[] {"apple", "golden_apple", "enchanted_golden_apple", "golden_carrot",
                "glow_berries", "melon_slice"}) {
            // Every one of these foods gets the apple's 4 hunger and 0.3 saturation here. In
            // Minecraft the golden carrot, glow berries and melon slice give other amounts, and
            // the golden apples also give effects.
            register(food, new class_1792(new class_1792.class_1793()
                    .method_19265(new class_4174.class_4175().method_19238(4).method_19237(0.3F).method_19242())));
        }
    }

    private static class_1792 plain(String name) {
        return plain(name, 64);
    }

    private static class_1792 plain(String name, int stackSize) {
        return register(name, new class_1792(new class_1792.class_1793().method_7889(stackSize)));
    }

    private static class_1792 register(String name, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(name), item);
    }

    private class_1802() {
    }
}
