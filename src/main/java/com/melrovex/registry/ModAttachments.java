package com.melrovex.registry;

import com.mojang.serialization.Codec;
import com.melrovex.Melrovex;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.class_9135;

/** Data attachments. */
public final class ModAttachments {

    /** Fading exposure. Persisted; starts at 0. */
    public static final AttachmentType<Float> FADING_EXPOSURE = AttachmentRegistry.<Float>builder()
            .persistent(Codec.FLOAT)
            .initializer(() -> 0f)
            .buildAndRegister(Melrovex.id("fading_exposure"));

    /** Positions of placed blocks, packed as longs. Persisted as a list. */
    public static final AttachmentType<LongOpenHashSet> PLACED_BLOCKS = AttachmentRegistry.<LongOpenHashSet>builder()
            .persistent(Codec.LONG.listOf().xmap(LongOpenHashSet::new, ArrayList::new))
            .initializer(LongOpenHashSet::new)
            .buildAndRegister(Melrovex.id("placed_blocks"));

    /** Delving flag. Persisted, synced to its target only, kept on death. */
    public static final AttachmentType<Boolean> DELVING = AttachmentRegistry.<Boolean>builder()
            .persistent(Codec.BOOL)
            .syncWith(class_9135.field_48547, AttachmentSyncPredicate.targetOnly())
            .copyOnDeath()
            .buildAndRegister(Melrovex.id("delving"));
    /** Sunforging flag. Same setup as {@link #DELVING}. */
    public static final AttachmentType<Boolean> SUNFORGING = AttachmentRegistry.<Boolean>builder()
            .persistent(Codec.BOOL)
            .syncWith(class_9135.field_48547, AttachmentSyncPredicate.targetOnly())
            .copyOnDeath()
            .buildAndRegister(Melrovex.id("sunforging"));

    /** Rebuilding flag. Same setup as {@link #DELVING}, defaulting to false. */
    public static final AttachmentType<Boolean> REBUILDING = AttachmentRegistry.<Boolean>builder()
            .persistent(Codec.BOOL)
            .syncWith(class_9135.field_48547, AttachmentSyncPredicate.targetOnly())
            .copyOnDeath()
            .initializer(() -> false)
            .buildAndRegister(Melrovex.id("rebuilding"));

    /** Codex entries keyed by id. Persisted, synced to its target only, kept on death. */
    public static final AttachmentType<Map<String, Integer>> CODEX = AttachmentRegistry.<Map<String, Integer>>builder()
        .persistent(Codec.unboundedMap(Codec.STRING, Codec.INT))
        .syncWith(class_9135.method_56377(HashMap::new, class_9135.field_48554, class_9135.field_48550)
                .method_56432(m -> m, HashMap::new), AttachmentSyncPredicate.targetOnly())
        .copyOnDeath()
        .buildAndRegister(Melrovex.id("codex"));

    /**
     * Calling this loads the class so every attachment above is registered; nothing registers
     * until the class is touched. Only FADING_EXPOSURE, PLACED_BLOCKS and REBUILDING have an
     * initializer, so callers must handle DELVING, SUNFORGING and CODEX being unset. PLACED_BLOCKS
     * is saved as a list and rebuilt into a set on load, so order is not kept and duplicates
     * collapse. CODEX is decoded from the network into a fresh HashMap.
     */
    public static void init() {}

    /**
     * No instances; the class only holds static registrations.
     */
    private ModAttachments() {}
}
