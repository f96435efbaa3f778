/*
 * Runs an ordered lighting puzzle on the server: link gives the entity bellstone positions, a
 * parallel list of pip cells, and line and door cells. Every second game tick, tick builds a
 * bitmask of lit bellstones and compares it with the last one to find stones that just turned lit.
 * Lighting the stone at index progress advances the mark and turns its pip to amber crystal;
 * lighting a later one first turns the set pips back to amber glass and resets progress. When
 * progress reaches the number of stones, solve sets open, turns line stone to seam, clears banded
 * door stone with particles and plays sounds, after which tick does nothing.
 */
package com.melrovex.foundry;

import com.mojang.serialization.MapCodec;
import com.melrovex.light.BellstoneBlock;
import com.melrovex.light.LightMoteOptions;
import com.melrovex.registry.ModBlockEntities;
import com.melrovex.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2487;
import net.minecraft.class_2501;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

/**
 * Lighting the Bellstones in order advances the mark; lighting one out of
 * order resets it. Lighting them all opens the door.
 *
 * <p>A lit stone answers once (its LIT property is read for the rising edge).</p>
 */
public class SundialBlock extends class_2237 {
    public static final MapCodec<SundialBlock> CODEC = method_54094(SundialBlock::new);

    public SundialBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<SundialBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new Entity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // The ticker exists only on the server, which is what lets tick cast the level to the
        // server level type without a check.
        return level.field_9236 ? null
                : method_31618(type, ModBlockEntities.SUNDIAL,
                (l, p, s, e) -> ((Entity) e).tick((class_3218) l));
    }

    /** Shows one of three lore lines, cycling with game time. */
    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos,
            class_1657 player, class_3965 hit) {
        if (!level.field_9236) {
            int line = Math.floorMod((int) (level.method_8510() / 4), 3);
            level.method_8396(null, pos, class_3417.field_26980, class_3419.field_15245, 0.8f, 0.8f);
            player.method_7353(class_2561.method_43471("lore.melrovex.sundial." + line)
                    .method_27695(class_124.field_1065, class_124.field_1056), true);
        }
        // Succeeds on both sides; the message and sound are only produced on the server.
        return class_1269.method_29236(level.field_9236);
    }

    public static class Entity extends class_2586 {
        /** The Bellstones, in the order they must be lit. */
        final List<class_2338> hours = new ArrayList<>();
        /** The face's hour graduations, parallel to {@link #hours}. */
        final List<class_2338> pips = new ArrayList<>();
        /** Stone that turns to seam once solved. */
        final List<class_2338> line = new ArrayList<>();
        /** Banded stone cleared once solved. */
        final List<class_2338> door = new ArrayList<>();
        /**
         * Index of the next stone that must be lit, from 0 up to hours.size(); equals the number
         * of pips set to crystal.
         */
        int progress;
        boolean open;
        /** Which hours were lit last look — the edge to read. */
        int wasLit;

        public Entity(class_2338 pos, class_2680 state) {
            super(ModBlockEntities.SUNDIAL, pos, state);
        }

        public void link(List<class_2338> hours, List<class_2338> pips,
                List<class_2338> line, List<class_2338> door) {
            set(this.hours, hours);
            set(this.pips, pips);
            set(this.line, line);
            set(this.door, door);
            progress = 0;
            open = false;
            // With wasLit at 0, stones that are already lit when linked count as newly lit on the
            // first check.
            wasLit = 0;
            method_5431();
        }

        static void set(List<class_2338> to, List<class_2338> from) {
            to.clear();
            to.addAll(from);
        }

        void tick(class_3218 level) {
            // Bit i of the mask stands for hours[i], so an int covers up to 32 stones.
            if (open || hours.isEmpty() || level.method_8510() % 2 != 0) return;
            int lit = 0;
            for (int i = 0; i < hours.size(); i++) {
                class_2680 s = level.method_8320(hours.get(i));
                if (s.method_26204() instanceof BellstoneBlock && s.method_11654(BellstoneBlock.LIT))
                    lit |= 1 << i;
            }
            // Keeps only stones lit now but not at the last check: wasLit 0b011 and lit 0b111 give
            // rung 0b100, so only the third stone is new. A stone that stays lit never rings again
            // until it goes out.
            int rung = lit & ~wasLit;
            wasLit = lit;
            if (rung == 0) return;

            // Only the first newly rung hour at or past the mark counts.
            for (int i = 0; i < hours.size(); i++) {
                // Stones below progress are ignored, so relighting one already counted neither
                // advances nor resets.
                if ((rung & 1 << i) == 0 || i < progress) continue;
                // With progress 2, a newly lit stone 2 moves progress to 3, while a newly lit
                // stone 4 resets it to 0.
                if (i == progress) {
                    progress++;
                    // pips is read with the same index, so it needs an entry for every hour; the
                    // pip only changes if it is still amber glass.
                    swap(level, pips.get(i), ModBlocks.AMBER_GLASS, ModBlocks.AMBER_CRYSTAL.method_9564());
                    level.method_8396(null, hours.get(i), class_3417.field_17265, class_3419.field_15245,
                            1.2f, 0.6f + i * 0.1f);
                    if (progress == hours.size()) solve(level);
                } else {
                    // Out of order: the marks reset.
                    for (int k = 0; k < progress; k++)
                        swap(level, pips.get(k), ModBlocks.AMBER_CRYSTAL, ModBlocks.AMBER_GLASS.method_9564());
                    progress = 0;
                    level.method_8396(null, hours.get(i), class_3417.field_19344, class_3419.field_15245, 1.2f, 0.6f);
                }
                // Returning after one stone means other stones that rang in the same check, even
                // stone 0 after a reset, stay uncounted until they go out and are lit again.
                method_5431();
                return;
            }
        }

        static void swap(class_3218 level, class_2338 at,
                class_2248 was, class_2680 to) {
            // Changes the cell only while it still holds was, so repeated swaps do nothing and
            // cells holding other blocks are left alone.
            if (level.method_8320(at).method_27852(was))
                level.method_8652(at, to, 3);
        }

        void solve(class_3218 level) {
            open = true;
            for (class_2338 b : line)
                swap(level, b, ModBlocks.FOUNDRY_STONE, ModBlocks.FOUNDRY_SEAM.method_9564());
            for (class_2338 b : door)
                if (level.method_8320(b).method_27852(ModBlocks.FOUNDRY_STONE_BANDED)) {
                    level.method_8652(b, class_2246.field_10124.method_9564(), 3);
                    // Eight motes burst from each cleared cell's centre with a small spread.
                    level.method_14199(new LightMoteOptions(0xF0A030), b.method_10263() + 0.5, b.method_10264() + 0.5,
                            b.method_10260() + 0.5, 8, 0.3, 0.3, 0.3, 0.03);
                }
            // Both solve sounds play at this entity's own position.
            level.method_8396(null, field_11867, class_3417.field_19167, class_3419.field_15245, 2.0f, 0.8f);
            level.method_8396(null, field_11867, class_3417.field_14703, class_3419.field_15245, 1.5f, 0.7f);
            method_5431();
        }

        @Override
        protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
            super.method_11007(tag, registries);
            tag.method_10566("hours", new class_2501(hours.stream().mapToLong(class_2338::method_10063).toArray()));
            tag.method_10566("pips", new class_2501(pips.stream().mapToLong(class_2338::method_10063).toArray()));
            tag.method_10566("line", new class_2501(line.stream().mapToLong(class_2338::method_10063).toArray()));
            tag.method_10566("door", new class_2501(door.stream().mapToLong(class_2338::method_10063).toArray()));
            // wasLit is not written, so it starts at 0 after loading and the first check treats
            // every lit stone as newly lit.
            tag.method_10569("progress", progress);
            tag.method_10556("open", open);
        }

        @Override
        protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
            super.method_11014(tag, registries);
            hours.clear();
            pips.clear();
            line.clear();
            door.clear();
            for (long l : tag.method_10565("hours")) hours.add(class_2338.method_10092(l));
            for (long l : tag.method_10565("pips")) pips.add(class_2338.method_10092(l));
            for (long l : tag.method_10565("line")) line.add(class_2338.method_10092(l));
            for (long l : tag.method_10565("door")) door.add(class_2338.method_10092(l));
            progress = tag.method_10550("progress");
            open = tag.method_10577("open");
        }
    }
}
