/*
 * Runs a Bore Hauler's mining trips for one monitor and is also its ten-slot container: slot 0
 * holds the grace cell, and slots 1 to 9 collect ore. The server ticker drives tick through HOME,
 * LEAVING, AWAY, RETURNING and UNLOADING. Each phase is timed by comparing world time with
 * stateAt, and the bot entity is spawned or discarded as the phase needs and remembered only by
 * botId. The haul is rolled into a list when the trip ends and moved into the ore slots when
 * unloading ends, so it is saved along with the phase. The block calls giveBot, mayTakeBot,
 * takeBot and brokenUp, botBroken resets after a destroyed bot, and the menu reads the console
 * values through data.
 */
package com.melrovex.ally;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.grace.GraceCellItem;
import com.melrovex.grace.GraceStorage;
import com.melrovex.registry.ModBlockEntities;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1262;
import net.minecraft.class_1263;
import net.minecraft.class_1264;
import net.minecraft.class_1278;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_173;
import net.minecraft.class_1799;
import net.minecraft.class_181;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2371;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3908;
import net.minecraft.class_3913;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.class_8567;

import org.jetbrains.annotations.Nullable;

/**
 * Houses a Bore Hauler bot that goes on timed mining trips. Each trip costs
 * grace from the cell in slot 0; the haul is rolled from a loot table chosen by
 * the monitor's height and unloaded into the ore slots.
 *
 * <p>The bot is a real {@link BoreHauler} entity while at home, leaving,
 * returning and unloading; while away it is not in the world. This state
 * machine tracks the phases and owns the entity's life. Phases persist; on
 * reload a leaving bot goes straight into being away.
 */
public class MinerMonitorBlockEntity extends class_2586 implements class_3908, class_1278 {

    /**
     * Slot layout: CELL is index 0, ORES is the first ore index, and SIZE is the total, so the ore
     * slots are 1 through 9.
     */
    public static final int CELL = 0;
    public static final int ORES = 1;
    public static final int SIZE = 10;

    /**
     * Phase codes are saved as an int; the next tick resets any other value to HOME.
     */
    public static final int HOME = 0, LEAVING = 1, AWAY = 2, RETURNING = 3, UNLOADING = 4;

    // Status codes reported to the console.
    public static final int S_NO_HAULER = 0, S_HOME = 1, S_LEAVING = 2, S_AWAY = 3,
        S_RETURNING = 4, S_UNLOADING = 5, S_NO_GRACE = 6, S_FULL = 7;

    private final class_2371<class_1799> items = class_2371.method_10213(SIZE, class_1799.field_8037);
    private boolean hasBot;
    /**
     * Set from the installing player. It is null only if none was saved, and then any player may
     * take the bot.
     */
    @Nullable private UUID owner;
    // The spawned bot entity, if any.
    @Nullable private UUID botId;

    private int state = HOME;
    /**
     * World time at which the current phase began; the phase timers measure from it.
     */
    private long stateAt;
    /**
     * World time at which an AWAY trip ends, set on entering AWAY.
     */
    private long returnAt;
    /**
     * Trip heading in degrees, from 0 up to 360. It is picked once per trip and reused for the
     * leaving, returning and unloading flights.
     */
    private float dir;

    // This trip's goods, rolled when the bot returns and moved into the ore
    // slots when unloading ends.
    private final List<class_1799> haul = new ArrayList<>();

    public MinerMonitorBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.MINER_MONITOR, pos, state);
    }

    public boolean hasBot() { return hasBot; }

    /** The player who installed the bot, or null. */
    @Nullable UUID owner() { return owner; }

    /** The console's word, by phase: what the bot is doing right now. */
    private int status(long now) {
        if (!hasBot) return S_NO_HAULER;
        return switch (state) {
            case LEAVING -> S_LEAVING;
            case AWAY -> S_AWAY;
            case RETURNING -> S_RETURNING;
            case UNLOADING -> S_UNLOADING;
            default -> {
                // Room is checked before grace, so a monitor short of both shows S_FULL. Both
                // thresholds match the trip start check in tick.
                if (free() < MelrovexConfig.get().minerRoom) yield S_FULL;
                if (GraceStorage.charge(items.get(CELL)) < MelrovexConfig.get().minerGrace) yield S_NO_GRACE;
                yield S_HOME;
            }
        };
    }

    void giveBot(class_1657 player) {
        hasBot = true;
        owner = player.method_5667();
        state = HOME;
        // Restarts the rest timer, so the first trip waits a full rest period after the bot is
        // installed.
        stateAt = field_11863.method_8510();
        haul.clear();
        method_5431();
    }

    /** Takeable only while home, by its owner or a creative player. */
    boolean mayTakeBot(class_1657 player) {
        // Outside HOME the bot is out or unloading and cannot be taken, even by its owner or a
        // creative player.
        return state == HOME && (owner == null || owner.equals(player.method_5667())
            || player.method_31549().field_7477);
    }

    /** Remove the bot entity and clear the bot; the caller hands out the item. */
    void takeBot() {
        // Removes the entity while botId still names it; setting hasBot to false then keeps tick
        // from respawning it.
        discardBot();
        hasBot = false;
        method_5431();
    }

    /**
     * The bot entity was destroyed: drop its haul where it was and reset the
     * monitor to having no bot.
     */
    void botBroken(class_243 at) {
        // Each haul stack drops at the position passed in; an empty haul drops nothing. Without a
        // world the haul is just cleared.
        if (field_11863 != null) for (class_1799 s : haul) class_1264.method_5449(field_11863, at.field_1352, at.field_1351, at.field_1350, s);
        haul.clear();
        botId = null;
        hasBot = false;
        state = HOME;
        method_5431();
    }

    void brokenUp() {
        // Discards first, while botId still points at the live entity.
        discardBot();
        if (field_11863 == null) return;
        class_2338 p = this.method_11016();
        // A bot out on a trip still counts here, because hasBot stays true while AWAY, so its item
        // drops too.
        if (hasBot) {
            class_1264.method_5449(field_11863, p.method_10263() + 0.5, p.method_10264() + 0.5, p.method_10260() + 0.5, new class_1799(ModItems.BORE_HAULER));
        }
        for (class_1799 s : haul) {
            class_1264.method_5449(field_11863, p.method_10263() + 0.5, p.method_10264() + 0.5, p.method_10260() + 0.5, s);
        }
        haul.clear();
        hasBot = false;
    }

    int free() {
        int n = 0;
        // Counts only empty ore slots, so partly filled stacks count as taken: nine half-full
        // slots give zero room.
        for (int i = ORES; i < SIZE; i++) if (items.get(i).method_7960()) n++;
        return n;
    }

    /** The facing as a yaw in degrees. */
    float facingYaw() {
        // Falls back to north if the current state lacks FACING.
        class_2350 d = method_11010().method_28498(MinerMonitorBlock.FACING)
            ? method_11010().method_11654(MinerMonitorBlock.FACING) : class_2350.field_11043;
        return d.method_10144();
    }

    public static void serverTick(class_1937 level, class_2338 pos, class_2680 st, MinerMonitorBlockEntity be) {
        // Only a server world runs the state machine.
        if (!(level instanceof class_3218 sl)) return;
        be.tick(sl);
    }

    private void tick(class_3218 level) {
        long now = level.method_8510();
        MelrovexConfig c = MelrovexConfig.get();
        // Without a bot, any leftover entity is removed on every tick.
        if (!hasBot) { discardBot(); return; }

        // Null when no id is stored, the entity is not loaded, or it has died; each phase then
        // decides whether to respawn it.
        BoreHauler bot = bot(level);

        switch (state) {
            case HOME -> {
                // A home bot is respawned whenever its entity is missing, for example after a
                // reload.
                if (bot == null) bot = spawnBot(level, HOME, now, false);
                class_1799 cell = items.get(CELL);
                int grace = GraceStorage.charge(cell);
                // A trip starts only when three things hold: the rest period has passed since
                // stateAt, at least minerRoom ore slots are empty, and the cell holds at least
                // minerGrace. With a rest of 200 ticks, a bot home at tick 1000 can leave at tick
                // 1200 at the earliest.
                if (now - stateAt >= c.minerRestTicks && free() >= c.minerRoom && grace >= c.minerGrace) {
                    // The grace cost is paid when the bot leaves.
                    GraceStorage.setCharge(cell, grace - c.minerGrace);
                    // Random heading for this trip.
                    dir = level.field_9229.method_43057() * 360F;
                    state = LEAVING; stateAt = now;
                    if (bot != null) bot.fly(LEAVING, now, dir, false);
                    class_243 at = class_243.method_24953(field_11867).method_1031(0, 1, 0);
                    level.method_60511(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_14606, class_3419.field_15245, 0.6F, 1.4F);
                    level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_14891, class_3419.field_15245, 0.5F, 1.6F);
                    method_5431();
                }
            }
            case LEAVING -> {
                if (now - stateAt >= BoreHauler.FLIGHT) {           // ~2s crossing
                    discardBot();                    // the bot is not in the world while away
                    // returnAt counts from the moment the bot vanishes, so a whole trip lasts
                    // FLIGHT plus minerTripTicks from departure.
                    state = AWAY; stateAt = now; returnAt = now + c.minerTripTicks;
                    method_5431();
                }
            }
            case AWAY -> {
                if (now >= returnAt) {
                    rollHaul(level);                 // delivered when unloading ends
                    state = RETURNING; stateAt = now;
                    // The returned entity is not kept here; the next tick finds it again through
                    // botId.
                    spawnBot(level, AWAY, now, true);
                    method_5431();
                }
            }
            case RETURNING -> {
                // A missing bot is respawned with stateAt, the time the return flight began,
                // rather than now.
                if (bot == null) bot = spawnBot(level, AWAY, stateAt, true);
                if (now - stateAt >= BoreHauler.FLIGHT) {           // ~2s crossing, laden
                    state = UNLOADING; stateAt = now;
                    // The bot switches to its laden home flight and starts unloading; the goods
                    // reach the slots only after minerUnloadTicks.
                    if (bot != null) { bot.fly(HOME, now, dir, true); bot.unload(); }
                    class_243 at = class_243.method_24953(field_11867).method_1031(0, 1, 0);
                    level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_24063, class_3419.field_15245, 0.8F, 1.2F);
                    method_5431();
                }
            }
            case UNLOADING -> {
                if (now - stateAt >= c.minerUnloadTicks) {
                    // deliver runs before the phase change, so items land in the slots on the same
                    // tick the bot goes home empty.
                    deliver(level);
                    if (bot != null) bot.fly(HOME, now, dir, false);
                    state = HOME; stateAt = now;
                    method_5431();
                }
            }
            default -> state = HOME;
        }
    }

    /** Roll this trip's goods from the loot table for the monitor's height band
     *  and hold them until unloading ends. */
    private void rollHaul(class_3218 level) {
        haul.clear();
        int y = field_11867.method_10264();
        // Height bands: y below 0 is deep, 0 to 47 is middle, and 48 and above is high. A monitor
        // at y 30 rolls the middle table.
        String band = y < 0 ? "deep" : (y < 48 ? "middle" : "high");
        // The table id is built from the band under the mod's namespace, as
        // gameplay/bore_hauler/<band>.
        class_5321<class_52> key = class_5321.method_29179(class_7924.field_50079, Melrovex.id("gameplay/bore_hauler/" + band));
        class_52 table = level.method_8503().method_58576().method_58295(key);
        // Generates the stacks with the monitor's center as the origin.
        haul.addAll(table.method_51878(new class_8567.class_8568(level)
            .method_51874(class_181.field_24424, class_243.method_24953(field_11867))
            .method_51875(class_173.field_1179)));
    }

    /** Move the haul into the ore slots; whatever won't fit drops above the block. */
    private void deliver(class_3218 level) {
        for (class_1799 s : haul) {
            // Works on a copy, so the haul's own stack is not changed while the slots are filled.
            class_1799 left = s.method_7972();
            // Slots are tried in order from 1 to 9 until the stack is used up. An empty slot takes
            // everything left at once, so a matching stack in a later slot is not topped up first.
            // Example: 20 items, with slot 1 holding 50 of 64 of the same item, moves 14 into slot
            // 1 and the other 6 into the next empty slot.
            for (int i = ORES; i < SIZE && !left.method_7960(); i++) {
                class_1799 in = items.get(i);
                if (in.method_7960()) { items.set(i, left.method_7972()); left = class_1799.field_8037; }
                else if (class_1799.method_31577(in, left) && in.method_7947() < in.method_7914()) {
                    int move = Math.min(left.method_7947(), in.method_7914() - in.method_7947());
                    in.method_7933(move); left.method_7934(move);
                }
            }
            // Leftovers drop just above the center of the block's top.
            if (!left.method_7960()) {
                class_1264.method_5449(level, field_11867.method_10263() + 0.5, field_11867.method_10264() + 1.2,
                    field_11867.method_10260() + 0.5, left);
            }
        }
        // Cleared afterwards, so a reload or break cannot drop or deliver the same goods again.
        haul.clear();
        level.method_8396(null, field_11867, class_3417.field_15026, class_3419.field_15245, 0.7F, 1.3F);
        method_5431();
    }

    // ---- Bot entity lifecycle --------------------------------------------------

    @Nullable
    private BoreHauler bot(class_3218 level) {
        // Looks the entity up by id in this world; a dead entity, or one of another type, counts
        // as no bot.
        return (botId != null && level.method_14190(botId) instanceof BoreHauler h && h.method_5805()) ? h : null;
    }

    /** Spawn a hauler entity already placed on the given phase of its flight. */
    @Nullable
    private BoreHauler spawnBot(class_3218 level, int phase, long at, boolean laden) {
        // If creation returns null, no bot is spawned and botId keeps its old value.
        BoreHauler h = ModEntities.BORE_HAULER.method_5883(level);
        if (h == null) return null;
        h.attach(field_11867, owner, facingYaw());
        // At home the bot faces the monitor's front; in every other phase it uses the trip
        // heading.
        h.fly(phase, at, phase == HOME ? facingYaw() : dir, laden);
        // place gives the flight position for the current time; the entity is moved there with its
        // own yaw and zero pitch before it is added.
        class_243 p = h.place(level.method_8510());
        h.method_5808(p.field_1352, p.field_1351, p.field_1350, h.method_36454(), 0F);
        level.method_8649(h);
        botId = h.method_5667();
        return h;
    }

    private void discardBot() {
        if (field_11863 instanceof class_3218 sl) {
            BoreHauler h = bot(sl);
            if (h != null) h.method_31472();
        }
        // Cleared even when there is no server world to look the entity up in.
        botId = null;
    }

    /**
     * Removing the block entity also removes its bot entity.
     */
    @Override public void method_11012() { discardBot(); super.method_11012(); }

    // ---- NBT -------------------------------------------------------------------

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        class_1262.method_5426(tag, items, registries);
        tag.method_10556("bot", hasBot);
        if (owner != null) tag.method_25927("owner", owner);
        tag.method_10569("state", state);
        tag.method_10544("stateAt", stateAt);
        tag.method_10544("returnAt", returnAt);
        tag.method_10548("dir", dir);
        class_2499 list = new class_2499();
        // Empty stacks are left out of the saved haul.
        for (class_1799 s : haul) if (!s.method_7960()) list.add(s.method_57358(registries));
        tag.method_10566("haul", list);
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        // Cleared first, so slots missing from the tag end up empty instead of keeping old stacks.
        items.clear();
        class_1262.method_5429(tag, items, registries);
        hasBot = tag.method_10577("bot");
        owner = tag.method_25928("owner") ? tag.method_25926("owner") : null;
        state = tag.method_10550("state");
        stateAt = tag.method_10537("stateAt");
        returnAt = tag.method_10537("returnAt");
        dir = tag.method_10583("dir");
        haul.clear();
        // Type 10 selects compound entries; stacks that fail to decode are skipped.
        for (class_2520 t : tag.method_10554("haul", 10)) {
            class_1799.method_57360(registries, t).ifPresent(haul::add);
        }
        // No entity rides back from a save; a leaving bot goes straight into its wait.
        if (state == LEAVING) { state = AWAY; returnAt = stateAt + BoreHauler.FLIGHT + MelrovexConfig.get().minerTripTicks; }
    }

    // ---- Container -------------------------------------------------------------

    @Override public int method_5439() { return SIZE; }
    /**
     * True only when all ten slots are empty.
     */
    @Override public boolean method_5442() { for (class_1799 s : items) if (!s.method_7960()) return false; return true; }
    @Override public class_1799 method_5438(int slot) { return items.get(slot); }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        // Marks dirty only when something was actually taken.
        class_1799 s = class_1262.method_5430(items, slot, amount);
        if (!s.method_7960()) method_5431();
        return s;
    }

    @Override public class_1799 method_5441(int slot) { return class_1262.method_5428(items, slot); }
    @Override public void method_5447(int slot, class_1799 stack) { items.set(slot, stack); method_5431(); }

    @Override
    public boolean method_5437(int slot, class_1799 stack) {
        // Only a grace cell in slot 0 passes; the ore slots pass nothing through this check.
        return slot == CELL && stack.method_7909() instanceof GraceCellItem;
    }

    @Override public int method_5444() { return 64; }
    @Override public boolean method_5443(class_1657 player) { return class_1263.method_49105(this, player); }
    @Override public void method_5448() { items.clear(); }

    @Override
    public int[] method_5494(class_2350 side) {
        // Ores come out of the bottom; the cell goes in through every other face.
        return side == class_2350.field_11033 ? ORE_SLOTS : CELL_SLOTS;
    }

    private static final int[] CELL_SLOTS = { CELL };
    private static final int[] ORE_SLOTS = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };

    @Override
    public boolean method_5492(int slot, class_1799 stack, @Nullable class_2350 side) {
        // Automation may insert only from a side other than the bottom, only a grace cell, only
        // into slot 0, and only while that slot is empty, so it holds one cell at a time.
        return side != class_2350.field_11033 && method_5437(slot, stack) && items.get(CELL).method_7960();
    }

    @Override
    public boolean method_5493(int slot, class_1799 stack, class_2350 side) {
        // Automation may extract only from below and only from ore slots, so it cannot pull the
        // cell out.
        return side == class_2350.field_11033 && slot >= ORES;
    }

    @Override public class_2561 method_5476() { return class_2561.method_43471("block.melrovex.miner_monitor"); }
    @Nullable @Override public class_1703 createMenu(int id, class_1661 inv, class_1657 player) {
        // Server-side menu built over this entity's slots and its data readouts.
        return new MinerMonitorMenu(id, inv, this);
    }

    /** Menu data for the console: 0 status, 1 seconds left, 2 trip seconds,
     *  3 grace charge, 4 grace needed per haul. */
    final class_3913 data = new class_3913() {
        // Each value is computed from the current state on every read.
        @Override public int method_17390(int i) {
            MelrovexConfig c = MelrovexConfig.get();
            long now = field_11863 != null ? field_11863.method_8510() : 0L;
            return switch (i) {
                case 0 -> status(now);
                // Seconds remaining: until the trip ends while AWAY, until rest ends while HOME,
                // and 0 otherwise. Ticks are divided by 20 with truncation and negative results
                // clamp to 0, so 1210 ticks left reads as 60.
                case 1 -> (int) Math.max(0, (state == AWAY ? returnAt - now
                    : state == HOME ? stateAt + c.minerRestTicks - now : 0) / 20);
                case 2 -> c.minerTripTicks / 20;
                case 3 -> GraceStorage.charge(items.get(CELL));
                case 4 -> c.minerGrace;
                default -> 0;
            };
        }
        // Writes are ignored; every value is derived on the server.
        @Override public void method_17391(int i, int v) { }
        // Five values, matching the five-value array the client menu creates.
        @Override public int method_17389() { return 5; }
    };
}
