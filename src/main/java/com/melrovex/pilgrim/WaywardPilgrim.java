/*
 * Implements a trading pilgrim mob that stays near a home position, refuses trades until
 * befriended and for a while after a player hits it, and sings or hums in response to hymn notes,
 * hymn calls and nearby playing jukeboxes. Other code calls shrineSolved, heardNote and heardCall,
 * which set fields or the synced MOOD value. The per-tick method_6007 then turns those into
 * sounds, particles and mood expiry, and also restocks offers on a timer. ListenGoal and TradeGoal
 * read the same fields to hold the pilgrim still and face a sound or the trader, and the animation
 * controllers pick loops from MOOD. Friendship, home, wariness, the restock clock and offers are
 * saved to and loaded from the entity tag.
 */
package com.melrovex.pilgrim;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModSounds;

import java.util.EnumSet;

import net.minecraft.class_1266;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1303;
import net.minecraft.class_1308;
import net.minecraft.class_1314;
import net.minecraft.class_1315;
import net.minecraft.class_1347;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1370;
import net.minecraft.class_1374;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_156;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1826;
import net.minecraft.class_1914;
import net.minecraft.class_1915;
import net.minecraft.class_1916;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2512;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3730;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5425;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Wayward Pilgrim, a balladeer with a parchment of trades.
 */
public class WaywardPilgrim extends class_1314 implements class_1915, GeoEntity {

    public static final int MOOD_NONE = 0;
    public static final int MOOD_SING = 1;
    /** Hums along to a playing jukebox; persists only while in range. */
    public static final int MOOD_HUM = 2;

    /**
     * Synced through field_6011, so the client-side animation controller sees the same mood as the
     * server; it must be registered in method_5693 before any read.
     */
    private static final class_2940<Integer> MOOD =
            class_2945.method_12791(WaywardPilgrim.class, class_2943.field_13327);

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation SING = RawAnimation.begin().thenLoop("sing");
    private static final RawAnimation HUM = RawAnimation.begin().thenLoop("hum");
    /**
     * Bless, yes and no play once rather than loop, and are fired through triggerAnim on the
     * "action" controller.
     */
    private static final RawAnimation BLESS = RawAnimation.begin().thenPlay("bless");
    private static final RawAnimation YES = RawAnimation.begin().thenPlay("yes");
    private static final RawAnimation NO = RawAnimation.begin().thenPlay("no");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Centre of the wander area; null until setHome runs, which method_5943, the first server tick
     * or loading will do.
     */
    @Nullable
    private class_2338 home;
    /**
     * Set only by befriend and restored from the tag; a trade opens only when this is true and the
     * pilgrim is not wary.
     */
    private boolean friendly;
    /** Game time until which the pilgrim refuses to trade. */
    private long waryUntil;
    /**
     * -1 means the restock clock has not started; the first server tick sets it to the current
     * game time.
     */
    private long lastRestock = -1L;
    /**
     * Game time at which a non-none mood is cleared; setMood only ever raises it.
     */
    private long moodUntil;

    /**
     * Game time of the next hum sound while humming.
     */
    private long nextHum;
    /**
     * Game time at which a scheduled call answer fires; -1 means none is pending, which ListenGoal
     * also checks.
     */
    private long answerAt = -1L;
    /**
     * Calls heard before this game time are ignored.
     */
    private long hymnCooldownUntil;
    /** Throttles the trade-slot sound cues. */
    private long lastTradeSound;
    /**
     * Whether the pending answer also plays the hymn sound.
     */
    private boolean answerLeads;
    /**
     * Last heard sound position, which ListenGoal faces; it is overwritten by new sounds but never
     * reset.
     */
    @Nullable
    private class_243 listeningTo;

    /**
     * Non-null while a trade is open; it blocks mood changes from notes, calls and jukeboxes, and
     * a second player's interaction.
     */
    @Nullable
    private class_1657 tradingPlayer;
    /**
     * Built lazily by method_8264 and only restocked or saved once it exists.
     */
    @Nullable
    private class_1916 offers;

    public WaywardPilgrim(class_1299<? extends WaywardPilgrim> type, class_1937 level) {
        super(type, level);
    }

    /**
     * Health comes from config and is read when the attribute set is built, not per entity.
     */
    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, MelrovexConfig.get().pilgrimHealth)
                .method_26868(class_5134.field_23719, 0.5D)
                .method_26868(class_5134.field_23717, 16.0D);
    }

    /** Spawns a keeper at the given position, bound to the given home. */
    public static void spawnKeeper(class_5425 level, class_2338 at, class_2338 home) {
        // If the entity cannot be created, nothing is spawned.
        WaywardPilgrim pilgrim = ModEntities.WAYWARD_PILGRIM.method_5883(level.method_8410());
        if (pilgrim == null) {
            return;
        }
        // Centres the pilgrim on the block and gives it a random yaw scaled up to 360 degrees.
        pilgrim.method_5808(at.method_10263() + 0.5, at.method_10264(), at.method_10260() + 0.5,
                level.method_8409().method_43057() * 360f, 0f);
        // The home must be set before method_5943, or its null-home fallback would bind the keeper
        // to its own spawn block instead.
        pilgrim.setHome(home);
        pilgrim.method_5943(level, level.method_8404(at),
                class_3730.field_16474, null);
        level.method_30771(pilgrim);
    }

    /** Every not yet friendly pilgrim whose home lies near the solved shrine befriends you. */
    public static void shrineSolved(class_3218 level, class_2338 niche) {
        // The box search expands the niche block by range on each side; the squared-distance check
        // below then trims it to a sphere around the home.
        int range = MelrovexConfig.get().pilgrimKeeperRange;
        for (WaywardPilgrim pilgrim : level.method_18467(WaywardPilgrim.class,
                new class_238(niche).method_1014(range))) {
            // Already friendly pilgrims are skipped, so a second solve does not replay the
            // blessing; pilgrims without a home never qualify.
            if (pilgrim.friendly || pilgrim.home == null) {
                continue;
            }
            // only keepers drawn to this spot
            if (pilgrim.home.method_10262(niche) <= (double) range * range) {
                pilgrim.befriend(level);
            }
        }
    }

    /**
     * Marks the pilgrim friendly, then plays the bless animation, sound and a burst of particles
     * above it.
     */
    private void befriend(class_3218 level) {
        friendly = true;
        triggerAnim("action", "bless");
        level.method_43128(null, method_23317(), method_23320(), method_23321(),
                ModSounds.PILGRIM_BLESS, class_3419.field_15254, 1.2f, 1f);
        level.method_14199(class_2398.field_29642, method_23317(), method_23318() + 1.4, method_23321(),
                24, 0.5, 0.8, 0.5, 0.1);
        // Five rising particles at random horizontal offsets of up to 0.6 on each side, with speed
        // growing by 0.03 each, from 0.1 to 0.22.
        for (int i = 0; i < 5; i++) {
            level.method_14199(class_2398.field_11224,
                    method_23317() + (field_5974.method_43058() - 0.5) * 1.2,
                    method_23318() + 2.5 + field_5974.method_43058() * 0.5,
                    method_23321() + (field_5974.method_43058() - 0.5) * 1.2,
                    0, 0.1 + i * 0.03, 0, 0, 1.0);
        }
    }

    /**
     * Passes the stored home and configured radius to method_18408, so loading a saved home
     * reapplies the radius too.
     */
    public void setHome(class_2338 pos) {
        this.home = pos.method_10062();
        method_18408(this.home, MelrovexConfig.get().pilgrimHomeRadius);
    }

    public boolean isFriendly() {
        return friendly;
    }

    public int mood() {
        return field_6011.method_12789(MOOD);
    }

    /**
     * The mood value is always replaced, but the end time only grows: singing until 1100 then a
     * note at 1000 asking for 1030 keeps 1100. A null position keeps the previous listening
     * target.
     */
    void setMood(int mood, long until, @Nullable class_243 towards) {
        field_6011.method_12778(MOOD, mood);
        this.moodUntil = Math.max(this.moodUntil, until);
        if (towards != null) {
            this.listeningTo = towards;
        }
    }

    /**
     * A hymn note was heard: the pilgrim sings along, unless a player is trading with it.
     */
    void heardNote(class_243 from, long now) {
        // An open trade suppresses singing along; the trade interaction also clears the mood
        // itself.
        if (tradingPlayer != null) {
            return;
        }
        // Each note extends singing to at least 30 ticks after it.
        setMood(MOOD_SING, now + 30, from);
    }

    /**
     * A hymn call was heard: the pilgrim schedules an answer, unless it is on cooldown or a
     * player is trading with it. A leading answer also plays the hymn.
     */
    void heardCall(class_243 from, long now, boolean leads) {
        // The cooldown starts only when a call is accepted, so calls during it or during a trade
        // are dropped rather than queued.
        if (now < hymnCooldownUntil || tradingPlayer != null) {
            return;
        }
        // The answer comes 25 ticks plus a random draw from method_43048(10) later; with now 1000
        // and a draw of 4 it fires at 1029.
        answerAt = now + 25L + field_5974.method_43048(10);
        answerLeads = leads;
        listeningTo = from;
        hymnCooldownUntil = now + MelrovexConfig.get().pilgrimHymnCooldown;
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // Every pilgrim starts with no mood.
        builder.method_56912(MOOD, MOOD_NONE);
    }

    @Override
    protected void method_5959() {
        // Lower numbers run first; TradeGoal shares priority 1 with class_1374, and ListenGoal at
        // 2 outranks the wandering and looking goals at 3 to 6.
        field_6201.method_6277(0, new class_1347(this));
        field_6201.method_6277(1, new class_1374(this, 0.75D));
        field_6201.method_6277(1, new TradeGoal());
        field_6201.method_6277(2, new ListenGoal());
        field_6201.method_6277(3, new class_1370(this, 0.5D));
        field_6201.method_6277(4, new class_1394(this, 0.4D));
        field_6201.method_6277(5, new class_1361(this, class_1657.class, 6f));
        field_6201.method_6277(6, new class_1376(this));
    }

    @Override
    public class_1315 method_5943(class_5425 level, class_1266 difficulty,
                                  class_3730 type, @Nullable class_1315 data) {
        method_5971();
        // A home set earlier by spawnKeeper is kept.
        if (home == null) {
            // spawned without a home: stay around the spawn point
            setHome(method_24515());
        }
        return super.method_5943(level, difficulty, type, data);
    }

    @Override
    public void method_6007() {
        super.method_6007();
        // All mood, hymn and restock logic runs only on the server level.
        if (!(method_37908() instanceof class_3218 level)) {
            return;
        }
        MelrovexConfig cfg = MelrovexConfig.get();
        long now = level.method_8510();

        // Covers pilgrims loaded or created without a home.
        if (home == null) {
            setHome(method_24515());
        }

        // jukebox hum: a playing jukebox within range draws it in
        if (field_6012 % 20 == 0 && mood() != MOOD_SING && tradingPlayer == null) {
            class_2338 jukebox = PilgrimChoir.playingJukeboxNear(
                    level, method_24515(), cfg.pilgrimDiscRange);
            if (jukebox != null) {
                // Only on entering the hum mood is the first hum scheduled 10 plus a draw from
                // method_43048(50) ticks ahead, so pilgrims near the same jukebox start at
                // different times.
                if (mood() != MOOD_HUM) {
                    nextHum = now + 10 + field_5974.method_43048(50); // not all at once
                }
                // Each check pushes the end time to 45 ticks ahead, longer than the 20-tick check
                // interval, so humming lasts while the jukebox plays and fades within 45 ticks
                // after.
                setMood(MOOD_HUM, now + 45, class_243.method_24953(jukebox));
            }
        }
        if (mood() == MOOD_HUM && now >= nextHum) {
            // Later hums come every configured interval plus a draw from method_43048(40).
            nextHum = now + cfg.pilgrimHumInterval + field_5974.method_43048(40);
            level.method_43128(null, method_23317(), method_23320(), method_23321(),
                    ModSounds.PILGRIM_HUM, class_3419.field_15247, 1f, 1f);
            level.method_14199(class_2398.field_11224, method_23317(), method_23318() + 2.6, method_23321(),
                    0, 0.05, 0, 0, 1.0);
        }

        // answer a call once it is due; only the leader voices the hymn
        if (answerAt >= 0 && now >= answerAt) {
            // Cleared before acting so the answer fires exactly once.
            answerAt = -1L;
            if (answerLeads) {
                level.method_43128(null, method_23317(), method_23320(), method_23321(),
                        ModSounds.PILGRIM_HYMN, class_3419.field_15247, 1.6f, 1f);
            }
            // Both leaders and followers sing for the configured hymn length; only the leader
            // makes the hymn sound.
            setMood(MOOD_SING, now + cfg.pilgrimHymnTicks, null);
        }

        // Every 12 ticks a particle is emitted with a colour argument from method_43048(25)
        // divided by 24.
        if (mood() == MOOD_SING && field_6012 % 12 == 0) {
            level.method_14199(class_2398.field_11224, method_23317(), method_23318() + 2.6, method_23321(),
                    0, field_5974.method_43048(25) / 24.0, 0, 0, 1.0);
        }
        // Writes the data directly, since setMood would not lower moodUntil.
        if (mood() != MOOD_NONE && now >= moodUntil) {
            field_6011.method_12778(MOOD, MOOD_NONE);
        }

        // periodic trade restock
        if (lastRestock < 0) {
            lastRestock = now;
        }
        // Nothing restocks until offers exist; restock then runs every pilgrimRestockTicks
        // measured from the last restock.
        if (offers != null && now - lastRestock >= cfg.pilgrimRestockTicks) {
            for (class_1914 offer : offers) {
                offer.method_19275();
            }
            lastRestock = now;
        }
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        class_1799 held = player.method_5998(hand);
        // For field_8448 or any class_1826 item the superclass handles the click, so these items
        // never open trading.
        if (held.method_31574(class_1802.field_8448) || held.method_7909() instanceof class_1826) {
            return super.method_5992(player, hand);
        }
        // A dead pilgrim, or one already trading with someone, falls back to the superclass
        // behaviour.
        if (!method_5805() || tradingPlayer != null) {
            return super.method_5992(player, hand);
        }
        // pass on the off hand so one click never opens the shop twice
        if (hand != class_1268.field_5808) {
            return class_1269.field_5811;
        }
        // The client only reports success; the server decides whether a trade opens.
        if (method_37908().field_9236) {
            return class_1269.field_5812;
        }

        // Wariness is a time window: a hit at game time 5000 with pilgrimWaryTicks 600 blocks
        // trading until 5600.
        boolean wary = method_37908().method_8510() < waryUntil;
        if (friendly && !wary) {
            // With no offers the click is consumed but no screen opens.
            if (method_8264().isEmpty()) {
                return class_1269.field_21466;
            }
            triggerAnim("action", "yes");
            method_5783(ModSounds.PILGRIM_YES, 1f, 1f);
            field_6011.method_12778(MOOD, MOOD_NONE); // stop singing or humming while trading
            // The trading player must be set before method_17449 so TradeGoal and the mood checks
            // see the open trade.
            method_8259(player);
            method_17449(player, method_5476(), 1);
            return class_1269.field_21466;
        }

        triggerAnim("action", "no");
        method_5783(ModSounds.PILGRIM_NO, 1f, 1f);
        // A friendly pilgrim can only be refused for being wary, so it shows the wary message; an
        // unfriendly one shows the vigil message.
        player.method_7353(class_2561.method_43471(friendly
                ? "entity.melrovex.wayward_pilgrim.wary"
                : "entity.melrovex.wayward_pilgrim.vigil"), true);
        return class_1269.field_21466;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        boolean hurt = super.method_5643(source, amount);
        // Only successful hits on the server whose source entity is a player make the pilgrim
        // wary; other damage leaves trading alone.
        if (hurt && !method_37908().field_9236 && source.method_5529() instanceof class_1657) {
            // struck by a player: refuse to trade for a while and end any open trade
            waryUntil = method_37908().method_8510() + MelrovexConfig.get().pilgrimWaryTicks;
            // A player screen is closed before the reference is cleared; any other trading player
            // just loses the reference.
            if (tradingPlayer != null) {
                if (tradingPlayer instanceof class_3222 trader) {
                    trader.method_7346();
                }
                method_8259(null);
            }
        }
        return hurt;
    }

    @Override
    public boolean method_5974(double distance) {
        return false; // never despawns
    }

    @Override
    public int method_5970() {
        return 320;
    }

    @Override
    public void method_5966() {
        // Ambient sounds are skipped in any mood so they do not overlap the singing or humming
        // sounds.
        if (mood() == MOOD_NONE) { // no ambient sound while singing or humming
            super.method_5966();
        }
    }

    @Override
    protected class_3414 method_5994() {
        return ModSounds.PILGRIM_AMBIENT;
    }

    @Override
    protected class_3414 method_6011(class_1282 source) {
        return ModSounds.PILGRIM_HURT;
    }

    @Override
    protected class_3414 method_6002() {
        return ModSounds.PILGRIM_DEATH;
    }

    // --- persistence ---

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        tag.method_10556("Friendly", friendly);
        // A missing home is left out of the tag, and loading then leaves home null until the next
        // tick assigns one.
        if (home != null) {
            tag.method_10566("Home", class_2512.method_10692(home));
        }
        tag.method_10544("WaryUntil", waryUntil);
        tag.method_10544("LastRestock", lastRestock);
        // Empty offers are not saved, so after loading they are regenerated by method_8264.
        if (offers != null && !offers.isEmpty()) {
            tag.method_10566("Offers", class_1916.field_48850
                    .encodeStart(method_56673().method_57093(class_2509.field_11560), offers)
                    .getOrThrow());
        }
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        friendly = tag.method_10577("Friendly");
        class_2512.method_10691(tag, "Home").ifPresent(this::setHome);
        waryUntil = tag.method_10537("WaryUntil");
        // Without a saved value the restock clock restarts on the first tick after loading.
        lastRestock = tag.method_10545("LastRestock") ? tag.method_10537("LastRestock") : -1L;
        if (tag.method_10545("Offers")) {
            class_1916.field_48850
                    .parse(method_56673().method_57093(class_2509.field_11560),
                            tag.method_10580("Offers"))
                    .resultOrPartial(class_156.method_29188("Failed to load pilgrim offers: ", Melrovex.LOGGER::warn))
                    .ifPresent(o -> offers = o);
        }
    }

    // --- trading ---

    @Override
    public void method_8259(@Nullable class_1657 player) {
        this.tradingPlayer = player;
    }

    @Nullable
    @Override
    public class_1657 method_8257() {
        return tradingPlayer;
    }

    @Override
    public class_1916 method_8264() {
        // On first request offers are filled by PilgrimTrades using this entity's random source;
        // later calls return the same list.
        if (offers == null) {
            offers = new class_1916();
            PilgrimTrades.fill(offers, field_5974);
        }
        return offers;
    }

    /**
     * Offer lists handed to this method are ignored.
     */
    @Override
    public void method_8261(class_1916 offers) {
        // offers received on the client are not stored
    }

    @Override
    public void method_8262(class_1914 offer) {
        // Records the use on the offer; when method_8256 is true the pilgrim drops an experience
        // orb worth 3 plus a draw from method_43048(4), so a draw of 2 gives 5.
        offer.method_8244();
        if (offer.method_8256()) {
            method_37908().method_8649(new class_1303(method_37908(), method_23317(), method_23318() + 0.5,
                    method_23321(), 3 + field_5974.method_43048(4)));
        }
        method_5783(ModSounds.PILGRIM_YES, 0.8f, 1f);
    }

    @Override
    public void method_8258(class_1799 stack) {
        long now = method_37908().method_8510();
        // Cues play at most once per 20 ticks on the server; an empty stack gets the refusal sound
        // and anything else the approval sound.
        if (!method_37908().field_9236 && now - lastTradeSound >= 20) {
            lastTradeSound = now;
            method_5783(stack.method_7960() ? ModSounds.PILGRIM_NO : ModSounds.PILGRIM_YES, 0.6f, 1f);
        }
    }

    /**
     * The pilgrim has no experience or levelling: it reports 0 experience, drops any given and
     * reports false from method_19270.
     */
    @Override
    public int method_19269() {
        return 0;
    }

    @Override
    public void method_19271(int xp) {
    }

    @Override
    public boolean method_19270() {
        return false;
    }

    @Override
    public class_3414 method_18010() {
        return ModSounds.PILGRIM_YES;
    }

    @Override
    public boolean method_38069() {
        // Reports true when running on the client level.
        return method_37908().field_9236;
    }

    // --- internal goals ---

    /** Holds still facing the trading player; ends the trade if they walk off or die. */
    private class TradeGoal extends class_1352 {
        /**
         * Claims three controls, so goals needing any of them cannot run alongside an open trade.
         */
        TradeGoal() {
            method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406,
                    class_1352.class_4134.field_18407));
        }

        @Override
        public boolean method_6264() {
            // The goal does not start while method_5799 is true, even if a trade is open.
            return tradingPlayer != null && method_5805() && !method_5799();
        }

        @Override
        public void method_6269() {
            // Stops any current path once when the trade begins.
            method_5942().method_6340();
        }

        @Override
        public void method_6268() {
            if (tradingPlayer == null) {
                return;
            }
            // 64 is a squared distance, so the trade ends once the player is more than 8 blocks
            // away or has died.
            if (method_5858(tradingPlayer) > 64.0 || !tradingPlayer.method_5805()) {
                if (tradingPlayer instanceof class_3222 trader) {
                    trader.method_7346();
                }
                method_8259(null);
                return;
            }
            // Turns the head toward the trader, at most 30 degrees per tick on each axis.
            method_5988().method_6226(tradingPlayer, 30f, 30f);
        }
    }

    /**
     * Stands still and faces the sound while singing, humming or waiting to answer a call.
     */
    private class ListenGoal extends class_1352 {
        ListenGoal() {
            // Claims two controls, so movement goals of lower priority pause while it runs.
            method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            // Stays active for any mood and for a pending answer, so the pilgrim stands still
            // during the 25 to 34 tick wait before answering.
            return mood() != MOOD_NONE || answerAt >= 0;
        }

        @Override
        public void method_6269() {
            method_5942().method_6340();
        }

        @Override
        public void method_6268() {
            // Navigation is stopped every tick, not only at start, so it cannot drift while the
            // mood lasts.
            method_5942().method_6340();
            if (listeningTo != null) {
                method_5988().method_20248(listeningTo.field_1352, listeningTo.field_1351, listeningTo.field_1350);
            }
        }
    }

    // --- animation ---

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Chooses a loop from the synced mood each frame with a 6-tick blend; only when there is
        // no mood does movement choose walk or idle.
        controllers.add(new AnimationController<>(this, "main", 6, state -> state.setAndContinue(
                switch (mood()) {
                    case MOOD_SING -> SING;
                    case MOOD_HUM -> HUM;
                    default -> state.isMoving() ? WALK : IDLE;
                })));
        // Normally stopped, so it plays only animations fired by triggerAnim; the names "bless",
        // "yes" and "no" must match those calls.
        controllers.add(new AnimationController<>(this, "action", 3, state -> PlayState.STOP)
                .triggerableAnim("bless", BLESS)
                .triggerableAnim("yes", YES)
                .triggerableAnim("no", NO));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
