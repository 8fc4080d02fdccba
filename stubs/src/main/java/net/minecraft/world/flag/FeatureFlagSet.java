/** Stand-in for Minecraft's FeatureFlagSet: a set of feature flag names (the mod only uses the empty set). */
package net.minecraft.world.flag;

import java.util.Set;

public final class FeatureFlagSet {
	private final Set<String> flags;

	private FeatureFlagSet(Set<String> flags) {
		this.flags = Set.copyOf(flags);
	}

	public static FeatureFlagSet of() {
		return new FeatureFlagSet(Set.of());
	}

	public boolean isEmpty() {
		return flags.isEmpty();
	}
}
