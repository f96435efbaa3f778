/*
 * Listens at the head of class_2428.method_9592 and sends a Music.Kind.NOTE event to Music.play.
 * The event is placed at class_243.method_24953(pos) and carries the state's field_11324 value. It
 * is sent only when the level is a class_3218 and the state's field_11325 value answers true to
 * method_47889.
 */
package com.melrovex.mixin;

import com.melrovex.music.Music;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2428;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Reports each tunable note block note, with its pitch, to the music system. */
@Mixin(class_2428.class)
public class NoteBlockMixin {

    @Inject(method = "method_9592", at = @At("HEAD"))
    private void melrovex$heard(class_2680 state, class_1937 level, class_2338 pos, int event, int para,
            CallbackInfoReturnable<Boolean> cir) {
        // Both tests must pass; a state whose field_11325 value fails method_47889 sends nothing.
        if (level instanceof class_3218 server
                && state.method_11654(class_2428.field_11325).method_47889()) {
            Music.play(server, class_243.method_24953(pos), Music.Kind.NOTE,
                    state.method_11654(class_2428.field_11324));
        }
    }
}
