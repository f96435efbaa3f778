package com.melrovex.gear;

/** Load class the armour makes deliberate: light rewards speed, heavy trades speed for steadiness. */
public enum Weight {
    /**
     * MEDIUM leaves attributes unchanged; each lowercased name forms a tooltip key, so renaming a
     * constant changes its key.
     */
    LIGHT, MEDIUM, HEAVY
}
