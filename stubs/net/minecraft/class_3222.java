// Stand-in for Minecraft's class_3222 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.UUID;

/** A player on the server, in a server level. */
public class class_3222 extends class_1657 {

    public class_3222(class_3218 level, String name, UUID uuid) {
        super(level, name, uuid);
    }

    /** A player's movement is its client's to make: the server does not move it. */
    @Override
    public boolean method_5787() {
        return false;
    }

    public class_3218 method_51469() {
        return (class_3218) method_37908();
    }

    public void method_14251(class_3218 level, double x, double y, double z, float yRot, float xRot) {
        if (level != method_37908()) {
            method_51502(level);
        }
        method_5808(x, y, z, yRot, xRot);
    }
}
