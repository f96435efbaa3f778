// Stand-in for Minecraft's class_5342 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** LootItemConditionType: the codec of a kind of loot condition. */
public record class_5342(MapCodec<? extends class_5341> codec) {
}
