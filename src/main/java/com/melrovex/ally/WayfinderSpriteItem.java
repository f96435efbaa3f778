/*
 * A boxed sprite item: used on a block in a server level, it spawns a sprite in the space in front
 * of the clicked face, owned by the player. The sprite takes the grace, look and name kept on the
 * stack, and one item is used up. grace and variant read the stack's custom data, falling back to
 * defaults, and the tooltip uses the same grace reading.
 */
package com.melrovex.ally;

import com.melrovex.MelrovexConfig;
import com.melrovex.registry.ModEntities;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3730;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * A Wayfinder Sprite at rest in its box. Used on a block, it releases the sprite, owned by the
 * player, with the grace, look and name the box kept.
 */
public class WayfinderSpriteItem extends class_1792 {

    public WayfinderSpriteItem(class_1792.class_1793 props) {
        super(props);
    }

    /** Grace stored in the box, or the configured maximum when none is stored. */
    static int grace(class_1799 stack) {
        // With no custom data or no "Grace" key, a fresh box reports the full configured maximum.
        class_9279 custom = stack.method_57824(class_9334.field_49628);
        return custom != null && custom.method_57450("Grace")
                ? custom.method_57461().method_10550("Grace")
                : MelrovexConfig.get().spriteGraceMax;
    }

    /** The sprite's look kept in the box (bone by default). */
    static int variant(class_1799 stack) {
        class_9279 custom = stack.method_57824(class_9334.field_49628);
        return custom != null && custom.method_57450("Variant")
                ? custom.method_57461().method_10550("Variant")
                : WayfinderSprite.BONE;
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1657 player = context.method_8036();
        // Only a server level with a player spawns anything; otherwise the method returns early
        // and the stack is left untouched.
        if (!(context.method_8045() instanceof class_3218 level) || player == null) {
            return class_1269.field_5812;
        }
        class_1799 stack = context.method_8041();
        // The clicked block offset by the clicked face, so the sprite appears beside the face
        // rather than inside the block.
        class_2338 at = context.method_8037().method_10093(context.method_8038());

        WayfinderSprite sprite = ModEntities.WAYFINDER_SPRITE.method_5883(level);
        if (sprite == null) {
            // A null entity aborts before any item is consumed.
            return class_1269.field_5814;
        }
        // Centred on the block, 0.3 above its floor, turned to the player's yaw with level pitch.
        sprite.method_5808(at.method_10263() + 0.5, at.method_10264() + 0.3, at.method_10260() + 0.5,
                player.method_36454(), 0.0F);
        sprite.method_5943(level, level.method_8404(at), class_3730.field_16471, null);
        sprite.setOwner(player.method_5667());
        sprite.setGrace(grace(stack));
        sprite.setVariant(variant(stack));
        // The custom name is copied only when the stack carries one.
        if (stack.method_57826(class_9334.field_49631)) {
            sprite.method_5665(stack.method_57824(class_9334.field_49631));
        }
        level.method_8649(sprite);
        level.method_8396(null, at, class_3417.field_43154, class_3419.field_15254, 1.0F, 1.2F);

        // Shrinks the stack only after the sprite was added to the level.
        stack.method_7934(1);
        return class_1269.field_21466;
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip,
                            class_1836 flag) {
        // Shows stored grace over the configured maximum, for example 7 of 10.
        tooltip.add(class_2561.method_43469("item.melrovex.wayfinder_sprite.grace",
                grace(stack), MelrovexConfig.get().spriteGraceMax).method_27692(class_124.field_1065));
    }
}
