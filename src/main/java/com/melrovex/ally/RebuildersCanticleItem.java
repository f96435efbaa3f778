package com.melrovex.ally;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * The Rebuilder's Canticle. Using it on the server teaches the player the Rebuilding; the record of
 * that is the {@code ModAttachments.REBUILDING} attachment on the player, not the item.
 *
 * <p>Used on the client, the Canticle opens the ritual screen through a client-set hook.
 */
public class RebuildersCanticleItem extends class_1792 {

    /** Set by the client to open the ritual screen; the server never references a client class. */
    public static Runnable openCanticle = () -> {};

    public RebuildersCanticleItem(class_1792.class_1793 props) {
        super(props);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // This runs on both sides. Only the client opens the screen, and only the server records
        // the learning, so the attachment is never set from the client.
        if (level.field_9236) {
            openCanticle.run();
        } else if (Rebuilding.learn(player)) {
            player.method_43496(class_2561.method_43471("item.melrovex.rebuilders_canticle.learned")
                    .method_27692(class_124.field_1065));
            level.method_43128(null, player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
                    class_3417.field_43154, class_3419.field_15248, 1.0F, 1.2F);
            level.method_43128(null, player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
                    class_3417.field_19167, class_3419.field_15248, 0.6F, 1.6F);
        }
        // The stack is returned as it was, so using the Canticle never consumes it.
        return class_1271.method_29237(stack, level.field_9236);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltipComponents,
                            class_1836 tooltipFlag) {
        tooltipComponents.add(class_2561.method_43471("item.melrovex.rebuilders_canticle.desc")
                .method_27695(class_124.field_1080, class_124.field_1056));
    }
}
