// Stand-in for Minecraft's class_1935 (not served here): only what Melrovex calls.
package net.minecraft;

/** ItemLike: anything that stands for an item (items themselves, blocks with an item form). */
public interface class_1935 {
    /** asItem */
    class_1792 method_8389();
}
