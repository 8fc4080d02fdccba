/** Stand-in for Minecraft's AdvancementProgress: which criteria are done; done when all are (all-of requirement). */
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdvancementProgress {
	private final Set<String> criteria;
	private final Set<String> done = new LinkedHashSet<>();

	public AdvancementProgress(Set<String> criteria) {
		this.criteria = Set.copyOf(criteria);
	}

	public boolean grantProgress(String criterion) {
		return criteria.contains(criterion) && done.add(criterion);
	}

	public boolean revokeProgress(String criterion) {
		return done.remove(criterion);
	}

	public boolean isDone() {
		return !criteria.isEmpty() && done.containsAll(criteria);
	}
}
