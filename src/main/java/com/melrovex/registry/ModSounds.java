/*
 * Creates the mod's sound events and registers each one as a static constant. Every field
 * initializer calls register, which turns a dotted path into an identifier through Melrovex.id and
 * passes it both to class_3414.method_47908 and to class_2378.method_10230 on
 * class_7923.field_41172. The registrations run when the JVM initializes the class, in the order
 * the fields are declared, so nothing is registered until some code touches the class, which is
 * what init is for. Other code reads the public constants and the three arrays, and nothing in
 * this class changes them after initialization.
 */
package com.melrovex.registry;

import com.melrovex.Melrovex;

import net.minecraft.class_2378;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

/** Sound events registered by the mod. */
public final class ModSounds {
    /**
     * Calls Melrovex.id(name) twice, once for the registry key and once for the sound object, so
     * both are built from the same path string. The field receives whatever method_10230 returns.
     * As a static method it can be called from the field initializers below, even though those run
     * during class initialization. Calling it a second time with a name already used here would
     * try to make a second entry under the same identifier.
     */
    private static class_3414 register(String name) {
        return class_2378.method_10230(class_7923.field_41172, Melrovex.id(name),
                class_3414.method_47908(Melrovex.id(name)));
    }

    // Scout
    public static final class_3414 SCOUT_AMBIENT = register("entity.scout.ambient");
    /**
     * Each scout constant maps to entity.scout. plus a lower-case suffix. For example,
     * SCOUT_GUARD_READY becomes entity.scout.guard_ready. Each initializer stands alone, so
     * reordering these lines only changes the order in which they are registered.
     */
    public static final class_3414 SCOUT_HURT = register("entity.scout.hurt");
    public static final class_3414 SCOUT_DEATH = register("entity.scout.death");
    public static final class_3414 SCOUT_ALERT = register("entity.scout.alert");
    public static final class_3414 SCOUT_BEAM_CHARGE = register("entity.scout.beam_charge");
    public static final class_3414 SCOUT_BEAM_FIRE = register("entity.scout.beam_fire");
    public static final class_3414 SCOUT_FOLD = register("entity.scout.fold");
    public static final class_3414 SCOUT_GUARD_READY = register("entity.scout.guard_ready");
    public static final class_3414 SCOUT_GUARD_BREAK = register("entity.scout.guard_break");
    public static final class_3414 SCOUT_MARK = register("entity.scout.mark");
    public static final class_3414 SCOUT_RECOVER = register("entity.scout.recover");
    /**
     * This constant is placed among the scout sounds but registers under entity.light_lance., so
     * its path does not share the entity.scout. prefix of its neighbours.
     */
    public static final class_3414 LIGHT_LANCE_HIT = register("entity.light_lance.hit");
    // ── Iaido ──────────────────────────────────────────────────────────────
    public static final class_3414 IAIDO_READY = register("entity.scout.iaido_ready");
    /**
     * Although the constant names start with IAIDO_, both paths sit under entity.scout., so they
     * resolve as entity.scout.iaido_ready and entity.scout.iaido_cut.
     */
    public static final class_3414 IAIDO_CUT = register("entity.scout.iaido_cut");

    // ── Scout leap, ray, swing and convergence ─────────────────────────────
    public static final class_3414 LEAP_CHARGE = register("entity.scout.leap_charge");
    /**
     * The leap, ray, swing, convergence, link break and last light constants drop SCOUT_ from
     * their names, yet every one of them registers under entity.scout.
     */
    public static final class_3414 LEAP_SLAM = register("entity.scout.leap_slam");
    public static final class_3414 RAY_CHARGE = register("entity.scout.ray_charge");
    public static final class_3414 RAY_FIRE = register("entity.scout.ray_fire");
    public static final class_3414 SWING = register("entity.scout.swing");
    public static final class_3414 CONVERGENCE = register("entity.scout.convergence");
    public static final class_3414 CONVERGENCE_CRESCENDO = register("entity.scout.convergence_crescendo");
    public static final class_3414 CONVERGENCE_STRIKE = register("entity.scout.convergence_strike");
    public static final class_3414 CONVERGENCE_SHATTER = register("entity.scout.convergence_shatter");
    public static final class_3414 LINK_BREAK = register("entity.scout.link_break");
    public static final class_3414 LAST_LIGHT = register("entity.scout.last_light");

    // Fold Gauntlet
    public static final class_3414 FOLD_PULL = register("item.fold_gauntlet.pull");
    /**
     * FOLD_ here refers to the gauntlet and uses the item.fold_gauntlet. prefix. The FOLD_GATE_
     * constants further down register under block.fold_gate. instead, so the shared FOLD_ start of
     * a name does not imply a shared path.
     */
    public static final class_3414 FOLD_PUSH = register("item.fold_gauntlet.push");
    public static final class_3414 FOLD_LIFT = register("item.fold_gauntlet.lift");
    public static final class_3414 FOLD_CHARGED = register("item.fold_gauntlet.charged");
    public static final class_3414 FOLD_FLICK = register("item.fold_gauntlet.flick");
    public static final class_3414 FOLD_LAUNCH = register("item.fold_gauntlet.launch");
    public static final class_3414 FOLD_SHATTER = register("item.fold_gauntlet.shatter");
    public static final class_3414 FOLD_SENSE = register("item.fold_gauntlet.sense");
    public static final class_3414 FOLD_EMPTY = register("item.fold_gauntlet.empty");
    public static final class_3414 FOLD_PUNCH = register("item.fold_gauntlet.punch");

    // Blocks
    public static final class_3414 BELLSTONE_RING = register("block.bellstone.ring");
    /**
     * Block sounds use the block. prefix with the block name as the second segment. For example,
     * BELLSTONE_FADE becomes block.bellstone.fade and SANCTUM_DOOR_CLOSE becomes
     * block.sanctum_door.close.
     */
    public static final class_3414 BELLSTONE_FADE = register("block.bellstone.fade");
    public static final class_3414 BELLSTONE_ATTUNE = register("block.bellstone.attune");
    public static final class_3414 MIRROR_TURN = register("block.mirror.turn");
    public static final class_3414 LIGHT_FONT_SWITCH = register("block.light_font.switch");
    public static final class_3414 SANCTUM_DOOR_OPEN = register("block.sanctum_door.open");
    public static final class_3414 SANCTUM_DOOR_CLOSE = register("block.sanctum_door.close");

    // Censer Priest
    public static final class_3414 PRIEST_AMBIENT = register("entity.censer_priest.ambient");
    /**
     * All twenty constants of this group, from PRIEST_AMBIENT to WALTZ_COLLAPSE, register under
     * entity.censer_priest.
     */
    public static final class_3414 PRIEST_HURT = register("entity.censer_priest.hurt");
    public static final class_3414 PRIEST_DEATH = register("entity.censer_priest.death");
    public static final class_3414 PRIEST_SHATTER = register("entity.censer_priest.shatter");
    public static final class_3414 PRIEST_WINDUP = register("entity.censer_priest.windup");
    public static final class_3414 PRIEST_HOLD = register("entity.censer_priest.hold");
    public static final class_3414 PRIEST_SWEEP = register("entity.censer_priest.sweep");
    public static final class_3414 PRIEST_HIT = register("entity.censer_priest.hit");
    public static final class_3414 PRIEST_WARD = register("entity.censer_priest.ward");
    /**
     * The WARD_, CHANT_ and WALTZ_ constants drop PRIEST_ from their names but keep the priest
     * path. For example, WARD_LOCK becomes entity.censer_priest.ward_lock and WALTZ_BELL becomes
     * entity.censer_priest.waltz_bell.
     */
    public static final class_3414 WARD_LOCK = register("entity.censer_priest.ward_lock");
    public static final class_3414 WARD_CRACK = register("entity.censer_priest.ward_crack");
    public static final class_3414 WARD_BREAK = register("entity.censer_priest.ward_break");
    public static final class_3414 PRIEST_CHANT = register("entity.censer_priest.chant");
    public static final class_3414 CHANT_PULSE = register("entity.censer_priest.chant_pulse");
    public static final class_3414 CHANT_BREAK = register("entity.censer_priest.chant_break");
    public static final class_3414 WALTZ_CHORD = register("entity.censer_priest.waltz_chord");
    public static final class_3414 WALTZ_PANE = register("entity.censer_priest.waltz_pane");
    public static final class_3414 WALTZ_ARC = register("entity.censer_priest.waltz_arc");
    public static final class_3414 WALTZ_BELL = register("entity.censer_priest.waltz_bell");
    public static final class_3414 WALTZ_COLLAPSE = register("entity.censer_priest.waltz_collapse");

    // Halo Sentinel
    public static final class_3414 SENTINEL_AMBIENT = register("entity.halo_sentinel.ambient");
    /**
     * Each SENTINEL_ constant maps to entity.halo_sentinel. plus its lower-case suffix, so
     * SENTINEL_WHIRR becomes entity.halo_sentinel.whirr.
     */
    public static final class_3414 SENTINEL_HURT = register("entity.halo_sentinel.hurt");
    public static final class_3414 SENTINEL_DEATH = register("entity.halo_sentinel.death");
    public static final class_3414 SENTINEL_FOCUS = register("entity.halo_sentinel.focus");
    public static final class_3414 SENTINEL_LOCK = register("entity.halo_sentinel.lock");
    public static final class_3414 SENTINEL_LANCE = register("entity.halo_sentinel.lance");
    public static final class_3414 SENTINEL_VENT = register("entity.halo_sentinel.vent");
    public static final class_3414 SENTINEL_SWEEP = register("entity.halo_sentinel.sweep");
    public static final class_3414 SENTINEL_THROW = register("entity.halo_sentinel.throw");
    public static final class_3414 SENTINEL_WHIRR = register("entity.halo_sentinel.whirr");
    public static final class_3414 SENTINEL_CATCH = register("entity.halo_sentinel.catch");
    public static final class_3414 SENTINEL_SLAM = register("entity.halo_sentinel.slam");

    // Bell Warden
    public static final class_3414 WARDEN_AMBIENT = register("entity.bell_warden.ambient");
    /**
     * WARDEN_ in the constant names corresponds to bell_warden in the path, so WARDEN_BELL_BREAK
     * becomes entity.bell_warden.bell_break.
     */
    public static final class_3414 WARDEN_HURT = register("entity.bell_warden.hurt");
    public static final class_3414 WARDEN_DEATH = register("entity.bell_warden.death");
    public static final class_3414 WARDEN_STEP = register("entity.bell_warden.step");
    public static final class_3414 WARDEN_TOLL = register("entity.bell_warden.toll");
    public static final class_3414 WARDEN_BELL_BREAK = register("entity.bell_warden.bell_break");
    public static final class_3414 WARDEN_SWING = register("entity.bell_warden.swing");
    public static final class_3414 WARDEN_SMASH = register("entity.bell_warden.smash");
    public static final class_3414 WARDEN_DRAG = register("entity.bell_warden.drag");

    // Fold Gate
    public static final class_3414 FOLD_GATE_LIGHT = register("block.fold_gate.light");
    /**
     * The gate sounds register under block.fold_gate. and are separate entries from the
     * item.fold_gauntlet. sounds above.
     */
    public static final class_3414 FOLD_GATE_FOLD = register("block.fold_gate.fold");
    public static final class_3414 FOLD_GATE_AMBIENT = register("block.fold_gate.ambient");
    public static final class_3414 FOLD_GATE_NO_PAIR = register("block.fold_gate.no_pair");
    public static final class_3414 FOLD_GATE_OUT = register("block.fold_gate.out");

    // Chasm City interactives
    public static final class_3414 HYMNAL_CHIME = register("block.hymnal_lattice.chime");
    public static final class_3414 SPIRE_CLEARED = register("block.spire.cleared");
    /**
     * The lift constants sit in the Chasm City group next to block sounds but register under
     * entity.halo_platform. HALO_LIFT_ in the name maps to halo_platform in the path.
     */
    public static final class_3414 HALO_LIFT_START = register("entity.halo_platform.start");
    public static final class_3414 HALO_LIFT_MOVE = register("entity.halo_platform.move");
    public static final class_3414 HALO_LIFT_ARRIVE = register("entity.halo_platform.arrive");

    // Anchor Spikes
    public static final class_3414 ANCHOR_THROW = register("item.anchor_spikes.throw");
    /**
     * ANCHOR_ constants register under item.anchor_spikes., the same item.<name>.<suffix> layout
     * the gauntlet uses.
     */
    public static final class_3414 ANCHOR_PIN = register("item.anchor_spikes.pin");
    public static final class_3414 ANCHOR_STICK = register("item.anchor_spikes.stick");
    public static final class_3414 ANCHOR_PAD = register("item.anchor_spikes.pad");
    public static final class_3414 ANCHOR_SNAP = register("item.anchor_spikes.snap");
    public static final class_3414 ANCHOR_RETURN = register("item.anchor_spikes.return");
    public static final class_3414 ANCHOR_EMPTY = register("item.anchor_spikes.empty");
    public static final class_3414 ANCHOR_RELEASE = register("item.anchor_spikes.release");

    // Wayward Pilgrim
    public static final class_3414 PILGRIM_AMBIENT = register("entity.wayward_pilgrim.ambient");
    /**
     * Every pilgrim constant, including the singing ones below, registers under
     * entity.wayward_pilgrim.
     */
    public static final class_3414 PILGRIM_HURT = register("entity.wayward_pilgrim.hurt");
    public static final class_3414 PILGRIM_DEATH = register("entity.wayward_pilgrim.death");
    public static final class_3414 PILGRIM_YES = register("entity.wayward_pilgrim.yes");
    public static final class_3414 PILGRIM_NO = register("entity.wayward_pilgrim.no");
    public static final class_3414 PILGRIM_BLESS = register("entity.wayward_pilgrim.bless");
    /** Sung register: low, mid and high voice. */
    public static final class_3414 PILGRIM_SING_LOW = register("entity.wayward_pilgrim.sing_low");
    public static final class_3414 PILGRIM_SING_MID = register("entity.wayward_pilgrim.sing_mid");
    public static final class_3414 PILGRIM_SING_HIGH = register("entity.wayward_pilgrim.sing_high");
    /**
     * These two follow the three singing entries but are separate events with their own paths, hum
     * and hymn.
     */
    public static final class_3414 PILGRIM_HUM = register("entity.wayward_pilgrim.hum");
    public static final class_3414 PILGRIM_HYMN = register("entity.wayward_pilgrim.hymn");

    // Boss arena themes
    public static final class_3414 MUSIC_HERALD_ARRIVAL = register("music.herald.arrival");
    /**
     * Music tracks use a music.<boss>.<stage> path. Herald and tithe register six stages each.
     * Glasswright registers five: it starts at waking rather than arrival and has no last_stand
     * entry.
     */
    public static final class_3414 MUSIC_HERALD_PHASE1 = register("music.herald.phase1");
    public static final class_3414 MUSIC_HERALD_TURN = register("music.herald.turn");
    public static final class_3414 MUSIC_HERALD_PHASE2 = register("music.herald.phase2");
    public static final class_3414 MUSIC_HERALD_LAST_STAND = register("music.herald.last_stand");
    public static final class_3414 MUSIC_HERALD_DEATH = register("music.herald.death");
    public static final class_3414 MUSIC_TITHE_ARRIVAL = register("music.tithe.arrival");
    public static final class_3414 MUSIC_TITHE_PHASE1 = register("music.tithe.phase1");
    public static final class_3414 MUSIC_TITHE_CHANGE = register("music.tithe.change");
    public static final class_3414 MUSIC_TITHE_PHASE2 = register("music.tithe.phase2");
    public static final class_3414 MUSIC_TITHE_LAST_STAND = register("music.tithe.last_stand");
    public static final class_3414 MUSIC_TITHE_DEATH = register("music.tithe.death");
    public static final class_3414 MUSIC_GLASSWRIGHT_WAKING = register("music.glasswright.waking");
    public static final class_3414 MUSIC_GLASSWRIGHT_PHASE1 = register("music.glasswright.phase1");
    public static final class_3414 MUSIC_GLASSWRIGHT_TURN = register("music.glasswright.turn");
    public static final class_3414 MUSIC_GLASSWRIGHT_PHASE2 = register("music.glasswright.phase2");
    public static final class_3414 MUSIC_GLASSWRIGHT_DEATH = register("music.glasswright.death");

    // ── Prism Edge special ─────────────────────────────────────────────────
    public static final class_3414 PRISM_CRESCENDO = register("item.prism_edge.crescendo");

    // ── Clarion ────────────────────────────────────────────────────────────
    /** Calling notes, one per key. */
    public static final class_3414[] CLARION_KEY = {
            register("item.clarion.key_0"), register("item.clarion.key_1"),
            register("item.clarion.key_2"), register("item.clarion.key_3")};
    /** Replayed notes, one per key. */
    public static final class_3414[] CLARION_REPLAY = {
            register("item.clarion.replay_0"), register("item.clarion.replay_1"),
            register("item.clarion.replay_2"), register("item.clarion.replay_3")};
    /**
     * Index i of CLARION_KEY holds the sound registered as key_i, and index i of CLARION_REPLAY
     * holds the one registered as replay_i. Both arrays therefore have length four and share
     * indices 0 to 3, and any index outside that range throws ArrayIndexOutOfBoundsException.
     */
    public static final class_3414 CLARION_RECOGNISED_HIGH = register("item.clarion.recognised_high");
    public static final class_3414 CLARION_RECOGNISED_LOW = register("item.clarion.recognised_low");
    public static final class_3414 CLARION_SONG_LULLABY = register("item.clarion.song_lullaby");
    public static final class_3414 CLARION_SONG_REQUIEM = register("item.clarion.song_requiem");
    /**
     * Holds two entries, fanfare_0 at index 0 and fanfare_1 at index 1. They are distinct from the
     * single CLARION_FANFARE event registered on the next line.
     */
    public static final class_3414[] CLARION_FANFARE_NOTE = {
            register("item.clarion.fanfare_0"), register("item.clarion.fanfare_1")};
    public static final class_3414 CLARION_FANFARE = register("item.clarion.fanfare");

    /**
     * Has no body. Invoking a static method makes the JVM run the class's static initializers
     * first, so the first call registers every constant above. Later calls do nothing, since a
     * class is initialized only once.
     */
    public static void init() {}
    /**
     * The private constructor blocks instantiation, leaving the class as a holder of static
     * constants.
     */
    private ModSounds() {}
}
