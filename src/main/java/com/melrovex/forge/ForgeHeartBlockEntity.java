/*
 * Keeps a forge heart's core, part slots, output socket and assembly timer, and advances them from
 * the server tick. serverTick checks the structure every CHECK_EVERY ticks to wake or sleep the
 * forge, then work moves any assembly on. start consumes parts and sets a finish tick, and finish
 * moves the product into the socket and may start the same recipe again. A running assembly keeps
 * an absolute endTick with remaining at -1, while a paused one keeps the ticks left in remaining;
 * sleep and work convert between the two. Every state change goes through changed, which saves the
 * entity and pushes the new state to clients.
 */
package com.melrovex.forge;

import com.melrovex.MelrovexConfig;
import com.melrovex.registry.ModBlockEntities;
import com.melrovex.registry.ModRecipes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1262;
import net.minecraft.class_1264;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3908;
import net.minecraft.class_7225;
import net.minecraft.class_8786;

import org.jetbrains.annotations.Nullable;

/**
 * The forge heart's state: the core inside, the six part slots and the output socket, whether the
 * forge is awake and in which design, and the assembly under way. The forge wakes when its
 * structure is whole and a core is in, and sleeps again when either goes. An assembly runs for
 * {@code forgeAssembleTicks} per recipe tier; it pauses while the forge sleeps or the socket is
 * full. Everything the renderer animates from is synced to clients.
 */
public class ForgeHeartBlockEntity extends class_2586 implements class_3908 {
    public static final int INPUTS = 6;
    /**
     * The socket shares its index with INPUTS, so slots 0 to 5 hold parts, slot 6 is the socket
     * and SIZE is 7.
     */
    public static final int OUTPUT = INPUTS;
    public static final int SIZE = INPUTS + 1;

    /**
     * Structure checks only run on game ticks divisible by this, so waking or sleeping can trail a
     * change to the structure by up to 9 ticks.
     */
    private static final int CHECK_EVERY = 10;

    // ---- Synced state, read by the renderer ----
    public boolean awake;
    public ForgeDesign design = ForgeDesign.DUSK;
    public ForgeDesign previousDesign = ForgeDesign.DUSK;
    /**
     * The three event ticks start 100000 ticks in the past rather than at 0. endTick starts at 0
     * and only has meaning while making is non-empty and remaining is -1.
     */
    public long wakeTick = -100_000L, changeTick = -100_000L, sleepTick = -100_000L, endTick;
    /** What is being assembled (empty when idle). */
    public class_1799 making = class_1799.field_8037;
    /** Ticks left while paused; -1 while running (then {@link #endTick} holds the finish). */
    public int remaining = -1;
    /** Ticks the current assembly takes in all. */
    public int total = 1;

    /**
     * The core is kept outside items, so the menu's slots never reach it, and it is saved under
     * its own key.
     */
    private class_1799 core = class_1799.field_8037;
    /** Recipe to keep assembling after this one (shift-click), or null. */
    @Nullable private String repeat;

    /**
     * Slot edits made through the menu report here, and the override passes them on to the block
     * entity so it is marked for saving too.
     */
    final class_1277 items = new class_1277(SIZE) {
        @Override
        public void method_5431() {
            super.method_5431();
            ForgeHeartBlockEntity.this.method_5431();
        }
    };

    public ForgeHeartBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.FORGE_HEART, pos, state);
    }

    public boolean hasCore() {
        return !core.method_7960();
    }

    /** The design of the core inside, or null with no core. */
    @Nullable
    public ForgeDesign coreDesign() {
        // Any item that is not a ForgeCoreItem, including an empty stack, gives null.
        return core.method_7909() instanceof ForgeCoreItem item ? item.design() : null;
    }

    /** Puts one of the held cores in; a different core inside comes back to the player. */
    public void insertCore(class_1657 player, class_1799 stack) {
        // Other items are ignored, and so is an entity that is not yet in a level.
        if (!(stack.method_7909() instanceof ForgeCoreItem item) || field_11863 == null) return;
        // Offering a core of the design already inside does nothing, and the player keeps the
        // stack.
        if (item.design() == coreDesign()) return;
        // The old core goes back to the player before the field is overwritten, so it is never
        // lost.
        if (hasCore()) give(player, core);
        core = stack.method_7972();
        // Only one core goes in. The held stack shrinks by one unless the player's field_7477
        // ability flag is set.
        core.method_7939(1);
        if (!player.method_31549().field_7477) stack.method_7934(1);
        field_11863.method_8396(null, field_11867, class_3417.field_26980, class_3419.field_15245, 1.0f, 0.7f);
        // A sleeping forge only swaps the core and picks up the new design when it next wakes. An
        // awake DUSK forge given another design's core records DUSK as previousDesign, stamps
        // changeTick and re-marks the structure.
        if (awake && item.design() != design) {
            // An awake forge rebuilds itself around the new core.
            previousDesign = design;
            design = item.design();
            changeTick = field_11863.method_8510();
            ForgeStructure.mark(field_11863, field_11867, design, true);
        }
        changed();
    }

    /** Gives the core back to the player; an awake forge goes to sleep. */
    public void removeCore(class_1657 player) {
        if (!hasCore()) return;
        give(player, core);
        core = class_1799.field_8037;
        // The forge sleeps at once instead of waiting for the next structure check.
        if (awake) sleep();
        changed();
    }

    private static void give(class_1657 player, class_1799 stack) {
        // If the inventory cannot take the stack, it is dropped at the player.
        if (!player.method_31548().method_7394(stack)) player.method_7328(stack, false);
    }

    /** Drops the core and every slot's stack where the heart stood; the forge goes dark. */
    public void dropContents() {
        // There is no level before the entity is placed, and then nothing is dropped.
        if (field_11863 == null) return;
        if (hasCore()) class_1264.method_5449(field_11863, field_11867.method_10263(), field_11867.method_10264(),
                field_11867.method_10260(), core);
        core = class_1799.field_8037;
        // An unfinished assembly drops as its finished product, because start has already taken
        // its parts.
        if (!making.method_7960()) class_1264.method_5449(field_11863, field_11867.method_10263(), field_11867.method_10264(),
                field_11867.method_10260(), making);
        making = class_1799.field_8037;
        // This drops all seven slots, the socket included.
        class_1264.method_5451(field_11863, field_11867, items);
        // awake is cleared directly rather than through sleep, so no sound plays, sleepTick stays
        // as it was and changed is not called.
        if (awake) {
            awake = false;
            ForgeStructure.mark(field_11863, field_11867, design, false);
        }
    }

    public static void serverTick(class_1937 level, class_2338 pos, class_2680 state, ForgeHeartBlockEntity heart) {
        long now = level.method_8510();
        if (now % CHECK_EVERY == 0) {
            boolean whole = ForgeStructure.complete(level, pos);
            // Waking needs both a whole structure and a core. Losing either one puts an awake
            // forge to sleep.
            if (!heart.awake && whole && heart.hasCore()) heart.wake();
            else if (heart.awake && (!whole || !heart.hasCore())) heart.sleep();
        }
        // The assembly advances every tick, not only on check ticks.
        heart.work(now);
    }

    private void wake() {
        long now = field_11863.method_8510();
        awake = true;
        ForgeDesign d = coreDesign();
        previousDesign = design;
        // If coreDesign gives null, the forge keeps its current design.
        design = d != null ? d : design;
        wakeTick = now;
        ForgeStructure.mark(field_11863, field_11867, design, true);
        field_11863.method_8396(null, field_11867, class_3417.field_14703, class_3419.field_15245, 1.0f, 0.8f);
        changed();
    }

    private void sleep() {
        long now = field_11863.method_8510();
        awake = false;
        sleepTick = now;
        // A running assembly is frozen with the ticks it had left, clamped at 0. For example,
        // endTick 1200 at now 1000 gives remaining 200.
        if (!making.method_7960() && remaining < 0) remaining = (int) Math.max(0, endTick - now);
        ForgeStructure.mark(field_11863, field_11867, design, false);
        field_11863.method_8396(null, field_11867, class_3417.field_14703, class_3419.field_15245, 1.0f, 0.5f);
        changed();
    }

    /** Advances the assembly: resumes when it may, finishes into the socket, starts a repeat. */
    private void work(long now) {
        if (making.method_7960()) return;
        // Paused branch. The assembly only resumes once the forge is awake and the socket has
        // room.
        if (remaining >= 0) {
            if (awake && remaining > 0 && room()) {
                // The stored ticks become a new finish time. Remaining 200 at tick 5000 gives
                // endTick 5200.
                endTick = now + remaining;
                remaining = -1;
                changed();
            } else if (awake && remaining == 0 && room()) {
                finish();
            }
            return;
        }
        // A running assembly found with the forge asleep is paused the same way sleep would pause
        // it.
        if (!awake) {
            remaining = (int) Math.max(0, endTick - now);
            changed();
            return;
        }
        if (now < endTick) return;
        // The product is due but cannot fit, so it waits in the paused branch with 0 ticks left.
        if (!room()) {
            remaining = 0;
            changed();
            return;
        }
        finish();
    }

    private boolean room() {
        class_1799 out = items.method_5438(OUTPUT);
        // There is room when the socket is empty, or when it holds the same item and components
        // and the sum fits its max stack. A socket with 60 of a 64-stack item cannot take 8 more.
        return out.method_7960() || (class_1799.method_31577(out, making)
                && out.method_7947() + making.method_7947() <= out.method_7914());
    }

    private void finish() {
        class_1799 out = items.method_5438(OUTPUT);
        // An empty socket gets a copy of the product, and a matching socket grows by the product's
        // count.
        if (out.method_7960()) items.method_5447(OUTPUT, making.method_7972());
        else out.method_7933(making.method_7947());
        making = class_1799.field_8037;
        remaining = -1;
        field_11863.method_8396(null, field_11867, class_3417.field_26980, class_3419.field_15245, 1.0f, 1.4f);
        // repeat is cleared first, so if the restart fails the repetition simply ends; start sets
        // it again when it succeeds.
        String again = repeat;
        repeat = null;
        if (again != null) {
            List<class_8786<AssemblingRecipe>> list = recipes(field_11863, design);
            for (int i = 0; i < list.size(); i++) {
                // The recipe is matched by its id string, not its index, because the filtered list
                // can differ by the time it is rebuilt.
                if (list.get(i).comp_1932().toString().equals(again)) {
                    start(i, true);
                    break;
                }
            }
        }
        changed();
    }

    /** The assembling recipes this design may make (tier up to the design's), sorted by id. */
    static List<class_8786<AssemblingRecipe>> recipes(class_1937 level, ForgeDesign design) {
        List<class_8786<AssemblingRecipe>> out = new ArrayList<>();
        for (class_8786<AssemblingRecipe> h : level.method_8433().method_30027(ModRecipes.ASSEMBLING)) {
            // A design with ordinal 0 allows recipes of tier 1 and below, ordinal 1 allows tier 2
            // and below, and so on.
            if (h.comp_1933().tier() <= design.ordinal() + 1) out.add(h);
        }
        // Sorting by id gives the server and the menu the same order, since the menu's buttons
        // send indexes into this same list.
        out.sort(Comparator.comparing(h -> h.comp_1932().toString()));
        return out;
    }

    /**
     * Starts assembling recipe {@code index} from the part slots; {@code again} keeps going while
     * the parts last. False when busy, asleep, or the parts don't fit the recipe.
     */
    boolean start(int index, boolean again) {
        if (!awake || !making.method_7960() || field_11863 == null) return false;
        List<class_8786<AssemblingRecipe>> list = recipes(field_11863, design);
        if (index < 0 || index >= list.size()) return false;
        AssemblingRecipe recipe = list.get(index).comp_1933();
        List<class_1799> in = new ArrayList<>(INPUTS);
        for (int i = 0; i < INPUTS; i++) in.add(items.method_5438(i));
        AssemblingRecipe.Input input = new AssemblingRecipe.Input(in);
        // assign returns one slot per ingredient, or null when the parts don't fit. slots[i] is
        // the slot that ingredients().get(i) is taken from.
        int[] slots = recipe.assign(input);
        if (slots == null) return false;
        // The result is computed from the parts before they are removed from their slots.
        making = recipe.method_8116(input, field_11863.method_30349());
        for (int i = 0; i < slots.length; i++) items.method_5434(slots[i], recipe.ingredients().get(i).count());
        // The duration is the configured ticks times the tier, counting tier 0 as 1, and is at
        // least 1. With 100 ticks, tier 3 takes 300 ticks and tier 0 takes 100; a configured 0
        // gives 1.
        total = Math.max(1, MelrovexConfig.get().forgeAssembleTicks * Math.max(1, recipe.tier()));
        endTick = field_11863.method_8510() + total;
        remaining = -1;
        // The recipe id is stored rather than the index, for finish to find it again.
        repeat = again ? list.get(index).comp_1932().toString() : null;
        field_11863.method_8396(null, field_11867, class_3417.field_26980, class_3419.field_15245, 0.8f, 1.0f);
        changed();
        return true;
    }

    /** 0..1 through the current assembly (0 when idle). */
    double progress() {
        if (making.method_7960() || field_11863 == null) return 0;
        // When paused, progress is ticks done over total. When running, it is one minus the ticks
        // left over total; total 300 with 75 left gives 0.75. The result is clamped to 0..1.
        double p = remaining >= 0 ? (double) (total - remaining) / total
                : 1.0 - (double) (endTick - field_11863.method_8510()) / total;
        return Math.max(0, Math.min(1, p));
    }

    boolean paused() {
        // A full socket counts as paused too, since it is held with remaining 0.
        return !making.method_7960() && remaining >= 0;
    }

    private void changed() {
        method_5431();
        // The block update uses the unchanged state with flags 3, so clients get the new entity
        // data.
        if (field_11863 != null) field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
    }

    // ---- Menu ----------------------------------------------------------------

    @Override
    public class_2561 method_5476() {
        return class_2561.method_43471("container.melrovex.litany_forge");
    }

    @Nullable
    @Override
    public class_1703 createMenu(int id, class_1661 inventory, class_1657 player) {
        // The menu works directly on items, so slot edits land in the heart.
        return new ForgeMenu(id, inventory, this);
    }

    // ---- NBT -----------------------------------------------------------------

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        // Slots are copied into a fixed 7-entry list for the standard container writer.
        class_2371<class_1799> list = class_2371.method_10213(SIZE, class_1799.field_8037);
        for (int i = 0; i < SIZE; i++) list.set(i, items.method_5438(i));
        class_1262.method_5426(tag, list, registries);
        // The core and the assembly are written only when present. Loading reads a missing key as
        // an empty stack.
        if (!core.method_7960()) tag.method_10566("core", core.method_57358(registries));
        if (!making.method_7960()) tag.method_10566("making", making.method_57358(registries));
        tag.method_10556("awake", awake);
        // Designs are stored by name and restored through ForgeDesign.byName.
        tag.method_10582("design", design.method_15434());
        tag.method_10582("previousDesign", previousDesign.method_15434());
        tag.method_10544("wakeTick", wakeTick);
        tag.method_10544("changeTick", changeTick);
        tag.method_10544("sleepTick", sleepTick);
        tag.method_10544("endTick", endTick);
        tag.method_10569("remaining", remaining);
        tag.method_10569("total", total);
        if (repeat != null) tag.method_10582("repeat", repeat);
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        class_2371<class_1799> list = class_2371.method_10213(SIZE, class_1799.field_8037);
        class_1262.method_5429(tag, list, registries);
        for (int i = 0; i < SIZE; i++) items.method_5447(i, list.get(i));
        core = tag.method_10545("core")
                ? class_1799.method_57360(registries, tag.method_10562("core")).orElse(class_1799.field_8037)
                : class_1799.field_8037;
        making = tag.method_10545("making")
                ? class_1799.method_57360(registries, tag.method_10562("making")).orElse(class_1799.field_8037)
                : class_1799.field_8037;
        awake = tag.method_10577("awake");
        design = ForgeDesign.byName(tag.method_10558("design"));
        previousDesign = ForgeDesign.byName(tag.method_10558("previousDesign"));
        wakeTick = tag.method_10537("wakeTick");
        changeTick = tag.method_10537("changeTick");
        sleepTick = tag.method_10537("sleepTick");
        endTick = tag.method_10537("endTick");
        // A missing remaining reads as -1, meaning running.
        remaining = tag.method_10545("remaining") ? tag.method_10550("remaining") : -1;
        // total is clamped to at least 1, so progress never divides by zero; a missing key reads
        // as 0 and becomes 1.
        total = Math.max(1, tag.method_10550("total"));
        repeat = tag.method_10545("repeat") ? tag.method_10558("repeat") : null;
    }

    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        // Clients get the full saved data, slots and repeat included, with the chunk and on every
        // update packet.
        return method_38244(registries);
    }
}
