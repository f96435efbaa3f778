/*
 * Runs at the head of the static method_43563 on class_7430, before its own body, and sends a
 * Music.Kind.CALL event at the player's method_19538 position to Music.play.
 */
package com.melrovex.mixin;

import com.melrovex.music.Music;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_7430;
import net.minecraft.class_7444;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reports every instrument call on the server to the music system. */
@Mixin(class_7430.class)
public class InstrumentItemMixin {

    @Inject(method = "method_43563", at = @At("HEAD"))
    private static void melrovex$heard(class_1937 level, class_1657 player, class_7444 instrument,
            CallbackInfo ci) {
        if (level instanceof class_3218 server) {
            // Only class_3218 levels reach this call; -1 is passed where NoteBlockMixin passes the
            // note's field_11324 value.
            Music.play(server, player.method_19538(), Music.Kind.CALL, -1);
        }
    }
}
