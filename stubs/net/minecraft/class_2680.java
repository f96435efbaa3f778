// Stand-in for Minecraft's class_2680 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A block with a value for each of its properties. There is one object per combination (made by the
 * block's state definition), so states compare by identity. Behaviour asks the block.
 */
public class class_2680 {
    private final class_2248 owner;
    private final Map<class_2769<?>, Comparable<?>> values;
    private final class_2689<class_2248, class_2680> definition;

    public class_2680(class_2248 owner, Map<class_2769<?>, Comparable<?>> values,
            class_2689<class_2248, class_2680> definition) {
        this.owner = owner;
        this.values = values;
        this.definition = definition;
    }

    // ----- properties -----

    public Collection<class_2769<?>> method_28501() {
        return values.keySet();
    }

    public boolean method_28498(class_2769<?> property) {
        return values.containsKey(property);
    }

    public Map<class_2769<?>, Comparable<?>> method_11656() {
        return values;
    }

    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.method_11902().cast(value);
    }

    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        Comparable<?> current = values.get(property);
        if (current == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (current.equals(value)) return this;
        if (!property.method_11898().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        }
        Map<class_2769<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return definition.stateFor(changed);
    }

    /** The state with the property moved to its next value (wrapping round). */
    public <T extends Comparable<T>> class_2680 method_28493(class_2769<T> property) {
        List<T> all = property.method_11898();
        int at = all.indexOf(method_11654(property));
        return method_11657(property, all.get((at + 1) % all.size()));
    }

    // ----- what it is -----

    public class_2248 method_26204() {
        return owner;
    }

    public boolean method_27852(class_2248 block) {
        return owner == block;
    }

    public boolean method_26164(class_6862<class_2248> tag) {
        return class_7923.field_41175.method_47983(owner).method_40220(tag);
    }

    public boolean method_26215() {
        return owner.properties.isAir;
    }

    public class_3610 method_26227() {
        return owner.method_9545(this);
    }

    public boolean method_31709() {
        return owner instanceof class_2343;
    }

    public class_2498 method_26231() {
        return owner.method_9573(this);
    }

    public class_3620 method_26205(class_1922 level, class_2338 pos) {
        return owner.properties.mapColor;
    }

    public int method_26213() {
        return owner.properties.lightEmission.applyAsInt(this);
    }

    public float method_26214(class_1922 level, class_2338 pos) {
        return owner.properties.destroyTime;
    }

    public class_3619 method_26223() {
        return owner.properties.pushReaction;
    }

    public boolean method_45474() {
        return owner.properties.replaceable;
    }

    public boolean method_26166(class_1750 context) {
        return owner.method_9616(this, context);
    }

    /** Whether the block counts as solid ground (has a collision box and is not replaceable). */
    public boolean method_51366() {
        if (owner.properties.forceSolidOn) return true;
        if (owner.properties.forceSolidOff || !owner.properties.hasCollision || owner.properties.replaceable) {
            return false;
        }
        // Any non-empty collision shape counts as solid here, whereas Minecraft also needs the
        // shape's bounding box to be big enough or a full block tall, so some thin shapes that are
        // solid here are not solid there.
        return !method_26220(class_1922.EMPTY, class_2338.field_10980).method_1110();
    }

    /** Whether it stops movement (solid and not fire-like). */
    public boolean method_51367() {
        // Only air is left out here, whereas Minecraft also keeps cobwebs and bamboo saplings from
        // blocking motion even when they are solid.
        return !method_26215() && method_51366();
    }

    public boolean method_26229() {
        return owner.method_9542(this);
    }

    // ----- shapes -----

    public class_265 method_26218(class_1922 level, class_2338 pos) {
        return method_26172(level, pos, class_3726.method_16194());
    }

    public class_265 method_26172(class_1922 level, class_2338 pos, class_3726 context) {
        return owner.method_9530(this, level, pos, context);
    }

    public class_265 method_26220(class_1922 level, class_2338 pos) {
        return method_26194(level, pos, class_3726.method_16194());
    }

    public class_265 method_26194(class_1922 level, class_2338 pos, class_3726 context) {
        return owner.method_9549(this, level, pos, context);
    }

    public class_265 method_26202(class_1922 level, class_2338 pos, class_3726 context) {
        return owner.method_26159(this, level, pos, context);
    }

    public class_2464 method_26217() {
        return owner.method_9604(this);
    }

    /** Whether its collision shape is the full block. */
    public boolean method_26234(class_1922 level, class_2338 pos) {
        return method_26220(level, pos).isFullBlock();
    }

    /** Whether the collision shape covers the whole of the given face. */
    public boolean method_26206(class_1922 level, class_2338 pos, class_2350 face) {
        // Tests the collision shape, whereas Minecraft tests the block's support shape, which some
        // blocks make different from their collision shape.
        return method_26220(level, pos).coversFace(face);
    }

    /** Whether it hides what is behind it: occluding and a full block. */
    public boolean method_26216(class_1922 level, class_2338 pos) {
        // Uses the outline shape, whereas Minecraft uses the occlusion shape, which some blocks
        // override to differ from their outline.
        return owner.properties.canOcclude && method_26218(level, pos).isFullBlock();
    }

    public boolean method_26225() {
        return owner.properties.canOcclude;
    }

    public boolean method_26212(class_1922 level, class_2338 pos) {
        return owner.properties.isRedstoneConductor.test(this, level, pos);
    }

    public boolean method_26228(class_1922 level, class_2338 pos) {
        return owner.properties.isSuffocating.test(this, level, pos);
    }

    public boolean method_26170(class_1922 level, class_2338 pos, class_1299<?> type) {
        return owner.properties.isValidSpawn.test(this, level, pos, type);
    }

    public boolean method_26167(class_2680 adjacent, class_2350 direction) {
        return owner.method_9522(this, adjacent, direction);
    }

    // ----- behaviour -----

    public class_2680 method_26186(class_2470 rotation) {
        return owner.method_9598(this, rotation);
    }

    public boolean method_26184(class_4538 level, class_2338 pos) {
        return owner.method_9558(this, level, pos);
    }

    public class_2680 method_26191(class_2350 direction, class_2680 neighborState, class_1936 level,
            class_2338 pos, class_2338 neighborPos) {
        return owner.method_9559(this, direction, neighborState, level, pos, neighborPos);
    }

    public void method_26178(class_1937 level, class_2338 pos, class_1297 entity) {
        owner.method_9548(this, level, pos, entity);
    }

    public boolean method_26219() {
        return owner.method_9506(this);
    }

    public int method_26195(class_1922 level, class_2338 pos, class_2350 direction) {
        return owner.method_9524(this, level, pos, direction);
    }

    public class_1269 method_55781(class_1937 level, class_1657 player, class_3965 hit) {
        return owner.method_55766(this, level, hit.method_17777(), player, hit);
    }

    public class_9062 method_55780(class_1799 stack, class_1937 level, class_1657 player, class_1268 hand,
            class_3965 hit) {
        return owner.method_55765(stack, this, level, hit.method_17777(), player, hand, hit);
    }

    public void method_26179(class_1937 level, class_2338 pos, class_1657 player) {
        owner.method_9606(this, level, pos, player);
    }

    public boolean method_26177(class_1937 level, class_2338 pos, int id, int param) {
        return owner.method_9592(this, level, pos, id, param);
    }

    // ----- called by levels and chunks -----

    void onPlace(class_1937 level, class_2338 pos, class_2680 oldState, boolean moved) {
        owner.method_9615(this, level, pos, oldState, moved);
    }

    void onRemove(class_1937 level, class_2338 pos, class_2680 newState, boolean moved) {
        owner.method_9536(this, level, pos, newState, moved);
    }

    void tick(class_3218 level, class_2338 pos, class_5819 random) {
        owner.method_9588(this, level, pos, random);
    }

    void randomTick(class_3218 level, class_2338 pos, class_5819 random) {
        owner.method_9514(this, level, pos, random);
    }

    void neighborChanged(class_1937 level, class_2338 pos, class_2248 from, class_2338 fromPos, boolean moved) {
        owner.method_9612(this, level, pos, from, fromPos, moved);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(owner.toString());
        if (!values.isEmpty()) {
            List<String> parts = new ArrayList<>();
            for (Map.Entry<class_2769<?>, Comparable<?>> e : values.entrySet()) {
                parts.add(e.getKey().method_11899() + "=" + e.getValue());
            }
            b.append('[').append(String.join(",", parts)).append(']');
        }
        return b.toString();
    }
}
