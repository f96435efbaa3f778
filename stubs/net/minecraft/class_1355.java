// Stand-in for Minecraft's class_1355 (not served here): a mob's goal selector, run each tick.
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/** Goals by priority: starts what can start, stops what can't continue, ticks what runs. */
public class class_1355 {

    /** A goal with its priority and whether it is running. */
    private static final class Entry {
        final int priority;
        final class_1352 goal;
        boolean running;

        Entry(int priority, class_1352 goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }

    private final List<Entry> goals = new ArrayList<>();

    public void method_6277(int priority, class_1352 goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }

    public void removeGoal(class_1352 goal) {
        for (Entry e : new ArrayList<>(goals)) {
            if (e.goal == goal) {
                if (e.running) {
                    e.running = false;
                    e.goal.method_6270();
                }
                goals.remove(e);
            }
        }
    }

    /** The goals running now. */
    public List<class_1352> running() {
        List<class_1352> out = new ArrayList<>();
        for (Entry e : goals) {
            if (e.running) {
                out.add(e.goal);
            }
        }
        return out;
    }

    /** One tick: stop, start, then tick. */
    public void tick() {
        List<Entry> snapshot = new ArrayList<>(goals);
        for (Entry e : snapshot) {
            // Only method_6266 stops a goal here. Minecraft's selector also stops goals holding a
            // disabled flag, and this stub has no disabled flags.
            if (e.running && !e.goal.method_6266()) {
                e.running = false;
                e.goal.method_6270();
            }
        }
        for (Entry e : snapshot) {
            if (e.running || !goals.contains(e)) {
                continue;
            }
            boolean blocked = false;
            List<Entry> toStop = new ArrayList<>();
            for (Entry other : snapshot) {
                if (other == e || !other.running || !shareFlag(e.goal, other.goal)) {
                    continue;
                }
                if (other.priority <= e.priority || !other.goal.isInterruptable()) {
                    blocked = true;
                    break;
                }
                toStop.add(other);
            }
            if (blocked || !e.goal.method_6264()) {
                continue;
            }
            for (Entry other : toStop) {
                other.running = false;
                other.goal.method_6270();
            }
            e.running = true;
            e.goal.method_6269();
        }
        // Every running goal is ticked on each call, and method_38846 is never consulted.
        // Minecraft's selector uses it to tick some goals between full ticks.
        for (Entry e : new ArrayList<>(goals)) {
            if (e.running) {
                e.goal.method_6268();
            }
        }
    }

    private static boolean shareFlag(class_1352 a, class_1352 b) {
        for (class_1352.class_4134 flag : a.flags()) {
            if (b.flags().contains(flag)) {
                return true;
            }
        }
        return false;
    }
}
