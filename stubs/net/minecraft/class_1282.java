// Stand-in for Minecraft's class_1282 (not served here): only what Melrovex calls.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** What hurt an entity: a damage type (with its key and tags), the causing and the direct entity. */
public class class_1282 {
    private final class_6880<class_8110> type;
    @Nullable
    private final class_1297 causingEntity;
    @Nullable
    private final class_1297 directEntity;
    @Nullable
    private final class_243 damageSourcePosition;

    public class_1282(class_6880<class_8110> type, @Nullable class_1297 directEntity,
            @Nullable class_1297 causingEntity, @Nullable class_243 position) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = position;
    }

    public class_1282(class_6880<class_8110> type, @Nullable class_1297 directEntity,
            @Nullable class_1297 causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public class_1282(class_6880<class_8110> type, class_243 position) {
        this(type, null, null, position);
    }

    public class_1282(class_6880<class_8110> type, @Nullable class_1297 entity) {
        this(type, entity, entity);
    }

    public class_1282(class_6880<class_8110> type) {
        this(type, null, null, null);
    }

    /** The entity responsible (the shooter of a projectile). */
    @Nullable
    public class_1297 method_5529() {
        return causingEntity;
    }

    /** The entity that struck (the projectile itself). */
    @Nullable
    public class_1297 method_5526() {
        return directEntity;
    }

    /** Where the damage came from: the given position, else the direct entity's. */
    @Nullable
    public class_243 method_5510() {
        if (damageSourcePosition != null) {
            return damageSourcePosition;
        }
        return directEntity != null ? directEntity.method_19538() : null;
    }

    public boolean method_48789(class_6862<class_8110> tag) {
        return type.method_40220(tag);
    }

    public boolean method_49708(class_5321<class_8110> key) {
        return type.method_40225(key);
    }

    public String msgId() {
        return type.comp_349().msgId();
    }

    @Override
    public String toString() {
        return "DamageSource (" + msgId() + ")";
    }
}
