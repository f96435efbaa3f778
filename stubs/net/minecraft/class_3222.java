// Stand-in for Minecraft's class_3222 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/** A player on the server, in a server level. */
public class class_3222 extends class_1657 {
    /** The player's actions on the server (use, attack, break). */
    public final class_3225 gameMode = new class_3225(this);

    public class_3222(class_3218 level, String name, UUID uuid) {
        super(level, name, uuid);
    }

    /** A player's movement is its client's to make: the server does not move it. */
    @Override
    public boolean method_5787() {
        return false;
    }

    /**
     * onGround: what the client reports as it moves the player; here, whether the feet rest on the top of
     * a block with a collision shape.
     */
    @Override
    public boolean method_24828() {
        double y = method_23318();
        class_2338 below = class_2338.method_49637(method_23317(), y - 1.0E-3, method_23321());
        return super.method_24828() || Math.abs(y - (below.method_10264() + 1.0)) < 1.0E-3
                && !method_37908().method_8320(below).method_26194(method_37908(), below,
                        class_3726.method_16195(this)).method_1110();
    }

    /** The client this player's connection is bound to (the single-player's own), or null. */
    @Nullable
    public class_634 client() {
        MinecraftServer server = method_37908().method_8503();
        class_3244 connection = server == null ? null : server.method_3760().connectionOf(this);
        return connection == null || connection.field_14140 != this ? null : connection.client();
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
