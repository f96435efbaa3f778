// Stand-in for Minecraft's class_1676 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/** A projectile: an owner, shooting, and what happens on a hit (deflection first). */
public abstract class class_1676 extends class_1297 {
    @Nullable
    private UUID ownerUuid;
    @Nullable
    private class_1297 cachedOwner;

    protected class_1676(class_1299<? extends class_1676> type, class_1937 level) {
        super(type, level);
    }

    public void method_7432(@Nullable class_1297 owner) {
        this.cachedOwner = owner;
        this.ownerUuid = owner == null ? null : owner.method_5667();
    }

    @Nullable
    public class_1297 method_24921() {
        if (cachedOwner != null && !cachedOwner.method_31481()) {
            return cachedOwner;
        }
        // The owner comes only from the cached entity here, so an owner UUID read from a tag is
        // never looked up, unlike Minecraft, which finds the owner by that UUID in a server level.
        return null;
    }

    /** Sets the motion along a direction at a speed, with some spread. */
    public void method_7485(double x, double y, double z, float velocity, float inaccuracy) {
        class_243 dir = new class_243(x, y, z).method_1029();
        double spread = 0.0172275 * inaccuracy;
        class_5819 random = method_59922();
        class_243 motion = dir.method_1031(random.method_43059() * spread, random.method_43059() * spread,
                random.method_43059() * spread).method_1021(velocity);
        method_18799(motion);
        double flat = Math.sqrt(motion.field_1352 * motion.field_1352 + motion.field_1350 * motion.field_1350);
        method_36456((float) (Math.atan2(motion.field_1352, motion.field_1350) * 180.0 / Math.PI));
        method_36457((float) (Math.atan2(motion.field_1351, flat) * 180.0 / Math.PI));
        this.field_5982 = method_36454();
        this.field_6004 = method_36455();
    }

    /** Shoots along a shooter's view. */
    public void method_24919(class_1297 shooter, float xRot, float yRot, float roll, float velocity,
            float inaccuracy) {
        float rad = (float) Math.PI / 180.0F;
        float x = -class_3532.method_15374(yRot * rad) * class_3532.method_15362(xRot * rad);
        float y = -class_3532.method_15374((xRot + roll) * rad);
        float z = class_3532.method_15362(yRot * rad) * class_3532.method_15362(xRot * rad);
        method_7485(x, y, z, velocity, inaccuracy);
        class_243 shooterMotion = shooter.method_18798();
        method_18799(method_18798().method_1031(shooterMotion.field_1352,
                shooter.method_24828() ? 0.0 : shooterMotion.field_1351, shooterMotion.field_1350));
    }

    /** Whether this projectile may strike an entity. */
    protected boolean method_26958(class_1297 entity) {
        if (!entity.method_5863() || entity.method_7325() || !entity.method_5805()) {
            return false;
        }
        class_1297 owner = method_24921();
        return owner == null || !owner.hasPassenger(entity) && owner != entity;
    }

    /** A hit: an entity may turn the projectile aside; otherwise it strikes. */
    protected void method_7488(class_239 hit) {
        if (hit instanceof class_3966 entityHit) {
            method_7454(entityHit);
        } else if (hit instanceof class_3965 blockHit) {
            hitBlock(blockHit);
        }
    }

    /** Asks the struck entity for a deflection; answers whether the projectile was turned aside. */
    protected boolean deflected(class_3966 hit) {
        class_1297 target = hit.method_17782();
        class_9109 deflection = target.method_56071(this);
        if (deflection != class_9109.NONE) {
            deflection.deflect(this, target, method_59922());
            return true;
        }
        return false;
    }

    protected void method_7454(class_3966 hit) {
    }

    /**
     * In Minecraft, a block hit passes the projectile to the struck block's state, which can
     * react; this stub does nothing.
     */
    protected void hitBlock(class_3965 hit) {
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    @Override
    public void method_5652(class_2487 tag) {
        if (ownerUuid != null) {
            tag.method_25927("Owner", ownerUuid);
        }
    }

    @Override
    public void method_5749(class_2487 tag) {
        if (tag.method_25928("Owner")) {
            ownerUuid = tag.method_25926("Owner");
        }
    }
}
