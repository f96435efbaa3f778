// Stand-in for Minecraft's class_5601 (not served here): only what Melrovex calls.
package net.minecraft;

/** The name of a baked model layer: a model id and a layer name ("main", "inner_armor", ...). */
public record class_5601(class_2960 model, String layer) {
    @Override
    public String toString() {
        return model + "#" + layer;
    }
}
