package com.melrovex.ally;

/** Something that can tell whether it is lit. */
public interface LightBearer {
    /**
     * Whether this is currently lit.
     */
    boolean lit();
}
