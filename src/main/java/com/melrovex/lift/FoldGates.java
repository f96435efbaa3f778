package com.melrovex.lift;

import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModParticles;
import com.melrovex.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * The Folding Gates.
 *
 * <p>Saved list of lit gates. A gate lit by a player pairs with that player's
 * newest waiting gate. Spire gates link a hub on floor 0 with the gates of the
 * spire's other floors.
 */
public class FoldGates extends class_18 {

    /**
     * The saved list is stored once per server under this name, whatever dimension a gate is in.
     */
    private static final String NAME = "melrovex_fold_gates";
    /**
     * A player's closing effect starts CLOSE_TICKS counted ticks before the fold. OPEN_TICKS - 1 =
     * 6 is the shortest wait any player gets.
     */
    public static final int CLOSE_TICKS = 6;
    public static final int OPEN_TICKS = 7;

    public static final int ASSEMBLE_TICKS = 12;

    /** One lit gate. */
    static final class Gate {
        final int id;
        final class_5321<class_1937> dimension;
        final FoldGateShape shape;
        final UUID owner;
        /** Id of the gate this one leads to; -1 while waiting. */
        int partner = -1;
        /** The spire this gate belongs to, if any, and the floor it opens onto. */
        long spire;
        int floor = -1;

        Gate(int id, class_5321<class_1937> dimension, FoldGateShape shape, UUID owner) {
            this.id = id;
            this.dimension = dimension;
            this.shape = shape;
            this.owner = owner;
        }

        /** A spire's gate on floor 0, which the player cycles between floors. */
        boolean hub() {
            return spire != 0 && floor == 0;
        }
    }

    private final List<Gate> gates = new ArrayList<>();
    /**
     * Ids start at 1 and only grow, and -1 marks no partner. The counter is saved as "next", so
     * ids are not reused after a reload.
     */
    private int nextId = 1;

    public static FoldGates get(MinecraftServer server) {
        return server.method_30002().method_17983()
                .method_17924(new class_18.class_8645(FoldGates::new, FoldGates::load, null), NAME);
    }

    /** Forgets travellers that have not stood in a gate for more than 10 ticks. */
    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            long now = server.method_3780();
            // This is the only place mustLeave, warned and the inside count return to their start.
            // It happens once an entity has had 11 or more ticks with no gate contact.
            TRAVELLERS.values().removeIf(t -> now - t.seen > 10L);
        });
    }

    /** The gate whose opening holds this block, if any. */
    Gate at(class_5321<class_1937> dimension, class_2338 pos) {
        // When openings overlap, the first match in list order wins.
        for (Gate g : gates) if (g.dimension.equals(dimension) && g.shape.contains(pos)) return g;
        return null;
    }

    Gate byId(int id) {
        for (Gate g : gates) if (g.id == id) return g;
        return null;
    }

    // ------------------------------------------------------------------
    // Lighting
    // ------------------------------------------------------------------

    /**
     * Opens a gate. Pairs it to the newest waiting gate of the same owner if
     * there is one — whatever dimension that one is in — and otherwise leaves
     * it waiting. No cost here.
     */
    public static void light(class_3218 level, FoldGateShape shape, class_1657 player) {
        FoldGates data = get(level.method_8503());

        Gate gate = new Gate(data.nextId++, level.method_27983(), shape, player.method_5667());
        Gate waiting = null;
        for (Gate g : data.gates) {
            // This owner's newest waiting gate wins, in any dimension. The new gate is added only
            // after the search, so it can never pair with itself.
            if (g.owner.equals(player.method_5667()) && g.partner < 0
                    && (waiting == null || g.id > waiting.id)) {
                waiting = g;
            }
        }
        data.gates.add(gate);
        if (waiting != null) {
            gate.partner = waiting.id;
            waiting.partner = gate.id;
        }
        data.method_80();
        class_2680 fill = ModBlocks.FOLDED_SPACE.method_9564()
                .method_11657(FoldedSpaceBlock.AXIS, shape.axis())
                .method_11657(FoldedSpaceBlock.PAIRED, waiting != null);
        for (class_2338 p : shape.inside()) level.method_8652(p, fill, 18);
        FoldStoneBlock.dress(level, shape, true);

        // show skips the waiting gate if its dimension or chunk is not loaded, and its blocks then
        // stay as they were.
        if (waiting != null) {
            // The waiting gate is now paired; update its blocks.
            data.show(level.method_8503(), waiting);
        }

        class_243 mid = middle(shape);
        level.method_43128(null, mid.field_1352, mid.field_1351, mid.field_1350,
                ModSounds.FOLD_GATE_LIGHT, class_3419.field_15245, 1.0f, 1.0f);
        level.method_14199(ModParticles.HALO_SPARK, mid.field_1352, mid.field_1351, mid.field_1350,
                30, shape.width() * 0.3, shape.height() * 0.3, 0.3, 0.05);

        player.method_7353(class_2561.method_43471(waiting != null
                ? "message.melrovex.fold_gate.paired" : "message.melrovex.fold_gate.waiting"), true);
    }

    /**
     * Opens a spire gate for one floor; floor 0 is the hub. Nothing is spent,
     * and nothing happens if a gate already holds the corner.
     */
    public static void lightSpire(class_3218 level, FoldGateShape shape, long spire, int floor) {
        FoldGates data = get(level.method_8503());
        // Lighting the same spire gate again does nothing, so its links are not rebuilt.
        if (data.at(level.method_27983(), shape.corner()) != null) return;
        // The owner is built from spire and floor, so a player's light() does not take spire gates
        // as that player's waiting gates.
        Gate gate = new Gate(data.nextId++, level.method_27983(), shape,
                new UUID(spire, floor));
        gate.spire = spire;
        gate.floor = floor;
        data.gates.add(gate);

        // A hub links every floor gate to itself; a floor gate links to the hub.
        Gate hub = data.hub(spire);
        if (gate.hub()) {
            // Every floor gate points at the hub, and the hub ends up on the last member in floor
            // order. With floors 1, 2 and 3, the hub leads to floor 3. Spire links are therefore
            // not symmetric.
            for (Gate m : data.members(spire)) {
                m.partner = gate.id;
                gate.partner = m.id;
                data.show(level.method_8503(), m);
            }
        } else if (hub != null) {
            // Lighting a floor gate also turns the hub toward it. The other floor gates keep
            // pointing at the hub.
            gate.partner = hub.id;
            hub.partner = gate.id;
            data.show(level.method_8503(), hub);
        }
        data.method_80();

        class_2680 fill = ModBlocks.FOLDED_SPACE.method_9564()
                .method_11657(FoldedSpaceBlock.AXIS, shape.axis())
                .method_11657(FoldedSpaceBlock.PAIRED, gate.partner >= 0);
        for (class_2338 p : shape.inside()) level.method_8652(p, fill, 18);
        FoldStoneBlock.dress(level, shape, true);

        class_243 mid = middle(shape);
        level.method_43128(null, mid.field_1352, mid.field_1351, mid.field_1350,
                ModSounds.FOLD_GATE_LIGHT, class_3419.field_15245, 1.0f, 1.0f);
        level.method_14199(ModParticles.HALO_SPARK, mid.field_1352, mid.field_1351, mid.field_1350,
                30, shape.width() * 0.3, shape.height() * 0.3, 0.3, 0.05);
    }

    private Gate hub(long spire) {
        for (Gate g : gates) if (g.spire == spire && g.hub()) return g;
        return null;
    }

    private List<Gate> members(long spire) {
        List<Gate> out = new ArrayList<>();
        for (Gate g : gates) if (g.spire == spire && g.floor > 0) out.add(g);
        out.sort((a, b) -> Integer.compare(a.floor, b.floor));
        return out;
    }

    // ------------------------------------------------------------------
    // Cycling
    // ------------------------------------------------------------------

    /**
     * Points a hub gate at the next floor gate of its spire. Returns false if
     * the block is not part of a hub gate.
     */
    static boolean cycle(class_3218 level, class_2338 pos, class_1657 player) {
        FoldGates data = get(level.method_8503());
        Gate gate = data.at(level.method_27983(), pos);
        // Returns false only when no hub gate is here. A hub with no floors still returns true
        // after its message.
        if (gate == null || !gate.hub()) return false;

        List<Gate> members = data.members(gate.spire);
        if (members.isEmpty()) {
            player.method_7353(class_2561.method_43471("message.melrovex.fold_gate.no_floors"), true);
            return true;
        }
        // at stays -1 when the hub's partner is not a member, which makes next the lowest floor.
        // With floors 1, 2 and 3 and the hub on floor 3, the index is (2 + 1) % 3 = 0, which is
        // floor 1.
        int at = -1;
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).id == gate.partner) at = i;
        }
        Gate next = members.get((at + 1) % members.size());
        gate.partner = next.id;
        data.method_80();
        data.show(level.method_8503(), gate);

        level.method_8396(null, pos, ModSounds.FOLD_GATE_LIGHT, class_3419.field_15245, 0.6f, 1.4f);
        player.method_7353(class_2561.method_43469("message.melrovex.fold_gate.leads_to",
                class_2561.method_43471("spire.melrovex.floor." + next.floor)), true);
        return true;
    }

    /**
     * Forgets the gate at this position and unpairs every gate that led to it;
     * a hub that loses its floor re-links to one of its other floors.
     */
    static void broken(class_3218 level, class_2338 pos) {
        FoldGates data = get(level.method_8503());
        Gate gate = data.at(level.method_27983(), pos);
        if (gate == null) return;
        data.gates.remove(gate);
        for (Gate g : data.gates) if (g.partner == gate.id) {
            g.partner = -1;
            // Each pass overwrites partner, so the hub ends on the highest remaining floor, or
            // stays at -1 if none remain. The broken gate is already out of the list and cannot be
            // picked.
            if (g.hub()) for (Gate m : data.members(g.spire)) g.partner = m.id;
            data.show(level.method_8503(), g);
        }
        data.method_80();
        FoldStoneBlock.dress(level, gate.shape, false);

        class_243 mid = middle(gate.shape);
        level.method_43128(null, mid.field_1352, mid.field_1351, mid.field_1350,
                ModSounds.FOLD_GATE_OUT, class_3419.field_15245, 1.0f, 1.0f);
    }

    // ------------------------------------------------------------------
    // Rendering the opening
    // ------------------------------------------------------------------

    /**
     * Makes a gate's blocks match it. Only gates in loaded chunks are touched.
     */
    void show(MinecraftServer server, Gate gate) {
        class_3218 level = server.method_3847(gate.dimension);
        // Only folded-space blocks whose PAIRED flag differs are rewritten. Blocks already
        // replaced by something else are left alone.
        if (level == null || !level.method_8477(gate.shape.corner())) return;
        boolean paired = gate.partner >= 0;
        for (class_2338 p : gate.shape.inside()) {
            class_2680 s = level.method_8320(p);
            if (s.method_27852(ModBlocks.FOLDED_SPACE)
                    && s.method_11654(FoldedSpaceBlock.PAIRED) != paired) {
                level.method_8652(p, s.method_11657(FoldedSpaceBlock.PAIRED, paired), 18);
            }
        }
    }

    static class_243 middle(FoldGateShape s) {
        class_2350 r = s.right();
        // With corner (10, 64, 20), right along +x, width 3 and height 4, this gives (11.5, 66,
        // 20.5).
        return class_243.method_24954(s.corner()).method_1031(0.5, s.height() / 2.0, 0.5)
                .method_1031(r.method_10148() * (s.width() - 1) / 2.0,
                        0.0, r.method_10165() * (s.width() - 1) / 2.0);
    }

    // ------------------------------------------------------------------
    // Crossing
    // ------------------------------------------------------------------

    /** Crossing state of one entity, keyed by its UUID. */
    private static final class Traveller {
        long seen = -1;
        long counted = -1;
        int inside;
        /** Set once it folds; cleared when the traveller is forgotten after
         *  staying out of gates. */
        boolean mustLeave;
        boolean warned;
    }

    /**
     * Shared by all levels, keyed by entity UUID, and never saved.
     */
    private static final Map<UUID, Traveller> TRAVELLERS = new HashMap<>();

    /** Counts time standing in a gate, and folds anything that has done it long
     *  enough. No cost here.
     *
     *  <p>{@code counted} keeps an entity that touches several gate blocks from
     *  being counted more than once per tick. */
    static void inside(class_3218 level, class_2338 pos, class_1297 entity) {
        long now = level.method_8503().method_3780();
        Traveller t = TRAVELLERS.computeIfAbsent(entity.method_5667(), u -> new Traveller());
        // Several gate blocks can report the same entity in one tick; only the first report
        // counts.
        if (t.counted == now) return;
        t.counted = now;
        // seen is refreshed even while mustLeave holds. Standing in the arrival gate therefore
        // keeps the entry alive and the flag set.
        t.seen = now;
        if (t.mustLeave || !entity.method_5822(false)) return;

        boolean player = entity instanceof class_1657;
        // Survival players wait at least OPEN_TICKS - 1 = 6 counted ticks, even if the configured
        // wait is lower. Other entities always wait 4.
        int wait = player
                ? (((class_1657) entity).method_31549().field_7477
                        ? 6  // creative players fold without the configured wait
                        : Math.max(OPEN_TICKS - 1, MelrovexConfig.get().foldGateWait))
                : 4;
        // This count grows before the gate is checked, so it also grows in an unpaired gate. If
        // that gate gets paired while the entity is still inside, the fold can come on the next
        // counted tick.
        t.inside++;

        FoldGates data = get(level.method_8503());
        Gate gate = data.at(level.method_27983(), pos);
        Gate partner = gate == null ? null : data.byId(gate.partner);
        if (partner == null) {
            // Unpaired gate: tell a player once.
            if (player && !t.warned) {
                // Set once per entry, so a player is warned again only after being forgotten.
                t.warned = true;
                level.method_43128(null, entity.method_23317(), entity.method_23318(), entity.method_23321(),
                        ModSounds.FOLD_GATE_NO_PAIR, class_3419.field_15245, 1.0f, 1.0f);
                ((class_1657) entity).method_7353(
                        class_2561.method_43471("message.melrovex.fold_gate.no_pair"), true);
            }
            return;
        }

        // Sent only on this exact tick. With a wait of 20 it fires at count 14 and passes 20 - 14
        // + 1 = 7 ticks left, equal to OPEN_TICKS. With the creative wait of 6 it fires at count 1
        // with 6 left.
        if (entity instanceof class_3222 sp && t.inside == Math.max(1, wait - CLOSE_TICKS)) {
            Fx.sendTo(sp, 58, sp.method_5628(), CLOSE_TICKS, OPEN_TICKS);
            class_243 g = middle(gate.shape);
            Fx.send(level, sp.method_19538(), 59, sp.method_5628(), new double[]{0,
                    wait - t.inside + 1, g.field_1352, g.field_1351, g.field_1350});
        }

        if (t.inside < wait) {
            if (t.inside % 4 == 0) {
                level.method_14199(ModParticles.HALO_SPARK,
                        entity.method_23317(), entity.method_23318() + entity.method_17682() * 0.5,
                        entity.method_23321(), 2, 0.3, 0.5, 0.3, 0.02);
            }
            return;
        }

        // Set before folding because the entity arrives inside the partner's opening. This flag
        // stops it folding straight back until init() forgets it.
        t.mustLeave = true;
        fold(level, entity, gate, partner);
    }

    /**
     * Teleports the entity to the middle of the partner gate's opening, in the
     * partner's dimension, with its momentum cleared.
     */
    private static void fold(class_3218 from, class_1297 entity, Gate gate, Gate partner) {
        class_3218 to = from.method_8503().method_3847(partner.dimension);
        FoldGates data = get(from.method_8503());
        // The far gate must still show folded space at its corner in a loaded level, or it is
        // dropped. Other gates still naming its id get null from byId and act as unpaired.
        if (to == null || !to.method_8320(partner.shape.corner()).method_27852(ModBlocks.FOLDED_SPACE)) {
            // The other half is gone: forget it and leave this gate unpaired.
            data.gates.remove(partner);
            gate.partner = -1;
            data.method_80();
            data.show(from.method_8503(), gate);
            return;
        }

        FoldGateShape s = partner.shape;
        class_2350 r = s.right();
        // The destination is the middle of the opening at floor level, not at the vertical middle
        // that middle() uses.
        class_243 dest = class_243.method_24954(s.corner()).method_1031(0.5, 0, 0.5)
                .method_1031(r.method_10148() * (s.width() - 1) / 2.0, 0, r.method_10165() * (s.width() - 1) / 2.0);

        // The entity turns a quarter turn when the two openings lie on different axes.
        float yaw = entity.method_36454() + (gate.shape.axis() == s.axis() ? 0 : 90);

        class_243 at = entity.method_19538();
        from.method_43128(null, at.field_1352, at.field_1351, at.field_1350, ModSounds.FOLD_GATE_FOLD,
                class_3419.field_15245, 1.0f, 1.0f);
        from.method_14199(ModParticles.HALO_SPARK, at.field_1352, at.field_1351 + entity.method_17682() * 0.5,
                at.field_1350, 16, 0.3, entity.method_17682() * 0.4, 0.3, 0.08);
        from.method_14199(ModParticles.CHOIR_SPARK, at.field_1352, at.field_1351 + entity.method_17682() * 0.5,
                at.field_1350, 10, 0.3, entity.method_17682() * 0.4, 0.3, 0.05);

        entity.method_18799(class_243.field_1353);
        entity.method_48105(to, dest.field_1352, dest.field_1351, dest.field_1350, Set.of(), yaw, entity.method_36455());

        if (entity instanceof class_1657) {
            class_243 g = middle(s);
            Fx.send(to, dest, 59, entity.method_5628(), new double[]{1,
                    ASSEMBLE_TICKS, g.field_1352, g.field_1351, g.field_1350});
        }
        to.method_43128(null, dest.field_1352, dest.field_1351, dest.field_1350,
                ModSounds.FOLD_GATE_FOLD, class_3419.field_15245, 1.0f, 1.2f);
        to.method_14199(ModParticles.HALO_SPARK, dest.field_1352, dest.field_1351 + 1, dest.field_1350,
                16, 0.3, 0.7, 0.3, 0.08);
        to.method_14199(ModParticles.CHOIR_SPARK, dest.field_1352, dest.field_1351 + 1, dest.field_1350,
                10, 0.3, 0.7, 0.3, 0.05);
    }
    // ------------------------------------------------------------------
    // Persistence
    // ------------------------------------------------------------------

    @SuppressWarnings("deprecation")
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (Gate g : gates) {
            class_2487 t = new class_2487();
            t.method_10569("id", g.id);
            t.method_10582("dim", g.dimension.method_29177().toString());
            t.method_10566("corner", class_2512.method_10692(g.shape.corner()));
            t.method_10582("axis", g.shape.axis().method_10174());
            t.method_10569("w", g.shape.width());
            t.method_10569("h", g.shape.height());
            t.method_25927("owner", g.owner);
            t.method_10569("partner", g.partner);
            // spire and floor are written only for spire gates. When they are absent on load,
            // spire stays 0 and floor stays -1.
            if (g.spire != 0) {
                t.method_10544("spire", g.spire);
                t.method_10569("floor", g.floor);
            }
            list.add(t);
        }
        tag.method_10566("gates", list);
        tag.method_10569("next", nextId);
        return tag;
    }

    @SuppressWarnings("deprecation")
    private static FoldGates load(class_2487 tag, class_7225.class_7874 registries) {
        FoldGates data = new FoldGates();
        for (class_2520 x : tag.method_10554("gates", 10)) {
            class_2487 t = (class_2487) x;
            class_2338 corner = class_2512.method_10691(t, "corner").orElse(null);
            // Entries without a readable corner are dropped, and byId then finds nothing for links
            // to them.
            if (corner == null) continue;
            class_5321<class_1937> dim = class_5321.method_29179(
                    class_7924.field_41223, class_2960.method_60654(t.method_10558("dim")));
            FoldGateShape shape = new FoldGateShape(corner,
                    class_2350.class_2351.method_10177(t.method_10558("axis")),
                    t.method_10550("w"), t.method_10550("h"));
            Gate g = new Gate(t.method_10550("id"), dim, shape, t.method_25926("owner"));
            g.partner = t.method_10550("partner");
            if (t.method_10545("spire")) {
                g.spire = t.method_10537("spire");
                g.floor = t.method_10550("floor");
            }
            data.gates.add(g);
        }
        // Kept at least 1, so a missing or zero "next" never hands out id 0.
        data.nextId = Math.max(1, tag.method_10550("next"));
        return data;
    }
}
