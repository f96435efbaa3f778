// Stand-in for Minecraft's class_1297 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.impl.attachment.AttachmentStore;

import org.jetbrains.annotations.Nullable;

/** An entity: position, rotation, motion, removal, tags, name, riding and synched data. */
public abstract class class_1297 implements AttachmentTarget {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    /** Why an entity left its level. */
    public enum class_5529 {
        field_26998(true),
        field_26999(true);

        private final boolean destroy;

        class_5529(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean method_31486() {
            return destroy;
        }

    }

    /** Places a passenger on its vehicle. */
    @FunctionalInterface
    public interface class_4738 {
        void accept(class_1297 entity, double x, double y, double z);
    }

    private final class_1299<?> type;
    private class_1937 level;
    private int id = NEXT_ID.getAndIncrement();
    protected UUID uuid;
    protected final class_5819 field_5974 = class_5819.method_43047();
    protected final class_2945 field_6011;

    public int field_6012;
    public boolean field_6037;
    public boolean field_6007;
    public boolean field_5960;
    public double field_6038;
    public double field_5971;
    public double field_5989;
    public double field_6014;
    public double field_6036;
    public double field_5969;
    public float field_5982;
    public float field_6004;
    public float field_6017;
    public int field_6008;
    public boolean field_5976;

    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private class_243 deltaMovement = class_243.field_1353;
    private class_243 stuckSpeedMultiplier = class_243.field_1353;
    private boolean onGround;
    private class_4048 dimensions;
    private class_238 bb;
    @Nullable
    private class_5529 removalReason;
    private final Set<String> tags = new HashSet<>();
    @Nullable
    private class_2561 customName;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean invisible;
    private boolean shiftKeyDown;
    private int remainingFireTicks;
    private int portalCooldown;
    private int ticksFrozen;
    private class_4050 pose = class_4050.STANDING;
    @Nullable
    private class_1297 vehicle;
    private final List<class_1297> passengers = new ArrayList<>();

    public class_1297(class_1299<?> type, class_1937 level) {
        this.type = type;
        this.level = level;
        this.uuid = UUID.randomUUID();
        this.dimensions = type == null ? class_4048.of(0.6F, 1.8F) : type.method_18386();
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        method_5693(builder);
        this.field_6011 = builder.build();
        method_5814(0.0, 0.0, 0.0);
    }

    // ---- type, level, identity ----

    public class_1299<?> method_5864() {
        return type;
    }

    public class_1937 method_37908() {
        return level;
    }

    public void method_51502(class_1937 level) {
        this.level = level;
    }

    public int method_5628() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public class_5819 method_59922() {
        return field_5974;
    }

    /** Declares the entity's synched data. */
    protected void method_5693(class_2945.class_9222 builder) {
    }

    /** Called when a synched value changes. */
    public void method_5674(class_2940<?> key) {
    }

    // ---- position ----

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public double method_23319() {
        return y + method_5751();
    }

    public double method_23322(double scale) {
        return x + dimensions.width() * scale;
    }

    public double method_23325(double scale) {
        return z + dimensions.width() * scale;
    }

    public double method_23320() {
        return y + method_5751();
    }

    public int method_31477() {
        return class_3532.method_15357(x);
    }

    public int method_31479() {
        return class_3532.method_15357(z);
    }

    public class_1923 method_31476() {
        return new class_1923(method_24515());
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public class_243 method_33571() {
        return new class_243(x, method_23320(), z);
    }

    public class_243 method_5836(float partialTick) {
        double px = field_6014 + (x - field_6014) * partialTick;
        double py = field_6036 + (y - field_6036) * partialTick + method_5751();
        double pz = field_5969 + (z - field_5969) * partialTick;
        return new class_243(px, py, pz);
    }

    public class_243 method_30950(float partialTick) {
        return new class_243(field_6014 + (x - field_6014) * partialTick,
                field_6036 + (y - field_6036) * partialTick,
                field_5969 + (z - field_5969) * partialTick);
    }

    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    public void method_5814(double x, double y, double z) {
        method_33574(new class_243(x, y, z));
    }

    public void method_33574(class_243 pos) {
        this.x = pos.field_1352;
        this.y = pos.field_1351;
        this.z = pos.field_1350;
        this.bb = dimensions.method_30757(pos);
    }

    public void method_5808(double x, double y, double z, float yRot, float xRot) {
        moveTo(x, y, z, yRot, xRot);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        this.field_6014 = x;
        this.field_6036 = y;
        this.field_5969 = z;
        method_5814(x, y, z);
        method_36456(yRot);
        method_36457(xRot);
        this.field_5982 = yRot;
        this.field_6004 = xRot;
    }

    public void method_5859(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    public void method_5759(double x, double y, double z, float yRot, float xRot, int steps) {
        method_5814(x, y, z);
        method_36456(yRot);
        method_36457(xRot);
    }

    // ---- rotation ----

    public float method_36454() {
        return yRot;
    }

    public void method_36456(float yRot) {
        this.yRot = yRot;
    }

    public float method_36455() {
        return xRot;
    }

    public void method_36457(float xRot) {
        this.xRot = xRot;
    }

    public float method_5791() {
        return 0.0F;
    }

    public void method_5847(float headYRot) {
    }

    public void method_5636(float bodyYRot) {
    }

    public class_2350 method_5735() {
        return class_2350.method_10150(yRot);
    }

    public class_243 method_5720() {
        return lookVector(xRot, yRot);
    }

    /**
     * The partial tick is ignored here; vanilla interpolates from the previous tick's rotation, so
     * between ticks this stub gives the current look vector.
     */
    public class_243 method_5828(float partialTick) {
        return lookVector(xRot, yRot);
    }

    protected final class_243 lookVector(float xRot, float yRot) {
        float f = xRot * ((float) Math.PI / 180F);
        float g = -yRot * ((float) Math.PI / 180F);
        double h = Math.cos(g);
        double i = Math.sin(g);
        double j = Math.cos(f);
        double k = Math.sin(f);
        return new class_243(i * j, -k, h * j);
    }

    public float method_5705(float partialTick) {
        return field_5982 + (yRot - field_5982) * partialTick;
    }

    public float method_5695(float partialTick) {
        return field_6004 + (xRot - field_6004) * partialTick;
    }

    // ---- motion ----

    public class_243 method_18798() {
        return deltaMovement;
    }

    public void method_18799(class_243 motion) {
        this.deltaMovement = motion;
    }

    public void method_18800(double x, double y, double z) {
        method_18799(new class_243(x, y, z));
    }

    public void method_5762(double x, double y, double z) {
        method_18799(deltaMovement.method_1031(x, y, z));
    }

    /**
     * Unlike vanilla, this move tests only the blocks straight below the destination, and only
     * when moving down or level: walls, ceilings, step-up and other entities never block it.
     */
    public void method_5784(class_1313 type, class_243 by) {
        if (stuckSpeedMultiplier.method_1027() > 1.0E-7) {
            by = by.method_18805(stuckSpeedMultiplier.field_1352, stuckSpeedMultiplier.field_1351,
                    stuckSpeedMultiplier.field_1350);
            stuckSpeedMultiplier = class_243.field_1353;
            method_18799(class_243.field_1353);
        }
        if (field_5960) {
            method_5814(x + by.field_1352, y + by.field_1351, z + by.field_1350);
            return;
        }
        double nx = x + by.field_1352;
        double ny = y + by.field_1351;
        double nz = z + by.field_1350;
        boolean landed = false;
        class_2338 floor = null;
        if (by.field_1351 <= 0.0 && level != null) {
            int top = class_3532.method_15357(y - 1.0E-4);
            int bottom = class_3532.method_15357(ny);
            for (int blockY = top; blockY >= bottom; blockY--) {
                class_2338 at = class_2338.method_49637(nx, blockY, nz);
                // A floor is a block with a collision shape for this entity (molten glass, wards may have none).
                if (!level.method_8320(at).method_26194(level, at, class_3726.method_16195(this)).method_1110()) {
                    if (blockY + 1.0 >= ny) {
                        ny = blockY + 1.0;
                        landed = true;
                        floor = at;
                    }
                    break;
                }
            }
        }
        method_5814(nx, ny, nz);
        this.onGround = landed;
        if (landed) {
            class_2680 floorState = level.method_8320(floor);
            method_18799(new class_243(deltaMovement.field_1352, 0.0, deltaMovement.field_1350));
            method_5623(by.field_1351, true, floorState, floor);
            // stepOn: the block under the feet, unless the entity steps carefully (sneaks).
            if (!method_5715()) {
                floorState.method_26204().method_9591(level, floor, floorState, this);
            }
        } else if (by.field_1351 < 0.0) {
            field_6017 -= (float) by.field_1351;
        }
        checkInsideBlocks();
    }

    /** checkInsideBlocks: after a move, each block the entity's box overlaps gets its entityInside call. */
    private void checkInsideBlocks() {
        if (level == null) return;
        class_238 box = method_5829();
        class_2338 from = class_2338.method_49637(box.field_1323 + 1.0E-7, box.field_1322 + 1.0E-7, box.field_1321 + 1.0E-7);
        class_2338 to = class_2338.method_49637(box.field_1320 - 1.0E-7, box.field_1325 - 1.0E-7, box.field_1324 - 1.0E-7);
        for (class_2338 pos : class_2338.method_10097(from, to)) {
            class_2680 state = level.method_8320(pos);
            if (!state.method_26215()) state.method_26178(level, pos.method_10062(), this);
            if (method_31481()) return;
        }
    }

    /** Slows the entity, as a sticky block does. */
    public void method_5844(class_2680 state, class_243 slow) {
        this.field_6017 = 0.0F;
        this.stuckSpeedMultiplier = slow;
    }

    /**
     * Vanilla also calls the floor block's fallOn, which deals fall damage, before resetting the
     * distance; here landing only resets it, so no fall ever hurts.
     */
    protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {
        if (onGround) {
            field_6017 = 0.0F;
        }
    }

    protected void method_5712(class_2338 pos, class_2680 state) {
    }

    public boolean method_5747(float distance, float multiplier, class_1282 source) {
        return false;
    }

    public boolean method_24828() {
        return onGround;
    }

    public boolean method_5740() {
        return noGravity;
    }

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    protected double method_7490() {
        return 0.0;
    }

    public final double method_56989() {
        return noGravity ? 0.0 : method_7490();
    }

    protected void applyGravity() {
        if (!noGravity) {
            method_18799(deltaMovement.method_1031(0.0, -method_7490(), 0.0));
        }
    }

    /**
     * Always false here; vanilla reports whether the entity touched water in its last update.
     */
    public boolean method_5799() {
        return false;
    }

    /**
     * Always false here; vanilla reports whether the entity is in lava.
     */
    public boolean isInLava() {
        return false;
    }

    // ---- size and boxes ----

    public class_238 method_5829() {
        return bb;
    }

    public class_238 method_5830() {
        return bb;
    }

    public float method_17681() {
        return dimensions.width();
    }

    public float method_17682() {
        return dimensions.height();
    }

    public float method_5751() {
        float eye = type == null ? -1.0F : type.eyeHeight();
        return eye >= 0.0F ? eye : dimensions.height() * 0.85F;
    }

    public class_4050 method_18376() {
        return pose;
    }

    public void setPose(class_4050 pose) {
        this.pose = pose;
    }

    public class_4048 method_18377(class_4050 pose) {
        return dimensions;
    }

    // ---- distance ----

    public float method_5739(class_1297 other) {
        return (float) Math.sqrt(method_5858(other));
    }

    public double method_5858(class_1297 other) {
        return method_5649(other.x, other.y, other.z);
    }

    public double method_5707(class_243 pos) {
        return method_5649(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public double method_5649(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Vanilla scales this bound by the bounding box size and a view-distance setting; this stub
     * allows any squared distance under 16384, that is 128 blocks, for every entity.
     */
    public boolean method_5640(double distance) {
        return distance < 64.0 * 64.0 * 4.0;
    }

    // ---- ticking ----

    public void method_5773() {
        baseTick();
    }

    /**
     * Vanilla's base tick also handles fire damage, water, lava, freezing, portals and the void;
     * this stub only records the last position and rotation and counts timers down, so burning
     * harms nothing and frozen ticks never change.
     */
    public void baseTick() {
        this.field_6038 = x;
        this.field_5971 = y;
        this.field_5989 = z;
        this.field_6014 = x;
        this.field_6036 = y;
        this.field_5969 = z;
        this.field_5982 = yRot;
        this.field_6004 = xRot;
        if (field_6008 > 0) {
            field_6008--;
        }
        if (portalCooldown > 0) {
            portalCooldown--;
        }
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
        field_6012++;
    }

    /** A tick while riding: the vehicle carries the passenger along. */
    public void method_5842() {
        method_18799(class_243.field_1353);
        method_5773();
        if (vehicle != null) {
            vehicle.method_5865(this, class_1297::method_5814);
        }
    }

    // ---- removal and life ----

    public void method_5650(class_5529 reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        method_5772();
        if (vehicle != null) {
            method_5848();
        }
    }

    public void method_31472() {
        method_5650(class_5529.field_26999);
    }

    public boolean method_31481() {
        return removalReason != null;
    }

    public boolean method_5805() {
        return !method_31481();
    }

    public boolean method_5732() {
        return method_5805();
    }

    public boolean method_5863() {
        return !method_31481();
    }

    public boolean method_30948() {
        return false;
    }

    public boolean method_5810() {
        return false;
    }

    public void method_38785() {
        this.field_6017 = 0.0F;
    }

    public boolean method_5822(boolean allowPassengers) {
        return method_5805() && (allowPassengers || passengers.isEmpty());
    }

    /** Called when a player starts tracking this entity. */
    public void method_5742(class_3222 player) {
    }

    public class_5455 method_56673() {
        return level.method_30349();
    }

    /** Whether powder snow can freeze the entity. */
    public boolean method_32316() {
        return true;
    }

    public void method_32317(int ticks) {
        this.ticksFrozen = ticks;
    }

    /** Moves the entity to a position in a level (its own or another); true when done. */
    public boolean method_48105(class_3218 level, double x, double y, double z, java.util.Set<?> relative,
            float yRot, float xRot) {
        if (level != this.level) {
            method_51502(level);
        }
        method_5808(x, y, z, yRot, xRot);
        return true;
    }

    /** Drops a stack at the entity's feet; answers the item entity, or null. */
    @Nullable
    public class_1542 method_5775(class_1799 stack) {
        if (stack.method_7960() || level.field_9236) {
            return null;
        }
        class_1542 item = new class_1542(level, x, y, z, stack);
        item.method_6982(10);
        level.method_8649(item);
        return item;
    }

    /** Whether this side runs the entity's logic (the server does). */
    public boolean method_5787() {
        return level != null && !level.field_9236;
    }

    public boolean method_31746() {
        return true;
    }

    public boolean method_5675() {
        return true;
    }

    /** Two entities that overlap push each other apart (each only if it can be pushed). */
    public void method_5697(class_1297 other) {
        if (field_5960 || other.field_5960 || vehicle == other || other.vehicle == this) {
            return;
        }
        double dx = other.x - x;
        double dz = other.z - z;
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) {
            return;
        }
        d = Math.sqrt(d);
        double f = Math.min(1.0, 1.0 / d) * 0.05;
        dx = dx / d * f;
        dz = dz / d * f;
        if (!method_5782() && method_5810()) {
            method_5762(-dx, 0.0, -dz);
        }
        if (!other.method_5782() && other.method_5810()) {
            other.method_5762(dx, 0.0, dz);
        }
    }

    // ---- damage ----

    public class_8109 method_48923() {
        return level.method_48963();
    }

    /** Hurts the entity; plain entities take no damage. */
    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    public boolean method_5679(class_1282 source) {
        if (method_31481()) {
            return true;
        }
        return invulnerable && !source.method_48789(class_8103.field_42242);
    }

    public class_9109 method_56071(class_1676 projectile) {
        return class_9109.NONE;
    }

    /**
     * Always false here; vanilla asks the entity type, so types that are fire-immune in the game
     * can still burn in this stub.
     */
    public boolean method_5753() {
        return false;
    }

    public void method_5639(float seconds) {
        method_56073((int) (seconds * 20.0F));
    }

    public void method_56073(int ticks) {
        this.remainingFireTicks = Math.max(remainingFireTicks, ticks);
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    /**
     * Always false here; vanilla compares the two entities' scoreboard teams.
     */
    public boolean method_5722(class_1297 other) {
        return false;
    }

    public boolean method_7325() {
        return false;
    }

    public boolean method_7337() {
        return false;
    }

    public boolean method_5767() {
        return invisible;
    }

    public void method_5648(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean method_5715() {
        return shiftKeyDown;
    }

    /** Crouches (or stands up). */
    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    // ---- sound (silent here) ----

    public class_3419 method_5634() {
        return class_3419.field_15254;
    }

    /**
     * Plays nothing; vanilla plays the sound at the entity unless it is silent.
     */
    public void method_5783(class_3414 sound, float volume, float pitch) {
    }

    // ---- interaction ----

    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    // ---- tags ----

    public Set<String> method_5752() {
        return tags;
    }

    public boolean method_5780(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    // ---- names ----

    public void method_5665(@Nullable class_2561 name) {
        this.customName = name;
    }

    @Nullable
    public class_2561 method_5797() {
        return customName;
    }

    public boolean method_16914() {
        return customName != null;
    }

    public class_2561 method_5476() {
        return customName != null ? customName : typeName();
    }

    public class_2561 typeName() {
        return type == null ? class_2561.method_43470("entity") : type.description();
    }

    // ---- riding ----

    @Nullable
    public class_1297 method_5854() {
        return vehicle;
    }

    public boolean method_5765() {
        return vehicle != null;
    }

    public List<class_1297> method_5685() {
        return Collections.unmodifiableList(passengers);
    }

    @Nullable
    public class_1297 method_31483() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public boolean method_5782() {
        return !passengers.isEmpty();
    }

    public boolean hasPassenger(class_1297 passenger) {
        return passengers.contains(passenger);
    }

    public boolean method_5804(class_1297 vehicle) {
        return method_5873(vehicle, false);
    }

    public boolean method_5873(class_1297 vehicle, boolean force) {
        if (vehicle == this || vehicle == this.vehicle) {
            return false;
        }
        for (class_1297 v = vehicle; v != null; v = v.vehicle) {
            if (v == this) {
                return false;
            }
        }
        if (!force && !vehicle.method_5818(this)) {
            return false;
        }
        if (this.vehicle != null) {
            method_5848();
        }
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.method_5865(this, class_1297::method_5814);
        return true;
    }

    public void method_5848() {
        if (vehicle != null) {
            class_1297 old = vehicle;
            vehicle = null;
            old.passengers.remove(this);
        }
    }

    public void method_5772() {
        for (class_1297 passenger : new ArrayList<>(passengers)) {
            passenger.method_5848();
        }
    }

    protected boolean method_5818(class_1297 passenger) {
        return passengers.isEmpty();
    }

    /**
     * Vanilla seats the passenger from the vehicle's passenger attachment points and the
     * passenger's own attachment offset; this stub uses the vehicle's x and z on top of its
     * height, so a vehicle 1.8 tall at y 64 seats it at y 65.8.
     */
    protected void method_5865(class_1297 passenger, class_4738 move) {
        if (hasPassenger(passenger)) {
            move.accept(passenger, x, y + dimensions.height(), z);
        }
    }

    public class_243 method_24829(class_1309 passenger) {
        return new class_243(x, bb.field_1325, z);
    }

    // ---- saving ----

    /** Writes the entity (uuid, position, tags, custom data) into a tag. */
    public class_2487 save(class_2487 tag) {
        tag.method_25927("UUID", uuid);
        tag.method_10549("X", x);
        tag.method_10549("Y", y);
        tag.method_10549("Z", z);
        tag.method_10548("YRot", yRot);
        tag.method_10548("XRot", xRot);
        tag.method_10569("TagCount", tags.size());
        int i = 0;
        for (String t : tags) {
            tag.method_10582("Tag" + i++, t);
        }
        method_5652(tag);
        AttachmentStore.writeNbt(this, tag);
        return tag;
    }

    /** Reads back what {@link #save} wrote. */
    public void load(class_2487 tag) {
        if (tag.method_25928("UUID")) {
            uuid = tag.method_25926("UUID");
        }
        moveTo(tag.method_10574("X"), tag.method_10574("Y"), tag.method_10574("Z"), tag.method_10583("YRot"),
                tag.method_10583("XRot"));
        tags.clear();
        for (int i = 0; i < tag.method_10550("TagCount"); i++) {
            tags.add(tag.method_10558("Tag" + i));
        }
        method_5749(tag);
        AttachmentStore.readNbt(this, tag);
    }

    protected void method_5749(class_2487 tag) {
    }

    protected void method_5652(class_2487 tag) {
    }

    // ---- network ----

    /** The packet that makes this entity appear on a client (the client side reads it in {@link #method_31471}). */
    public class_2596<class_2602> method_18002(class_3231 entity) {
        return new class_2604(this, entity, 0);
    }

    /** The client's new entity takes the id, uuid, place, rotation and motion its spawn packet carries. */
    public void method_31471(class_2604 packet) {
        setId(packet.method_11167());
        setUuid(packet.method_11164());
        moveTo(packet.method_11175(), packet.method_11174(), packet.method_11176(), packet.yRot(), packet.xRot());
        method_18799(packet.motion());
    }
}
