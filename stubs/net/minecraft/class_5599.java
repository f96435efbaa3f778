// Stand-in for Minecraft's class_5599 (not served here): only what Melrovex calls.
package net.minecraft;

/** The baked model layers. Layers carry no geometry here: each bake gives a fresh, unrotated root part. */
public class class_5599 {

    public class_5599() {
    }

    /** Bakes the layer into a model part tree. */
    public class_630 method_32072(class_5601 layer) {
        return new class_630();
    }
}
