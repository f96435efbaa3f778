// Stand-in for Minecraft's class_3727 (not served here): only what Melrovex calls.
package net.minecraft;

/** A shape request made for an entity (or for none: the empty context). */
public class class_3727 implements class_3726 {
    static final class_3727 EMPTY = new class_3727(null);

    private final class_1297 entity;

    protected class_3727(class_1297 entity) {
        this.entity = entity;
    }

    public class_1297 method_32480() {
        return entity;
    }

    /** Whether the entity is descending (sneaking). */
    @Override
    public boolean method_16193() {
        return entity != null && entity.method_5715();
    }
}
