// Stand-in for Minecraft's class_746 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.impl.attachment.AttachmentStore;

/**
 * The player this client plays: its movement input and whether it sprints. The start creates it with
 * the client level and gives it the id of its server player (see class_638).
 */
public class class_746 extends class_742 {
    /** input */
    public class_744 field_3913 = new class_744();
    private boolean sprinting;

    public class_746(class_638 level, String name, UUID uuid) {
        super(level, name, uuid);
    }

    /** canStartSprinting */
    public boolean method_46743() {
        return !sprinting && !method_5715() && foodData.foodLevel() > 6;
    }

    /** Starts sprinting if the player can (as pressing the sprint key does); whether it sprints now. */
    public boolean tryStartSprinting() {
        if (method_46743()) {
            sprinting = true;
        }
        return sprinting;
    }

    /**
     * Takes the state the server sends of its player (the start calls it at the start of each client tick,
     * see class_310#tickClient): position and rotation with their previous values, motion, fall distance,
     * health, effects, inventory and equipment (the same stacks), attachments.
     */
    public void syncFrom(class_1657 server) {
        field_6014 = server.field_6014;
        field_6036 = server.field_6036;
        field_5969 = server.field_5969;
        method_5814(server.method_23317(), server.method_23318(), server.method_23321());
        field_5982 = server.field_5982;
        field_6004 = server.field_6004;
        method_36456(server.method_36454());
        method_36457(server.method_36455());
        field_6283 = server.field_6283;
        field_6220 = server.field_6220;
        method_18799(server.method_18798());
        field_6017 = server.field_6017;
        method_6033(server.method_6032());
        effectMap().clear();
        effectMap().putAll(server.effectMap());
        class_1661 mine = method_31548();
        class_1661 theirs = server.method_31548();
        for (int i = 0; i < Math.min(mine.method_5439(), theirs.method_5439()); i++) {
            mine.method_5447(i, theirs.method_5438(i));
        }
        mine.field_7545 = theirs.field_7545;
        for (class_1304 slot : class_1304.values()) {
            if (slot != class_1304.field_6173) {
                method_5673(slot, server.method_6118(slot));
            }
        }
        AttachmentStore from = AttachmentStore.of(server);
        AttachmentStore to = AttachmentStore.of(this);
        for (AttachmentType<?> type : from.types()) {
            copy(type, from, to);
        }
    }

    private static <A> void copy(AttachmentType<A> type, AttachmentStore from, AttachmentStore to) {
        to.set(type, from.get(type));
    }

    /**
     * Sends the client's movement of its player back to the server's player (the start calls it at the end
     * of each client tick): position, rotation, motion and fall distance.
     */
    public void syncTo(class_1657 server) {
        server.method_5814(method_23317(), method_23318(), method_23321());
        server.method_36456(method_36454());
        server.method_36457(method_36455());
        server.method_18799(method_18798());
        server.field_6017 = field_6017;
    }

    public boolean sprinting() {
        return sprinting;
    }

    public void stopSprinting() {
        sprinting = false;
    }
}
