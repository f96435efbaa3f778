package com.melrovex.forge;

import java.util.Locale;

import net.minecraft.class_3542;

/**
 * The three forge designs, serialized by their lower-case name. Unknown names fall back to
 * {@link #DUSK}.
 */
public enum ForgeDesign implements class_3542 {
    DUSK, SUN, MOON;

    @Override
    public String method_15434() {
        // The lower-case name is the serialized form; Locale.ROOT keeps it stable whatever the
        // system locale.
        return this.name().toLowerCase(Locale.ROOT);
    }

    public static ForgeDesign byName(String name) {
        for (ForgeDesign d : values()) if (d.method_15434().equals(name)) return d;
        // Unknown or null names give DUSK rather than failing.
        return DUSK;
    }
}
