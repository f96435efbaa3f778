// Stand-in for Fabric API's AttachmentTarget (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.function.Supplier;

import net.fabricmc.fabric.impl.attachment.AttachmentStore;

import org.jetbrains.annotations.Nullable;

/**
 * Something that can carry attachments (entities, chunks). Implementing it needs nothing more: the values
 * are kept per target object by {@link AttachmentStore}, which also saves, loads and copies them.
 */
public interface AttachmentTarget {

    /** The attached value, or null. */
    @Nullable
    default <A> A getAttached(AttachmentType<A> type) {
        // Values are kept here for any implementing object; in Fabric API, mixins on each target
        // type hold them, and this default throws.
        return AttachmentStore.of(this).get(type);
    }

    default <A> A getAttachedOrElse(AttachmentType<A> type, A defaultValue) {
        A value = getAttached(type);
        return value != null ? value : defaultValue;
    }

    default <A> A getAttachedOrGet(AttachmentType<A> type, Supplier<A> defaultValue) {
        A value = getAttached(type);
        return value != null ? value : defaultValue.get();
    }

    /** The attached value; a missing one is created by the type's initializer. */
    default <A> A getAttachedOrCreate(AttachmentType<A> type) {
        Supplier<A> initializer = type.initializer();
        if (initializer == null) {
            throw new IllegalArgumentException("Attachment type " + type.identifier() + " has no initializer");
        }
        return getAttachedOrCreate(type, initializer);
    }

    default <A> A getAttachedOrCreate(AttachmentType<A> type, Supplier<A> initializer) {
        A value = getAttached(type);
        if (value == null) {
            value = initializer.get();
            setAttached(type, value);
        }
        return value;
    }

    /** Sets the value (null removes it); returns the previous value. */
    @Nullable
    default <A> A setAttached(AttachmentType<A> type, @Nullable A value) {
        return AttachmentStore.of(this).set(type, value);
    }

    default boolean hasAttached(AttachmentType<?> type) {
        return getAttached(type) != null;
    }

    @Nullable
    default <A> A removeAttached(AttachmentType<A> type) {
        return setAttached(type, null);
    }
}
