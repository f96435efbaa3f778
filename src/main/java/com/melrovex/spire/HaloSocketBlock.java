/*
 * Turns a socket into the place where floor crests are collected. Using a spire sigil records that
 * sigil's floor in the HaloSocketBlockEntity. On the server it then plays feedback and asks
 * LandingSpires.tryForge to light the Forge. Using the socket with anything else, or with a floor
 * that is already set, falls through to the default interaction. Until the socket is forged, both
 * a sigil use and an empty-handed use show the player a status line.
 */
package com.melrovex.spire;

import com.mojang.serialization.MapCodec;
import com.melrovex.registry.ModParticles;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_9062;

import org.jetbrains.annotations.Nullable;

/**
 * The seal of a Landing Spire. Using a spire sigil on it sets that floor's
 * crest (the sigil is consumed outside creative). After every crest set the
 * Forge is tried; until it is lit, the player is told how far the seal is.
 */
public class HaloSocketBlock extends class_2237 {
    /**
     * Codec built from the properties constructor, returned by method_53969 below.
     */
    public static final MapCodec<HaloSocketBlock> CODEC = method_54094(HaloSocketBlock::new);

    public HaloSocketBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<HaloSocketBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Override
    public @Nullable class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new HaloSocketBlockEntity(pos, state);
    }

    @Override
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 level,
                                      class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // Negative floors are refused because the entity stores floors as bits of an int, and a
        // negative shift count would silently land on a high bit.
        if (!(stack.method_7909() instanceof SpireSigilItem sigil) || sigil.floor() < 0
                || !(level.method_8321(pos) instanceof HaloSocketBlockEntity be)) {
            return class_9062.field_47731;
        }
        // A floor that is already set is refused before anything is spent, so a duplicate sigil is
        // not consumed.
        if (be.has(sigil.floor())) {
            return class_9062.field_47731;
        }

        // State changes, item use, sound and particles happen only on the server world; the client
        // only reports the result.
        if (level instanceof class_3218 sl) {
            be.set(sigil.floor());
            // One sigil is used up unless the player's creative flag is set.
            if (!player.method_31549().field_7477) stack.method_7934(1);
            // Pitch rises with each crest, read after set(): the third crest gives 0.8 + 0.1 × 3 =
            // 1.1.
            sl.method_8396(null, pos, class_3417.field_43154, class_3419.field_15245,
                    1.2f, 0.8f + 0.1f * be.count());
            sl.method_14199(ModParticles.CHOIR_GLASS, pos.method_10263() + 0.5, pos.method_10264() + 1.6,
                    pos.method_10260() + 0.5, 6, 0.3, 0.2, 0.3, 0.03);
            // Try the Forge after every crest set.
            LandingSpires.tryForge(sl, pos);
            // Checked after tryForge, because that call may light the Forge. Once it is lit, the
            // count message no longer applies.
            if (!be.forged()) status(sl, pos, be, player);
        }

        // Gives a side-dependent success whenever a valid new floor was offered, including on the
        // client where nothing was changed.
        return class_9062.method_55644(level.field_9236);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
                                      class_3965 hit) {
        // An empty-handed use only reports status, and only while the socket is unforged.
        if (level instanceof class_3218 sl && level.method_8321(pos) instanceof HaloSocketBlockEntity be && !be.forged()) {
            status(sl, pos, be, player);
        }
        return class_1269.method_29236(level.field_9236);
    }

    /**
     * Sends the status to the player as a gray action-bar message; the boolean true sends it there
     * rather than to chat.
     */
    private static void status(class_3218 level, class_2338 pos, HaloSocketBlockEntity be, class_1657 player) {
        // With every crest set but the seal not yet rung, say it's waiting
        // instead of repeating the count.
        class_2561 text = be.full() && !LandingSpires.sealRung(level, pos)
                ? class_2561.method_43471("message.melrovex.halo_socket.waiting")
                : class_2561.method_43469("message.melrovex.halo_socket.count", be.count());
        player.method_7353(text.method_27661().method_27692(class_124.field_1076), true);
    }
}
