// Stand-in for Fabric API's AttachmentType (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;
import net.minecraft.class_2960;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;

/**
 * A kind of data attached to entities, chunks and other {@link AttachmentTarget}s: its id, how it is saved
 * (persistent codec), its default (initializer), whether it is synced and whether it survives death.
 */
public final class AttachmentType<A> {
    private final class_2960 identifier;
    @Nullable
    private final Codec<A> persistenceCodec;
    @Nullable
    private final Supplier<A> initializer;
    @Nullable
    private final class_9139<? super class_9129, A> syncCodec;
    @Nullable
    private final AttachmentSyncPredicate syncPredicate;
    private final boolean copyOnDeath;

    AttachmentType(class_2960 identifier, @Nullable Codec<A> persistenceCodec, @Nullable Supplier<A> initializer,
            @Nullable class_9139<? super class_9129, A> syncCodec, @Nullable AttachmentSyncPredicate syncPredicate,
            boolean copyOnDeath) {
        this.identifier = identifier;
        this.persistenceCodec = persistenceCodec;
        this.initializer = initializer;
        this.syncCodec = syncCodec;
        this.syncPredicate = syncPredicate;
        this.copyOnDeath = copyOnDeath;
    }

    public class_2960 identifier() {
        return identifier;
    }

    @Nullable
    public Codec<A> persistenceCodec() {
        return persistenceCodec;
    }

    public boolean isPersistent() {
        return persistenceCodec != null;
    }

    @Nullable
    public Supplier<A> initializer() {
        return initializer;
    }

    public boolean isSynced() {
        return syncCodec != null;
    }

    @Nullable
    public class_9139<? super class_9129, A> syncCodec() {
        return syncCodec;
    }

    @Nullable
    public AttachmentSyncPredicate syncPredicate() {
        return syncPredicate;
    }

    public boolean copyOnDeath() {
        return copyOnDeath;
    }

    @Override
    public String toString() {
        return "AttachmentType[" + identifier + "]";
    }
}
