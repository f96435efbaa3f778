/*
 * Loot condition record decoded through CODEC; test resolves the set id with ArmourSet.byId and
 * passes when any of three context entities is a player wearing at least pieces of it.
 * method_29325 ties the condition to the registered ModLoot.WEARING_SET type.
 */
package com.melrovex.gear;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.melrovex.registry.ModLoot;

import java.util.List;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_169;
import net.minecraft.class_181;
import net.minecraft.class_47;
import net.minecraft.class_5341;
import net.minecraft.class_5342;

/**
 * Loot-table condition: passes if the last player to deal damage, the killer or the looted entity is
 * a player wearing at least {@code pieces} of the named set.
 */
public record WearingSetCondition(String set, int pieces) implements class_5341 {

    /**
     * pieces is limited to 1 through 4 and defaults to 4 when omitted, so a bare set name asks for
     * the full set.
     */
    public static final MapCodec<WearingSetCondition> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.STRING.fieldOf("set").forGetter(WearingSetCondition::set),
            Codec.intRange(1, 4).optionalFieldOf("pieces", 4).forGetter(WearingSetCondition::pieces))
            .apply(instance, WearingSetCondition::new));

    @Override
    public class_5342 method_29325() {
        return ModLoot.WEARING_SET;
    }

    @Override
    public Set<class_169<?>> method_293() {
        return Set.of();
    }

    @Override
    public boolean test(class_47 context) {
        ArmourSet armour = ArmourSet.byId(set);
        // An unknown set id makes the condition fail rather than throw.
        if (armour == null) {
            return false;
        }
        // Entities are checked in this order and the first qualifying player passes; an entry that
        // is not a player, null included, is skipped.
        for (class_169<? extends class_1297> param : List.of(class_181.field_1233,
                class_181.field_1230, class_181.field_1226)) {
            class_1297 entity = context.method_296(param);
            if (entity instanceof class_1657 player && armour.worn(player) >= pieces) {
                return true;
            }
        }
        return false;
    }
}
