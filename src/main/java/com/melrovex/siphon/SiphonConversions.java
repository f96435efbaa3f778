/*
 * Maps a natural block state to a withered replacement by walking an ordered rule list, where each
 * rule pairs a block tag with one target block and a Kind. drained() picks the first rule whose
 * tag the state carries, builds the target's default state and copies every property both states
 * share. It then refuses the change for persistent leaves, or when a fluid would be lost. kind()
 * searches the same list from the target side, so a target's Kind comes from the first rule naming
 * that block.
 */
package com.melrovex.siphon;

import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModTags;

import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2397;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_6862;

import org.jetbrains.annotations.Nullable;

/**
 * Natural blocks -> their withered counterparts, data-driven: each entry is a source tag plus a
 * target block. Target states keep the properties they share with the source.
 */
public final class SiphonConversions {
    /** Category of a drained target block. */
    public enum Kind {
        COVER,
        SOIL,
        CRUST,
        DEEP
    }

    /**
     * One mapping: any state in the natural tag converts to the drained block's default state, and
     * kind() reports this rule's Kind for that block.
     */
    private record Rule(class_6862<class_2248> natural, class_2248 drained, Kind kind) {}

    /**
     * Order matters in both directions: drained() stops at the first tag a state is in, so a block
     * in two tags only gets the earlier target, and kind() stops at the first rule naming a
     * target.
     */
    private static final List<Rule> RULES = List.of(
            // First match wins.
            new Rule(ModTags.DRAINS_TO_SIPHONED_TURF, ModBlocks.SIPHONED_TURF, Kind.SOIL),
            new Rule(ModTags.DRAINS_TO_ASHEN_SOIL, ModBlocks.ASHEN_SOIL, Kind.SOIL),
            new Rule(ModTags.DRAINS_TO_ASHEN_LOG, ModBlocks.ASHEN_LOG, Kind.COVER),
            new Rule(ModTags.DRAINS_TO_WITHERED_LEAVES, ModBlocks.WITHERED_LEAVES, Kind.COVER),
            new Rule(ModTags.DRAINS_TO_TALL_PALE_STALKS, ModBlocks.TALL_PALE_STALKS, Kind.COVER),
            new Rule(ModTags.DRAINS_TO_PALE_STALKS, ModBlocks.PALE_STALKS, Kind.COVER),
            new Rule(ModTags.drainsTo("glassed_sand"), ModBlocks.GLASSED_SAND, Kind.CRUST),
            new Rule(ModTags.drainsTo("withered_cactus"), ModBlocks.WITHERED_CACTUS, Kind.COVER),
            new Rule(ModTags.drainsTo("ashen_terracotta"), ModBlocks.ASHEN_TERRACOTTA, Kind.DEEP),
            new Rule(ModTags.drainsTo("ashen_snow"), ModBlocks.ASHEN_SNOW, Kind.COVER),
            new Rule(ModTags.drainsTo("ashen_snow_block"), ModBlocks.ASHEN_SNOW_BLOCK, Kind.SOIL),
            new Rule(ModTags.drainsTo("milky_ice"), ModBlocks.MILKY_ICE, Kind.SOIL),
            new Rule(ModTags.drainsTo("withered_kelp"), ModBlocks.WITHERED_KELP, Kind.COVER),
            new Rule(ModTags.drainsTo("withered_lily_pad"), ModBlocks.WITHERED_LILY_PAD, Kind.COVER),
            new Rule(ModTags.drainsTo("dry_reeds"), ModBlocks.DRY_REEDS, Kind.COVER),
            new Rule(ModTags.drainsTo("withered_moss"), ModBlocks.WITHERED_MOSS, Kind.SOIL),
            new Rule(ModTags.drainsTo("withered_moss_carpet"), ModBlocks.WITHERED_MOSS_CARPET, Kind.COVER),
            new Rule(ModTags.drainsTo("dry_vines"), ModBlocks.DRY_VINES, Kind.COVER),
            new Rule(ModTags.drainsTo("withered_mushroom"), ModBlocks.WITHERED_MUSHROOM, Kind.COVER),
            new Rule(ModTags.drainsTo("ashen_mushroom_block"), ModBlocks.ASHEN_MUSHROOM_BLOCK, Kind.COVER),
            new Rule(ModTags.drainsTo("dead_coral_block"), class_2246.field_10264, Kind.COVER),
            new Rule(ModTags.drainsTo("dead_coral"), class_2246.field_10572, Kind.COVER),
            new Rule(ModTags.drainsTo("dead_coral_fan"), class_2246.field_10097, Kind.COVER),
            new Rule(ModTags.drainsTo("dead_coral_wall_fan"), class_2246.field_10116, Kind.COVER));

    /** The first matching rule's drained form, or null when nothing matches or the block is kept. */
    @Nullable
    public static class_2680 drained(class_2680 state) {
        for (Rule rule : RULES) {
            // Non-matching rules are skipped; the checks below run only for the first matching
            // rule and return null outright instead of falling through to later rules.
            if (!state.method_26164(rule.natural())) continue;
            // The property check comes first because reading a property a state does not have
            // throws.
            if (state.method_28498(class_2397.field_11200) && state.method_11654(class_2397.field_11200))
                return null; // persistent leaves are left alone
            // Copying before the fluid check means a waterlogged source keeps its water when the
            // target has the same property, so only targets that cannot keep the fluid are
            // rejected below.
            class_2680 drained = copySharedProperties(state, rule.drained().method_9564());
            // A source holding a fluid is not converted into a target that would lose it.
            if (!state.method_26227().method_15769() && drained.method_26227().method_15769()) return null;
            return drained;
        }
        // Reached when no rule's tag contains the state.
        return null;
    }

    /** The conversion kind for a drained state — COVER for unmapped targets. */
    public static Kind kind(class_2680 drained) {
        // Compares by block, so any state of a target block, whatever its property values, maps to
        // that rule's Kind.
        for (Rule rule : RULES) {
            if (drained.method_27852(rule.drained())) return rule.kind();
        }
        return Kind.COVER;
    }

    /**
     * Raw types are needed because the loop variable is a wildcard property; copy() takes it as a
     * typed property so the value read from the source fits the target's setter.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_2680 copySharedProperties(class_2680 from, class_2680 to) {
        // Only the target's properties are visited: a source property the target lacks is dropped,
        // and a target property the source lacks keeps its default. For example, if both have a
        // waterlogged property and the source has it true, the result is the target default with
        // waterlogged true.
        for (var property : to.method_28501()) {
            if (from.method_28498(property)) to = copy(from, to, property);
        }
        return to;
    }

    /**
     * Binding T lets the value read from the source be passed back to the same property on the
     * target without a cast.
     */
    private static <T extends Comparable<T>> class_2680 copy(class_2680 from, class_2680 to, class_2769<T> property) {
        return to.method_11657(property, from.method_11654(property));
    }

    private SiphonConversions() {}
}
