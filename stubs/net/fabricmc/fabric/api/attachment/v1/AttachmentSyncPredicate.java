// Stand-in for Fabric API's AttachmentSyncPredicate (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.attachment.v1;

import net.minecraft.class_3222;

/** Which players get an attachment's value synced to them. */
@FunctionalInterface
public interface AttachmentSyncPredicate {

    boolean test(AttachmentTarget target, class_3222 player);

    static AttachmentSyncPredicate all() {
        return (target, player) -> true;
    }

    /** Only the player the data is attached to. */
    static AttachmentSyncPredicate targetOnly() {
        return (target, player) -> target == player;
    }

    static AttachmentSyncPredicate allButTarget() {
        return (target, player) -> target != player;
    }
}
