/*
 * Defines the mod's single server-to-client effect packet and the helpers that send it. A payload
 * carries a kind code, an entity id where -1 means none, and an array of floats. Its codec writes
 * each integer as a shifted varint and each float as four raw bytes. init registers the payload
 * type with its codec, so it must run before any send. send narrows the doubles to floats and
 * delivers one payload to every player within 64 blocks of a point, while sendTo delivers it to a
 * single player.
 */
package com.melrovex.fx;

import com.melrovex.Melrovex;

import io.netty.buffer.ByteBuf;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * The whole FX network. One packet, one registry, one helper: every effect the mod draws is a
 * kind integer, an optional entity id and a list of floats.
 */
public final class Fx {
    /**
     * Only the integer value of a kind travels in the packet, so each constant needs its own
     * number. In the values below, 14 and 15 are unassigned, and 118 is the highest.
     */
    public static final int RIPPLE = 1;
    public static final int AFTERIMAGES = 2;
    public static final int STREAK = 3;
    public static final int SLASH_HANG = 4;
    public static final int SLASH_CUT = 5;
    public static final int WARN_CIRCLE = 6;
    public static final int SHOCKWAVE = 7;
    public static final int BEAM = 8;
    public static final int AIM_LINE = 9;
    public static final int ARC = 10;
    public static final int GROUND_RING = 11;
    public static final int HITSTOP = 12;
    public static final int IMPACT = 13;
    public static final int LINK_BREAK = 16;
    public static final int DEATH_BURST = 17;
    public static final int OVERDRIVE = 18;
    public static final int GLOW = 19;
    public static final int CONVERGE = 20;
    public static final int CONVERGE_STRIKE = 21;
    public static final int FOLD_CREASE = 22;
    public static final int FOLD_CRACKS = 23;
    public static final int FOLD_SHATTER = 24;
    public static final int FOLD_POSE = 25;
    public static final int FOLD_CRUSH = 26;
    public static final int FOLD_IMPACT_FRAME = 27;
    public static final int FOLD_SENSE = 28;
    public static final int FOLD_PILLAR = 29;
    public static final int FOLD_LOCK = 30;
    public static final int FOLD_STAR = 31;
    public static final int FOLD_RUBBLE = 32;
    public static final int FOLD_SPIRAL = 33;
    public static final int FOLD_MOTES = 34;
    public static final int FOLD_DOME = 35;
    public static final int FOLD_LIGHTS = 36;
    public static final int FOLD_AURA = 37;
    public static final int FOLD_TEAR = 38;
    public static final int SHARD_MARK = 39;
    public static final int SHARD_MARK_HIT = 40;
    public static final int PYLON_BREAK = 41;
    public static final int PYLON_FALL = 42;
    public static final int FOLD_COOLDOWN = 43;
    public static final int FOLD_PUNCH = 44;
    public static final int ANCHOR_CAGE = 45;
    public static final int ANCHOR_CAGE_RELEASE = 46;
    public static final int WARD = 47;
    public static final int WARD_HIT = 48;
    public static final int WARD_END = 49;
    public static final int CHANT_RING = 50;
    public static final int WALTZ = 51;
    public static final int WALTZ_ARC = 52;
    public static final int SENTINEL_LANCE = 53;
    public static final int SENTINEL_SWEEP = 54;
    public static final int JUGGLE_PATHS = 55;
    public static final int JUGGLE_BEAMS = 56;
    public static final int BRIGADE_CHAINS = 57;
    public static final int FOLD_GATE = 58;
    public static final int FOLD_BODY = 59;
    public static final int HERALD_SHAFT = 60;
    public static final int HERALD_HORN = 61;
    public static final int HERALD_TITLE = 62;
    public static final int HERALD_BELL = 63;
    public static final int HERALD_CONE_AIM = 64;
    public static final int HERALD_BLAST = 65;
    public static final int HERALD_SWEEP_WARN = 66;
    public static final int HERALD_SWEEP = 67;
    public static final int HERALD_CHIME = 68;
    public static final int HERALD_CHAIN = 69;
    public static final int HERALD_TURN = 70;
    public static final int HERALD_SHOCK = 71;
    public static final int HERALD_SPOKES = 72;
    public static final int HERALD_RAYS = 73;
    public static final int HERALD_MARK = 74;
    public static final int HERALD_MARK_BREAK = 75;
    public static final int HERALD_CHARGE = 76;
    public static final int HERALD_BEAM = 77;
    public static final int HERALD_HELD = 78;
    public static final int HERALD_RING = 79;
    public static final int HERALD_CRACK = 80;
    public static final int HERALD_SHATTER = 81;
    public static final int HERALD_APART = 82;
    public static final int HERALD_CORE = 83;

    public static final int HERALD_FOLD = 84;
    public static final int RING_LANCE = 85;
    public static final int CLARION_FORM = 86;
    public static final int CLARION_DIVE = 87;
    public static final int CLARION_FINALE = 88;
    public static final int CLARION_END = 89;
    public static final int CLARION_STANCE = 90;
    public static final int CLARION_NOTE = 91;
    public static final int CLARION_REQUIEM = 92;
    public static final int CLARION_LULLABY = 93;
    public static final int CLARION_FANFARE = 94;
    public static final int SALVAGED_LANCE = 95;
    public static final int SALVAGED_GUARD = 96;
    /**
     * Declaration order here does not follow numeric order. Only the assigned value matters.
     */
    public static final int HOLLOW_HOWL = 98;
    public static final int SALVAGED_BEAM = 97;

    public static final int TITHE_CUTSCENE = 99;
    public static final int SPIREWARDEN_HALO = 102;
    public static final int TITHE_GREY = 100;
    public static final int TITHE_TITLE = 101;

    public static final int TITHE_SUIT = 103;
    public static final int TITHE_DIVE = 104;
    public static final int TITHE_SLAM = 107;
    public static final int TITHE_PUNCH = 106;
    public static final int TITHE_ULT = 105;
    public static final int TITHE_MOMENTUM = 108;
    public static final int TITHE_OVERDRIVE = 109;
    public static final int DAWNLENS_SHOT = 110;
    public static final int TURRET_LANCE = 111;
    public static final int TURRET_GLASS = 112;

    public static final int CLEAVER = 113;
    public static final int GLASSWRIGHT = 114;
    /** The most floats read from a single payload. */
    public static final int MAX_DATA = 2048;
    public static final int PRISM_DISPERSION = 115;

    public static final int PRISM_ARCH = 116;
    public static final int PRISM_CRESCENDO = 117;
    public static final int PRISM_WAKE = 118;

    public record Payload(int kind, int entity, float[] data) implements class_8710 {
        /**
         * The id built from Melrovex.id("fx") names this payload type. It is the same TYPE that
         * init registers and that method_56479 reports.
         */
        public static final class_8710.class_9154<Payload> TYPE =
                new class_8710.class_9154<>(Melrovex.id("fx"));

        /**
         * Layout: kind, entity and float count as varints, then four bytes per float. For example,
         * kind 8, entity -1 and three floats take 1 + 1 + 1 + 12 = 15 bytes, because writeVarInt
         * stores 9, 0 and 4, each in one byte.
         */
        public static final class_9139<ByteBuf, Payload> CODEC = class_9139.method_56437(
                (buf, packet) -> {
                    writeVarInt(buf, packet.kind);
                    writeVarInt(buf, packet.entity);
                    writeVarInt(buf, packet.data.length);
                    for (float value : packet.data) {
                        buf.writeFloat(value);
                    }
                },
                buf -> {
                    int kind = readVarInt(buf);
                    int entity = readVarInt(buf);
                    // The count is capped at MAX_DATA, so a declared count of 5000 gives a
                    // 2048-element array and only 2048 floats are read.
                    int length = Math.min(readVarInt(buf), MAX_DATA);
                    float[] data = new float[length];
                    for (int i = 0; i < length; i++) {
                        data[i] = buf.readFloat();
                    }
                    return new Payload(kind, entity, data);
                });

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            // Returns the same TYPE that init registers with CODEC.
            return TYPE;
        }
    }

    public static void init() {
        // Registers the payload for the server-to-client play phase only.
        PayloadTypeRegistry.playS2C().register(Payload.TYPE, Payload.CODEC);
    }

    /** Sends to every player within 64 blocks of {@code near}. */
    public static void send(class_3218 level, class_243 near, int kind, int entity, double... data) {
        // Narrowing to float loses precision on large values. For example, 12345678.9 arrives as
        // 12345679.0.
        float[] floats = new float[data.length];
        for (int i = 0; i < data.length; i++) {
            floats[i] = (float) data[i];
        }
        // One payload instance is built and handed to every recipient.
        Payload payload = new Payload(kind, entity, floats);
        // Looks up players in this level within 64 blocks of near. When no one is in range,
        // nothing is sent.
        for (class_3222 player : PlayerLookup.around(level, near, 64)) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    /**
     * Sends with entity -1. An int argument placed right after kind binds to the overload above as
     * an entity id, so an integer meant as data must be written as a double, for example 5.0.
     */
    public static void send(class_3218 level, class_243 near, int kind, double... data) {
        send(level, near, kind, -1, data);
    }

    /** Sends to one player only. */
    public static void sendTo(class_3222 player, int kind, int entity, double... data) {
        // Same double-to-float narrowing as in send.
        float[] floats = new float[data.length];
        for (int i = 0; i < data.length; i++) {
            floats[i] = (float) data[i];
        }
        // Sent regardless of the player's distance from the effect.
        ServerPlayNetworking.send(player, new Payload(kind, entity, floats));
    }

    /** Shifted by one so that -1 (no entity) encodes as a single byte. */
    private static void writeVarInt(ByteBuf buf, int value) {
        // With the +1 shift, -1 becomes 0 and encodes as the single byte 0x00, and 200 becomes 201
        // and encodes as 0xC9 0x01.
        value++;
        // Emits seven bits per byte, low group first, with the high bit set while more bits
        // follow. The unsigned shift ensures negative results end too: -2 becomes -1, which takes
        // five bytes.
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        // The last byte has its high bit clear, which marks the end for readVarInt.
        buf.writeByte(value);
    }

    private static int readVarInt(ByteBuf buf) {
        int value = 0;
        int shift = 0;
        byte part;
        do {
            part = buf.readByte();
            // Each byte's low seven bits go in at an increasing shift, which undoes the
            // low-group-first order.
            value |= (part & 0x7F) << shift;
            shift += 7;
        } while ((part & 0x80) != 0 && shift < 35);
        // Removes the +1 shift, so a read of 0 gives back -1.
        return value - 1;
    }

    /**
     * Holds only static members, so it is never instantiated.
     */
    private Fx() {
    }
}
