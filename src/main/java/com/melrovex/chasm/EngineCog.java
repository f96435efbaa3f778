package com.melrovex.chasm;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A clickable cog belonging to a {@link TitheEngine}. It turns at a synced speed until
 * stopped, passes clicks on to its engine, and is removed once the engine is gone.
 */
public class EngineCog extends class_1297 implements GeoEntity {

    /** The turn rate: angle gained per tick. */
    private static final class_2940<Float> SPEED =
        class_2945.method_12791(EngineCog.class, class_2943.field_13320);
    /**
     * The age at which the cog stopped turning, or {@code -1} while it runs. While
     * stopped the phase is held, so the cog rests at whatever angle it had reached.
     */
    private static final class_2940<Integer> STOPPED_AT =
        class_2945.method_12791(EngineCog.class, class_2943.field_13327);

    /** Entity id of the owning engine, or {@code -1} if none. */
    private int engine = -1;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public EngineCog(class_1299<? extends EngineCog> type, class_1937 level) {
        super(type, level);
        // No clipping and no gravity, so the cog stays exactly where it was put.
        field_5960 = true;
        method_5875(true);
    }

    /** Sets the turn speed and the engine this cog belongs to. */
    public void set(float speed, int engine) {
        field_6011.method_12778(SPEED, speed);
        // The engine id is neither synced nor saved. Only the server side knows it, and a reloaded
        // cog has -1, so the tick removes it.
        this.engine = engine;
    }

    /** Angle gained per tick. */
    public float speed() {
        return field_6011.method_12789(SPEED);
    }

    public boolean stopped() {
        return field_6011.method_12789(STOPPED_AT) >= 0;
    }

    /** Stills the cog at its current angle. */
    void stop() {
        // Calling this again moves the stop to the later age, so the held angle jumps forward
        // instead of staying put.
        field_6011.method_12778(STOPPED_AT, field_6012);
    }

    /** The cog's angle this frame: the elapsed turn, held at the moment it stopped. */
    public float angle(float partial) {
        int at = field_6011.method_12789(STOPPED_AT);
        // Example: at speed 0.1, a cog stopped at age 50 shows 5.0 whatever the partial tick; a
        // running cog at age 50 with partial 0.5 shows 5.05.
        float t = at >= 0 ? at : field_6012 + partial;
        return speed() * t;
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(SPEED, 0.1f);
        // -1 means running. An age of 0 or more counts as stopped, so stopping at age 0 still
        // registers.
        builder.method_56912(STOPPED_AT, -1);
    }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        // The click is handled by the owning engine.
        if (player.method_7325())
            return class_1269.field_5811;
        if (method_37908() instanceof class_3218 level && level.method_8469(engine) instanceof TitheEngine e)
            e.cogClicked(this, player);
        // This reports success on the client and consumes on the server, even when no engine was
        // found.
        return class_1269.method_29236(method_37908().field_9236);
    }

    @Override
    public boolean method_5863() {
        return true;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Removed once its engine is gone or after 600 ticks.
        if (!method_37908().field_9236
            && (field_6012 > 600 || !(method_37908().method_8469(engine) instanceof TitheEngine)))
            method_31472();
    }

    @Override
    public boolean method_31746() {
        return false;
    }

    @Override
    protected void method_5749(class_2487 tag) {
    }

    @Override
    protected void method_5652(class_2487 tag) {
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
