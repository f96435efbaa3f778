// Stand-in for Fabric API's attachment internals (not served here): the values attached to each target.
package net.fabricmc.fabric.impl.attachment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.mojang.serialization.Codec;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/**
 * The attachments of one target. Targets need no field of their own: stores are kept per target object
 * (weakly, so a dropped entity or chunk takes its store with it). The target's save and load call
 * {@link #writeNbt}/{@link #readNbt}; a respawn calls {@link #copyOnDeath}.
 */
public final class AttachmentStore {
    /** The key under which a target's save holds its persistent attachments. */
    public static final String NBT_KEY = "fabric:attachments";

    private static final Map<AttachmentTarget, AttachmentStore> STORES = new WeakHashMap<>();
    private static final Map<class_2960, AttachmentType<?>> REGISTERED = new LinkedHashMap<>();

    private final Map<AttachmentType<?>, Object> values = new LinkedHashMap<>();

    /** Records a newly built type; false if the id is taken. */
    public static boolean register(AttachmentType<?> type) {
        synchronized (REGISTERED) {
            return REGISTERED.putIfAbsent(type.identifier(), type) == null;
        }
    }

    @Nullable
    public static AttachmentType<?> registered(class_2960 id) {
        synchronized (REGISTERED) {
            return REGISTERED.get(id);
        }
    }

    public static AttachmentStore of(AttachmentTarget target) {
        synchronized (STORES) {
            return STORES.computeIfAbsent(target, t -> new AttachmentStore());
        }
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public synchronized <A> A get(AttachmentType<A> type) {
        return (A) values.get(type);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public synchronized <A> A set(AttachmentType<A> type, @Nullable A value) {
        return (A) (value == null ? values.remove(type) : values.put(type, value));
    }

    public synchronized List<AttachmentType<?>> types() {
        return new ArrayList<>(values.keySet());
    }

    /** Writes the persistent attachments into the tag (under {@link #NBT_KEY}); nothing if there are none. */
    public static void writeNbt(AttachmentTarget target, class_2487 tag) {
        AttachmentStore store = of(target);
        class_2487 out = new class_2487();
        boolean any = false;
        synchronized (store) {
            for (Map.Entry<AttachmentType<?>, Object> entry : store.values.entrySet()) {
                class_2520 encoded = encode(entry.getKey(), entry.getValue());
                if (encoded != null) {
                    out.method_10566(entry.getKey().identifier().toString(), encoded);
                    any = true;
                }
            }
        }
        if (any) {
            tag.method_10566(NBT_KEY, out);
        }
    }

    /** Reads back the persistent attachments that {@link #writeNbt} wrote, for the types registered now. */
    public static void readNbt(AttachmentTarget target, class_2487 tag) {
        if (!tag.method_10545(NBT_KEY)) {
            return;
        }
        class_2487 in = tag.method_10562(NBT_KEY);
        AttachmentStore store = of(target);
        List<AttachmentType<?>> registered;
        synchronized (REGISTERED) {
            registered = new ArrayList<>(REGISTERED.values());
        }
        for (AttachmentType<?> type : registered) {
            String key = type.identifier().toString();
            if (type.isPersistent() && in.method_10545(key)) {
                decodeInto(store, type, in.method_10580(key));
            }
        }
    }

    /** Copies the attachments marked copy-on-death (or all of them) from the old entity to the new one. */
    public static void copyOnDeath(AttachmentTarget from, AttachmentTarget to, boolean all) {
        AttachmentStore source = of(from);
        AttachmentStore target = of(to);
        Map<AttachmentType<?>, Object> copied = new LinkedHashMap<>();
        synchronized (source) {
            for (Map.Entry<AttachmentType<?>, Object> entry : source.values.entrySet()) {
                if (all || entry.getKey().copyOnDeath()) {
                    copied.put(entry.getKey(), entry.getValue());
                }
            }
        }
        synchronized (target) {
            target.values.putAll(copied);
        }
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private static <A> class_2520 encode(AttachmentType<A> type, Object value) {
        Codec<A> codec = type.persistenceCodec();
        if (codec == null) {
            return null;
        }
        return codec.encodeStart(class_2509.field_11560, (A) value).result().orElse(null);
    }

    private static <A> void decodeInto(AttachmentStore store, AttachmentType<A> type, class_2520 tag) {
        Codec<A> codec = type.persistenceCodec();
        if (codec != null) {
            codec.parse(class_2509.field_11560, tag).result().ifPresent(value -> store.set(type, value));
        }
    }
}
