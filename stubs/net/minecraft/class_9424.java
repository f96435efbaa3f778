// Stand-in for Minecraft's class_9424 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.List;

/**
 * Tool: mining rules (comp_2498), the speed for blocks no rule covers (comp_2499) and the damage the
 * tool takes per block mined (comp_2500).
 */
public record class_9424(List<class_9424.Rule> comp_2498, float comp_2499, int comp_2500) {

    /** The mining speed for a block state: the first matching rule's speed, else the default. */
    public float miningSpeed(class_2680 state) {
        for (Rule rule : comp_2498) {
            if (rule.speed() != null && rule.matches(state)) {
                return rule.speed();
            }
        }
        return comp_2499;
    }

    /** Whether the tool mines the state correctly (drops): the first rule that says so decides. */
    public boolean isCorrectForDrops(class_2680 state) {
        for (Rule rule : comp_2498) {
            if (rule.correctForDrops() != null && rule.matches(state)) {
                return rule.correctForDrops();
            }
        }
        return false;
    }

    /** Rule: for the blocks of a tag, a speed and/or whether they drop (null when the rule does not say). */
    public record Rule(class_6862<class_2248> blocks, Float speed, Boolean correctForDrops) {
        public boolean matches(class_2680 state) {
            return state.method_26164(blocks);
        }
    }
}
