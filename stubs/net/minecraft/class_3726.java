// Stand-in for Minecraft's class_3726 (not served here): only what Melrovex calls.
package net.minecraft;

/** Who is asking for a shape: nobody in particular, or an entity. */
public interface class_3726 {
    static class_3726 method_16194() {
        return class_3727.EMPTY;
    }

    static class_3726 method_16195(class_1297 entity) {
        return new class_3727(entity);
    }

    boolean method_16193();
}
