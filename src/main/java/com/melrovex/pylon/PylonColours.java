package com.melrovex.pylon;

import com.melrovex.Melrovex;

import net.minecraft.class_1959;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7924;

/**
 * The colours a pylon's stolen crystals take from the land it stands on. Each colour has its
 * cluster and buds, and a biome tag {@code melrovex:pylon_colour/<id>} naming where it grows.
 */
public final class PylonColours {

    /** Colour ids, in registration order; they name the {@code <id>_crystal_cluster} blocks. */
    public static final String[] IDS = {"rose", "amber", "verdant", "azure", "frost"};

    /**
     * Built once when the class loads. Index i holds the tag for IDS[i].
     */
    private static final class_6862<class_1959>[] BIOMES = tags();

    /** The colour a pylon takes in this biome, or -1 for the plain dusk crystals. */
    public static int forBiome(class_6880<class_1959> biome) {
        // The first matching tag wins, so the order of IDS settles a biome that is in more than
        // one tag. The index is also the colour number PylonCollapse saves, so reordering IDS
        // changes existing pylons.
        for (int i = 0; i < BIOMES.length; i++) {
            if (biome.method_40220(BIOMES[i])) return i;
        }
        return -1;
    }

    /**
     * A generic array can't be created directly, so a raw array is cast.
     */
    @SuppressWarnings("unchecked")
    private static class_6862<class_1959>[] tags() {
        class_6862<class_1959>[] tags = new class_6862[IDS.length];
        for (int i = 0; i < IDS.length; i++) {
            tags[i] = class_6862.method_40092(class_7924.field_41236, Melrovex.id("pylon_colour/" + IDS[i]));
        }
        return tags;
    }

    private PylonColours() {}
}
