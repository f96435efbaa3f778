// Stand-in for Minecraft's class_8109 (not served here): the damage sources a level hands out.
package net.minecraft;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Damage sources resolved against the damage-type registry of a level's registry access. The
 * vanilla types these sources use are put into that registry (with their tags) when missing.
 */
public class class_8109 {
    private static final Map<class_5321<class_8110>, class_8110> VANILLA = Map.ofEntries(
            Map.entry(class_8111.field_42320, new class_8110("player", 0.1F)),
            Map.entry(class_8111.field_42360, new class_8110("mob", 0.1F)),
            Map.entry(class_8111.field_42319, new class_8110("mob", 0.1F)),
            Map.entry(class_8111.MAGIC, new class_8110("magic", 0.0F)),
            Map.entry(class_8111.INDIRECT_MAGIC, new class_8110("indirectMagic", 0.0F)),
            Map.entry(class_8111.IN_FIRE, new class_8110("inFire", 0.1F)),
            Map.entry(class_8111.GENERIC, new class_8110("generic", 0.0F)),
            Map.entry(class_8111.MOB_PROJECTILE, new class_8110("mob", 0.1F)),
            Map.entry(class_8111.THROWN, new class_8110("thrown", 0.1F)),
            Map.entry(class_8111.FALL, new class_8110("fall", 0.0F)),
            Map.entry(class_8111.OUT_OF_WORLD, new class_8110("outOfWorld", 0.0F)));

    private final class_2378<class_8110> registry;

    public class_8109(class_5455 registries) {
        this.registry = registries.method_30530(class_7924.field_42534);
        synchronized (registry) {
            for (Map.Entry<class_5321<class_8110>, class_8110> e : VANILLA.entrySet()) {
                if (registry.method_40264(e.getKey()).isEmpty()) {
                    registry.add(e.getKey().method_29177(), e.getValue());
                }
            }
            tag(class_8103.field_42242, class_8111.OUT_OF_WORLD);
            tag(class_8103.field_42247, class_8111.MOB_PROJECTILE);
            tag(class_8103.field_42247, class_8111.THROWN);
            tag(class_8103.IS_FIRE, class_8111.IN_FIRE);
        }
    }

    private void tag(class_6862<class_8110> tag, class_5321<class_8110> key) {
        class_6880.class_6883<class_8110> ref = registry.method_40290(key);
        if (!ref.method_40220(tag)) {
            registry.addToTag(tag, ref.comp_349());
        }
    }

    public class_1282 source(class_5321<class_8110> key) {
        return new class_1282(registry.method_40290(key));
    }

    public class_1282 source(class_5321<class_8110> key, @Nullable class_1297 direct,
            @Nullable class_1297 causing) {
        return new class_1282(registry.method_40290(key), direct, causing);
    }

    /** An attack by a player. */
    public class_1282 method_48802(class_1657 player) {
        return source(class_8111.field_42320, player, player);
    }

    /** An attack by a mob. */
    public class_1282 method_48812(class_1309 mob) {
        return source(class_8111.field_42360, mob, mob);
    }

    /** Magic, with no entity. */
    public class_1282 method_48831() {
        return source(class_8111.MAGIC);
    }

    /** Magic sent by an entity through another. */
    public class_1282 method_48815(class_1297 direct, @Nullable class_1297 causing) {
        return source(class_8111.INDIRECT_MAGIC, direct, causing);
    }

    /** Fire. */
    public class_1282 method_48817() {
        return source(class_8111.IN_FIRE);
    }

    /** Damage with no further cause. */
    public class_1282 method_48794() {
        return source(class_8111.GENERIC);
    }

    /** A projectile shot by a mob. */
    public class_1282 method_48800(class_1297 projectile, @Nullable class_1309 owner) {
        return source(class_8111.MOB_PROJECTILE, projectile, owner);
    }

    /** A thrown thing. */
    public class_1282 method_48811(class_1297 thrown, @Nullable class_1297 owner) {
        return source(class_8111.THROWN, thrown, owner);
    }

}
