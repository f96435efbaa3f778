package com.melrovex.foundry;

import net.fabricmc.fabric.api.registry.LandPathNodeTypesRegistry;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_7;

/**
 * A pool of molten glass: it has no collision, slows whatever wades through
 * it, sets it alight and burns it. Items falling into it melt.
 */
public class MoltenGlassBlock extends class_2248 {

  public MoltenGlassBlock(class_4970.class_2251 properties) {
    super(properties);
  }

  public static void init(class_2248 self) {
    // Registers pathfinding node types so mobs treat the pool differently from plain ground.
    LandPathNodeTypesRegistry.register(self, class_7.field_14, class_7.field_9);
  }

  @Override
  protected class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
    // No collision lets entities enter the block, which is what makes the inside-block callback
    // fire.
    return class_259.method_1073();
  }

  @Override
  protected void method_9548(class_2680 state, class_1937 level, class_2338 pos, class_1297 entity) {
    // Slowing runs on both sides so client movement matches the server.
    entity.method_5844(state, new class_243(0.6, 0.25, 0.6)); // flows slow: wading through it drags
    if (level.field_9236) return;
    if (entity instanceof class_1542 item) {
      item.method_31472(); // it falls, it melts
      return;
    }
    // Fire-immune entities skip both the fire and the 4 damage, which is reapplied on every
    // contact tick.
    if (!entity.method_5753()) {
      entity.method_5639(8.0F);
      entity.method_5643(level.method_48963().method_48817(), 4.0F);
    }
  }
}
