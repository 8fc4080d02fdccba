/** Stand-in for Minecraft's StatType: makes (and caches) one Stat per value. */
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public class StatType<T> {
	private final Map<T, Stat<T>> stats = new HashMap<>();

	public Stat<T> get(T value) {
		return stats.computeIfAbsent(value, v -> new Stat<>(this, v));
	}
}
