/*
 * Block for the forge heart. Its state carries a design and an awake flag, starting as dusk and
 * not awake. Using a core item hands the stack to the block entity on the server. Otherwise a
 * sneaking use removes the core, a use on an awake heart opens its menu, and any other use reports
 * what is still lacking. Replacing the block with a different one drops the entity's contents, and
 * the entity ticks only on the server.
 */
package com.melrovex.forge;

import com.mojang.serialization.MapCodec;
import com.melrovex.registry.ModBlockEntities;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2769;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_9062;

import org.jetbrains.annotations.Nullable;

/**
 * The forge heart — the centre of a built forge. Using a forge core on it inserts the core; an
 * empty-handed right-click reports missing stones/pillars or a missing core, opens the forge once
 * awake, and removes the core when sneaking. All core state lives in {@link ForgeHeartBlockEntity}.
 */
public class ForgeHeartBlock extends class_2237 {
    public static final MapCodec<ForgeHeartBlock> CODEC = method_54094(ForgeHeartBlock::new);

    public ForgeHeartBlock(class_4970.class_2251 settings) {
        super(settings);
        // Both properties come from ForgePartBlock, so the heart and its parts share them; they
        // must also be listed in the state builder below or this default state cannot set them.
        this.method_9590(this.field_10647.method_11664()
                .method_11657(ForgePartBlock.DESIGN, ForgeDesign.DUSK)
                .method_11657(ForgePartBlock.AWAKE, false));
    }

    @Override
    protected MapCodec<ForgeHeartBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(new class_2769[]{ForgePartBlock.DESIGN, ForgePartBlock.AWAKE});
    }

    @Override
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos,
                                      class_1657 player, class_1268 hand, class_3965 hit) {
        // Only forge-core stacks are handled here; anything else returns before the block entity
        // is touched.
        if (!(stack.method_7909() instanceof ForgeCoreItem)) return class_9062.field_47731;
        // Insertion happens only on the server; the client just gets the side-dependent success
        // result below.
        if (!level.field_9236 && level.method_8321(pos) instanceof ForgeHeartBlockEntity heart) {
            heart.insertCore(player, stack);
        }
        return class_9062.method_55644(level.field_9236);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
                                      class_3965 hit) {
        // The client reports success at once; every real decision is made on the server.
        if (level.field_9236) return class_1269.field_5812;
        if (!(level.method_8321(pos) instanceof ForgeHeartBlockEntity heart)) return class_1269.field_5811;
        // Sneaking wins over opening, so a sneaking use on an awake forge removes the core
        // instead.
        if (player.method_5715()) {
            heart.removeCore(player);
            return class_1269.field_21466;
        }
        if (heart.awake) {
            player.method_17355(heart);
            return class_1269.field_21466;
        }
        // Messages follow a fixed priority: structure gaps first, then a missing core, and
        // otherwise waking. For example, 2 missing stones and 0 missing pillars give the missing
        // message with 2 and 0, even when no core is inserted.
        int stones = ForgeStructure.missingStones(level, pos);
        int pillars = ForgeStructure.missingPillars(level, pos);
        class_2561 message;
        if (stones > 0 || pillars > 0) {
            message = class_2561.method_43469("message.melrovex.forge.missing", stones, pillars);
        } else if (!heart.hasCore()) {
            message = class_2561.method_43471("message.melrovex.forge.no_core");
        } else {
            message = class_2561.method_43471("message.melrovex.forge.waking");
        }
        // Passing true shows the message above the hotbar rather than in chat.
        player.method_7353(message, true);
        return class_1269.field_21466;
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean moved) {
        // Only a change to a different block drops the contents. A state change on the same block,
        // such as the awake flag flipping, keeps them.
        if (!state.method_27852(newState.method_26204()) && level.method_8321(pos) instanceof ForgeHeartBlockEntity heart) {
            heart.dropContents();
        }
        super.method_9536(state, level, pos, newState, moved);
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new ForgeHeartBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state,
                                                             class_2591<T> type) {
        // The client gets no ticker; on the server the lambda is used only when the type matches
        // the forge heart's block entity type.
        if (level.field_9236) return null;
        return method_31618(type, ModBlockEntities.FORGE_HEART,
                (tickLevel, tickPos, tickState, blockEntity) -> ForgeHeartBlockEntity.serverTick(tickLevel, tickPos, tickState, blockEntity));
    }
}
