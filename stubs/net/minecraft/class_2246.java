// Stand-in for Minecraft's class_2246 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/**
 * The vanilla blocks the mod names, registered under minecraft: ids (air first). Each has the state
 * properties the mod sets on it; anything beyond that is plain.
 */
public final class class_2246 {
    public static final class_2248 field_10124 = register("air",
            new class_2248(class_4970.class_2251.method_9637().method_9634().air()));
    public static final class_2248 field_9973 = register("void_air",
            new class_2248(class_4970.class_2251.method_9637().method_9634().air()));
    public static final class_2248 field_10382 = register("water",
            new class_2248(class_4970.class_2251.method_9637().method_9634()
                    .method_9632(100.0F).fluid(class_3612.field_15910.method_15785())));
    public static final class_2248 field_10340 = register("stone",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12653)
                    .method_29292().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10474 = register("granite",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12653)
                    .method_29292().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10508 = register("diorite",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12653)
                    .method_29292().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10115 = register("andesite",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12653)
                    .method_29292().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_27165 = register("tuff",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12653)
                    .method_29292().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_28888 = register("deepslate",
            new class_2465(class_4970.class_2251.method_9637().method_51368(class_2766.field_12653)
                    .method_29292().method_9629(3.0F, 6.0F).method_9626(class_2498.field_29036)));
    public static final class_2248 field_29031 = register("cobbled_deepslate",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12653)
                    .method_29292().method_9629(3.5F, 6.0F).method_9626(class_2498.field_29036)));
    public static final class_2248 field_29027 = register("deepslate_iron_ore",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12653)
                    .method_29292().method_9629(4.5F, 3.0F).method_9626(class_2498.field_29036)));
    public static final class_2248 field_29221 = register("deepslate_copper_ore",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12653)
                    .method_29292().method_9629(4.5F, 3.0F).method_9626(class_2498.field_29036)));
    public static final class_2248 field_33508 = register("cracked_deepslate_bricks",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12653)
                    .method_29292().method_9629(3.5F, 6.0F).method_9626(class_2498.field_29035)));
    public static final class_2248 field_33509 = register("cracked_deepslate_tiles",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12653)
                    .method_29292().method_9629(3.5F, 6.0F).method_9626(class_2498.field_29035)));
    public static final class_2248 field_33408 = register("raw_iron_block",
            new class_2248(class_4970.class_2251.method_9637().method_29292().method_9629(5.0F, 6.0F)));
    public static final class_2248 field_28892 = register("dripstone_block",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12653)
                    .method_29292().method_9629(1.5F, 1.0F).method_9626(class_2498.field_28696)));
    public static final class_2248 field_10566 = register("dirt",
            new class_2248(class_4970.class_2251.method_9637().method_9632(0.5F).method_9626(class_2498.field_11529)));
    public static final class_2248 field_10253 = register("coarse_dirt",
            new class_2248(class_4970.class_2251.method_9637().method_9632(0.5F).method_9626(class_2498.field_11529)));
    public static final class_2248 field_10219 = register("grass_block",
            new class_2248(class_4970.class_2251.method_9637().method_9632(0.6F).method_9626(class_2498.field_11535)));
    public static final class_2248 field_10194 = register("dirt_path",
            new class_2248(class_4970.class_2251.method_9637().method_9632(0.65F).method_9626(class_2498.field_11535)));
    public static final class_2248 field_10102 = register("sand",
            new class_2248(class_4970.class_2251.method_9637().method_9632(0.5F)));
    public static final class_2248 field_10534 = register("red_sand",
            new class_2248(class_4970.class_2251.method_9637().method_9632(0.5F)));
    public static final class_2248 field_9979 = register("sandstone",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12653)
                    .method_29292().method_9632(0.8F)));
    public static final class_2248 field_10344 = register("red_sandstone",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12653)
                    .method_29292().method_9632(0.8F)));
    public static final class_2248 field_10255 = register("gravel",
            new class_2248(class_4970.class_2251.method_9637().method_9632(0.6F).method_9626(class_2498.field_11529)));
    public static final class_2248 field_10460 = register("clay",
            new class_2248(class_4970.class_2251.method_9637().method_9632(0.6F).method_9626(class_2498.field_11529)));
    public static final class_2248 field_37556 = register("mud",
            new class_2248(class_4970.class_2251.method_9637().method_9632(0.5F)));
    public static final class_2248 field_10491 = register("snow_block",
            new class_2248(class_4970.class_2251.method_9637().method_29292().method_9632(0.2F)
                    .method_9626(class_2498.field_11548)));
    public static final class_2248 field_10477 = register("snow",
            new class_2488(class_4970.class_2251.method_9637().method_51371().method_9632(0.1F)
                    .method_9626(class_2498.field_11548)));
    public static final class_2248 field_10431 = register("oak_log",
            new class_2465(class_4970.class_2251.method_9637().method_51368(class_2766.field_12651)
                    .method_9629(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10503 = register("oak_leaves",
            new class_2397(class_4970.class_2251.method_9637().method_9632(0.2F).method_9640()
                    .method_9626(class_2498.field_11535).method_22488()));
    public static final class_2248 field_9975 = register("spruce_planks",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12651)
                    .method_9629(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10569 = register("spruce_stairs",
            new class_2510(field_9975.method_9564(), class_4970.class_2251.method_9637()
                    .method_51368(class_2766.field_12651).method_9629(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10620 = register("oak_fence",
            new class_2389(class_4970.class_2251.method_9637().method_51368(class_2766.field_12651)
                    .method_9629(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10597 = register("vine",
            new class_2541(class_4970.class_2251.method_9637().method_51371().method_9634().method_9632(0.2F)
                    .method_9640().method_9626(class_2498.field_11535)));
    public static final class_2248 field_10033 = register("glass",
            new class_8923(class_4970.class_2251.method_9637().method_51368(class_2766.field_12645)
                    .method_9632(0.3F).method_9626(class_2498.field_11537).method_22488()));
    public static final class_2248 field_27115 = register("tinted_glass",
            new class_8923(class_4970.class_2251.method_9637().method_51368(class_2766.field_12645)
                    .method_9632(0.3F).method_9626(class_2498.field_11537).method_22488()));
    public static final class_2248 field_47069 = register("copper_grate",
            new class_8923(class_4970.class_2251.method_9637().method_29292().method_9629(3.0F, 6.0F)
                    .method_9626(class_2498.field_11533).method_22488()));
    public static final class_2248 field_47076 = register("copper_bulb",
            new class_8922(class_4970.class_2251.method_9637().method_29292().method_9629(3.0F, 6.0F)
                    .method_9626(class_2498.field_11533).method_9631(s -> s
                    .method_11654(class_8922.field_47082) ? 15 : 0)));
    public static final class_2248 field_23985 = register("chain",
            new class_2465(class_4970.class_2251.method_9637().method_29292().method_9629(5.0F, 6.0F)
                    .method_9626(class_2498.field_24119).method_22488()));
    public static final class_2248 field_22422 = register("soul_lantern",
            new class_3749(class_4970.class_2251.method_9637().method_9632(3.5F)
                    .method_9626(class_2498.field_17734).method_9631(s -> 10).method_22488()));
    /**
     * The barrel here has hardness 2.0 and resistance 3.0, the plank values; the game's barrel has
     * strength 2.5.
     */
    public static final class_2248 field_16328 = register("barrel",
            new class_3708(class_4970.class_2251.method_9637().method_51368(class_2766.field_12651)
                    .method_9629(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_17350 = register("campfire",
            new class_3922(class_4970.class_2251.method_9637().method_51368(class_2766.field_12651)
                    .method_9629(2.0F, 3.0F).method_9626(class_2498.field_11547).method_9631(s -> s
                    .method_11654(class_3922.field_17352) ? 15 : 0).method_22488()));
    public static final class_2248 field_10363 = register("lever",
            new class_2401(class_4970.class_2251.method_9637().method_9634().method_9632(0.5F)));
    public static final class_2248 field_9983 = register("ladder",
            new class_2399(class_4970.class_2251.method_9637().method_9632(0.4F)
                    .method_9626(class_2498.field_11534).method_22488()));
    public static final class_2248 field_10167 = register("rail",
            new class_2443(class_4970.class_2251.method_9637().method_9634().method_9632(0.7F)
                    .method_9626(class_2498.field_11533)));
    public static final class_2248 field_27099 = register("candle",
            new class_5544(class_4970.class_2251.method_9637().method_9632(0.1F).method_22488()
                    .method_9631(s -> s.method_11654(class_5544.field_27175) ? 3 * s
                    .method_11654(class_5544.field_27174) : 0)));
    /**
     * The stub gives terracotta, and each dyed terracotta after it, stone's hardness 1.5 and
     * resistance 6, while the game gives terracotta 1.25 and 4.2.
     */
    public static final class_2248 field_10415 = register("terracotta",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12653)
                    .method_29292().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10611 = register("white_terracotta",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12653)
                    .method_29292().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10184 = register("orange_terracotta",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12653)
                    .method_29292().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10143 = register("yellow_terracotta",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12653)
                    .method_29292().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10123 = register("brown_terracotta",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12653)
                    .method_29292().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10590 = register("light_gray_terracotta",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12653)
                    .method_29292().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10328 = register("red_terracotta",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12653)
                    .method_29292().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10264 = register("dead_tube_coral_block",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12653)
                    .method_29292().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10572 = register("dead_tube_coral",
            new WaterloggedBlock(class_4970.class_2251.method_9637().method_9618().method_9634()));
    public static final class_2248 field_10097 = register("dead_tube_coral_fan",
            new WaterloggedBlock(class_4970.class_2251.method_9637().method_9618().method_9634()));
    public static final class_2248 field_10116 = register("dead_tube_coral_wall_fan",
            new WallWaterloggedBlock(class_4970.class_2251.method_9637().method_9618().method_9634()));
    public static final class_2248 field_10510 = register("red_carpet",
            new class_2577(class_4970.class_2251.method_9637().method_9632(0.1F).method_9626(class_2498.field_11543)));
    public static final class_2248 field_10536 = register("gray_carpet",
            new class_2577(class_4970.class_2251.method_9637().method_9632(0.1F).method_9626(class_2498.field_11543)));
    public static final class_2248 field_10466 = register("white_carpet",
            new class_2577(class_4970.class_2251.method_9637().method_9632(0.1F).method_9626(class_2498.field_11543)));
    public static final class_2248 field_10061 = register("chiseled_stone_bricks",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12653)
                    .method_29292().method_9629(1.5F, 6.0F)));
    /**
     * The lapis block here has stone's 1.5 and 6; the game's has strength 3.0.
     */
    public static final class_2248 field_10087 = register("lapis_block",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12653)
                    .method_29292().method_9629(1.5F, 6.0F)));
    /**
     * The emerald block here has hardness 1.5; the game's has 5.0, with the same resistance of 6.
     */
    public static final class_2248 field_10272 = register("emerald_block",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12653)
                    .method_29292().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10285 = register("glowstone",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12645)
                    .method_9632(0.3F).method_9626(class_2498.field_11537).method_9631(s -> 15)));
    /**
     * The magma block here has stone's 1.5 and 6; the game's has strength 0.5. Its light level of
     * 3 matches the game.
     */
    public static final class_2248 field_10473 = register("magma_block",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12653)
                    .method_29292().method_9629(1.5F, 6.0F).method_9631(s -> 3)));
    /**
     * The chiseled quartz block here has stone's 1.5 and 6; the game's has strength 0.8.
     */
    public static final class_2248 field_10227 = register("chiseled_quartz_block",
            new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12653)
                    .method_29292().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10593 = register("anvil",
            new class_2248(class_4970.class_2251.method_9637().method_29292().method_9629(5.0F, 1200.0F)
                    .method_9626(class_2498.field_11533)));

    // The vanilla blocks that only the mod's data names (its drains_to and light tags), registered by id only.
    static {
        for (String wood : new String[] {"spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry",
                "azalea", "flowering_azalea"}) {
            register(wood + "_leaves", new class_2397(class_4970.class_2251.method_9637().method_9632(0.2F)
                    .method_9640().method_9626(class_2498.field_11535).method_22488()));
        }
        for (String plant : new String[] {"short_grass", "fern", "lily_pad", "sugar_cane", "brown_mushroom",
                "red_mushroom"}) {
            register(plant, new Plant(class_4970.class_2251.method_9637().method_9634().method_9618()
                    .method_9626(class_2498.field_11535)));
        }
        for (String plant : new String[] {"tall_grass", "large_fern"}) {
            register(plant, new class_2320(class_4970.class_2251.method_9637().method_9634().method_9618()
                    .method_9626(class_2498.field_11535)));
        }
        for (String plant : new String[] {"kelp", "kelp_plant", "seagrass"}) {
            register(plant, new Plant(class_4970.class_2251.method_9637().method_9634().method_9618()
                    .method_9626(class_2498.field_11535).fluid(class_3612.field_15910.method_15785())));
        }
        register("tall_seagrass", new class_2320(class_4970.class_2251.method_9637().method_9634().method_9618()
                .method_9626(class_2498.field_11535).fluid(class_3612.field_15910.method_15785())));
        register("cactus", new class_2248(class_4970.class_2251.method_9637().method_9632(0.4F)
                .method_9626(class_2498.field_11543)));
        for (String ice : new String[] {"ice", "packed_ice"}) {
            register(ice, new class_2248(class_4970.class_2251.method_9637().method_9628(0.98F).method_9632(0.5F)
                    .method_9626(class_2498.field_11537)));
        }
        register("moss_block", new class_2248(class_4970.class_2251.method_9637().method_9632(0.1F)
                .method_9626(class_2498.field_28697)));
        register("moss_carpet", new class_2577(class_4970.class_2251.method_9637().method_9632(0.1F)
                .method_9626(class_2498.field_28696)));
        for (String part : new String[] {"brown_mushroom_block", "red_mushroom_block", "mushroom_stem"}) {
            register(part, new class_2248(class_4970.class_2251.method_9637().method_51368(class_2766.field_12651)
                    .method_9632(0.2F).method_9626(class_2498.field_11547)));
        }
        for (String coral : new String[] {"tube", "brain", "bubble", "fire", "horn"}) {
            register(coral + "_coral_block", new class_2248(class_4970.class_2251.method_9637()
                    .method_51368(class_2766.field_12653).method_29292().method_9629(1.5F, 6.0F)));
            register(coral + "_coral", new WaterloggedBlock(class_4970.class_2251.method_9637().method_9618()
                    .method_9634()));
            register(coral + "_coral_fan", new WaterloggedBlock(class_4970.class_2251.method_9637().method_9618()
                    .method_9634()));
            register(coral + "_coral_wall_fan", new WallWaterloggedBlock(class_4970.class_2251.method_9637()
                    .method_9618().method_9634()));
        }
        register("glass_pane", new class_2389(class_4970.class_2251.method_9637().method_51368(class_2766.field_12645)
                .method_9632(0.3F).method_9626(class_2498.field_11537).method_22488()));
        for (class_1767 dye : class_1767.values()) {
            register(dye.method_7792() + "_stained_glass", new StainedGlass(dye, class_4970.class_2251.method_9637()
                    .method_51368(class_2766.field_12645).method_9632(0.3F).method_9626(class_2498.field_11537)
                    .method_22488()));
            register(dye.method_7792() + "_stained_glass_pane", new StainedGlassPane(dye, class_4970.class_2251
                    .method_9637().method_51368(class_2766.field_12645).method_9632(0.3F)
                    .method_9626(class_2498.field_11537).method_22488()));
        }
    }

    /** A small plant (grass, fern, lily pad, reeds, mushrooms, kelp): stands on whatever is under it. */
    static class Plant extends class_2261 {
        static final MapCodec<Plant> CODEC = method_54094(Plant::new);

        Plant(class_4970.class_2251 properties) {
            super(properties);
        }

        @Override
        protected MapCodec<Plant> method_53969() {
            return CODEC;
        }

        /**
         * Any non-air floor holds these plants in this stub. The game is stricter. Grass, ferns
         * and the bush-like plants need dirt-like ground or farmland. A lily pad needs water, and
         * mushrooms have their own ground and light rules. Sugar cane's survival also checks for
         * nearby water.
         */
        @Override
        protected boolean method_9695(class_2680 floor, class_1922 level, class_2338 pos) {
            return !floor.method_26215();
        }
    }

    /** Stained glass: glass of one dye colour, which tints a beam. */
    static class StainedGlass extends class_8923 implements class_4275 {
        private final class_1767 colour;

        StainedGlass(class_1767 colour, class_4970.class_2251 properties) {
            super(properties);
            this.colour = colour;
        }

        @Override
        public class_1767 method_10622() {
            return colour;
        }
    }

    /** A stained glass pane: a pane of one dye colour, which tints a beam. */
    static class StainedGlassPane extends class_2389 implements class_4275 {
        private final class_1767 colour;

        StainedGlassPane(class_1767 colour, class_4970.class_2251 properties) {
            super(properties);
            this.colour = colour;
        }

        @Override
        public class_1767 method_10622() {
            return colour;
        }
    }

    private class_2246() {
    }

    private static class_2248 register(String name, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(name), block);
    }

    /** Small blocks that hold water (dead coral). */
    static class WaterloggedBlock extends class_2248 {
        static final class_2746 WATERLOGGED = class_2741.field_12508;

        WaterloggedBlock(class_4970.class_2251 properties) {
            super(properties);
            method_9590(method_9564().method_11657(WATERLOGGED, false));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(WATERLOGGED);
        }

        @Override
        protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
            return class_2248.method_9541(2, 0, 2, 14, 4, 14);
        }
    }

    /** A wall-mounted water-holding block (dead coral wall fan): faces away from its wall. */
    static class WallWaterloggedBlock extends class_2248 {
        static final class_2746 WATERLOGGED = class_2741.field_12508;
        static final class_2753 FACING = class_2741.field_12481;

        WallWaterloggedBlock(class_4970.class_2251 properties) {
            super(properties);
            method_9590(method_9564().method_11657(FACING, class_2350.field_11043).method_11657(WATERLOGGED, false));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(FACING, WATERLOGGED);
        }

        @Override
        protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
            return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
        }
    }
}
