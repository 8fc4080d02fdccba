/** Stand-in for Minecraft's GoalSelector: goals by priority; each tick stops goals that cannot continue and starts usable ones whose flags are free. */
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
	private final List<Entry> goals = new ArrayList<>();

	public void addGoal(int priority, Goal goal) {
		this.goals.add(new Entry(priority, goal));
		this.goals.sort(Comparator.comparingInt(e -> e.priority));
	}

	public void tick() {
		for (Entry e : this.goals) {
			if (e.running && !e.goal.canContinueToUse()) {
				e.running = false;
				e.goal.stop();
			}
		}
		for (Entry e : this.goals) {
			if (!e.running && this.flagsFree(e) && e.goal.canUse()) {
				e.running = true;
				e.goal.start();
			}
		}
		for (Entry e : List.copyOf(this.goals)) {
			if (e.running) {
				e.goal.tick();
			}
		}
	}

	/**
	 * Here any running goal that holds a flag blocks the candidate; Minecraft lets a goal with a
	 * lower priority number take over.
	 */
	private boolean flagsFree(Entry candidate) {
		for (Entry other : this.goals) {
			if (other.running && other != candidate) {
				for (Goal.Flag flag : candidate.goal.getFlags()) {
					if (other.goal.getFlags().contains(flag)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	private static final class Entry {
		final int priority;
		final Goal goal;
		boolean running;

		Entry(int priority, Goal goal) {
			this.priority = priority;
			this.goal = goal;
		}
	}
}
