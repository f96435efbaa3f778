/*
 * Each server tick the sprite picks a waypoint: its saved stay point, or a spot beside and above
 * its owner. It blends toward that point and steers by its own velocity when the line is clear, or
 * by the flying navigator otherwise. Grace counts down on a timer, and the synced LIT flag mirrors
 * grace > 0. While lit, the sprite drops SpriteLightBlock cells into air and periodically scans a
 * cube for target blocks, syncing SEEKING so clients pick the animation. Owner interactions feed
 * grace, swap the skin, toggle staying, or pack the sprite into an item whose Grace and Variant
 * keys match the save tag.
 */
package com.melrovex.ally;

import com.melrovex.MelrovexConfig;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModItems;
import com.melrovex.registry.ModSounds;

import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1313;
import net.minecraft.class_1314;
import net.minecraft.class_1331;
import net.minecraft.class_1407;
import net.minecraft.class_1408;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2390;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Wayfinder Sprite: a small flying companion. It follows its owner or stays where told, spends
 * grace over time, and while lit places light around itself and seeks nearby hidden segments,
 * vesperine caches and grace clusters, drawing a particle trail toward the nearest one.
 */
public class WayfinderSprite extends class_1314 implements GeoEntity, LightBearer {

    /**
     * Synced to clients. SEEKING chooses the animation, LIT mirrors grace > 0 and is what lit()
     * reports to SpriteLightBlock, and VARIANT holds the skin index.
     */
    private static final class_2940<Boolean> SEEKING =
            class_2945.method_12791(WayfinderSprite.class, class_2943.field_13323);
    private static final class_2940<Boolean> LIT =
            class_2945.method_12791(WayfinderSprite.class, class_2943.field_13323);
    private static final class_2940<Integer> VARIANT =
            class_2945.method_12791(WayfinderSprite.class, class_2943.field_13327);

    /** Skin variants. */
    public static final int BONE = 0;
    /**
     * setVariant turns any other value into BONE, so only these two values are ever stored.
     */
    public static final int VESPERINE = 1;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation SEEK = RawAnimation.begin().thenLoop("seek");

    /**
     * Dust particle for the trail: a warm orange-white colour at scale 0.9.
     */
    private static final class_2390 TRAIL =
            new class_2390(new Vector3f(1.0F, 0.78F, 0.45F), 0.9F);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Claimed by the first player to interact while it is null. After that, only this player's
     * interactions are accepted and this player's attacks are ignored.
     */
    @Nullable private UUID owner;
    private boolean staying;
    /**
     * Position captured when told to stay. It is cleared when toggled back to follow.
     */
    @Nullable private class_243 stayAt;
    /**
     * After construction, every change goes through setGrace, which clamps it and keeps LIT equal
     * to grace > 0. The constructor sets the maximum directly, which matches LIT's default of
     * true.
     */
    private int grace;
    /**
     * The nearest target block from the last scan. It is kept between scans and cleared whenever
     * the sprite is dark.
     */
    @Nullable private class_2338 found;
    /**
     * The smoothed waypoint that steer chases. It is null when there is nothing to stay at or
     * follow.
     */
    @Nullable private class_243 target;
    /**
     * Set by steer each tick it runs. The travel override reads it to skip the normal acceleration
     * and damping.
     */
    private boolean directFlight;

    public WayfinderSprite(class_1299<? extends WayfinderSprite> type, class_1937 level) {
        super(type, level);
        // A flying move control, with gravity turned off on the next line, so the sprite hovers
        // instead of falling when idle.
        this.field_6207 = new class_1331(this, 20, true);
        method_5875(true);
        this.grace = MelrovexConfig.get().spriteGraceMax;
    }

    /**
     * Max health comes from the config, then flying speed, movement speed and a 32-block follow
     * range.
     */
    public static class_5132.class_5133 createAttributes() {
        return class_1314.method_26828()
                .method_26868(class_5134.field_23716, MelrovexConfig.get().spriteHealth)
                .method_26868(class_5134.field_23720, 0.25D)
                .method_26868(class_5134.field_23719, 0.2D)
                .method_26868(class_5134.field_23717, 32.0D);
    }

    @Override
    protected class_1408 method_5965(class_1937 level) {
        // The navigator is used only when steer finds the direct line blocked.
        class_1407 nav = new class_1407(this, level);
        nav.method_6332(false);
        nav.method_6354(true);
        nav.method_6331(true);
        return nav;
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(SEEKING, false);
        // LIT starts true, matching the full grace the constructor sets.
        builder.method_56912(LIT, true);
        builder.method_56912(VARIANT, BONE);
    }

    public int variant() {
        return this.field_6011.method_12789(VARIANT);
    }

    public void setVariant(int variant) {
        this.field_6011.method_12778(VARIANT, variant == VESPERINE ? VESPERINE : BONE);
    }

    @Override
    public boolean lit() {
        return this.field_6011.method_12789(LIT);
    }

    public void setOwner(@Nullable UUID owner) {
        this.owner = owner;
    }

    public void setGrace(int grace) {
        // Clamps to the range 0 to max, then updates LIT. For example, with max 200, grace 190
        // plus 25 gives 200, and LIT turns off only when grace reaches 0.
        this.grace = Math.max(0, Math.min(MelrovexConfig.get().spriteGraceMax, grace));
        this.field_6011.method_12778(LIT, this.grace > 0);
    }

    @Nullable
    public boolean isOwnedBy(class_1657 player) {
        return this.owner != null && this.owner.equals(player.method_5667());
    }

    private class_1657 ownerPlayer() {
        // Returns null when there is no owner or no player with that UUID is in this sprite's
        // level, so callers must check for null.
        return this.owner == null ? null : this.method_37908().method_18470(this.owner);
    }

    // ------------------------------------------------------------ flight

    @Override
    public void method_6091(class_243 input) {
        if (this.method_5787()) {
            if (directFlight) {
                // Open airspace: move on the steered velocity alone, without the navigator.
                this.method_5784(class_1313.field_6308, this.method_18798());
            } else {
                // Otherwise: accelerate from the input, move, then damp velocity to 0.8 in water
                // or 0.91 in air each tick.
                this.method_5724(this.method_6029(), input);
                this.method_5784(class_1313.field_6308, this.method_18798());
                this.method_18799(this.method_18798().method_1021(this.method_5799() ? 0.8D : 0.91D));
            }
        }
        this.method_29242(false);
    }

    /**
     * Fall damage is refused and the fall callback below is empty, so landing never hurts the
     * sprite.
     */
    @Override
    public boolean method_5747(float distance, float damageMultiplier, class_1282 source) {
        return false;
    }

    @Override
    protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {
    }

    @Override
    public boolean method_5974(double distance) {
        return false;
    }

    @Override
    public boolean method_5810() {
        return false;
    }

    @Override
    protected void method_6087(class_1297 entity) {
    }

    // ------------------------------------------------------------ the tick

    @Override
    public void method_6007() {
        // super runs first so the base movement and AI finish before this logic; the rest runs
        // only on a server level.
        super.method_6007();
        class_1937 level = this.method_37908();
        if (level.field_9236 || !(level instanceof class_3218 server)) {
            return;
        }
        MelrovexConfig config = MelrovexConfig.get();
        class_1657 ownerPlayer = ownerPlayer();

        class_243 raw = null;
        // A stay point takes priority over following. Following needs the owner to be in the same
        // level.
        if (this.staying && this.stayAt != null) {
            raw = this.stayAt;
        } else if (ownerPlayer != null && ownerPlayer.method_37908() == this.method_37908()) {
            // The point is 0.9 to the owner's right (body yaw plus 90) and 0.2 above their height.
            // For example, an owner 1.8 tall gives a point 2.0 above their feet.
            class_243 right = class_243.method_1030(0.0F, ownerPlayer.field_6283 + 90.0F).method_1021(0.9D);
            raw = ownerPlayer.method_19538().method_1019(right).method_1031(0.0D, ownerPlayer.method_17682() + 0.2D, 0.0D);
            // Squared distance is compared with the squared setting, so no square root is needed.
            // Beyond it the sprite teleports to the point, stops, drops its path and snaps target
            // there so smoothing restarts from the new spot.
            if (method_5858(ownerPlayer) > config.spriteTeleportDistance * config.spriteTeleportDistance) {
                this.method_5808(raw.field_1352, raw.field_1351, raw.field_1350, method_36454(), method_36455());
                this.method_18799(class_243.field_1353);
                this.method_5942().method_6340();
                this.target = raw;
            }
        }

        // Smoothed waypoint: the raw point jumps, so blend toward it to avoid jitter.
        if (raw == null) {
            this.target = null;
            this.directFlight = false;
        } else {
            // Each tick target closes 15% of the gap to the raw point. For example, a 2-block jump
            // shrinks to 1.7 after one tick.
            this.target = this.target == null ? raw : this.target.method_35590(raw, 0.15D);
        }

        if (this.target != null) {
            steer(this.target, config);
        }
        // Faces the owner's eyes while following. When staying or ownerless it faces along its
        // velocity.
        turnTowards(ownerPlayer != null && !this.staying ? ownerPlayer.method_33571() : null);

        // Grace drains over time.
        if (grace > 0 && this.field_6012 % Math.max(1, config.spriteGraceDrainTicks) == 0) {
            setGrace(grace - 1);
        }
        // While lit, place a transient light block at her position.
        if (lit() && this.field_6012 % 4 == 0) {
            class_2338 at = class_2338.method_49637(method_23317(), method_23318() + 0.5D, method_23321());
            class_2680 here = this.method_37908().method_8320(at);
            if (here.method_26215()) {
                this.method_37908().method_8652(at, ModBlocks.SPRITE_LIGHT.method_9564(), 3);
            }
        }
        // The scan reads (2r+1)^3 blocks, for example 4913 at radius 8, so it runs every 40 ticks.
        // found keeps its value between scans.
        if (lit() && this.field_6012 % 40 == 0) {
            found = seek(config.spriteSeekRadius);
        }
        if (!lit()) {
            found = null; // a dark sprite seeks nothing
        }
        this.field_6011.method_12778(SEEKING, found != null);

        // Particle trail toward the block she found.
        if (found != null && this.field_6012 % 10 == 0) {
            class_243 from = method_19538().method_1031(0.0D, 0.3D, 0.0D);
            class_243 to = class_243.method_24953(found);
            // About two particles per block, at most 24. For example, 5 blocks gives 10 particles
            // at fractions 1/11 to 10/11, which leaves both ends bare. Under half a block, none
            // are drawn.
            int count = (int) Math.min(24, from.method_1022(to) * 2);
            for (int i = 1; i <= count; i++) {
                class_243 at = from.method_35590(to, i / (double) (count + 1));
                server.method_14199(TRAIL, at.field_1352, at.field_1351, at.field_1350, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
        if (found != null && this.field_6012 % 60 == 0) {
            this.method_37908().method_43128(null, method_23317(), method_23318(), method_23321(), ModSounds.BELLSTONE_RING,
                    class_3419.field_15254, 0.5F, 1.6F);
        }
    }

    /**
     * Flies straight toward the waypoint when the line to it is clear (or it is close), easing off on
     * approach; otherwise falls back to the navigator.
     */
    private void steer(class_243 to, MelrovexConfig config) {
        // Both ends are lifted by 0.35, so the ray and the distance run from about body height
        // rather than the feet.
        class_243 here = method_19538().method_1031(0.0D, 0.35D, 0.0D);
        class_243 offset = to.method_1031(0.0D, 0.35D, 0.0D).method_1020(here);
        double dist = offset.method_1033();
        // Counts as clear when a collider-shape ray toward the waypoint, ignoring fluids, hits no
        // block.
        boolean clear = this.method_37908().method_17742(new class_3959(here, to.method_1031(0.0D, 0.35D, 0.0D),
                        class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this)).method_17783()
                == class_239.class_240.field_1333;
        // Within 1.5 blocks the sprite flies straight even if blocked, so tiny hops never need a
        // path.
        this.directFlight = clear || dist < 1.5D;
        if (this.directFlight) {
            this.method_5942().method_6340(); // no path may take over the movement mid-glide
            // Speed is 0.09 per block of distance, capped at 0.28 from about 3.1 blocks out. The
            // cap rises to 0.55 only beyond 6 blocks.
            double top = dist > 6.0D ? 0.55D : 0.28D;
            double speed = Math.min(top, dist * 0.09D); // 2 blocks out ⇒ 0.18, 6+ ⇒ cruise
            // Below 0.05 blocks the wanted velocity is zero, which avoids dividing by a near-zero
            // dist. Velocity then moves 12% toward the wanted velocity each tick, easing starts
            // and stops.
            class_243 want = dist < 0.05D ? class_243.field_1353 : offset.method_1021(speed / dist);
            method_18799(method_18798().method_35590(want, 0.12D));
        } else if (this.field_6012 % 10 == 0 || this.method_5942().method_6357()) {
            this.method_5942().method_6337(to.field_1352, to.field_1351, to.field_1350, 1.0D);
        }
    }

    /**
     * Turns yaw at most 6 degrees per tick, setting head and body yaw with it. A look vector with
     * squared length under 1e-4 leaves the facing unchanged.
     */
    private void turnTowards(@Nullable class_243 at) {
        class_243 look = at != null ? at.method_1020(method_33571()) : method_18798();
        if (look.method_37268() < 1.0E-4D) {
            return;
        }
        // atan2(z, x) in degrees minus 90 converts to Minecraft's yaw, where 0 faces +Z.
        float yaw = (float) (class_3532.method_15349(look.field_1350, look.field_1352) * (180.0D / Math.PI)) - 90.0F;
        float y = class_3532.method_15388(method_36454(), yaw, 6.0F);
        method_36456(y);
        field_6283 = y;
        field_6241 = y;
    }

    /**
     * Checks every block in a cube of side 2r+1 around the sprite's block position and keeps the
     * closest match by squared offset. A tie keeps the first found in dx, dy, dz order; null if
     * none match.
     */
    @Nullable
    private class_2338 seek(int radius) {
        class_2338 centre = method_24515();
        class_2338 best = null;
        double bestD = Double.MAX_VALUE;
        class_2338.class_2339 cursor = new class_2338.class_2339();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    cursor.method_10103(centre.method_10263() + dx, centre.method_10264() + dy, centre.method_10260() + dz);
                    class_2680 state = this.method_37908().method_8320(cursor);
                    if (state.method_27852(ModBlocks.HIDDEN_SEGMENT)
                            || state.method_27852(ModBlocks.VESPERINE_CACHE)
                            || state.method_27852(ModBlocks.GRACE_CLUSTER)) {
                        double d = dx * dx + dy * dy + dz * dz;
                        if (d < bestD) {
                            bestD = d;
                            // Takes an immutable copy because the mutable cursor keeps moving
                            // through the later loop positions.
                            best = cursor.method_10062();
                        }
                    }
                }
            }
        }
        return best;
    }

    // ------------------------------------------------------------ interaction

    @Override
    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Claimed on each side before the client returns. Non-owners get the pass result, so other
        // handlers may still act.
        if (owner == null) {
            owner = player.method_5667(); // the first to interact becomes her owner
        }
        if (!player.method_5667().equals(owner)) {
            return class_1269.field_5811;
        }
        class_1799 held = player.method_5998(hand);
        class_1937 level = this.method_37908();
        // The client returns success without changing anything. All state changes below happen on
        // the server.
        if (level.field_9236) {
            return class_1269.field_5812;
        }
        MelrovexConfig config = MelrovexConfig.get();

        // Feeding raw grace recharges her.
        if (held.method_31574(ModItems.RAW_GRACE)) {
            // A full sprite refuses the item, so nothing is consumed. Otherwise setGrace clamps
            // the sum, so the last feeding may waste part of a portion.
            if (grace >= config.spriteGraceMax) {
                return class_1269.field_5811; // she is full — nothing absorbed, nothing taken
            }
            setGrace(grace + config.spriteGracePerRaw);
            // Creative players keep the item.
            if (!player.method_31549().field_7477) {
                held.method_7934(1);
            }
            level.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_26980,
                    class_3419.field_15254, 0.8F, 1.4F);
            player.method_7353(class_2561.method_43469(
                    "message.melrovex.wayfinder_sprite.grace", grace, config.spriteGraceMax), true);
            return class_1269.field_21466;
        }

        // Shards change her look.
        int look = held.method_31574(ModItems.VESPERINE_GLASS_SHARDS) ? VESPERINE
                : held.method_31574(class_1802.field_8324) ? BONE : -1;
        // -1 means the held item is not a skin item. Choosing the skin already worn consumes
        // nothing.
        if (look >= 0) {
            if (look == variant()) {
                return class_1269.field_5811;
            }
            setVariant(look);
            if (!player.method_31549().field_7477) {
                held.method_7934(1);
            }
            level.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_43154,
                    class_3419.field_15254, 1.0F, look == VESPERINE ? 0.8F : 1.2F);
            return class_1269.field_21466;
        }

        // Empty hand: toggle stay / follow. Empty hand + sneak: pack her back into an item.
        if (!held.method_7960()) {
            // Any other held item passes, so only an empty hand toggles or packs the sprite.
            return class_1269.field_5811;
        }
        // Packing stores Grace and Variant in custom data and copies a custom name. The item goes
        // to the inventory or, if it won't fit, drops at the sprite; then the sprite is discarded.
        if (player.method_21823()) {
            class_1799 box = new class_1799(ModItems.WAYFINDER_SPRITE);
            class_2487 data = new class_2487();
            data.method_10569("Grace", grace);
            data.method_10569("Variant", variant());
            box.method_57379(class_9334.field_49628, class_9279.method_57456(data));
            if (method_16914()) {
                box.method_57379(class_9334.field_49631, method_5797());
            }
            if (!player.method_31548().method_7394(box)) {
                this.method_5775(box);
            }
            level.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_43154,
                    class_3419.field_15254, 0.8F, 1.3F);
            method_31472();
            return class_1269.field_21466;
        }
        // Going to stay captures the current position and going back clears it. Stopping the path
        // lets the next tick steer fresh.
        staying = !staying;
        stayAt = staying ? method_19538() : null;
        this.method_5942().method_6340();
        level.method_43128(null, method_23317(), method_23318(), method_23321(), ModSounds.BELLSTONE_RING,
                class_3419.field_15254, 0.6F, staying ? 1.2F : 1.5F);
        player.method_7353(class_2561.method_43471(staying
                ? "message.melrovex.wayfinder_sprite.stay"
                : "message.melrovex.wayfinder_sprite.follow"), true);
        return class_1269.field_21466;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Her owner cannot hurt her.
        if (owner != null && source.method_5529() instanceof class_1657 player
                && owner.equals(player.method_5667())) {
            return false;
        }
        return super.method_5643(source, amount);
    }

    @Override
    public void method_6078(class_1282 source) {
        // Only the server drops the broken-sprite item and plays the death sounds. The discard
        // runs on both sides.
        if (!this.method_37908().field_9236) {
            this.method_5775(new class_1799(ModItems.WAYFINDER_SPRITE_BROKEN));
            this.method_37908().method_43128(null, method_23317(), method_23318(), method_23321(),
                    class_3417.field_26942, class_3419.field_15254, 1.0F, 0.8F);
            this.method_37908().method_43128(null, method_23317(), method_23318(), method_23321(),
                    ModSounds.BELLSTONE_FADE, class_3419.field_15254, 1.0F, 1.2F);
        }
        method_31472();
    }

    // ------------------------------------------------------------ persistence

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        if (owner != null) {
            tag.method_25927("Owner", owner);
        }
        // The stay point is written only when set. Its three keys come back together through the
        // StayX check on load.
        tag.method_10556("Staying", staying);
        if (stayAt != null) {
            tag.method_10549("StayX", stayAt.field_1352);
            tag.method_10549("StayY", stayAt.field_1351);
            tag.method_10549("StayZ", stayAt.field_1350);
        }
        tag.method_10569("Grace", grace);
        tag.method_10569("Variant", variant());
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // Missing keys load as no owner, not staying, no stay point, full grace, and variant 0,
        // which is BONE. setGrace re-derives LIT from the loaded grace.
        owner = tag.method_25928("Owner") ? tag.method_25926("Owner") : null;
        staying = tag.method_10577("Staying");
        stayAt = tag.method_10545("StayX")
                ? new class_243(tag.method_10574("StayX"), tag.method_10574("StayY"), tag.method_10574("StayZ"))
                : null;
        setGrace(tag.method_10545("Grace") ? tag.method_10550("Grace") : MelrovexConfig.get().spriteGraceMax);
        setVariant(tag.method_10550("Variant"));
    }

    // ------------------------------------------------------------ animation

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Four-tick blend between animations. It reads the synced SEEKING flag because found is
        // set only on the server.
        controllers.add(new AnimationController<>(this, "main", 4,
                state -> state.setAndContinue(this.field_6011.method_12789(SEEKING) ? SEEK : IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
