// Stand-in for Fabric API's AttachmentRegistry (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;
import net.fabricmc.fabric.impl.attachment.AttachmentStore;
import net.minecraft.class_2960;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;

/** Where attachment types are built and registered by id. */
public final class AttachmentRegistry {
    public static <A> Builder<A> builder() {
        return new Builder<>();
    }

    /** Collects an attachment type's settings. */
    public static final class Builder<A> {
        @Nullable
        private Codec<A> persistenceCodec;
        @Nullable
        private Supplier<A> initializer;
        @Nullable
        private class_9139<? super class_9129, A> syncCodec;
        @Nullable
        private AttachmentSyncPredicate syncPredicate;
        private boolean copyOnDeath;

        private Builder() {
        }

        /** Saved with its target, through this codec. */
        public Builder<A> persistent(Codec<A> codec) {
            this.persistenceCodec = codec;
            return this;
        }

        /** The value a missing attachment starts with when created. */
        public Builder<A> initializer(Supplier<A> initializer) {
            this.initializer = initializer;
            return this;
        }

        /** Sent to the players the predicate picks, through this stream codec. */
        public Builder<A> syncWith(class_9139<? super class_9129, A> packetCodec, AttachmentSyncPredicate predicate) {
            this.syncCodec = packetCodec;
            this.syncPredicate = predicate;
            return this;
        }

        /** Kept when the entity dies and is respawned. */
        public Builder<A> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<A> buildAndRegister(class_2960 id) {
            AttachmentType<A> type = new AttachmentType<>(id, persistenceCodec, initializer, syncCodec,
                    syncPredicate, copyOnDeath);
            if (!AttachmentStore.register(type)) {
                throw new IllegalArgumentException("Attachment type " + id + " is already registered");
            }
            return type;
        }
    }

    private AttachmentRegistry() {
    }
}
